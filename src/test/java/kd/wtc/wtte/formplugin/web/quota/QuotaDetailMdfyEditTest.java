/*
 * Tests the quota detail modify form: the detail picker, the values copied from a picked detail,
 * and the import of rows that name a detail by number. setUp seeds six monthly-type details for
 * the seed's file, each built so the picker or the import treats it differently: D1 plain, D2 with
 * a source, D3 carried down with its bid changed, D4 in the other org, D5 with busstatus 1, D6
 * generated in 2025. Tests either set fields in the order the picker needs or pass a field map to
 * importData, then check the model, the stored rows and the cancel messages.
 */
package kd.wtc.wtte.formplugin.web.quota;

import static kd.wtc.wtte.formplugin.web.attrecord.Seed.numbers;
import static kd.wtc.wtte.formplugin.web.attrecord.Seed.save;
import static kd.wtc.wtte.formplugin.web.quota.QuotaDetailSeed.caption;
import static kd.wtc.wtte.formplugin.web.quota.QuotaDetailSeed.date;
import static kd.wtc.wtte.formplugin.web.quota.QuotaDetailSeed.open;
import static kd.wtc.wtte.formplugin.web.quota.QuotaDetailSeed.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.host.Store;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtte.business.quota.QuotaKDStringHelper;
import kd.wtc.wtte.formplugin.web.attrecord.Seed;

public class QuotaDetailMdfyEditTest {
    private static final String FORM = "wtte_quotadetailmdfy";

    private QuotaDetailSeed seed;
    /**
     * Id of D1, the only detail the picker and import accept from the seed.
     */
    private long d1;

    @Before
    public void setUp() {
        seed = new QuotaDetailSeed();
        d1 = seed.detail("D1", seed.monthly);
        seed.detail("D2", seed.monthly, "source", "DT-001");
        long carried = seed.detail("D3", seed.monthly);
        // A carry-down record together with a bid that differs from the id marks D3 as carried
        // over.
        save("wtp_qtcarrydownrecord", "qtlinedetail", carried);
        Seed.set(Store.query("wtp_qtlinedetail", null, new QFilter("id", "=", carried)).get(0), "bid", 903L);
        seed.detail("D4", seed.monthly, "org", seed.otherOrg);
        seed.detail("D5", seed.monthly, "busstatus", "1");
        seed.detail("D6", seed.monthly, "genstartdate", date("2025-01-01"), "genenddate", date("2025-12-31"));
    }

    @Test
    public void aPickedDetailIsCopiedAndClearedWhenTheCriteriaChange() {
        FormView view = open(FORM);
        IDataModel model = view.getModel();
        // Opened without a selected org, the form takes the seed's org.
        assertEquals(seed.org, model.getDataEntity().getLong("org.id"));
        model.setValue("attfileid", seed.file);
        model.setValue("qttypeid", seed.monthly);
        model.setValue("qtdetailscope", "A");
        // May 2026 falls inside D1's 2026 generation period, so D1 can be picked.
        model.setValue("querymonth", date("2026-05-10"));
        assertEquals(Boolean.TRUE, view.getVisible("querymonth"));
        // The unit is taken from the picked quota type.
        assertEquals("A", model.getValue("unit"));

        assertEquals(Collections.singletonList("D1"), numbers(pick(view, "qtdetailid", "D1")));
        assertEquals(d1, model.getDataEntity().getLong("qtdetailid.id"));
        // Values such as the use end date are copied from the picked detail.
        assertEquals(date("2027-03-31"), model.getValue("useenddate"));
        assertEquals("调休 生效日期2026.01.01-2026.12.31", caption(view, "qtdetailid"));

        // Changing the query month after a pick clears the detail and its caption.
        model.setValue("querymonth", date("2026-06-01"));
        assertNull(model.getValue("qtdetailid"));
        assertEquals("", caption(view, "qtdetailid"));
    }

    @Test
    public void thePickerAsksForFileTypeAndDateInTurnAndForDetailsToPickFrom() {
        FormView view = open(FORM);
        IDataModel model = view.getModel();
        // Each openF7 returns null while a prerequisite is missing: file, then type, then date,
        // and lastly the yearly type has no details, which gives a tip instead of an error.
        assertNull(view.openF7("qtdetailid"));
        model.setValue("attfileid", seed.file);
        assertNull(view.openF7("qtdetailid"));
        model.setValue("qttypeid", seed.yearly);
        assertNull(view.openF7("qtdetailid"));
        model.setValue("queryyear", date("2026-03-01"));
        assertNull(view.openF7("qtdetailid"));
        assertEquals(Arrays.asList("error: 请先选择人员信息。", "error: 请先选择定额类型。", "error: 请先选择日期。"),
                view.getShownMessages().subList(0, 3));
        assertTrue(view.getShownMessages().get(3).startsWith("tip: 所选择员工无定额明细数据"));
        // The unit field stays hidden while the yearly type is selected.
        assertEquals(Boolean.FALSE, view.getVisible("unit"));
    }

    /**
     * Opens a fresh form for every row, so one import's state cannot leak into the next; an
     * accepted row is stored.
     */
    private ImportDataEventArgs importRow(String number, String scope) {
        Map<String, Object> row = new HashMap<>();
        row.put("attfileid", seed.file);
        row.put("qttypeid", seed.monthly);
        row.put("detailnum", number);
        row.put("qtdetailscope", scope);
        return open(FORM).importData(row);
    }

    @Test
    public void anImportedRowIsFilledFromTheDetailOfItsNumber() {
        ImportDataEventArgs args = importRow("D1", "B");
        assertFalse(args.isCancel());
        DynamicObject saved = Store.query(FORM, null).get(0);
        assertEquals(d1, saved.getLong("qtdetailid"));
        // The stored query month is 2026-01-01, the start of D1's period.
        assertEquals(date("2026-01-01"), saved.getDate("querymonth"));
        assertEquals(date("2027-03-31"), saved.getDate("useenddate"));
        assertEquals("B", saved.getString("qtdetailscope"));
    }

    @Test
    public void importRefusesDetailsThePickerLeavesOut() {
        // D9 does not exist and D5 has busstatus 1; both give the empty-detail message.
        assertEquals(QuotaKDStringHelper.qtdetailIsEmpty(), importRow("D9", null).getCancelMessages().get(0));
        assertEquals(QuotaKDStringHelper.qtdetailIsEmpty(), importRow("D5", null).getCancelMessages().get(0));
        assertEquals(QuotaKDStringHelper.sourceTyple(), importRow("D2", null).getCancelMessages().get(0));
        assertEquals(QuotaKDStringHelper.autDetail(), importRow("D4", null).getCancelMessages().get(0));
        assertEquals(QuotaKDStringHelper.qtHaveCarryOver(), importRow("D3", null).getCancelMessages().get(0));
        // Only a scope the form knows is accepted; X is refused, while a null scope passes.
        assertEquals(QuotaKDStringHelper.qtDetailScope(), importRow("D1", "X").getCancelMessages().get(0));
        assertTrue(importRow("D1", null).getCancelMessages().isEmpty());
        // Only the null-scope D1 import was stored, since every refused row stores nothing.
        assertEquals(1, Store.query(FORM, null).size());
    }
}
