/*
 * Tests the quota detail extension form: picking a quota detail by file, quota type and period,
 * and importing rows that name a detail by number. Each test starts from QuotaDetailSeed with
 * detail Y1 of the yearly type in the seed's org and Y2 in the other org, and keeps Y1's id for
 * the carry-down test. Form tests set the fields in the order the picker needs and then check
 * visibility, the picked detail and its caption; import tests hand a field map to importData and
 * read its cancel messages.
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

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.field.DateEdit;
import kd.bos.host.Store;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtte.business.quota.QuotaKDStringHelper;
import kd.wtc.wtte.formplugin.web.attrecord.Seed;

public class QuotaDetailExtensionEditTest {
    private static final String FORM = "wtte_qtdetailextension";

    private QuotaDetailSeed seed;
    /**
     * Id of Y1, the detail that import rows name through detailnum.
     */
    private long y1;

    @Before
    public void setUp() {
        seed = new QuotaDetailSeed();
        y1 = seed.detail("Y1", seed.yearly);
        // Y2 belongs to the other org, so only a form opened for that org can pick it.
        seed.detail("Y2", seed.yearly, "org", seed.otherOrg);
    }

    @Test
    public void aDetailIsPickedInTheYearOfAYearlyTypeForTheCallersOrg() {
        // Opened with the other org selected, the form takes that org, so the picker offers Y2 and
        // not Y1.
        FormView view = Seed.open(FORM, seed.otherOrg);
        IDataModel model = view.getModel();
        assertEquals(seed.otherOrg, model.getDataEntity().getLong("org.id"));
        model.setValue("attfileid", seed.file);
        model.setValue("qttypeid", seed.yearly);
        assertEquals(Boolean.TRUE, view.getVisible("queryyear"));
        assertTrue(view.<DateEdit>getControl("queryyear").isMustInput());
        model.setValue("qtdetailscope", "A");
        // June 2026 sets the query year, so the picker offers details whose period covers 2026, as
        // the caption's 2026-01-01 to 2026-12-31 shows.
        model.setValue("queryyear", date("2026-06-01"));

        assertEquals(Collections.singletonList("Y2"), numbers(pick(view, "qtdetailid", "Y2")));
        assertEquals("年假 生效日期2026-01-01-2026-12-31", caption(view, "qtdetailid"));
        // The picked detail's generation end date is copied onto the form.
        assertEquals(date("2026-12-31"), model.getValue("genenddate"));

        // Switching to the monthly type shows the month field, makes the year optional and clears
        // the detail picked for the yearly type.
        model.setValue("qttypeid", seed.monthly);
        assertEquals(Boolean.TRUE, view.getVisible("querymonth"));
        assertFalse(view.<DateEdit>getControl("queryyear").isMustInput());
        assertNull(model.getValue("qtdetailid"));
    }

    /**
     * Every row names detail Y1, so the file and type alone decide how the import goes.
     */
    private static Map<String, Object> row(Object file, Object type) {
        Map<String, Object> row = new HashMap<>();
        row.put("attfileid", file);
        row.put("qttypeid", type);
        row.put("detailnum", "Y1");
        return row;
    }

    @Test
    public void importFillsTheYearOfAFixedTypeAndRefusesWhatItCannotPlace() {
        FormView imported = open(FORM);
        // For the yearly type, import fills the query year with the first day of the detail's year
        // and sets the scope to A.
        assertFalse(imported.importData(row(seed.file, seed.yearly)).isCancel());
        assertEquals(date("2026-01-01"), imported.getModel().getValue("queryyear"));
        assertEquals("A", imported.getModel().getValue("qtdetailscope"));

        // A type whose gentype is C, with its own Y1 detail, is refused with the quota type
        // message.
        long weekly = save("wtp_qttype", "name", "周假", "gentype", "C").getLong("id");
        seed.detail("Y1", weekly);
        assertEquals(QuotaKDStringHelper.qtTyple(), open(FORM).importData(row(seed.file, weekly)).getCancelMessages()
                .get(0));
        // A file whose usablestatus is -1 is refused, and its number F002 appears in the message.
        long discarded = save("wtp_attfilebase", "boid", 502L, "number", "F002", "usablestatus", "-1").getLong("id");
        assertEquals(QuotaKDStringHelper.errorAttFileDiscard("F002"),
                open(FORM).importData(row(discarded, seed.yearly)).getCancelMessages().get(0));
        assertEquals(QuotaKDStringHelper.attFileIsEmpty(),
                open(FORM).importData(row(null, seed.yearly)).getCancelMessages().get(0));
    }

    @Test
    public void importRefusesADetailCarriedDownWhoseIdIsNotItsBid() {
        // Giving Y1 a bid other than its id and a carry-down record makes the import refuse it
        // with the carried-over message alone.
        Seed.set(Store.query("wtp_qtlinedetail", null, new QFilter("id", "=", y1)).get(0), "bid", 900L);
        save("wtp_qtcarrydownrecord", "qtlinedetail", y1);
        assertEquals(Collections.singletonList(QuotaKDStringHelper.qtHaveCarryOver()),
                open(FORM).importData(row(seed.file, seed.yearly)).getCancelMessages());
    }
}
