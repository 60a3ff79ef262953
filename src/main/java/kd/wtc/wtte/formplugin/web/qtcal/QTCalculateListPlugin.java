/*
 * Drives the list of quota-calculation results, sorted newest task first, with rows supplied by
 * CalculateResultListProvider. Toolbar operations are handled only after they succeed, in
 * afterDoOperation. From there the list opens a new calculation tab, starts a recalculation
 * through a progress dialog, stops a running task, shows task details or opens a resignation
 * trial. Hyperlinks in the version and count columns open the calculation log on the matching tab.
 * Each action reloads the full record by the row's primary key through
 * QTAccountModeHelper.getFullChainDao. Dialogs that close with the "recal" or "taskCallBack" id
 * refresh the list.
 */
package kd.wtc.wtte.formplugin.web.qtcal;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.guava.ImmutableMapUtil;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.task.view.TaskDetailShowUtils;
import kd.wtc.wtbs.business.util.QTAccountModeHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtte.business.qt.QTCalculateService;
import kd.wtc.wtte.business.qt.QTTaskFormProcessorService;
import kd.wtc.wtte.common.constants.AttSettleKDString;
import kd.wtc.wtte.common.constants.QTCalculateConstants;
import kd.wtc.wtte.formplugin.web.attcalculate.CalculateResultListProvider;

/**
 * 定额核算 list
 */
public final class QTCalculateListPlugin extends HRDataBaseList implements QTCalculateConstants {

