/*
 * Tests the quota calculation list and its deduction variant. Records are shown newest first with
 * a formatted time cost. Count and version links open the calculation log on the matching tab with
 * the plan's account mode. Recalculation, stop, new calculation, resignation trial and task detail
 * each check their selection and status before acting or opening a page. The deduction list shows
 * only records without a computing bill and uses the deduction forms and mode B.
 */
package kd.wtc.wtte.formplugin.web.qtcal;

import static kd.wtc.wtte.formplugin.web.qtcal.QTCalSeed.TASKS;
import static kd.wtc.wtte.formplugin.web.qtcal.QTCalSeed.lastParams;
import static kd.wtc.wtte.formplugin.web.qtcal.QTCalSeed.open;
import static kd.wtc.wtte.formplugin.web.qtcal.QTCalSeed.record;
import static kd.wtc.wtte.formplugin.web.qtcal.QTCalSeed.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

public class QTCalculateListPluginTest {
    /**
     * Plan with accountmode C. Logs and recalculations from this list are expected to carry it.
     */
    private long fullPlan;

    @Before
    public void setUp() {
        QTCalSeed.clear();
        fullPlan = save("wtp_accountplan", "accountmode", "C");
    }

    @Test
    public void rowsShowTheNewestTaskFirstAndCountLinksOpenTheLogOnTheirTab() {
        // Two records with the same plan and creator differ in start date, so the sort is visible.
        long january = record("wtte_qtcalculate", "V1", "2026-01-01", 1L, "2", fullPlan);
        long february = record("wtte_qtcalculate", "V2", "2026-02-01", 1L, "2", fullPlan);
        ListView list = open("wtte_qtcalculate");
        assertEquals(february, list.getListData().get(0).getLong("taskid"));
        // The task's timecost of 5000 is shown as 5 seconds.
        assertEquals("5秒", list.getListData().get(0).getString("cost"));
        assertEquals("查看核算任务", list.getListData().get(0).getString("totaskpage"));
        assertEquals(january, list.getListData().get(1).getLong("taskid"));

        // The failed link on the January row, then the version link on the February row, in that
        // show order.
        list.clickHyperLink(1, "taskid_failedattperson");
        list.clickHyperLink(0, "version");
        FormShowParameter failed = list.getShownForms().get(0);
        assertEquals("wtte_qtcaldetail", failed.getFormId());
        assertEquals(january, ((Number) failed.getCustomParam("taskid")).longValue());
        assertEquals("failaccounttab", failed.getCustomParam("tabKey"));
        assertEquals("C", failed.getCustomParam("accountmode"));
        assertEquals("V1", failed.getCustomParam("calVersion"));
        // The version link opens the log on the general accounttab.
        assertEquals("accounttab", list.getShownForms().get(1).getCustomParam("tabKey"));
    }

    @Test
    public void recalculationSubmitsOneOwnRecordAndTheCallbackRefreshes() {
        long own = record("wtte_qtcalculate", "V1", "2026-01-01", 1L, "2", fullPlan);
        // A record created by user 2, older, so it is listed second.
        record("wtte_qtcalculate", "V0", "2025-01-01", 2L, "2", fullPlan);
        ListView list = open("wtte_qtcalculate");
        // Two selected rows are refused with the single-select tip.
        list.selectRows(0, 1);
        list.invokeOperation("recal");
        // The other user's record is refused by the creator check.
        list.selectRows(1);
        list.invokeOperation("recal");
        // Only the own record reaches submission.
        list.selectRows(0);
        list.invokeOperation("recal");
        FormView progress = (FormView) list.getView(list.getShownForms().get(0).getPageId());
        assertEquals("定额核算", progress.getFormShowParameter().getCaption());
        assertEquals("listRecalculation", lastParams().get("enterType"));
        assertEquals(own, lastParams().get("oldTaskId"));
        assertEquals("重算V1。", lastParams().get("desc"));
        assertEquals("C", lastParams().get("accountmode"));

        // A new record is stored before the progress page closes, so the refresh shows three rows.
        record("wtte_qtcalculate", "V2", "2026-02-01", 1L, "1", fullPlan);
        progress.close();
        assertEquals(3, list.getListData().size());
        // The list reports the background run as a "message", where the add form uses a "tip".
        assertEquals(Arrays.asList("tip: 目前支持单选操作。", "error: 只能重算自己创建的定额核算。",
                "message: 核算任务正在后台执行，请稍后在核算记录中查看结果。"), list.getShownMessages());
    }

