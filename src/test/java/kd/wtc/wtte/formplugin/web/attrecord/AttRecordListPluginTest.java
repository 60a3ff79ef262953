/*
 * Tests the attendance record detail list. It checks the list's sort order, that show-history
 * opens the record's history modally and filtered to that record, and that show-calculate opens
 * the calculation steps in a new tab with the record's employee, item, version and source item
 * ids.
 */
package kd.wtc.wtte.formplugin.web.attrecord;

import static kd.wtc.wtte.formplugin.web.attrecord.Seed.day;
import static kd.wtc.wtte.formplugin.web.attrecord.Seed.save;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;

public class AttRecordListPluginTest {
    private DynamicObject anna;
    private DynamicObject bob;
    private DynamicObject late;
    private DynamicObject absent;

    @Before
    public void setUp() {
        Store.clear();
        anna = save("hrpi_employee", "empnumber", "E1");
        bob = save("hrpi_employee", "empnumber", "E2");
        late = save("wtbd_attitem", "number", "A01");
        absent = save("wtbd_attitem", "number", "A02");
    }

    /**
     * Each detail hangs from its own base row, which carries the employee and version V7. Its
     * sourceattitemids value "5,,7" has an empty middle entry.
     */
    private static DynamicObject record(DynamicObject employee, String day, String type, DynamicObject item) {
        DynamicObject base = save("wtte_attrecordbase", "employeeid", employee, "versionid", "V7");
        return save("wtte_attrecorddetail", "attmain", base, "owndate", day(day), "attitemtype", type,
                "attitemid", item, "sourceattitemids", "5,,7");
    }

    private static ListView open() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("wtte_attrecorddetail");
        return ListView.openList(parameter, "owndate", "attitemtype", "attitemid");
    }

    @Test
    public void rowsAreSortedByDateEmployeeTypeAndItem() {
        // The records are saved in reverse of the expected order so that only the list's sort
        // decides the order. The sort goes by date, then employee, then item type, then item, with
        // Anna before Bob and late before absent.
        Object fourth = record(anna, "2026-03-02", "1", late).getPkValue();
        Object third = record(bob, "2026-03-01", "1", late).getPkValue();
        Object second = record(anna, "2026-03-01", "2", late).getPkValue();
        Object first = record(anna, "2026-03-01", "1", absent).getPkValue();
        Object zeroth = record(anna, "2026-03-01", "1", late).getPkValue();
        assertEquals(Arrays.asList(zeroth, first, second, third, fourth),
                open().getListData().stream().map(DynamicObject::getPkValue).collect(Collectors.toList()));
    }

    @Test
    public void showHistoryOpensTheRecordsHistoryModallyFilteredByTheRecord() {
        record(anna, "2026-03-01", "1", late);
        // Of the three history details, only the first matches the selected record's item and
        // type; the other two differ in type or in item.
        DynamicObject baseHis = save("wtte_attrecordbasehis", "employeeid", anna, "owndate", day("2026-03-01"));
        Object his = save("wtte_attrecorddetailhis", "attmain", baseHis, "owndate", day("2026-03-01"),
                "attitemid", late, "attitemtype", "1").getPkValue();
        save("wtte_attrecorddetailhis", "attmain", baseHis, "owndate", day("2026-03-01"), "attitemid", late,
                "attitemtype", "2");
        save("wtte_attrecorddetailhis", "attmain", baseHis, "owndate", day("2026-03-01"), "attitemid", absent,
                "attitemtype", "1");
        ListView list = open();
        list.selectRows(0);
        list.invokeOperation("showhistory");
        ListShowParameter shown = (ListShowParameter) list.getShownForms().get(0);
        assertEquals("wtte_attrecorddetailhis", shown.getBillFormId());
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
        // The history list is opened with a close callback whose action id is
        // recoredCallBackEvent.
        assertEquals("recoredCallBackEvent", shown.getCloseCallBack().getActionId());
        // The history page is looked up by the page id of the shown form and holds only the
        // matching history detail.
        ListView history = (ListView) list.getView(shown.getPageId());
        assertEquals(1, history.getListData().size());
        assertEquals(his, history.getListData().get(0).getPkValue());
    }

    @Test
    public void showCalculateOpensTheStepsInANewTab() {
        record(anna, "2026-03-01", "1", late);
        ListView list = open();
        list.selectRows(0);
        list.invokeOperation("showcalculate");
        FormShowParameter shown = list.getShownForms().get(0);
        assertEquals("wtte_viewcalculatestep", shown.getFormId());
        assertEquals(ShowType.MainNewTabPage, shown.getOpenStyle().getShowType());
        assertEquals(anna.getPkValue(), shown.getCustomParam("employeeid"));
        assertEquals(late.getPkValue(), shown.getCustomParam("attitemid"));
        assertEquals("V7", shown.getCustomParam("versionid"));
        // The empty entry of "5,,7" is dropped, leaving two parent ids.
        assertEquals(Arrays.asList("5", "7"), shown.getCustomParam("parentIds"));
    }
}
