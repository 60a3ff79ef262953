/*
 * Drives a form for starting a quota calculation: the user picks an org, two calculation plans, a
 * generation mode with a year or month, a list of quota types and a set of attendance files, then
 * launches a distributed task with those inputs. The chosen attendance file ids, their boids and a
 * person map live in the page cache under "ids", "boids" and "personMap". The embedded person list
 * in the personflex container is reopened after every change, and its page id is kept under
 * "subPageId". The calculate operation is checked in beforeDoOperation, and only after it succeeds
 * does afterDoOperation build the task parameters and show progress. The task's close callback
 * marks "calsuccess", so that closing the form refreshes the parent view.
 */
package kd.wtc.wtte.formplugin.web.qtcal;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FieldTip;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.auth.HRAuthService;
import kd.wtc.wtbs.business.model.attfile.AttFileF7DateScope;
import kd.wtc.wtbs.business.personfilter.utils.JudgeConditionService;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.util.accountplan.AccountPlanUtil;
import kd.wtc.wtbs.business.util.attfilef7.AttFileF7Utils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRCSMServiceImpl;
import kd.wtc.wtbs.business.web.mservice.IHRCSMService;
import kd.wtc.wtbs.common.model.DateRange;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtte.business.attcalculate.AttCalculateService;
import kd.wtc.wtte.business.qt.QTCalculateService;
import kd.wtc.wtte.business.qt.QTTaskFormProcessorService;
import kd.wtc.wtte.common.constants.IAttCalculateConstants;
import kd.wtc.wtte.common.constants.QTCalculateConstants;

/**
 * 定额核算新增页面插件
 */
public final class QTAddCalPlugin extends HRDataBaseEdit implements ClickListener, BeforeF7SelectListener, AfterF7SelectListener, IAttCalculateConstants, QTCalculateConstants {

