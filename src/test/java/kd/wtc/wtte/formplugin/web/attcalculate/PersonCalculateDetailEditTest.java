/*
 * Tests the per-person calculation detail form on seeded data. setUp builds one person whose file
 * has two versions with a gap, two neighbour files, one shift rostered on four days and an
 * attendance item. open() shows the form for that person with a visible list of three files plus
 * extra key/value parameters, and openForDates passes a date range as strings. The tests check
 * what each tab's grids load for a date range or a period, that days outside the versions drop
 * out, how moving by day, period or person reloads the form, and the cap on the range.
 */
package kd.wtc.wtte.formplugin.web.attcalculate;

import static kd.wtc.wtte.formplugin.web.attrecord.Seed.day;
import static kd.wtc.wtte.formplugin.web.attrecord.Seed.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

public class PersonCalculateDetailEditTest {
    /**
     * The three file ids exceed the int range of about 2.1 billion, so any path through int would
     * change them; in ascending order they are FIRST, PERSON, LAST.
     */
    private static final long FIRST = 3_000_000_000_001L;
    private static final long PERSON = 3_000_000_000_002L;
    private static final long LAST = 3_000_000_000_003L;
    /**
     * employee and item are set in setUp, then referenced by seeded rows and by assertions.
     */
    private DynamicObject employee;
    private DynamicObject item;

    /**
     * The person's file has two versions, in force from Nov 1 to 10 and from Nov 16 on: Nov 12 falls
     * outside them. Two other persons' files sort before and after it.
     */
    @Before
    public void setUp() {
        Store.clear();
        employee = save("hrpi_employee", "empnumber", "0002", "name", "Li Lei");
        // First version: keyed by PERSON itself, in force from Nov 1 to 10 and not current.
        save("wtp_attfilebase", "id", PERSON, "boid", PERSON, "number", "F2", "employee", employee, "usablestatus", "0",
                "bsed", day("2026-11-01"), "bsled", day("2026-11-10"), "iscurrentversion", false);
        // The second version shares boid PERSON under a generated id and is in force from Nov 16,
        // so Nov 11 to 15 lies in neither version.
        save("wtp_attfilebase", "boid", PERSON, "number", "F2", "name", "Li Lei", "employee", employee, "usablestatus", "0",
                "attstatus", "1", "bsed", day("2026-11-16"), "bsled", day("2999-12-31"), "iscurrentversion", true);
        save("wtp_attfilebase", "id", LAST, "boid", LAST, "number", "F3", "iscurrentversion", true, "usablestatus", "0",
                "bsed", day("2026-01-01"), "bsled", day("2999-12-31"),
                "employee", save("hrpi_employee", "empnumber", "0003"));
        // FIRST has no validity dates; the tests use it only as the lowest id in the visible list.
        save("wtp_attfilebase", "id", FIRST, "boid", FIRST, "number", "F9", "iscurrentversion", true,
                "employee", save("hrpi_employee", "empnumber", "0001"));
        DynamicObject shift = save("wtbd_shift", "number", "S1", "takecardrule", 77L);
        // Nov 9 and Nov 17 fall inside the versions, Nov 12 falls in the gap, and Nov 21 lies past
        // the end of most ranges the tests open with.
        for (String rosterDay : new String[]{"2026-11-09", "2026-11-12", "2026-11-17", "2026-11-21"}) {
            save("wts_roster", "attfilebo", PERSON, "rosterdate", day(rosterDay), "shift", shift);
        }
        item = save("wtbd_attitem", "number", "A1", "isorginattitem", false);
    }

