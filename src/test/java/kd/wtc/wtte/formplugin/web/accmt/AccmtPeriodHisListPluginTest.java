/*
 * Checks the history view wtte_accmtperiodhis over wtte_accmtperiod. When file, item and period
 * number are passed as custom parameters, only the matching row is listed, rounded as in the
 * period list; without them, every row is listed. Of the four periods setUp stores, the first
 * matches all three keys and each of the others differs in one.
 */
package kd.wtc.wtte.formplugin.web.accmt;

import static kd.wtc.wtte.formplugin.web.accmt.AccmtPeriodHRImportListPluginTest.ref;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;

public class AccmtPeriodHisListPluginTest {
    private static final long FILE = 1_100_000_000_001L;
    private static final long ITEM = 1_100_000_000_007L;

    @Before
    public void setUp() {
        Store.clear();
        // This is the only row matching all three parameters. Accuracy 1 with tail "2" drops the
        // second decimal, so 1.29 is expected as "1.2".
        AccmtPeriodListPluginTest.period(1, "2", "1.29", "attfileid", ref(FILE), "attitemid", ref(ITEM), "periodnum", 3);
        AccmtPeriodListPluginTest.period(1, "1", "2", "attfileid", ref(FILE), "attitemid", ref(ITEM), "periodnum", 4);
        AccmtPeriodListPluginTest.period(1, "1", "3", "attfileid", ref(FILE), "attitemid", ref(ITEM + 1), "periodnum", 3);
        AccmtPeriodListPluginTest.period(1, "1", "4", "attfileid", ref(FILE + 1), "attitemid", ref(ITEM), "periodnum", 3);
    }

    private static List<DynamicObject> open(boolean withParams) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("wtte_accmtperiod");
        parameter.setFormId("wtte_accmtperiodhis");
        if (withParams) {
            parameter.setCustomParam("attfileid", FILE);
            parameter.setCustomParam("attitemid", ITEM);
            parameter.setCustomParam("periodnum", 3);
        }
        // The attitemvid column is needed for rounding, as the period list test shows.
        return ListView.openList(parameter, "attitemvid", "valuelong").getListData();
    }

    @Test
    public void onlyThePassedFileItemAndPeriodAreListedAndRounded() {
        List<DynamicObject> rows = open(true);
        assertEquals(1, rows.size());
        assertEquals("1.2", rows.get(0).getString("valuelongstr"));
    }

    @Test
    public void withoutCustomParametersEveryRowIsListed() {
        assertEquals(4, open(false).size());
    }
}
