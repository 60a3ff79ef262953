/*
 * Exercises the calculation-result list against the in-memory Store. Each test seeds tasks and
 * results through result(), opens the list with open(), drives operations and link clicks, then
 * checks the rows, the forms the list shows and the messages it collects. setUp clears the Store
 * and makes user 1 current before every test, so results seeded with creator 1 count as that
 * user's own. params reads back the parameter map stored on a task, which is how the rerun test
 * checks what a new task was submitted with.
 */
package kd.wtc.wtte.formplugin.web.attcalculate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Date;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtte.formplugin.web.attrecord.Seed;

public class CalculateResultListTest {
    /**
     * Helper for the task entity: result() writes tasks through Seed, while the tests read and
     * update them through this helper.
     */
    private static final HRBaseServiceHelper TASKS = new HRBaseServiceHelper("wtte_tietask");

    @Before
    public void setUp() {
        Store.clear();
        RequestContext.get().setCurrUserId(1L);
    }

    /** A task and its calculation result, which shares the task's id. */
    private static long result(String version, String startDate, long timeCost, long creator, String status) {
        // The task is saved first so that its generated key can be reused as both the id and the
        // taskid of the result, keeping the two rows paired.
        long taskId = (Long) Seed.save("wtte_tietask", "version", version, "startdate", Date.valueOf(startDate),
                "timecost", timeCost, "taskstatus", status).getPkValue();
        Seed.save("wtte_calresult", "id", taskId, "taskid", taskId, "version", version, "creator", creator,
                "tietaskstatus", status);
        return taskId;
    }

