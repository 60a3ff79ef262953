/*
 * Backs the attendance-settlement list view. Its handlers fire around list loading and operations.
 * Before an operation runs, it checks that "replay" and "stop" are allowed. After one succeeds, it
 * sends the operation to quick settlement shortcuts, task stop, re-run, or the quick-sum dialogs.
 * Confirm and close callbacks finish the two-step flows: a confirm box leads to settleShortCut,
 * and a closed child form leads to a list refresh or a detail view. Single-row actions always read
 * the first selected or focused row's "wtte_settle" record by primary key before deciding.
 */
package kd.wtc.wtte.formplugin.web.settle;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.business.calreport.TaskFormSupport;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.task.view.TaskDetailShowUtils;
import kd.wtc.wtbs.business.util.WTCOrgUtils;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtte.business.settle.AttSettleQueryServiceImpl;
import kd.wtc.wtte.business.settle.SettleFormService;
import kd.wtc.wtte.business.settle.task.SettleTaskHandleService;
import kd.wtc.wtte.common.constants.AttSettleConstants;
import kd.wtc.wtte.common.constants.AttSettleKDString;
import kd.wtc.wtte.common.enums.attsettle.SettleStatusEnum;
import kd.wtc.wtte.common.enums.attsettle.SettleTypeEnum;

/**
 * @Description 考勤结算列表
 */
public final class AttSettleBaseList extends HRDataBaseList {

    /**
     * 字段名
     */
    private static final String TASK_FAILEDATTPERSON = "task.failedattperson";
    /**
     * Dotted paths read fields of the linked task record through the settlement query.
     */
    private static final String TASK_TASKSTATUS = "task.taskstatus";
    /**
     * Columns loaded for the replay checks; all three checks in checkDataReplay read from this one
     * query result.
     */
    private static final String SETTLESTATUS_TASK_TASKSTATUS_TASK_FAILEDATTPERSON_CREATOR =
            "settlestatus, task.taskstatus, task.failedattperson, creator";

    /**
     * 视图名
     */
    private static final String ACCOUNTTAB = "accounttab";
    /**
     * Each hyperlink field key below is paired with the tab key opened when that field is clicked
     * in billListHyperLinkClick.
     */
    private static final String TASK_RUNATTPERSON = "task_runattperson";
    private static final String NOTACCOUNTTAB = "notaccounttab";
    private static final String TASK_NOTRUNATTPERSON = "task_notrunattperson";
    private static final String FAILACCOUNTTAB = "failaccounttab";
    private static final String FAILEDATTPERSON = "task_failedattperson";
    private static final String SUCCESSACCOUNTTAB = "successaccounttab";
    private static final String TASK_SUCCEEDATTPERSON = "task_succeedattperson";
    /**
     * Raw task time cost, read as a long and turned into display text for the costtime property.
     */
    private static final String TASK_TIMECOST = "task.timecost";
    /**
     * Extra string property added to the rows at load time; it is not a stored field.
     */
    private static final String COSTTIME = "costtime";
    /**
     * Action id for the form opened by settleOp; closedCallBack refreshes the list when it comes
     * back.
     */
    private static final String REFRESH_LIST_CLOSE_BACK = "refreshlist";

