/*
 * Tests the daily details attendance record report. It covers the search conditions, the columns
 * built from a display scheme, row selection, and the hyperlinks and toolbar operations that open
 * other forms for a row. It also covers picker scoping and the filter panel's date check, and that
 * changing the organisation clears the chosen scheme. setUp seeds attendance item 1001, field
 * scheme rows 11 to 14, a display scheme over them, and four records of one file. searched queries
 * Plant for November 2026, which excludes the Depot record and the December record and leaves two
 * rows.
 */
package kd.wtc.wtte.formplugin.web.report;

import static kd.wtc.wtte.formplugin.web.attrecord.Seed.save;
import static kd.wtc.wtte.formplugin.web.report.ReportSeed.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.FilterInfo;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.FilterGrid;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.report.ReportView;
import kd.bos.report.ReportShowParameter;

public class RecordSumDayListRFPluginTest {
    /**
     * Plant, the organisation every search uses.
     */
    private DynamicObject org;
    private DynamicObject scheme;
    /**
     * The 2026-11-02 record of file 7001, which the item-link test attaches a detail to.
     */
    private DynamicObject firstRecord;

    @Before
    public void setUp() {
        Store.clear();
        org = save("bos_org", "name", "Plant");
        DynamicObject otherOrg = save("bos_org", "name", "Depot");
        // Each entry is id:longnumber:number:datasource; rows 13 and 14 are sort fields with an
        // empty data source.
        ReportSeed.fields("11:owndate:owndate:wtte_attrecordbase", "12:attfilevid.empnumber:empnumber:wtp_attfilebase",
                "13:sortfield.dailydetails.owndate:owndate:", "14:sortfield.attfilevid.textname:textname:");
        // Displays field 11, item 1001 and field 12 captioned "Emp no", then sorts by field 13
        // descending and field 14 ascending.
        scheme = ReportSeed.scheme("wtte_dailydetscheme", new String[]{"11", "1001", "12:Emp no"}, "13:desc", "14:asc");
        DynamicObject file = save("wtp_attfilebase", "empnumber", "E1", "textname", "Ann");
        firstRecord = record(org, file, 7001L, "2026-11-02");
        record(org, file, 7002L, "2026-11-03");
        // Excluded from a Plant search by the organisation condition; the next record is excluded
        // by the November dates.
        record(otherOrg, file, 7003L, "2026-11-04");
        record(org, file, 7004L, "2026-12-05");
    }

    /**
     * Records differ only in org, attfileid and day; attfileid is what the selection and link
     * tests read back.
     */
    private static DynamicObject record(DynamicObject org, DynamicObject file, long attFileId, String day) {
        return save("wtte_attrecordbase", "orgid", org, "attfilevid", file, "attfileid", attFileId, "employeeid", 8001L,
                "owndate", day(day), "perattperiodid", 9001L);
    }

    /**
     * Fills the organisation, scheme and both dates, which are the conditions a search needs, and
     * asserts the search was accepted.
     */
    private ReportView searched() {
        ReportView view = ReportSeed.open("wtte_dailydetailslist");
        view.getModel().setValue("con_org", org);
        view.getModel().setValue("con_showplan", scheme);
        view.getModel().setValue("owndatestart", day("2026-11-01"));
        view.getModel().setValue("owndateend", day("2026-11-30"));
        assertTrue(view.search());
        return view;
    }

