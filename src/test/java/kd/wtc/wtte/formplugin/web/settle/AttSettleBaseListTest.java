/*
 * Drives the settlement-record list through its toolbar operations and hyperlinks against an
 * in-memory store filled by the settle seeds. Each test saves records with a chosen type, mode,
 * status, creator and task status, opens the list, selects or clicks rows and invokes an
 * operation. It then checks the shown messages, the forms the list opened and the task parameters
 * those forms carry. Progress and result forms are driven by changing the stored task and closing
 * the form, which makes the list react as if the background run had finished.
 */
package kd.wtc.wtte.formplugin.web.settle;

import static kd.wtc.wtte.formplugin.web.settle.SettleSeed.SETTLES;
import static kd.wtc.wtte.formplugin.web.settle.SettleSeed.TASKS;
import static kd.wtc.wtte.formplugin.web.settle.SettleSeed.detail;
import static kd.wtc.wtte.formplugin.web.settle.SettleSeed.settle;
import static kd.wtc.wtte.formplugin.web.settle.SettleSeed.taskOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AttSettleBaseListTest {
    @Before
    public void setUp() {
        Store.clear();
        // User 1 is the creator given to most seeded records, so the own-record checks in the
        // replay tests pass only for records with creator 1.
        RequestContext.get().setCurrUserId(1L);
    }

    private static ListView open() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("wtte_settle");
        return ListView.openList(parameter, "number", "task.timecost", "costtime");
    }

    private static FormView shown(ListView list, int index) {
        return (FormView) list.getView(list.getShownForms().get(index).getPageId());
    }

    private static Map<?, ?> params(FormView progress) {
        // Each run parameter is read back from the stored task whose id the progress form
        // received, not from the form itself.
        return (Map<?, ?>) TASKS.queryOne(progress.getFormShowParameter().getCustomParam("taskid")).get("params");
    }

    @Test
    public void quickFreezeSettlesTheRecordsFilesAndPeriodThenRecordsTheOutcomeAndOpensIt() {
        // This record (type 5, status 1, task status 2) is the one frozen; its files 501 and 502
        // become the new run's files in detail order, and the run takes period 7 from the record.
        long source = settle("JS000001", "5", "1", "1", 1L, "2", 0);
        detail(source, 501L, 51L, "1");
        detail(source, 502L, 52L, "2");
        ListView list = open();
        list.selectRows(0);
        list.invokeOperation("frozen");
        assertEquals("confirm: 将按结算任务JS000001的考勤档案和期间执行冻结，是否继续？", list.getShownMessages().get(0));
        list.answerMessage(MessageBoxResult.Yes);

        FormView progress = shown(list, 0);
        assertEquals("1", params(progress).get("settletype"));
        assertEquals(7L, ((Number) params(progress).get("settleperiod")).longValue());
        assertEquals("[501, 502]", String.valueOf(params(progress).get("attfileids")));
        Object taskId = progress.getFormShowParameter().getCustomParam("taskid");
        DynamicObject settled = SETTLES.loadDynamicObject(new QFilter("task", "=", taskId));
        assertEquals("JS000002", settled.getString("number"));
        assertEquals("0", settled.getString("settlestatus"));

        // Marking the task status 3 with one success and one failure, then closing the progress
        // form, makes the list set the new record to status 2 and reload, giving two rows.
        DynamicObject task = TASKS.queryOne(taskId);
        task.set("taskstatus", "3");
        task.set("succeedattfile", 1);
        task.set("failedattfile", 1);
        TASKS.saveOne(task);
        progress.close();
        assertEquals("2", SETTLES.queryOne(settled.getPkValue()).getString("settlestatus"));
        assertEquals(2, list.getListData().size());

        FormView result = shown(list, 1);
        assertEquals("wtte_settleresult", result.getFormShowParameter().getFormId());
        // Returning the task id from the result form makes the list open the task view of the new
        // record on its first tab.
        result.returnDataToParent(taskId);
        result.close();
        FormShowParameter view = list.getShownForms().get(2);
        assertEquals("wtte_settletaskview", view.getFormId());
        assertEquals(settled.getPkValue(), view.getCustomParam("settleId"));
        assertEquals("accounttab", view.getCustomParam("tabap"));
    }

    @Test
    public void quickSettlementWithoutARowOpensTheFormAndADateRecordIsRefused() {
        // Mode 2 is the by-cutoff-date mode named in the refusal, so the later quick lock on this
        // row must fail without opening a second form.
        settle("JS000001", "5", "2", "1", 1L, "2", 0);
        ListView list = open();
        // With no row selected, the storage operation opens the storage-settle form for the chosen
        // main orgs, here just org 42, with type 6.
        list.selectMainOrgs(42L);
        list.invokeOperation("unstorage");
        FormShowParameter form = list.getShownForms().get(0);
        assertEquals("wtte_storagesettle", form.getFormId());
        assertEquals("6", form.getCustomParam("settletype"));
        assertEquals("[42]", String.valueOf(form.<Object>getCustomParam("orgIds")));
        list.selectRows(0);
        list.invokeOperation("lock");
        assertEquals(Arrays.asList("error: 结算方式为“按截止日期”的结算任务不支持快捷结算。"), list.getShownMessages());
        assertEquals(1, list.getShownForms().size());
    }

    @Test
    public void stopTerminatesOnlyARunningTask() {
        // Only this record's task has status 1; stopping the second row, whose task has status 2,
        // is refused, and stopping the first sets its task to status 4.
        long running = settle("JS000001", "1", "1", "0", 1L, "1", 0);
        settle("JS000002", "1", "1", "1", 1L, "2", 0);
        ListView list = open();
        list.clickRow(1);
        list.selectRows(1);
        list.invokeOperation("stop");
        list.clickRow(0);
        list.selectRows(0);
        list.invokeOperation("stop");
        assertEquals(Arrays.asList("error: 只有任务状态为“执行中”的任务才能终止。", "message: 任务正在终止，请稍后刷新查看。"),
                list.getShownMessages());
        assertEquals("4", TASKS.queryOne(taskOf(running)).getString("taskstatus"));
    }

    @Test
    public void replayResubmitsTheFailedFilesOfOnesOwnFailedFinishedTask() {
        // Of the two details only file 502 has state 2, so the replay submits just [502] and
        // remembers the new task id in the page cache.
        long own = settle("JS000001", "3", "1", "3", 1L, "4", 1);
        detail(own, 501L, 51L, "1");
        detail(own, 502L, 52L, "2");
        ListView list = open();
        list.clickRow(0);
        list.selectRows(0);
        list.invokeOperation("replay");
        FormView progress = shown(list, 0);
        assertEquals("3", params(progress).get("settletype"));
        assertEquals("[502]", String.valueOf(params(progress).get("attfileids")));
        assertEquals("重新执行JS000001。", params(progress).get("desc"));
        assertEquals(String.valueOf(progress.getFormShowParameter().<Object>getCustomParam("taskid")),
                list.getPageCache().get("taskId"));
    }

    @Test
    public void replayIsRefusedByStatusFailuresAndCreator() {
        // Each seed breaks one rule in turn: settle status 1, task status 1, no failed persons,
        // and creator 2 instead of the current user 1.
        settle("JS000001", "3", "1", "1", 1L, "2", 1);
        settle("JS000002", "3", "1", "3", 1L, "1", 1);
        settle("JS000003", "3", "1", "2", 1L, "3", 0);
        settle("JS000004", "3", "1", "3", 2L, "2", 1);
        ListView list = open();
        for (int row = 0; row < 4; row++) {
            list.clickRow(row);
            list.selectRows(row);
            list.invokeOperation("replay");
        }
        String conditions = "error: 只能重新执行结算状态为失败/部分成功，且任务状态为全部完成/部分完成/已终止的结算任务。";
        assertEquals(Arrays.asList(conditions, conditions, "error: 结算任务没有失败的档案，无需重新执行。",
                "error: 只能重新执行自己创建的结算任务。"), list.getShownMessages());
        assertTrue(list.getShownForms().isEmpty());
    }

    @Test
    public void quickSumOpensOnTheGuideMenuForSealedSettledRecordsOnly() {
        // Row 0 is type 5 and settled, row 1 has type 1 and row 2 has status 3, so the first two
        // calls are refused and only the last one opens the quick sum.
        long sealed = settle("JS000001", "5", "1", "1", 1L, "2", 0);
        detail(sealed, 501L, 51L, "1");
        detail(sealed, 502L, 52L, "2");
        settle("JS000002", "1", "1", "1", 1L, "2", 0);
        settle("JS000003", "5", "1", "3", 1L, "2", 1);
        FormShowParameter guide = new FormShowParameter();
        guide.setFormId("wtis_payatttask");
        FormView menu = FormView.open(guide);
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("wtte_settle");
        menu.showForm(parameter);
        ListView list = (ListView) menu.getView(parameter.getPageId());
        list.selectRows(0, 1);
        list.invokeOperation("total");
        list.selectRows(0, 2);
        list.invokeOperation("sumandpush");
        list.selectRows(0);
        list.invokeOperation("total");
        assertEquals(Arrays.asList("error: 仅支持对封存的结算任务进行快速汇总。",
                "error: 仅支持对结算成功或部分成功的结算任务进行汇总并提交。"), list.getShownMessages());
        // Index 1 because the embedded list itself is the menu's first shown form; the quick sum
        // takes only file 501, the detail in state 1.
        FormShowParameter sum = menu.getShownForms().get(1);
        assertEquals("wtis_quicksum", sum.getFormId());
        assertEquals("[501]", String.valueOf(sum.<Object>getCustomParam("attfileid")));
        assertEquals(42, ((Number) sum.getCustomParam("org")).intValue());
        assertEquals("wtis_payatttask", guide.getCustomParam("flow_cusparam"));
    }

    @Test
    public void pagesOpenFromTheToolbarAndTheLinksWithTheCostShownAndFreezeHidden() {
        // A parameter row with needfreeze set to false is what hides the freeze button.
        DynamicObject parameters = new HRBaseServiceHelper("wtte_attrecordparam").generateEmptyDynamicObject();
        parameters.set("needfreeze", false);
        Store.save(parameters);
        long settleId = settle("JS000001", "1", "1", "1", 1L, "2", 0);
        ListView list = open();
        // The seeded cost of 3723000 ms is 3723 s, shown as 1 hour, 2 minutes and 3 seconds.
        assertEquals("1时2分3秒", list.getListData().get(0).getString("costtime"));
        assertFalse(list.getVisible("button_frozen"));
        // The first task-detail call has no focused row and only gives the tip; after the click,
        // the second call opens the task bill, then the flow diagram and the failed-person tab
        // open in that order.
        list.invokeOperation("taskdetail");
        list.clickRow(0);
        list.invokeOperation("taskdetail");
        list.invokeOperation("flowdiagram");
        list.clickHyperLink(0, "task_failedattperson");
        assertEquals(Arrays.asList("tip: 请选择要查看的结算任务。"), list.getShownMessages());
        BillShowParameter detail = (BillShowParameter) list.getShownForms().get(0);
        assertEquals(taskOf(settleId), detail.getPkId());
        assertEquals("任务详情-JS000001", detail.getCaption());
        assertEquals("wtte_settleprocesscase", list.getShownForms().get(1).getFormId());
        FormShowParameter view = list.getShownForms().get(2);
        assertEquals("failaccounttab", view.getCustomParam("tabap"));
        assertEquals(taskOf(settleId), view.<Object>getCustomParam("taskid"));
    }
}
