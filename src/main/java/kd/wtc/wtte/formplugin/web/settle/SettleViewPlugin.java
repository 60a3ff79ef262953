/*
 * Backs a read-only view of one attendance settlement task, showing per-status lists of settlement
 * details in four tabs and offering re-execution, export and shortcut settlement actions. On
 * creation it loads the task's run, success, fail and not-run counts into the tab titles, binds
 * the settle record to the model and caches the fail count. Each tab's detail list is embedded
 * lazily on first selection, and the child page id is stored in the page cache under the page id
 * plus "wtte_settletaskdetail" plus the tab key. Export and row selection later find the child
 * lists through that same key.
 */
package kd.wtc.wtte.formplugin.web.settle;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.business.auth.WTCDataPermissionServiceImpl;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity;
import kd.wtc.wtbs.business.caltask.common.tie.TieDetailStatus;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.Page;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtte.business.settle.SettleFormService;
import kd.wtc.wtte.common.constants.AttSettleKDString;
import kd.wtc.wtte.common.constants.IAttCalculateConstants;
import kd.wtc.wtte.common.enums.attsettle.SettleTypeEnum;
import kd.wtc.wtte.common.utils.WttePermRelateUtils;

/**
 * Drives the form through framework callbacks, with the page cache as the shared state between
 * them: tab page ids, "failCount", "type", "taskId" and "operateKey_cache" are written by one
 * callback and read by a later one.
 */
