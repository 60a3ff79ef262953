/*
 * Backs the batch entry form used to trim, move or reset attendance results, on daily detail pages
 * or on period pages, for many attendance files at once. The user sets a date or date range and
 * fills item rows, then adds attendance files through the attfilebase picker and/or a rule
 * condition. Ids picked in the picker are kept in the page cache under person_id and listed in an
 * embedded list inside personflex. On save the rule condition is checked, files from the condition
 * and the picked ids are merged and made unique by boid, and the size is checked against the
 * parent's rows. The result then goes back to the parent view and the form closes.
 */
package kd.wtc.wtte.formplugin.web.revision;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.hr.hbp.common.util.guava.ImmutableMapUtil;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.model.attfile.AttFileF7DateScope;
import kd.wtc.wtbs.business.personfilter.utils.JudgeConditionService;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRCSMServiceImpl;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCPageCache;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtte.business.attcalculate.TieTaskFormProcessorService;
import kd.wtc.wtte.business.revision.RevisionBatchViewService;
import kd.wtc.wtte.business.revision.RevisionKDStringHelper;
import kd.wtc.wtte.business.revision.RevisionViewService;
import kd.wtc.wtte.common.constants.RevisionCommonConstants;
import kd.wtc.wtte.common.enums.RevisionFunEnum;

/**
 * 补修校批量录入插件
 */
