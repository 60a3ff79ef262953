/*
 * Tests the quota detail add bill: its org and hidden columns when it opens, the batch page that
 * appends entry rows, and the checks on save, submit, audit and the use dates. Each test starts
 * from a fresh QuotaBatchSeed and opens the bill with seed.bill or QuotaDetailSeed.open. The batch
 * test follows the whole path: a grid row names F004, addbatch caches that file's id under
 * boidcache and opens the batch page, seed.fill and pick choose the files, and saving the batch
 * page closes it and appends one bill row per returned file.
 */
package kd.wtc.wtte.formplugin.web.quota;

import static kd.wtc.wtte.formplugin.web.attrecord.Seed.lastShown;
import static kd.wtc.wtte.formplugin.web.attrecord.Seed.numbers;
import static kd.wtc.wtte.formplugin.web.quota.QuotaBatchSeed.pick;
import static kd.wtc.wtte.formplugin.web.quota.QuotaDetailSeed.date;
import static kd.wtc.wtte.formplugin.web.quota.QuotaDetailSeed.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.GridConfigurationRow;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.host.Store;
import kd.bos.mvc.form.FormView;
import kd.bos.userconfig.GridConfigDAO;
import kd.wtc.wtbs.common.util.WTCPageCache;

public class QuotaDatailAddEditTest {
    private QuotaBatchSeed seed;

    @Before
    public void setUp() {
        seed = new QuotaBatchSeed();
    }

    /**
     * Reads the stored grid layout of the entry grid and returns, in layout order, the field keys
     * marked hidden.
     */
    private static List<String> hidden() {
        return new GridConfigDAO().getGridConfig("wtte_quotadetailadd", "entryentity").stream()
                .filter(GridConfigurationRow::isHide).map(GridConfigurationRow::getFieldKey).collect(Collectors.toList());
    }

    @Test
    public void aNewBillTakesItsOrgAndHidesTheFixedColumnsUntilALayoutIsStored() {
        FormView bill = seed.bill();
        assertEquals(seed.org, bill.getModel().getDataEntity().getLong("org"));
        // A new bill starts with isdpconvert set.
        assertTrue(bill.getModel().getDataEntity().getBoolean("isdpconvert"));
        // With no stored layout, these twelve file-related columns start hidden.
        assertEquals(Arrays.asList("attfileorg", "company", "affiliateadminorg", "job", "empgroup", "dependency",
                "agreedlocation", "workplace", "atttag", "attendstatus", "attfilestartdate", "attfileenddate"), hidden());
        // Unhides every column and stores that layout; the next bill opened must read it back, so
        // hidden() becomes empty.
        List<GridConfigurationRow> layout = new GridConfigDAO().getGridConfig("wtte_quotadetailadd", "entryentity");
        layout.forEach(row -> row.setHide(false));
        new GridConfigDAO().saveGridConfig("wtte_quotadetailadd", "entryentity", layout);
        // Without a selected org the bill takes the one the user is permitted.
        assertEquals(seed.org, open("wtte_quotadetailadd").getModel().getDataEntity().getLong("org"));
        // The stored layout wins over the default hidden set.
        assertEquals(Collections.emptyList(), hidden());
    }

    @Test
    public void addBatchAppendsARowPerReturnedFileLeavingOutTheFilesInTheGrid() {
        FormView bill = seed.bill();
        bill.getModel().createNewEntryRow("entryentity");
        // Store.query returns rows in save order, and the seed saves F001 to F006 in turn, so
        // index 3 is F004.
        long f004 = Store.query("wtp_attfilebase", null).get(3).getLong("id");
        bill.getModel().setValue("attfilebase", f004, 0);
        bill.invokeOperation("addbatch");
        FormShowParameter shown = bill.getShownForms().get(0);
        assertEquals("wtte_quotadetailbatch", shown.getFormId());
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
        assertEquals("wtte_quotadetailadd", shown.getCustomParam("customHREntityNumber"));
        // The cache lists the ids of the files already in the grid, which the batch picker leaves
        // out.
        assertEquals(Collections.singletonList(f004), new WTCPageCache(bill).get("boidcache", List.class));
        FormView batch = lastShown(bill);
        seed.fill(batch, "2026-04-01", "2026-04-01", "2027-03-31");
        // F004 is already in the grid, so the picker's result does not include it.
        assertFalse(numbers(pick(batch, "F001", "F004")).contains("F004"));
        batch.invokeOperation("save");
        assertTrue(batch.isClosed());
        List<DynamicObject> grid = bill.getModel().getEntryEntity("entryentity");
        // Two rows: the F004 row made by hand, then the F001 row the batch page appended.
        assertEquals(2, grid.size());
        assertEquals("F001", grid.get(1).getString("attfilebase.number"));
        assertEquals("年假", grid.get(1).getString("quotatype.name"));
        assertEquals(new BigDecimal("5"), grid.get(1).getBigDecimal("value"));
        assertEquals(date("2026-04-01"), grid.get(1).getDate("genestartdate"));
        assertEquals(date("2027-03-31"), grid.get(1).getDate("useenddate"));
    }

    @Test
    public void saveSubmitAndAuditNeedARowAndAnEndBeforeTheStartWarns() {
        FormView bill = seed.bill();
        for (String operation : new String[]{"save", "submit", "audit"}) {
            // Each of the three operations fails on a bill with no entry rows and adds one tip,
            // giving the three tips checked next.
            assertFalse(bill.invokeOperation(operation).isSuccess());
        }
        assertEquals(Collections.nCopies(3, "tip: 请至少添加一行定额明细。"), bill.getShownMessages());
        bill.getModel().createNewEntryRow("entryentity");
        // Setting the end date equal to the start date shows nothing; only the earlier end date on
        // the next call adds the fourth message.
        bill.getModel().setValue("usestartdate", date("2026-03-01"), 0);
        bill.getModel().setValue("useenddate", date("2026-03-01"), 0);
        bill.getModel().setValue("useenddate", date("2026-02-01"), 0);
        assertEquals("tip: “使用结束日期”不能早于“使用开始日期”。", bill.getShownMessages().get(3));
        assertEquals(4, bill.getShownMessages().size());
        // With one row present, save succeeds even though that row's end date lies before its
        // start.
        assertTrue(bill.invokeOperation("save").isSuccess());
    }

    @Test
    public void withoutAnOrgTheBatchPageDoesNotOpen() {
        // Removing every org leaves the new bill without an org, which addbatch checks before
        // opening its page.
        Store.delete("bos_org");
        FormView bill = open("wtte_quotadetailadd");
        bill.invokeOperation("addbatch");
        assertTrue(bill.getShownForms().isEmpty());
        assertEquals("error: 请先选择“考勤管理组织”。", bill.getShownMessages().get(0));
    }
}
