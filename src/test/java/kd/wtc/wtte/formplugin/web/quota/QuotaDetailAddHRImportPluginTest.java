/*
 * Tests the import plugin of the quota detail add bill, which fills each entry row's attendance
 * file from the row's person number and generation start date. setUp stores two versions of one
 * file for person P1, split at July 2024, and none for P2. The first test runs ImportService over
 * whole bills and checks which rows are logged and which bills are saved; the second calls the
 * plugin's beforeInitValidator and beforeValidate hooks directly and runs the custom validator it
 * registers.
 */
package kd.wtc.wtte.formplugin.web.quota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.ImportService;
import kd.bos.host.Store;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorEnum;
import kd.hr.impt.common.plugin.BeforeInitValidatorEventArgs;
import kd.hr.impt.common.plugin.BeforeValidateEventArgs;
import kd.wtc.wtbs.business.bill.BillUnifyKDStringHelper;
import kd.wtc.wtte.formplugin.web.attrecord.Seed;

public class QuotaDetailAddHRImportPluginTest {
    /**
     * Entity number of the add bill; the import log keys its row errors by it.
     */
    private static final String ADD = "wtte_quotadetailadd";

    /** Person P1 has a file version to June 2024 (id 11) and one from July (id 12); P2 has none. */
    @Before
    public void setUp() {
        Store.clear();
        // Both versions share boid 11 and differ in id; the expected attfilebase values are these
        // ids.
        Seed.save("wtp_attfilebase", "id", 11L, "boid", 11L, "number", "F1",
                "empnumber", "P1", "bsed", QuotaDetailSeed.date("2023-01-01"),
                "bsled", QuotaDetailSeed.date("2024-06-30"), "iscurrentversion", false);
        Seed.save("wtp_attfilebase", "id", 12L, "boid", 11L, "number", "F1",
                "empnumber", "P1", "bsed", QuotaDetailSeed.date("2024-07-01"),
                "bsled", QuotaDetailSeed.date("2999-12-31"), "iscurrentversion", true);
    }

    /**
     * With a null date the row has no genestartdate at all.
     */
    private static JSONObject entry(String personNumber, String date) {
        JSONObject entry = new JSONObject().fluentPut("personnumber", personNumber);
        return date == null ? entry : entry.fluentPut("genestartdate", QuotaDetailSeed.date(date));
    }

    private static JSONObject bill(String number, JSONObject... entries) {
        return new JSONObject().fluentPut("billno", number).fluentPut("entryentity", new JSONArray(Arrays.asList(entries)));
    }

    @Test
    public void entryRowsGetTheFileOfTheirPersonOnTheirDateOrAreLogged() {
        // B1 has P1 rows dated March 2024, August 2024 and undated; B2 mixes a valid row, one
        // without a person and one for P2; B3 has no entry rows.
        ImportLog log = ImportService.run(ADD, new QuotaDetailAddHRImportPlugin(), Arrays.asList(
                bill("B1", entry("P1", "2024-03-01"), entry("P1", "2024-08-01"), entry("P1", null)),
                bill("B2", entry("P1", "2024-03-01"), entry(null, "2024-03-01"), entry("P2", "2024-03-01")),
                new JSONObject().fluentPut("billno", "B3")));
        // Errors are keyed by the bill's position from 1, so B1 has none, while B2 gets only the
        // P2 message and its row without a person number adds none.
        assertNull(log.getRowErrors().get(ADD).get(1));
        assertEquals(Collections.singletonList(BillUnifyKDStringHelper.attErrorByPersonNum("P2")),
                log.getRowErrors().get(ADD).get(2).getMessages());
        List<DynamicObject> saved = Store.query(ADD, null);
        // B2 is dropped for its error, and B3 is saved even though it has no entries.
        assertEquals(Arrays.asList("B1", "B3"), saved.stream().map(b -> b.getString("billno")).collect(Collectors.toList()));
        // March 2024 falls in version 11, August 2024 in version 12, and the undated row gets
        // version 12, the one marked current.
        assertEquals(Arrays.asList(11L, 12L, 12L), saved.get(0).getDynamicObjectCollection("entryentity").stream()
                .map(e -> e.getLong("attfilebase")).collect(Collectors.toList()));
    }

    @Test
    public void billsWithoutDataOrTheirMainObjectAreSkipped() {
        QuotaDetailAddHRImportPlugin plugin = new QuotaDetailAddHRImportPlugin();
        BeforeInitValidatorEventArgs args = new BeforeInitValidatorEventArgs();
        plugin.beforeInitValidator(args);
        // The first bill has no data, the second has data without the main object under the entity
        // key, and only the third carries its main object and an excel index of 3.
        List<ImportBillData> bills = Arrays.asList(new ImportBillData(ADD, 1, 1, null),
                new ImportBillData(ADD, 2, 2, new JSONObject()), new ImportBillData(ADD, 3, 3,
                        new JSONObject().fluentPut(ADD, bill("B3", entry("P2", "2024-03-01")).fluentPut("$excelIndex", 3))));
        plugin.beforeValidate(new BeforeValidateEventArgs(bills));
        ImportLog log = new ImportLog();
        args.getValidators().get(ValidatorEnum.CUSTOM_VALIDATOR).validate(bills, log);
        // Only the third bill reaches the validator's check and is logged for its P2 row; the
        // other two are skipped without an error.
        assertEquals(Collections.singleton(3), log.getRowErrors().get(ADD).keySet());
    }
}