    @Test
    public void aQueryListsTheDaysWithTheSchemeColumnsAndOpensTheDetailsOfARow() {
        ReportView view = searched();
        assertEquals("考勤记录-日明细", view.getFormShowParameter().getCaption());
        assertEquals("wtte_attrecord_query", view.<FilterGrid>getControl("filtergridap").getEntityNumber());
        // Operation columns come first, then the scheme's display entries in order, then the sort
        // fields, then fixed columns ending with the org id.
        assertEquals(Arrays.asList("operation:viewDetails", "operation:operation", "operation:grandtotal",
                "normal:owndate", "attiem:attiem1001", "normal:attfilevid.empnumber", "sorttype:owndate",
                "sorttype:attfilevid.textname", "sort:attfilevid.textname", "normal:employeeid",
                "normal:perattperiodid", "operation:attfilevid", "normal:attfilevid", "normal:attfileid", "normal:id",
                "normal:orgid.id"), ReportSeed.columns(view));
        assertEquals(2, view.getReportData().size());
        // Row 3 holds the 7002 record and row 2 the 7001 record, as the asserts on selection and
        // the details link show.
        view.selectRows(3);
        RecordSumDayListRFPlugin plugin = (RecordSumDayListRFPlugin) view.getPlugins().get(0);
        assertEquals("7002", plugin.getSelectedRows().get(0).get("attfileid"));
        view.clickHyperLink(2, "viewDetails");
        FormShowParameter details = view.getShownForms().get(0);
        assertEquals("wtte_evadetails", details.getFormId());
        assertEquals("2026-11-02 00:00:00", details.getCustomParam("CUS_PARAM_BEGIN_DATE"));
        // The details form receives both rows' attfileid in ascending order.
        assertEquals("[7001,7002]", String.valueOf(details.<Object>getCustomParam("CUS_PARAM_ASC_VISIBLE_ATT_FILE_BO_ID")));
    }

