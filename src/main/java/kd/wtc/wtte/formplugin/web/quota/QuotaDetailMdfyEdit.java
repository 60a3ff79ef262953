/*
 * Edits one quota-detail modification record. The user picks an organization, an attendance file,
 * a quota type, a scope and a year or month, then picks one quota detail whose period values are
 * copied into the form. registerListener hooks beforeF7Select on the org, attfileid and qtdetailid
 * fields, and beforeF7Select narrows each lookup. For qtdetailid it also registers the "detail"
 * callback, which closedCallBack answers by copying the chosen detail and redrawing its caption
 * through setDetailView. propertyChanged clears the chosen detail whenever a field in
 * DETAIL_QURY_PROP changes, so a selection never outlives the criteria that found it, and
 * afterImportData repeats the same lookup and checks for imported rows, keyed by detail number.
 */
package kd.wtc.wtte.formplugin.web.quota;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.AbstractFormView;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.TipsSupport;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.mvc.bill.BillModel;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.auth.HRAuthService;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRCSMServiceImpl;
import kd.wtc.wtbs.common.enums.quota.QTTypleEnum;
import kd.wtc.wtbs.common.log.WTCLogFactory;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.formplugin.util.WTCFormUtils;
import kd.wtc.wtp.business.cumulate.calculate.model.result.QTPool;
import kd.wtc.wtp.business.cumulate.trading.QTLineDetailDBService;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;
import kd.wtc.wtte.business.quota.QuotaDetailCarryRecordService;
import kd.wtc.wtte.business.quota.QuotaKDStringHelper;
import kd.wtc.wtte.common.enums.qt.QTDetailScopeEnum;

public final class QuotaDetailMdfyEdit extends HRDataBaseEdit implements BeforeF7SelectListener {
    private static final Log LOG = WTCLogFactory.getLog(QuotaDetailMdfyEdit.class);

    /**
     * Fields whose change makes the chosen quota detail stale; propertyChanged tests membership in
     * this list and then clears qtdetailid and its caption.
     */
    public static final  List<String> DETAIL_QURY_PROP   = new ArrayList<String>() {
        {
            add("attfileid");
            add("qttypeid");
            add("qtdetailscope");
            add("queryyear");
            add("querymonth");
            add("org");
        }
    };

    /**
     * 定额明细查询条件:来源类型
     */
    private static       List<String> sources = Lists.newArrayListWithExpectedSize(3);

    static {
        // A detail must carry one of these source codes to be offered in the qtdetailid lookup or
        // accepted by afterImportData; both paths test against this same list.
        sources.add("DT-000");
        sources.add("DT-002");
        sources.add("DT-005");
    }

    @Override
    public void afterCreateNewData(final EventObject evt) {
        super.afterCreateNewData(evt);
        // Every new record starts with isdpconvert set to true, before the default organization is
        // filled in.
        this.getView().getModel().setValue("isdpconvert", true);
        setOrgId();
    }

    @Override
    public void afterBindData(final EventObject e) {
        // A zero id is treated as no detail, so detail stays null and setDetailView only redraws the
        // caption without setting qtdetailid again.
        final long detailId = this.getModel().getDataEntity().getLong("qtdetailid.id");
        DynamicObject detail = null;
        if (detailId != 0L) {
            detail = this.getModel().getDataEntity().getDynamicObject("qtdetailid");
        }
        setDetailView(detail);
        final String genType = this.getModel().getDataEntity().getString("qttypeid.gentype");
        // A gentype of "A" shows the year field; any other value, including an empty one, shows
        // the month field instead.
        setViewModfyYear(HRStringUtils.equals("A", genType));
        // 根据定义类型单位显示
        setUnit();
        // 提示语手动设置
        final Map<String, String> promptMap = WTCFormUtils.getPromptMap(this.getView());
        // The label text comes from the form's prompt map and its tips are hidden; this runs only
        // when the control supports tips, and the cast then assumes that control is a Label.
        final Control control = this.getView().getControl("labelap52");
        if (control instanceof TipsSupport) {
            ((TipsSupport) control).hideTips();
            ((Label) control).setText(promptMap.get("labelap52"));
        }
        // Marks the model unchanged after the caption, visibility and unit updates above, so
        // merely opening the record does not count as an edit; the base class runs afterwards.
        this.getModel().setDataChanged(false);
        super.afterBindData(e);
    }

