/*
 * Drives the list of quota deduction calculation records. It limits and sorts the rows and fetches
 * them through CalculateResultListProvider. After each successful toolbar operation it starts a
 * new calculation, recalculates a record's task, stops a running task, shows task details or opens
 * the bill calculation log list. Recalculating and stopping both load the selected record through
 * QTAccountModeHelper.getDeductChainDao() and act on exactly one selected row. Recalculation opens
 * a progress view with the callback id taskCallBack, which closedCallBack later matches to refresh
 * the list and handle task messages.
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
import kd.bos.list.ListShowParameter;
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
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtte.business.qt.QTCalculateService;
import kd.wtc.wtte.business.qt.QTTaskFormProcessorService;
import kd.wtc.wtte.common.constants.AttSettleKDString;
import kd.wtc.wtte.common.constants.QTCalculateConstants;
import kd.wtc.wtte.formplugin.web.attcalculate.CalculateResultListProvider;

public final class QTDCCalculateListPlugin extends HRDataBaseList implements QTCalculateConstants {

    /**
     * Maps each clickable person-count column of the task to the log tab it opens.
     * billListHyperLinkClick reads the tab from here, so a count column added to its switch also
     * needs an entry here.
     */
    private static final Map<String, String> FIELD_MAPPING = ImmutableMapUtil.of("taskid_succeedattperson", "successaccounttab",
            "taskid_failedattperson", "failaccounttab",
            "taskid_notrunattperson", "notaccounttab",
            "taskid_runattperson", "accounttab");

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        ListShowParameter formShowParameter = (ListShowParameter) getView().getFormShowParameter();
        // When there is no show parameter, or the list is opened for form wtte_qtdccalculate, only
        // rows whose computingbillid is 0 are listed; for other form ids no custom filter is
        // added. In every case rows are sorted by task start date, newest first.
        if (formShowParameter == null
                || formShowParameter.getBillFormId().equals("wtte_qtdccalculate")) {
            event.setCustomQFilters(WTCCollections.modifiableList(new QFilter("computingbillid", "=", 0L)));
        }
        event.setOrderBy("taskid_startdate desc");
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // Rows are fetched through CalculateResultListProvider instead of the default list data
        // provider.
        args.setListDataProvider(new CalculateResultListProvider());
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // 监听列表工具条点击
        this.addItemClickListeners("_toolbar_");
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);

        OperationResult operationResult = args.getOperationResult();
        String operateKey = args.getOperateKey();
        // Handlers run only when the operation returned a result and it succeeded, so a failed
        // operation opens no form and starts or stops no task.
        if (Objects.nonNull(operationResult) && operationResult.isSuccess()) {
            switch (operateKey) {
                case "newcal":// 新建核算
                    newCalculate();
                    break;
                case "recal": // 重算
                    reCalculate();
                    break;
                case "stop":
                    terminateTask();
                    break;
                case "taskdetail":
                    // The focused row's key is cast to Long, so list primary keys are expected to
                    // be longs.
                    showTaskDetail((Long) getFocusRowPkId());
                    break;
                case "billcal":
                    toBillCalList();
                    break;
                default:
                    break;
            }
        }
    }

    private void reCalculate() {
        BillList billList = this.getControl("billlistap");
        ListSelectedRowCollection selectedRows = billList.getSelectedRows();
        // Exactly one row must be selected; zero or several rows stop here with a tip.
        if (CollectionUtils.isEmpty(selectedRows) || selectedRows.size() > 1) {
            getView().showTipNotification(ResManager
                    .loadKDString("目前支持单选操作。", "CalculateResultList_0", "wtc-wtte-formplugin", new Object[0]));
            return;
        }
        Long oldTaskId = (Long) selectedRows.get(0).getPrimaryKeyValue();
        //查询核算历史
        DynamicObject qtCal = QTAccountModeHelper.getDeductChainDao()
                .loadDynamicObject(new QFilter("id", "=", selectedRows.get(0).getPrimaryKeyValue()));
        // A record that cannot be loaded ends silently; a record without a task is reported as an
        // error.
        if (!HRObjectUtils.isEmpty(qtCal)) {
            DynamicObject task = qtCal.getDynamicObject("taskid");
            if (HRObjectUtils.isEmpty(task)) {
                getView().showErrorNotification(ResManager.loadKDString("不存在核算任务，无法重新核算。", "CalculateResultList_1", "wtc-wtte-formplugin", new Object[0]));
                return;
            }
            Long creatorId = WTCDynamicObjectUtils.getBaseDataId(qtCal, "creator");
            long currUserId = RequestContext.get().getCurrUserId();
            // Only the creator may recalculate: a creator id of 0 (no creator) or any id other
            // than the current user's is rejected.
            if (creatorId == 0L || creatorId != currUserId) {
                getView().showErrorNotification(ResManager.loadKDString("只能重算自己创建的定额核算。", "QTCalculateListPlugin_1",
                        "wtc-wtte-formplugin", new Object[0]));
                return;
            }
            //启动核算任务
            Map<String, Object> envParams = new HashMap<>(16);
            // These parameters tell the progress view that this is a recalculation started from
            // the list and which task it replaces. They also carry the description and account
            // mode B. The callback id taskCallBack is what closedCallBack matches afterwards.
            envParams.put("enterType", "listRecalculation");
            envParams.put("oldTaskId", oldTaskId);
            CloseCallBack closeCallBack = new CloseCallBack(this, "taskCallBack");
            envParams.put("closeCallBack", closeCallBack);
            envParams.put("desc", getDesc(qtCal));
            envParams.put("accountmode", getAccountModeByPageId());
            WTCDistributeTaskHelper.showProgress(getView(), closeCallBack,
                    ResManager.loadKDString("定额扣减", "QTDCCalculateListPlugin_0", "wtc-wtte-formplugin",
                            new Object[0]),
                    "wtte_qttie", envParams);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);

        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Closing a message box raised with the id recal refreshes the list so the record shows
        // its current state.
        if ("recal".equals(callBackId)) {
            getView().invokeOperation("refresh");
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // Both the recal id and the taskCallBack id set in reCalculate refresh the list. For
        // taskCallBack the page cache, wrapped in HRPageCache, is also passed with false to
        // QTTaskFormProcessorService.handleMsg4callback to handle the task's messages.
        if (HRStringUtils.equals("recal", actionId)) {
            getView().invokeOperation("refresh");
        } else if (HRStringUtils.equals(actionId, "taskCallBack")) {
            getView().invokeOperation("refresh");
            QTTaskFormProcessorService.handleMsg4callback(new HRPageCache(getPageCache()), this.getView(), false);
        }
    }

    @Override
    @SuppressWarnings("squid:MethodCyclomaticComplexity")
    public void billListHyperLinkClick(HyperLinkClickArgs args) {

        super.billListHyperLinkClick(args);
        String fieldName = args.getFieldName();
        BillListHyperLinkClickEvent clickEvent = (BillListHyperLinkClickEvent) args.getHyperLinkClickEvent();
        Long rowId = (Long) clickEvent.getCurrentRow().getPrimaryKeyValue();
        // A row key of null or 0 means no calculation task was created for the row. Only a tip is
        // shown, and the event is not cancelled at this point.
        if (HRObjectUtils.isEmpty(rowId) || rowId == 0L) {
            getView().showTipNotification(ResManager
                    .loadKDString("核算任务未创建。", "CalculateResultList_3", "wtc-wtte-formplugin", new Object[0]));
            return;
        }
        // Cancelling suppresses the default hyperlink action, so only the log view opened below
        // appears.
        args.setCancel(true);
        DynamicObject resultDy = QTAccountModeHelper.getDeductChainDao().loadDynamicObject(new QFilter[]{new QFilter("id", "=", rowId)});
        // The record must point to a task with a nonzero id before any log can be shown.
        if (HRObjectUtils.isEmpty(resultDy.getLong("taskid.id")) || 0L == resultDy.getLong("taskid.id")) {
            getView().showTipNotification(ResManager.loadKDString("所选核算任务存在异常。", "CalculateResultList_5", "wtc-wtte-formplugin", new Object[0]));
            return;
        }
        String version = resultDy.getString("version");
        // The version column opens the log on the accounttab tab. The count columns open the tab
        // mapped in FIELD_MAPPING; for example, taskid_failedattperson opens failaccounttab. Every
        // call passes account mode B and the record's version.
        switch (fieldName) {
            case "version":
                QTCalculateService.showQTCalculateLog(resultDy.getLong("taskid.id"), "B", "accounttab", version, getView());
                break;
            case "taskid_runattperson":
            case "taskid_succeedattperson":
            case "taskid_failedattperson":
            case "taskid_notrunattperson":
                String tabKey = FIELD_MAPPING.get(fieldName);
                QTCalculateService.showQTCalculateLog(resultDy.getLong("taskid.id"), "B", tabKey, version, getView());
                break;
            default:
                break;

        }

    }

    /**
     * 打开 新建核算页面
     */
    private void newCalculate() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setFormId(getAddNewCalPageId());
        List<Long> selectedMainOrgIds = getSelectedMainOrgIds();
        // The new calculation page receives the first selected main organization as its org
        // parameter, or 0 when none is selected.
        Long orgId = 0L;
        if (!selectedMainOrgIds.isEmpty()) {
            orgId = selectedMainOrgIds.get(0);
        }
        parameter.setCustomParam("org", orgId);
        parameter.setCloseCallBack(new CloseCallBack(this, "new_account"));
        getView().showForm(parameter);
    }

    private void showTaskDetail(Long rowId) {
        DynamicObject dynamicObject = QTAccountModeHelper.getDeductChainDao().queryOriginalOne("taskid,version", rowId);
        // If no record is found, the detail view still opens with task id 0 and a single-space
        // version for the caption.
        long taskId = dynamicObject == null ? 0L : dynamicObject.getLong("taskid");
        String version = dynamicObject == null ? " " : dynamicObject.getString("version");
        String caption = TaskDetailShowUtils.genCaption(version);
        TaskDetailShowUtils.showTaskDetail(getView(), "wtte_qttietaskview", taskId, "wtte_qttie",
                caption);
    }

    /**
     * 获取重算描述字段内容
     *
     * @param calResult 核算结果行
     * @return 重算描述字段的填充内容
     */
    private String getDesc(DynamicObject calResult) {
        String version = calResult.getString("version");
        // A version that compares equal to null gives an empty description. Otherwise the
        // localized text is filled with the version, so the description names the version being
        // recalculated.
        return HRStringUtils.equalsIgnoreCase(version, null)
                ? ""
                : ResManager.loadKDString("重算%s。", "CalculateResultList_4", "wtc-wtte-formplugin", new Object[] { version });
    }

    private String getAddNewCalPageId() {
        return "wtte_qtadddeductcal";
    }

    private String getAccountModeByPageId() {
        // Fixed account mode code B, sent with the recalculation parameters; the log calls in
        // billListHyperLinkClick pass the same literal.
        return "B";
    }

    /**
     * Uses the same single-row rule as reCalculate. A record that cannot be loaded returns
     * silently, and a record without a task is reported as an error.
     */
    private void terminateTask() {
        BillList billList = this.getControl("billlistap");
        ListSelectedRowCollection selectedRows = billList.getSelectedRows();
        if (CollectionUtils.isEmpty(selectedRows) || selectedRows.size() > 1) {
            getView().showTipNotification(ResManager
                    .loadKDString("目前支持单选操作。", "CalculateResultList_0", "wtc-wtte-formplugin", new Object[0]));
            return;
        }
        //查询核算历史
        DynamicObject calResult = QTAccountModeHelper.getDeductChainDao()
                .loadDynamicObject(new QFilter("id", "=", selectedRows.get(0).getPrimaryKeyValue()));
        if (null == calResult) {
            return;
        }
        DynamicObject task = calResult.getDynamicObject("taskid");
        if (null == task) {
            getView().showErrorNotification(ResManager.loadKDString("不存在核算任务，无法终止。", "CalculateResultList_7", "wtc-wtte-formplugin", new Object[0]));
            return;
        }

        // Termination requires tietaskstatus to equal the RUNNING code. Any other status shows the
        // error with RUNNING's description filled in, and no task is stopped.
        if (!WTCTaskStatus.RUNNING.getCode().equals(calResult.getString("tietaskstatus"))) {
            getView().showErrorNotification(
                    String.format(AttSettleKDString.getOnlyTasksWithTaskStatusInProgressCanBeTerminatedTips(), WTCTaskStatus.RUNNING.getDesc()));
            return;
        }
        // The terminating message is shown first, then the stop request is sent for the task id
        // under the wtte_qttie task type.
        getView().showMessage(AttSettleKDString.getTaskIsTerminatingTips());
        WTCDistributeTaskHelper.terminateTask(task.getLong("id"), "wtte_qttie");
    }

    private void toBillCalList() {
        // Opens the wtte_billincrcalclog list in a new main tab with no filter or parameters from
        // this list.
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setBillFormId("wtte_billincrcalclog");
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        getView().showForm(listShowParameter);
    }
}
