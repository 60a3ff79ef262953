/*
 * Backs the calculation-result list (wtte_calresult). Rows are sorted newest task first, and a
 * custom provider fills each page. After a toolbar operation succeeds, its key picks one action:
 * open a new calculation form, rerun one result owned by the current user, terminate a running
 * task, show task detail, or open the invalid exchange-bill list. Clicking a hyperlink column
 * checks the row, then stores a tab key in the page cache. beforeShowBill reads and clears that key
 * when the bill opens and shows the bill in view mode on that tab. When the progress dialog closes
 * with "taskCallBack", the list refreshes and the task's messages are shown.
 */
package kd.wtc.wtte.formplugin.web.attcalculate;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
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
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.guava.ImmutableMapUtil;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.task.view.TaskDetailShowUtils;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtte.business.attcalculate.TieTaskFormProcessorService;
import kd.wtc.wtte.common.constants.AttSettleKDString;
import kd.wtc.wtte.common.constants.IAttCalculateConstants;

/**
 * description: 核算结果列表
 *
 */
public final class CalculateResultList extends HRDataBaseList implements IAttCalculateConstants {

    /**
     * Shared static helper bound to wtte_calresult; every action reloads the clicked or selected
     * row by id through it.
     */
    private static final HRBaseServiceHelper RESULT_HELPER = new HRBaseServiceHelper("wtte_calresult");
    /**
     * Maps a hyperlink column to the tab the opened bill should show; "version" and
     * "taskid_runattperson" both lead to "accounttab". A column missing from the map gives null,
     * and that click is left to the base behaviour.
     */
    private static final Map<String, String> FIELD_MAPPING = ImmutableMapUtil.of(
            "version", "accounttab",
            "taskid_succeedattperson", "successaccounttab",
            "taskid_failedattperson", "failaccounttab",
            "taskid_notrunattperson", "notaccounttab",
            "taskid_runattperson", "accounttab");


    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        // Set after the base filter setup; the sort uses the linked task's start date, latest
        // first.
        event.setOrderBy("taskid_startdate desc");
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // Each page is then loaded with the extra task field, the formatted cost and the link text
        // described in CalculateResultListProvider.
        args.setListDataProvider(new CalculateResultListProvider());
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        addItemClickListeners(new String[]{"_toolbar_"});
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult operationResult = args.getOperationResult();
        String operateKey = args.getOperateKey();
        // Nothing happens unless the operation returned a result and that result succeeded.
        if (Objects.nonNull(operationResult) && operationResult.isSuccess()) {
            switch (operateKey) {
                case "newcal":
                    // 1.新核算
                    newCalculate();
                    break;
                case "recal":
                    // 2.重新核算
                    reCalculate();
                    break;
                case "stop":
                    //3.终止选中任务
                    terminateTask();
                    break;
                case "taskdetail":
                    //4.查看任务详情
                    long rowId = (Long) getFocusRowPkId();
                    DynamicObject resultDy = RESULT_HELPER.loadDynamicObject(new QFilter[]{new QFilter("id", "=", rowId)});
                    String version = resultDy.getString("version");
                    String caption = TaskDetailShowUtils.genCaption(version);
                    TaskDetailShowUtils.showTaskDetail(getView(), "wtte_tietaskview", rowId, "wtte_tie", caption);
                    break;
                case "showunvalidexbilllist":
                    // 5.查看无效调班单
                    showUnValidExBillList();
                    break;
                default:
                    break;
            }

        }

    }

    /*
    查看无效调班单列表
     */
    private void showUnValidExBillList() {
        final ListShowParameter listShowParameter = new ListShowParameter();
        // The page id joins this list's page id with the form id, so the opened list's id is tied
        // to this list page.
        listShowParameter.setPageId(this.getView().getPageId() + "wtp_invalidexbill");
        listShowParameter.setBillFormId("wtp_invalidexbill");
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        getView().showForm(listShowParameter);
    }

    /**
     * 只能重算自己的 只能单选重算
     */
    private void reCalculate() {
        BillList billList = this.getControl("billlistap");
        ListSelectedRowCollection selectedRows = billList.getSelectedRows();

        // Exactly one row must be selected; none or several shows a tip and stops.
        if (CollectionUtils.isEmpty(selectedRows) || selectedRows.size() > 1) {
            getView().showTipNotification(ResManager.loadKDString("目前支持单选操作。", "CalculateResultList_0", "wtc-wtte-formplugin", new Object[0]));
            return;
        }
        // The selected result row's primary key is sent to the task as oldTaskId; it falls back to
        // 0 when there is no first element.
        final Long oldTaskId = (Long) (WTCCollectionIndexUtil.getEleFromList(selectedRows, 0).isPresent()
                ? WTCCollectionIndexUtil.getEleFromList(selectedRows, 0).get().getPrimaryKeyValue() : Long.valueOf(0L));

        // Reloads that same row so its creator, task and version can be checked.
        DynamicObject calResult = RESULT_HELPER.loadDynamicObject(new QFilter("id", "=",
                (Long) (WTCCollectionIndexUtil.getEleFromList(selectedRows, 0).isPresent()
                        ? WTCCollectionIndexUtil.getEleFromList(selectedRows, 0).get().getPrimaryKeyValue() : Long.valueOf(0L))));

        // 返回值判断
        if (HRObjectUtils.isEmpty(calResult)) {
            // A missing record ends the action without any notification.
            return;
        }

        DynamicObject task = calResult.getDynamicObject("taskid");
        if (HRObjectUtils.isEmpty(task)) {
            this.getView().showErrorNotification(ResManager.loadKDString("不存在核算任务，无法重新核算。", "CalculateResultList_1", "wtc-wtte-formplugin", new Object[0]));
            return;
        }

        Long creatorId = WTCDynamicObjectUtils.getBaseDataId(calResult, "creator");
        long currUserId = RequestContext.get().getCurrUserId();

        // A creator id of 0 counts as no owner and is refused, like any other user's record.
        // Example: creator 1001 and current user 1002 gives the error.
        if (creatorId.longValue() == 0L || creatorId.longValue() != currUserId) {
            this.getView().showErrorNotification(ResManager.loadKDString("只能重算自己创建的考勤核算。", "CalculateResultList_2", "wtc-wtte-formplugin", new Object[0]));
            return;
        }
        // enterType marks this as a list recalculation. The close callback travels both in the
        // parameters and to showProgress; when the dialog closes, closedCallBack gets
        // "taskCallBack".
        Map<String, Object> envParams = new HashMap<>(16);
        envParams.put("enterType", "listRecalculation");
        envParams.put("oldTaskId", oldTaskId);
        CloseCallBack closeCallBack = new CloseCallBack(this, "taskCallBack");
        envParams.put("closeCallBack", closeCallBack);
        // For version "V3", desc becomes "重算V3。"; a null version gives an empty string.
        envParams.put("desc", getDesc(calResult));
        WTCDistributeTaskHelper.showProgress(this.getView(), closeCallBack, ResManager.loadKDString("考勤核算", "CalculateResultList_6", "wtc-wtte-formplugin", new Object[0]), "wtte_tie", envParams);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        final String callBackId = messageBoxClosedEvent.getCallBackId();
        // A message box closed with id "recal" only reloads the list.
        if ("recal".equals(callBackId)) {
            this.getView().invokeOperation("refresh");
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // "recal" and "taskCallBack" both refresh the list. Only "taskCallBack" also shows the
        // task's messages, which are read through the page cache.
        if (HRStringUtils.equals("recal", actionId)) {
            this.getView().invokeOperation("refresh");

        } else if (HRStringUtils.equals(actionId, "taskCallBack")) {
            //刷新并弹窗提示
            this.getView().invokeOperation("refresh");
            TieTaskFormProcessorService.handleMsg4callback(new HRPageCache(this.getPageCache()), getView(), false);
        }

    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        String fieldName = args.getFieldName();
        String tabKey = FIELD_MAPPING.get(fieldName);
        if (WTCStringUtils.isNotEmpty(tabKey)) {
            BillListHyperLinkClickEvent clickEvent = (BillListHyperLinkClickEvent) args.getHyperLinkClickEvent();

            // 如果当前行主键为空，提示并取消
            Long rowId = (Long) clickEvent.getCurrentRow().getPrimaryKeyValue();

            // A row with a null or 0 key cancels the link, so no bill opens.
            if (HRObjectUtils.isEmpty(rowId) || rowId.longValue() == 0L) {
                args.setCancel(true);
                this.getView().showTipNotification(ResManager.loadKDString("核算任务未创建。", "CalculateResultList_3", "wtc-wtte-formplugin", new Object[0]));
                return;
            }
            DynamicObject resultDy = RESULT_HELPER.loadDynamicObject(new QFilter[]{new QFilter("id", "=", rowId)});
            // A result that no longer loads, or has no linked task id, is cancelled the same way.
            if (null == resultDy || HRObjectUtils.isEmpty(resultDy.getLong("taskid.id")) || 0L == resultDy.getLong("taskid.id")) {
                args.setCancel(true);
                this.getView().showTipNotification(ResManager.loadKDString("所选核算任务存在异常。","CalculateResultList_5", "wtc-wtte-formplugin", new Object[0]));
                return;
            }
            // beforeShowBill picks this up when the link opens the bill, and clears it, so a later
            // bill opened another way keeps its own tab and status.
            getView().getPageCache().put("tabKey", tabKey);
        }
    }



    private void newCalculate() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setFormId("wtte_attcalculate");
        parameter.setCustomParam("opstatus", "new");
        parameter.setCustomParam("source", "1");
        // Uses the first selected main organization, or 0 when none is selected.
        List<Long> selectedMainOrgIds = getSelectedMainOrgIds();
        Long orgId = 0L;
        if (!selectedMainOrgIds.isEmpty()) {
            orgId = selectedMainOrgIds.get(0);
        }

        parameter.setCustomParam("org", orgId);
        parameter.setCloseCallBack(new CloseCallBack(this, "new_account"));
        getView().showForm(parameter);
    }

    private String getDesc(DynamicObject calResult) {
        String version = calResult.getString("version");

        // HRStringUtils.equalsIgnoreCase with null matches only a null version, which gives an
        // empty description.
        return HRStringUtils.equalsIgnoreCase(version, null) ? "" : ResManager.loadKDString("重算%s。", "CalculateResultList_4", "wtc-wtte-formplugin", new Object[]{version});
    }

    //分布式任务增加终止功能，当任务状态处于执行中时可终止任务
    private void terminateTask() {
        BillList billList = this.getControl("billlistap");
        ListSelectedRowCollection selectedRows = billList.getSelectedRows();

        if (CollectionUtils.isEmpty(selectedRows) || selectedRows.size() > 1) {
            getView().showTipNotification(ResManager.loadKDString("目前支持单选操作。", "CalculateResultList_0", "wtc-wtte-formplugin", new Object[0]));
            return;
        }

        // Loads the selected row by its key, or by 0 when no first element is found.
        DynamicObject calResult = RESULT_HELPER.loadDynamicObject(new QFilter("id", "=",
                WTCCollectionIndexUtil.getEleFromList(selectedRows, 0).isPresent()
                        ? WTCCollectionIndexUtil.getEleFromList(selectedRows, 0).get().getPrimaryKeyValue() : Long.valueOf(0L)));
        // If no record is found, nothing happens and no message is shown.
        if (null != calResult) {
            DynamicObject task = calResult.getDynamicObject("taskid");
            if (null == task) {
                this.getView().showErrorNotification(ResManager.loadKDString("不存在核算任务，无法终止。", "CalculateResultList_7", "wtc-wtte-formplugin", new Object[0]));
                return;
            }
            //"执行中"
            if (!WTCTaskStatus.RUNNING.getCode().equals(calResult.getString("tietaskstatus"))) {
                // Only results whose stored tietaskstatus equals the RUNNING code can be stopped;
                // the message names that status by its description.
                this.getView().showErrorNotification(String.format(AttSettleKDString.getOnlyTasksWithTaskStatusInProgressCanBeTerminatedTips(),
                        WTCTaskStatus.RUNNING.getDesc()));
                return;
            }
            // The "terminating" message appears before the request is sent. The task is identified
            // by the result id and the wtte_tie type.
            this.getView().showMessage(AttSettleKDString.getTaskIsTerminatingTips());
            WTCDistributeTaskHelper.terminateTask(calResult.getLong("id"), "wtte_tie");
        }
    }


    @Override
    public void beforeShowBill(BeforeShowBillFormEvent args) {
        super.beforeShowBill(args);
        String tabKey = getView().getPageCache().get("tabKey");
        getView().getPageCache().remove("tabKey");
        BillOperationStatus billStatus = args.getParameter().getBillStatus();

        // Only existing bills are affected, and only when the link just clicked stored a tab key;
        // they open read-only on that tab.
        if (BillOperationStatus.ADDNEW != billStatus && WTCStringUtils.isNotEmpty(tabKey)) {
            BillShowParameter parameter = args.getParameter();
            parameter.setCustomParam("tabKey", tabKey);
            parameter.setStatus(OperationStatus.VIEW);
        }
    }
}