    @Test
    public void noRowsAreSelectedBeforeAPageIsLoaded() {
        ReportView view = ReportSeed.open("wtte_dailydetailslist");
        // Selecting with no report page loaded yields an empty selection rather than an error.
        view.selectRows();
        assertTrue(((RecordSumDayListRFPlugin) view.getPlugins().get(0)).getSelectedRows().isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void schemeColumnsAreNamedAndTypedFromTheEntryTheFieldOrTheItem() {
        // The fieldList custom parameter is keyed by each scheme entry's value.
        Map<String, Map<String, Object>> fieldList = (Map<String, Map<String, Object>>) searched().getQueryParam()
                .getCustomParam().get("fieldList");
        Map<String, Object> ownDate = fieldList.get("11");
        Map<String, Object> item = fieldList.get("1001");
        Map<String, Object> empNumber = fieldList.get("12");
        // Field 11 has no display name in the scheme, so it takes its field scheme name F11; the
        // item takes its name from the attendance item; field 12 takes the scheme caption "Emp
        // no".
        assertEquals(Arrays.asList("F11", "date"), Arrays.asList(ownDate.get("name"), ownDate.get("fieldtype")));
        assertEquals(Arrays.asList("Late times", "decimal", true),
                Arrays.asList(item.get("name"), item.get("fieldtype"), item.get("ishyperlink")));
        assertEquals(Arrays.asList("Emp no", "text"), Arrays.asList(empNumber.get("name"), empNumber.get("fieldtype")));
    }

    @Test
    public void aQueryNeedsAnOrganisationAPeriodOrBothDatesAndAScheme() {
        ReportView view = ReportSeed.open("wtte_dailydetailslist");
        // Each refused search adds one tip: first for the missing organisation, then for the
        // missing end date, then for the missing scheme.
        assertFalse(view.search());
        view.getModel().setValue("con_org", org);
        view.getModel().setValue("owndatestart", day("2026-11-01"));
        assertFalse(view.search());
        view.getModel().setValue("owndateend", day("2026-11-30"));
        assertFalse(view.search());
        assertEquals(Arrays.asList("tip: 请先选择“业务组织”。", "tip: “考勤期间”与“归属日期”至少一个必填。", "tip: “显示方案”必填。"),
                view.getShownMessages());
        assertTrue(view.getReportData().isEmpty());
    }

    @Test
    public void linksAndToolbarOpenTheOtherFormsForTheRow() {
        ReportView view = searched();
        // The operation link on row 1 opens nothing; row 2 opens the record report for that row's
        // file and day.
        view.clickHyperLink(1, "operation");
        assertTrue(view.getShownForms().isEmpty());
        view.clickHyperLink(2, "operation");
        FilterInfo filter = ((ReportShowParameter) view.getShownForms().get(0)).getQueryParam().getFilter();
        assertEquals("wtte_recordreport", view.getShownForms().get(0).getFormId());
        // The filter carries row 2's attfileid 7001 and its day 2026-11-02 as the end date.
        assertEquals(7001L, filter.getFilterItem("con_attperson").getValue());
        assertEquals(day("2026-11-02"), filter.getDate("con_enddate"));
        view.invokeOperation("modifyroster");
        assertEquals("wts_rosterview", view.getShownForms().get(1).getFormId());
        view.invokeOperation("notevaperson");
        ListShowParameter notEvaluated = (ListShowParameter) view.getShownForms().get(2);
        assertEquals("wtte_notevaquerylist", notEvaluated.getBillFormId());
        // The not-evaluated list receives the query's start and end dates as text.
        assertEquals("[\"2026-11-01\",\"2026-11-30\"]", String.valueOf(notEvaluated.<Object>getCustomParam("firstbsed")));
    }

    @Test
    public void anItemColumnOpensItsRecordsOnlyWhenTheCalculationMadeThem() {
        // Only the 7001 record (row 2) gets a detail of item 1001, so the link on row 3 is refused
        // with a tip.
        save("wtte_attrecorddetail", "attmain", firstRecord, "attitemid", 1001L, "owndate", day("2026-11-02"));
        ReportView view = searched();
        view.clickHyperLink(3, "attiem1001");
        assertEquals(Collections.singletonList("tip: 考勤核算未生成此项目，无法跳转。"), view.getShownMessages());
        view.clickHyperLink(2, "attiem1001");
        ReportShowParameter records = (ReportShowParameter) view.getShownForms().get(0);
        assertEquals("wtte_recordreport", records.getFormId());
        assertEquals(1001L, records.getQueryParam().getFilter().getFilterItem("con_attitem").getValue());
    }

    @Test
    public void pickersAreScopedByPermissionAndTheOrganisation() {
        DynamicObject field = save("hbss_bussinessfield", "number", "WTC");
        ReportView view = ReportSeed.open("wtte_dailydetailslist");
        // The period picker is refused with a tip until an organisation is chosen; the scheme
        // picker is also closed until then.
        assertNull(view.openF7("attperiodentry"));
        assertEquals(Collections.singletonList("tip: 请先选择“业务组织”。"), view.getShownMessages());
        assertTrue(view.openF7("con_org").getListFilterParameter().getQFilters().get(0).test(org));
        // The employee group filter accepts a group whose business field has number WTC.
        assertTrue(view.openF7("con_empgroup").getListFilterParameter().getQFilters().get(0)
                .test(save("wtbd_empgroup", "bussinessfield", field)));
        assertEquals("wtte_attrecordbase", view.openF7("attperinf").getCustomParam("orgEntityId"));
        assertNull(view.openF7("con_showplan"));
        view.getModel().setValue("con_org", org);
        assertEquals(org.getPkValue(), view.openF7("attperiodentry").getCustomParam("useorg"));
        assertEquals("请选择显示方案", view.openF7("con_showplan").getCaption());
    }

    @Test
    public void theFilterPanelChecksTheDatesAndClearsWhatHangsOnTheOrganisation() {
        ReportView view = ReportSeed.open("wtte_dailydetailslist");
        view.getModel().setValue("con_org", org);
        view.getModel().setValue("con_showplan", scheme);
        // Setting an end date before the start date raises the tip at once.
        view.getModel().setValue("owndatestart", day("2026-11-30"));
        view.getModel().setValue("owndateend", day("2026-11-01"));
        assertEquals(Collections.singletonList("tip: 结束日期不能早于开始日期。"), view.getShownMessages());
        // Choosing another organisation clears the scheme chosen for the previous one.
        view.getModel().setValue("con_org", save("bos_org", "name", "Depot"));
        assertNull(view.getModel().getValue("con_showplan"));
    }
}
