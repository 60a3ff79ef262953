/*
 * Tests the import plugin of the quota detail extension form on the store that
 * QuotaDetailMdfyHRImportPluginTest builds. Two rows go through ImportService.run: the QD-4 row is
 * refused as carried over, and the QD-1 row is saved with detail 101 and query year 2024-01-01.
 */
package kd.wtc.wtte.formplugin.web.quota;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.ImportService;
import kd.bos.host.Store;
import kd.hr.impt.common.dto.ImportLog;
import kd.wtc.wtte.business.quota.QuotaKDStringHelper;

public class QuotaDetailExtensionHRImportPluginTest {
    private static final String EXTENSION = "wtte_qtdetailextension";

    @Before
    public void setUp() {
        // Calls the other test's setUp directly, so any change to that setup also changes the rows
        // this test sees.
        new QuotaDetailMdfyHRImportPluginTest().setUp();
    }

    @Test
    public void supplementaryDetailsAreCheckedAndSavedWithTheirDetail() {
        ImportLog log = ImportService.run(EXTENSION, new QuotaDetailExtensionHRImportPlugin(), Arrays.asList(
                QuotaDetailMdfyHRImportPluginTest.row(1, 5, "QD-1"), QuotaDetailMdfyHRImportPluginTest.row(1, 5, "QD-4")));
        // The second row, QD-4, gets only the carried-over message.
        assertEquals(Collections.singletonList(QuotaKDStringHelper.qtHaveCarryOver()),
                log.getRowErrors().get(EXTENSION).get(2).getMessages());
        List<DynamicObject> saved = Store.query(EXTENSION, null);
        // Only the QD-1 row is stored.
        assertEquals(Arrays.asList(1, 101L, QuotaDetailSeed.date("2024-01-01")),
                Arrays.asList(saved.size(), saved.get(0).getLong("qtdetailid"), saved.get(0).get("queryyear")));
    }
}
