/*
 * Tests the list of period total details (wtte_atttotaldetail). Each row's value is rescaled to
 * its attendance item's data accuracy under the item's precision tail. Only when the attmain
 * column is queried are the group, dependency, agreed workplace and workplace names copied onto
 * the rows, from the history base record (wtte_atttotalbasehis) that the row points to. Custom
 * sums stay off. Each test clears the store first, so rows come only from the seeds it saves.
 */
package kd.wtc.wtte.formplugin.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.wtc.wtte.formplugin.web.attrecord.Seed;

public class AttPeriodTotalListTest {
    @Before
    public void setUp() {
        Store.clear();
    }

    /**
     * An unsaved reference row carrying only a name; detail() gives it the accuracy and tail
     * fields that the rescaling reads.
     */
    static DynamicObject named(String name) {
        return Seed.row("bd_reference", "name", name);
    }

    /** A saved base record whose attendance-file version names the group, dependency, location and place. */
    static DynamicObject base(String entity) {
        return Seed.save(entity, "attfilevid", Seed.attFileVersion("v1"));
    }

    private void detail(DynamicObject attMain, int accuracy, String tail, String value) {
        DynamicObject item = named("item");
        item.set("dataaccuracy", accuracy);
        item.set("precisiontail", tail);
        Seed.save("wtte_atttotaldetail", "attmain", attMain, "attitemid", item, "valuelong", new BigDecimal(value));
    }

    private static ListView open(String... columns) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("wtte_atttotaldetail");
        return ListView.openList(parameter, columns);
    }

    @Test
    public void rowsAreRescaledByTheirItemAndNamedFromTheBaseRecord() {
        DynamicObject base = base("wtte_atttotalbasehis");
        // Same two places, opposite tails: 2.718 under tail 2 is expected as 2.71 and 2.711 under
        // tail 3 as 2.72, while 0.25 under tail 1 with one place becomes 0.3.
        detail(base, 2, "2", "2.718");
        detail(base, 2, "3", "2.711");
        detail(base, 1, "1", "0.25");
        ListView list = open("attmain");
        DynamicObjectCollection rows = list.getListData();
        assertFalse(list.isEnableCustomSum());
        assertEquals(new BigDecimal("2.71"), rows.get(0).getBigDecimal("valuelong"));
        assertEquals(new BigDecimal("2.72"), rows.get(1).getBigDecimal("valuelong"));
        assertEquals(new BigDecimal("0.3"), rows.get(2).getBigDecimal("valuelong"));
        for (DynamicObject row : rows) {
            assertEquals("Team A", row.getString("empgroup"));
            assertEquals("Plant 2", row.getString("dependency"));
            assertEquals("North gate", row.getString("agreedworkplace"));
            assertEquals("Line 4", row.getString("workplace"));
        }
    }

    @Test
    public void withoutAttMainOnlyTheValuesAreRescaled() {
        detail(base("wtte_atttotalbasehis"), 0, "1", "4.5");
        DynamicObject row = open().getListData().get(0);
        assertEquals(new BigDecimal("5"), row.getBigDecimal("valuelong"));
        assertFalse(row.containsProperty("empgroup"));
    }

    @Test
    public void anAttMainMissingFromTheHistoryKeepsItsNamesEmpty() {
        // The base is saved in wtte_atttotalbase, not the history entity this list reads names
        // from, so the row's attmain matches nothing there and the names stay null.
        detail(base("wtte_atttotalbase"), 0, "1", "1");
        DynamicObject row = open("attmain").getListData().get(0);
        assertNull(row.getString("empgroup"));
        assertNull(row.getString("workplace"));
    }
}
