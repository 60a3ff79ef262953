/*
 * Edit form for adding quota details to several attendance files in one go. The chosen attendance
 * file ids are kept as a set in the page cache under "person_id". A nested list shown in the
 * "personflex" container displays that set, and its page id is cached under "personpageid". The
 * "add" operation opens the attfilebase F7 picker, whose "add" close callback merges the picked
 * ids into the set and re-shows the list, while "delete" removes the rows selected in that list.
 * On save the set goes through a size limit, date rules and a quota-type service check, then the
 * form values go back to the parent view and the form closes.
 */
package kd.wtc.wtte.formplugin.web.quota;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRCSMServiceImpl;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.log.WTCLogFactory;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTCPageCache;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.formplugin.util.WTCFormUtils;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetailComponent;
import kd.wtc.wtte.business.quota.QuotaImportHelper;
import kd.wtc.wtte.business.quota.QuotaKDStringHelper;
import kd.wtc.wtte.business.utils.RevisionVailteUtil;

/**
 * @Description 批量新增额度
 */
public final class QuotaBatchPlugin extends HRDataBaseEdit implements ClickListener, BeforeF7SelectListener {

    /**
     * Used only to log a failed quota-type service call in valiteCalRule.
     */
    private static final Log LOG = WTCLogFactory.getLog(QuotaBatchPlugin.class);
    /**
     * 休假类型-产假
     */
    private static final String SPECIAL_TYPE_PARENTAL_LEAVE = "A";

