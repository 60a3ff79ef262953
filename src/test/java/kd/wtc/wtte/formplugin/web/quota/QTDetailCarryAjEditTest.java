/*
 * Drives the quota detail carry-over adjustment form through QuotaDetailSeed: it opens a new or
 * stored adjustment, picks a detail by file, type, scope and month, sets fields, and checks what
 * the form shows, hides, clears, fills and refuses on save. New forms come from open(FORM), and
 * stored ones from reopen after a direct save to the Store. openWithDetail is the shared path to a
 * form with one detail row picked. cdmode drives most visibility, and several tests switch modes
 * to assert that the old mode's fields are hidden and reset.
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

import java.math.BigDecimal;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.field.FieldEdit;
import kd.bos.host.Store;
import kd.bos.mvc.form.FormView;

public class QTDetailCarryAjEditTest {
    private static final String FORM = "wtte_qtdetailcarryaj";

    private QuotaDetailSeed seed;
    /**
     * Id of detail C1, the one openWithDetail picks.
     */
    private long c1;
    private long lateItem;

    @Before
    public void setUp() {
        seed = new QuotaDetailSeed();
        c1 = seed.detail("C1", seed.monthly);
        long record = save("wtp_qtcarrydownrecord", "qtlinedetail", 0L).getLong("id");
        // C2 has a carry-down record and C3 owns zero, so they differ from C1 in just those
        // fields.
        seed.detail("C2", seed.monthly, "carrydownrecord", record);
        seed.detail("C3", seed.monthly, "ownvalue", 0);
        // I1 and I2 differ only in unit; I3 shares I1's unit but first takes effect after C1's use
        // period ends, which is what makes save refuse it.
        save("wtbd_attitem", "number", "I1", "unit", "D", "firstbsed", date("2026-01-01"));
        save("wtbd_attitem", "number", "I2", "unit", "H", "firstbsed", date("2026-01-01"));
        lateItem = save("wtbd_attitem", "number", "I3", "unit", "D", "firstbsed", date("2028-01-01")).getLong("id");
    }

    /** Opens a new adjustment with the monthly type's detail C1 picked in its use period. */
    private FormView openWithDetail() {
        FormView view = open(FORM);
        IDataModel model = view.getModel();
        model.setValue("attfileid", seed.file);
        model.setValue("qttypeid", seed.monthly);
        model.setValue("qtdetailscope", "B");
        // The month falls within C1's use period; the third test shows a later month dropping the
        // pick.
        model.setValue("querymonth", date("2027-02-10"));
        assertEquals(Collections.singletonList("C1"), numbers(pick(view, "qtdetailidview", "C1")));
        return view;
    }

    /** Opens the stored adjustment of the id for editing. */
    private static FormView reopen(Object id) {
        // EDIT status loads the stored bill by its pk, so the tests see what the form rebuilds
        // from the saved fields.
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(FORM);
        parameter.setPkId(id);
        parameter.setBillStatus(BillOperationStatus.EDIT);
        return FormView.open(parameter);
    }

    @Test
    public void aPickedDetailFillsTheAdjustmentRowAndSaveStoresTheCarryOver() {
        FormView view = openWithDetail();
        IDataModel model = view.getModel();
        DynamicObjectCollection rows = model.getEntryEntity("qtdetailcdrecd");
        assertEquals(c1, rows.get(0).getLong("qtdetailid"));
        assertEquals(0, new BigDecimal(5).compareTo(rows.get(0).getBigDecimal("ownvalue")));
        // bsed takes C1's use end date, the same date that closes the caption below.
        assertEquals(date("2027-03-31"), model.getValue("bsed"));
        assertEquals(Boolean.TRUE, view.getVisible("flexpanelap3"));
        assertEquals(c1, model.getDataEntity().getLong("qtdetailidview"));
        assertEquals("调休 累计有效日期2026.01.01-2027.03.31", caption(view, "qtdetailidview"));

        model.setValue("cdmode", "B");
        assertTrue(view.<FieldEdit>getControl("cdduration").isMustInput());
        assertEquals(Boolean.FALSE, view.getVisible("rqmode"));
        assertEquals(Boolean.TRUE, view.getVisible("cdpastduration"));
        assertEquals("B", model.getValue("cdstartdate"));
        model.setValue("cdpercent", new BigDecimal("30"));
        // cdpastpercent is the remainder to 100: 100 - 30 = 70.
        assertEquals(new BigDecimal("70"), model.getValue("cdpastpercent"));
        assertEquals(Collections.singletonList("I1"), numbers(pick(view, "cdduration", "I1")));
        assertEquals("I1", model.getDataEntity().getString("cdduration.number"));

        // Save stores a zero cdsdelayvalue and a zero cdvalue although neither was set and keeps
        // the one row; reopening then rebuilds the same caption from the stored row.
        assertTrue(view.invokeOperation("save").isSuccess());
        DynamicObject saved = Store.query(FORM, null).get(0);
        assertEquals(0, saved.getInt("cdsdelayvalue"));
        assertEquals(BigDecimal.ZERO, saved.getBigDecimal("cdvalue"));
        assertEquals(1, saved.getDynamicObjectCollection("qtdetailcdrecd").size());
        assertEquals(c1, saved.getLong("qtdetailidview"));
        assertEquals("调休 累计有效日期2026.01.01-2027.03.31", caption(reopen(saved.getPkValue()), "qtdetailidview"));
    }

    @Test
    public void theCarryOverModeShowsItsFieldsAndClearsTheHiddenOnes() {
        FormView view = open(FORM);
        IDataModel model = view.getModel();
        assertEquals(Boolean.FALSE, view.getVisible("attitemconfflex"));
        assertEquals(Boolean.FALSE, view.getVisible("flexpanelap3"));
        model.setValue("cdmode", "A");
        assertEquals(Boolean.TRUE, view.getVisible("pastduration"));
        // With pastduration holding a value, choosing rqmode B then hides the field and clears it.
        model.setValue("pastduration", lateItem);
        model.setValue("rqmode", "B");
        assertEquals(Boolean.FALSE, view.getVisible("pastduration"));
        assertEquals(Boolean.FALSE, view.getVisible("attitemconfflex"));
        assertNull(model.getValue("pastduration"));

        model.setValue("cdmode", "C");
        // Switching to C resets rqmode back to A.
        assertEquals("A", model.getValue("rqmode"));
        assertEquals(Boolean.FALSE, view.getVisible("scdvdelayvalue"));
        model.setValue("cdvdelay", true);
        assertEquals(Boolean.TRUE, view.getVisible("scdvdelayvalue"));
        // The delay value is set so that the switch to D can be seen clearing it along with
        // cdvdelay.
        model.setValue("scdvdelayvalue", new BigDecimal("2"));

        model.setValue("cdmode", "D");
        assertFalse(model.getDataEntity().getBoolean("cdvdelay"));
        assertNull(model.getValue("scdvdelayvalue"));
        assertEquals(Boolean.TRUE, view.getVisible("scdvalue"));
        assertEquals(Boolean.FALSE, view.getVisible("cdpercent"));
    }

    @Test
    public void itemsWaitForADetailAndSaveRefusesLateItemsAndASecondRow() {
        FormView empty = open(FORM);
        // With no detail picked, the item F7 opens nothing and shows an error instead.
        assertNull(empty.openF7("cdduration"));
        assertEquals("error: 请选择定额明细记录。", empty.getShownMessages().get(0));
        assertFalse(empty.invokeOperation("save").isSuccess());

        FormView view = openWithDetail();
        IDataModel model = view.getModel();
        model.setValue("cdmode", "C");
        model.setValue("cdduration", lateItem);
        assertFalse(view.invokeOperation("save").isSuccess());
        assertEquals("error: “结转时长”所选考勤项目在定额明细的累计有效结束日期尚未生效。",
                view.getShownMessages().get(0));
        // Adding the same row object again gives the entry two rows, which save refuses; neither
        // failed save stores anything.
        model.getEntryEntity("qtdetailcdrecd").add(model.getEntryEntity("qtdetailcdrecd").get(0));
        assertFalse(view.invokeOperation("save").isSuccess());
        assertEquals("error: 最多只能添加一条“调整明细记录”。", view.getShownMessages().get(1));
        assertTrue(Store.query(FORM, null).isEmpty());

        // A new month drops the chosen detail (the entry's first row) and the items chosen against it.
        model.setValue("querymonth", date("2027-03-01"));
        assertEquals(1, model.getEntryEntity("qtdetailcdrecd").size());
        assertNull(model.getValue("cdduration"));
        assertNull(model.getValue("qtdetailidview"));
        assertNull(model.getValue("bsed"));
    }

    @Test
    public void aStoredAdjustmentShowsZeroAsBlankAndTakesBsedAndCaptionFromItsRow() {
        // Saved straight into the Store with scope A and the yearly type; the zero cdsdelayvalue
        // should show as blank and cdedelayvalue 3 as 3 in their scd-prefixed fields.
        DynamicObject stored = save(FORM, "cdmode", "B", "cdedelay", true, "cdsdelayvalue", 0, "cdedelayvalue", 3,
                "qttypeid", seed.yearly, "qtdetailscope", "A");
        // The row carries only generation start, generation end and use end dates, so bsed and the
        // caption are built from the row alone.
        DynamicObject row = new DynamicObject(new DynamicObjectType("qtdetailcdrecd"));
        row.set("genstartdate", date("2026-01-01"));
        row.set("genenddate", date("2026-12-31"));
        row.set("useenddate", date("2027-03-31"));
        stored.getDynamicObjectCollection("qtdetailcdrecd").add(row);
        Store.save(stored);
        FormView view = reopen(stored.getPkValue());
        IDataModel model = view.getModel();
        assertNull(model.getValue("scdsdelayvalue"));
        assertEquals(3, model.getValue("scdedelayvalue"));
        assertEquals(date("2027-03-31"), model.getValue("bsed"));
        // Under scope A the caption spans the generation dates, unlike the scope B caption of the
        // first test, which ends at the use end date.
        assertEquals("年假 生效日期2026.01.01-2026.12.31", caption(view, "qtdetailidview"));
    }

    @Test
    public void aStoredEndDateChoiceSurvivesOpeningAndAModeChange() {
        // cdenddate is stored as A, and neither opening nor moving the mode from B to D resets it.
        DynamicObject stored = save(FORM, "cdmode", "B", "cdstartdate", "A", "cdenddate", "A");
        FormView view = reopen(stored.getPkValue());
        assertEquals("A", view.getModel().getValue("cdenddate"));
        view.getModel().setValue("cdmode", "D");
        assertEquals("A", view.getModel().getValue("cdenddate"));
    }

    @Test
    public void leavingModeBOrDHidesAndClearsItsPercentsRatioAndDates() {
        FormView view = open(FORM);
        IDataModel model = view.getModel();
        model.setValue("cdmode", "B");
        model.setValue("cdpercent", new BigDecimal("30"));
        model.setValue("cdmode", "C");
        assertEquals(Boolean.FALSE, view.getVisible("cdpercent"));
        assertFalse(view.<FieldEdit>getControl("cdpastpercent").isMustInput());
        // cdpastpercent is reset to zero rather than cleared to null.
        assertEquals(0, BigDecimal.ZERO.compareTo((BigDecimal) model.getValue("cdpastpercent")));
        assertEquals(Boolean.FALSE, view.getVisible("cdstartdate"));
        assertNull(model.getValue("cdenddate"));
        model.setValue("cdmode", "D");
        // scdvalue is shown in mode D; leaving D for A hides it and clears it.
        model.setValue("scdvalue", new BigDecimal("2"));
        model.setValue("cdmode", "A");
        assertEquals(Boolean.FALSE, view.getVisible("scdvalue"));
        assertNull(model.getValue("scdvalue"));
    }
}
