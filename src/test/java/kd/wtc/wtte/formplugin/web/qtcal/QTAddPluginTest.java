/*
 * Checks the manual quota line form (wtte_qtadd), opened from a wtp_qtlinedetail list on the
 * seed's org. openFilled sets the type, file, quantity and dates as a user would. The first test
 * then saves through the qtadd operation and checks the stored line, its own and usable detail
 * rows, and the refreshed parent list. The other tests break one rule at a time and check the
 * message each gives, with nothing stored. The last test checks that the type picker follows the
 * org and that an org change must be confirmed.
 */
package kd.wtc.wtte.formplugin.web.qtcal;

import static kd.wtc.wtte.formplugin.web.attrecord.Seed.lastMessage;
import static kd.wtc.wtte.formplugin.web.qtcal.QuotaLineSeed.date;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.wtc.wtte.formplugin.web.attrecord.Seed;

public class QTAddPluginTest {
    /**
     * Built fresh for each test. It supplies the org, type, file row, cycle and item ids that the
     * assertions compare against.
     */
    private QuotaLineSeed seed;
    /**
     * The line list the form reports back to. The success message and the refresh are checked on
     * it.
     */
    private ListView parent;

    @Before
    public void setUp() {
        seed = new QuotaLineSeed();
        ListShowParameter list = new ListShowParameter();
        list.setBillFormId("wtp_qtlinedetail");
        parent = ListView.openList(list);
    }

