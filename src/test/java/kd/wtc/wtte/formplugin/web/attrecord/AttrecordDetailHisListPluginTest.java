/*
 * Tests the history list of attendance record details. With parameters built from employee, date,
 * item and type it lists the matching details newest first, with names read from the base's file
 * version; without parameters it lists nothing. The shift and item links open their bills in a new
 * tab, and a link on a row deleted after loading asks for a refresh. Show-calculate opens the
 * steps only once a data-JSON row matches the employee, date and version.
 */
package kd.wtc.wtte.formplugin.web.attrecord;

import static kd.wtc.wtte.formplugin.web.attrecord.Seed.day;
import static kd.wtc.wtte.formplugin.web.attrecord.Seed.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AttrecordDetailHisListPluginTest {
    private DynamicObject anna;
    private DynamicObject late;
    private DynamicObject shift;
    /**
     * Base history row for 1 March, saved before each test; details hang from it through attmain.
     */
    private DynamicObject base;

    @Before
    public void setUp() {
        Store.clear();
        anna = save("hrpi_employee", "name", "Anna");
        late = save("wtbd_attitem", "number", "A01");
        shift = save("wtbd_shift", "number", "S1");
        base = base("2026-03-01");
    }

    /**
     * Saves a base history row for Anna on the day, with shift S1, version V7 and a file version
     * named Anna Lee.
     */
    private DynamicObject base(String day) {
        return save("wtte_attrecordbasehis", "employeeid", anna, "owndate", day(day), "shiftid", shift,
                "versionid", "V7", "attfilevid", Seed.attFileVersion("Anna Lee"));
    }

    private DynamicObject detail(DynamicObject attMain, String day, DynamicObject item, String type) {
        return save("wtte_attrecorddetailhis", "attmain", attMain, "owndate", day(day), "attitemid", item,
                "attitemtype", type, "sourceattitemids", "5,,7");
    }

    private ListView open(boolean withParams) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setBillFormId("wtte_attrecorddetailhis");
        if (withParams) {
            // The parameters come from the record list plugin's static helper, for Anna on 1
            // March, item A01 and type "1".
            parameter.setCustomParams(AttRecordListPlugin.packageAttRecordHisParams((Long) anna.getPkValue(),
                    day("2026-03-01"), (Long) late.getPkValue(), "1"));
        }
        // The list is opened with the list form bos_list and shows the detail-history bill.
        return ListView.openList(parameter, "attmain", "attitemid");
    }

    @Test
    public void theListShowsTheDetailsOfTheEmployeeDateItemAndTypeWithTheFileNames() {
        // A second base on the same day holds the newest matching detail.
        DynamicObject newer = base("2026-03-01");
        Object older = detail(base, "2026-03-01", late, "1").getPkValue();
        Object latest = detail(newer, "2026-03-01", late, "1").getPkValue();
        // These three details differ in type, item or date from the parameters and must not be
        // listed.
        detail(base, "2026-03-01", late, "2");
        detail(base, "2026-03-01", save("wtbd_attitem", "number", "A02"), "1");
        detail(base("2026-03-02"), "2026-03-02", late, "1");
        ListView list = open(true);
        // The detail on the newer base comes first, then the one on the base saved in setUp.
        assertEquals(Arrays.asList(latest, older),
                list.getListData().stream().map(DynamicObject::getPkValue).collect(Collectors.toList()));
        DynamicObject row = list.getListData().get(0);
        // The names come from the group, department, location and place of the base's
        // attendance-file version.
        assertEquals(Arrays.asList("Team A", "Plant 2", "North gate", "Line 4"), Arrays.asList(row.getString("empgroup"),
                row.getString("dependency"), row.getString("agreedworkplace"), row.getString("workplace")));
    }

    @Test
    public void withoutParametersOrMatchesTheListIsEmpty() {
        detail(base, "2026-03-01", late, "1");
        assertTrue(open(false).getListData().isEmpty());
        Store.clear();
        assertTrue(open(true).getListData().isEmpty());
    }

    @Test
    public void theShiftAndItemLinksOpenTheirBillReadOnlyInANewTab() {
        detail(base, "2026-03-01", late, "1");
        ListView list = open(true);
        list.clickHyperLink(0, "shiftid_name");
        list.clickHyperLink(0, "attitemid_name");
        BillShowParameter shiftForm = (BillShowParameter) list.getShownForms().get(0);
        BillShowParameter itemForm = (BillShowParameter) list.getShownForms().get(1);
        // The shift link opens the shift of the row's base, and the item link opens the row's
        // item.
        assertEquals(Arrays.asList("wtbd_shift", shift.getPkValue(), "wtbd_attitem", late.getPkValue()),
                Arrays.asList(shiftForm.getFormId(), shiftForm.getPkId(), itemForm.getFormId(), itemForm.getPkId()));
        // The item bill opens read-only, and the shift bill opens in a new main tab.
        assertEquals(OperationStatus.VIEW, itemForm.getStatus());
        assertEquals(ShowType.MainNewTabPage, shiftForm.getOpenStyle().getShowType());
    }

    @Test
    public void aLinkOnADeletedRowAsksForARefresh() {
        Object id = detail(base, "2026-03-01", late, "1").getPkValue();
        ListView list = open(true);
        // The row is deleted after the list has loaded, so the click finds no data; it shows a
        // refresh tip and opens no form.
        new HRBaseServiceHelper("wtte_attrecorddetailhis").delete(new Object[]{id});
        list.clickHyperLink(0, "shiftid_name");
        assertTrue(list.getShownForms().isEmpty());
        assertEquals(Collections.singletonList("tip: 数据已不存在，请刷新页面。"), list.getShownMessages());
    }

    @Test
    public void showCalculateOpensTheStepsOnlyWhenTheTaskStoredThem() {
        detail(base, "2026-03-01", late, "1");
        ListView list = open(true);
        list.selectRows(0);
        // Without a wtte_datajson row the operation fails and shows the tip that the task stored
        // no calculation steps.
        assertFalse(list.invokeOperation("showcalculate").isSuccess());
        assertEquals(Collections.singletonList("tip: 核算任务未存储核算步骤。"), list.getShownMessages());
        // The data-JSON row matches Anna, 1 March and version V7, so the retry succeeds.
        save("wtte_datajson", "employeeid", anna, "owndate", day("2026-03-01"), "version", "V7");
        assertTrue(list.invokeOperation("showcalculate").isSuccess());
        FormShowParameter shown = list.getShownForms().get(0);
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
        assertEquals("核算步骤-Anna Lee", shown.getCaption());
        // The empty middle entry of "5,,7" is dropped, leaving two parent ids.
        assertEquals(Arrays.asList("5", "7"), shown.getCustomParam("parentIds"));
        assertEquals("V7", shown.getCustomParam("versionid"));
    }
}
