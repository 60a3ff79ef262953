/*
 * Tests the settle task view, which shows one settle record's task with a tab per file outcome and
 * embeds a list of task details under each tab. The setup seeds a record of type 3 and settle
 * status 2 whose task counts 3 run, 1 succeeded, 1 failed and 1 not-run files. Its details put
 * file 501 in state 1 and file 502 in state 2. Tests open the view on a tab, drive the tab lists
 * and toolbar operations, and read the resulting runs' parameters from the stored tasks.
 */
package kd.wtc.wtte.formplugin.web.settle;

import static kd.wtc.wtte.formplugin.web.settle.SettleSeed.SETTLES;
import static kd.wtc.wtte.formplugin.web.settle.SettleSeed.TASKS;
import static kd.wtc.wtte.formplugin.web.settle.SettleSeed.detail;
import static kd.wtc.wtte.formplugin.web.settle.SettleSeed.settle;
import static kd.wtc.wtte.formplugin.web.settle.SettleSeed.taskOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.host.Store;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class SettleViewPluginTest {
    private long settleId;

    @Before
    public void setUp() {
        Store.clear();
        RequestContext.get().setCurrUserId(1L);
        settleId = settle("JS000001", "3", "1", "2", 1L, "3", 1);
        counts(taskOf(settleId), 3, 1, 1, 1);
        detail(settleId, 501L, 51L, "1");
        detail(settleId, 502L, 52L, "2");
        DynamicObject file = new HRBaseServiceHelper("wtp_attfilebase").generateEmptyDynamicObject();
        file.set("id", 502L);
        file.set("boid", 52L);
        file.set("usablestatus", "0");
        Store.save(file);
    }

    private static void counts(long taskId, int run, int succeed, int failed, int notRun) {
        DynamicObject task = TASKS.queryOne(taskId);
        task.set("runattfile", run);
        task.set("succeedattfile", succeed);
        task.set("failedattfile", failed);
        task.set("notrunattfile", notRun);
        TASKS.saveOne(task);
    }

    private static FormView open(long settleId, String tabKey) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtte_settletaskview");
        parameter.setCustomParam("settleId", settleId);
        parameter.setCustomParam("taskid", taskOf(settleId));
        parameter.setCustomParam("tabap", tabKey);
        return FormView.open(parameter);
    }

    private static ListView tabList(FormView view, String tabKey) {
        // The view caches each embedded list's page id under its own page id, the detail entity
        // and the tab key, which is how a tab's list is found.
        return (ListView) view.getView(view.getPageCache().get(view.getPageId() + "wtte_settletaskdetail" + tabKey));
    }

    private static Map<?, ?> params(FormView view, int shown) {
        // The shown form at the given index carries the new run's task id; its parameters are read
        // from that stored task.
        Object taskId = view.getShownForms().get(shown).getCustomParam("taskid");
        return (Map<?, ?>) TASKS.queryOne(taskId).get("params");
    }

    @Test
    public void theViewCountsItsFilesBindsTheRecordAndEmbedsEachTabsListOnce() {
        FormView view = open(settleId, "failaccounttab");
        Tab tab = view.getControl("tabap");
        // Each tab caption carries its count from the task (3, 1, 1 and 1), and the tab named by
        // the opener is selected.
        assertEquals(Arrays.asList("执行档案数（3）", "成功（1）", "失败（1）", "未执行档案数（1）"), tab.getItems().stream()
                .map(page -> ((TabPage) page).getText().toString()).collect(Collectors.toList()));
        assertEquals("failaccounttab", tab.getCurrentTab());
        assertEquals("JS000001", view.getModel().getDataEntity().getString("settle.number"));
        assertEquals("按考勤期间", view.getModel().getDataEntity().getString("settlemode"));

        view.selectTab("tabap", "failaccounttab");
        // Selecting the same tab again must not embed a second list, so only one child form
        // exists.
        view.selectTab("tabap", "failaccounttab");
        assertEquals(1, view.getShownForms().size());
        FormShowParameter child = view.getShownForms().get(0);
        assertEquals("2", child.getCustomParam("showtype"));
        assertEquals("JS000001-失败", child.getCustomParam("exportFileName"));
        view.invokeOperation("export");
        assertEquals("JS000001-失败.xlsx", tabList(view, "failaccounttab").getExportedFile().getName());
        // A second record's detail for file 503 is saved only now, and the success tab still lists
        // file 501 alone, so each tab's list keeps to this task.
        detail(settle("JS000002", "3", "1", "2", 1L, "3", 0), 503L, 53L, "1");
        view.selectTab("tabap", "successaccounttab");
        assertEquals(Arrays.asList(501L), tabList(view, "successaccounttab").getListData().stream()
                .map(row -> row.getLong("attfile")).collect(Collectors.toList()));
    }

    @Test
    public void chosenReExecutionTakesOnlyFailedFilesFromTheTabLists() {
        FormView view = open(settleId, "accounttab");
        // With no row selected, the first call gives the tip; rows 0 and 1 mix a success and a
        // failure and are refused; row 1 alone, file 502, starts the run.
        view.invokeOperation("calselect");
        view.selectTab("tabap", "accounttab");
        ListView all = tabList(view, "accounttab");
        all.selectRows(0, 1);
        view.invokeOperation("calselect");
        all.selectRows(1);
        view.invokeOperation("calselect");
        assertEquals(Arrays.asList("tip: 请至少选择1条状态为失败的数据。", "error: 只能重新执行状态为失败的档案数据，请重新选择。"),
                view.getShownMessages());
        // Index 1 because the embedded tab list is the view's first shown form.
        assertEquals("[502]", String.valueOf(params(view, 1).get("attfileids")));
        assertEquals("3", params(view, 1).get("settletype"));
    }

    @Test
    public void fullReExecutionNeedsFailuresAndOnesOwnRecord() {
        // Only this call, on the user's own record with settle status 2, starts a run, so exactly
        // one task ends up with parameters.
        open(settleId, "accounttab").invokeOperation("calall");
        long noFailures = settle("JS000002", "3", "1", "1", 1L, "2", 0);
        long foreign = settle("JS000003", "3", "1", "3", 2L, "2", 1);
        FormView clean = open(noFailures, "accounttab");
        clean.invokeOperation("calall");
        FormView others = open(foreign, "accounttab");
        others.invokeOperation("calall");
        // Settle status 1 is refused by the settle-status rule, and creator 2 by the own-record
        // rule, since the current user is 1.
        assertEquals(Arrays.asList("error: 只能重新执行结算状态为失败/部分成功的结算任务。"), clean.getShownMessages());
        assertEquals(Arrays.asList("error: 只能重新执行自己创建的结算任务。"), others.getShownMessages());
        assertEquals(1, Store.query("wtte_settletask", null, new QFilter("params", "is not null", null)).size());
    }

    @Test
    public void shortcutSettlesAfterTheConfirmAndTheFinishedTaskOpensItsView() {
        FormView view = open(settleId, "accounttab");
        view.invokeOperation("unlock");
        assertEquals("confirm: 将按结算任务JS000001的考勤档案和期间执行解锁，是否继续？", view.getShownMessages().get(0));
        view.answerMessage(MessageBoxResult.Yes);
        FormView progress = (FormView) view.getView(view.getShownForms().get(0).getPageId());
        assertEquals("4", params(view, 0).get("settletype"));
        assertEquals("[501, 502]", String.valueOf(params(view, 0).get("attfileids")));
        Object taskId = progress.getFormShowParameter().getCustomParam("taskid");
        // Setting the task to status 2 with two successes and closing the progress form gives the
        // new record settle status 1.
        DynamicObject task = TASKS.queryOne(taskId);
        task.set("taskstatus", "2");
        task.set("succeedattfile", 2);
        TASKS.saveOne(task);
        progress.close();
        DynamicObject settled = SETTLES.loadDynamicObject(new QFilter("task", "=", taskId));
        assertEquals("1", settled.getString("settlestatus"));
        FormView result = (FormView) view.getView(view.getShownForms().get(1).getPageId());
        // Returning the task id from the result form closes this view and opens the task view of
        // the new record as the third shown form.
        result.returnDataToParent(taskId);
        result.close();
        assertTrue(view.isClosed());
        assertEquals(settled.getPkValue(), view.getShownForms().get(2).getCustomParam("settleId"));
    }
}