    /** Opens the add form from the line list on the seed's org and fills it as the user does. */
    private FormView openFilled(String genStartDate, int quantity) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtte_qtadd");
        // Without the parent page id, the form would have no list to message and refresh after a
        // save.
        parameter.setParentPageId(parent.getPageId());
        // The form starts on the seed's org, which the type picker then uses.
        parameter.setCustomParam("org", seed.org);
        FormView view = FormView.open(parameter);
        view.getModel().setValue("qttype", QuotaLineSeed.ref("wtp_qttype", seed.annual));
        view.getModel().setValue("attfilebo", seed.fileRow());
        view.getModel().setValue("qtvalue", new BigDecimal(quantity));
        view.getModel().setValue("genstartdate", date(genStartDate));
        // Use start equals generation start, so only the end dates are derived.
        view.getModel().setValue("usestartdate", date(genStartDate));
        view.getModel().setValue("isdpconvert", false);
        return view;
    }

    @Test
    public void aManualAddSavesTheLineWithItsOwnAndUsableDetailsAndClosesOnTheRefreshedList() {
        FormView view = openFilled("2026-03-01", 5);
        assertTrue(parent.getListData().isEmpty());
        assertTrue(view.invokeOperation("qtadd").isSuccess());

        List<DynamicObject> lines = Store.query("wtp_qtlinedetail", null);
        assertEquals(1, lines.size());
        DynamicObject line = lines.get(0);
        // DT-002 is the source code a manual add writes.
        assertEquals("DT-002", line.getString("source"));
        assertEquals(seed.cycle, line.getLong("periodcircleid"));
        assertEquals(1, line.getInt("periodnum"));
        // From a 2026-03-01 start, the generation end falls on 2026-12-31 and the use end on
        // 2027-03-31.
        assertEquals(date("2026-12-31"), line.getDate("genenddate"));
        assertEquals(date("2027-03-31"), line.getDate("useenddate"));
        // compareTo ignores scale, so 5 and 5.00 count as equal.
        assertEquals(0, new BigDecimal(5).compareTo(line.getBigDecimal("usablevalue")));
        // Each detail becomes "line id:type:item", so the two rows can be matched without
        // depending on order.
        List<String> details = Store.query("wtte_quotadetail", null).stream()
                .map(d -> d.getLong("bid") + ":" + d.getString("type") + ":" + d.getLong("attitemvid"))
                .collect(Collectors.toList());
        assertEquals(2, details.size());
        assertTrue(details.contains(line.getLong("id") + ":LB-001:" + seed.ownItem));
        assertTrue(details.contains(line.getLong("id") + ":LB-002:" + seed.usableItem));
        // ownvalueid on the line points at the LB-001 (own) detail row.
        assertEquals(line.getLong("ownvalueid"), Store.query("wtte_quotadetail", null).stream()
                .filter(d -> "LB-001".equals(d.getString("type"))).findFirst().get().getLong("id"));

        assertEquals("success: 新增成功。", lastMessage(parent));
        assertEquals(1, parent.getListData().size());
        // The refreshed parent list shows the new line.
        assertEquals(line.getPkValue(), parent.getListData().get(0).getPkValue());
        assertTrue(view.isClosed());
    }

    @Test
    public void eachFailedRuleKeepsTheFormOpenAndSavesNothing() {
        // Quantity 0 is refused before anything else is checked.
        FormView view = openFilled("2026-03-01", 0);
        assertFalse(view.invokeOperation("qtadd").isSuccess());
        assertTrue(lastMessage(view).startsWith("tip: 新增定额明细时【定额数量】不可为0或空"));

        // This start date falls before the file's start date of 2025-06-01.
        view = openFilled("2025-05-01", 5);
        view.invokeOperation("qtadd");
        assertTrue(lastMessage(view).contains("小于考勤档案的“开始日期”（2025-06-01）"));

        // 2026-01-15 is not later than the sealed date 2026-01-31.
        view = openFilled("2026-01-15", 5);
        view.invokeOperation("qtadd");
        assertEquals("error: 新增“定额明细”的“开始日期”2026-01-15应晚于已封存日期2026-01-31。", lastMessage(view));

        view = openFilled("2026-03-01", 5);
        // The use end date is moved before the 2026-03-01 use start.
        view.getModel().setValue("useenddate", date("2026-02-01"));
        view.invokeOperation("qtadd");
        assertEquals("error: 使用结束日期应晚于或等于使用开始日期。", lastMessage(view));

        // Outside the cycle's periods no generation cycle is hit.
        view = openFilled("2027-02-01", 5);
        view.invokeOperation("qtadd");
        assertTrue(lastMessage(view).startsWith("error: “年假”的开始日期未命中有效的生成周期"));

        view = openFilled("2026-03-01", 5);
        // A type the file's quota rules don't contain.
        view.getModel().setValue("qttype", Seed.save("wtp_qttype", "name", "调休"));
        view.invokeOperation("qtadd");
        assertEquals("error: 考勤档案的定额规则中没有“调休”，请检查“定额方案”。", lastMessage(view));

        // None of the six attempts stored a line or a detail.
        assertTrue(Store.query("wtp_qtlinedetail", null).isEmpty());
        assertTrue(Store.query("wtte_quotadetail", null).isEmpty());
        assertFalse(view.isClosed());
    }

    @Test
    public void aStoppedAttendanceTagOrADiscardedFileIsRefused() {
        // The file's attendance tag is replaced by one with status "0" (stopped).
        Seed.set(seed.fileRow(), "atttag", Seed.save("wtbd_attendtag", "attendstatus", "0"));
        FormView view = openFilled("2026-03-01", 5);
        view.invokeOperation("qtadd");
        assertEquals("tip: 员工张三（F001）的考勤状态为停用，不能新增定额明细。", lastMessage(view));

        // A new current version of the same file, marked usable status -1. The refusal follows the
        // stored version, not the form's row.
        Seed.save("wtp_attfilebase", "boid", seed.file, "number", "F001", "iscurrentversion", true,
                "usablestatus", "-1");
        view = openFilled("2026-03-01", 5);
        view.invokeOperation("qtadd");
        assertEquals("tip: 考勤档案F001已废弃。", lastMessage(view));
        assertTrue(Store.query("wtp_qtlinedetail", null).isEmpty());
    }

    @Test
    public void theTypePickerFollowsTheOrgAndAnOrgChangeIsConfirmedOrUndone() {
        FormView view = openFilled("2026-03-01", 5);
        // The picker opened for qttype filters by the form's org.
        assertEquals(Long.valueOf(seed.org), view.openF7("qttype").getUseOrgId());

        view.getModel().setValue("org", seed.otherOrg);
        // The org change raises a confirm. Counting confirms here shows the undo at 322 raises no
        // new one.
        long confirms = view.getShownMessages().stream().filter(m -> m.startsWith("confirm: ")).count();
        view.answerMessage(MessageBoxResult.Cancel);
        // Cancel puts the old org back and keeps the entered quantity.
        assertEquals(seed.org, ((DynamicObject) view.getModel().getValue("org")).getLong("id"));
        assertEquals(confirms, view.getShownMessages().stream().filter(m -> m.startsWith("confirm: ")).count());
        assertEquals(new BigDecimal(5), view.getModel().getValue("qtvalue"));

        view.getModel().setValue("org", seed.otherOrg);
        // Yes keeps the new org and clears the quantity and the file, since they belonged to the
        // old org.
        view.answerMessage(MessageBoxResult.Yes);
        assertEquals(seed.otherOrg, ((DynamicObject) view.getModel().getValue("org")).getLong("id"));
        assertNull(view.getModel().getValue("qtvalue"));
        assertNull(view.getModel().getValue("attfilebo"));
    }
}