    @Test
    public void stopTerminatesOnlyARunningTask() {
        long running = record("wtte_qtcalculate", "V2", "2026-02-01", 1L, "1", fullPlan);
        record("wtte_qtcalculate", "V1", "2026-01-01", 1L, "2", fullPlan);
        ListView list = open("wtte_qtcalculate");
        // Row 1 is the finished V1, which is refused because it isn't running.
        list.selectRows(1);
        list.invokeOperation("stop");
        list.selectRows(0);
        list.invokeOperation("stop");
        assertEquals(Arrays.asList("error: 只有任务状态为“执行中”的任务才能终止。",
                "message: 任务正在终止，请稍后刷新查看。"), list.getShownMessages());
        // Stopping sets the running task's status to "4".
        assertEquals("4", TASKS.queryOne(running).getString("taskstatus"));
    }

    @Test
    public void newCalculationResignationTrialAndTaskDetailOpenTheirPages() {
        long taskId = record("wtte_qtcalculate", "V3", "2026-01-01", 1L, "2", fullPlan);
        ListView list = open("wtte_qtcalculate");
        // The chosen main org is passed to the new calculation form as its org param.
        list.selectMainOrgs(42L);
        list.invokeOperation("newcal");
        list.invokeOperation("resigntrial");
        // taskdetail works on the clicked row.
        list.clickRow(0);
        list.invokeOperation("taskdetail");
        FormShowParameter add = list.getShownForms().get(0);
        assertEquals("wtte_qtaddcal", add.getFormId());
        assertEquals(ShowType.MainNewTabPage, add.getOpenStyle().getShowType());
        assertEquals(42, ((Number) add.getCustomParam("org")).intValue());
        FormShowParameter trial = list.getShownForms().get(1);
        assertEquals("wtte_resigntrial", trial.getFormId());
        assertEquals(ShowType.Modal, trial.getOpenStyle().getShowType());
        BillShowParameter detail = (BillShowParameter) list.getShownForms().get(2);
        assertEquals("wtte_qttietaskview", detail.getFormId());
        assertEquals(taskId, detail.getPkId());
        // The caption joins the task detail title with the version.
        assertEquals("任务详情-V3", detail.getCaption());
    }

    @Test
    public void theDeductionListShowsOwnRecordsOnlyAndActsOnTheDeductionChain() {
        long own = record("wtte_qtdccalculate", "D1", "2026-01-01", 1L, "2", 0L);
        long fromBill = record("wtte_qtdccalculate", "D2", "2026-02-01", 1L, "2", 0L);
        // Saving with an existing id sets computingbillid 5 on the D2 record, which drops it from
        // this list.
        save("wtte_qtdccalculate", "id", fromBill, "computingbillid", 5L);
        ListView list = open("wtte_qtdccalculate");
        // Only D1, with computingbillid 0, remains.
        assertEquals(1, list.getListData().size());
        list.clickHyperLink(0, "taskid_succeedattperson");
        list.selectRows(0);
        list.invokeOperation("recal");
        list.invokeOperation("billcal");
        list.invokeOperation("newcal");
        FormShowParameter log = list.getShownForms().get(0);
        assertEquals(own, ((Number) log.getCustomParam("taskid")).longValue());
        assertEquals("B", log.getCustomParam("accountmode"));
        // The succeeded link opens the log on its success tab, in deduction mode B.
        assertEquals("successaccounttab", log.getCustomParam("tabKey"));
        assertEquals("定额扣减", list.getShownForms().get(1).getCaption());
        assertEquals("B", lastParams().get("accountmode"));
        assertEquals(own, lastParams().get("oldTaskId"));
        assertEquals("wtte_billincrcalclog", ((ListShowParameter) list.getShownForms().get(2)).getBillFormId());
        assertEquals("wtte_qtadddeductcal", list.getShownForms().get(3).getFormId());
        // Every action here passed its checks, so no message was shown.
        assertTrue(list.getShownMessages().isEmpty());
    }
}