    private static final Log LOG = LogFactory.getLog(QTAddCalPlugin.class);
    HRBaseServiceHelper qtResultDao = new HRBaseServiceHelper("wtte_qtcalculate");
    /**
     * Upper bound on quota-type rows accepted by one calculate operation; with 51 rows in
     * entryentity the operation is cancelled, with a message that inserts this number.
     */
    private static final int DEFAULT_MAX_QUOTATYPE_SIZE = 50;

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);

        // Toolbar item clicks are routed to this plugin, which is registered as a ClickListener.
        addItemClickListeners("toolbarap");

        // Both attfile and qttype need before and after F7 hooks: the before hook narrows the list
        // and the after hook consumes the selection. planid and tieplanid are only filtered, so
        // they get just the before hook.
        final BasedataEdit attFile = getView().getControl("attfile");
        attFile.addBeforeF7SelectListener(this);
        attFile.addAfterF7SelectListener(this);

        final BasedataEdit qtType = getView().getControl("qttype");
        qtType.addBeforeF7SelectListener(this);
        qtType.addAfterF7SelectListener(this);

        final BasedataEdit planId = getView().getControl("planid");
        planId.addBeforeF7SelectListener(this);

        final BasedataEdit tiePlanId = getView().getControl("tieplanid");
        tiePlanId.addBeforeF7SelectListener(this);

    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        final String name = evt.getProperty().getName();
        // An org change puts both tieplanid and planid back to the defaults returned by
        // AccountPlanUtil.
        if ("org".equals(name)) {
            resetTiePlanByAddCalPage();
            resetQtTiePlanByAddCalPage();
        } else if ("planid".equals(name)) {
            qtTiePlanChanged();
        } else if ("genmode".equals(name)) {
            changeGenModeView();
        } else if ("tieplanid".equals(name)) {
            final DynamicObject planObject = getView().getModel().getDataEntity().getDynamicObject("tieplanid");
            if (null == planObject) {
                resetTiePlanByAddCalPage();
            }
        }
        // Runs for every property change, so the caldatemonth bounds always follow the current
        // caldate.
        changeCalMonthUpdate();
    }

    private void qtTiePlanChanged() {
        final DynamicObject planObject = getView().getModel().getDataEntity().getDynamicObject("planid");
        // Only a cleared planid is handled: the field tip on planid is cleared by a success tip
        // with no text, and planid is refilled with the quota default plan.
        if (null == planObject) {
            final FieldTip fieldTip = new FieldTip();
            fieldTip.setSuccess(true);
            fieldTip.setTip(null);
            fieldTip.setFieldKey("planid");
            getView().showFieldTip(fieldTip);
            resetQtTiePlanByAddCalPage();
        }
    }

    private void changeGenModeView() {
        final DynamicObject dataEntity = getModel().getDataEntity();
        final String genMode = dataEntity.getString("genmode");
        // caldate is reset to the first day of the current year on every genmode change.
        changeCalYearView(true);
        // The month field is shown, required and set to the current month unless genmode is A.
        changeCalMonthView(!"A".equals(genMode));
        changeCalMonthUpdate();
        // For genmode A the month is cleared, so getSelectedDateRange falls back to the whole
        // caldate year.
        if("A".equals(genMode)){
            getModel().setValue("caldatemonth", null);
        }
        // Existing quota-type rows are dropped because the qttype F7 filters on a gentype matching
        // genmode, and startTask sends all rows to either qttype or dyqttype by genmode; rows kept
        // from the old mode would land in the other list.
        getModel().deleteEntryData("entryentity");
    }

    private void changeCalMonthUpdate() {
        final DynamicObject dataEntity = getModel().getDataEntity();
        final Date date = dataEntity.getDate("caldate");
        // With no caldate nothing is changed, so the picker keeps whatever bounds it had before.
        if (null != date) {
            final DateEdit calDateMonth = getControl("caldatemonth");
            final Date beginDayOfYear = WTCDateUtils.getBeginDayOfYear(date);
            final Date endDayOfYear = WTCDateUtils.add(WTCDateUtils.add(beginDayOfYear, 1, 1), 6, -1);
            // The caldatemonth picker is limited to this range, so a month outside the caldate
            // year cannot be chosen; getSelectedDateRange computes the same range.
            final DateRange range = DateRange.range(beginDayOfYear, endDayOfYear);
            calDateMonth.setMaxDate(range.getEnd());
            calDateMonth.setMinDate(range.getBegin());
        }
    }

    /**
     * Gives the period sent to the task as startdate and enddate, and to the attendance file F7 as
     * its dateScope.
     */
    private DateRange getSelectedDateRange() {
        final DynamicObject dataEntity = getModel().getDataEntity();
        final Date calDateMonth = dataEntity.getDate("caldatemonth");
        // A set month wins: any day in March gives the first to the last day of that March.
        // Without a month, the range is the caldate year, built as in changeCalMonthUpdate.
        if (null != calDateMonth) {
            final Date beginDayOfMonth = WTCDateUtils.getBeginDayOfMonth(calDateMonth);
            final Date endDayOfMonth = WTCDateUtils.getEndDayOfMonth(calDateMonth);
            return DateRange.range(beginDayOfMonth, endDayOfMonth);
        } else {
            final Date date = dataEntity.getDate("caldate");
            final Date beginDayOfYear = WTCDateUtils.getBeginDayOfYear(date);
            final Date endDayOfYear = WTCDateUtils.add(WTCDateUtils.add(beginDayOfYear, 1, 1), 6, -1);
            return DateRange.range(beginDayOfYear, endDayOfYear);
        }
    }

    private void changeCalYearView(boolean show) {
        getModel().setValue("caldate", WTCDateUtils.getBeginDayOfYear());
    }

    /**
     * A hidden month field is also made optional, so the form does not demand a value the user
     * cannot see; a shown one is filled with the first day of the current month and the view
     * refreshed.
     */
    private void changeCalMonthView(boolean show) {
        ((FieldEdit) this.getControl("caldatemonth")).setMustInput(show);

        this.getView().setVisible(show, new String[]{"caldatemonth"});

        if (show) {
            this.getModel().setValue("caldatemonth", WTCDateUtils.getBeginDayOfMonth());
        }

        this.getView().updateView("caldatemonth");
    }


    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);
        // New forms get their default org, plans, month settings and an empty person list from
        // initPageData.
        initPageData();
    }


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // The add and addqttype operations only open an F7 by clicking the matching field. That
        // runs beforeF7Select to filter the list, and later afterF7Select or the add close
        // callback to use the selection.
        final String operateKey = ((FormOperate) args.getSource()).getOperateKey();
        if (HRStringUtils.equalsIgnoreCase(operateKey, "add")) {
            final BasedataEdit attFile = getView().getControl("attfile");
            attFile.click();
        } else if (HRStringUtils.equalsIgnoreCase(operateKey, "delete")) {
            deleteCalPersons();
        } else if (HRStringUtils.equalsIgnoreCase(operateKey, "calculate")) {
            // For calculate, checks run in order and the first failure cancels the operation:
            // quota types are present, there are at most DEFAULT_MAX_QUOTATYPE_SIZE of them, then
            // a person source exists.
            final DynamicObjectCollection qtType = getModel().getEntryEntity("entryentity");
            if (WTCCollections.isEmpty(qtType)) {
                getView().showErrorNotification(ResManager.loadKDString("请填写“定额类型”。", "QTAddCalPlugin_0", "wtc-wtte-formplugin", new Object[]{}));
                args.setCancel(true);
                return;
            }
            if (qtType.size() > DEFAULT_MAX_QUOTATYPE_SIZE) {
                getView().showErrorNotification(ResManager.loadKDString("一次核算最高支持{0}个定额类型。", "QTAddCalPlugin_1", "wtc-wtte-formplugin", new Object[]{DEFAULT_MAX_QUOTATYPE_SIZE}));
                args.setCancel(true);
                return;
            }
            Set<Long> idSet =  getCache().get("ids", Set.class);
            // noFilePicked is true when no real attendance file is selected: the cached id set is
            // missing or empty, or holds only 0L.
            final boolean noFilePicked = CollectionUtils.isEmpty(idSet) || (idSet.size() == 1 && idSet.contains(0L));
            final TargetCondition targetconditionap = getView().getControl("targetconditionap");
            String configJson = targetconditionap.getValue();
            // A person source is needed, either selected files or a condition in
            // targetconditionap; with neither, calculate is cancelled.
            if (noFilePicked && null == configJson) {
                getView().showErrorNotification(ResManager.loadKDString("“批量选择核算人员”和“补充核算人员”不能均为空，请按条件选择或单独选择人员进行核算。", "CalculateTaskPlugin_2", "wtc-wtte-formplugin", new Object[]{}));
                args.setCancel(true);
                return;
            } else if (null != configJson) {
                // An empty condition string ends the checks without cancelling, so calculate
                // proceeds.
                if (HRStringUtils.isEmpty(configJson)) {
                    return;
                }
                // Conditions using the is_or_isSub operator are refused before the general
                // condition check runs.
                if (configJson.contains("is_or_isSub")) {
                    getView().showTipNotification(ResManager.loadKDString("暂不支持“等于/...的下级“，请选择其他选项。", "CalculateTaskPlugin_7", "wtc-wtte-formplugin", new Object[]{}));
                    args.setCancel(true);
                    return;
                }
                Map<String, Object> checkRes = JudgeConditionService.checkConfigJson(configJson);
                // The check result is read as a map; only a value identical to Boolean.FALSE under
                // isSucess cancels the operation, showing the map's errorMsg.
                if (checkRes.get("isSucess") == Boolean.FALSE) {
                    getView().showErrorNotification(String.valueOf(checkRes.get("errorMsg")));
                    args.setCancel(true);
                    return;
                }
                RuleConditionInfo ruleCondition;
                // A condition string that cannot be parsed is logged, and the method returns
                // without cancelling.
                try {
                    ruleCondition = SerializationUtils.fromJsonString(configJson, RuleConditionInfo.class);
                } catch (Exception e) {
                    LOG.error("无法解析数据源配置表达式:%s", e.getMessage());
                    return;
                }

                // A parsed condition with no entries counts as no condition, so with no selected
                // files calculate is cancelled with the same message as above.
                if ((ruleCondition.getConditionList().size() == 0) && noFilePicked) {
                    getView().showErrorNotification(ResManager.loadKDString("“批量选择核算人员”和“补充核算人员”不能均为空，请按条件选择或单独选择人员进行核算。", "CalculateTaskPlugin_2", "wtc-wtte-formplugin", new Object[]{}));
                    args.setCancel(true);
                }
            }

        } else if (HRStringUtils.equalsIgnoreCase(operateKey, "addqttype")) {
            final BasedataEdit qtType = getView().getControl("qttype");
            qtType.click();
        }
    }

    @Override
    public void afterF7Select(AfterF7SelectEvent event) {
        final BasedataEdit basedataEdit = (BasedataEdit) event.getSource();
        final String fieldKey = basedataEdit.getFieldKey();

        // Selected attendance files are merged into the page cache by
        // AttCalculateService.buildPageCache; when it returns true, the person list is left as it
        // is.
        if ("attfile".equals(fieldKey)) {
            final ListSelectedRowCollection selectedRows = event.getListSelectedRowCollection();
            final Object[] attFileIds = selectedRows.getPrimaryKeyValues();

            if (null == attFileIds || attFileIds.length == 0) {
                return;
            }
            if (AttCalculateService.buildPageCache(attFileIds, getCache())) {
                return;
            }
            //加载人员列表到personflex容器
            final ListShowParameter personListParam = new ListShowParameter();
            // A new list page replaces the one in personflex and is filtered to the cached id set;
            // its page id is stored so deleteCalPersons can find it.
            getCache().put("subPageId", personListParam.getPageId());
            personListParam.getOpenStyle().setShowType(ShowType.InContainer);
            personListParam.getOpenStyle().setTargetKey("personflex");
            personListParam.setCustomParam("id", getCache().get("ids", Set.class));
            personListParam.setBillFormId("wtte_qtattfilebasequery");
            personListParam.setFormId("wtte_attfilebasequerylist");
            personListParam.setHasRight(true);
            getView().showForm(personListParam);
        }
        else if ("qttype".equals(fieldKey)) {
            // Quota types picked in the F7 are appended as new rows of entryentity.
            addQtTypeEntryEntity(event, this.getView(), "entryentity", "qttypeid");

        }
    }

    private void addQtTypeEntryEntity(AfterF7SelectEvent event, IFormView view, String entryEntityKey, String qtTypeField) {
        final ListSelectedRowCollection selectedRows = event.getListSelectedRowCollection();
        final Object[] qtTypeIds = selectedRows.getPrimaryKeyValues();
        if (null == qtTypeIds || qtTypeIds.length == 0) {
            return;
        }

        final IDataModel model = view.getModel();
        DynamicObjectCollection entryEntity = model.getEntryEntity(entryEntityKey);
        // New rows are appended after the existing ones: with 3 rows present and 2 ids picked,
        // rows 3 and 4 are created and get the ids in selection order.
        int row = 0;
        if (entryEntity != null) {
            row = entryEntity.size();
        }
        // Values are written between beginInit and endInit, and the grid is refreshed once with
        // updateView afterwards.
        model.beginInit();
        model.batchCreateNewEntryRow(entryEntityKey, qtTypeIds.length);
        for (Object qtTypeId : qtTypeIds) {
            model.setValue(qtTypeField, qtTypeId, row++);
        }
        model.endInit();
        view.updateView(entryEntityKey);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        final String actionId = event.getActionId();
        // The add callback is the one set on the attfile F7 in beforeF7Select. It repeats the
        // afterF7Select handling, except that the list is opened with bill form
        // wtte_attfilebasequery.
        if (HRStringUtils.equals(actionId, "add")) {
            final Object returnData = event.getReturnData();
            // A null return means the F7 was closed without a selection, so nothing changes.
            if (null == returnData) {
                return;
            }
            final Object[] attFileIds = ((ListSelectedRowCollection) returnData).getPrimaryKeyValues();
            if (AttCalculateService.buildPageCache(attFileIds, getCache())) {
                return;
            }
            //加载人员列表到personflex容器
            final ListShowParameter personListParam = new ListShowParameter();
            getCache().put("subPageId", personListParam.getPageId());
            personListParam.getOpenStyle().setShowType(ShowType.InContainer);
            personListParam.getOpenStyle().setTargetKey("personflex");
            personListParam.setCustomParam("id", getCache().get("ids", Set.class));
            personListParam.setBillFormId("wtte_attfilebasequery");
            personListParam.setFormId("wtte_attfilebasequerylist");
            personListParam.setHasRight(true);
            getView().showForm(personListParam);
        } else if (HRStringUtils.equals(actionId, "qtTaskCallBack")) {
            //标记核算成功并处理任务回调消息
            getCache().put("calsuccess", "true");
            QTTaskFormProcessorService.handleMsg4callback(getCache(), getView(), true);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        final OperationResult operationResult = args.getOperationResult();
        final String operateKey = args.getOperateKey();
        // The task is started only after a successful calculate operation, so the checks in
        // beforeDoOperation have already passed.
        if (Objects.nonNull(operationResult) && operationResult.isSuccess()
                && "calculate".equals(operateKey)) {
            startTask();
        }
    }


    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        super.beforeClosed(event);
        // The parent is told to refresh, and the action is sent to it, only after a task callback
        // set calsuccess and only when a parent view exists.
        if (HRStringUtils.equalsIgnoreCase("true", getCache().get("calsuccess", String.class))
                && null != getView().getParentView()) {
            getView().getParentView().invokeOperation("refresh");
            getView().sendFormAction(getView().getParentView());
        }
    }

    private HRPageCache getCache() {
        // Each call wraps the form's page cache anew; all state sits in the underlying page cache,
        // not in the wrapper.
        return new HRPageCache(getPageCache());
    }

    private void initPageData() {
        // The default org is one the current user has permission for under wtte_attcalculate in
        // app wtte.
        long orgId = HRAuthService.getInstance().getUserHasPerOrgId("wtte_attcalculate", "wtte");
        this.getView().getModel().setValue("org", orgId);

        // Both plans are filled with defaults before the caldatemonth bounds and visibility are
        // set.
        initFieldEditByAddCalPage();

        changeCalMonthUpdate();

        final DynamicObject dataEntity = getModel().getDataEntity();
        final String genMode = dataEntity.getString("genmode");
        changeCalMonthView(!"A".equals(genMode));

        // The initial person list is opened with no id parameter, and its page id is stored under
        // subPageId for later deletes.
        final ListShowParameter personListParam = new ListShowParameter();
        getCache().put("subPageId", personListParam.getPageId());
        personListParam.getOpenStyle().setShowType(ShowType.InContainer);
        personListParam.getOpenStyle().setTargetKey("personflex");
        personListParam.setBillFormId("wtte_qtattfilebasequery");
        personListParam.setFormId("wtte_attfilebasequerylist");
        personListParam.setHasRight(true);
        getView().showForm(personListParam);
    }

    private void deleteCalPersons() {
        final IListView subView = (IListView) getView().getView(getCache().get("subPageId", String.class));

        // Without an embedded list view or a selected row, nothing is deleted and a tip is shown.
        if (HRObjectUtils.isEmpty(subView)) {
            getView().showTipNotification(ResManager.loadKDString("请先选择一行数据", "CalculateTaskPlugin_3", "wtc-wtte-formplugin", new Object[]{}));
            return;
        }

        final ListSelectedRowCollection selectedRows = subView.getSelectedRows();
        if (selectedRows.isEmpty()) {
            getView().showTipNotification(ResManager.loadKDString("请先选择一行数据", "CalculateTaskPlugin_3", "wtc-wtte-formplugin", new Object[]{}));
            return;
        }
        getCache().remove("delete");
        // Selected list rows carry attendance file ids, and those ids are removed from the cached
        // id set.
        final List<Long> delIdList = selectedRows.stream().map(item -> (Long) item.getPrimaryKeyValue()).collect(Collectors.toList());
        final Set<Long> idSet = getCache().get("ids", Set.class);

        //从选择的人员Id中移除
        delIdList.forEach(idSet::remove);

        //获取需要删除的人员boid
        List<Long> delBoIdList = AttFileF7Utils.getAttFileAuthList(delIdList).stream().map(auth -> auth.getAttFile().getBoid()).collect(Collectors.toList());
        // The boids of the removed files, found through AttFileF7Utils, are removed from personMap
        // and from the boids set.
        Map<Long, Map<String, Long>> detailMap = getCache().get("personMap", Map.class);
        //从人员信息map中移除
        delBoIdList.forEach(detailMap::remove);
        List<String> delStrBoIdList = delBoIdList.stream().map(id -> String.valueOf(id)).collect(Collectors.toList());
        //从人员信息boids中移除
        Set<Long> boIdSet = getCache().get("boids", Set.class);
        // Each boid is removed from personMap both as a Long and as its String form, so the entry
        // goes whichever key type the cached map holds.
        delStrBoIdList.forEach(detailMap::remove);
        delBoIdList.forEach(boIdSet::remove);
        //更新缓存信息
        getCache().put("ids", idSet);
        // The changed collections are written back under their keys, so later reads of the cache
        // see the deletion.
        getCache().put("personMap", detailMap);
        getCache().put("boids", boIdSet);

        //加载人员列表到personflex容器
        final ListShowParameter personListParam = new ListShowParameter();
        // A fresh list page replaces the old one in personflex, showing only the remaining ids,
        // and its new page id replaces subPageId.
        getCache().put("subPageId", personListParam.getPageId());
        personListParam.getOpenStyle().setShowType(ShowType.InContainer);
        personListParam.getOpenStyle().setTargetKey("personflex");
        personListParam.setCustomParam("id", idSet);
        personListParam.setBillFormId("wtte_qtattfilebasequery");
        personListParam.setFormId("wtte_attfilebasequerylist");
        personListParam.setHasRight(true);
        getView().showForm(personListParam);
    }

    private void startTask() {

        final DynamicObject dataEntity = getView().getModel().getDataEntity();

        final Map<String, Object> envParams = Maps.newHashMapWithExpectedSize(16);
        // Every entry row's quota type goes into exactly one of qttype and dyqttype, depending on
        // genmode. For example, genmode A with types 5 and 6 gives qttype [5, 6] and an empty
        // dyqttype.
        envParams.put("qttype", getFixTypeIdListByAddCalPage());
        envParams.put("dyqttype", getDynTypeIdListByAddCalPage());
        final TargetCondition targetConditionAp = getView().getControl("targetconditionap");
        // The raw condition string is passed along; it may be null when only individual files were
        // selected.
        final String configJson = targetConditionAp.getValue();
        envParams.put("configJson", configJson);
        envParams.put("number", 0L);
        envParams.put("name", ResManager.loadKDString("定额核算", "QTAddCalPlugin_100", "wtc-wtte-formplugin", new Object[]{}));
        envParams.put("needQueryColumn", getNeedQueryColumn());
        envParams.put("ids", getCache().get("ids", Set.class));
        //开始时间至结束时间
        final DateRange selectedDateRange = getSelectedDateRange();
        // The period is the selected month, or the whole caldate year when no month is set.
        envParams.put("startdate", selectedDateRange.getBegin());
        envParams.put("enddate", selectedDateRange.getEnd());
        //计算日期/月
        envParams.put("caldatemonth", dataEntity.getDate("caldatemonth"));
        envParams.put("savestep", dataEntity.getBoolean("savestep"));
        envParams.put("orgId", dataEntity.getLong("org.id"));
        envParams.put("planid", dataEntity.getLong("planid.id"));
        // An unset tieplanid reads as 0L and is replaced by the default plan id from
        // AccountPlanUtil.
        long tiePlanId = dataEntity.getLong("tieplanid.id");
        if (tiePlanId == 0L) {
            tiePlanId = AccountPlanUtil.queryDefaultPlanId();
        }
        envParams.put("tieplanid", tiePlanId);
        envParams.put("accountmode", dataEntity.getString("planid.accountmode"));
        envParams.put("desc", dataEntity.getString("desc"));
        //定义结果回调
        final CloseCallBack closeCallBack = new CloseCallBack(this, "qtTaskCallBack");
        envParams.put("closeCallBack", closeCallBack);
        // The same callback object is put in the parameters and handed to showProgress, which runs
        // the task under key wtte_qttie.
        envParams.put("enterType", "addCalculate");

        //开始执行并查看进度
        WTCDistributeTaskHelper.showProgress(getView(), closeCallBack, ResManager.loadKDString("定额核算", "QTAddCalPlugin_2", "wtc-wtte-formplugin", new Object[]{}),
                "wtte_qttie", envParams);
    }

    //获取核算需要的字段
    private String getNeedQueryColumn() {
        // The fields are joined with commas into one string and passed to the task as
        // needQueryColumn; a field added here is added to that string.
        return WTCStringUtils.joinOnComma("id", "boid", "employee.id", "atttag.id",
                "empposorgrel.id", "empposorgrel.position.id", "empposorgrel.job.id",
                "empposorgrel.company.id", "empposorgrel.adminorg.id", "agreedlocation.id", "org.id",
                "affiliateadminorg.id", "empgroup.id", "dependency.id", "workplace.id",
                "atttag.attendstatus", "bsed", "bsled");
    }

    //引入筛选条件
    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {

        final String propName = event.getProperty().getName();
        if ("qttype".equals(propName)) {
            // The qttype list is limited to types whose gentype follows genmode (A stays A,
            // anything else becomes B) and excludes types already in entryentity. For example,
            // genmode B with rows for 10 and 11 gives gentype = B and id not in [10, 11].
            final QFilter qFilter = genInitFilterByGenModeByAddCalPage();
            DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
            if (WTCCollections.isNotEmpty(entryEntity)) {
                final List<Long> ids = entryEntity.stream().map(dy -> dy.getLong("qttypeid.id")).collect(Collectors.toList());
                qFilter.and(new QFilter("id", "not in", ids));
            }
            event.addCustomQFilter(qFilter);
            ListShowParameter formShowParameter = (ListShowParameter) event.getFormShowParameter();
            // The type list uses the form's org, allows many rows and starts with nothing
            // preselected.
            formShowParameter.setUseOrgId(getView().getModel().getDataEntity().getLong("org.id"));
            formShowParameter.setMultiSelect(true);
            formShowParameter.setSelectedRows(new Object[]{});
        } else if ("planid".equals(propName)) {//定额方案
            // Only plans with accounttype C are offered for planid, further narrowed by the
            // account mode filter from QTCalculateService.
            final QFilter qFilter = new QFilter("accounttype", "=", "C");
            qFilter.and(getAccountModeFilterByAddCalPage());
            event.addCustomQFilter(qFilter);
        } else if ("tieplanid".equals(propName)) {//关联考勤核算数据
            // tieplanid offers only plans with accounttype A.
            final QFilter qFilter = new QFilter("accounttype", "=", "A");
            event.addCustomQFilter(qFilter);
        } else if ("attfile".equals(propName)) {
            final ListShowParameter formShowParameter = (ListShowParameter) event.getFormShowParameter();
            final DateRange selectedDateRange = getSelectedDateRange();
            // The file list is limited to the selected period, which is sent as JSON in the
            // dateScope parameter.
            final AttFileF7DateScope dateScope = new AttFileF7DateScope(selectedDateRange.getBegin(), selectedDateRange.getEnd(), false);
            formShowParameter.setCustomParam("dateScope", JSON.toJSONString(dateScope));
            final Set<Long> idSet = getCache().get("ids", Set.class);

            // Files already chosen are excluded by id and, when boids are cached, by boid as well.
            QFilter qFilter = new QFilter("id", "not in", idSet);
            final Set<Long> boIdSet = getCache().get("boids", Set.class);
            if (null != boIdSet && !boIdSet.isEmpty()) {
                qFilter.and("boid", "not in", boIdSet);
            }
            // A data permission rule, when one exists, is added to the same filter.
            final QFilter permRuleQFilter = getPermRuleQFilter();
            if (permRuleQFilter != null) {
                qFilter.and(permRuleQFilter);
            }
            event.addCustomQFilter(qFilter);
            // These parameters and setFileF7OrgPerm apply the org permissions of
            // wtte_qttietaskdetail to the attfile list.
            formShowParameter.setCustomParam("orgAppId", "wtte");
            formShowParameter.setCustomParam("orgEntityId", "wtte_qttietaskdetail");
            formShowParameter.setCustomParam("orgField", "attfile.affiliateadminorg");
            // Closing the F7 calls back with action id add, which closedCallBack handles.
            formShowParameter.setCloseCallBack(new CloseCallBack(this, "add"));
            AttFileQueryServiceImpl.getInstance().setFileF7OrgPerm(formShowParameter, "wtte_qttietaskdetail", "wtte");
        }

    }

    private QFilter getPermRuleQFilter(){
        IHRCSMService hrcsmService = new HRCSMServiceImpl();
        // Asks the HR permission service for the current user's data rule on the attfile property
        // of wtte_qttietaskdetail in app wtte; a null result means no extra filter is added.
        return hrcsmService.getDataRuleForBdProp(RequestContext.get().getCurrUserId(),"wtte","wtte_qttietaskdetail","attfile","47150e89000000ac",new HashMap<>(1));
    }

    private void initFieldEditByAddCalPage() {

        resetQtTiePlanByAddCalPage();

        resetTiePlanByAddCalPage();
    }

    private void resetTiePlanByAddCalPage() {
        getView().getModel().setValue("tieplanid", AccountPlanUtil.queryDefaultPlanId());
    }


    private void resetQtTiePlanByAddCalPage() {
        getView().getModel().setValue("planid", AccountPlanUtil.queryQuotaDefaultPlanId());
    }

    private QFilter getAccountModeFilterByAddCalPage() {
        return QTCalculateService.filterAccountModeOfGenChainAndFullChain();
    }


    private QFilter genInitFilterByGenModeByAddCalPage() {
        final DynamicObject dataEntity = getModel().getDataEntity();
        final String genMode = dataEntity.getString("genmode");
        // Any genmode other than A, including an empty one, maps to gentype B.
        if ("A".equals(genMode)) {
            return new QFilter("gentype", "=", "A");
        } else {
            return new QFilter("gentype", "=", "B");
        }
    }

    private List<Long> getFixTypeIdListByAddCalPage() {
        final DynamicObject dataEntity = getModel().getDataEntity();
        final String genMode = dataEntity.getString("genmode");
        final DynamicObjectCollection qtTypeEntity = getView().getModel().getEntryEntity("entryentity");
        final List<Long> qtTypeIds = qtTypeEntity.stream().map(dy -> dy.getLong("qttypeid.id")).collect(Collectors.toList());
        // Entry quota-type ids are returned only for genmode A, otherwise an empty list;
        // getDynTypeIdListByAddCalPage does the reverse for B.
        return "A".equals(genMode) ? qtTypeIds : new ArrayList<>(16);
    }

    private List<Long> getDynTypeIdListByAddCalPage() {
        final DynamicObject dataEntity = getModel().getDataEntity();
        final String genMode = dataEntity.getString("genmode");

        final DynamicObjectCollection qtTypeEntity = getView().getModel().getEntryEntity("entryentity");
        final List<Long> qtTypeIds = qtTypeEntity.stream().map(dy -> dy.getLong("qttypeid.id")).collect(Collectors.toList());
        // Only genmode B returns the ids, so a genmode that is neither A nor B leaves both type
        // lists empty.
        return "B".equals(genMode) ? qtTypeIds : new ArrayList<>(16);
    }

}
