/*
 * Tests the history list of accumulated records. With employee, date and item parameters it lists
 * the matching records newest first, with names read from their attendance-file version; without
 * parameters it lists nothing. The item-name link opens the item in a new tab. The show-calculate
 * operation opens the calculation steps modally only once a stored data-JSON row matches the
 * record's employee, date and version.
 */
package kd.wtc.wtte.formplugin.web.attrecord;

import static kd.wtc.wtte.formplugin.web.attrecord.Seed.day;
import static kd.wtc.wtte.formplugin.web.attrecord.Seed.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;

public class AccmtrecordDetailHisListPluginTest {
    private DynamicObject anna;
    private DynamicObject leave;

    @Before
    public void setUp() {
        Store.clear();
        anna = save("hrpi_employee", "name", "Anna");
        leave = save("wtbd_attitem", "number", "Q01");
    }

    /**
     * Each record has version V3 and value 7.5, uses the item as both item id and item version id,
     * and points at a newly saved attendance-file version named Anna Lee.
     */
    private DynamicObject record(DynamicObject employee, String day, DynamicObject item) {
        return save("wtte_accmtrecordhis", "employeeid", employee, "owndate", day(day), "attitemid", item,
                "attitemvid", item, "versionid", "V3", "valuelong", new BigDecimal("7.5"),
                "attfilevid", Seed.attFileVersion("Anna Lee"));
    }

    private ListView open(boolean withParams) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("wtte_accmtrecordhis");
        if (withParams) {
            parameter.setCustomParam("employeeid", anna.getPkValue());
            // The date goes to the list as text, while the records store it as a Date.
            parameter.setCustomParam("owndate", "2026-04-30");
            parameter.setCustomParam("attitemid", leave.getPkValue());
        }
        return ListView.openList(parameter, "valuelong");
    }

    @Test
    public void theListShowsTheRecordsOfTheEmployeeDateAndItemWithTheFileNames() {
        Object older = record(anna, "2026-04-30", leave).getPkValue();
        Object newer = record(anna, "2026-04-30", leave).getPkValue();
        // These three records each differ from the parameters in exactly one of date, item or
        // employee, so none of them may be listed.
        record(anna, "2026-04-29", leave);
        record(anna, "2026-04-30", save("wtbd_attitem", "number", "Q02"));
        record(save("hrpi_employee", "name", "Bob"), "2026-04-30", leave);
        ListView list = open(true);
        // Both matching records are listed, newest first: the one saved second comes before the
        // one saved first.
        assertEquals(Arrays.asList(newer, older),
                list.getListData().stream().map(DynamicObject::getPkValue).collect(Collectors.toList()));
        DynamicObject row = list.getListData().get(0);
        assertFalse(list.isEnableCustomSum());
        // The names come from the group, department, location and place that Seed.attFileVersion
        // links to the record's file version.
        assertEquals(Arrays.asList("Team A", "Plant 2", "North gate", "Line 4"), Arrays.asList(row.getString("empgroup"),
                row.getString("dependency"), row.getString("agreedworkplace"), row.getString("workplace")));
    }

    @Test
    public void withoutParametersOrMatchesTheListIsEmpty() {
        record(anna, "2026-04-30", leave);
        assertTrue(open(false).getListData().isEmpty());
        // After the store is cleared, the same parameters match nothing.
        Store.clear();
        assertTrue(open(true).getListData().isEmpty());
    }

    @Test
    public void theItemNameOpensTheItemInANewTab() {
        record(anna, "2026-04-30", leave);
        ListView list = open(true);
        list.clickHyperLink(0, "attitemid_name");
        BillShowParameter shown = (BillShowParameter) list.getShownForms().get(0);
        assertEquals("wtbd_attitem", shown.getFormId());
        assertEquals(leave.getPkValue(), shown.getPkId());
        assertEquals(ShowType.MainNewTabPage, shown.getOpenStyle().getShowType());
    }

    @Test
    public void showCalculateOpensTheStepsOnlyWhenTheTaskStoredThem() {
        record(anna, "2026-04-30", leave);
        ListView list = open(true);
        list.selectRows(0);
        // Without a wtte_datajson row for this employee, date and version, the operation fails and
        // only shows the tip that the task stored no calculation steps.
        assertFalse(list.invokeOperation("showcalculate").isSuccess());
        assertEquals(Collections.singletonList("tip: 核算任务未存储核算步骤。"), list.getShownMessages());
        // The data-JSON row must match the record's employee, date and version V3 for the second
        // call to open the steps.
        save("wtte_datajson", "employeeid", anna, "owndate", day("2026-04-30"), "version", "V3");
        list.invokeOperation("showcalculate");
        FormShowParameter shown = list.getShownForms().get(0);
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
        // The caption is the steps title followed by the file version's name.
        assertEquals("核算步骤-Anna Lee", shown.getCaption());
        assertEquals("accmt", shown.getCustomParam("pageType"));
        assertEquals(leave.getPkValue(), shown.getCustomParam("attitemvid"));
        assertEquals(new BigDecimal("7.5"), shown.getCustomParam("valuelong"));
        // These records carry no source item ids, so parentIds is empty; in the detail lists the
        // value "5,,7" gives two ids instead.
        assertEquals(Collections.emptyList(), shown.getCustomParam("parentIds"));
    }
}