    private static ListView open() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("wtte_calresult");
        // cost and totaskpage are never seeded on a result, so whatever these columns hold in the
        // rows comes from the list itself.
        return ListView.openList(parameter, "version", "cost", "totaskpage");
    }

    private static Map<?, ?> params(Object taskId) {
        return (Map<?, ?>) TASKS.queryOne(taskId).get("params");
    }

    @Test
    public void rowsShowTheNewestTaskFirstWithItsCostAndLink() {
        // 3723000 ms is 3723 s, that is 1 hour, 2 minutes and 3 seconds, which the cost column
        // must render as 1时2分3秒; 5000 ms must render as 5秒, with no zero hours or minutes.
        long january = result("V1", "2026-01-01", 3723000L, 1L, "2");
        long february = result("V2", "2026-02-01", 5000L, 1L, "2");
        // Rows come with the newest start date first, so February is row 0 even though January was
        // saved first.
        ListView list = open();
        DynamicObject first = list.getListData().get(0);
        assertEquals(february, first.getLong("taskid"));
        assertEquals("5秒", first.getString("cost"));
        assertEquals("查看核算任务", first.getString("totaskpage"));
        assertEquals(january, list.getListData().get(1).getLong("taskid"));
        assertEquals("1时2分3秒", list.getListData().get(1).getString("cost"));
    }

    @Test
    public void newCalculationOpensTheTaskFormForTheChosenOrg() {
        ListView list = open();
        // Two orgs are chosen, but only the first, 42, is expected as the org parameter of the new
        // form.
        list.selectMainOrgs(42L, 43L);
        list.invokeOperation("newcal");
        FormShowParameter shown = list.getShownForms().get(0);
        assertEquals("wtte_attcalculate", shown.getFormId());
        assertEquals("new", shown.getCustomParam("opstatus"));
        assertEquals(42, ((Number) shown.getCustomParam("org")).intValue());
    }

    @Test
    public void rerunSubmitsOneOwnResultAndTheCallbackRefreshes() {
        long own = result("V1", "2026-01-01", 0L, 1L, "2");
        ListView list = open();
        // Without a selection, rerun only adds the single-choice tip and opens nothing, which is
        // why the progress form is the first shown form.
        list.invokeOperation("recal");
        list.selectRows(0);
        list.invokeOperation("recal");
        // The progress form carries the new task's id; that task's params must record the entry
        // type, the rerun task and a description built from its version.
        FormView progress = (FormView) list.getView(list.getShownForms().get(0).getPageId());
        Object newTask = progress.getFormShowParameter().getCustomParam("taskid");
        assertEquals("listRecalculation", params(newTask).get("enterType"));
        assertEquals(own, params(newTask).get("oldTaskId"));
        assertEquals("重算V1。", params(newTask).get("desc"));

        // A second result is seeded before the progress form closes, so a row count of 2 proves
        // the close callback re-queried the list.
        result("V2", "2026-02-01", 0L, 1L, "2");
        DynamicObject task = TASKS.queryOne(newTask);
        // The new task is marked finished with 3 succeeded and 1 failed file, and the closing
        // message must quote exactly these counts.
        task.set("taskstatus", "2");
        task.set("succeedattfile", 3);
        task.set("failedattfile", 1);
        TASKS.saveOne(task);
        progress.close();
        assertEquals(2, list.getListData().size());
        assertEquals(Arrays.asList("tip: 目前支持单选操作。", "message: 核算完成：成功3个档案，失败1个档案。"),
                list.getShownMessages());
    }

    @Test
    public void rerunRefusesSeveralRowsAndOtherUsersResults() {
        // Rows sort newest first, so row 0 is the user's own V2 and row 1 is V1, created by user
        // 2.
        result("V1", "2026-01-01", 0L, 2L, "2");
        result("V2", "2026-02-01", 0L, 1L, "2");
        ListView list = open();
        // Selecting both rows yields the single-choice tip; row 1 alone is then refused as another
        // user's result, and neither attempt opens a form.
        list.selectRows(0, 1);
        list.invokeOperation("recal");
        list.selectRows(1);
        list.invokeOperation("recal");
        assertEquals(Arrays.asList("tip: 目前支持单选操作。", "error: 只能重算自己创建的考勤核算。"), list.getShownMessages());
        assertTrue(list.getShownForms().isEmpty());
    }

    @Test
    public void stopTerminatesOnlyARunningTask() {
        // Row 0 is the finished V2 (status 2) and is refused; row 1 is the running V1 (status 1),
        // which is accepted and moved to status 4.
        long running = result("V1", "2026-01-01", 0L, 1L, "1");
        result("V2", "2026-02-01", 0L, 1L, "2");
        ListView list = open();
        list.selectRows(0);
        list.invokeOperation("stop");
        list.selectRows(1);
        list.invokeOperation("stop");
        assertEquals(Arrays.asList("error: 只有任务状态为“执行中”的任务才能终止。",
                "message: 任务正在终止，请稍后刷新查看。"), list.getShownMessages());
        assertEquals("4", TASKS.queryOne(running).getString("taskstatus"));
    }

    @Test
    public void taskDetailAndInvalidBillsOpenTheirPages() {
        long taskId = result("V3", "2026-01-01", 0L, 1L, "2");
        ListView list = open();
        // The two operations that follow act on the clicked row without any selection.
        list.clickRow(0);
        list.invokeOperation("taskdetail");
        list.invokeOperation("showunvalidexbilllist");
        BillShowParameter detail = (BillShowParameter) list.getShownForms().get(0);
        assertEquals("wtte_tietaskview", detail.getFormId());
        assertEquals(taskId, detail.getPkId());
        assertEquals("查看核算任务-V3", detail.getCaption());
        ListShowParameter bills = (ListShowParameter) list.getShownForms().get(1);
        assertEquals("wtp_invalidexbill", bills.getBillFormId());
        assertEquals(list.getPageId() + "wtp_invalidexbill", bills.getPageId());
    }

    @Test
    public void countLinksOpenTheResultOnTheirTabInViewMode() {
        long taskId = result("V1", "2026-01-01", 0L, 1L, "2");
        // The orphan result has no task id and lands in row 1; its version link must give the
        // abnormal-task tip without opening anything.
        DynamicObject orphan = new HRBaseServiceHelper("wtte_calresult").generateEmptyDynamicObject();
        orphan.set("version", "V0");
        Store.save(orphan);
        ListView list = open();
        list.clickHyperLink(1, "version");
        assertEquals(Arrays.asList("tip: 所选核算任务存在异常。"), list.getShownMessages());
        assertTrue(list.getShownForms().isEmpty());
        // A count link opens the task form for the row's task id in view mode, with the tab chosen
        // by the clicked field; failedattperson maps to failaccounttab.
        list.clickHyperLink(0, "taskid_failedattperson");
        BillShowParameter bill = (BillShowParameter) list.getShownForms().get(0);
        assertEquals("wtte_attcalculate", bill.getFormId());
        assertEquals(taskId, bill.getPkId());
        assertEquals(OperationStatus.VIEW, bill.getStatus());
        assertEquals("failaccounttab", bill.getCustomParam("tabKey"));
    }
}
