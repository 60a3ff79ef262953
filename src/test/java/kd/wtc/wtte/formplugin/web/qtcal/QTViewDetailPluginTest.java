/*
 * Checks the quota detail viewer forms opened from a quota line. Each test builds its store
 * through QuotaLineSeed and setUp, opens one form through open with a map from quota line to
 * detail, and then reads the entry rows, the visibility and the forms that operations and links
 * show. setUp gives the first line an add bill, a detail, a linked adjustment and deal records,
 * while the second line has no add bill and no detail. The used form lists the dealtype 3 records
 * and the overdrawn form the second line's dealtype 1 record; the dealtype 2 record VA-9 appears
 * in neither.
 */
package kd.wtc.wtte.formplugin.web.qtcal;

import static kd.wtc.wtte.formplugin.web.attrecord.Seed.lastMessage;
import static kd.wtc.wtte.formplugin.web.attrecord.Seed.row;
import static kd.wtc.wtte.formplugin.web.attrecord.Seed.save;
import static kd.wtc.wtte.formplugin.web.qtcal.QuotaLineSeed.date;
import static kd.wtc.wtte.formplugin.web.qtcal.QuotaLineSeed.entries;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

public class QTViewDetailPluginTest {
    private QuotaLineSeed seed;
    /**
     * Ids of the records built in setUp that the assertions compare against.
     */
    private long line;
    private long otherLine;
    private long detail;
    private long adjustment;

    @Before
    public void setUp() {
        seed = new QuotaLineSeed();
        // The add bill is saved first because its id goes into the first line's qtdetailaddid; the
        // owned form later shows this bill's number in qtadddocument.
        long addBill = save("wtte_quotadetailadd", "number", "QA-001").getLong("id");
        line = line(addBill);
        // Passing 0 leaves the second line without an add bill, and it is never paired with a
        // detail, so the forms resolve its items through the quota rule.
        otherLine = line(0L);
        detail = detail(line, "LB-001", null);
        // Only this adjustment is linked to the line, through the detailmdfy entry below; MD-002
        // shares the org but stays unlinked, so the adjustment list can be checked to hold exactly
        // one record.
        adjustment = save("wtte_quotadetailmdfy", "org", seed.org, "number", "MD-001").getLong("id");
        save("wtte_quotadetailmdfy", "org", seed.org, "number", "MD-002");
        // Adjustment of value 2 on the first line, which the owned form reads as the row's
        // mdfyvalue.
        save("wtp_qtlinedetailaj", "qtlinedetail", line, "mdfyvalue", new BigDecimal(2),
                "detailmdfy", entries(row("detailmdfy", "fbasedataid_id", adjustment)));
        // Only VA-1 exists as a bill: it gives the overdrawn form its audit date, and a link to
        // VA-3 fails with a missing-bill tip.
        save("wtabm_vaapply", "billno", "VA-1", "auditdate", date("2026-05-03"));
        // Dealtype 3 records become used-form rows (values 1, 2 and 1.5), while the dealtype 2
        // record on the first line and the dealtype 1 record on the second are left out of that
        // form.
        deal(line, 3, "VA-1", 1);
        deal(line, 3, "VA-2", 2);
        deal(otherLine, 3, "VA-3", 1.5);
        deal(line, 2, "VA-9", 4);
        deal(otherLine, 1, "VA-1", 0.5);
    }

    /**
     * Saves a quota line for the seed's file, annual type, org and cycle period 1; setUp passes 0
     * as addBill for the line that has no add bill.
     */
    private long line(long addBill) {
        return save("wtp_qtlinedetail", "attfilebo", seed.file, "attfileid", seed.file, "qttype", seed.annual,
                "org", seed.org, "periodcircleid", seed.cycle, "periodnum", 1, "genstartdate", date("2026-01-01"),
                "genenddate", date("2026-12-31"), "modifytime", date("2026-02-01"), "qtdetailaddid", addBill)
                .getLong("id");
    }

    /**
     * Saves a quota detail under lineId with own value 5 on the seed's own item; the tests pass
     * type LB-001 for the owned and carried views and LB-020 for the expired view, and a null
     * vestType shows as "-" on the carried form.
     */
    private long detail(long lineId, String type, String vestType) {
        return save("wtte_quotadetail", "bid", lineId, "attfileid", seed.file, "attfilevid", seed.file,
                "qttypeid", seed.annual, "periodcircleid", seed.cycle, "periodnum", 1, "attitemvid", seed.ownItem,
                "attitemvalue", new BigDecimal(5), "source", "DT-002", "type", type, "vesttype", vestType,
                "gentime", date("2026-01-02"), "genstartdate", date("2026-01-01"), "sourceattitemids", "").getLong("id");
    }