    /**
     * Wraps the default provider so each loaded page carries a formatted cost-time column next to
     * the stored data.
     */
    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        // 为列表行追加耗时展示字段
        args.setListDataProvider(new ListDataProvider() {
            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                // The page comes from the default provider, with its paging by start and limit
                // unchanged.
                DynamicObjectCollection rowDys = super.getData(start, limit);
                // The property is added once, through the first row's entity type, so that the
                // later set calls have a costtime property to write to; an empty page skips this
                // and the loop below does nothing.
                if (!rowDys.isEmpty()) {
                    rowDys.get(0).getDataEntityType().getProperties()
                            .add(new DynamicSimpleProperty(AttSettleBaseList.COSTTIME, String.class, ""));
                }
                rowDys.forEach(rowDy -> {
                    // Rows without a task property are left untouched, so their costtime keeps the
                    // empty default.
                    if (rowDy.containsProperty("task")) {
                        long timeCost = rowDy.getLong(AttSettleBaseList.TASK_TIMECOST);
                        rowDy.set(AttSettleBaseList.COSTTIME,
                                TaskFormSupport.getInstance().getTimeCostStr(timeCost));
                    }
                });
                return rowDys;
            }
        });
    }

    /**
     * The column hook is used only to hide the freeze buttons before the list renders.
     */
    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        // 参数 系统参数的冻结功能是否可用（该参数关闭后，按钮不展示）
        Boolean frozenOpen = SystemParamQueryUtil.isFrozenOpen();
        // Only an explicit FALSE hides the buttons; a null parameter value leaves them visible.
        if (Boolean.FALSE.equals(frozenOpen)) {
            this.getView().setVisible(Boolean.FALSE, "button_frozen", "button_unfrozen");
        }
    }

    /**
     * Runs before the operation executes, so the checks can still stop it by cancelling args.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        String operateKey = ((FormOperate) args.getSource()).getOperateKey();

        if ("replay".equals(operateKey)) {
            // 重新计算校验
            checkDataReplay(args);
        } else if ("stop".equals(operateKey)) {
            // 终止校验
            checkDataStop(args);
        }
    }

    /**
     * 终止校验
     *
     * @param args
     */
    private void checkDataStop(BeforeDoOperationEventArgs args) {
        // 服务帮助类
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtte_settle");

        // 选择行集合为空
        if (CollectionUtils.isEmpty(this.getSelectedRows())) {
            return;
        }

        // 取选择行的第一行主键，查询任务状态
        DynamicObject settleDy = helper.queryOne(TASK_TASKSTATUS,
                this.getSelectedRows().get(0).getPrimaryKeyValue());

        // Only the first selected row's task is checked, even when several rows are selected.
        if (!WTCTaskStatus.RUNNING.getCode().equals(settleDy.getString(TASK_TASKSTATUS))) {
            this.getView()
                    .showErrorNotification(String.format(
                            AttSettleKDString.getOnlyTasksWithTaskStatusInProgressCanBeTerminatedTips(),
                            WTCTaskStatus.RUNNING.getDesc()));

            // Cancelling here stops the stop operation, so afterDoOperation never reaches
            // terminateSettleTask.
            args.setCancel(true);
            return;
        } else {
            // A running task passes: the message is shown and the operation goes on to
            // afterDoOperation.
            this.getView().showMessage(AttSettleKDString.getTaskIsTerminatingTips());
        }
    }

    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        final String operateKey = args.getOperateKey();
        // A failed result skips all follow-up; a null result counts as success and falls through
        // to the switch.
        if (args.getOperationResult() != null && !args.getOperationResult().isSuccess()) {
            return;
        }
        switch (operateKey) {
            // The six quick settlement keys share one handler, which maps the key to a
            // SettleTypeEnum.
            case "frozen":
            case "unfrozen":
            case "lock":
            case "unlock":
            case "storage":
            case "unstorage":
                settleOp(operateKey);
                break;
            case "stop":
                // 终止
                terminateSettleTask();
                break;
            case "replay":
                // 重新计算
                DynamicObject newSettleDy =
                        SettleFormService.getInstance().reExecute(this, this.getView(), this.getFocusRowPkId(), this.getPageCache());
                // The new task id is kept in the page cache under "taskId" for later handlers on
                // this page.
                if (newSettleDy != null) {
                    this.getPageCache().put("taskId", String.valueOf(newSettleDy.getLong("task.id")));
                }
                break;
            case "flowdiagram":
                SettleFormService.getInstance().showSettleProcessCase(this.getView());
                break;
            case "taskdetail":
                this.showSettleTaskDetail();
                break;
            case "total":
                // 快速汇总
                quickSum();
                break;
            case "sumandpush":
                // 快速汇总并提交
                quickSumAndSubmit();
                break;
            default:
                break;
        }
    }

    /**
     * Chooses between the full settlement form and a one-row shortcut, based on whether the first
     * selected row can be loaded.
     */
    private void settleOp(String operateKey) {
        CloseCallBack closeCallBack = new CloseCallBack(this, REFRESH_LIST_CLOSE_BACK);
        // 快捷操作，先根据当前行获取默认的组织和计算期间
        Optional<ListSelectedRow> firstRow = WTCCollectionIndexUtil.getEleFromList(this.getSelectedRows(), 0);
        // With no rows selected, pkVal stays null, settleDy stays null, and the full form path is
        // taken.
        Object pkVal = firstRow.map(ListSelectedRow::getPrimaryKeyValue).orElse(null);
        DynamicObject settleDy = null;
        if (pkVal != null) {
            HRBaseServiceHelper wtteSettleHelper = new HRBaseServiceHelper("wtte_settle");
            settleDy = wtteSettleHelper.queryOne("number, settletype, settlemode, settleperiod", pkVal);
        }
        SettleTypeEnum settleTypeEnum = SettleTypeEnum.getSettleTypeByOpKey(operateKey);
        // With no row record, the form opens for the org ids selected in the list's "org" filter,
        // and its closing refreshes the list.
        if (settleDy == null) {
            this.getView().showForm(SettleFormService.getInstance()
                    .genShowAttSettleFormPage(settleTypeEnum.getFormId(),
                            settleTypeEnum,
                            WTCOrgUtils.getDefaultSelectOrgIds((ListView) this.getView(), "org"), closeCallBack));
        } else {
            boolean verifyFailed = SettleFormService.getInstance().verifyShortCutSettleType(this.getView(),
                    settleDy.getString("settletype"), settleDy.getString("settlemode"), settleDy);
            // A true result ends the shortcut here, and no confirm box is shown.
            if (verifyFailed) {
                return;
            }
            // The confirm callback id is the type's op key; confirmCallBack turns it back into the
            // same SettleTypeEnum with getSettleTypeByOpKey.
            this.getView().showConfirm(
                    AttSettleKDString
                            .getShortCutSettleTaskConfirmTips(settleDy.getString("number"),
                            settleTypeEnum.getMsg().getDescription()), "", MessageBoxOptions.OKCancel,
                    ConfirmTypes.Default, new ConfirmCallBackListener(settleTypeEnum.getOpKey(), this));
        }
    }

    /**
     * Same checks and dialog as quickSum, but opens the push form and uses the push variants of
     * the error messages.
     */
    private void quickSumAndSubmit() {
        this.doQuickOp(true);

    }

    private void quickSum() {
        this.doQuickOp(false);
    }

    /**
     * Runs three checks in order over all selected settlements, stopping at the first failure. If
     * all pass, it opens a modal quick-sum form on the parent view, scoped to the first
     * settlement.
     */
    private void doQuickOp(boolean isPush) {
        ListSelectedRowCollection selectedRows = ((ListView) getView()).getSelectedRows();
        List<Object> pkValues = selectedRows.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList());

        DynamicObject[] settleDys = AttSettleQueryServiceImpl.getInstance()
                .queryAttSettle("settletype, settlestatus, settleperiod, task, org", pkValues,
                        null);
        // No selection, or no records found, ends the operation quietly with no message.
        if (settleDys == null || settleDys.length == 0) {
            return;
        }
        //校验1:密封归档的考勤结算任务可执行
        boolean allDataIsStorage = Arrays.stream(settleDys)
                .allMatch(settleDy -> SettleTypeEnum.STORAGE.getSettleType().equals(settleDy.getString("settletype")));
        // Every selected record must have the storage settle type; for example, three rows with
        // one of another type show an error and open nothing.
        if (!allDataIsStorage) {
            this.getView()
                    .showErrorNotification(isPush ? AttSettleKDString.getSealedSumPushTips() : AttSettleKDString
                            .getOnlySupportsSummarizingSealedTaskTips());

            return;
        }
        //校验2:结算状态为结算成功、部分成功的任务可执行
        boolean allDataIsSuccessOrPartSuccess = Arrays.stream(settleDys)
                .allMatch(settleDy -> SettleStatusEnum.SETTLEMENTSUCCEEDED.getSettleStatus()
                        .equals(settleDy.getString("settlestatus")) || SettleStatusEnum.PARTIALLYSUCCESSFUL.getSettleStatus()
                        .equals(settleDy.getString("settlestatus")));
        // Each record must be settlement-succeeded or partially successful; a single failed record
        // blocks the whole selection.
        if (!allDataIsSuccessOrPartSuccess) {
            this.getView()
                    .showErrorNotification(isPush ? AttSettleKDString.getSuccessPartSuccessSumPushTips() : AttSettleKDString
                            .getOnlySupportsSumSuccessfulOrPartiallySuccessfulTasksTips());
            return;
        }

        //校验3：校验细节-快速汇总/汇总并提交权限
        boolean hasPerm = PermissionServiceHelper.checkPermission(UserServiceHelper.getCurrentUserId(), getView().getFormShowParameter().getCheckRightAppId(), "wtis_payatttask", "47156aff000000ac");
        if (!hasPerm) {
            this.getView()
                    .showErrorNotification(isPush ? AttSettleKDString.getNoSumPushPermTips() : AttSettleKDString.getNoSumFunctionPermissionTips());
            return;
        }

        IFormView curGuideMenuView = this.getView().getParentView();
        // Without a parent view there is nowhere to open the dialog, so it stops after the checks,
        // with no message.
        if (null == curGuideMenuView) {
            return;
        }
        // 向引导菜单传递业务处理标识并刷新
        curGuideMenuView.getFormShowParameter().setCustomParam("flow_cusparam", "wtis_payatttask");
        // The custom parameter is set before the refresh so the refreshed parent sees
        // "flow_cusparam"; sendFormAction pushes that change to the parent page.
        curGuideMenuView.invokeOperation("refresh");
        this.getView().sendFormAction(curGuideMenuView);

        // 打开弹窗
        DynamicObject settleDy = settleDys[0];
        // Only the first settlement supplies the task, period and org, even when several rows
        // passed the checks.
        long taskId = settleDy.getLong("task");

        // Only task details in the success state give attendance files to the dialog.
        QFilter qFilter = new QFilter("taskdetailstate", "=", WTCTaskDetailStatus.SUCCESS);

        DynamicObject[] settleTaskDetails = AttSettleQueryServiceImpl.getInstance()
                .queryAttSettleTaskDetail("attfile, attfileboid", Lists.newArrayList(taskId), qFilter);
        // Collecting into a set drops repeated file ids from details that share one attfile.
        Set<Long> attFileVerIds = Arrays.stream(settleTaskDetails)
                .map(detail -> detail.getLong("attfile"))
                .collect(Collectors.toSet());

        String formId = isPush ? "wtis_quicksumpush" : "wtis_quicksum";
        FormShowParameter formParam = new FormShowParameter();
        formParam.setFormId(formId);
        formParam.setCustomParam("sourceFormId", "wtte_settle");
        formParam.setCustomParam("period", settleDy.getLong("settleperiod"));
        formParam.setCustomParam("org", settleDy.getLong("org"));
        formParam.setCustomParam("attfileid", attFileVerIds);
        // The close callback is bound by class name to a handler outside this list, using the form
        // id as action id, so this list's closedCallBack does not receive it.
        formParam.setCloseCallBack(new CloseCallBack("kd.wtc.wtis.fromplugin.web.integration.AttDataGenerateList", formId));
        formParam.getOpenStyle().setShowType(ShowType.Modal);
        // The parent page id is built from the parent view's page id plus a fixed suffix constant.
        String attDataGenListPageId = curGuideMenuView.getPageId() + AttSettleConstants.WTIS_PAYATTTASK_GUIDEMENUSET_ID;
        formParam.setParentPageId(attDataGenListPageId);
        curGuideMenuView.showForm(formParam);
        // This second sendFormAction pushes the showForm on the parent view to the client.
        this.getView().sendFormAction(curGuideMenuView);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        MessageBoxResult result = messageBoxClosedEvent.getResult();
        // Only a Yes result acts; cancelling the confirm box from settleOp does nothing.
        if (MessageBoxResult.Yes == result) {
            final String callBackId = messageBoxClosedEvent.getCallBackId();
            SettleTypeEnum settleTypeEnum = SettleTypeEnum.getSettleTypeByOpKey(callBackId);
            // Callback ids that do not map to a settle type are ignored here.
            if (settleTypeEnum != null) {
                // 快捷操作（冻结/解冻/锁定/解锁/封存/解封）
                Optional<ListSelectedRow> firstRow = WTCCollectionIndexUtil.getEleFromList(this.getSelectedRows(), 0);
                Object pkVal = firstRow.map(ListSelectedRow::getPrimaryKeyValue).orElse(null);
                // The shortcut runs on the first selected row at the time the box closes, with
                // null as the last argument.
                SettleFormService.getInstance().settleShortCut(this, this.getView(), pkVal, settleTypeEnum, null);
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        final String actionId = closedCallBackEvent.getActionId();
        switch (actionId) {
            // This id comes from the form opened by settleOp.
            case REFRESH_LIST_CLOSE_BACK:
                ListView view = (ListView) this.getView();
                view.refresh();
                break;
            case "task":
                SettleFormService.getInstance().settleTaskEndCloseBack(this.getPageCache(), this.getView(), this, true);
                break;
            case "showdetailcallback":
                // 展示返回任务的结算明细并刷新列表
                final Object returnData = closedCallBackEvent.getReturnData();
                // The return data is cast to Long as a task id; a null result skips the detail
                // view but still refreshes the list.
                if (returnData != null) {
                    SettleFormService.getInstance().showViewSettleByTaskId((Long) returnData, null, this.getView());
                }
                ((IListView) this.getView()).refresh();
                break;
            default:
                break;
        }

    }

    /**
     * 展示任务明细
     */
    private void showSettleTaskDetail() {
        // 校验不通过时不展示明细
        if (SettleFormService.getInstance().hyperLinkClickCheck(this.getView())) {
            return;
        }
        // The focused row's primary key is unboxed to a long before the query.
        long pkId = (long) this.getFocusRowPkId();
        DynamicObject settleDy =
                new HRBaseServiceHelper("wtte_settle").queryOriginalOne("number,task.id", pkId);
        // A missing record shows nothing and gives no message.
        if (settleDy != null) {
            String caption = TaskDetailShowUtils.genCaption(settleDy.getString("number"));
            // 展示考勤任务明细-[考勤结算]
            TaskDetailShowUtils.showTaskDetail(this.getView(), settleDy.getLong("task.id"), "wtte_settle", caption);
        }
    }

    /**
     * 结算任务终止
     */
    private void terminateSettleTask() {
        // 数据库里取出当前选中行任务数据
        Object pkId = this.getFocusRowPkId();
        DynamicObject settleDy =
                new HRBaseServiceHelper("wtte_settle").queryOriginalOne("task.id", pkId);
        // Only a found record leads to a stop request, using its linked task id.
        if (settleDy != null) {
            SettleTaskHandleService.getInstance().terminateSettleTask(settleDy.getLong("task.id"));
        }
    }

    /**
     * Replaces the default hyperlink behaviour with tab-specific settlement views.
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // 取消默认的超链接处理
        args.setCancel(true);

        // A true result stops before any settlement view opens.
        boolean checkResult = checkTaskStatusByShowDetail();
        if (checkResult) {
            return;
        }

        String fieldName = args.getFieldName();
        String formKey = "";
        switch (fieldName) {
            case TASK_SUCCEEDATTPERSON:
                formKey = SUCCESSACCOUNTTAB;
                break;
            case FAILEDATTPERSON:
                formKey = FAILACCOUNTTAB;
                break;
            case TASK_NOTRUNATTPERSON:
                formKey = NOTACCOUNTTAB;
                break;
            case TASK_RUNATTPERSON:
            // The run-person count and the bill number both open the general account tab.
            case "number":
                formKey = ACCOUNTTAB;
                break;
            default:
                break;
        }

        // Fields with no mapping leave formKey empty, so nothing opens and the default handling
        // stays cancelled.
        if (HRStringUtils.isNotEmpty(formKey)) {
            SettleFormService.getInstance()
                    .showViewSettle((Long) this.getFocusRowPkId(), formKey, this.getView());
        }
    }

    /**
     * 页面打开前校验任务状态
     */
    private boolean checkTaskStatusByShowDetail() {
        return false;
    }

    /**
     * 重新计算校验
     *
     * @param args
     */
    private void checkDataReplay(BeforeDoOperationEventArgs args) {
        // 选择行集合为空
        ListSelectedRowCollection selectedRows = this.getSelectedRows();
        // With no selection, the replay goes ahead without checks.
        if (CollectionUtils.isEmpty(selectedRows)) {
            return;
        }

        // 服务帮助类
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtte_settle");

        // 取选择行的第一行主键，执行重新计算校验；如果选了多行，则默认取第一行
        DynamicObject settleDy = helper.queryOne(SETTLESTATUS_TASK_TASKSTATUS_TASK_FAILEDATTPERSON_CREATOR,
                selectedRows.get(0).getPrimaryKeyValue());

        // Checks run in this order; each failing one cancels args, shows its tip and ends the
        // chain, so at most one error is shown.
        if (checkSettleStatusAndTaskStatus(args, settleDy)) return;

        if (checkFailedAttPerson(args, settleDy)) return;

        checkOperateUser(args, settleDy);
    }

    // 只有创建人有重新计算权限
    private void checkOperateUser(BeforeDoOperationEventArgs args, DynamicObject settleDy) {
        // The creator's id comes from the loaded creator field; a different current user cancels
        // the replay.
        long creatorId = settleDy.getLong("creator.id");
        long currentUserId = UserServiceHelper.getCurrentUserId();
        if (creatorId != currentUserId) {
            args.setCancel(true);
            showNotification(args, AttSettleKDString.getOnlySupportsReExecuteOwnTips());
        }
    }

    private boolean checkFailedAttPerson(BeforeDoOperationEventArgs args, DynamicObject settleDy) {
        // A task with zero failed persons has nothing to re-run, so the replay is blocked.
        int failedAttPerson = settleDy.getInt(TASK_FAILEDATTPERSON);
        if (failedAttPerson == 0) {
            return showNotification(args, AttSettleKDString.getDoNotReExecuteTips());
        }
        return false;
    }

    // 校验(结算状态=结算失败/部分成功and任务状态=全部完成/部分完成/终止)
    private boolean checkSettleStatusAndTaskStatus(BeforeDoOperationEventArgs args, DynamicObject settleDy) {
        // 结算状态满足
        String settleStatus = settleDy.getString("settlestatus");
        // True means the condition is met: the settlement failed or partially succeeded.
        boolean settleStatusMatched = SettleStatusEnum.SETTLEMENTFAILED.getSettleStatus()
                .equals(settleStatus) || SettleStatusEnum.PARTIALLYSUCCESSFUL.getSettleStatus()
                .equals(settleStatus);

        // 任务状态满足
        String taskStatus = settleDy
                .getString(TASK_TASKSTATUS);
        // True means the task is all finished, partially finished or terminated, so a running task
        // cannot be replayed.
        boolean taskStatusMatched = WTCTaskStatus.ALL_FINISHED.getCode().equals(taskStatus)
                || WTCTaskStatus.PARTIALLY_FINISHED.getCode().equals(taskStatus)
                || WTCTaskStatus.TERMINATED.getCode().equals(taskStatus);

        // Both must hold; for example, failed plus terminated passes, while succeeded plus all
        // finished is blocked.
        if (settleStatusMatched && taskStatusMatched) {
            return false;
        }

        return showNotification(args, AttSettleKDString.getOnlyReExecuteTaskMeetTheConditionsTips());
    }

    /**
     * Returns true so callers can cancel, notify and stop in one line.
     */
    private boolean showNotification(BeforeDoOperationEventArgs args, String tips) {
        args.setCancel(true);
        this.getView().showErrorNotification(tips);
        return true;
    }
}
