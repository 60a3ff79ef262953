/*
 * Tests the import and export plugins of the quota detail modification entity against an in-memory
 * store. setUp seeds two attendance files, two quota types and seven line details, each differing
 * from the adjustable QD-1 in a single field, plus a carry-down record that points at QD-4. Each
 * test builds import rows with row, runs them through ImportService, and reads back what was saved
 * or logged. The tests check three things: the fields copied from a matched detail, the error
 * messages logged for each failing row (and that those rows are not saved), and that the export
 * takes the detail number from the referenced detail.
 */
package kd.wtc.wtte.formplugin.web.quota;

import static kd.wtc.wtte.formplugin.web.attrecord.Seed.save;
import static kd.wtc.wtte.formplugin.web.quota.QuotaDetailSeed.date;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.ExportService;
import kd.bos.host.ImportService;
import kd.bos.host.Store;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.dto.ImportRowErrorLog;
import kd.wtc.wtte.business.quota.QuotaKDStringHelper;

public class QuotaDetailMdfyHRImportPluginTest {
    /**
     * The entity number is both the import target and the key of the per-entity row-error map read
     * from the log.
     */
    private static final String MDFY = "wtte_quotadetailmdfy";

    /** A line detail of file boid 1 and quota type 5 (fixed by year) unless given otherwise. */
    private static void detail(long id, String number, Object... pairs) {
        // Defaults shared by every seeded detail; bid equals id unless a pair overrides it, as
        // QD-4 does with 904.
        DynamicObject row = save("wtp_qtlinedetail", "id", id, "bid", id, "number", number, "attfilebo", 1L,
                "qttype", 5L, "org", 200L, "source", "DT-000", "busstatus", "0", "periodcircleid", 30L,
                "periodnum", 2, "genstartdate", date("2024-01-01"), "genenddate", date("2024-12-31"),
                "usestartdate", date("2024-03-01"), "useenddate", date("2025-03-31"));
        // Pairs alternate field name and value, so each later set replaces one default; an odd
        // count would fail on pairs[i + 1].
        for (int i = 0; i < pairs.length; i += 2) {
            row.set((String) pairs[i], pairs[i + 1]);
        }
        // Writes the row again so queries see the overridden values rather than the defaults.
        Store.save(row);
    }

    /**
     * File 1 (boid 1) and file 2 (boid 2); quota type 5 fixed by year, 6 dynamic by month. Details
     * QD-1 and QD-7 are adjustable; QD-2 has another source, QD-3 another org, QD-4 is carried down,
     * QD-5 belongs to file 2 and QD-6 is no longer active.
     */
    @Before
    public void setUp() {
        // Empties the store so every test starts from the same seed and no saved modification
        // carries over.
        Store.clear();
        save("wtp_attfilebase", "id", 1L, "boid", 1L, "number", "F1", "empnumber", "P1");
        save("wtp_attfilebase", "id", 2L, "boid", 2L, "number", "F2", "empnumber", "P2");
        save("wtp_qttype", "id", 5L, "gentype", "A");
        save("wtp_qttype", "id", 6L, "gentype", "B");
        detail(101L, "QD-1");
        detail(102L, "QD-2", "source", "DT-001");
        detail(103L, "QD-3", "org", 201L);
        detail(104L, "QD-4", "bid", 904L);
        detail(105L, "QD-5", "attfilebo", 2L);
        detail(106L, "QD-6", "busstatus", "1");
        detail(107L, "QD-7", "qttype", 6L);
        // Refers to QD-4 by its id 104; the error test expects QD-4 to be rejected with the
        // carry-over message because of this record.
        save("wtp_qtcarrydownrecord", "qtlinedetail", 104L);
    }

    /**
     * File is used as both id and boid, and org is always 200, which matches the detail default,
     * so among the seeded details only QD-3 (org 201) mismatches on org; detailNum may be null to
     * test the empty case.
     */
    static JSONObject row(long file, long type, String detailNum) {
        return new JSONObject().fluentPut("attfileid", new JSONObject().fluentPut("id", file).fluentPut("boid", file))
                .fluentPut("qttypeid", new JSONObject().fluentPut("id", type))
                .fluentPut("org", new JSONObject().fluentPut("id", 200L)).fluentPut("detailnum", detailNum);
    }

    /**
     * Scans all stored rows of the entity (null filter) and returns the first whose detailnum
     * matches, or null when none does.
     */
    private static DynamicObject stored(String entity, String detailNum) {
        return Store.query(entity, null).stream().filter(r -> detailNum.equals(r.getString("detailnum")))
                .findFirst().orElse(null);
    }