    @Override
    public void registerListener(final EventObject eventObject) {
        super.registerListener(eventObject);
        this.addItemClickListeners("toolbarap");
        //点击人员基础信息字段选择人员
        final BasedataEdit attFileEdit = this.getControl("attfilebase");
        attFileEdit.addBeforeF7SelectListener(this);
        //点击额度类型选择规则（不可选择产假）
        final BasedataEdit quotaTypeEdit = this.getControl("quotatype");
        quotaTypeEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterCreateNewData(final EventObject eventObject) {
        super.afterCreateNewData(eventObject);
        final IFormView parentView = this.getView().getParentView();
        if (parentView != null) {
            this.getModel().setValue("org", parentView.getModel().getValue("org"));
        }

        final ListShowParameter personListParam = new ListShowParameter();
        personListParam.getOpenStyle().setShowType(ShowType.InContainer);
        personListParam.getOpenStyle().setTargetKey("personflex");
        // 查询列表
        personListParam.setFormId("wtte_reattfilebaquerylist");
        personListParam.setBillFormId("wtte_qtaddaattfilequery");
        personListParam.setHasRight(true);
        this.getView().showForm(personListParam);
    }

    @Override
    public void beforeDoOperation(final BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        final FormOperate operate = (FormOperate) args.getSource();
        final String operateKey = operate.getOperateKey();
        if (HRStringUtils.equals("save", operateKey)) {
            this.beforeDoOperationOfSave();
        } else if (HRStringUtils.equals("add", operateKey)) {
            final Date geneStartDate = this.getModel().getDataEntity().getDate("genestartdate");
            // The add is cancelled before the picker opens when no generation start date is set,
            // because the date checks in valiteCalRule compare every file against it.
            if (geneStartDate == null) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("请先选择“生成开始日期”。", "QuotaBatchPlugin_0", "wtc-wtte-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
            final BasedataEdit basedataEdit = this.getControl("attfilebase");
            // Clicking the field opens its F7 list. beforeF7Select filters that list, and
            // closedCallBack receives the rows picked in it.
            basedataEdit.click();
        } else if (HRStringUtils.equals("delete", operateKey)) {
            this.deletePerson(getView());
        }
    }

    /**
     * 删除人员
     */
    public void deletePerson(final IFormView view) {

        final WTCPageCache pageCache = new WTCPageCache(view);

        final String pageId = pageCache.get("personpageid", String.class);
        final IListView subPersonView = (IListView) view.getView(pageId);
        if (HRObjectUtils.isEmpty(subPersonView) || subPersonView.getSelectedRows().isEmpty()) {
            view.showTipNotification(QuotaKDStringHelper.chooseData());
            return;
        }
        // Primary keys are cast to Long because the cached set holds Long ids.
        final List<Long> delIdList = subPersonView.getSelectedRows().stream()
                .map(item -> (Long) item.getPrimaryKeyValue()).collect(Collectors.toList());
        final Set<Long> idSet = pageCache.get("person_id", Set.class);
        delIdList.forEach(idSet::remove);
        // The reduced set is written back under the same key so that save and the F7 exclusion
        // filter see the removal.
        pageCache.put("person_id", idSet);

        final ListShowParameter personListParam = new ListShowParameter();
        // The new list's page id is cached before it is shown, so a later delete finds this list
        // rather than the old one.
        pageCache.put("personpageid", personListParam.getPageId());
        personListParam.getOpenStyle().setShowType(ShowType.InContainer);
        personListParam.getOpenStyle().setTargetKey("personflex");
        // The remaining ids reach the new list as its "id" custom param, which limits the list to
        // them.
        personListParam.setCustomParam("id", idSet);
        personListParam.setBillFormId("wtte_qtaddaattfilequery");
        personListParam.setFormId("wtte_reattfilebaquerylist");
        personListParam.setHasRight(true);
        view.showForm(personListParam);

    }

    @Override
    public void propertyChanged(final PropertyChangedArgs evt) {
        final String name = evt.getProperty().getName();
        if ("quotatype".equals(name)) {
            final String unit = this.getModel().getDataEntity().getString("quotatype.unit");
            this.getModel().setValue("unit", unit);
        }
        if ("useenddate".equals(name) || "usestartdate".equals(name)) {
            final Date useEndDate = this.getModel().getDataEntity().getDate("useenddate");
            final Date useStartDate = this.getModel().getDataEntity().getDate("usestartdate");
            if (useStartDate != null && useEndDate != null && useEndDate.before(useStartDate)) {
                this.getView().showTipNotification(QuotaKDStringHelper.useDataComp());
            }
        }

    }

    @Override
    public void beforeBindData(final EventObject e) {
        // Sets the two label texts from the prompt map entries keyed "flexpanelap" and "advconap".
        final Map<String, String> promptMap = WTCFormUtils.getPromptMap(this.getView());
        final Label label1 = this.getControl("labelap1");
        label1.setText(promptMap.get("flexpanelap"));
        final Label label2 = this.getControl("labelap");
        label2.setText(promptMap.get("advconap"));
    }

    /**
     * Returns without a message when no quota type is chosen. Every other failed check shows a tip
     * and returns, so nothing reaches the parent unless all checks pass.
     */
    private void beforeDoOperationOfSave() {

        final WTCPageCache pageCache = new WTCPageCache(this.getView());
        if (this.getModel().getValue("quotatype") == null) {
            return;
        }
        final Set<Long> idSet = pageCache.get("person_id", Set.class);
        if (CollectionUtils.isEmpty(idSet)) {
            this.getView().showTipNotification(QuotaKDStringHelper.attFileEmpty());
            return;
        }

        // The limit comes from a WTC parameter and defaults to 100, so with the default 101
        // selected files are rejected and 100 pass.
        final int maxNumber = WTCAppContextHelper.getWTCParamWithProjectCompat()
                .getIntValue("kd.wtc.wtte.quota.detail.add.selectAttfileMaxSize", 100);
        if (idSet.size() > maxNumber) {
            this.getView().showTipNotification(QuotaKDStringHelper.maxEntry(maxNumber));
            return;
        }

        //校验规则
        if (!this.valiteCalRule(idSet)) {
            return;
        }

        final DynamicObject entity = this.getModel().getDataEntity();
        // The parent receives the id set under "attfile", the quota type id, the three dates and
        // the quota value.
        final Map<String, Object> map = Maps.newHashMapWithExpectedSize(4);
        map.put("attfile", idSet);
        map.put("quotatype", entity.get("quotatype.id"));
        map.put("genestartdate", entity.get("genestartdate"));
        map.put("useenddate", entity.get("useenddate"));
        map.put("usestartdate", entity.get("usestartdate"));
        map.put("value", entity.get("value"));
        this.getView().returnDataToParent(map);
        this.getView().close();

    }

    /**
     * Builds the comma-joined property list for the attendance file query in valiteCalRule, which
     * reads every one of these fields.
     */
    private String getNeedQueryColumn() {
        return WTCStringUtils.joinOnComma(new String[] { "employee", "id", "boid", "textname", "number",
                "usablestatus", "startdate", "wtteinfo.storageto" });
    }

    @Override
    public void closedCallBack(final ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        final String actionId = closedCallBackEvent.getActionId();
        if (HRStringUtils.equals(actionId, "add")) {
            final Object returnData = closedCallBackEvent.getReturnData();
            if (null == returnData) {
                return;
            }
            final Object[] attFileIds = ((ListSelectedRowCollection) returnData).getPrimaryKeyValues();
            final WTCPageCache pageCache = new WTCPageCache(getView());
            // The picked ids are merged into the cached set before the list is rebuilt, so earlier
            // picks stay listed alongside the new ones.
            buildSuppleAttFileCache(attFileIds, pageCache);
            final ListShowParameter personListParam = new ListShowParameter();
            // Caching the new page id lets deletePerson find this list.
            pageCache.put("personpageid", personListParam.getPageId());
            personListParam.getOpenStyle().setShowType(ShowType.InContainer);
            personListParam.getOpenStyle().setTargetKey("personflex");
            personListParam.setCustomParam("id", pageCache.get("person_id", Set.class));
            // 查询列表
            personListParam.setFormId("wtte_reattfilebaquerylist");
            personListParam.setBillFormId("wtte_qtaddaattfilequery");
            personListParam.setHasRight(true);
            getView().showForm(personListParam);
        }
    }

    /**
     * 校验计算规则
     *
     * @param idSet
     */
    private boolean valiteCalRule(final Set<Long> idSet) {

        final AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        final QFilter selectIdQFilter = new QFilter("id", "in", new ArrayList(idSet));
        final Set<String> status = Sets.newHashSetWithExpectedSize(2);
        status.add("0");
        status.add("-1");
        attFileQueryParam.setqFilter(selectIdQFilter);
        attFileQueryParam.setUsableStatus(status);
        attFileQueryParam.setProperties(this.getNeedQueryColumn());
        //查询考勤档案
        final List<DynamicObject> attFiles = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);

        if (CollectionUtils.isEmpty(attFiles)) {
            // When no selected file has one of these statuses there is nothing to check, so
            // validation passes.
            return true;
        }
        final WTCPageCache pageCache = new WTCPageCache(getView());
        final DynamicObject entity = this.getModel().getDataEntity();
        final Date geneStartDate = entity.getDate("genestartdate");
        final Date useEndDate = entity.getDate("useenddate");
        final Date useStartDate = entity.getDate("usestartdate");

        final Long quotaTypeId = entity.getLong("quotatype.id");
        final String quotaTypeName = entity.getString("quotatype.name");

        final Map<Long, QTLineDetailComponent> boidMap = Maps.newHashMapWithExpectedSize(16);
        final Map<Long, Tuples.Tuple3<String, String, Long>> attFileInfoMap = Maps.newHashMapWithExpectedSize(16);

        // The date checks below compare against the generation start date, so save asks for it
        // as add does.
        if (geneStartDate == null) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请先选择“生成开始日期”。", "QuotaBatchPlugin_0", "wtc-wtte-formplugin", new Object[0]));
            return false;
        }
        // The use end date must not come before the generation start date. Both this check and the
        // next one stop validation at once, before any file is examined.
        if (useEndDate != null && useEndDate.before(geneStartDate)) {
            this.getView().showTipNotification(QuotaKDStringHelper.genUseData(useEndDate, geneStartDate));
            return false;
        }

        if (useStartDate != null && useEndDate != null && useEndDate.before(useStartDate)) {
            this.getView().showTipNotification(QuotaKDStringHelper.useDataComp());
            return false;
        }

        final List<String> errMsgList = Lists.newArrayListWithExpectedSize(16);

        // Each file goes through every check, so the user sees all problems together. A file with
        // any error is left out of the service request.
        for (final DynamicObject dynamicObject : attFiles) {
            final Long boid = dynamicObject.getLong("boid");
            final Long id = dynamicObject.getLong("id");
            final Date storageTo = dynamicObject.getDate("wtteinfo.storageto");

            boolean isNeedAdd = true;
            //丢弃校验
            if ("-1".equals(dynamicObject.getString("usablestatus"))) {
                errMsgList.add(QuotaKDStringHelper.errorAttFileDiscard(dynamicObject.getString("number")));
                isNeedAdd = false;
            }

            //生成开始日期校验(跟考勤档案开始日期)
            Date startDay = dynamicObject.getDate("startdate");
            //去掉时分秒
            startDay = WTCDateUtils.getZeroDate(startDay);
            if (geneStartDate.before(startDay)) {
                errMsgList.add(ResManager.loadKDString("员工（{0}）新增“定额明细”的“开始日期”（{1}）小于考勤档案的“开始日期”（{2}），请重新选择新增定额的“开始日期”。",
                        "QuotaBatchPlugin_1", "wtc-wtte-formplugin", new Object[] { dynamicObject.getString("textname"),
                                WTCInteDateUtil.formatDateBySysTzAndUserFmt(geneStartDate),
                                WTCInteDateUtil.formatDateBySysTzAndUserFmt(startDay) }));
                isNeedAdd = false;
            }
            // 生成开始日期必须晚于封存日期
            if (storageTo != null && geneStartDate.compareTo(storageTo) <= 0) {
                errMsgList.add(ResManager.loadKDString("员工（{0}）新增“定额明细”的“开始日期”（{1}）应晚于已封存日期{2}。",
                        "QuotaBatchPlugin_2", "wtc-wtte-formplugin", new Object[] { dynamicObject.getString("textname"),
                                WTCInteDateUtil.formatDateBySysTzAndUserFmt(geneStartDate),
                                WTCInteDateUtil.formatDateBySysTzAndUserFmt(storageTo) }));
                isNeedAdd = false;
            }

            if (isNeedAdd) {
                //过滤调满足条件的人员
                final QTLineDetailComponent arg = new QTLineDetailComponent();
                arg.setAttPersonId(dynamicObject.getLong("employee"));
                arg.setAttFileBoId(boid);
                arg.setQtTypeId(quotaTypeId);
                arg.setGenStartDate(geneStartDate);
                // 缓存人信息
                attFileInfoMap.put(boid, new Tuples.Tuple3<String, String, Long>(dynamicObject.getString("textname"), dynamicObject.getString("number"), id));
                boidMap.put(boid, arg);
            }
        }

        //错误信息存在返回错误
        if (WTCCollections.isNotEmpty(errMsgList)) {
            //排序并拼接
            this.getView().showTipNotification(RevisionVailteUtil.getSortErrorMsg(errMsgList));
            return false;
        }

        List<QTLineDetailComponent> comList;
        try {
            // One component per passing file goes to the service. Any exception is logged and
            // rethrown as a KDBizException carrying a service-failure message, which aborts the
            // save instead of returning false.
            comList = QuotaImportHelper.queryLineDetailComponent(new ArrayList<QTLineDetailComponent>(boidMap.values()));
        } catch (Exception exp) {
            final String errMsg = QuotaKDStringHelper.addDetailFailService();
            LOG.warn("call_qt_real_time_gen_service_fail {}:", errMsg, exp);
            throw new KDBizException(QuotaKDStringHelper.errorAddService(errMsg));
        }

        if (WTCCollections.isNotEmpty(comList)) {
            // 判断错误信息
            for (final QTLineDetailComponent component : comList) {
                // The service echoes each file's boid, which maps it back to the employee name and
                // number cached above.
                final Tuples.Tuple3<String, String, Long> tuple = attFileInfoMap.get(component.getAttFileBoId());
                // Only errors coded "err_qttype" with a non-empty message count, and any other
                // returned error is ignored. The list is always empty on the first match, so the
                // header naming the quota type comes first, followed by one line per employee.
                if (WTCStringUtils.isNotEmpty(component.getErrMsg()) && HRStringUtils.equals("err_qttype", component.getErrorCode())) {
                    if (WTCCollections.isEmpty(errMsgList)) {
                        errMsgList.add(QuotaKDStringHelper.noQuotaTypeMsg(quotaTypeName));
                    }
                    errMsgList.add(QuotaKDStringHelper.noQuotaType(tuple.item1, tuple.item2, quotaTypeName));
                }
            }
        }

        //错误信息存在返回错误
        if (WTCCollections.isNotEmpty(errMsgList)) {
            //排序并拼接
            this.getView().showTipNotification(RevisionVailteUtil.getSortErrorMsg(errMsgList));
            return false;
        }
        return true;
    }