    /**
     * Saves a deal record over a fixed two-day range; the double goes through BigDecimal.valueOf,
     * so 1.5 stays exactly 1.5.
     */
    private static void deal(long lineId, int type, String billNo, double value) {
        save("wtp_qtdealrecord", "qtlinedetail", lineId, "dealtype", type, "billno", billNo,
                "value", BigDecimal.valueOf(value), "startdate", date("2026-05-01"), "enddate", date("2026-05-02"));
    }

    /**
     * Passes every custom param the viewers read: the detail ids, the line-to-detail map, the form
     * id again as fieldName, and the year as text, which the owned test shows becoming the first
     * day of that year.
     */
    private FormView open(String formId, Map<Long, Long> lineToDetail, Long... detailIds) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setCustomParam("detailIds", Arrays.asList(detailIds));
        parameter.setCustomParam("lineToDetailMap", lineToDetail);
        parameter.setCustomParam("fieldName", formId);
        parameter.setCustomParam("year", "2026");
        return FormView.open(parameter);
    }

    /**
     * Pairs alternating line and detail ids, so lines(a, b, c, 0L) maps a to b and c to 0; no
     * arguments give an empty map, an odd count throws ArrayIndexOutOfBoundsException, and a
     * repeated line keeps its last detail.
     */
    private Map<Long, Long> lines(long... lineAndDetail) {
        Map<Long, Long> map = new HashMap<>();
        for (int i = 0; i < lineAndDetail.length; i += 2) {
            map.put(lineAndDetail[i], lineAndDetail[i + 1]);
        }
        return map;
    }

    private static DynamicObjectCollection rows(FormView view) {
        return view.getModel().getEntryEntity("entryentity");
    }

    @Test
    public void theOwnedFormCopiesEachDetailRecordIntoARow() {
        FormView view = open("wtte_owndetail", lines(line, detail), detail);
        assertEquals(seed.annual, ((DynamicObject) view.getModel().getValue("qtname")).getLong("id"));
        assertEquals(seed.org, ((DynamicObject) view.getModel().getValue("attorg")).getLong("id"));
        assertEquals(date("2026-01-01"), view.getModel().getValue("year"));
        assertEquals(1, rows(view).size());
        DynamicObject row = rows(view).get(0);
        assertEquals(seed.file, row.getLong("attfilebo.id"));
        assertEquals(seed.ownItem, row.getLong("attitem.id"));
        // compareTo rather than equals, because BigDecimal equals also compares scale.
        assertEquals(0, new BigDecimal(5).compareTo(row.getBigDecimal("attitemvalue")));
        // Joins source, detailsource and type into one string so the three copied codes are
        // checked in a single assertion.
        assertEquals("2:DT-002:2", row.getString("source") + ":" + row.getString("detailsource") + ":" + row.getString("type"));
        assertEquals("QA-001", row.getString("qtadddocument"));
        assertEquals(0, new BigDecimal(2).compareTo(row.getBigDecimal("mdfyvalue")));
        assertEquals(line, row.getLong("qtlinedetail.id"));
        // assertNotEquals to FALSE accepts both TRUE and an unset visibility, whereas the used
        // form asserts the column hidden.
        assertNotEquals(Boolean.FALSE, view.getVisible("operationcolumnap"));
    }

    @Test
    public void theUsedFormExpandsEachLineIntoOneRowPerBillDrawnAgainstIt() {
        FormView view = open("wtte_useddetail", lines(line, detail, otherLine, 0L), detail);
        // toMap throws on a repeated bill number, so this also asserts that each bill appears
        // once.
        Map<String, DynamicObject> byBill = rows(view).stream().collect(Collectors.toMap(r -> r.getString("billno"), r -> r));
        assertEquals(Arrays.asList("VA-1", "VA-2", "VA-3"), byBill.keySet().stream().sorted().collect(Collectors.toList()));
        assertEquals(0, new BigDecimal(2).compareTo(byBill.get("VA-2").getBigDecimal("attitemvalue")));
        // A line paired with a detail takes its item; another resolves the used item through its quota rule.
        assertEquals(seed.ownItem, byBill.get("VA-1").getLong("attitem.id"));
        assertEquals(detail, byBill.get("VA-1").getLong("valueid"));
        assertEquals(seed.usedItem, byBill.get("VA-3").getLong("attitem.id"));
        // The second line has no detail, so gendate comes from the line's modifytime rather than a
        // detail's gentime.
        assertEquals(date("2026-02-01"), byBill.get("VA-3").getDate("gendate"));
        assertEquals(Boolean.FALSE, view.getVisible("operationcolumnap"));
    }

    @Test
    public void theOverdrawnFormReadsTheOverdrawItemAndTheBillsAuditDate() {
        // Only the second line is passed, with no detail ids.
        FormView view = open("wtte_useoddetail", lines(otherLine, 0L));
        assertEquals(1, rows(view).size());
        assertEquals(seed.overdrawItem, rows(view).get(0).getLong("attitem.id"));
        assertEquals(date("2026-05-03"), rows(view).get(0).getDate("oddate"));
    }

    @Test
    public void aFormWithoutLinesToCheckDoesNotOpen() {
        // An empty line map makes the form close with the permission message and load no rows,
        // even though a detail id is passed.
        FormView view = open("wtte_owndetail", lines(), detail);
        assertTrue(view.isClosed());
        assertEquals("message: 没有“定额明细”的“查询”权限，请联系管理员。", lastMessage(view));
        assertTrue(rows(view).isEmpty());
    }

    @Test
    public void aClickedRowIsWhatTheHistoryAndStepOperationsOpen() {
        save("wtte_quotaenjoyhis", "attfileid", seed.file, "attitemvid", seed.ownItem, "qttypeid", seed.annual,
                "periodnum", 1, "periodcircleid", seed.cycle, "type", "LB-001");
        save("wtte_quotaenjoyhis", "attfileid", seed.file, "attitemvid", seed.ownItem, "qttypeid", seed.annual,
                "periodnum", 2, "periodcircleid", seed.cycle, "type", "LB-001");
        FormView view = open("wtte_owndetail", lines(line, detail), detail);
        // Before any row is clicked, viewstep opens nothing.
        view.invokeOperation("viewstep");
        assertTrue(view.getShownForms().isEmpty());

        view.clickEntryRow("entryentity", 0);
        view.invokeOperation("viewhis");
        ListShowParameter his = (ListShowParameter) view.getShownForms().get(0);
        assertEquals("wtte_quotaenjoyhis", his.getBillFormId());
        assertEquals(1, ((ListView) view.getView(his.getPageId())).getListData().size());
        view.invokeOperation("viewstep");
        FormShowParameter step = view.getShownForms().get(1);
        assertEquals("wtte_quotacalculatestep", step.getFormId());
        // The step form receives the clicked row's detail id under the custom param id.
        assertEquals(detail, ((Number) step.getCustomParam("id")).longValue());
    }

    @Test
    public void theLinksOpenTheFileTheBillAndTheAdjustments() {
        FormView owned = open("wtte_owndetail", lines(line, detail), detail);
        owned.clickEntryHyperLink("entryentity", 0, "attfilevid");
        FormView file = (FormView) owned.getView(owned.getShownForms().get(0).getPageId());
        assertEquals("F001", file.getModel().getValue("number"));
        // The mdfyvalue link lists only the adjustment linked to the line, leaving out MD-002 of
        // the same org, and passes the org as jumpOrgId.
        owned.clickEntryHyperLink("entryentity", 0, "mdfyvalue");
        ListShowParameter adjustments = (ListShowParameter) owned.getShownForms().get(1);
        assertEquals(seed.org, ((Number) adjustments.getCustomParam("jumpOrgId")).longValue());
        List<DynamicObject> listed = ((ListView) owned.getView(adjustments.getPageId())).getListData();
        assertEquals(Arrays.asList(adjustment), listed.stream().map(r -> r.getLong("id")).collect(Collectors.toList()));

        FormView used = open("wtte_useddetail", lines(line, detail, otherLine, 0L), detail);
        // Row order isn't asserted, so the VA-3 row is found by bill number; VA-3 has no saved
        // bill, hence the tip.
        int missing = rows(used).stream().map(r -> r.getString("billno")).collect(Collectors.toList()).indexOf("VA-3");
        used.clickEntryHyperLink("entryentity", missing, "billno");
        assertEquals("tip: 单据（VA-3）不存在或已删除。", lastMessage(used));
        used.clickEntryHyperLink("entryentity", missing == 0 ? 1 : 0, "billno");
        assertEquals("wtabm_vaapply", used.getShownForms().get(0).getFormId());
    }

    @Test
    public void expiredAndCarriedFormsShowTheirOwnColumns() {
        long expired = detail(line, "LB-020", null);
        // The past history's type becomes the row's invalidreason on the expired form.
        save("wtte_quotapasthis", "attfileid", seed.file, "attitemvid", seed.ownItem, "qttypeid", seed.annual,
                "periodnum", 1, "periodcircleid", seed.cycle, "type", "LB-011");
        FormView past = open("wtte_pastdetail", lines(line, expired), expired);
        assertEquals("LB-011", rows(past).get(0).getString("invalidreason"));
        past.clickEntryRow("entryentity", 0);
        past.invokeOperation("viewhis");
        ListShowParameter his = (ListShowParameter) past.getShownForms().get(0);
        assertEquals(1, ((ListView) past.getView(his.getPageId())).getListData().size());

        FormView carried = open("wtte_cdeddetail", lines(line, detail), detail);
        // The carried form fills carrytype, shows "-" for the null vesttype, and its rows have no
        // invalidreason property at all.
        assertEquals("C", rows(carried).get(0).getString("carrytype"));
        assertEquals("-", rows(carried).get(0).getString("vestday"));
        assertFalse(rows(carried).get(0).containsProperty("invalidreason"));
    }
}