    /**
     * 根据当前登录人默认赋值
     */
    private void setOrgId() {
        final FormShowParameter showParameter = this.getView().getFormShowParameter();
        // A non-empty SELECT_ORG_ID custom parameter wins and is parsed as a long, so a
        // non-numeric value throws NumberFormatException; otherwise HRAuthService supplies an org
        // for this form id in app wtte.
        final String selectOrgId = this.getView().getFormShowParameter().getCustomParam("SELECT_ORG_ID");
        long orgId;
        if (HRStringUtils.isNotEmpty(selectOrgId)) {
            orgId = Long.parseLong(selectOrgId);
        } else {
            orgId = HRAuthService.getInstance().getUserHasPerOrgId(showParameter.getFormId(), "wtte");
        }
        this.getView().getModel().setValue("org", orgId);
    }

    @Override
    public void registerListener(final EventObject e) {
        //组织
        final BasedataEdit org = this.getView().getControl("org");
        // Each listener is added only when the control exists in the layout, so a missing field
        // does not fail registration.
        if (!HRObjectUtils.isEmpty(org)) {
            org.addBeforeF7SelectListener(this);
        }
        //人员
        final BasedataEdit attfilebo = this.getView().getControl("attfileid");
        if (!HRObjectUtils.isEmpty(attfilebo)) {
            attfilebo.addBeforeF7SelectListener(this);
        }
        // 定额明细
        final BasedataEdit qtDetail = this.getView().getControl("qtdetailid");
        if (!HRObjectUtils.isEmpty(qtDetail)) {
            qtDetail.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(final BeforeF7SelectEvent beforeF7SelectEvent) {
        final String propName = beforeF7SelectEvent.getProperty().getName();
        // Without permission on all organizations, the org list is limited to the permitted org
        // ids for app wtte and entity wtte_quotadetailmdfy; with full permission no filter is
        // added.
        if ("org".equals(propName)) {
            final HasPermOrgResult allPermOrgs =
                    WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrgs("wtte", "wtte_quotadetailmdfy");
            if (!allPermOrgs.hasAllOrgPerm()) {
                final List<Long> hasPermOrgs = allPermOrgs.getHasPermOrgs();
                final QFilter orgFilter = new QFilter("id", "in", hasPermOrgs);
                beforeF7SelectEvent.addCustomQFilter(orgFilter);
            }
        } else if ("attfileid".equals(propName)) {
            // Applies the data rule returned for the current user, the wtte app, this entity and
            // the attfileid field, forces single selection, then adds the organization permission
            // filter from AttFileQueryServiceImpl.
            final QFilter qFilter = HRCSMServiceImpl.getInstance()
                    .getDataRuleForBdProp(UserServiceHelper.getCurrentUserId(),
                            AppMetadataCache.getAppInfo("wtte").getId(), "wtte_quotadetailmdfy", "attfileid",
                            "47150e89000000ac", null);

            final ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            // 设置为单选
            formShowParameter.setMultiSelect(false);
            beforeF7SelectEvent.addCustomQFilter(qFilter);
            // 增加超级组权限过滤
            AttFileQueryServiceImpl.getInstance().setFileF7OrgPerm(beforeF7SelectEvent.getFormShowParameter(),
                    "wtte_quotadetailmdfy", "wtte");
        } else if ("qtdetailid".equals(propName)) {
            // 人员为空，不允许先选定额，先选人员
            final Long attFileBoid = this.getModel().getDataEntity().getLong("attfileid.boid");
            // Selection order is enforced: attendance file first, then quota type, then the
            // visible year or month; each missing prerequisite shows an error and cancels the
            // lookup.
            if (attFileBoid.longValue() == 0L) {
                this.getView().showErrorNotification(
                        ResManager.loadKDString("请先选择人员信息。", "QuotaDetailMdfyEdit_0", "wtc-wtte-formplugin"));
                beforeF7SelectEvent.setCancel(true);
                return;
            }
            // 定额类型为空不允许定额明细，先选定额类型
            final DynamicObject qttype = this.getModel().getDataEntity().getDynamicObject("qttypeid");
            if (qttype == null || qttype.getLong("id") == 0L) {
                this.getView().showErrorNotification(
                        ResManager.loadKDString("请先选择定额类型。", "QuotaDetailMdfyEdit_1", "wtc-wtte-formplugin"));
                beforeF7SelectEvent.setCancel(true);
                return;
            }
            final String qtdetailscope = this.getModel().getDataEntity().getString("qtdetailscope");
            final Long qtypleId = qttype.getLong("id");
            // Candidates must belong to the chosen file's boid and the chosen quota type; further
            // conditions are ANDed onto this same filter below.
            final QFilter qFilter = new QFilter("attfilebo", "=", attFileBoid);
            qFilter.and(new QFilter("qttype", "=", qtypleId));
            Date endDay;
            Date startDay;
            // 根据定额类型类型获取年度，月度时间范围进行过滤
            final String genType = qttype.getString("gentype");
            // A gentype of "A" searches the whole year containing queryyear; any other gentype
            // searches the whole month containing querymonth, so a day in mid-month yields that
            // month's first and last day as startDay and endDay.
            if ("A".equals(genType)) {
                final Date day = this.getModel().getDataEntity().getDate("queryyear");
                if (day == null) {
                    this.getView().showErrorNotification(
                            ResManager.loadKDString("请先选择日期。", "QuotaDetailMdfyEdit_2", "wtc-wtte-formplugin"));
                    beforeF7SelectEvent.setCancel(true);
                    return;
                }
                endDay = WTCDateUtils.getEndDayOfYear(day);
                startDay = WTCDateUtils.getBeginDayOfYear(day);
            } else {
                final Date day = this.getModel().getDataEntity().getDate("querymonth");
                if (day == null) {
                    this.getView().showErrorNotification(
                            ResManager.loadKDString("请先选择日期。", "QuotaDetailMdfyEdit_2", "wtc-wtte-formplugin"));
                    beforeF7SelectEvent.setCancel(true);
                    return;
                }
                endDay = WTCDateUtils.getEndDayOfMonth(day);
                startDay = WTCDateUtils.getBeginDayOfMonth(day);
            }
            // 根据作用范围构建可选择的定额明细条件
            if (QTDetailScopeEnum.DETAIL_GENSCOPE.getCode().equals(qtdetailscope)) {
                // 生效日期，开始日期小于等于选择的结束日期，结束日期大于等于选择的开始日期
                qFilter.and(new QFilter("genstartdate", "<=", endDay));
                qFilter.and(new QFilter("genenddate", ">=", startDay));
            } else if (QTDetailScopeEnum.DETAIL_USESCOPE.getCode().equals(qtdetailscope)) {
                // 累计有效日期，开始日期小于等于选择的结束日期，结束日期大于等于选择的开始日期
                qFilter.and(new QFilter("usestartdate", "<=", endDay));
                qFilter.and(new QFilter("useenddate", ">=", startDay));
            }
            // 来源类型过滤
            qFilter.and(new QFilter("source", "in", QuotaDetailMdfyEdit.sources));
            // 定额明细业务状态为0--有效
            qFilter.and(new QFilter("busstatus", "=", "0"));

            // 涉及组织进行过滤
            final long orgId = this.getModel().getDataEntity().getLong("org.id");
            // The detail must belong to the organization currently on the form.
            qFilter.and(new QFilter("org", "=", orgId));
            // Probes for matching ids first, so the user gets a tip and the dialog is cancelled
            // instead of opening an empty list.
            final List<DynamicObject> dynamicObjects =
                    QTLineDetailDBService.queryLineDetail("id", attFileBoid, Lists.newArrayList(new Long[] { qtypleId }),
                            null, null, qFilter);
            if (CollectionUtils.isEmpty(dynamicObjects)) {
                this.getView().showTipNotification(ResManager.loadKDString(
                        "所选择员工无定额明细数据，请前往考勤核算>定额记录>定额明细表中查看所选员工是否存在定额明细数据。", "QuotaDetailMdfyEdit_3",
                        "wtc-wtte-formplugin"));
                beforeF7SelectEvent.setCancel(true);
                return;
            } else {
                // The candidate ids are sent to the carry record service, and any detail already
                // carried down is excluded with a not-in condition; that condition is added only
                // when the returned set is non-empty.
                final Set<Long> qtDetailIds = dynamicObjects.stream().map(dynamicObject -> {
                    return dynamicObject.getLong("id");
                }).collect(Collectors.toSet());
                // 已结转的定额明细数据不允许选择
                final QFilter carryQFilter = new QFilter("qtlinedetail", "in", qtDetailIds);
                final Set<Long> carryDownDetailIdsSet =
                        QuotaDetailCarryRecordService.getInstance().getQTCarryDownDetailIds(carryQFilter);
                if (WTCCollections.isNotEmpty(carryDownDetailIdsSet)) {
                    qFilter.and(new QFilter("id", "not in", carryDownDetailIdsSet));
                }
            }
            // The dialog is filtered by the same combined filter used for the probe, plus the
            // carry exclusion, and allows one row; the "detail" action id routes its close to
            // closedCallBack.
            final ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();

            // 设置为单选
            listShowParameter.setMultiSelect(false);

            beforeF7SelectEvent.getCustomQFilters().add(qFilter);
            listShowParameter.setCloseCallBack(new CloseCallBack(this, "detail"));

        }
    }

    @Override
    public void closedCallBack(final ClosedCallBackEvent closedCallBackEvent) {
        final String actionId = closedCallBackEvent.getActionId();
        // Only the "detail" action is handled, and closing the dialog without a selection leaves
        // the form unchanged.
        if ("detail".equals(actionId)) {
            if (null == closedCallBackEvent.getReturnData()) {
                return;
            }
            final ListSelectedRowCollection returnData =
                    (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
            if (returnData == null || returnData.isEmpty()) {
                return;
            }
            // The lookup is single-select, so the first selected row's primary key identifies the
            // detail; it is reloaded in full so nested values such as genvalueid.crossenddate can
            // be read.
            final Object detailId = returnData.stream().map(ListSelectedRow::getPrimaryKeyValue).findFirst().get();
            final DynamicObject detail = QTLineDetailDBService.lineDetailDao.loadSingle(detailId);
            // 周期模型
            this.getModel().setValue("periodcircleid", detail.get("periodcircleid.id"));
            // 组内序号
            this.getModel().setValue("periodnum", detail.get("periodnum"));
            // 来源类型
            this.getModel().setValue("source", detail.get("source"));
            // 跨天标志
            this.getModel().setValue("crossday", detail.get("genvalueid.crossenddate"));
            // 生效开始日期
            this.getModel().setValue("genstartdate", detail.get("genstartdate"));
            // 生效结束日期
            this.getModel().setValue("genenddate", detail.get("genenddate"));
            // 累计有效开始日期
            this.getModel().setValue("usestartdate", detail.get("usestartdate"));
            // 累计有效结束日期
            this.getModel().setValue("useenddate", detail.get("useenddate"));
            // Must run after the date fields are set, because setDetailView reads genstartdate and
            // the other dates back from the model to build the caption; passing the detail also
            // makes it set qtdetailid.
            this.setDetailView(detail);
            this.getModel().updateCache();
        }
    }

    /**
     * Builds the detail caption from the quota type name and a space, the scope's display text,
     * and that scope's date range as yyyy.MM.dd-yyyy.MM.dd. It returns early, touching nothing,
     * when genstartdate is empty, as on a new record.
     */
    private void setDetailView(final DynamicObject detail) {
        final String qtdetailscope = this.getModel().getDataEntity().getString("qtdetailscope");
        final String qtTypeName = this.getModel().getDataEntity().getString("qttypeid.name");
        final StringBuilder name = new StringBuilder();
        final Date startDate = (Date) this.getModel().getValue("genstartdate");
        final Date endDate = (Date) this.getModel().getValue("genenddate");
        final Date useStartDate = (Date) this.getModel().getValue("usestartdate");
        final Date useEndDate = (Date) this.getModel().getValue("useenddate");
        if (startDate == null) {
            return;
        }
        if (detail != null) {
            // 定额明细字段
            this.getModel().setValue("qtdetailid", detail.get("id"));
        }
        if (!HRStringUtils.isEmpty(qtTypeName)) {
            name.append(qtTypeName);
            name.append(' ');
        }
        // 定额明细作用范围
        if (QTDetailScopeEnum.getCode(qtdetailscope) != null) {
            // getCode maps the stored scope code to its enum constant or null, and load() gives
            // that constant's display text.
            name.append(QTDetailScopeEnum.getCode(qtdetailscope).load());
        }
        // 按作用范围拼接日期区间
        if (QTDetailScopeEnum.DETAIL_GENSCOPE == QTDetailScopeEnum.getCode(qtdetailscope)) {
            final String startDay = WTCDateUtils.date2Str(startDate, "yyyy.MM.dd");
            final String endDay = WTCDateUtils.date2Str(endDate, "yyyy.MM.dd");
            name.append(startDay).append('-').append(endDay);
        } else if (QTDetailScopeEnum.DETAIL_USESCOPE == QTDetailScopeEnum.getCode(qtdetailscope)) {
            final String startDay = WTCDateUtils.date2Str(useStartDate, "yyyy.MM.dd");
            final String endDay = WTCDateUtils.date2Str(useEndDate, "yyyy.MM.dd");
            name.append(startDay).append('-').append(endDay);
        }
        final IClientViewProxy clientProxy = ((AbstractFormView) this.getView()).getClientProxy();
        // The caption goes straight to the client as the qtdetailid field's value, with the same
        // text in the first three slots, replacing the text the base data field would show.
        clientProxy.setEntryProperty("qtdetailid", "v", new Object[] { name, name, name, "", "" });
    }

    @Override
    public void propertyChanged(final PropertyChangedArgs args) {
        final String name = args.getProperty().getName();
        //年度，月份
        if (HRStringUtils.equals("qttypeid", name)) {
            final String genType = this.getModel().getDataEntity().getString("qttypeid.gentype");
            setViewModfyYear(HRStringUtils.equals("A", genType));
            // 根据定义类型单位显示
            setUnit();
        }
        // 人员、定额类型、作用范围、查询年度、查询月份、组织变化时清空定额明细
        if (DETAIL_QURY_PROP.contains(name)) {
            // Both the model value and the client-side caption are blanked, since the caption was
            // written directly to the client by setDetailView.
            this.getModel().setValue("qtdetailid", null);
            final IClientViewProxy clientProxy = ((AbstractFormView) this.getView()).getClientProxy();
            clientProxy.setEntryProperty("qtdetailid", "v", new Object[] { "", "", "", "", "" });
        }
    }

    /**
     * 设置年度月度显示，根据年度月度标志显示
     *
     * @param isModfyYear true显示年
     */
    private void setViewModfyYear(final boolean isModfyYear) {
        // Exactly one of queryyear and querymonth is visible and mandatory at a time, matching the
        // field beforeF7Select reads for the date range.
        if (isModfyYear) {
            this.getView().setVisible(Boolean.TRUE, new String[] { "queryyear" });
            this.getView().setVisible(Boolean.FALSE, new String[] { "querymonth" });
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[] { "queryyear" });
            this.getView().setVisible(Boolean.TRUE, new String[] { "querymonth" });
        }
        // 设置日期必录
        final DateEdit modfyyear = this.getView().getControl("queryyear");
        modfyyear.setMustInput(isModfyYear);
        final DateEdit modfymonth = this.getView().getControl("querymonth");
        modfymonth.setMustInput(!isModfyYear);
    }


    /**
     * Validates each imported row and fills the same fields closedCallBack fills; every failed
     * check adds a cancel message and cancels the row, stopping at the first failure.
     */
    public void afterImportData(ImportDataEventArgs importData) {

        BillModel billModel = (BillModel) importData.getSource();
        DynamicObject dynamicObject = billModel.getDataEntity(true);
        String qtdetailscope = dynamicObject.getString("qtdetailscope");
        String detailNum = dynamicObject.getString("detailnum");
        DynamicObject attFile = dynamicObject.getDynamicObject("attfileid");
        if (attFile == null) {
            importData.addCancelMessage(0, -1, QuotaKDStringHelper.attFileIsEmpty());
            importData.setCancel(true);
            return;
        } else if ("-1".equals(dynamicObject.getString("attfileid.usablestatus"))) {
            importData.addCancelMessage(0, -1, QuotaKDStringHelper.errorAttFileDiscard(dynamicObject.getString("attfileid.number")));
            importData.setCancel(true);
            return;
        }
        DynamicObject qtTyple = dynamicObject.getDynamicObject("qttypeid");
        if (qtTyple == null) {
            importData.addCancelMessage(0, -1, QuotaKDStringHelper.qtTypleIsEmpty());
            importData.setCancel(true);
            return;
        }
        if (StringUtils.isEmpty(detailNum)) {
            importData.addCancelMessage(0, -1, QuotaKDStringHelper.detailNumIsEmpty());
            importData.setCancel(true);
            return;
        }

        // 定额明细作用范围为空则按照生效日期处理
        if (StringUtils.isEmpty(qtdetailscope)) {
            qtdetailscope = QTDetailScopeEnum.DETAIL_GENSCOPE.getCode();
            dynamicObject.set("qtdetailscope", qtdetailscope);
        }
        // 根据定额明细编码带出所选定额明细信息
        final Long qtTypleId = dynamicObject.getLong("qttypeid.id");
        final Long attFileBoid = dynamicObject.getLong("attfileid.boid");

        // The detail is found by its number, restricted to business status "0" and to the row's
        // file and quota type; only the first pool and its first line detail are used after that.
        final QFilter qFilter = new QFilter("number", "=", detailNum);
        qFilter.and(new QFilter("busstatus", "=", "0"));
        final List<QTPool> qtPools =
                QTLineDetailDBService.loadPoolBatch(Collections.singletonList(attFileBoid), Collections.singletonList(qtTypleId), qFilter);
        if (CollectionUtils.isEmpty(qtPools)) {
            importData.addCancelMessage(0, -1, QuotaKDStringHelper.qtdetailIsEmpty());
            importData.setCancel(true);
            return;
        }
        final QTPool qtPool = qtPools.get(0);
        if (CollectionUtils.isEmpty(qtPool.getLineDetailList())) {
            importData.addCancelMessage(0, -1, QuotaKDStringHelper.qtdetailIsEmpty());
            importData.setCancel(true);
            return;
        }
        final List<QTLineDetail> qtLineDetails =
                qtPool.getLineDetailList().stream().collect(Collectors.toList());
        if (CollectionUtils.isEmpty(qtLineDetails)) {
            importData.addCancelMessage(0, -1, QuotaKDStringHelper.qtdetailIsEmpty());
            importData.setCancel(true);
            return;
        }

        final QTLineDetail qtLineDetail = qtLineDetails.get(0);
        // 日期名称
        final StringBuilder dateName = new StringBuilder();
        // 只能修改指定来源类型的数据
        if (!sources.contains(qtLineDetail.getSource())) {
            importData.addCancelMessage(0, -1, QuotaKDStringHelper.sourceTyple());
            importData.setCancel(true);
            return;
        }
        final Long orgId = dynamicObject.getLong("org.id");
        // 判断导入的定额明细所属组织是否与所选组织一致
        if (!orgId.equals(qtLineDetail.getOrgId())) {
            importData.addCancelMessage(0, -1, QuotaKDStringHelper.autDetail());
            importData.setCancel(true);
            return;
        }
        // 定额明细作用范围构成日期名称
        Date queryDate;
        // queryDate is the start of the chosen scope's period. Unlike the lookup, a scope value
        // other than the two handled here rejects the row.
        if (QTDetailScopeEnum.DETAIL_GENSCOPE == QTDetailScopeEnum.getCode(qtdetailscope)) {
            queryDate = qtLineDetail.getGenStartDate();
            final String startDay = WTCDateUtils.date2Str(qtLineDetail.getGenStartDate(), "yyyy.MM.dd");
            final String endDay = WTCDateUtils.date2Str(qtLineDetail.getGenEndDate(), "yyyy.MM.dd");
            dateName.append(startDay).append('-').append(endDay);
        } else if (QTDetailScopeEnum.DETAIL_USESCOPE == QTDetailScopeEnum.getCode(qtdetailscope)) {
            queryDate = qtLineDetail.getUseStartDate();
            final String startDay = WTCDateUtils.date2Str(qtLineDetail.getUseStartDate(), "yyyy.MM.dd");
            final String endDay = WTCDateUtils.date2Str(qtLineDetail.getUseEndDate(), "yyyy.MM.dd");
            dateName.append(startDay).append('-').append(endDay);
        } else {
            // 提示定额明细作用范围错误
            importData.addCancelMessage(0, -1, QuotaKDStringHelper.qtDetailScope());
            importData.setCancel(true);
            return;
        }
        final String genType = dynamicObject.getString("qttypeid.gentype");
        // queryDate fills querymonth for DY_TYPLE or queryyear for FIX_TYPLE; any other gentype
        // rejects the row.
        if (QTTypleEnum.DY_TYPLE.getCode().equals(genType)) {
            dynamicObject.set("querymonth", queryDate);
        } else if (QTTypleEnum.FIX_TYPLE.getCode().equals(genType)) {
            dynamicObject.set("queryyear", queryDate);
        } else {
            // 提示定额类型错误
            importData.addCancelMessage(0, -1, QuotaKDStringHelper.qtTyple());
            importData.setCancel(true);
            return;
        }
        // 已结转的定额明细不允许导入
        final QFilter carryQFilter = new QFilter("qtlinedetail", "=", qtLineDetail.getId());
        final Set<Long> carryDownDetailIds = QuotaDetailCarryRecordService.getInstance().getQTCarryDownDetailIds(carryQFilter);
        if (WTCCollections.isNotEmpty(carryDownDetailIds)) {
            importData.addCancelMessage(0, -1, QuotaKDStringHelper.qtHaveCarryOver());
            importData.setCancel(true);
            return;
        }

        // References are set as empty objects carrying only an id, rather than as fully loaded
        // records; the cycle comes from wtbd_cycset using the detail's pCycleId.
        final DynamicObject emptyQTObj = QTLineDetailDBService.lineDetailDao.generateEmptyDynamicObject();
        emptyQTObj.set("id", qtLineDetail.getId());
        dynamicObject.set("qtdetailid", emptyQTObj);
        final HRBaseServiceHelper cycServiceHelper = new HRBaseServiceHelper("wtbd_cycset");

        final DynamicObject emptyCycleObj = cycServiceHelper.generateEmptyDynamicObject();
        emptyCycleObj.set("id", qtLineDetail.getpCycleId());
        dynamicObject.set("periodcircleid", emptyCycleObj);
        // 定额明细信息带出
        // 组内序号
        dynamicObject.set("periodnum", qtLineDetail.getPeriodNum());
        // 来源类型
        dynamicObject.set("source", qtLineDetail.getSource());
        // 跨天标志
        dynamicObject.set("crossday", qtLineDetail.getCrossEnddate());
        // 生效开始日期
        dynamicObject.set("genstartdate", qtLineDetail.getGenStartDate());
        // 生效结束日期
        dynamicObject.set("genenddate", qtLineDetail.getGenEndDate());
        // 累计有效开始日期
        dynamicObject.set("usestartdate", qtLineDetail.getUseStartDate());
        // 累计有效结束日期
        dynamicObject.set("useenddate", qtLineDetail.getUseEndDate());
    }

    /**
     * 定额类型改变设置单位
     */
    private void setUnit() {
        // The unit field is hidden when the quota type has no unit; otherwise it is shown and
        // filled with that unit, and the view is refreshed in both cases.
        final String unit = getModel().getDataEntity().getString("qttypeid.unit");
        if (HRStringUtils.isEmpty(unit)) {
            getView().setVisible(Boolean.FALSE, new String[]{"unit"});
        } else {
            getView().setVisible(Boolean.TRUE, new String[]{"unit"});
            getModel().setValue("unit", unit);
        }
        getView().updateView("unit");
    }
}
