/*
 * Edit form that shows one quota calculation task (wtte_qttie), driven by the custom parameters
 * taskid, accountmode, tabKey and calVersion. On create it fills header fields from the task
 * record and the record chosen by account mode, and labels four tabs with their file counts.
 * Selecting a tab embeds a detail list into that tab and keeps its pageId in the page cache; the
 * export operations later resolve that pageId to drive the embedded list. Full or partial
 * recalculation checks data permission and task creator, then opens a progress dialog whose close
 * callback "taskCallBack" refreshes the parent view and processes task messages.
 */
package kd.wtc.wtte.formplugin.web.qtcal;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7ViewDetailEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.auth.WTCDataPermissionServiceImpl;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity;
import kd.wtc.wtbs.business.helper.WTCTaskInstanceHelper;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.task.common.WTCTaskEntity;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;
import kd.wtc.wtbs.business.task.view.TaskDetailShowUtils;
import kd.wtc.wtbs.business.util.QTAccountModeHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtte.business.qt.QTTaskFormProcessorService;
import kd.wtc.wtte.common.constants.QTCalculateConstants;
import kd.wtc.wtte.common.utils.WttePermRelateUtils;

/**
 * @Description 定额核算明细
 */
public final class QTCalDetailPlugin extends HRDataBaseEdit implements TabSelectListener, QTCalculateConstants {

