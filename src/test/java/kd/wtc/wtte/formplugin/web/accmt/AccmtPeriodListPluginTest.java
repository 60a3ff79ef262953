/*
 * Checks how the period list shows valuelong. When the attitemvid column is shown, each value is
 * rounded by its item version's dataaccuracy and precisiontail and also given as plain text in
 * valuelongstr. Without that column, the stored value stays and no text is set.
 */
package kd.wtc.wtte.formplugin.web.accmt;

import static kd.wtc.wtte.formplugin.web.attrecord.Seed.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AccmtPeriodListPluginTest {
    @Before
    public void setUp() {
        Store.clear();
    }

    /**
     * The item version is an unsaved object that is set on the row after Seed.save, and the row is
     * then stored again, so only the row holds it.
     */
    static void period(int accuracy, String tail, String value, Object... pairs) {
        DynamicObject item = new HRBaseServiceHelper("wtbd_attitem").generateEmptyDynamicObject();
        item.set("dataaccuracy", accuracy);
        item.set("precisiontail", tail);
        DynamicObject row = save("wtte_accmtperiod", pairs);
        row.set("attitemvid", item);
        row.set("valuelong", new BigDecimal(value));
        Store.save(row);
    }

    private static List<DynamicObject> open(String... columns) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("wtte_accmtperiod");
        return ListView.openList(parameter, columns).getListData();
    }

    @Test
    public void valuesAreRoundedByTheirItemVersionAndShownAsPlainText() {
        // With two decimals, tail "1" rounds 1.235 up to 1.24, tail "2" cuts 1.239 to 1.23 and
        // tail "3" lifts 1.231 to 1.24. With eight decimals, 0.00000001 stays as plain text rather
        // than exponent form.
        period(2, "1", "1.235");
        period(2, "2", "1.239");
        period(2, "3", "1.231");
        period(8, "1", "0.00000001");
        List<DynamicObject> rows = open("attitemvid", "valuelong");
        assertEquals(Arrays.asList("1.24", "1.23", "1.24", "0.00000001"),
                rows.stream().map(r -> r.getString("valuelongstr")).collect(Collectors.toList()));
        // The numeric column itself is replaced by the rounded value, not just the text.
        assertEquals(new BigDecimal("1.24"), rows.get(0).getBigDecimal("valuelong"));
    }

    @Test
    public void withoutTheItemVersionColumnValuesStayAsStored() {
        assertTrue(open("valuelong").isEmpty());
        period(2, "1", "1.235");
        DynamicObject row = open("valuelong").get(0);
        assertEquals(new BigDecimal("1.235"), row.getBigDecimal("valuelong"));
        assertNull(row.getString("valuelongstr"));
    }
}
