/*
 * Tests the list behaviour shared by the quota history, detail and file-query lists, using the
 * in-memory Store and the ListView harness. setUp clears the Store, saves one attendance item and
 * one enjoy-history row that points at it, and keeps the item's id in itemId, so each test starts
 * from one listed row. Each test opens a list with open or ListView.openList, clicks a link or row
 * or invokes an operation, and then checks the forms the list showed or the rows and values it
 * packaged.
 */
package kd.wtc.wtte.formplugin.web.quota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.host.Store;
import kd.bos.list.ListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class QuotaCommonListTest {
    /**
     * Builds the blank enjoy-history rows that setUp saves.
     */
    private final HRBaseServiceHelper enjoyHelper = new HRBaseServiceHelper("wtte_quotaenjoyhis");
    /**
     * Id of the item saved in setUp; the link test expects the opened bill to carry exactly this
     * pk.
     */
    private long itemId;

    @Before
    public void setUp() {
        // Empties the shared Store so rows from an earlier test cannot shift the row indexes used
        // below.
        Store.clear();
        HRBaseServiceHelper items = new HRBaseServiceHelper("wtbd_attitem");
        DynamicObject item = items.generateEmptyDynamicObject();
        item.set("name", "Annual leave");
        // saveOne returns the new row's pk, which the link tests compare against the shown form's
        // pk.
        itemId = (Long) items.saveOne(item);
        DynamicObject row = enjoyHelper.generateEmptyDynamicObject();
        row.set("attitemvid", itemId);
        row.set("type", "LB-008");
        enjoyHelper.saveOne(row);
    }

    /**
     * The columns are passed in the order the list shows them, so index 0 of getListColumns is the
     * first name given.
     */
    private static ListView open(String entity, String... columns) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(entity);
        return ListView.openList(parameter, columns);
    }

    @Test
    public void theOperationColumnIsPinned() {
        ListView list = open("wtte_quotaenjoyhis", "attitemvid", "listoperationcolumnap");
        // The item column, passed first, stays unpinned, while the operation column, passed
        // second, is pinned.
        assertFalse(((ListColumn) list.getListColumns().get(0)).isFixed());
        assertTrue(((ListColumn) list.getListColumns().get(1)).isFixed());
    }

    @Test
    public void theItemNameLinkOpensTheItemReadOnlyInATab() {
        ListView list = open("wtte_quotaenjoyhis", "attitemvid");
        // Clicking the attitemvid link itself opens nothing; only the attitemvid_name link below
        // opens the item bill.
        list.clickHyperLink(0, "attitemvid");
        assertTrue(list.getShownForms().isEmpty());
        list.clickHyperLink(0, "attitemvid_name");
        BillShowParameter shown = (BillShowParameter) list.getShownForms().get(0);
        assertEquals("wtbd_attitem", shown.getFormId());
        assertEquals(itemId, shown.getPkId());
        assertEquals(OperationStatus.VIEW, shown.getStatus());
        assertEquals(ShowType.MainNewTabPage, shown.getOpenStyle().getShowType());
        // The opened item bill carries the app id that its rights check reads from this custom
        // parameter.
        assertEquals("wtp", shown.getCustomParam("checkRightAppId"));
    }

    @Test
    public void theItemNameLinkReadsTheRowOfTheListsOwnTable() {
        DynamicObject item = kd.wtc.wtte.formplugin.web.attrecord.Seed.save("wtbd_attitem", "name", "Sick leave");
        // The freeze-history row points at a second item, so a list that read the enjoy table
        // would open itemId instead and fail the pk check.
        kd.wtc.wtte.formplugin.web.attrecord.Seed.save("wtte_quotafreezehis", "attitemvid", item, "type", "LB-004");
        ListView list = open("wtte_quotafreezehis", "attitemvid");
        list.clickHyperLink(0, "attitemvid_name");
        assertEquals(item.getPkValue(), ((BillShowParameter) list.getShownForms().get(0)).getPkId());
    }

    @Test
    public void viewstepAfterARowClickOpensTheStepsOfThatRow() {
        // Gives the freeze history a row as well, since setUp only fills the enjoy history.
        kd.wtc.wtte.formplugin.web.attrecord.Seed.save("wtte_quotafreezehis", "type", "LB-004");
        for (String history : new String[]{"wtte_quotaenjoyhis", "wtte_quotafreezehis"}) {
            ListView list = open(history);
            // Invoked before any row is clicked, viewstep must show nothing.
            list.invokeOperation("viewstep");
            assertTrue(list.getShownForms().isEmpty());
            list.clickRow(0);
            // the step view reads the same detail from the detail history
            kd.wtc.wtte.formplugin.web.attrecord.Seed.save("wtte_quotadetahis", "id", list.getListData().get(0).getLong("id"),
                    "sourceattitemids", "", "gentime", new java.util.Date());
            // another operation shows no steps
            list.invokeOperation("refresh");
            // Refresh after the row click still shows no form; only viewstep opens the steps.
            assertTrue(list.getShownForms().isEmpty());
            list.invokeOperation("viewstep");
            FormShowParameter shown = list.getShownForms().get(0);
            assertEquals("wtte_quotacalculatestep", shown.getFormId());
            assertEquals(OperationStatus.VIEW, shown.getStatus());
            Map<String, Object> params = shown.getCustomParams();
            // Compared as BigDecimal so the id matches by numeric value whatever number type the
            // custom parameter holds.
            assertEquals(new BigDecimal(list.getListData().get(0).getLong("id")), new BigDecimal(params.get("id").toString()));
            assertEquals(list.getListData().get(0).getString("type"), params.get("type"));
            // Only the key's presence is checked, not its value.
            assertTrue(params.containsKey("key_fromHis"));
        }
    }

    @Test
    public void aListWithoutAHistoryTableOpensNoSteps() {
        // The list's form id is the enjoy-history list, but its rows come from the detail entity,
        // which has no history table, so viewstep shows nothing even after a row click.
        DynamicObject row = new HRBaseServiceHelper("wtte_quotadetail").generateEmptyDynamicObject();
        Store.save(row);
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("wtte_quotaenjoyhis.list");
        parameter.setBillFormId("wtte_quotadetail");
        ListView list = ListView.openList(parameter);
        list.clickRow(0);
        list.invokeOperation("viewstep");
        assertTrue(list.getShownForms().isEmpty());
    }

    @Test
    public void theAddColumnListPackagesRowsAsTheBaseListDoes() {
        DynamicObject row = new HRBaseServiceHelper("wtte_quotadetail").generateEmptyDynamicObject();
        // A decimal with a fraction, so the check catches a packaged value that was rounded or
        // lost.
        row.set("ownvalue", new BigDecimal("2.5"));
        Store.save(row);
        assertEquals(new BigDecimal("2.5"), open("wtte_quotadetail", "ownvalue").getPackagedValue(0, "ownvalue"));
    }

    @Test
    public void theFileQueryListShowsOnlyThePassedIds() {
        HRBaseServiceHelper files = new HRBaseServiceHelper("wtte_qtattfilebasequery");
        // Saves three blank file-query rows and keeps their pks in order.
        Object[] ids = new Object[3];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = files.saveOne(files.generateEmptyDynamicObject());
        }
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("wtte_qtattfilebasequery");
        // Passes the first and third ids, leaving the middle one out.
        parameter.setCustomParam("id", Arrays.asList(ids[0], ids[2]));
        ListView list = ListView.openList(parameter);
        assertEquals(2, list.getListData().size());
        // Rows come back in stored order, so the second listed row is ids[2].
        assertEquals(ids[2], list.getListData().get(1).getPkValue());
        // Opened without the id parameter, the same list shows no rows at all.
        assertTrue(open("wtte_qtattfilebasequery").getListData().isEmpty());
    }
}