    /**
     * Wires tab switching, toolbar clicks and item clicks to this plugin, and replaces the default
     * F7 detail view of the taskid field with beforeTaskViewDetail.
     */
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        Tab tabAp = getView().getControl("tabap");
        tabAp.addTabSelectListener(this);
        this.addClickListeners("toolbarap");
        this.addItemClickListeners("toolbarap");
        BasedataEdit taskCtrl = this.getControl("taskid");
        taskCtrl.addBeforeF7ViewDetailListener(this::beforeTaskViewDetail);
    }

    /**
     * Cancels the standard basedata detail page and opens the wtte_qttietaskview task view
     * instead, titled with a caption built from the task's version string.
     */
    private void beforeTaskViewDetail(BeforeF7ViewDetailEvent beforeF7ViewDetailEvent) {
        beforeF7ViewDetailEvent.setCancel(true);
        DynamicObject task = this.getModel().getDataEntity().getDynamicObject("taskid");
        long taskId = task.getLong("id");
        String version = task.getString("version");
        String caption = TaskDetailShowUtils.genCaption(version);
        TaskDetailShowUtils.showTaskDetail(this.getView(), "wtte_qttietaskview", taskId, "wtte_qttie", caption);
    }

    /**
     * Collapses the base info and quota type panels, then loads all header and tab data through
     * initLogPageData.
     */
    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);
        // 面板默认折叠
        Container baseInfo = getView().getControl("baseinfo");
        baseInfo.setCollapse(true);
        Container qtTypeFlex = getView().getControl("flexpanelap1");
        qtTypeFlex.setCollapse(true);
        this.initLogPageData();


    }

    /**
     * Reloads the task named by the taskid parameter and writes its version into the number of the
     * bound task object, so the taskid field shows the version; only that control is refreshed.
     */
    @Override
    public void afterBindData(EventObject event) {
        DynamicObject task = this.getModel().getDataEntity().getDynamicObject("taskid");
        FormShowParameter parameter = this.getView().getFormShowParameter();
        Long taskId = parameter.getCustomParam("taskid");
        WTCCalTaskEntity wtcTaskEntity = WTCTaskServiceHelper.loadTaskByTaskId("wtte_qttie", taskId, WTCTaskRepository.NO_CUSTOM_CONDITION);
        task.set("number", wtcTaskEntity.getVersion());
        this.getView().updateView("taskid");
    }

    /**
     * Maps each tab key to the showtype code passed to the embedded list: success "1", failure
     * "2", not run "3", "accounttab" "4"; any other key opens nothing.
     */
    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        Long taskId = this.getView().getFormShowParameter().getCustomParam("taskid");
        String tabKey = tabSelectEvent.getTabKey();
        switch (tabKey) {
            case "successaccounttab":
                showCalculateLogList("successaccounttab", taskId, "1");
                break;
            case "failaccounttab":
                showCalculateLogList("failaccounttab", taskId, "2");
                break;
            case "notaccounttab":
                showCalculateLogList("notaccounttab", taskId, "3");
                break;
            case "accounttab":
                showCalculateLogList("accounttab", taskId, "4");
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult operationResult = args.getOperationResult();
        String operateKey = args.getOperateKey();
        // Every successful operation first passes a data-permission check on this task; a
        // non-empty check message is shown as an error and ends handling before the switch.
        if (Objects.nonNull(operationResult) && operationResult.isSuccess()) {
            long taskId = getModel().getDataEntity().getLong("taskid.id");
            String checkString = WTCDataPermissionServiceImpl.getInstance().checkPermRelateMatchDataRule(null,
                    this.getView().getFormShowParameter().getFormId(), operateKey, new Object[]{taskId}, WttePermRelateUtils.PERM_RELATE_MAP);
            if (WTCStringUtils.isNotEmpty(checkString)) {
                this.getView().showErrorNotification(checkString);
                return;
            }

            switch (operateKey) {
                case "calall":
                    // "calall" recalculates every detail row of the task; a task with no detail
                    // rows is reported and nothing is started.
                    List<Map<String, Object>> taskDetails = WTCTaskServiceHelper.batchTaskDetailByTaskIdToMap("wtte_qttie", taskId);
                    if (CollectionUtils.isEmpty(taskDetails)) {
                        this.getView().showErrorNotification(ResManager.loadKDString("不存在核算人员", "CalculateLogPlugin_0",
                                "wtc-wtte-formplugin", new Object[0]));
                        return;
                    }
                    //全部
                    this.executeTask(taskDetails, true);
                    break;
                case "calselect":
                    // "calselect" takes the rows stored under "idset" in the page cache; an absent
                    // or empty list is reported as no selection.
                    List<Map<String, Object>> details = this.getCache().get("idset", List.class);
                    if (CollectionUtils.isEmpty(details)) {
                        this.getView().showErrorNotification(ResManager.loadKDString("未选择核算人员。", "CalculateLogPlugin_1",
                                "wtc-wtte-formplugin", new Object[0]));
                        return;
                    }
                    this.executeTask(details, false);
                    break;
                case "export":
                    // Both export keys act on the list embedded by the most recent tab selection;
                    // when its pageId resolves to no view, nothing happens. sendFormAction passes
                    // the child's queued actions on to the client.
                    IFormView pageView = this.getView().getView(this.getView().getPageCache().get("pageId"));
                    if (null != pageView) {
                        pageView.invokeOperation("exportlist");
                        this.getView().sendFormAction(pageView);
                    }
                    break;
                case "exportdetails":
                    IFormView detailPage = this.getView().getView(this.getView().getPageCache().get("pageId"));
                    if (null != detailPage) {
                        detailPage.invokeOperation("exportdetails");
                        this.getView().sendFormAction(detailPage);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 执行核算
     *
     * @param list  核算明细选择项
     * @param isAll true 全部
     */
    private void executeTask(List<Map<String, Object>> list, boolean isAll) {
        // Only the creator of the original task may recalculate it; a task whose creator id is 0
        // is refused as well.
        long oldTaskId = getModel().getDataEntity().getLong("taskid.id");
        WTCTaskRepository tieTaskRepository = WTCTaskInstanceHelper.getRepository("wtte_qttie");
        WTCTaskEntity wtcTaskEntity = tieTaskRepository.loadTaskByTaskId(oldTaskId, WTCTaskRepository.NO_CUSTOM_CONDITION);
        long creatorId = wtcTaskEntity.getCreatorId();
        long currUserId = RequestContext.get().getCurrUserId();
        if (creatorId == 0L || creatorId != currUserId) {
            this.getView().showErrorNotification(ResManager.loadKDString("只能重算自己创建的定额核算。","QTCalculateListPlugin_1", "wtc-wtte-formplugin", new Object[0]));
            return;
        }
        String preVersion = this.getView().getFormShowParameter().getCustomParam("calVersion");
        // Parameters default to a full recalculation; a partial run overwrites enterType and desc
        // and is the only case that passes the chosen rows as "detail".
        Map<String, Object> envParams = new HashMap<>(16);
        envParams.put("enterType", "detailRecalculationAll");
        envParams.put("oldTaskId", oldTaskId);
        // The same callback object goes into the parameters and to showProgress, and its action id
        // "taskCallBack" is what closedCallBack matches.
        CloseCallBack closeCallBack = new CloseCallBack(this, "taskCallBack");
        envParams.put("closeCallBack", closeCallBack);
        envParams.put("desc", ResManager.loadKDString("重算%s。", "CalculateLogPlugin_3", "wtc-wtte-formplugin", new Object[]{preVersion}));
        // The account mode is read from the task's plan on the data entity, not from the form
        // parameter.
        envParams.put("accountmode", getModel().getDataEntity().getString("planid.accountmode"));
        if (!isAll) {
            String desc = ResManager.loadKDString("部分重算%s。", "CalculateLogPlugin_4",
                    "wtc-wtte-formplugin", new Object[]{preVersion});
            envParams.put("enterType", "detailRecalculationPart");
            envParams.put("desc", desc);
            envParams.put("detail", list);
        }
        WTCDistributeTaskHelper.showProgress(getView(), closeCallBack,
                ResManager.loadKDString("定额核算", "QTAddCalPlugin_2",
                        "wtc-wtte-formplugin", new Object[0]),
                "wtte_qttie", envParams);
    }

    /**
     * 展示核算记录列表
     *
     * @param targetKey 对应标签页
     * @param taskId    任务id
     * @param type      类型
     */
    public void showCalculateLogList(String targetKey, Long taskId, String type) {
        // 初始化列表类型控制项
        FormShowParameter parameter = this.getView().getFormShowParameter();
        // The account mode parameter chooses the detail bill: full-chain mode uses
        // wtte_qttietaskdetail, any other mode wtte_qtdctietaskdetail, both shown inside the
        // borderless wtbs_rimlesslist form in the tab's container.
        String accountMode = parameter.getCustomParam("accountmode");
        ListShowParameter accountParam = new ListShowParameter();
        OpenStyle style = accountParam.getOpenStyle();
        style.setShowType(ShowType.InContainer);
        style.setTargetKey(targetKey);
        accountParam.setCustomParam("taskid", taskId);
        accountParam.setCustomParam("showtype", type);
        accountParam.setCustomParam("tabap", targetKey);
        accountParam.setShowTitle(false);
        accountParam.setBillFormId(QTAccountModeHelper.isFullChain(accountMode) ? "wtte_qttietaskdetail" : "wtte_qtdctietaskdetail");
        accountParam.setFormId("wtbs_rimlesslist");
        // The pageId is overwritten on every tab switch, so the export operations always target
        // the list opened last.
        this.getCache().put("tabKey", targetKey);
        this.getView().getPageCache().put("pageId", accountParam.getPageId());
        this.getView().showForm(accountParam);
        this.getView().updateView();
    }

    /**
     * A new wrapper is made on each call; the stored values live in the form's page cache, so
     * calls share them.
     */
    private HRPageCache getCache() {
        return new HRPageCache(this.getPageCache());
    }

    /**
     * Tab items are labelled by position 0 to 3 with the run, success, failed and not-run counts
     * from the task record, so the tab control needs at least four items in that order.
     */
    private void initLogPageData() {
        FormShowParameter parameter = this.getView().getFormShowParameter();
        Long taskId = parameter.getCustomParam("taskid");
        String accountMode = parameter.getCustomParam("accountmode");
        //获取任务主档
        WTCTaskRepository repository = WTCTaskInstanceHelper.getRepository("wtte_qttie");
        DynamicObject task = repository.loadTaskDynByTaskId(taskId, WTCTaskRepository.NO_CUSTOM_CONDITION);
        //处理tabPage标题
        Tab tab = this.getView().getControl("tabap");
        TabPage tabPage = (TabPage) tab.getItems().get(0);
        tabPage.setText(new LocaleString(ResManager.loadKDString("执行档案数（%s）", "CalculateLogPlugin_5",
                "wtc-wtte-formplugin", new Object[]{task.get("runattfile")})));
        tabPage = (TabPage) tab.getItems().get(1);
        tabPage.setText(new LocaleString(ResManager.loadKDString("成功（%s）", "CalculateLogPlugin_6",
                "wtc-wtte-formplugin", new Object[]{task.get("succeedattfile")})));
        tabPage = (TabPage) tab.getItems().get(2);
        tabPage.setText(new LocaleString(ResManager.loadKDString("失败（%s）", "CalculateLogPlugin_7",
                "wtc-wtte-formplugin", new Object[]{task.get("failedattfile")})));
        tabPage = (TabPage) tab.getItems().get(3);
        tabPage.setText(new LocaleString(ResManager.loadKDString("未执行档案数（%s）", "CalculateLogPlugin_8",
                "wtc-wtte-formplugin", new Object[]{task.get("notrunattfile")})));
        // A non-empty tabKey parameter opens the form on that tab instead of the default one.
        String tabKey = parameter.getCustomParam("tabKey");
        if (HRStringUtils.isNotEmpty(tabKey)) {
            tab.activeTab(tabKey);
        }

        // 赋值
        DynamicObject result = QTAccountModeHelper.getDaoByAccountMode(accountMode)
                .loadDynamicObject(new QFilter[]{new QFilter("taskid", "=", taskId)});

        // The record comes from the DAO chosen by account mode, filtered by task id. beginyear and
        // beginmonth both receive begindate because hideBeginDateCTRL then hides one of them.
        getModel().getDataEntity().set("taskid", result.getDynamicObject("taskid"));
        getModel().getDataEntity().set("savestep", result.get("savestep"));
        getModel().getDataEntity().set("planid", result.get("planid"));
        getModel().getDataEntity().set("org", result.get("org"));
        getModel().getDataEntity().set("beginyear", result.get("begindate"));
        getModel().getDataEntity().set("beginmonth", result.get("begindate"));
        //按类型是否为空判断起始日期显示方式
        this.hideBeginDateCTRL(result);
        //展示定额类型
        showQTTypeList(result);
        //按核算模式显示核算周期
        this.showCalDateMonth(accountMode, result);
        getModel().getDataEntity().set("begindate", result.get("begindate"));
        getModel().getDataEntity().set("calstatus", result.getString("calstatus"));
        getModel().getDataEntity().set("tietaskstatus", result.getString("tietaskstatus"));
        getModel().getDataEntity().set("errinfo", task.getString("errcause"));
        getModel().getDataEntity().set("errinfo_tag", task.getString("errcause_tag"));
    }

    /**
     * Only account mode "C" is handled: with no fixed quota types the cycle month field is hidden,
     * otherwise it is filled from the record; other modes leave it untouched.
     */
    private void showCalDateMonth(String accountMode, DynamicObject result) {
        DynamicObjectCollection fixTypeList = result.getDynamicObjectCollection("qttype");
        if ("C".equals(accountMode)) {
            if (WTCCollections.isEmpty(fixTypeList)) {
                hide("caldatemonth");
            } else {
                getModel().getDataEntity().set("caldatemonth", result.get("caldatemonth"));
            }
        }
    }

    /**
     * With dynamic types but no fixed ones only the month is shown; in every other case, including
     * both lists empty, the year is shown and the month hidden.
     */
    private void hideBeginDateCTRL(DynamicObject result) {
        DynamicObjectCollection fixTypeList = result.getDynamicObjectCollection("qttype");
        DynamicObjectCollection dynTypeList = result.getDynamicObjectCollection("dyqttype");
        if (WTCCollections.isNotEmpty(dynTypeList) && WTCCollections.isEmpty(fixTypeList)) {
            //仅有动态定额时隐藏年份
            hide("beginyear");
        } else {
            //否则隐藏月份
            hide("beginmonth");
        }
    }

    /**
     * Rebuilds the entry from scratch: fixed types first, then dynamic ones, each row taking the
     * referenced id from fbasedataid_id; a type present in both lists gets two rows.
     */
    private void showQTTypeList(DynamicObject result) {
        DynamicObjectCollection fixTypeList = result.getDynamicObjectCollection("qttype");
        DynamicObjectCollection dynTypeList = result.getDynamicObjectCollection("dyqttype");
        // 清空单据体
        getModel().deleteEntryData("entryentity");
        if (WTCCollections.isNotEmpty(fixTypeList)) {
            for (DynamicObject qtType : fixTypeList) {
                int idx = getModel().createNewEntryRow("entryentity");
                getModel().setValue("qttype", qtType.get("fbasedataid_id"), idx);
            }

        }
        if (WTCCollections.isNotEmpty(dynTypeList)) {
            for (DynamicObject qtType : dynTypeList) {
                int idx = getModel().createNewEntryRow("entryentity");
                getModel().setValue("qttype", qtType.get("fbasedataid_id"), idx);
            }

        }
    }

    /**
     * After the progress dialog closes, the parent list is refreshed and told to update on the
     * client, then task messages are processed through the page cache.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();
        if (HRStringUtils.equals(actionId, "taskCallBack")) {
            if (this.getView().getParentView() != null) {
                this.getView().getParentView().invokeOperation("refresh");
                this.getView().sendFormAction(this.getView().getParentView());
            }
            QTTaskFormProcessorService.handleMsg4callback(new HRPageCache(this.getPageCache()), this.getView(), true);
        }
    }
}