    /**
     * Maps each count column to the log tab it opens; for example, clicking taskid_failedattperson
     * opens "failaccounttab".
     */
    private static final Map<String, String> FIELD_MAPPING = ImmutableMapUtil.of("taskid_succeedattperson", "successaccounttab", "taskid_failedattperson", "failaccounttab",
            "taskid_notrunattperson", "notaccounttab", "taskid_runattperson", "accounttab");

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        // Orders by the linked task's start date, so the latest tasks come first.
        event.setOrderBy("taskid_startdate desc");
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        args.setListDataProvider(new CalculateResultListProvider());
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Toolbar items feed into the operations handled in afterDoOperation.
        addItemClickListeners(new String[]{"_toolbar_"});
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult operationResult = args.getOperationResult();
        String operateKey = args.getOperateKey();
        // A missing or failed result does nothing, so these actions run only after the operation
        // itself has passed.
        if (Objects.nonNull(operationResult) && operationResult.isSuccess()) {
            switch (operateKey) {
                case "newcal":
                    newCalculate();
                    break;
                case "recal":
                    reCalculate();
                    break;
                case "stop":
                    terminateTask();
                    break;
                case "taskdetail":
                    // The focused row's primary key is cast to Long and used to look up the task.
                    showTaskDetail((Long) getFocusRowPkId());
                    break;
                case "resigntrial":
                    newResignTrial();
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Restarts the calculation behind one selected record. It checks, in order, that exactly one
     * row is selected, that the record exists, that it has a linked task and that the current user
     * created it. It then opens the progress dialog for "wtte_qttie".
     */
    private void reCalculate(){
        BillList billList = this.getControl("billlistap");
        ListSelectedRowCollection selectedRows = billList.getSelectedRows();
        // An empty selection and a multi-row selection are both refused with the same
        // single-selection tip.
        if (CollectionUtils.isEmpty(selectedRows) || selectedRows.size() > 1) {
            getView().showTipNotification(ResManager.loadKDString("目前支持单选操作。", "CalculateResultList_0", "wtc-wtte-formplugin"));
            return;
        }
        // The row's own primary key, not its linked task id, is what is passed on as oldTaskId.
        Long oldTaskId = (Long) selectedRows.get(0).getPrimaryKeyValue();
        DynamicObject qtCal =  QTAccountModeHelper.getFullChainDao().loadDynamicObject(
                new QFilter("id", "=", selectedRows.get(0).getPrimaryKeyValue()));

        if(HRObjectUtils.isEmpty(qtCal)){
            // A row whose record no longer loads is skipped without any message.
            return;
        }
        DynamicObject task = qtCal.getDynamicObject("taskid");
        if (HRObjectUtils.isEmpty(task)) {
            getView().showErrorNotification(ResManager.loadKDString("不存在核算任务，无法重新核算。",
                "CalculateResultList_1"
                , "wtc-wtte-formplugin"));
            return;
        }
        Long creatorId = WTCDynamicObjectUtils.getBaseDataId(qtCal, "creator");
        long currUserId = RequestContext.get().getCurrUserId();
        // A record with no creator, where the id reads 0, is refused just like one created by
        // another user.
        if (creatorId == 0 || creatorId != currUserId) {
            getView().showErrorNotification(ResManager.loadKDString("只能重算自己创建的定额核算。",
                "QTCalculateListPlugin_1", "wtc-wtte-formplugin"));
            return;
        }
        Map<String, Object> envParams = new HashMap<>(16);
        envParams.put("enterType", "listRecalculation");
        envParams.put("oldTaskId", oldTaskId);
        // The same callback object goes both into the parameters and to showProgress; its
        // "taskCallBack" id is handled in closedCallBack.
        CloseCallBack closeCallBack = new CloseCallBack(this, "taskCallBack");
        envParams.put("closeCallBack", closeCallBack);
        // The description names the version being recalculated; see getDesc.
        envParams.put("desc", getDesc(qtCal));
        envParams.put("accountmode", "C");
        WTCDistributeTaskHelper.showProgress(getView(), closeCallBack, ResManager.loadKDString("定额核算",
            "QTAddCalPlugin_2", "wtc-wtte-formplugin"), "wtte_qttie", envParams);
    }

    /**
     * 系统提示窗的回调函数.
     *
     * @param messageBoxClosedEvent 消息框事件.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Only the "recal" message box triggers a reload; other confirmations just fall through.
        if ("recal".equals(callBackId)) {  // 重新核算
            getView().invokeOperation("refresh");
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // Any other action id does nothing here, including "new_account", which newCalculate sets.
        if (HRStringUtils.equals("recal", actionId)) {
            getView().invokeOperation("refresh");
        } else if (HRStringUtils.equals(actionId, "taskCallBack")) {
            getView().invokeOperation("refresh");
            // The list is refreshed before the stored task messages are handled for this view.
            QTTaskFormProcessorService.handleMsg4callback(new HRPageCache(this.getPageCache()), this.getView(), false);
        }
    }

    //-----------------toolBar & 链接操作事件-----------------------

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        String fieldName = args.getFieldName();
        BillListHyperLinkClickEvent clickEvent = (BillListHyperLinkClickEvent) args.getHyperLinkClickEvent();
        Long rowId = (Long) clickEvent.getCurrentRow().getPrimaryKeyValue();
        // This check returns before setCancel, so on this path the default hyperlink handling is
        // not cancelled.
        if (HRObjectUtils.isEmpty(rowId) || rowId == 0) {
            getView().showTipNotification(ResManager.loadKDString("核算任务未创建。", "CalculateResultList_3", "wtc-wtte-formplugin"));
            return;
        }
        // Cancelling stops the default link action, so only the log opened below is shown.
        args.setCancel(true);
        //查看定额核算报表
        DynamicObject resultDy = QTAccountModeHelper.getFullChainDao().loadDynamicObject(new QFilter[]{new QFilter("id", "=", rowId)});
        // A record that no longer loads, or one with no task id or with id 0, gets a tip that the
        // selected task is faulty and opens no log.
        if (resultDy == null || (HRObjectUtils.isEmpty(resultDy.getLong("taskid.id")) || 0 == resultDy.getLong("taskid.id"))) {
            getView().showTipNotification(ResManager.loadKDString("所选核算任务存在异常。", "CalculateResultList_5", "wtc-wtte-formplugin"));
            return;
        }
        String version = resultDy.getString("version");
        // The version link always opens "accounttab". Each count link opens its mapped tab, and
        // any other field ends here with the default action already cancelled.
        switch (fieldName) {
            case "version":
                //核算任务
                QTCalculateService.showQTCalculateLog(resultDy.getLong("taskid.id"), resultDy.getString("planid.accountmode"), "accounttab", version, getView());
                break;
            case "taskid_runattperson":
            case "taskid_succeedattperson":
            case "taskid_failedattperson":
            case "taskid_notrunattperson":
                String tabKey = FIELD_MAPPING.get(fieldName);
                //核算任务
                QTCalculateService.showQTCalculateLog(resultDy.getLong("taskid.id"), resultDy.getString("planid.accountmode"), tabKey, version, getView());
                break;
            default:
                break;
        }
    }


    /**
     * 新的核算tab页
     */
    private void newCalculate() {
        // Opens the add-calculation form in a new main tab. The org is the first selected main
        // org, or 0 when none is selected.
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setFormId(getAddNewCalPageId());
        List<Long> selectedMainOrgIds = getSelectedMainOrgIds();
        Long orgId = 0L;
        if (!selectedMainOrgIds.isEmpty()) {
            orgId = selectedMainOrgIds.get(0);
        }
        parameter.setCustomParam("org", orgId);
        parameter.setCloseCallBack(new CloseCallBack(this, "new_account"));
        getView().showForm(parameter);
    }

    /**
     * 新建离职试算单
     */
    private void newResignTrial(){
        FormShowParameter parameter = new FormShowParameter();
        // Follows the same org rule as newCalculate but opens modally and registers no close
        // callback.
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setFormId("wtte_resigntrial");//离职试算新建单据
        List<Long> selectedMainOrgIds = getSelectedMainOrgIds();
        Long orgId = 0L;
        if (!selectedMainOrgIds.isEmpty()) {
            orgId = selectedMainOrgIds.get(0);
        }
        parameter.setCustomParam("org", orgId);
        getView().showForm(parameter);
    }

    private void showTaskDetail(Long rowId) {
        // A missing row gives task id 0 and a version of a single space, and the detail view still
        // opens with those values.
        DynamicObject dynamicObject = QTAccountModeHelper.getFullChainDao().queryOriginalOne("taskid,version", rowId);
        long taskId = dynamicObject == null ? 0 : dynamicObject.getLong("taskid");
        String version = dynamicObject == null ? " " : dynamicObject.getString("version");
        //任务视图标题
        String caption = TaskDetailShowUtils.genCaption(version);
        TaskDetailShowUtils.showTaskDetail(getView(),
                "wtte_qttietaskview", taskId,
                "wtte_qttie", caption);
    }


    /**
     * Formats the localized "recalculate %s" text with the record's version; for example, version
     * V2 becomes "重算V2。".
     */
    private String getDesc(DynamicObject calResult) {
        String version = calResult.getString("version");
        return HRStringUtils.equalsIgnoreCase(version, null) ? ""
                : ResManager.loadKDString("重算%s。", "CalculateResultList_4", "wtc-wtte-formplugin", version);
    }

    private String getAddNewCalPageId() {
        return "wtte_qtaddcal";
    }

    /**
     * 终止任务
     *
     */
    private void terminateTask() {
        // Stops the task behind one selected record. It applies the same single-selection,
        // existence and linked-task checks as reCalculate, then also requires the running status.
        BillList billList = this.getControl("billlistap");
        ListSelectedRowCollection selectedRows = billList.getSelectedRows();
        if (CollectionUtils.isEmpty(selectedRows) || selectedRows.size() > 1) {
            getView().showTipNotification(ResManager.loadKDString("目前支持单选操作。", "CalculateResultList_0", "wtc-wtte-formplugin"));
            return;
        }

        DynamicObject calResult =  QTAccountModeHelper.getFullChainDao().loadDynamicObject(
                new QFilter("id", "=", selectedRows.get(0).getPrimaryKeyValue()));

        if(calResult == null){
            return;
        }
        DynamicObject task = calResult.getDynamicObject("taskid");
        if (null == task) {
            getView().showErrorNotification(ResManager.loadKDString("不存在核算任务，无法终止。", "CalculateResultList_7"
                , "wtc-wtte-formplugin"));
            return;
        }

        // Only a status equal to RUNNING's code may be stopped; the error message names that
        // status by its description.
        if (!WTCTaskStatus.RUNNING.getCode().equals(calResult.getString("tietaskstatus"))) {
            getView().showErrorNotification(String.format(AttSettleKDString.getOnlyTasksWithTaskStatusInProgressCanBeTerminatedTips(), WTCTaskStatus.RUNNING.getDesc()));
            return;
        }
        // 任务终止中，请稍等
        getView().showMessage(AttSettleKDString.getTaskIsTerminatingTips());

        // Termination targets the linked task's id, not the list row's primary key.
        WTCDistributeTaskHelper.terminateTask(task.getLong("id"), "wtte_qttie");
    }

}