public final class SettleViewPlugin extends HRDynamicFormBasePlugin
        implements TabSelectListener, IAttCalculateConstants {

    /**
     * One shared helper for the "wtte_settle" entity, used to load the settle record by id when
     * the view is initialised.
     */
    private static final HRBaseServiceHelper SETTLE_HELPER = new HRBaseServiceHelper("wtte_settle");
    private static String BASE_INFO = "baseinfo";
    private static String EXPORT_LIST = "exportlist";
    /**
     * Page-cache key for the failed archive count. It is written in initLogPageData and read by
     * the "calall" branch, so that branch depends on initialisation having run first.
     */
    private static String FAIL_COUNT = "failCount";
    private static final String PROJECT_NAME = "wtc-wtte-plugin";

    /**
     * The tab listener must be registered here so that switching tabs reaches tabSelected, which
     * embeds each tab's detail list on demand.
     */
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        Tab tabAp = this.getView().getControl("tabap");
        tabAp.addTabSelectListener(this);
        this.addClickListeners(new String[]{"toolbarap"});
        this.addItemClickListeners(new String[]{"toolbarap"});

    }

    /**
     * The base info panel starts collapsed, then the counts, tab titles and settle data are loaded
     * before the form is shown.
     */
    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);
        ((Container)this.getView().getControl(BASE_INFO)).setCollapse(true);
        initLogPageData();
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        String operateKey = formOperate.getOperateKey();
        // Both re-execute operations are vetted before they run. The settle record is found by the
        // "taskid" parameter, and the operation is cancelled unless the current user created that
        // record.
        if ("calall".equals(operateKey) || "calselect".equals(operateKey)) {
            HRBaseServiceHelper helper = new HRBaseServiceHelper("wtte_settle");
            DynamicObject settleDy = helper.loadDynamicObject(new QFilter("task", "=", this.getView().getFormShowParameter().getCustomParam("taskid")));
            long creatorId = settleDy.getLong("creator.id");
            long currentUserId = UserServiceHelper.getCurrentUserId();
            if (creatorId != currentUserId) {
                args.setCancel(true);
                this.getView().showErrorNotification(AttSettleKDString.getOnlySupportsReExecuteOwnTips());
            }
        }

    }

    /**
     * Maps each tab key to the "showtype" code passed to its embedded list, from "1" for success
     * through "4" for all executed archives. Any other key leaves the view unchanged.
     */
    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        String tabKey = tabSelectEvent.getTabKey();
        Long taskId = this.getView().getFormShowParameter().getCustomParam("taskid");
        switch(tabKey) {
            case "successaccounttab":
                this.showCalculateLogList("successaccounttab", taskId, "1");
                break;
            case "failaccounttab":
                this.showCalculateLogList("failaccounttab", taskId, "2");
                break;
            case "notaccounttab":
                this.showCalculateLogList("notaccounttab", taskId, "3");
                break;
            case "accounttab":
                this.showCalculateLogList("accounttab", taskId, "4");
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
        // Post-processing runs only for a successful operation. A non-empty message from the
        // permission-relation check against the "settleId" shows as an error and skips every
        // branch below.
        if (Objects.nonNull(operationResult) && operationResult.isSuccess()) {
            long settleId = (Long) this.getView().getFormShowParameter().getCustomParam("settleId");
            String errorMsg = WTCDataPermissionServiceImpl.getInstance().checkPermRelateMatchDataRule(null, this.getView().getFormShowParameter().getFormId(),
                    operateKey, new Object[]{settleId}, WttePermRelateUtils.PERM_RELATE_MAP);
            if (WTCStringUtils.isNotEmpty(errorMsg)) {
                this.getView().showErrorNotification(errorMsg);
            } else {
                Tab tab = this.getView().getControl("tabap");
                // The active tab decides which embedded list the export operations act on.
                String currentTab = tab.getCurrentTab();
                switch(operateKey) {
                    case "calall": {
                        this.getPageCache().put("type", operateKey);
                        // The count comes from initLogPageData. A zero count means no failed
                        // archives, so full re-execution is refused with an error instead of being
                        // started.
                        int failCount = this.getCache().get(FAIL_COUNT, Integer.class);
                        if (failCount == 0) {
                            this.getView().showErrorNotification(ResManager.loadKDString("只能重新执行结算状态为失败/部分成功的结算任务。", "SettleViewPlugin_7", "wtc-wtte-formplugin", new Object[0]));
                        } else {
                            // When the service returns the new settle record, the id of its task
                            // is kept in the page cache as a string, next to the "type" written
                            // above.
                            DynamicObject dyn = SettleFormService.getInstance().reExecute(this, this.getView(), this.getView().getFormShowParameter().getCustomParam("settleId"), this.getPageCache());
                            if (dyn != null) {
                                this.getPageCache().put("taskId", String.valueOf(dyn.getLong("task.id")));
                            }
                        }
                        break;
                    }
                    case "calselect": {
                        this.getPageCache().put("type", operateKey);
                        // Selection is gathered from all four tab lists, so rows chosen on
                        // different tabs are combined into one set.
                        Set<Long> rowIds = this.getAllSelectedId();
                        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtte_settletaskdetail");
                        DynamicObject[] settleDetails = helper.query("attfile,taskdetailstate", new QFilter[]{new QFilter("id", "in", rowIds)});
                        // An empty result (nothing selected, or ids matching no detail) gives a
                        // tip. A single row whose state is not the failed code rejects the whole
                        // selection.
                        if (CollectionUtils.isEmpty(Arrays.asList(settleDetails))) {
                            this.getView().showTipNotification(ResManager.loadKDString("请至少选择1条状态为失败的数据。", "SettleViewPlugin_5", "wtc-wtte-formplugin", new Object[0]));
                        } else if (Arrays.stream(settleDetails).anyMatch(settleDetail -> !TieDetailStatus.FAIL.code.equals(settleDetail.getString("taskdetailstate")))) {
                            this.getView().showErrorNotification(ResManager.loadKDString("只能重新执行状态为失败的档案数据，请重新选择。", "SettleViewPlugin_6", "wtc-wtte-formplugin", new Object[0]));
                        } else {
                            // Selected details are reduced to their archive boids, then mapped
                            // through the permission-filtered archive query to the archive ids
                            // handed to the re-execution service.
                            Set<Long> fileBoids = Arrays.stream(settleDetails).map(settleDetail -> settleDetail.getLong("attfile.boid")).collect(Collectors.toSet());
                            Set<Long> fileVids = this.getAuthData(fileBoids);
                            DynamicObject dyn = SettleFormService.getInstance().reExecuteSelected(this, this.getView(), this.getView().getFormShowParameter().getCustomParam("settleId"), fileVids, this.getPageCache());
                            if (dyn != null) {
                                this.getPageCache().put("taskId", String.valueOf(dyn.getLong("task.id")));
                            }
                        }
                        break;
                    }
                    case "export": {
                        // Looks up the child list view of the current tab by the key written in
                        // showCalculateLogList, and runs the list's export operation in that child
                        // view.
                        IFormView pageView = this.getView().getView(this.getView().getPageCache().get(this.getView().getPageId() + "wtte_settletaskdetail" + currentTab));
                        pageView.invokeOperation(EXPORT_LIST);
                        this.getView().sendFormAction(pageView);
                        break;
                    }
                    case "exportdetails": {
                        IFormView detailPage = this.getView().getView(this.getView().getPageCache().get(this.getView().getPageId() + "wtte_settletaskdetail" + currentTab));
                        detailPage.getFormShowParameter().setAppId("wtte");
                        // This view is closed before the detail export is invoked on the child
                        // list page, which has its app id set to "wtte" first.
                        this.getView().close();
                        detailPage.invokeOperation("exportdetails");
                        this.getView().sendFormAction(detailPage);
                        break;
                    }
                    case "frozen":
                    case "unfrozen":
                    case "lock":
                    case "unlock":
                    case "storage":
                    case "unstorage": {
                        // The six shortcut operations share one flow. The operation key must map
                        // to a settle type, and no confirmation is shown when the service's type
                        // check returns true.
                        DynamicObject curSettleDy = this.getModel().getDataEntity().getDynamicObject("settle");
                        if (curSettleDy != null) {
                            SettleTypeEnum settleTypeEnum = SettleTypeEnum.getSettleTypeByOpKey(operateKey);
                            if (settleTypeEnum == null) {
                                return;
                            }

                            boolean verifyFailed = SettleFormService.getInstance().verifyShortCutSettleType(this.getView(), curSettleDy.getString("settletype"), curSettleDy.getString("settlemode"), curSettleDy);
                            if (verifyFailed) {
                                return;
                            }

                            // The operation key is cached because confirmCallBack receives only
                            // the callback id, and it needs the key to rebuild the settle type.
                            this.getPageCache().put("operateKey_cache", operateKey);
                            String tips = AttSettleKDString.getShortCutSettleTaskConfirmTips(curSettleDy.getString("number"), settleTypeEnum.getMsg().loadKDString());
                            this.getView().showConfirm(tips, MessageBoxOptions.OKCancel, new ConfirmCallBackListener("shortcutsettleconfirm", this));
                        }
                        break;
                    }
                    default:
                        break;
                }
            }

        }
    }

    /**
     * Returns the ids of the archives with the given boids that the current user may see for the
     * "wtte_settleinfo" form in the "wtte" app. Archives the user lacks rights to are left out of
     * the returned set.
     */
    private Set<Long> getAuthData(Set<Long> fileBoids) {
        AttFileF7QueryParam attFileF7QueryParam = new AttFileF7QueryParam(false);
        attFileF7QueryParam.setSetBoIds(fileBoids);
        attFileF7QueryParam.setPermField("attfile");
        attFileF7QueryParam.setAppId("wtte");
        attFileF7QueryParam.setFormId("wtte_settleinfo");
        attFileF7QueryParam.setProperties("id");
        // Only archives with usable status "0" or "-1" are returned.
        attFileF7QueryParam.setUsableStatus(Sets.newHashSet(new String[]{"0", "-1"}));
        // The query asks for one page of up to 1000000 records starting at 0, so the result is
        // expected to hold every matching archive.
        Page<DynamicObject> dynamicObjectPage = AttFileQueryServiceImpl.getInstance().queryAttFileF7WithPerm(attFileF7QueryParam, 0, 1000000);
        return dynamicObjectPage.getListRecords().stream().map((dy) -> {
            return dy.getLong("id");
        }).collect(Collectors.toSet());
    }

    /**
     * "task" marks the close of the settlement progress form. "showdetailcallback" marks the close
     * of a detail form, whose return data is a task id to open.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if (HRStringUtils.equals(actionId, "task")) {
            SettleFormService.getInstance().settleTaskEndCloseBack(this.getPageCache(), this.getView(), this, false);
        } else if (HRStringUtils.equals(actionId, "showdetailcallback")) {
            Object returnData = closedCallBackEvent.getReturnData();
            if (returnData != null) {
                // The returned Long is treated as a task id, and the matching settle view is
                // opened before this one closes.
                SettleFormService.getInstance().showViewSettleByTaskId((Long)returnData, null, this.getView());
            }

            this.getView().close();
        }

    }

    /**
     * Reads the selected primary keys from every tab list that has been opened. Tabs never opened
     * have no cached page, so their view lookup yields null and they are skipped.
     */
    private Set<Long> getAllSelectedId() {
        List<String> tabKeys = Arrays.asList("successaccounttab", "failaccounttab", "notaccounttab", "accounttab");
        Set<Long> rowIds = new HashSet<>();
        tabKeys.forEach((tabName) -> {
            // The page id was stored by showCalculateLogList under the form page id plus entity
            // number plus tab key.
            String pageId = this.getPageCache().get(this.getView().getPageId() + "wtte_settletaskdetail" + tabName);
            ListView view = (ListView)this.getView().getView(pageId);
            if (view != null) {
                ListSelectedRowCollection selectedRows = view.getSelectedRows();
                Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();
                for (Object primaryKeyValue : primaryKeyValues) {
                    rowIds.add((Long)primaryKeyValue);
                }
            }

        });
        return rowIds;
    }

    /**
     * Wraps the page cache on every call, so it holds no state of its own. Typed values such as
     * the Integer fail count are read and written through it.
     */
    private HRPageCache getCache() {
        return new HRPageCache(this.getPageCache());
    }

    /**
     * Reads the "taskid", "tabap" and "settleId" show parameters. The task supplies the four
     * counts, and the settle record fills the "settle", "settletask" and "settlemode" fields.
     */
    private void initLogPageData() {
        FormShowParameter parameter = this.getView().getFormShowParameter();
        Long taskId = parameter.getCustomParam("taskid");
        String tabKey = parameter.getCustomParam("tabap");
        WTCCalTaskEntity wtcTaskEntity = WTCTaskServiceHelper.loadTaskByTaskId("wtte_settle", taskId, WTCTaskRepository.NO_CUSTOM_CONDITION);
        // Tab items are addressed by position, so the order of pages must stay: all executed,
        // success, fail, not run.
        Tab tab = this.getView().getControl("tabap");
        ((TabPage)tab.getItems().get(0)).setText(new LocaleString(ResManager.loadKDString("执行档案数（%s）", "SettleViewPlugin_1", "wtc-wtte-formplugin", new Object[]{wtcTaskEntity.getRunAttFile()})));
        ((TabPage)tab.getItems().get(1)).setText(new LocaleString(ResManager.loadKDString("成功（%s）", "SettleViewPlugin_2", "wtc-wtte-formplugin", new Object[]{wtcTaskEntity.getSucceedAttFile()})));
        ((TabPage)tab.getItems().get(2)).setText(new LocaleString(ResManager.loadKDString("失败（%s）", "SettleViewPlugin_3", "wtc-wtte-formplugin", new Object[]{wtcTaskEntity.getFailedAttFile()})));
        ((TabPage)tab.getItems().get(3)).setText(new LocaleString(ResManager.loadKDString("未执行档案数（%s）", "SettleViewPlugin_4", "wtc-wtte-formplugin", new Object[]{wtcTaskEntity.getNotRunAttFile()})));
        // Opens the tab named by the "tabap" parameter, so the caller chooses which status list
        // appears first.
        tab.activeTab(tabKey);
        this.getCache().put(FAIL_COUNT, wtcTaskEntity.getFailedAttFile());
        Long settleId = parameter.getCustomParam("settleId");
        DynamicObject settleDy = SETTLE_HELPER.loadDynamicObject(new QFilter[]{new QFilter("id", "=", settleId)});
        this.getModel().getDataEntity().set("settle", settleDy);
        this.getModel().setValue("settletask", WTCDynamicObjectUtils.getBaseDataId(settleDy, "task"));
        // The displayed mode string is derived from the record's "settletype" and "settlemode"
        // together, not from the mode alone.
        this.getModel().getDataEntity().set("settlemode", SettleFormService.getInstance().getSettleModeStr(settleDy.getString("settletype"), settleDy.getString("settlemode")));
    }

    /**
     * Embeds the detail list for a tab at most once. If a page id is already cached for the tab,
     * the tab is only activated again; otherwise a borderless list of "wtte_settletaskdetail" is
     * shown inside the tab container.
     */
    public void showCalculateLogList(String targetKey, Long taskId, String type) {
        String tabPage = this.getView().getPageCache().get(this.getView().getPageId() + "wtte_settletaskdetail" + targetKey);
        if (HRStringUtils.isNotEmpty(tabPage)) {
            Tab tab = this.getView().getControl("tabap");
            tab.activeTab(targetKey);
        } else {
            // The child list receives the task id, the "showtype" code and the tab key, and
            // filters its rows from these.
            ListShowParameter accountParam = new ListShowParameter();
            accountParam.setBillFormId("wtte_settletaskdetail");
            accountParam.setFormId("wtbs_rimlesslist");
            accountParam.getOpenStyle().setShowType(ShowType.InContainer);
            accountParam.getOpenStyle().setTargetKey(targetKey);
            accountParam.setCustomParam("taskid", taskId);
            accountParam.setCustomParam("showtype", type);
            accountParam.setCustomParam("tabap", targetKey);
            // The export file name is built from the settle number and the tab's localised name,
            // so "settle" must already be set by initLogPageData.
            accountParam.setCustomParam("exportFileName", AttSettleKDString.getExportFileName(this.getModel().getDataEntity().get("settle.number").toString(), this.getTabPageName(targetKey)));
            accountParam.setShowTitle(false);
            this.getCache().put("tabKey", targetKey);
            // The page id is cached before showForm, and all later lookups of this tab's list
            // depend on that entry.
            this.getView().getPageCache().put(this.getView().getPageId() + "wtte_settletaskdetail" + targetKey, accountParam.getPageId());
            this.getView().showForm(accountParam);
            this.getView().updateView();
        }
    }

    /**
     * Returns the localised tab title without the count suffix, or an empty string for an unknown
     * key.
     */
    private String getTabPageName(String tabKey) {
        String tabName = "";
        switch(tabKey) {
            case "successaccounttab":
                tabName = ResManager.loadKDString("成功", "SettleViewPlugin_8", "wtc-wtte-formplugin", new Object[0]);
                break;
            case "failaccounttab":
                tabName = ResManager.loadKDString("失败", "SettleViewPlugin_9", "wtc-wtte-formplugin", new Object[0]);
                break;
            case "notaccounttab":
                tabName = ResManager.loadKDString("未执行档案数", "SettleViewPlugin_10", "wtc-wtte-formplugin", new Object[0]);
                break;
            case "accounttab":
                tabName = ResManager.loadKDString("执行档案数", "SettleViewPlugin_11", "wtc-wtte-formplugin", new Object[0]);
                break;
            default:
                break;
        }

        return tabName;
    }

    /**
     * Runs the shortcut settlement only when the user answers Yes to the "shortcutsettleconfirm"
     * dialog. Any other answer or callback does nothing.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        String callBackId = event.getCallBackId();
        if (MessageBoxResult.Yes == event.getResult() && "shortcutsettleconfirm".equals(callBackId)) {
            DynamicObject settleDy = this.getModel().getDataEntity().getDynamicObject("settle");
            if (settleDy == null) {
                return;
            }

            // The key is read back from the page cache, where the shortcut branch of
            // afterDoOperation stored it before showing the confirmation.
            String operateKey = this.getPageCache().get("operateKey_cache");
            SettleTypeEnum settleTypeEnum = SettleTypeEnum.getSettleTypeByOpKey(operateKey);
            if (settleTypeEnum == null) {
                return;
            }

            SettleFormService.getInstance().settleShortCut(this, this.getView(), settleDy.getPkValue(), settleTypeEnum, null);
        }

    }

}