    /**
     * 构建新增主子人员
     *
     * @param attFileIds
     */
    public void buildSuppleAttFileCache(final Object[] attFileIds, final WTCPageCache pageCache) {

        if (attFileIds == null || attFileIds.length == 0) {
            return;
        }
        Set<Long> idSet = pageCache.get("person_id", Set.class);
        if (idSet == null) {
            idSet = Sets.newHashSetWithExpectedSize(16);
        }
        for (final Object id : attFileIds) {
            // The cast assumes the picker returns Long primary keys.
            idSet.add((Long) id);
        }
        pageCache.put("person_id", idSet);
    }

    @Override
    public void beforeF7Select(final BeforeF7SelectEvent beforeF7SelectEvent) {
        final String propName = beforeF7SelectEvent.getProperty().getName();
        if ("quotatype".equals(propName)) {
            // The "!=" filter hides every quota type whose specialtype is
            // SPECIAL_TYPE_PARENTAL_LEAVE.
            final QFilter parentalLeaveFilter = new QFilter("specialtype", "!=", QuotaBatchPlugin.SPECIAL_TYPE_PARENTAL_LEAVE);
            beforeF7SelectEvent.addCustomQFilter(parentalLeaveFilter);
        } else if ("attfilebase".equals(propName)) {
            // 数据权限
            QFilter qFilter = HRCSMServiceImpl.getInstance().getDataRuleForBdProp(UserServiceHelper.getCurrentUserId(),
                    AppMetadataCache.getAppInfo("wtte").getId(), "wtte_quotadetailadd", "attfilebase", "47150e89000000ac", null);

            final WTCPageCache pageCache = new WTCPageCache(this.getView());
            final ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            final Set<Long> boidSet = Sets.newHashSetWithExpectedSize(16);
            // 去取新增进去的人员已有得人员信息
            final Set<Long> idSet = pageCache.get("person_id", Set.class);
            if (!CollectionUtils.isEmpty(idSet)) {
                // 查询已经选择的考勤档案数据
                final AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
                attFileQueryParam.setAuthCheck(Boolean.FALSE);
                final QFilter selectIdQFilter = new QFilter("id", "in", new ArrayList(idSet));
                attFileQueryParam.setqFilter(selectIdQFilter);
                attFileQueryParam.setProperties("boid");
                //查询考勤档案
                final List<DynamicObject> attFiles = AttFileQueryServiceImpl.getInstance()
                        .queryAttFiles(attFileQueryParam);
                boidSet.addAll(attFiles.stream().map(ob -> ob.getLong("boid")).collect(Collectors.toSet()));
            }

            final WTCPageCache parentPageCache = new WTCPageCache(getView().getParentView());
            // Boids cached by the parent view under "boidcache" are excluded as well.
            final Set boIds = parentPageCache.get("boidcache", Set.class);
            if (WTCCollections.isNotEmpty(boIds)) {
                boidSet.addAll(boIds);
            }

            QFilter idQFilter = null;
            if (WTCCollections.isNotEmpty(boidSet)) {
                idQFilter = new QFilter("boid", "not in", boidSet);
            }
            // The exclusion is ANDed onto the data rule when one exists; otherwise the exclusion
            // alone becomes the filter.
            if (qFilter != null) {
                qFilter.and(idQFilter);
            } else {
                qFilter = idQFilter;
            }

            // Multi-select lets the returned ListSelectedRowCollection carry several files in one
            // pick.
            formShowParameter.setMultiSelect(true);
            // 将员工的权限过滤条件传入到列表查询界面
            if (null != qFilter) {
                // 定义过滤条件。
                beforeF7SelectEvent.addCustomQFilter(qFilter);
            }
            // 设置回调
            formShowParameter.setCloseCallBack(new CloseCallBack(this, "add"));
            final FormShowParameter parameter = beforeF7SelectEvent.getFormShowParameter();
            // 传入行政组织过滤参数
            parameter.setCustomParam("orgAppId", "wtte");
            parameter.setCustomParam("orgEntityId", "wtte_quotadetailadd");
            parameter.setCustomParam("orgField", "attfilebase.affiliateadminorg");
            // 需要根据责任组织过滤人员
            AttFileQueryServiceImpl.getInstance().setFileF7OrgPerm(beforeF7SelectEvent.getFormShowParameter(),
                    "wtte_quotadetailadd", "wtte");
        }
    }
}
