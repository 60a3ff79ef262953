/*
 * Shows the outcome counts of one quota-calculation task and lets the user jump from them to the
 * calculation log. Before binding, it loads the task named by the "taskid" custom parameter and
 * writes its total, succeeded, failed, run and not-run counts into labels. Clicking the
 * "viewdetail" label opens the log in the page named by "parentPageId", or in the parent view, and
 * then closes this view. Closing this view also asks the page named by "parentPageId" to close.
 */
package kd.wtc.wtte.formplugin.web.qtcal;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.task.common.WTCTaskEntity;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;
import kd.wtc.wtbs.business.util.QTAccountModeHelper;
import kd.wtc.wtte.business.qt.QTCalculateService;

/**
 * 定额计算总览界面
 */
public final class QTCalOverviewPlugin extends HRDynamicFormBasePlugin {

    /**
     * Written to only by the two catch blocks, so neither failure reaches the user.
     */
    private static final Log LOG = LogFactory.getLog(QTCalOverviewPlugin.class);

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        // The key must match the one checked in click, or clicks reach the handler but are
        // ignored.
        Label label = this.getControl("viewdetail");
        label.addClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        // The task id is set by the page that opened this form; the same parameter is read again
        // in click.
        Long taskId = getView().getFormShowParameter().getCustomParam("taskid");
        WTCCalTaskEntity wtcTaskEntity = WTCTaskServiceHelper.loadTaskByTaskId("wtte_qttie"
            , taskId, WTCTaskRepository.NO_CUSTOM_CONDITION);
        buildData("allnum", wtcTaskEntity.getTotalAttFile());
        buildData("oknum",wtcTaskEntity.getSucceedAttFile());
        buildData("failnum",wtcTaskEntity.getFailedAttFile());
        // Run is derived, not stored: 7 succeeded plus 3 failed shows 10.
        buildData("runnum",wtcTaskEntity.getSucceedAttFile()+wtcTaskEntity.getFailedAttFile());
        buildData("halfnum",wtcTaskEntity.getNotRunAttFile());
    }

    /**
     * The key must name a Label on this form, or the cast throws; the number is shown as plain
     * decimal text.
     */
    private void buildData(String key,int number) {
        Label label = getView().getControl(key);
        label.setText(String.valueOf(number));
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Object source = evt.getSource();
        if (evt.getSource() instanceof Label && "viewdetail".equals(((Label) source).getKey())) {
            Long taskId = getView().getFormShowParameter().getCustomParam("taskid");
            // A missing or zero id shows a tip and returns before anything is opened or closed.
            if (HRObjectUtils.isEmpty(taskId) || taskId == 0l) {
                getView().showTipNotification(ResManager.loadKDString("核算任务未创建。", "CalculateResultList_3",
                    "wtc-wtte-formplugin"));
                return;
            }
            //打开定额核算界面
            IFormView showFormView = getShowFormView();
            //方案模式
            final WTCTaskEntity wtcTaskEntity = WTCTaskServiceHelper.loadTaskByTaskId("wtte_qttie"
                , taskId, WTCTaskRepository.NO_CUSTOM_CONDITION);
            // The account mode comes from the task version together with its id, and the log opens
            // on its "accounttab" tab.
            String accountMode = QTAccountModeHelper.judgeAccountModeByVersion(wtcTaskEntity.getVersion(), taskId);
            // With no view to show in, the log is skipped but this view is still closed below.
            if (showFormView != null) {
                QTCalculateService.showQTCalculateLog(taskId, accountMode, "accounttab", wtcTaskEntity.getVersion(), showFormView);
                // The log was built on another view, so its changes must be sent to the client
                // explicitly.
                getView().sendFormAction(showFormView);
            }
            // 关闭考勤核算总览界面
            getView().close();
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        super.beforeClosed(event);
        try {
            String parentViewPageId = getView().getFormShowParameter().getCustomParam("parentPageId");
            // Without a named page there is nothing extra to close.
            if (HRStringUtils.isEmpty(parentViewPageId)) {
                return;
            }
            IFormView parentView = getView().getView(parentViewPageId);
            if(parentView == null){
                return;
            }
            parentView.invokeOperation("close");
            getView().sendFormAction(parentView);
        } catch (Exception e) {
            LOG.error("CalOverviewPlugin close parent view error ", e);
        }
    }

    /**
     * Picks the view that hosts the log: the named page if it is open, otherwise the parent view;
     * if the lookup throws, it falls back to this view itself.
     */
    private IFormView getShowFormView() {
        try{
            String parentViewPageId = getView().getFormShowParameter().getCustomParam("parentPageId");
            if (HRStringUtils.isEmpty(parentViewPageId)) {
                return getView().getParentView();
            }
            IFormView parentView = getView().getView(parentViewPageId);
            if(parentView != null){
                return parentView;
            }
            return getView().getParentView();
        }catch (Exception e){
            LOG.error("CalOverviewPlugin getShowFormView error ", e);
            return getView();
        }
    }
}
