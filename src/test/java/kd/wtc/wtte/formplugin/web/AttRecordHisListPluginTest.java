/*
 * Tests the history details list (wtte_atttotaldetailhis), which takes the group, dependency and
 * workplace names from the current base entity (wtte_atttotalbase), the other way round from the
 * period total list; it keeps the saved value and keeps custom sums off.
 */
package kd.wtc.wtte.formplugin.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.wtc.wtte.formplugin.web.attrecord.Seed;

public class AttRecordHisListPluginTest {
    @Before
    public void setUp() {
        Store.clear();
    }

    private static ListView open(String... columns) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("wtte_atttotaldetailhis");
        return ListView.openList(parameter, columns);
    }

    private static void history(DynamicObject attMain) {
        Seed.save("wtte_atttotaldetailhis", "attmain", attMain, "valuelong", new BigDecimal("1.25"));
    }

    @Test
    public void rowsAreNamedFromTheAttendanceRecordBase() {
        history(AttPeriodTotalListTest.base("wtte_atttotalbase"));
        // Both columns are queried, so the names are filled and the value is read back on the same
        // row.
        ListView list = open("attmain", "valuelong");
        DynamicObject row = list.getListData().get(0);
        assertFalse(list.isEnableCustomSum());
        assertEquals("Team A", row.getString("empgroup"));
        assertEquals("Plant 2", row.getString("dependency"));
        assertEquals("North gate", row.getString("agreedworkplace"));
        assertEquals("Line 4", row.getString("workplace"));
        assertEquals(new BigDecimal("1.25"), row.getBigDecimal("valuelong"));
    }

    @Test
    public void pagesWithoutRowsOrAttMainComeBackAsQueried() {
        assertTrue(open("attmain").getListData().isEmpty());
        history(AttPeriodTotalListTest.base("wtte_atttotalbase"));
        assertFalse(open("valuelong").getListData().get(0).containsProperty("empgroup"));
    }
}
