/*
 * Drives the attendance calculation task page, both for creating a new calculation and for viewing
 * or recalculating an existing one. The attendance files chosen for a run are kept in the page
 * cache under "ids", "boids" and "personMap", and the embedded list under the "personflex"
 * container is rebuilt from "ids" after every change, with its page id stored as "subPageId". The
 * "add" operation opens the attfile F7; its "add" close callback merges the picked files into the
 * cache. The "calculate" operation is validated in beforeDoOperation and submitted in
 * afterDoOperation. The task progress callback sets "calsuccess", and beforeClosed then refreshes
 * the parent view.
 */
package kd.wtc.wtte.formplugin.web.attcalculate;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.embedform.EmbedForm;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeF7ViewDetailEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.base.BaseView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.report.ReportShowParameter;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.auth.HRAuthService;
import kd.wtc.wtbs.business.auth.WTCDataPermissionServiceImpl;
import kd.wtc.wtbs.business.helper.WTCTaskInstanceHelper;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.model.attfile.AttFileF7DateScope;
import kd.wtc.wtbs.business.personfilter.utils.JudgeConditionService;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.task.common.WTCTaskEntity;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;
import kd.wtc.wtbs.business.task.view.TaskDetailShowUtils;
import kd.wtc.wtbs.business.util.accountplan.AccountPlanUtil;
import kd.wtc.wtbs.business.util.attfilef7.AttFileF7Utils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRCSMServiceImpl;
import kd.wtc.wtbs.business.web.mservice.IHRCSMService;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.util.ObjectUtils;
import kd.wtc.wtte.business.attcalculate.AttCalculateService;
import kd.wtc.wtte.business.attcalculate.TieTaskExportService;
import kd.wtc.wtte.business.attcalculate.TieTaskFormProcessorService;
import kd.wtc.wtte.common.constants.IAttCalculateConstants;
import kd.wtc.wtte.common.utils.WttePermRelateUtils;

/**
 * 考勤核算结果编辑页，自定义插件
 */
