/*
 * Drives AccmtPeriodOp's save through OperationService, without the import layer. setUp stores
 * file 1's item 7 with March twice (datasource "0" and "1") and April, plus records on the kept
 * March and on April. Saving an imported March row is expected to remove every stored March period
 * and its record. When two imported rows share a key, each is refused and stored data stays, while
 * a kept row in the same batch is still saved.
 */
package kd.wtc.wtte.formplugin.web.accmt;

import static kd.wtc.wtte.formplugin.web.accmt.AccmtPeriodHRImportListPluginTest.date;
import static kd.wtc.wtte.formplugin.web.accmt.AccmtPeriodHRImportListPluginTest.ref;
import static kd.wtc.wtte.formplugin.web.attrecord.Seed.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.OperationService;
import kd.bos.host.Store;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AccmtPeriodOpTest {
    private static final String PERIOD = "wtte_accmtperiod";

    private long march;
    private long marchImported;
    private long april;
    private long aprilRecord;

    /** File 1's item 7 holds March twice (kept and imported before) and April, each with a record. */
    @Before
    public void setUp() {
        Store.clear();
        march = stored(3, "0");
        marchImported = stored(3, "1");
        april = stored(4, "0");
        record(march, 3, "2024-03-10");
        aprilRecord = record(april, 4, "2024-04-10");
    }

    private static long stored(int periodNum, String dataSource) {
        return save(PERIOD, "attfileid", ref(1), "attitemid", ref(7), "periodnum", periodNum, "datasource", dataSource)
                .getLong("id");
    }

    private static long record(long periodId, int periodNum, String ownDate) {
        return save("wtte_accmtrecord", "accmtperiodid", periodId, "attfileid", ref(1), "attitemid", ref(7),
                "periodnum", periodNum, "owndate", date(ownDate)).getLong("id");
    }

    /**
     * An unsaved March row with the same file, item and period number as the stored ones, so its
     * key collides with theirs.
     */
    private static DynamicObject imported(String dataSource) {
        DynamicObject row = new HRBaseServiceHelper(PERIOD).generateEmptyDynamicObject();
        row.set("attfileid", ref(1));
        row.set("attitemid", ref(7));
        row.set("periodnum", 3);
        row.set("datasource", dataSource);
        row.set("accmtstartdate", date("2024-03-01"));
        row.set("accmtenddate", date("2024-03-31"));
        return row;
    }

    private static List<Long> ids(String entity) {
        return Store.query(entity, null).stream().map(r -> r.getLong("id")).collect(Collectors.toList());
    }

    @Test
    public void anImportedPeriodReplacesTheStoredPeriodsAndRecordsOfItsKey() {
        DynamicObject row = imported("1");
        OperationResult result = OperationService.execute("save", new DynamicObject[]{row}, new AccmtPeriodOp());
        assertTrue(result.isSuccess());
        // Both March periods are gone, and the save has filled in the new row's id.
        assertEquals(Arrays.asList(april, row.getLong("id")), ids(PERIOD));
        // The March record is removed along with its periods, while April's record stays.
        assertEquals(Collections.singletonList(aprilRecord), ids("wtte_accmtrecord"));
    }

    @Test
    public void importedRowsSharingAKeyAreEachRejectedAndNothingIsReplaced() {
        DynamicObject kept = imported("0");
        OperationResult result = OperationService.execute("save",
                new DynamicObject[]{imported("1"), imported("1"), kept}, new AccmtPeriodOp());
        assertFalse(result.isSuccess());
        List<String> message = Collections.singletonList("对同一累计项目同一期间导入了多条数据。");
        // Error keys are the 0-based batch positions of the two imported rows; the kept row at
        // position 2 has no error.
        assertEquals(Arrays.asList(0, 1), result.getErrors().keySet().stream().collect(Collectors.toList()));
        assertEquals(Arrays.asList(message, message), result.getErrors().values().stream().collect(Collectors.toList()));
        // The stored March periods survive, and the kept row is added after them.
        assertEquals(Arrays.asList(march, marchImported, april, kept.getLong("id")), ids(PERIOD));
        assertEquals(2, ids("wtte_accmtrecord").size());
    }
}