    private static FormView open(Object... customParams) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtte_evadetails");
        parameter.setCustomParam(PersonCalculateDetailEdit.CUS_PARAM_CURRENT_ATT_FILE_BO_ID, PERSON);
        // The visible list is passed unsorted, with LAST first.
        parameter.setCustomParam(PersonCalculateDetailEdit.CUS_PARAM_VISIBLE_ATT_FILE_BO_ID_LIST, Arrays.asList(LAST, PERSON, FIRST));
        // Extra parameters come as key/value pairs and are set after the defaults, so a repeated
        // key replaces its default; the tests that override the visible list or the current file
        // rely on this.
        for (int i = 0; i < customParams.length; i += 2) {
            parameter.setCustomParam((String) customParams[i], customParams[i + 1]);
        }
        return FormView.open(parameter);
    }

    private static FormView openForDates(String begin, String end) {
        // Dates are passed as strings with a midnight time, under literal keys.
        return open("CUS_PARAM_BEGIN_DATE", begin + " 00:00:00", "CUS_PARAM_END_DATE", end + " 00:00:00");
    }

    private static List<Object> column(FormView view, String entry, String field) {
        // Collects one field from every row of an entry grid, in row order.
        return view.getModel().getEntryEntity(entry).stream().map(row -> row.get(field)).collect(Collectors.toList());
    }

    @Test
    public void opensThePersonForADateRangeWithTheBaseGridsInItsVersions() {
        // One state-info row for the person, which must appear as the single attinfoentry row.
        save("wtp_attstateinfo", "attfilebo", PERSON);
        FormView view = openForDates("2026-11-08", "2026-11-20");

        assertEquals("核算详情-Li Lei", view.getFormShowParameter().getCaption());
        DynamicObject data = view.getModel().getDataEntity();
        assertEquals("F2", data.getString("number"));
        assertEquals(employee.getPkValue(), data.get("attperson_id"));
        // mhsselected "2" marks date-range mode; the period tests expect "1".
        assertEquals("2", data.getString("mhsselected"));
        assertEquals(Boolean.TRUE, view.getVisible("attnormal"));
        // Both versions fill attfileentry, even though the first one is not current.
        assertEquals(2, view.getModel().getEntryEntity("attfileentry").size());
        assertEquals(1, view.getModel().getEntryEntity("attinfoentry").size());
        // Of the four roster days, Nov 12 falls in the version gap and Nov 21 after Nov 20, which
        // leaves Nov 9 and Nov 17.
        assertEquals(Arrays.asList(day("2026-11-09"), day("2026-11-17")), column(view, "shiftentry", "mhsdate"));
        assertEquals(77L, view.getModel().getEntryEntity("shiftentry").get(0).get("takecardrule"));
        // The card grid stays empty because only the base tab has loaded.
        assertEquals(0, view.getModel().getEntryEntity("effectcardentry").size());
    }

    @Test
    public void opensThePersonForAPeriodAndMovesToTheNextPeriod() {
        save("wtp_perattperiod", "attfileid", PERSON, "employee", employee.getPkValue(), "perperiodid", "P-10",
                "begindate", day("2026-10-01"), "enddate", day("2026-10-31"));
        DynamicObject november = save("wtp_perattperiod", "attfileid", PERSON, "employee", employee.getPkValue(),
                "perperiodid", "P-11", "begindate", day("2026-11-01"), "enddate", day("2026-11-30"));
        // An unknown period id loads nothing.
        FormView view = open(PersonCalculateDetailEdit.CUS_PARAM_PERIOD_ID, 9_000_000_000_000L);
        assertEquals(0, view.getModel().getEntryEntity("shiftentry").size());

        view = open(PersonCalculateDetailEdit.CUS_PARAM_PERIOD_ID, november.getPkValue());
        assertEquals("1", view.getModel().getDataEntity().getString("mhsselected"));
        assertEquals("P-11", view.getModel().getDataEntity().getString("perattperiodid"));
        // The period label quotes the period's bounds as ISO dates.
        assertEquals("期间日期范围 2026-11-01 ~ 2026-11-30", view.<Label>getControl("labelap1").getText());
        // November's range keeps the rosters on Nov 9, 17 and 21 and drops Nov 12.
        assertEquals(3, view.getModel().getEntryEntity("shiftentry").size());

        // November is the latest period, so next is refused; previous then goes to October, before
        // either version starts, so no shifts load.
        view.click("next");
        assertEquals("error: 已经是最后一个期间。", view.getShownMessages().get(0));
        view.click("previous");
        assertEquals("P-10", view.getModel().getDataEntity().getString("perattperiodid"));
        assertEquals(0, view.getModel().getEntryEntity("shiftentry").size());
    }

    @Test
    public void eachTabDropsWhatFallsOutsideTheVersionsWhenSelected() {
        save("wtpm_effectivecard", "attfilebo", PERSON, "attcard", "C1", "shiftdate", day("2026-11-09"));
        save("wtpm_effectivecard", "attfilebo", PERSON, "attcard", "C2", "shiftdate", day("2026-11-12"));
        save("wtabm_vaapply", "attfilebo", PERSON, "billno", "VA1", "startdate", day("2026-11-17"), "enddate", day("2026-11-18"));
        save("wtom_overtimeapplybill", "attfilebo", PERSON, "billno", "OT1", "startdate", day("2026-11-11"),
                "enddate", day("2026-11-13"), "formid", "wtom_overtimebill");
        save("wtom_overtimeapplybill", "attfilebo", PERSON, "billno", "OT2", "startdate", day("2026-11-10"),
                "enddate", day("2026-11-11"), "formid", "wtom_overtimebill");
        for (String recordDay : new String[]{"2026-11-09", "2026-11-12"}) {
            DynamicObject base = save("wtte_attrecordbase", "attfileid", PERSON, "owndate", day(recordDay));
            save("wtte_attrecorddetail", "attmain", base.getPkValue(), "owndate", day(recordDay), "attitemid", item,
                    "attitemvid", item, "valuestring", "1.50");
        }
        save("wtte_countmsgrecord", "employee", employee.getPkValue(), "assigndate", day("2026-11-12"));
        DynamicObject message = save("wtte_countmsgrecord", "employee", employee.getPkValue(), "assigndate", day("2026-11-17"));
        FormView view = openForDates("2026-11-08", "2026-11-20");

        // On the business tab, card C2 on Nov 12 is dropped. OT1, from Nov 11 to 13, lies wholly
        // in the gap and is dropped, while OT2, from Nov 10 to 11, touches Nov 10 and is kept. VA1
        // is listed before OT2.
        view.selectTab("tabap4", "businfotab");
        assertEquals(Arrays.asList("C1"), column(view, "effectcardentry", "ecnumber"));
        assertEquals(Arrays.asList("VA1", "OT2"), column(view, "effectbillentry", "ebnumber"));
        // A leave bill takes its entity id as its form id, while an overtime bill takes the formid
        // stored on it.
        assertEquals(Arrays.asList("wtabm_vaapply", "wtom_overtimebill"), column(view, "effectbillentry", "ebformid"));
        assertEquals(Arrays.asList(null, "C"), column(view, "effectbillentry", "ebunit"));
        view.selectTab("tabap4", "resulttab");
        // Only Nov 9's record survives. BigDecimal equality counts scale, so the stored "1.50"
        // must come back as 1.5.
        assertEquals(Arrays.asList(new BigDecimal("1.5")), column(view, "itemdetailsentry", "detailvalue"));
        assertEquals(item.getPkValue(), view.getModel().getEntryEntity("itemdetailsentry").get(0).get("detailitem_id"));
        // Of the two messages, the one assigned on Nov 12 falls in the gap and is left out.
        assertEquals(Arrays.asList(message.getPkValue()), column(view, "messageentry", "message_id"));
    }

    @Test
    public void movingToAnotherPersonReopensTheFormFromTheCache() {
        save("wtpm_effectivecard", "attfilebo", LAST, "attcard", "C3", "shiftdate", day("2026-11-09"));
        FormView view = openForDates("2026-11-08", "2026-11-20");
        view.selectTab("tabap4", "businfotab");
        // Moving to the next person shows the form again on the same page, with the visible ids
        // sorted ascending; after PERSON comes LAST.
        view.clickToolbarItem("toolbarap", "nextperson");

        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("wtte_evadetails", shown.getFormId());
        assertEquals(view.getPageId(), shown.getPageId());
        assertEquals(LAST, shown.getCustomParams().get(PersonCalculateDetailEdit.CUS_PARAM_CURRENT_ATT_FILE_BO_ID));
        assertEquals(Arrays.asList(FIRST, PERSON, LAST), ((List<?>) shown.getCustomParam(
                PersonCalculateDetailEdit.CUS_PARAM_ASC_VISIBLE_ATT_FILE_BO_ID)).stream().map(id -> ((Number) id).longValue())
                .collect(Collectors.toList()));
        FormView next = (FormView) view.getView(view.getPageId());
        assertEquals("F3", next.getModel().getDataEntity().getString("number"));
        // The new form shows LAST's card without a tab being selected, so the business tab chosen
        // before moving carries over.
        assertEquals(Arrays.asList("C3"), column(next, "effectcardentry", "ecnumber"));
        next.clickToolbarItem("toolbarap", "nextperson");
        // LAST is the highest id, so next is refused; previous goes back to PERSON, whose file
        // number is F2.
        assertEquals(Arrays.asList("error: 已经是最后一个人员。"), next.getShownMessages());
        next.clickToolbarItem("toolbarap", "preperson");
        assertEquals("F2", ((FormView) view.getView(view.getPageId())).getModel().getDataEntity().getString("number"));
    }

    @Test
    public void movingByDayOrEditingTheDatesReloadsTheGridsOfTheOpenTabOnly() {
        FormView view = openForDates("2026-11-08", "2026-11-16");
        // Nov 8 to 16 holds only Nov 9's roster, because Nov 12 is in the gap and Nov 16 has none.
        assertEquals(Arrays.asList(day("2026-11-09")), column(view, "shiftentry", "mhsdate"));
        view.click("next");
        // next moves the end date by one day, from Nov 16 to Nov 17, which takes in that day's
        // roster.
        assertEquals(day("2026-11-17"), view.getModel().getDataEntity().getDate("daterange_enddate"));
        assertEquals(Arrays.asList(day("2026-11-09"), day("2026-11-17")), column(view, "shiftentry", "mhsdate"));

        view.selectTab("tabap4", "businfotab");
        // The card is saved after the business tab has loaded, and leaving and re-selecting the
        // tab does not reload it, so the grid stays empty.
        save("wtpm_effectivecard", "attfilebo", PERSON, "attcard", "C1", "shiftdate", day("2026-11-17"));
        view.selectTab("tabap4", "baseinfo");
        view.selectTab("tabap4", "businfotab");
        assertEquals(0, view.getModel().getEntryEntity("effectcardentry").size());
        // Editing the end date reloads only the open business tab, so C1 shows. The base grid
        // stays empty until its tab is selected again, and then it holds Nov 9, 17 and 21.
        view.getModel().setValue("daterange_enddate", day("2026-11-21"));
        assertEquals(Arrays.asList("C1"), column(view, "effectcardentry", "ecnumber"));
        assertEquals(0, view.getModel().getEntryEntity("shiftentry").size());
        view.selectTab("tabap4", "baseinfo");
        assertEquals(3, view.getModel().getEntryEntity("shiftentry").size());

        // A start date after the end date is refused with a tip, which leaves the grids as they
        // were and opens nothing.
        view.getModel().setValue("daterange_startdate", day("2026-11-30"));
        assertEquals(Arrays.asList("tip: 开始日期不能晚于结束日期。"), view.getShownMessages());
        assertEquals(3, view.getModel().getEntryEntity("shiftentry").size());
        assertEquals(0, view.getShownForms().size());
    }

    @Test
    public void aPeriodPickedInPeriodModeFillsTheGridsOfItsRange() {
        // Both periods carry busistatus "1", and the picker is expected to list both.
        save("wtp_perattperiod", "attfileid", PERSON, "employee", employee.getPkValue(), "perperiodid", "P-12",
                "begindate", day("2026-12-01"), "enddate", day("2026-12-31"), "busistatus", "1");
        DynamicObject november = save("wtp_perattperiod", "attfileid", PERSON, "employee", employee.getPkValue(),
                "perperiodid", "P-11", "begindate", day("2026-11-01"), "enddate", day("2026-11-30"), "busistatus", "1");
        FormView view = openForDates("2026-11-08", "2026-11-16");
        // Switching to period mode clears the date range and the grids until a period is chosen.
        view.getModel().setValue("mhsselected", "1");
        assertEquals(null, view.getModel().getDataEntity().getDate("daterange_startdate"));
        assertEquals(0, view.getModel().getEntryEntity("attfileentry").size());

        // The period picker opens as a list; returning November's row and closing the picker sets
        // the period and loads its grids.
        ListShowParameter parameter = view.openF7("selectperiod");
        ListView picker = (ListView) view.getView(parameter.getPageId());
        assertEquals(2, picker.getListData().size());
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        rows.add(new ListSelectedRow(november.getPkValue()));
        picker.returnDataToParent(rows);
        picker.close();
        assertEquals("P-11", view.getModel().getDataEntity().getString("perattperiodid"));
        assertEquals(3, view.getModel().getEntryEntity("shiftentry").size());
        // November is the earlier of the two periods, so previous is refused and next moves to
        // December.
        view.click("previous");
        assertEquals(Arrays.asList("error: 已经是第一个期间。"), view.getShownMessages());
        view.click("next");
        assertEquals("P-12", view.getModel().getDataEntity().getString("perattperiodid"));
    }

    @Test
    public void aPersonOutsideTheVisibleFilesOrNoneAtAllCannotBeMovedFrom() {
        // PERSON is left out of the visible list, so moving away from it is refused with the
        // permission error.
        FormView view = open(PersonCalculateDetailEdit.CUS_PARAM_VISIBLE_ATT_FILE_BO_ID_LIST, Arrays.asList(FIRST, LAST));
        view.clickToolbarItem("toolbarap", "preperson");
        assertEquals(Arrays.asList("error: 当前查看的考勤档案不在您的权限范围内。请重新打开页面查看。"), view.getShownMessages());

        // For an id with no file, the switch control is hidden and moving does nothing, showing
        // neither a message nor a form.
        view = open(PersonCalculateDetailEdit.CUS_PARAM_CURRENT_ATT_FILE_BO_ID, 9_000_000_000_000L);
        assertEquals(Boolean.FALSE, view.getVisible("switch"));
        view.clickToolbarItem("toolbarap", "preperson");
        assertTrue(view.getShownMessages().isEmpty() && view.getShownForms().isEmpty());
    }

    @Test
    public void aPassedRangeIsCappedAtOneMonth() {
        // The end date is cut to one month after the start, less a day: Nov 8 gives Dec 7. Nov 9,
        // 17 and 21 lie inside that range, and Nov 12, in the gap, does not.
        FormView view = openForDates("2026-11-08", "2027-01-20");
        assertEquals(day("2026-12-07"), view.getModel().getDataEntity().getDate("daterange_enddate"));
        assertEquals(Arrays.asList(day("2026-11-09"), day("2026-11-17"), day("2026-11-21")), column(view, "shiftentry", "mhsdate"));
    }
}