public final class ReVisionBatchPlugin extends HRDataBaseEdit implements ClickListener, RevisionCommonConstants,
    BeforeF7SelectListener {
    private static final Log LOG = LogFactory.getLog(ReVisionBatchPlugin.class);
    /**
     * Maps each batch page form id to its single-entry form id. That id is used as the entity for
     * the data-permission lookup and to pick the RevisionFunEnum for messages. A form id missing
     * from this map yields null.
     */
    private static Map<String, String> PARAMMAP = ImmutableMapUtil.of("wtte_batchdaydetailtrim",
        "wtte_daydetailtrim", "wtte_batchdaydetailreset", "wtte_daydetailreset",
        "wtte_batchdaydetailmove", "wtte_daydetailmove", "wtte_batchperiodtrim", "wtte_periodtrim",
        "wtte_batchperiodmove", "wtte_periodmove", "wtte_batchperiodreset", "wtte_periodreset");
    /**
     * Upper bound on attendance files held by the parent entry after adding this batch, read from
     * the WTC parameters with 4000 as the default.
     */
    private final int MAX_NUMBER =
        WTCAppContextHelper.getWTCParamWithProjectCompat().getIntValue("kd.wtc.wtte.revision.selectAttfileMaxSize", 4000);
    /**
     * Used in propertyChanged to reload an attendance item by id, so its unit can be read when the
     * attitem field holds a multi-basedata collection.
     */
    private static final HRBaseServiceHelper attItemServiceHelper =
        new HRBaseServiceHelper("wtbd_attitem");
    private RevisionBatchViewService service = RevisionBatchViewService.getInstance();

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        addItemClickListeners("toolbarap");
        addClickListeners("buttonap");
        BasedataEdit attFileEdit = this.getControl("attfilebase");
        attFileEdit.addBeforeF7SelectListener(this);
        String entityId = getView().getEntityId();
        BasedataEdit attItemEdit = getView().getControl("attitem");
        if (attItemEdit != null) {
            attItemEdit.addBeforeF7SelectListener(this);
        }
        if (RevisionViewService.MOVE_ITEM_SET.contains(entityId)) {
            BasedataEdit attItemToEdit = getView().getControl("attitemto");
            if (attItemToEdit != null) {
                attItemToEdit.addBeforeF7SelectListener(this);
            }
        }
    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        // The service call sets up the organisation and opens the sub page after the new data is
        // created, so the form is ready before any user action.
        super.afterCreateNewData(eventObject);
        this.service.setOrgBatchPage(this.getView());
        this.service.openSubPage(this.getView(), this);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Save runs the full validation and hand-back. Add does no work itself: it clicks the
        // attfilebase control, which runs through beforeF7Select, and the picker's close callback
        // comes back as action add. Delete is handed to the service.
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        if (HRStringUtils.equals("save", operateKey)) {
            beforeDoOperationOfSave(args);
        } else if (HRStringUtils.equals("add", operateKey)) {
            BasedataEdit basedataEdit = getControl("attfilebase");
            basedataEdit.click();
        } else if (HRStringUtils.equals("delete", operateKey)) {
            this.service.deletePerson(this.getView());
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        if (HRStringUtils.equals("newentry", operateKey) ||
            HRStringUtils.equals("deleteentry", operateKey)) {
        }
    }

    private boolean isPeriodPage(String entityId) {
        // Period pages pick attendance items by the single datefield. Every other page counts as a
        // daily detail page and uses the start and end range.
        return entityId.equals("wtte_batchperiodtrim") || entityId.equals("wtte_batchperiodmove")
            || entityId.equals("wtte_batchperiodreset");
    }

    private boolean isMove(String entityId) {
        // Move pages carry both a source item (attitem) and a target item (attitemto), so clearing
        // and checking must cover both columns.
        return entityId.equals("wtte_batchdaydetailmove") || entityId.equals("wtte_batchperiodmove");
    }

    private void beforeDoOperationOfSave(BeforeDoOperationEventArgs args) {
        // The checks run in order: both dates present, item info valid, rule condition valid, at
        // least one file source, at least one resolved file, row cap, at least one item row. Only
        // after all of them pass is the data returned and the form closed.
        DynamicObject dataEntity = getModel().getDataEntity();
        Date endDate = dataEntity.getDate("enddate");
        Date startDate = dataEntity.getDate("startdate");
        if (startDate == null || endDate == null) {
            getView().showErrorNotification(RevisionKDStringHelper.dateEmpty());
            return;
        }
        boolean checkItemResult = service.checkAttItemInfo(getView());
        if (!checkItemResult) {
            return;
        }
        WTCPageCache pageCache = new WTCPageCache(getView());
        // The picked attendance file ids, written in closedCallBack by buildSuppleAttFileCache.
        // This may be null if nothing was ever picked.
        @SuppressWarnings("unchecked")
        Set<Long> idSet = (Set<Long>)pageCache.get("person_id", Set.class);
        TargetCondition targetConditionAp = getView().getControl("targetconditionap");
        String configJson = targetConditionAp.getValue();
        // The rule condition JSON from the condition control, together with the picked ids,
        // decides whether there is any way to find people. A failure here cancels the save.
        boolean checkCondition = checkCondition(idSet, configJson);
        if (!checkCondition) {
            args.setCancel(true);
            return;
        }
        // 按条件获取人员
        Map<String, Object> envParams = Maps.newHashMapWithExpectedSize(4);
        envParams.put("configJson", configJson);
        envParams.put("startdate", startDate);
        envParams.put("enddate", endDate);
        TieTaskFormProcessorService tieTaskFormProcessorService = new TieTaskFormProcessorService();
        // This is the current user's data rule for the attfilebase field, in the wtte app, on the
        // single-entry form mapped from this page. It limits which files the condition may return.
        QFilter qFilter =
            HRCSMServiceImpl.getInstance()
                .getDataRuleForBdProp(UserServiceHelper.getCurrentUserId(),
                    AppMetadataCache.getAppInfo("wtte").getId(),
                    PARAMMAP.get(getView().getFormShowParameter().getFormId()),
                    "attfilebase", "47150e89000000ac", null);
        String needQueryColumn = getNeedQueryColumn();
        envParams.put("needQueryColumn", needQueryColumn);
        QFilter usableStatusQFilter = new QFilter("usablestatus", "=", "0");
        // The usable-status filter joins the condition query only when a data rule filter exists.
        // The picked-id query always adds it.
        if (qFilter != null) {
            qFilter.and(usableStatusQFilter);
        }
        List<DynamicObject> mergeAttFile = tieTaskFormProcessorService.getMergeAttFile(envParams, qFilter);
        // A set holding only 0 is treated as no selection, just like null or empty.
        boolean isEmpty = CollectionUtils.isEmpty(idSet) || idSet.size() == 1 && idSet.contains(0L);
        if (isEmpty && mergeAttFile.isEmpty()) {
            getView().showErrorNotification(RevisionKDStringHelper.emptyAttFile());
            return;
        }
        // The picked files are loaded with the same columns as the condition results, so both
        // lists hold rows of the same shape before merging.
        if (idSet != null && !idSet.isEmpty()) {
            AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
            QFilter selectId = new QFilter("boid", "in", new ArrayList<>(idSet));
            selectId.and(usableStatusQFilter);
            attFileQueryParam.setqFilter(selectId);
            attFileQueryParam.setProperties(needQueryColumn);
            List<DynamicObject> attFiles =
                AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
            mergeAttFile.addAll(attFiles);
        }
        // Keeps the first row per boid. Condition results come before picked files, so a file
        // found both ways is kept once, from the condition list. For example, boids [5, 7] plus
        // [7, 9] become [5, 7, 9].
        List<DynamicObject> boAttFile = mergeAttFile.stream()
            .filter(distinctByKey(ob -> ob.getLong("boid"))).collect(Collectors.toList());
        if (boAttFile.isEmpty()) {
            getView().showErrorNotification(RevisionKDStringHelper.attFileEmpty(
                RevisionKDStringHelper.getPersonFlexMessage(getView().getFormShowParameter().getFormId())));
            return;
        }
        IFormView parentView = getView().getParentView();
        DynamicObjectCollection entryEntity = parentView.getModel().getEntryEntity("entryentity");
        // The cap counts rows already in the parent plus the new ones. For example, 3000 existing
        // rows plus 1200 new ones make 4200, which is over the default 4000, so the save is
        // refused.
        if (boAttFile.size() + entryEntity.size() > MAX_NUMBER) {
            getView().showErrorNotification(RevisionKDStringHelper.attFileMaxNumber(MAX_NUMBER));
            return;
        }
        // Item rows come from the service. With none, the message is worded for the revision
        // function of this page, chosen through PARAMMAP.
        DynamicObjectCollection attItemInfoEntry = service.getAttItemInfoNew(getView());
        if (attItemInfoEntry.isEmpty()) {
            // 如果未选择考勤项目，提示选择
            getView().showErrorNotification(
                RevisionKDStringHelper.leastOne(RevisionFunEnum.getByOpenPage(PARAMMAP.get(getView().getEntityId()))));
            return;
        }
        // The parent reads these four keys. attfile holds the merged, boid-unique file rows, and
        // attItemInfoEntry holds the chosen item rows.
        Map<String, Object> returnData = Maps.newHashMapWithExpectedSize(4);
        returnData.put("attfile", boAttFile);
        returnData.put("startdate", startDate);
        returnData.put("enddate", endDate);
        returnData.put("attItemInfoEntry", attItemInfoEntry);
        getView().returnDataToParent(returnData);
        // 关闭窗口
        getView().close();
    }

    private <T> Predicate<T> distinctByKey(Function<? super T, ?> keyExtractor) {
        // Builds a stateful filter for a single stream. putIfAbsent returns null only the first
        // time a key is seen, so the first element for each key passes and later ones are dropped.
        // The map lives in the closure, so each call starts empty.
        Map<Object, Boolean> seen = new NullableConcurrentHashMap();
        return t -> seen.putIfAbsent(keyExtractor.apply(t), Boolean.TRUE) == null;
    }

    private String getNeedQueryColumn() {
        // Both file queries in the save path use these columns, so the merged rows expose the same
        // fields to the parent.
        return WTCStringUtils.joinOnComma("iscurrentversion", "boid",
            "atttag.attendstatus", "bsed", "bsled");
    }

    private boolean checkCondition(Set<Long> idSet, String configJson) {
        // Fails when nothing is picked and no condition JSON exists. A non-empty JSON must pass
        // JudgeConditionService, parse as RuleConditionInfo, and either have conditions or come
        // with picked ids. It also must not use the is_or_isSub operator. An empty but non-null
        // JSON skips these checks, and the save path then stops on an empty merged list.
        boolean isEmpty = CollectionUtils.isEmpty(idSet) || (idSet.size() == 1 && idSet.contains(0L));
        if (isEmpty && configJson == null) {
            this.getView().showErrorNotification(RevisionKDStringHelper.attFileEmpty(
                RevisionKDStringHelper.getPersonFlexMessage(getView().getFormShowParameter().getFormId())));
            return false;
        } else if (!(configJson == null || HRStringUtils.isEmpty(configJson))) {
            Map<String, Object> checkRes = JudgeConditionService.checkConfigJson(configJson);
            // The result map reports failure under isSucess. Its errorMsg is shown as is.
            if (checkRes.get("isSucess") == Boolean.FALSE) {
                this.getView().showErrorNotification(String.valueOf(checkRes.get("errorMsg")));
                return false;
            }

            RuleConditionInfo ruleCondition;
            try {
                // If the JSON cannot be parsed, the method logs the error and returns false, so
                // the save is cancelled without a user message.
                ruleCondition = SerializationUtils
                    .fromJsonString(configJson, RuleConditionInfo.class);
            } catch (Exception e) {
                LOG.error("无法解析数据源配置表达式:%s", e.getMessage());
                return false;
            }

            if (ruleCondition.getConditionList().isEmpty() && isEmpty) {
                this.getView().showErrorNotification(RevisionKDStringHelper.attFileEmpty(
                    RevisionKDStringHelper.getPersonFlexMessage(getView().getFormShowParameter().getFormId())));
                return false;
            }

            // This is a plain text search of the raw JSON. Any condition using that operator is
            // rejected with a tip rather than an error.
            if (configJson.contains("is_or_isSub")) {
                this.getView().showTipNotification(
                    ResManager.loadKDString("暂不支持“等于/...的下级“，请选择其他选项。", "CalculateTaskPlugin_6",
                        "wtc-wtte-formplugin", new Object[0]));
                return false;
            }
        }

        return true;
    }

    /**
     * 弹出框关闭回调事件
     */
    @Override
    public void closedCallBack(final ClosedCallBackEvent closedCallBackEvent) {
        // Handles action add, which is the close callback set on the attfilebase picker in
        // beforeF7Select. With no return data it does nothing. Otherwise the picked primary keys
        // are merged into the page cache, and the embedded file list is reopened in personflex,
        // filtered to the cached person_id set.
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // 新增人员框参数返回
        if (HRStringUtils.equals(actionId, "add")) {
            // 先获取选择人员面板传递的参数，若为空则直接返回。
            Object returnData = closedCallBackEvent.getReturnData();
            if (null == returnData) {
                return;
            }
            final Object[] attFileIds = ((ListSelectedRowCollection)returnData).getPrimaryKeyValues();
            // 回填选中人员id
            WTCPageCache pageCache = new WTCPageCache(getView());
            this.service.buildSuppleAttFileCache(attFileIds, pageCache);
            // 弹出人员信息框
            ListShowParameter personListParam = new ListShowParameter();
            // The embedded list's page id is kept in the cache so the list view can be found again
            // later.
            pageCache.put("personpageid", personListParam.getPageId());
            personListParam.getOpenStyle().setShowType(ShowType.InContainer);
            personListParam.getOpenStyle().setTargetKey("personflex");
            personListParam.setCustomParam("id", pageCache.get("person_id", Set.class));
            personListParam.setFormId("wtte_reattfilebaquerylist");
            personListParam.setBillFormId("wtte_reattfilebasequery");
            personListParam.setHasRight(true);
            this.getView().showForm(personListParam);
        }

    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // A datefield change syncs the start and end dates and may clear items. A start or end
        // change clears items when either bound is missing. An attitem change updates that row's
        // itemunit. On move pages, an item change also triggers the unit and same-item checks.
        super.propertyChanged(e);
        String changeKey = e.getProperty().getName();
        if (HRStringUtils.equals(changeKey, "datefield")) {
            setAttItem();
        }
        if (HRStringUtils.equals(changeKey, "startdate") || HRStringUtils.equals(changeKey, "enddate")) {
            setDateRangeValueAttItem(e);
        }
        // Only the first change entry is read, which gives the row index and the new value.
        ChangeData changeData = e.getChangeSet()[0];
        String formId = getView().getFormShowParameter().getFormId();
        if(HRStringUtils.equals(changeKey,"attitem")){
            int rowIndex = changeData.getRowIndex();
            DynamicObject newValue = null;
            // On move pages attitem is a single basedata. On other pages it is a multi-basedata
            // collection, and only its first entry's fbasedataid_id is reloaded from wtbd_attitem
            // to get the unit. With several items chosen, the row shows the unit of the first.
            if(formId.equals("wtte_batchdaydetailmove") || formId.equals("wtte_batchperiodmove") ){
                newValue = (DynamicObject)changeData.getNewValue();
            } else {
                MulBasedataDynamicObjectCollection mulBasedataNewValue = (MulBasedataDynamicObjectCollection) changeData.getNewValue();
                if(mulBasedataNewValue != null && mulBasedataNewValue.size() > 0){
                    newValue = mulBasedataNewValue.get(0);
                    newValue = attItemServiceHelper.queryOne(newValue.get("fbasedataid_id"));
                }
            }
            if(newValue == null){
                getModel().setValue("itemunit",null,rowIndex);
            } else {
                getModel().setValue("itemunit", newValue.getString("unit"), rowIndex);
            }
        }
        if (HRStringUtils.equals("attitem",changeKey) || HRStringUtils.equals("attitemto",changeKey)) {
            if(formId.equals("wtte_batchdaydetailmove") || formId.equals("wtte_batchperiodmove") ){
                int rowIndex = changeData.getRowIndex();
                // The row is re-read from the entry so the check sees both item columns after the
                // change.
                DynamicObjectCollection entryentity =  getModel().getEntryEntity("entryentity");
                this.propertyChangedOfMove(entryentity.get(rowIndex));
            }
        }
    }

    private void propertyChangedOfMove(DynamicObject row) {
        // Runs only when both source and target items are set. It reports different units and the
        // same item chosen twice, comparing by boid. Both cases only show a notification and leave
        // the row values unchanged.
        DynamicObject attItem = row.getDynamicObject("attitem");
        DynamicObject attItemTo = row.getDynamicObject("attitemto");
        if (!HRObjectUtils.isEmpty(attItem) && !HRObjectUtils.isEmpty(attItemTo)) {
            String unit = attItem.getString("unit");
            String unitTo = attItemTo.getString("unit");
            if (!HRStringUtils.equals(unit, unitTo)) {
                this.getView().showErrorNotification(RevisionKDStringHelper.notSameUnit());
            }
            long toBoId = attItemTo.getLong("boid");
            long boId = attItem.getLong("boid");
            if (toBoId == boId) {
                this.getView().showErrorNotification(RevisionKDStringHelper.sameItem());
            }
        }
    }

    /**
     * 日期变更后，未选日期时清空考勤项目，并同步开始、结束日期
     */
    private void setAttItem() {
        // Clearing datefield clears attitem on every row, and attitemto on move pages. The date is
        // then copied into both startdate and enddate, or both are cleared. For example, picking a
        // date D sets startdate = enddate = D, so period pages get a one-day range.
        DynamicObjectCollection entryentity = getModel().getEntryEntity("entryentity");
        Object date = getModel().getValue("datefield");
        boolean enable = date != null;
        for (int i = 0; i < entryentity.size(); i++) {
            if (!enable) {
                getModel().setValue("attitem", null, i);
                if (isMove(getView().getEntityId())) {
                    getModel().setValue("attitemto", null, i);
                }
            }
        }
        if(enable){
            getModel().setValue("startdate", date);
            getModel().setValue("enddate", date);
        } else {
            getModel().setValue("startdate", null);
            getModel().setValue("enddate", null);
        }

    }

    private void setDateRangeValueAttItem(PropertyChangedArgs e) {
        // Items are cleared on every row when either bound is missing, since the item picker needs
        // a full range. When both dates are set, the rows are left alone.
        Object startDate = getModel().getValue("startdate");
        Object endDate = getModel().getValue("enddate");
        boolean enable = startDate != null && (endDate != null);
        DynamicObjectCollection entryentity =  getModel().getEntryEntity("entryentity");
        for (int i = 0; i < entryentity.size(); i++) {
            if (!enable) {
                getModel().setValue("attitem", null, i);
                if (isMove(getView().getEntityId())) {
                    getModel().setValue("attitemto", null, i);
                }
            }
        }
    }

    public void beforeF7Select(final BeforeF7SelectEvent beforeF7SelectEvent) {
        // For attfilebase, the picker needs both dates. It is limited by the data rule, excludes
        // ids already picked, allows multi-select, and returns through the add callback. It also
        // gets the date scope and organisation-permission parameters. For attitem and attitemto,
        // it needs a parent view and a date, and is limited to items valid for that date window.
        String propName = beforeF7SelectEvent.getProperty().getName();
        if ("attfilebase".equals(propName)) {
            // 获取考勤档案的数据权限过滤
            String formId = PARAMMAP.get(getView().getFormShowParameter().getFormId());
            QFilter qFilter =
                HRCSMServiceImpl.getInstance()
                    .getDataRuleForBdProp(UserServiceHelper.getCurrentUserId(),
                        AppMetadataCache.getAppInfo("wtte").getId(), formId, "attfilebase",
                        "47150e89000000ac", null);
            DynamicObject dataEntity = getModel().getDataEntity();
            Date endDate = dataEntity.getDate("enddate");
            Date startDate = dataEntity.getDate("startdate");
            String entityId = getView().getEntityId();
            if (startDate == null || endDate == null) {
                // Period pages have their own add-person message for a missing date. All other
                // pages share the generic one.
                if (HRStringUtils.equals("wtte_batchperiodtrim", entityId)){
                    this.getView().showErrorNotification(RevisionKDStringHelper.periodTrimDateAddPersonEmpty());
                } else if (HRStringUtils.equals("wtte_batchperiodmove", entityId)){
                    this.getView().showErrorNotification(RevisionKDStringHelper.periodMoveDateAddPersonEmpty());
                } else if (HRStringUtils.equals("wtte_batchperiodreset", entityId)) {
                    this.getView().showErrorNotification(RevisionKDStringHelper.periodResetDateAddPersonEmpty());
                } else {
                    this.getView().showErrorNotification(RevisionKDStringHelper.dateEmpty());
                }
                beforeF7SelectEvent.setCancel(true);
                return;
            }
            WTCPageCache pageCache = new WTCPageCache(getView());
            @SuppressWarnings("unchecked")
            Set<Long> idSet = (Set<Long>)pageCache.get("person_id", Set.class);
            ListShowParameter formShowParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
            // Files already picked are left out of the picker, so repeated adds do not list them
            // again. This filter is combined with the data rule, or used alone when there is none.
            if (!CollectionUtils.isEmpty(idSet)) {
                QFilter idQFilter = new QFilter("boid", "not in", idSet);
                if (qFilter != null) {
                    qFilter.and(idQFilter);
                } else {
                    qFilter = idQFilter;
                }
            }
            formShowParameter.setMultiSelect(true);
            if (qFilter != null) {
                beforeF7SelectEvent.addCustomQFilter(qFilter);
            }
            formShowParameter.setCloseCallBack(new CloseCallBack(this, "add"));
            AttFileF7DateScope dateScope = new AttFileF7DateScope(startDate, endDate, false);
            // The start and end dates are passed as JSON so the picker can limit files to that
            // date range.
            formShowParameter.setCustomParam("dateScope", JSON.toJSONString(dateScope));

            FormShowParameter parameter = this.getView().getFormShowParameter();
            // The app id, the single-entry form id and the admin organisation field path are
            // passed on. The organisation permission of the picker then matches the data rule used
            // for this form.
            formShowParameter.setCustomParam("orgAppId", parameter.getCheckRightAppId());
            formShowParameter.setCustomParam("orgEntityId", formId);
            formShowParameter.setCustomParam("orgField", "attfilebase.affiliateadminorg");
            AttFileQueryServiceImpl.getInstance().setFileF7OrgPerm(beforeF7SelectEvent.getFormShowParameter(), formId,
                parameter.getCheckRightAppId());
        } else if ("attitem".equals(propName) || "attitemto".equals(propName)) {
            IFormView parentView = this.getView().getParentView();
            if (parentView == null) {
                beforeF7SelectEvent.setCancel(true);
                return;
            }
            String entityId = getView().getEntityId();
            // Daily detail pages filter items by the start to end range. Period pages use
            // datefield for both bounds, so the window is a single day.
            boolean isDayDetail = !isPeriodPage(entityId);
            // 日明细页面取开始、结束日期范围，时段页面取单个日期
            DynamicObject dataEntity = getModel().getDataEntity();
            Date startDate;
            Date endDate;
            if (isDayDetail) {
                startDate = dataEntity.getDate("startdate");
                endDate = dataEntity.getDate("enddate");
            } else {
                startDate = dataEntity.getDate("datefield");
                endDate = dataEntity.getDate("datefield");
            }
            // 未选择日期时提示并取消选择
            if (startDate == null || endDate == null) {
                getView().showErrorNotification(getNotification(entityId));
                beforeF7SelectEvent.setCancel(true);
                return;
            }
            // getItemQFilter builds the item filter from the date window and the page kind. It is
            // added on top of the picker's own filters.
            beforeF7SelectEvent.addCustomQFilter(RevisionViewService.getInstance().getItemQFilter(startDate, endDate, isDayDetail));
        }
    }
    private String getNotification(String entityId) {
        // All three daily detail pages share one message. Each period page has its own. Any other
        // entity gets the generic date message.
        String errorNotification = RevisionKDStringHelper.dateEmpty();
        if (entityId.equals("wtte_batchdaydetailtrim")) {
            errorNotification = RevisionKDStringHelper.dailyDateEmpty();
        } else if (entityId.equals("wtte_batchdaydetailreset")) {
            errorNotification = RevisionKDStringHelper.dailyDateEmpty();
        } else if (entityId.equals("wtte_batchdaydetailmove")) {
            errorNotification = RevisionKDStringHelper.dailyDateEmpty();
        } else if (entityId.equals("wtte_batchperiodtrim")) {
            errorNotification = RevisionKDStringHelper.periodTrimDateEmpty();
        } else if (entityId.equals("wtte_batchperiodmove")) {
            errorNotification = RevisionKDStringHelper.periodMoveDateEmpty();
        } else if (entityId.equals("wtte_batchperiodreset")) {
            errorNotification = RevisionKDStringHelper.periodResetDateEmpty();
        }
        return errorNotification;
    }
}