    @Test
    public void importedModificationsTakeTheirDetailsPeriodAndDates() {
        // Two rows: QD-1 under yearly type 5 without a scope, and QD-7 under monthly type 6 with
        // scope B.
        ImportLog log = ImportService.run(MDFY, new QuotaDetailMdfyHRImportPlugin(),
                Arrays.asList(row(1, 5, "QD-1"), row(1, 6, "QD-7").fluentPut("qtdetailscope", "B")));
        // Null means the log holds no row errors for the entity at all, not merely an empty map.
        assertNull(log.getRowErrors().get(MDFY));
        DynamicObject yearly = stored(MDFY, "QD-1");
        // Each expected value traces to QD-1's seed: id 101, period circle 30, period 2, source
        // DT-000, generation and use dates, with queryyear equal to the generation start; scope A
        // matches type 5's gentype, as the row gave none.
        assertEquals(Arrays.asList(101L, 30L, 2, "DT-000", "A", date("2024-01-01"), date("2024-12-31"),
                date("2024-03-01"), date("2025-03-31"), date("2024-01-01")), Arrays.asList(
                yearly.getLong("qtdetailid"), yearly.getLong("periodcircleid"), yearly.get("periodnum"),
                yearly.get("source"), yearly.get("qtdetailscope"), yearly.get("genstartdate"),
                yearly.get("genenddate"), yearly.get("usestartdate"), yearly.get("useenddate"),
                yearly.get("queryyear")));
        DynamicObject monthly = stored(MDFY, "QD-7");
        // For the monthly type the query month takes the use start 2024-03-01 and the query year
        // stays null.
        assertEquals(Arrays.asList(107L, date("2024-03-01"), null), Arrays.asList(monthly.getLong("qtdetailid"),
                monthly.get("querymonth"), monthly.get("queryyear")));
    }

    @Test
    public void eachFailingRowIsLoggedWithItsMessagesAndNotSaved() {
        // Ten rows; each of the first nine breaks one rule, and the tenth is a plain valid QD-1
        // row.
        ImportLog log = ImportService.run(MDFY, new QuotaDetailMdfyHRImportPlugin(), Arrays.asList(
                row(1, 5, null), row(1, 5, "QD-9"), row(1, 5, "QD-2"), row(1, 5, "QD-3"),
                row(1, 5, "QD-1").fluentPut("qtdetailscope", "X"), row(1, 5, "QD-4"), row(1, 5, "QD-5"),
                row(1, 5, "QD-6"), row(1, 6, "QD-1"), row(1, 5, "QD-1")));
        // In row order: missing number, unknown QD-9, other source, other org, bad scope X,
        // carried down, another file's detail (two messages), inactive detail, and QD-1 under the
        // wrong type 6.
        List<List<String>> expected = Arrays.asList(
                Collections.singletonList(QuotaKDStringHelper.detailNumIsEmpty()),
                Collections.singletonList(QuotaKDStringHelper.qtdetailIsEmpty()),
                Collections.singletonList(QuotaKDStringHelper.sourceTyple()),
                Collections.singletonList(QuotaKDStringHelper.autDetail()),
                Collections.singletonList(QuotaKDStringHelper.qtDetailScope()),
                Collections.singletonList(QuotaKDStringHelper.qtHaveCarryOver()),
                Arrays.asList(QuotaKDStringHelper.detailNumNotOwn("QD-5"), QuotaKDStringHelper.qtdetailIsEmpty()),
                Collections.singletonList(QuotaKDStringHelper.qtdetailIsEmpty()),
                Collections.singletonList(QuotaKDStringHelper.qtdetailIsEmpty()));
        Map<Integer, ImportRowErrorLog> errors = log.getRowErrors().get(MDFY);
        // Error rows are keyed from 1, so rangeClosed(1, 9) reads the nine failing rows in order.
        assertEquals(expected, IntStream.rangeClosed(1, 9).mapToObj(i -> errors.get(i).getMessages())
                .collect(Collectors.toList()));
        // The valid tenth row has no error entry.
        assertNull(errors.get(10));
        // Only the tenth row is saved; a failing row adds nothing, even when it also names QD-1.
        assertEquals(1, Store.query(MDFY, null).size());
    }

    @Test
    public void theExportWritesEachRowsDetailNumber() {
        // Imports QD-1 and then overwrites the stored detailnum with "old", so the assert can only
        // pass if the export reads the number through the detail reference.
        ImportService.run(MDFY, new QuotaDetailMdfyHRImportPlugin(), Collections.singletonList(row(1, 5, "QD-1")));
        DynamicObject saved = stored(MDFY, "QD-1");
        saved.set("detailnum", "old");
        Store.save(saved);
        List<DynamicObject> exported = ExportService.run(MDFY, new QuotaDetailMdfyHRExportPlugin(),
                "qtdetailid.number,detailnum");
        // "QD-1" comes from detail 101's number rather than the stored "old".
        assertEquals("QD-1", exported.get(0).getString("detailnum"));
    }
}