public final class CalculateResultEdit extends HRDataBaseEdit
        implements ClickListener, IAttCalculateConstants, BeforeF7SelectListener, TabSelectListener {

    /**
     * Used only when the person condition JSON cannot be parsed during the calculate check.
     */
    private static final Log LOG = LogFactory.getLog(CalculateResultEdit.class);

    private static final String FILE_PLAN_ID = "planid";

    /**
     * Plan field that the planid F7 filter matches against ACCOUNT_TYPE_A.
     */
    private static final String FILE_ACCOUNTTYPE = "accounttype";

    /**
     * Matched as a substring, so any plan whose accounttype contains "A" anywhere passes the
     * planid F7 filter.
     */
    String ACCOUNT_TYPE_A = "A";

    @Override
    public void registerListener(EventObject eventObject) {
        // Wires the toolbar, both F7 pickers, the tab strip and the task number's detail link to
        // this plugin.
        super.registerListener(eventObject);
        // 工具栏按钮点击监听
        addItemClickListeners("toolbarap");

        // 注册F7弹框打开监听器
        BasedataEdit planId = getView().getControl(FILE_PLAN_ID);
        // The planid control is cast and used without a null check, so the form must contain it.
        planId.addBeforeF7SelectListener(this);

        // 新增考勤档案弹出页面过滤条件与当前时间范围一致
        BasedataEdit attFileEdit = getControl("attfile");
        // The attfile control is checked for null before use, so a form without it still registers
        // its other listeners.
        if (attFileEdit != null) {
            attFileEdit.addBeforeF7SelectListener(this);
        }

        Tab tabAp = this.getView().getControl("tabap");
        tabAp.addTabSelectListener(this);

        BasedataEdit taskCtrl = getControl("taskid");
        // Routes the task number's detail link to beforeTaskViewDetail, which cancels the standard
        // detail page and opens the task view instead.
        taskCtrl.addBeforeF7ViewDetailListener(this::beforeTaskViewDetail);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        String name = evt.getProperty().getName();
        // 当切换方案所属组织时，方案重置为默认方案
        if ("org".equals(name)) {
            // getDefaultPlanId takes no organization, so the same default plan is set whichever
            // org is chosen.
            getView().getModel().setValue(FILE_PLAN_ID, getDefaultPlanId());
        }
    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);
        // Runs only for a new record, seeding org, plan, cached files and the embedded list.
        initTaskPageData();
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String operateKey = ((FormOperate) args.getSource()).getOperateKey();
        // "add" does not add rows itself; it opens the attfile F7 by clicking it, and the
        // selection comes back through closedCallBack with action "add".
        if (HRStringUtils.equalsIgnoreCase(operateKey, "add")) {
            Date endDate = this.getModel().getDataEntity().getDate("enddate");
            // The end date is needed first because beforeF7Select uses it as the upper bound of
            // the file date scope.
            if (endDate == null) {
                getView().showErrorNotification(ResManager.loadKDString("请按要求填写“核算结束日期”。",
                        "CalculateTaskPlugin_0", "wtc-wtte-formplugin", new Object[0]));
                return;
            }
            BasedataEdit attFile = this.getView().getControl("attfile");
            attFile.click();
        } else if (HRStringUtils.equalsIgnoreCase(operateKey, "delete")) {
            // Removes the rows selected in the embedded list from the cached selection only.
            deleteCalPersons();
        } else if (HRStringUtils.equalsIgnoreCase(operateKey, "calculate")) {
            Set<Long> idSet = this.getCache().get("ids", Set.class);
            // A set holding just 0L counts as empty. For example, {} or {0} give true, while {0,
            // 7} gives false.
            boolean noFilePicked = CollectionUtils.isEmpty(idSet) || (idSet.size() == 1 && idSet.contains(0L));
            TargetCondition targetCondition = getView().getControl("targetconditionap");
            String configJson = targetCondition.getValue();

            // No files and no condition JSON at all: the run would have no one to calculate, so it
            // is cancelled.
            if (noFilePicked && HRStringUtils.isEmpty(configJson)){
                // 都为空，提示下
                getView().showErrorNotification(ResManager.loadKDString("“批量选择核算人员”和“补充核算人员”不能均为空，请按条件选择或单独选择人员进行核算。",
                        "CalculateTaskPlugin_2", "wtc-wtte-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }

            if (configJson != null && !HRStringUtils.isEmpty(configJson)) {
                Map<String, Object> checkRes = JudgeConditionService.checkConfigJson(configJson);
                // Only an explicit Boolean.FALSE under "isSucess" blocks the run; a missing flag
                // lets the checks continue.
                if (checkRes.get("isSucess") == Boolean.FALSE) {
                    getView().showErrorNotification(String.valueOf(checkRes.get("errorMsg")));
                    args.setCancel(true);
                    return;
                }

                // Checked on the raw JSON text, so the operator is rejected wherever it appears in
                // the condition.
                if (configJson.contains("is_or_isSub")) {
                    getView()
                        .showTipNotification(ResManager.loadKDString("暂不支持“等于/...的下级“，请选择其他选项。", "CalculateTaskPlugin_6", "wtc-wtte-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }

                RuleConditionInfo ruleCondition;
                try {
                    ruleCondition = SerializationUtils.fromJsonString(configJson, RuleConditionInfo.class);
                } catch (Exception e) {
                    // A parse failure is only logged, and the empty-condition check below is then
                    // skipped.
                    LOG.error("无法解析数据源配置表达式:%s", e.getMessage());
                    return;
                }
                // 不为空，但条件为空
                if (ruleCondition.getConditionList().isEmpty() && noFilePicked) {

                    getView().showErrorNotification(ResManager.loadKDString("“批量选择核算人员”和“补充核算人员”不能均为空，请按条件选择或单独选择人员进行核算。",
                            "CalculateTaskPlugin_2", "wtc-wtte-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }
            }
        }

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();
        // "add" is the close callback set in beforeF7Select on the attfile picker.
        if (HRStringUtils.equals(actionId, "add")) {
            Object returnData = event.getReturnData();
            if (null == returnData) {
                return;
            }
            // The primary keys returned by the picker are attendance file ids.
            Object[] attFileIds = ((ListSelectedRowCollection)returnData).getPrimaryKeyValues();
            // When buildPageCache returns true, the embedded list is left as it is and not
            // rebuilt.
            if (AttCalculateService.buildPageCache(attFileIds, this.getCache())) {
                return;
            }
            // Each new ListShowParameter has a fresh page id. It is stored as "subPageId" so that
            // deleteCalPersons can find the embedded list view later.
            ListShowParameter personListParam = new ListShowParameter();
            this.getCache().put("subPageId", personListParam.getPageId());
            personListParam.getOpenStyle().setShowType(ShowType.InContainer);
            personListParam.getOpenStyle().setTargetKey("personflex");
            // The embedded list is filtered by the file ids currently held in the cache.
            personListParam.setCustomParam("id",  this.getCache().get("ids", Set.class));
            personListParam.setBillFormId("wtte_attfilebasequery");
            personListParam.setFormId("wtte_attfilebasequerylist");
            personListParam.setHasRight(true);
            this.getView().showForm(personListParam);
        } else if (HRStringUtils.equals(actionId, "taskCallBack")) {
            this.getCache().put("calsuccess", "true");
            TieTaskFormProcessorService.handleMsg4callback(this.getCache(), this.getView(), true);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult operationResult = args.getOperationResult();
        // Follow-up actions run only after an operation reports success; a missing or failed
        // result does nothing.
        if (Objects.isNull(operationResult) || !operationResult.isSuccess()) {
            return;
        }

        String operateKey = args.getOperateKey();
        switch (operateKey) {
            case "calculate":
                startTask();
                break;
            case "daydetail":
                genShowReport("wtte_dailydetailslist");
                break;
            case "durationsum":
                genShowReport("wtte_attperiodtotallist");
                break;
            case "calall":
            case "calselect":
                handleReCalculate(operateKey);
                break;
            case "export":
                // Export is delegated to the list embedded in the active tab, and sendFormAction
                // pushes that child view's pending actions to the client.
                ListView pageView = getCurrentTabListView();
                pageView.invokeOperation("exportlist");
                getView().sendFormAction(pageView);
                break;
            case "exportdetails":
                ListView listView = getCurrentTabListView();
                this.getCurrentTabListView().invokeOperation("exportdetails");
                getView().sendFormAction(listView);
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        super.beforeClosed(event);
        // The parent is refreshed only after a task callback has arrived during this page's life
        // and when a parent view exists.
        if (HRStringUtils.equalsIgnoreCase("true",
                this.getCache().get("calsuccess", String.class)) && this.getView().getParentView() != null) {
            this.getView().getParentView().invokeOperation("refresh");
            this.getView().sendFormAction(this.getView().getParentView());
        }

    }

    /**
     * 缓存界面内数据
     *
     * @return 缓存
     */
    private HRPageCache getCache() {
        // A new wrapper is built on every call around this view's page cache, so values put
        // through one call are read back through another.
        return new HRPageCache(this.getPageCache());
    }

    private ListView getCurrentTabListView() {
        final Tab tab = getView().getControl("tabap");
        final String currentTab = tab.getCurrentTab();
        // The embedded form control key is the tab key plus "form"; for example, a tab key "x"
        // maps to control "xform".
        EmbedForm embedForm = this.getView().getControl(currentTab + "form");
        return (ListView) embedForm.getChildFormView(true);
    }

    /**
     * 初始化新增页面数据
     */
    private void initTaskPageData() {
        // Defaults the org to one the user has permission for on wtte_attcalculate in app wtte.
        long orgId = HRAuthService.getInstance().getUserHasPerOrgId("wtte_attcalculate", "wtte");
        this.getView().getModel().setValue("org", orgId);
        // 默认方案
        this.getView().getModel().setValue(FILE_PLAN_ID, getDefaultPlanId());
        // 人员初始化缓存
        JSONArray ids = this.getView().getFormShowParameter().getCustomParam("ids");
        // A JSON round-trip turns the JSONArray custom parameter into a List<Long>, whatever
        // numeric type its elements carry.
        List<Long> idSet = JSON.parseArray(JSON.toJSONString(ids), Long.class);
        // The cache is seeded only when the caller passed file ids; otherwise "ids" keeps whatever
        // the cache already holds.
        if (!CollectionUtils.isEmpty(idSet)) {
            AttCalculateService.buildPageCache(idSet.toArray(), this.getCache());
        }

        // 初始化分录
        ListShowParameter personListParam = new ListShowParameter();
        this.getCache().put("subPageId", personListParam.getPageId());
        personListParam.getOpenStyle().setShowType(ShowType.InContainer);
        personListParam.getOpenStyle().setTargetKey("personflex");
        personListParam.setCustomParam("id", this.getCache().get("ids", Set.class));
        personListParam.setBillFormId("wtte_attfilebasequery");
        personListParam.setFormId("wtte_attfilebasequerylist");
        personListParam.setHasRight(true);
        this.getView().showForm(personListParam);
    }

    // 单据删除人员修改缓存
    private void deleteCalPersons() {

        // 删除人员
        final IListView subView = (IListView) this.getView().getView(this.getCache().get("subPageId", String.class));
        if (HRObjectUtils.isEmpty(subView)) {
            this.getView().showTipNotification(
                ResManager.loadKDString("请先选择一行数据", "CalculateTaskPlugin_3", "wtc-wtte-formplugin", new Object[0]));
            return;
        }
        final ListSelectedRowCollection selectedRows = subView.getSelectedRows();
        if (selectedRows.isEmpty()) {
            this.getView().showTipNotification(
                ResManager.loadKDString("请先选择一行数据", "CalculateTaskPlugin_3", "wtc-wtte-formplugin", new Object[0]));
            return;
        }
        this.getCache().remove("delete");

        // 档案
        List<Long> delIdList =
            selectedRows.stream().map(item -> (Long)item.getPrimaryKeyValue()).collect(Collectors.toList());
        Set<Long> idSet = this.getCache().get("ids", Set.class);
        delIdList.forEach(idSet::remove);
        // Resolves each removed file to its boid so that the boid-keyed caches can be trimmed too.
        List<Long> delBoIdList = AttFileF7Utils.getAttFileAuthList(delIdList).stream()
            .map(auth -> auth.getAttFile().getBoid()).collect(Collectors.toList());
        Set<Long> boIdSet = this.getCache().get("boids", Set.class);
        delBoIdList.forEach(boIdSet::remove);
        Map<Long, Map<String, Long>> detailMap = this.getCache().get("personMap", Map.class);
        delBoIdList.forEach(detailMap::remove);
        List<String> delStrBoIdList = delBoIdList.stream().map(id -> String.valueOf(id)).collect(Collectors.toList());
        // personMap entries are removed under both the Long and the String form of each boid, so
        // an entry goes whichever key type the cached map holds.
        delStrBoIdList.forEach(detailMap::remove);
        // 更新缓存
        this.getCache().put("ids", idSet);
        this.getCache().put("personMap", detailMap);
        this.getCache().put("boids", boIdSet);

        // 初始化分录
        ListShowParameter personListParam = new ListShowParameter();
        this.getCache().put("subPageId", personListParam.getPageId());
        personListParam.getOpenStyle().setShowType(ShowType.InContainer);
        personListParam.getOpenStyle().setTargetKey("personflex");
        personListParam.setCustomParam("id", idSet);
        personListParam.setBillFormId("wtte_attfilebasequery");
        personListParam.setFormId("wtte_attfilebasequerylist");
        personListParam.setHasRight(true);
        this.getView().showForm(personListParam);
    }

    private void handleReCalculate(String operateKey) {
        long taskId = this.getModel().getDataEntity().getLong("taskid.id");
        // A non-empty message means the user fails the permission rule for this operation on this
        // task, and nothing is recalculated.
        String checkString = WTCDataPermissionServiceImpl.getInstance().checkPermRelateMatchDataRule(null,
            this.getView().getFormShowParameter().getFormId(), operateKey, new Object[] {taskId},
            WttePermRelateUtils.PERM_RELATE_MAP);
        if (WTCStringUtils.isNotEmpty(checkString)) {
            this.getView().showErrorNotification(checkString);
            return;
        }
        if ("calall".equals(operateKey)) {
            // "calall" loads every detail row of the current task; an empty result means there is
            // no one to recalculate.
            List<Map<String, Object>> taskDetails = WTCTaskServiceHelper
                .batchTaskDetailByTaskIdToMap("wtte_tie", taskId);
            if (CollectionUtils.isEmpty(taskDetails)) {
                this.getView().showErrorNotification(ResManager.loadKDString("不存在核算人员", "CalculateLogPlugin_0",
                    "wtc-wtte-formplugin", new Object[0]));
                return;
            }
            reCalculate(taskDetails, true);
        } else {
            // "calselect" takes the rows selected in the list of the active tab, so the choice
            // depends on which tab is showing.
            ListView listView = getCurrentTabListView();
            ListSelectedRowCollection selectedRows = listView.getSelectedRows();
            if (CollectionUtils.isEmpty(selectedRows)) {
                this.getView().showErrorNotification(ResManager.loadKDString("未选择核算人员。", "CalculateLogPlugin_1",
                    "wtc-wtte-formplugin", new Object[0]));
                return;
            }
            List<Map<String, Object>> taskDetails =
                TieTaskExportService.buildRowToMap(selectedRows.getPrimaryKeyValues(), "wtte_tie");
            if (CollectionUtils.isEmpty(taskDetails)) {
                this.getView().showErrorNotification(ResManager.loadKDString("未选择核算人员。", "CalculateLogPlugin_1",
                    "wtc-wtte-formplugin", new Object[0]));
                return;
            }
            reCalculate(taskDetails, false);
        }
    }

    /**
     * 提交考勤核算任务到后端
     */
    private void startTask() {
        DynamicObject dataEntity = this.getView().getModel().getDataEntity();
        Date expectStartDate = dataEntity.getDate("begindate");
        Date expectEndDate = dataEntity.getDate("enddate");
        // The date checks run only when a begin date is set. In that case the begin date must not
        // be in the future and the end date must not be before it.
        if (expectStartDate != null) {
            if (expectStartDate.after(new Date())) {
                this.getView().showErrorNotification(
                    ResManager.loadKDString("核算开始日期应早于或等于今日。", "CalculateTaskPlugin_4", "wtc-wtte-formplugin",
                        new Object[0]));
                return;
            }
            if (expectEndDate.before(expectStartDate)) {
                this.getView().showErrorNotification(
                    ResManager.loadKDString("核算结束日期应晚于核算开始日期。", "CalculateTaskPlugin_5", "wtc-wtte-formplugin",
                        new Object[0]));
                return;
            }
        }

        // Starts from the request map built from the form entity, then adds or overrides the
        // calculation inputs below.
        Map<String, Object> envParams = AttCalculateService.dynToReqMap(dataEntity, "");
        TargetCondition targetCondition = getView().getControl("targetconditionap");
        String configJson = targetCondition.getValue();
        // May be null when no person condition was set; beforeDoOperation has already required
        // either this or cached files.
        envParams.put("configJson", configJson);

        envParams.put("needQueryColumn", getNeedQueryColumn());
        // The file ids picked on this page, taken from the same cache entry the embedded list is
        // filtered by.
        envParams.put("ids", this.getCache().get("ids", Set.class));

        envParams.put("startdate", dataEntity.getDate("begindate"));
        envParams.put("enddate", dataEntity.getDate("enddate"));
        envParams.put("evaproperty", "2");
        envParams.put("savestep", dataEntity.getBoolean("savestep"));
        envParams.put("orgId", dataEntity.getLong("org.id"));
        envParams.put(FILE_PLAN_ID, dataEntity.getLong(FILE_PLAN_ID + ".id"));
        envParams.put("desc", dataEntity.getString("desc"));
        // Its action id "taskCallBack" is what closedCallBack matches to set "calsuccess".
        CloseCallBack closeCallBack = new CloseCallBack(this, "taskCallBack");
        envParams.put("closeCallBack", closeCallBack);
        envParams.put("enterType", "addCalculate");
        envParams.put("entityDyn", dataEntity);
        // 避免关闭页面时弹出保存提示
        this.getView().getModel().setDataChanged(false);
        WTCDistributeTaskHelper.showProgress(this.getView(), closeCallBack,
            ResManager.loadKDString("考勤核算", "AttCalculateService_0", "wtc-wtte-business", new Object[0]),
            "wtte_tie", envParams);
    }

    private String getNeedQueryColumn() {
        // Joined into one comma-separated string, "id,boid,employee.id,…,bsled", naming the
        // attendance file columns the task reads.
        return WTCStringUtils.joinOnComma(
            new String[] {"id", "boid", "employee.id", "atttag.id", "empposorgrel.id", "empposorgrel.position.id",
                "empposorgrel.job.id", "empposorgrel.company.id", "empposorgrel.adminorg.id", "agreedlocation.id",
                "org.id", "affiliateadminorg.id", "empgroup.id", "dependency.id", "workplace.id",
                "atttag.attendstatus", "bsed", "bsled"});
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent env) {
        String propName = env.getProperty().getName();
        // 当字段为考勤方案时动态进行属性过滤
        if (FILE_PLAN_ID.equals(propName)) {
            QFilter qFilter = new QFilter(FILE_ACCOUNTTYPE, "like", "%" + ACCOUNT_TYPE_A + "%");
            env.addCustomQFilter(qFilter);
        } else if ("attfile".equals(propName)) {
            Date startDate = this.getModel().getDataEntity().getDate("begindate");
            Date endDate = this.getModel().getDataEntity().getDate("enddate");

            AttFileF7DateScope dateScope =
                new AttFileF7DateScope(startDate == null ? endDate : startDate, endDate, true);
            FormShowParameter formShowParameter = env.getFormShowParameter();
            formShowParameter.setCustomParam("dateScope", JSON.toJSONString(dateScope));
            Set<Long> idSet = this.getCache().get("ids", Set.class);

            // 除去已选档案
            QFilter qFilter = new QFilter("id", "not in", idSet);
            Set<Long> boIdSet = this.getCache().get("boids", Set.class);
            if (null != boIdSet && !boIdSet.isEmpty()) {
                // 过滤掉已选档案对应的boid
                qFilter.and("boid", "not in", boIdSet);
            }
            // 叠加当前登录账号的权益隔离规则过滤条件
            QFilter permRuleQFilter = this.getPermRuleQFilter();
            // getPermRuleQFilter may return null, in which case only the exclusion filter applies.
            if (permRuleQFilter != null) {
                qFilter.and(permRuleQFilter);
            }
            env.addCustomQFilter(qFilter);
            formShowParameter.setCustomParam("orgAppId", "wtte");
            formShowParameter.setCustomParam("orgEntityId", "wtte_tietaskdetail");
            formShowParameter.setCustomParam("orgField", "attfile.affiliateadminorg");
            // Links the picker's close back to closedCallBack under "add".
            formShowParameter.setCloseCallBack(new CloseCallBack(this, "add"));
            // Applies the org permission settings for wtte_tietaskdetail to the picker as well.
            AttFileQueryServiceImpl.getInstance().setFileF7OrgPerm(formShowParameter, "wtte_tietaskdetail", "wtte");
        }
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        Object source = evt.getSource();
        if (source instanceof BaseView) {
            BaseView view = (BaseView)source;
            FormShowParameter formShowParameter = view.getFormShowParameter();

            // fs_baseinfo基本信息折叠状态设置
            OperationStatus status = formShowParameter.getStatus();
            Object tabKey = formShowParameter.getCustomParam("tabKey");
            // An existing task opened with a tabKey loads its counts and active tab; new records
            // never do this.
            if (ObjectUtils.isNotEmpty(tabKey) && null != status && OperationStatus.ADDNEW != status) {
                viewInitPageData();
            }
            if (OperationStatus.ADDNEW == status) {
                // 新增考勤核算页面展开基本信息
                Container container = this.getView().getControl("fs_baseinfo");
                container.setCollapse(false);
            }
        }
    }

    private QFilter getPermRuleQFilter() {
        // 获取当前登录账号的权益隔离规则过滤条件
        IHRCSMService hrcsmService = new HRCSMServiceImpl();
        // Returns the data rule for the attfile property of wtte_tietaskdetail for the current
        // user, or null, which beforeF7Select then skips.
        return hrcsmService.getDataRuleForBdProp(RequestContext.get().getCurrUserId(),
            "wtte", "wtte_tietaskdetail", "attfile", "47150e89000000ac",
            new HashMap<>(1));
    }

    /**
     * 获取 默认考勤方案
     *
     * @return AttPlan.id
     */
    private long getDefaultPlanId() {
        // A non-zero system parameter wins; otherwise the plan utility's default is used.
        return SystemParamQueryUtil.getDefaultTiePlanId() != 0L ? SystemParamQueryUtil.getDefaultTiePlanId()
            : AccountPlanUtil.queryDefaultPlanId();
    }

    private void viewInitPageData(){
        // 基本信息框收合
        Container container = this.getView().getControl("fs_baseinfo");
        container.setCollapse(true);
        BaseShowParameter parameter = (BaseShowParameter)this.getView().getFormShowParameter();
        Object pkId = parameter.getPkId();
        // The page must have been opened with a Long primary key as the task id; otherwise the tab
        // titles keep their defaults.
        if (!(pkId instanceof Long)) {
            return;
        }
        Long taskId = (Long)pkId;
        WTCTaskRepository repository = WTCTaskInstanceHelper.getRepository("wtte_tie");
        DynamicObject task =
            repository.loadTaskDynByTaskId(taskId, WTCTaskRepository.NO_CUSTOM_CONDITION);
        // Tab pages are labelled by position: 0 run files, 1 succeeded, 2 failed, 3 not run. The
        // tab must therefore keep this order and have at least four pages.
        Tab tab = this.getView().getControl("tabap");

        ((TabPage) tab.getItems().get(0)).setText(new LocaleString(ResManager.loadKDString("执行档案数（%s）", "CalculateLogPlugin_5",
            "wtc-wtte-formplugin", new Object[] {task.get("runattfile")})));
        ((TabPage) tab.getItems().get(1)).setText(new LocaleString(ResManager.loadKDString("成功（%s）", "CalculateLogPlugin_6",
            "wtc-wtte-formplugin", new Object[] {task.get("succeedattfile")})));
        ((TabPage) tab.getItems().get(2)).setText(new LocaleString(ResManager.loadKDString("失败（%s）", "CalculateLogPlugin_7",
            "wtc-wtte-formplugin", new Object[] {task.get("failedattfile")})));
        ((TabPage) tab.getItems().get(3)).setText(new LocaleString(ResManager.loadKDString("未执行档案数（%s）", "CalculateLogPlugin_8",
            "wtc-wtte-formplugin", new Object[] {task.get("notrunattfile")})));
        String tabKey = parameter.getCustomParam("tabKey");

        // Switches to the tab named by the caller's tabKey, if one was given.
        if (HRStringUtils.isNotEmpty(tabKey)) {
            tab.activeTab(tabKey);
        }
    }

    /**
     * 日详细、时长汇总生成报表
     *
     * @param formId 表单id
     */
    public void genShowReport(String formId) {
        // Only the form id is set, so the report opens in a new main tab with no filter passed
        // from this page.
        ReportShowParameter parameter = new ReportShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setFormId(formId);
        this.getView().showForm(parameter);
    }

    /**
     * 核算任务详情页面-编号的f7弹出框
     * @param beforeF7ViewDetailEvent 查看详情事件
     */
    private void beforeTaskViewDetail(BeforeF7ViewDetailEvent beforeF7ViewDetailEvent) {
        //防止直接显示新页面
        beforeF7ViewDetailEvent.setCancel(true);
        DynamicObject task = getModel().getDataEntity().getDynamicObject("taskid");
        //任务id与版本号
        long taskId = task.getLong("id");
        String version = task.getString("version");
        //生成详情页标题
        String caption = TaskDetailShowUtils.genCaption(version);
        TaskDetailShowUtils.showTaskDetail(getView(), "wtte_tietaskview", taskId, "wtte_tie",
                caption);
    }

    /**
     * Tab switches need no handling here; getCurrentTabListView reads the active tab whenever an
     * operation needs it.
     */
    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {

    }

    private void reCalculate(List<Map<String, Object>> list,boolean isAll){
        DynamicObject dataEntity = this.getModel().getDataEntity();
        long oldTaskId = dataEntity.getLong("taskid.id");
        WTCTaskRepository tieTaskRepository = WTCTaskInstanceHelper.getRepository("wtte_tie");
        WTCTaskEntity wtcTaskEntity =
                tieTaskRepository.loadTaskByTaskId(oldTaskId, WTCTaskRepository.NO_CUSTOM_CONDITION);
        long creatorId = wtcTaskEntity.getCreatorId();
        long currUserId = RequestContext.get().getCurrUserId();
        // Only the creator of the original task may recalculate it; a creator id of 0 is refused
        // too.
        if (creatorId == 0 || creatorId != currUserId) {
            this.getView().showErrorNotification(ResManager.loadKDString("只能重算自己创建的考勤核算。", "CalculateLogPlugin_2",
                    "wtc-wtte-formplugin", new Object[0]));
            return;
        }
        String preVersion = dataEntity.getString("version");
        // Defaults to a full recalculation of oldTaskId; the partial branch below overrides the
        // entry type and description.
        Map<String, Object> envParams = new HashMap<>(16);
        envParams.put("enterType", "detailRecalculationAll");
        envParams.put("oldTaskId", oldTaskId);
        CloseCallBack closeCallBack = new CloseCallBack(this, "taskCallBack");
        envParams.put("closeCallBack", closeCallBack);
        envParams.put("desc", ResManager.loadKDString("重算%s。", "CalculateLogPlugin_3", "wtc-wtte-formplugin",
                new Object[] {preVersion}));
        // Only a partial run sends the detail rows; a full run is identified by oldTaskId alone.
        if (!isAll){
            String desc = ResManager.loadKDString("部分重算%s。", "CalculateLogPlugin_4", "wtc-wtte-formplugin",
                    new Object[] {preVersion});
            envParams.put("enterType", "detailRecalculationPart");
            envParams.put("desc", desc);
            envParams.put("detail", list);
        }
        // Shares "taskCallBack" with startTask, so a finished recalculation also marks
        // "calsuccess".
        WTCDistributeTaskHelper.showProgress(this.getView(), closeCallBack,
                ResManager.loadKDString("考勤核算", "CalculateLogPlugin_9", "wtc-wtte-formplugin", new Object[0]),
                "wtte_tie", envParams);
    }
}
