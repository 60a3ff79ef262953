/*
 * Drives the edit page for a carry-over adjustment on one quota detail: the user picks a person, a
 * quota type, an org and a year or month, then one quota detail, and sets how it carries over. The
 * value of cdmode, together with rqmode and three delay flags, decides which fields are shown and
 * required. Hidden fields are cleared so stale values do not reach save. The quota detail picker's
 * "detail" close callback copies the chosen detail into the single row of entry qtdetailcdrecd and
 * sets bsed, and the attendance item pickers and the save check both read bsed. Display fields
 * prefixed "s" mirror stored numbers: zero becomes blank on load, and blank becomes zero again
 * before save.
 */
package kd.wtc.wtte.formplugin.web.quota;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.GridConfigurationRow;
import kd.bos.entity.operate.SaveAndNew;
import kd.bos.form.AbstractFormView;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.TipsSupport;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.gridconfig.GridConfigRenderUtils;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.userconfig.GridConfigDAO;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.guava.ImmutableSetUtil;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.auth.HRAuthService;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRCSMServiceImpl;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.formplugin.util.WTCFormUtils;
import kd.wtc.wtp.business.cumulate.calculate.util.CheckUtils;
import kd.wtc.wtp.business.cumulate.trading.QTLineDetailDBService;
import kd.wtc.wtp.common.enums.QtTypeUnitEnum;
import kd.wtc.wtte.common.enums.qt.QTDetailScopeEnum;

/**
 * 定额明细结转编辑页面插件
 */
public final class QTDetailCarryAjEdit extends HRDataBaseEdit implements BeforeF7SelectListener {

    /**
     * Shared helper bound to entity wtp_attfilebase; being static, one instance serves every page
     * using this plugin.
     */
    public static final HRBaseServiceHelper attFileDao = new HRBaseServiceHelper("wtp_attfilebase");
    /**
     * Entry column keys that stay visible when setDefalutEntryShow builds the first column layout
     * for qtdetailcdrecd; every other column is saved as hidden.
     */
    private static final Set<String> SHOWN_ENTRY_FIELDS = ImmutableSetUtil.of("qtdetailid", "attfilepersonnum", "detailorg"
            , "adminorg", "detailposition", "qttype", "qttypeunit", "usablevalue", "genstartdate", "genenddate"
            , "usestartdate", "useenddate", "source");
    /**
     * Detail source codes accepted by the quota detail picker's "source in" filter; filled once by
     * the static block below and only read afterwards.
     */
    private static List<String> sources = Lists.newArrayListWithExpectedSize(3);

    static {
        sources.add("DT-000");
        sources.add("DT-002");
        sources.add("DT-005");
    }

    /**
     * Header fields that decide which quota details can be picked; propertyChanged removes the
     * chosen detail row and the attendance items whenever one of them changes, so a detail that no
     * longer matches is not kept.
     */
    public static final List<String> DETAIL_QURY_PROP = new ArrayList<String>() {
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
     * Entry key of the adjustment row; the code keeps at most one row here and save rejects more.
     */
    private static final String QTDETAILCDRECD = "qtdetailcdrecd";
    // 过期时长属性
    private static final QTAttItemFilterUtils.QTControlInfo[] pastDurationCtrls;
    // 结转-过期 属性
    private static final QTAttItemFilterUtils.QTControlInfo[] cdDurationCtrls;
    // 结转时长属性
    private static final QTAttItemFilterUtils.QTControlInfo[] cdOnlyDurationCtrls;

    static {
        // The three control sets below are handed to QTAttItemFilterUtils.checkFirstBSED on save;
        // beforeDoOperation picks pastDurationCtrls for cdmode A, cdDurationCtrls for B or D, and
        // cdOnlyDurationCtrls for anything else. Each entry pairs a field key with its localized
        // label for error text.
        pastDurationCtrls = new QTAttItemFilterUtils.QTControlInfo[1];
        String pastDurationName = ResManager.loadKDString("过期时长", "QTDetailCarryAjEdit_6", "wtc-wtte-formplugin", new Object[0]);
        pastDurationCtrls[0] = new QTAttItemFilterUtils.QTControlInfo("pastduration", pastDurationName);

        cdDurationCtrls = new QTAttItemFilterUtils.QTControlInfo[2];
        String cdDurationName = ResManager.loadKDString("结转时长", "QTDetailCarryAjEdit_7", "wtc-wtte-formplugin", new Object[0]);
        cdDurationCtrls[0] = new QTAttItemFilterUtils.QTControlInfo("cdduration", cdDurationName);
        // The label for cdpastduration reuses resource key QTDetailCarryAjEdit_6, the same text as
        // the pastduration label.
        String cdPastDurationName = ResManager.loadKDString("过期时长", "QTDetailCarryAjEdit_6", "wtc-wtte-formplugin", new Object[0]);
        cdDurationCtrls[1] = new QTAttItemFilterUtils.QTControlInfo("cdpastduration", cdPastDurationName);

        cdOnlyDurationCtrls = new QTAttItemFilterUtils.QTControlInfo[1];
        // Reuses cdDurationName from above, so cdduration carries the same label in both sets.
        cdOnlyDurationCtrls[0] = new QTAttItemFilterUtils.QTControlInfo("cdduration", cdDurationName);
    }

    /**
     * Written into the checkbox fields cdsdelay, cdvdelay and cdedelay when they are hidden, which
     * turns the flag off.
     */
    private static final String FALSE_STR = "0";


    /**
     * The three attendance item fields are cast and registered directly, so the layout must
     * contain them; org, attfileid and qtdetailidview are checked first and skipped when absent.
     * All of them are routed to beforeF7Select.
     */
    @Override
    public void registerListener(EventObject evt) {
        ((BasedataEdit) this.getControl("pastduration")).addBeforeF7SelectListener(this);
        ((BasedataEdit) this.getControl("cdduration")).addBeforeF7SelectListener(this);
        ((BasedataEdit) this.getControl("cdpastduration")).addBeforeF7SelectListener(this);

        BasedataEdit org = this.getView().getControl("org");
        if (!HRObjectUtils.isEmpty(org)) {
            org.addBeforeF7SelectListener(this);
        }

        BasedataEdit attfilebo = this.getView().getControl("attfileid");
        if (!HRObjectUtils.isEmpty(attfilebo)) {
            attfilebo.addBeforeF7SelectListener(this);
        }

        BasedataEdit  qtDetail = this.getView().getControl("qtdetailidview");
        if (!HRObjectUtils.isEmpty(qtDetail)) {
            qtDetail.addBeforeF7SelectListener(this);
        }
    }


    /**
     * Copies stored numbers into their display twins and turns zero into null, so an unset value
     * shows blank instead of 0. For example, cdsdelayvalue 0 gives scdsdelayvalue null, and 5
     * gives 5. beforeDoOperation does the reverse before save.
     */
    @Override
    public void beforeBindData(EventObject evt) {

        // 结转时长-生效结转
        int cdsDelayValue = getModel().getDataEntity().getInt("cdsdelayvalue");
        this.getModel().setValue("scdsdelayvalue", cdsDelayValue == 0 ? null : cdsDelayValue);
        // 结转时长-过期结转
        int cdeDelayValue = getModel().getDataEntity().getInt("cdedelayvalue");
        this.getModel().setValue("scdedelayvalue", cdeDelayValue == 0 ? null : cdeDelayValue);
        // 时长比例-结转
        BigDecimal cdValue = getModel().getDataEntity().getBigDecimal("cdvalue");
        this.getModel().setValue("scdvalue", CheckUtils.isZero(cdValue) ? null : cdValue);
        // 推迟结转时长
        BigDecimal cdvDelayValue = getModel().getDataEntity().getBigDecimal("cdvdelayvalue");
        this.getModel().setValue("scdvdelayvalue", CheckUtils.isZero(cdvDelayValue) ? null : cdvDelayValue);

        // gentype "A" selects the year query field; any other value, including null, selects the
        // month field.
        String genType = getModel().getDataEntity().getString("qttypeid.gentype");
        setViewModfyYear(HRStringUtils.equals("A",genType));
        FieldEdit control = getView().getControl("qtdetailidview");
        control.setMustInput(Boolean.TRUE);
    }

    /**
     * Used only from afterCreateNewData, so it sets org on new records only. A SELECT_ORG_ID
     * custom parameter wins and must be a numeric string for Long.parseLong. Without it, the org
     * comes from HRAuthService for this form and app wtte.
     */
    private void setOrgId() {
        FormShowParameter showParameter = getView().getFormShowParameter();
        // 获取打开页面时传入的组织，没有则取用户有权限的组织
        String selectOrgId = getView().getFormShowParameter().getCustomParam("SELECT_ORG_ID");
        long orgId;
        if (HRStringUtils.isNotEmpty(selectOrgId)) {
            orgId = Long.parseLong(selectOrgId);
        } else {
            orgId = HRAuthService.getInstance().getUserHasPerOrgId(showParameter.getFormId(), "wtte");
        }

        getView().getModel().setValue("org", orgId);
    }

    /**
     * Handles only action "detail", which beforeF7Select registers on the quota detail picker.
     * That picker is single-select, so the first returned primary key is the one chosen.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        if ("detail".equals(actionId)) {
            if (null == closedCallBackEvent.getReturnData()) {
                return;
            }
            ListSelectedRowCollection returnData = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
            if (returnData == null || returnData.isEmpty()) {
                return;
            }
            Object detailId = returnData.stream().map(ListSelectedRow::getPrimaryKeyValue).findFirst().get();
            // 加载选中的定额明细，构建结转明细
            DynamicObject detail = QTLineDetailDBService.lineDetailDao.loadSingle(detailId);
            DynamicObjectCollection entryRows = getModel().getEntryEntity(QTDETAILCDRECD);
            // An existing first row is overwritten in place with whole reference objects.
            // Otherwise a new row is built with TableValueSetter, which takes primary keys, hence
            // the getLong("x.id") reads. The trailing 0 in each set call targets the row just
            // added.
            if (!CollectionUtils.isEmpty(entryRows)) {
                // 获取第一条记录
                DynamicObject dynamicObject = entryRows.get(0);
                dynamicObject.set("qtdetailid", detail);
                dynamicObject.set("attfilevid", detail.get("attfileid"));
                dynamicObject.set("periodcircleid", detail.get("periodcircleid"));
                dynamicObject.set("source", detail.get("source"));
                dynamicObject.set("crossday", detail.get("genvalueid.crossenddate"));
                dynamicObject.set("qttype", detail.get("qttype"));
                dynamicObject.set("ownvalue", detail.getBigDecimal("ownvalue"));
                dynamicObject.set("usablevalue", detail.getBigDecimal("usablevalue"));
                dynamicObject.set("useodvalue", detail.getBigDecimal("useodvalue"));
                dynamicObject.set("freezevalue", detail.getBigDecimal("freezevalue"));
                dynamicObject.set("usedvalue", detail.getBigDecimal("usedvalue"));
                dynamicObject.set("canbeodvalue", detail.getBigDecimal("canbeodvalue"));
                // The carried and expired amounts are read through the detail's carrydownrecord
                // reference, not from the detail itself.
                dynamicObject.set("cdedvalue", detail.getBigDecimal("carrydownrecord.cdedvalue"));
                dynamicObject.set("pastvalue", detail.getBigDecimal("carrydownrecord.pastvalue"));
                dynamicObject.set("genstartdate", detail.getDate("genstartdate"));
                dynamicObject.set("genenddate", detail.getDate("genenddate"));
                dynamicObject.set("usestartdate", detail.getDate("usestartdate"));
                dynamicObject.set("useenddate", detail.getDate("useenddate"));
                dynamicObject.set("periodnum", detail.getBigDecimal("periodnum"));
                // bsed becomes the detail's use end date; the attendance item pickers refuse to
                // open while bsed is null and build their filter from this date.
                getModel().setValue("bsed",detail.getDate("useenddate"));
            } else {
                AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
                // The row is created between beginInit and endInit, and updateCache runs before
                // endInit so the new row is kept in the page cache.
                model.beginInit();
                TableValueSetter table = new TableValueSetter();
                TableValueSetter tableValueSetter = table.addRow();
                tableValueSetter.set("qtdetailid",detail.getLong("id"),0);
                tableValueSetter.set("attfilevid", detail.getLong("attfileid.id"),0);
                tableValueSetter.set("periodcircleid", detail.getLong("periodcircleid.id"),0);
                tableValueSetter.set("source", detail.get("source"),0);
                tableValueSetter.set("crossday", detail.get("genvalueid.crossenddate"),0);
                tableValueSetter.set("qttype", detail.getLong("qttype.id"),0);
                tableValueSetter.set("ownvalue", detail.getBigDecimal("ownvalue"),0);
                tableValueSetter.set("usablevalue", detail.getBigDecimal("usablevalue"),0);
                tableValueSetter.set("useodvalue", detail.getBigDecimal("useodvalue"),0);
                tableValueSetter.set("freezevalue", detail.getBigDecimal("freezevalue"),0);
                tableValueSetter.set("usedvalue", detail.getBigDecimal("usedvalue"),0);
                tableValueSetter.set("canbeodvalue", detail.getBigDecimal("canbeodvalue"),0);
                tableValueSetter.set("pastvalue", detail.getBigDecimal("carrydownrecord.pastvalue"),0);
                tableValueSetter.set("cdedvalue", detail.getBigDecimal("carrydownrecord.cdedvalue"),0);
                tableValueSetter.set("genstartdate", detail.getDate("genstartdate"),0);
                tableValueSetter.set("genenddate", detail.getDate("genenddate"),0);
                tableValueSetter.set("usestartdate", detail.getDate("usestartdate"),0);
                tableValueSetter.set("useenddate", detail.getDate("useenddate"),0);
                tableValueSetter.set("periodnum", detail.getBigDecimal("periodnum"),0);
                // bsed is a header field, so setting it before the entry row is created makes no
                // difference to the row.
                getModel().setValue("bsed",detail.getDate("useenddate"));
                model.batchCreateNewEntryRow(QTDETAILCDRECD, tableValueSetter);
                model.updateCache();
                model.endInit();
            }
            this.getModel().getDataEntity().getDynamicObjectCollection(QTDETAILCDRECD);
            // 选择明细后把分录显示
            getView().setVisible(Boolean.TRUE, new String[]{"flexpanelap3"});
            getView().updateView("flexpanelap3");
            this.getView().updateView(QTDETAILCDRECD);
            // Writes qtdetailidview and its descriptive text from the newly loaded detail.
            setDetailView(detail);
            getModel().updateCache();
        }
    }

    /**
     * 根据定额类型设置显示时间
     * @param isModfyYear
     * true显示修改年
     * false显示修改月
     */
    private void setViewModfyYear(boolean isModfyYear){
        if(isModfyYear){
            this.getView().setVisible(Boolean.TRUE, "queryyear");
            this.getView().setVisible(Boolean.FALSE, "querymonth");
        }else{
            this.getView().setVisible(Boolean.FALSE, "queryyear");
            this.getView().setVisible(Boolean.TRUE, "querymonth");
        }
        DateEdit modfyyear = this.getView().getControl("queryyear");
        modfyyear.setMustInput(isModfyYear);
        DateEdit modfymonth = this.getView().getControl("querymonth");
        modfymonth.setMustInput(!isModfyYear);

    }

    /**
     * changeView4CDMode runs first because hiding a delay checkbox resets it to "0". The three
     * flags are read afterwards, so a hidden flag also hides its value and unit fields.
     * setDataChanged(false) at the end keeps these programmatic setValue calls from marking the
     * page as modified.
     */
    @Override
    public void afterBindData(EventObject evt) {
        changeView4CDMode();

        boolean cdsDelay = getModel().getDataEntity().getBoolean("cdsdelay");
        this.changeCDSDelayCTRLView(cdsDelay);

        boolean cdeDelay = getModel().getDataEntity().getBoolean("cdedelay");
        this.changeCDEDelayCTRLView(cdeDelay);

        boolean cdvDelay = getModel().getDataEntity().getBoolean("cdvdelay");
        this.changViewCDVMode(cdvDelay);
        DynamicObjectCollection entryRows = getModel().getEntryEntity(QTDETAILCDRECD);
        if(!CollectionUtils.isEmpty(entryRows)) {
            // Recomputes bsed from the saved row when an existing record opens, so the attendance
            // item pickers work without picking the detail again.
            getModel().setValue("bsed", entryRows.get(0).getDate("useenddate"));
        }
        // The label text comes from the form's prompt map under the same key as the control, and
        // the control's tips are hidden.
        Map<String, String> promptMap = WTCFormUtils.getPromptMap(this.getView());
        Control control = this.getView().getControl("labelap6");
        if (control instanceof TipsSupport) {
            ((TipsSupport) control).hideTips();
            ((Label) control).setText(promptMap.get("labelap6"));
        }

        // The page is expected to be opened as a bill, since the show parameter is cast to
        // BillShowParameter to read its status.
        BillShowParameter formShowParameter = (BillShowParameter) this.getView().getFormShowParameter();
        BillOperationStatus billStatus = formShowParameter.getBillStatus();

        // 通过单据状态来判断是否是新增
        if (BillOperationStatus.ADDNEW.equals(billStatus)) {
            // 如果是新增，明细隐藏
            getView().setVisible(Boolean.FALSE, new String[]{"flexpanelap3"});
            getView().updateView("flexpanelap3");
        }
        DynamicObjectCollection dynamicObjectCollection = this.getModel().getDataEntity().getDynamicObjectCollection(QTDETAILCDRECD);
        if(WTCCollections.isNotEmpty(dynamicObjectCollection)){
            setDetailView(dynamicObjectCollection.get(0).getDynamicObject("qtdetailid"));
        }
        // Called last so none of the values written during binding count as unsaved changes.
        this.getModel().setDataChanged(false);
    }



    /**
     * Builds "type name, a space, scope label, start-end" and pushes it to the qtdetailidview
     * field on the client; dates use the pattern yyyy.MM.dd. Nothing happens when genstartdate
     * read from the model is null. When detail is null, only the text is refreshed and the field
     * value is left as it is.
     */
    private void setDetailView(DynamicObject detail) {
        String qtdetailscope = this.getModel().getDataEntity().getString("qtdetailscope");
        String qtTypeName = this.getModel().getDataEntity().getString("qttypeid.name");
        StringBuilder name = new StringBuilder();
        Date startDate = (Date) this.getModel().getValue("genstartdate");
        Date endDate = (Date) this.getModel().getValue("genenddate");
        Date useStartDate = (Date) this.getModel().getValue("usestartdate");
        Date useEndDate = (Date) this.getModel().getValue("useenddate");
        if (startDate == null) {
            return;
        }
        if (detail != null) {
            this.getModel().setValue("qtdetailidview", detail.get("id"));
        }
        if (!HRStringUtils.isEmpty(qtTypeName)) {
            name.append(qtTypeName);
            name.append(' ');
        }
        // An unknown or empty scope makes getCode return null, so the text holds only the type
        // name; a known scope other than the two checked below adds its label with no dates.
        if (QTDetailScopeEnum.getCode(qtdetailscope) != null) {
            String startDay;
            String endDay;
            name.append(QTDetailScopeEnum.getCode(qtdetailscope).load());
            if (QTDetailScopeEnum.DETAIL_GENSCOPE == QTDetailScopeEnum.getCode(qtdetailscope)) {
                startDay = WTCDateUtils.date2Str(startDate, "yyyy.MM.dd");
                endDay = WTCDateUtils.date2Str(endDate, "yyyy.MM.dd");
                name.append(startDay).append('-').append(endDay);
            } else if (QTDetailScopeEnum.DETAIL_USESCOPE == QTDetailScopeEnum.getCode(qtdetailscope)) {
                startDay = WTCDateUtils.date2Str(useStartDate, "yyyy.MM.dd");
                endDay = WTCDateUtils.date2Str(useEndDate, "yyyy.MM.dd");
                name.append(startDay).append('-').append(endDay);
            }
        }
        // The client proxy is reached through AbstractFormView; the built text fills the first
        // three slots of the "v" value and the last two are empty.
        IClientViewProxy clientProxy = ((AbstractFormView) this.getView()).getClientProxy();
        clientProxy.setEntryProperty("qtdetailidview", "v", new Object[]{name, name, name, "", ""});
    }

    /**
     * Builds the filter for each picker by field name; a branch that finds a required input
     * missing shows an error and cancels the picker.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String propName = beforeF7SelectEvent.getProperty().getName();

        if ("pastduration".equals(propName)
                || "cdduration".equals(propName)
                || "cdpastduration".equals(propName)) {
            // bsed is only set from a chosen quota detail, so a null value means no detail has
            // been picked yet.
            Date startDate = getModel().getDataEntity().getDate("bsed");
            if (startDate == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("请选择定额明细记录。", "QTDetailCarryAjEdit_0", "wtc-wtte-formplugin", new Object[0]));
                beforeF7SelectEvent.setCancel(true);
                return;
            }
            // The base attendance item filter depends on bsed. When the quota type has a unit,
            // items are further limited to the attendance item unit mapped from it by
            // QtTypeUnitEnum; a null unit adds no unit condition.
            QFilter qFilter = QTAttItemFilterUtils.getQTConfigItemFilter(startDate);

            // 根据定额单位来过滤考勤项目
            String unit = getModel().getDataEntity().getString("qttypeid.unit");
            if (unit != null) {
                qFilter.and("unit", "=", QtTypeUnitEnum.getAttItemUnit(unit));
            }
            // setCustomQFilters replaces any filters already on the event with this single one.
            beforeF7SelectEvent.setCustomQFilters(Collections.singletonList(qFilter));
        }
        // This starts a separate if chain, but field names are distinct, so only one branch ever
        // runs for an event.
        if ("org".equals(propName)) {
            // The picker is narrowed to the permitted org ids only when the user lacks permission
            // on all orgs for this form in app wtte.
            HasPermOrgResult allPermOrgs = WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrgs("wtte", "wtte_qtdetailcarryaj");
            if (!allPermOrgs.hasAllOrgPerm()) {
                List<Long> hasPermOrgs = allPermOrgs.getHasPermOrgs();
                QFilter orgFilter = new QFilter("id", "in", hasPermOrgs);
                beforeF7SelectEvent.addCustomQFilter(orgFilter);
            }
        } else if ("attfileid".equals(propName)) {
            // Data rule filter for the current user on field attfileid of this form in app wtte,
            // for the given permission item id; the file picker is also forced to single select.
            QFilter qFilter = HRCSMServiceImpl.getInstance().getDataRuleForBdProp(UserServiceHelper.getCurrentUserId(),
                    AppMetadataCache.getAppInfo("wtte").getId(), "wtte_qtdetailcarryaj", "attfileid",
                    "47150e89000000ac", null);
            ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            formShowParameter.setMultiSelect(false);
            beforeF7SelectEvent.addCustomQFilter(qFilter);

            // 加上权限数据范围
            AttFileQueryServiceImpl.getInstance().setFileF7OrgPerm(beforeF7SelectEvent.getFormShowParameter(),
                    "wtte_qtdetailcarryaj", "wtte");
        } else if ("qtdetailidview".equals(propName)) {
            // A zero boid is treated as no person chosen.
            Long attFileBoid = getModel().getDataEntity().getLong("attfileid.boid");
            if (attFileBoid == 0L) {
                this.getView().showErrorNotification(ResManager.loadKDString("请先选择人员信息。", "QTDetailCarryAjEdit_1", "wtc-wtte-formplugin", new Object[0]));
                beforeF7SelectEvent.setCancel(true);
                return;
            }
            DynamicObject qttype = getModel().getDataEntity().getDynamicObject("qttypeid");
            if (qttype == null || qttype.getLong("id") == 0L) {
                this.getView().showErrorNotification(ResManager.loadKDString("请先选择定额类型。", "QTDetailCarryAjEdit_2", "wtc-wtte-formplugin", new Object[0]));
                beforeF7SelectEvent.setCancel(true);
                return;
            }
            String qtdetailscope = getModel().getDataEntity().getString("qtdetailscope");

            // A detail qualifies when it belongs to the same file (matched by boid) and quota
            // type, has busstatus "0", overlaps the query window, has an allowed source, has
            // carrydownrecord equal to zero, has a non-zero ownvalue and belongs to the selected
            // org.
            QFilter qFilter = new QFilter("attfilebo", "=", attFileBoid);
            qFilter.and(new QFilter("qttype", "=", qttype.getLong("id")));
            qFilter.and(new QFilter("busstatus", "=", "0"));
            Date endDay;
            Date startDay;
            String genType = qttype.getString("gentype");
            if("A".equals(genType)){
                Date day = getModel().getDataEntity().getDate("queryyear");
                if (day == null) {
                    this.getView().showErrorNotification(ResManager.loadKDString("请先选择日期。", "QTDetailCarryAjEdit_3", "wtc-wtte-formplugin", new Object[0]));
                    beforeF7SelectEvent.setCancel(true);
                    return;
                }
                // The window is the whole year of queryyear for gentype "A", otherwise the whole
                // month of querymonth.
                endDay = WTCDateUtils.getEndDayOfYear(day);
                startDay = WTCDateUtils.getBeginDayOfYear(day);
            }else{
                Date day = getModel().getDataEntity().getDate("querymonth");
                if (day == null) {
                    this.getView().showErrorNotification(ResManager.loadKDString("请先选择日期。", "QTDetailCarryAjEdit_3", "wtc-wtte-formplugin", new Object[0]));
                    beforeF7SelectEvent.setCancel(true);
                    return;
                }
                endDay = WTCDateUtils.getEndDayOfMonth(day);
                startDay = WTCDateUtils.getBeginDayOfMonth(day);

            }
            // Overlap test: a period passes when its start is on or before the window end and its
            // end is on or after the window start. A period that began the previous month and ends
            // on the 10th of the queried month passes. An unknown scope adds no date condition.
            if (QTDetailScopeEnum.DETAIL_GENSCOPE.getCode().equals(qtdetailscope)) {
                qFilter.and(new QFilter("genstartdate", "<=", endDay));
                qFilter.and(new QFilter("genenddate", ">=", startDay));
            } else if (QTDetailScopeEnum.DETAIL_USESCOPE.getCode().equals(qtdetailscope)) {
                qFilter.and(new QFilter("usestartdate", "<=", endDay));
                qFilter.and(new QFilter("useenddate", ">=", startDay));
            }
            qFilter.and(new QFilter("source", "in", sources));
            // carrydownrecord equal to zero keeps only details with no carry-down record linked.
            qFilter.and(new QFilter("carrydownrecord", "=", BigDecimal.ZERO));
            qFilter.and(new QFilter("ownvalue", "!=", BigDecimal.ZERO));
            long orgId = getModel().getDataEntity().getLong("org.id");
            qFilter.and(new QFilter("org","=",orgId));
            ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            listShowParameter.setMultiSelect(false);
            beforeF7SelectEvent.getCustomQFilters().add(qFilter);
            // The "detail" callback returns the single selected row to closedCallBack, which fills
            // the entry row.
            listShowParameter.setCloseCallBack(new CloseCallBack(this, "detail"));
        }
    }

    /**
     * The checks are independent ifs, so one change can trigger several of them; qttypeid, for
     * example, both switches the year and month fields and clears the chosen detail.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String propertyName = args.getProperty().getName();

        if ("cdmode".equals(propertyName) || "rqmode".equals(propertyName)){
            changeView4CDMode();
        }

        if ("cdvdelay".equals(propertyName)){
            boolean cdvDelay = getModel().getDataEntity().getBoolean("cdvdelay");
            changViewCDVMode(cdvDelay);
        }else if ("cdsdelay".equals(propertyName)){
            boolean cdsDelay = getModel().getDataEntity().getBoolean("cdsdelay");
            changeCDSDelayCTRLView(cdsDelay);
        }else if ("cdedelay".equals(propertyName)) {
            boolean cdeDelay = getModel().getDataEntity().getBoolean("cdedelay");
            changeCDEDelayCTRLView(cdeDelay);
        }

        // In cdmode B the two percents are kept complementary. For example, entering cdpercent 30
        // sets cdpastpercent to 70, and entering cdpastpercent 25 sets cdpercent to 75.
        if ("cdpercent".equals(propertyName)) {
            changeCDPastPercentIfNeed();
        } else if ("cdpastpercent".equals(propertyName)) {
            changeCDPercentIfNeed();
        }
        if(HRStringUtils.equals("qttypeid",propertyName)){
            String genType = getModel().getDataEntity().getString("qttypeid.gentype");
            setViewModfyYear(HRStringUtils.equals("A",genType));
        }

        // Any change to person, quota type, scope, year, month or org drops the picked detail and
        // the attendance items that were chosen against its bsed.
        if (DETAIL_QURY_PROP.contains(propertyName)){
            // 清除选择的明细
            this.clearEntry();
            this.clearAttitem();
        }

    }

    /**
     * These three fields are chosen against bsed and the quota type unit, so they are cleared
     * together with the detail row.
     */
    private void clearAttitem(){
        // 清除过期时长
        getModel().setValue("pastduration", null);
        // 清除结转时长
        getModel().setValue("cdduration", null);
        // 清除结转-过期
        getModel().setValue("cdpastduration", null);
    }

    /**
     * Only row 0 is removed, since the entry holds at most one row; the picked detail's header
     * field and bsed are cleared with it, and the view and cache are refreshed even when nothing
     * was removed.
     */
    private void clearEntry(){
        DynamicObjectCollection entryRows = getModel().getEntryEntity(QTDETAILCDRECD);
        if(!CollectionUtils.isEmpty(entryRows)){
            getModel().deleteEntryRow(QTDETAILCDRECD, 0);
        }
        getModel().setValue("qtdetailidview", null);
        getModel().setValue("bsed", null);
        this.getView().updateView(QTDETAILCDRECD);
        getModel().updateCache();

    }

    /**
     * The source is cast to FormOperate before the SaveAndNew check. For save-and-new, the wrapped
     * original key is used, so the checks below run for it as for a plain save.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        Object source = args.getSource();
        String operateKey = ((FormOperate)source).getOperateKey();
        if (source instanceof SaveAndNew) {
            // 保存并新增时取原始的操作标识
            SaveAndNew opSource = (SaveAndNew)source;
            operateKey = opSource.getOriOperateKey();
        }
        switch (operateKey) {
            case "save":
            case "saveandnew":
            case "submit":
            case "submitandaudit":
            case "confirmchange":
            case "confirmchangenoaudit":
                // 保存和提交前校验考勤项目配置。
                DynamicObject dataEntity = getModel().getDataEntity();
                // 未选择人员时取消操作
                if(getModel().getValue("attfileid") == null){
                    args.setCancel(true);
                    return;
                }

                // 结转方式为B时，过期比例由结转比例推算
                String cdMode = dataEntity.getString("cdmode");
                // Recomputes cdpastpercent as 100 minus cdpercent right before saving, for example
                // 40 gives 60, so the stored pair always sums to 100 in mode B.
                if(WTCStringUtils.equals("B", cdMode)){
                    BigDecimal cdPercent = dataEntity.getBigDecimal("cdpercent");
                    BigDecimal dis = BigDecimal.valueOf(100).subtract(cdPercent);
                    getModel().setValue("cdpastpercent", dis);
                }
                // 校验调整明细是否超过一条
                DynamicObjectCollection entryRows = dataEntity.getDynamicObjectCollection(QTDETAILCDRECD);
                // More than one adjustment row cancels the operation with an error.
                if(!CollectionUtils.isEmpty(entryRows)&&entryRows.size()>1){
                    args.setCancel(true);
                    this.getView().showErrorNotification(ResManager.loadKDString(
                            "最多只能添加一条“调整明细记录”。", "QTDetailCarryAjEdit_5",
                            "wtc-wtte-formplugin", new Object[0]));
                    return;
                }
                // 校验结转首条日期
                QTAttItemFilterUtils.QTControlInfo[] ctrlArr;
                // Picks the attendance item controls that must pass the first-date check for the
                // current cdmode; modes other than A, B and D, including null, use the
                // cdduration-only set.
                if ("A".equals(cdMode)) {
                    ctrlArr = pastDurationCtrls;
                } else if ("B".equals(cdMode) || "D".equals(cdMode)) {
                    ctrlArr = cdDurationCtrls;
                } else {
                    ctrlArr = cdOnlyDurationCtrls;
                }
                // checkFirstBSED returns an error text or null. On error the operation is
                // cancelled, but the method keeps going and the write-back below still runs.
                String errMsg = QTAttItemFilterUtils.checkFirstBSED(dataEntity, ctrlArr);
                if (errMsg != null) {
                    args.setCancel(true);
                    this.getView().showErrorNotification(errMsg);
                }

                // 把界面显示字段的值回写到实际字段，空值写默认值
                // 结转时长-生效结转
                Object scdsDelayValue = dataEntity.get("scdsdelayvalue");
                this.getModel().setValue("cdsdelayvalue", scdsDelayValue == null ? 0 : scdsDelayValue);
                // 结转时长-过期结转
                Object scdeDelayValue = dataEntity.get("scdedelayvalue");
                this.getModel().setValue("cdedelayvalue", scdeDelayValue == null ? 0 : scdeDelayValue);
                // 时长比例-结转
                Object scdValue = dataEntity.get("scdvalue");
                this.getModel().setValue("cdvalue", scdValue == null ? BigDecimal.ZERO : scdValue);
                // 推迟结转时长
                Object scdvdValue = dataEntity.get("scdvdelayvalue");
                this.getModel().setValue("cdvdelayvalue", scdvdValue == null ? BigDecimal.ZERO : scdvdValue);
                break;
            default:
                break;
        }
    }

    /**
     * Operation adddetail clicks the quota detail field, which opens its picker and runs the
     * qtdetailidview checks in beforeF7Select.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if ("adddetail".equals(operateKey)){
            BasedataEdit basedataEdit = this.getControl("qtdetailidview");
            basedataEdit.click(); // 触发基础资料控件单击事件
        }
    }

    /**
     * For a new record, org is filled first, then the default entry column layout is prepared.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        setOrgId();
        setDefalutEntryShow();
    }

    /**
     * Only cdmode B ties the two percents; in other modes cdpastpercent keeps its own value.
     */
    private void changeCDPastPercentIfNeed() {
        BigDecimal cdPercent = getModel().getDataEntity().getBigDecimal("cdpercent");
        String cdMode = getModel().getDataEntity().getString("cdmode");
        if(WTCStringUtils.equals("B", cdMode)){
            BigDecimal dis = BigDecimal.valueOf(100).subtract(cdPercent);
            getModel().setValue("cdpastpercent", dis);
        }
    }

    /**
     * Mirror of changeCDPastPercentIfNeed: in cdmode B, cdpercent becomes 100 minus cdpastpercent.
     */
    private void changeCDPercentIfNeed() {
        BigDecimal cdPercent = getModel().getDataEntity().getBigDecimal("cdpastpercent");
        String cdMode = getModel().getDataEntity().getString("cdmode");
        if(WTCStringUtils.equals("B", cdMode)){
            BigDecimal dis = BigDecimal.valueOf(100).subtract(cdPercent);
            getModel().setValue("cdpercent", dis);
        }
    }

    /**
     * D shows the duration ratio field and hides the percents; B does the opposite. Any other mode
     * hides both groups.
     */
    private void changeView4CDType(){
        String cdMode = getModel().getDataEntity().getString("cdmode");
        if ("D".equals(cdMode)){
            changeCDValueView(true);
            changeCDPercentView(false);
        }else if ("B".equals(cdMode)){
            changeCDValueView(false);
            changeCDPercentView(true);
        }else{
            changeCDValueView(false);
            changeCDPercentView(false);
        }
    }

    /**
     * 推迟转出时长显示
     * @param show
     */
    private void changViewCDVMode(boolean show) {
        if (show) {
            ((FieldEdit) getControl("scdvdelayvalue")).setMustInput(true);
            getView().setVisible(Boolean.TRUE, new String[]{"scdvdelayvalue"});

            ((FieldEdit) getControl("cdvdelayunit")).setMustInput(true);
            getView().setVisible(Boolean.TRUE, new String[]{"cdvdelayunit"});
        } else {
            ((FieldEdit) getControl("scdvdelayvalue")).setMustInput(false);
            getView().setVisible(Boolean.FALSE, new String[]{"scdvdelayvalue"});
            this.getModel().setValue("scdvdelayvalue", null);

            ((FieldEdit) getControl("cdvdelayunit")).setMustInput(false);
            getView().setVisible(Boolean.FALSE, new String[]{"cdvdelayunit"});
            this.getModel().setValue("cdvdelayunit", null);
        }
    }

    /**
     * Layout by cdmode. Null hides everything. A shows rqmode, and shows pastduration and the
     * attendance item panel only when rqmode is "A". B and D show dates, delay flags and
     * cdduration. C shows cdduration and the delay-value controls.
     */
    private void changeView4CDMode(){
        String cdMode = getModel().getDataEntity().getString("cdmode");
        changeView4CDType(); // 需要放在后面的判断前面
        if(cdMode == null) {
            // cdMode 为空
            changePastDurationView(false);
            changeCDDateView(false);
            changeCDSDelayView(false);
            changeCDEDelayView(false);
            changeCDView(false);
            changeCDVDelayView(false);
            changeCdPastDurationView(false);
            changeRQModeView(false);
            // 隐藏考勤项目配置
            getView().setVisible(false, new String[]{"attitemconfflex"});
        } else if("A".equals(cdMode)) {
            // In mode A, rqmode is visible and required, and its value decides whether
            // pastduration and the item panel appear.
            changeRQModeView(true);

            String rqMode = getModel().getDataEntity().getString("rqmode");
            boolean showFlag = "A".equals(rqMode);
            changePastDurationView(showFlag);
            changeCDDateView(false);
            changeCDSDelayView(false);
            changeCDEDelayView(false);
            changeCDView(false);
            changeCDVDelayView(false);
            changeCdPastDurationView(false);
            // 设置考勤项目配置可见性
            getView().setVisible(showFlag, new String[]{"attitemconfflex"});
        } else if ("B".equals(cdMode) || "D".equals(cdMode)){
            // changeRQModeView(false) runs first and sets rqmode to "A", so the read that follows
            // always gives "A" and cdpastduration is always shown in B and D.
            changePastDurationView(false);
            changeCDDateView(true);
            changeCDSDelayView(true);
            changeCDEDelayView(true);
            changeCDVDelayView(false);
            changeCDView(true);
            changeRQModeView(false);

            String rqMode = getModel().getDataEntity().getString("rqmode");
            boolean showFlag = "A".equals(rqMode);
            changeCdPastDurationView(showFlag);

            // 设置考勤项目配置可见
            getView().setVisible(true, new String[]{"attitemconfflex"});
        } else if ("C".equals(cdMode)){
            // Mode C handles cdduration directly instead of through changeCDView, and shows the
            // delay value and unit according to the cdvdelay flag.
            changeCDDateView(false);
            changeCDSDelayView(false);
            changeCDEDelayView(false);
            changeCDVDelayView(true);
            changePastDurationView(false);
            changeRQModeView(false);
            changeCdPastDurationView(false);
            ((FieldEdit) getControl("cdduration")).setMustInput(true);
            getView().setVisible(Boolean.TRUE, new String[]{"cdduration"});

            //推迟转出时长
            boolean cdvDelay = getModel().getDataEntity().getBoolean("cdvdelay");
            this.changViewCDVMode(cdvDelay);
            // 设置考勤项目配置可见
            getView().setVisible(true, new String[]{"attitemconfflex"});
        }

    }

    /**
     * Hiding clears scdvalue, so save stores cdvalue as zero.
     */
    private void changeCDValueView(boolean show){
        if(show){
            ((FieldEdit) getControl("scdvalue")).setMustInput(true);
            getView().setVisible(Boolean.TRUE, new String[]{"scdvalue"});
        } else{
            ((FieldEdit) getControl("scdvalue")).setMustInput(false);
            this.getModel().setValue("scdvalue", null);
            getView().setVisible(Boolean.FALSE, new String[]{"scdvalue"});
        }
    }

    /**
     * cdpastpercent's required state follows cdpercent, but only cdpercent's visibility is
     * switched here. Hiding resets a filled percent to zero.
     */
    private void changeCDPercentView(boolean show){
        if(show){
            ((FieldEdit) getControl("cdpercent")).setMustInput(true);
            getView().setVisible(Boolean.TRUE, new String[]{"cdpercent"});
            ((FieldEdit) getControl("cdpastpercent")).setMustInput(true);
        } else{
            ((FieldEdit) getControl("cdpercent")).setMustInput(false);
            cleanBigDecimalValueIfExist("cdpercent");
            getView().setVisible(Boolean.FALSE, new String[]{"cdpercent"});
            ((FieldEdit) getControl("cdpastpercent")).setMustInput(false);
            cleanBigDecimalValueIfExist("cdpastpercent");
        }
    }

    /**
     * Hiding clears the start delay value and unit; the unit is only written when it currently
     * holds text.
     */
    private void changeCDSDelayCTRLView(boolean show){
        if(show){
            ((FieldEdit) getControl("scdsdelayvalue")).setMustInput(true);
            getView().setVisible(Boolean.TRUE, new String[]{"scdsdelayvalue"});

            ((FieldEdit) getControl("cdsdelayunit")).setMustInput(true);
            getView().setVisible(Boolean.TRUE, new String[]{"cdsdelayunit"});
        } else {
            ((FieldEdit) getControl("scdsdelayvalue")).setMustInput(false);
            this.getModel().setValue("scdsdelayvalue", null);
            getView().setVisible(Boolean.FALSE, new String[]{"scdsdelayvalue"});

            ((FieldEdit) getControl("cdsdelayunit")).setMustInput(false);
            cleanStringValueIfExist("cdsdelayunit");
            getView().setVisible(Boolean.FALSE, new String[]{"cdsdelayunit"});
        }
    }

    /**
     * Same pattern as changeCDSDelayCTRLView, applied to the expiry carry-over delay value and
     * unit.
     */
    private void changeCDEDelayCTRLView(boolean show){
        if(show){
            ((FieldEdit) getControl("scdedelayvalue")).setMustInput(true);
            getView().setVisible(Boolean.TRUE, new String[]{"scdedelayvalue"});

            ((FieldEdit) getControl("cdedelayunit")).setMustInput(true);
            getView().setVisible(Boolean.TRUE, new String[]{"cdedelayunit"});
        } else {
            ((FieldEdit) getControl("scdedelayvalue")).setMustInput(false);
            this.getModel().setValue("scdedelayvalue", null);
            getView().setVisible(Boolean.FALSE, new String[]{"scdedelayvalue"});

            ((FieldEdit) getControl("cdedelayunit")).setMustInput(false);
            cleanStringValueIfExist("cdedelayunit");
            getView().setVisible(Boolean.FALSE, new String[]{"cdedelayunit"});
        }
    }

    /**
     * Hiding clears cdduration only when it currently reads as non-empty text.
     */
    private void changeCDView(boolean show){
        if(show){
            ((FieldEdit) getControl("cdduration")).setMustInput(true);
            getView().setVisible(Boolean.TRUE, new String[]{"cdduration"});
        } else{
            ((FieldEdit) getControl("cdduration")).setMustInput(false);
            cleanStringValueIfExist("cdduration");
            getView().setVisible(Boolean.FALSE, new String[]{"cdduration"});
        }
    }

    /**
     * Hiding writes "0" into the flag, which afterBindData then reads as false and uses to hide
     * the start delay value and unit.
     */
    private void changeCDSDelayView(boolean show){
        if(show){
            ((FieldEdit) getControl("cdsdelay")).setMustInput(true);
            getView().setVisible(Boolean.TRUE, new String[]{"cdsdelay"});
        } else{
            ((FieldEdit) getControl("cdsdelay")).setMustInput(false);
            this.getModel().setValue("cdsdelay",FALSE_STR);
            getView().setVisible(Boolean.FALSE, new String[]{"cdsdelay"});
        }
    }

    /**
     * Hiding resets cdvdelay to "0" and hides cdvestday, leaving its value as it is.
     */
    private void changeCDVDelayView(boolean show){
        if(show){
            ((FieldEdit) getControl("cdvdelay")).setMustInput(true);
            getView().setVisible(Boolean.TRUE, new String[]{"cdvdelay"});

            ((FieldEdit) getControl("cdvestday")).setMustInput(true);
            getView().setVisible(Boolean.TRUE, new String[]{"cdvestday"});
        } else{
            ((FieldEdit) getControl("cdvdelay")).setMustInput(false);
            this.getModel().setValue("cdvdelay",FALSE_STR);
            getView().setVisible(Boolean.FALSE, new String[]{"cdvdelay"});

            ((FieldEdit) getControl("cdvestday")).setMustInput(false);
            getView().setVisible(Boolean.FALSE, new String[]{"cdvestday"});
        }
    }

    /**
     * Hiding writes "0" into cdedelay, which turns off the expiry delay controls when they are
     * next evaluated.
     */
    private void changeCDEDelayView(boolean show){
        if(show){
            ((FieldEdit) getControl("cdedelay")).setMustInput(true);
            getView().setVisible(Boolean.TRUE, new String[]{"cdedelay"});
        } else{
            ((FieldEdit) getControl("cdedelay")).setMustInput(false);
            this.getModel().setValue("cdedelay",FALSE_STR);
            getView().setVisible(Boolean.FALSE, new String[]{"cdedelay"});
        }
    }

    /**
     * On show, cdstartdate and cdenddate each get "B" only when empty.
     */
    private void changeCDDateView(boolean show){
        if(show){
            ((FieldEdit) getControl("cdstartdate")).setMustInput(true);
            getView().setVisible(Boolean.TRUE, new String[]{"cdstartdate"});
            Object cdStartDate = this.getModel().getValue("cdstartdate");
            if (cdStartDate == null) {
                this.getModel().setValue("cdstartdate", "B");
            }

            ((FieldEdit) getControl("cdenddate")).setMustInput(true);
            getView().setVisible(Boolean.TRUE, new String[]{"cdenddate"});
            if (this.getModel().getValue("cdenddate") == null) {
                this.getModel().setValue("cdenddate", "B");
            }
        } else{
            ((FieldEdit) getControl("cdstartdate")).setMustInput(false);
            cleanStringValueIfExist("cdstartdate");
            getView().setVisible(Boolean.FALSE, new String[]{"cdstartdate"});

            ((FieldEdit) getControl("cdenddate")).setMustInput(false);
            cleanStringValueIfExist("cdenddate");
            getView().setVisible(Boolean.FALSE, new String[]{"cdenddate"});
        }
    }

    /**
     * Hiding clears pastduration when it holds a value, so nothing hidden reaches save.
     */
    private void changePastDurationView(boolean show){
        if(show){
            ((FieldEdit) getControl("pastduration")).setMustInput(true);
            getView().setVisible(Boolean.TRUE, new String[]{"pastduration"});
        } else{
            ((FieldEdit) getControl("pastduration")).setMustInput(false);
            cleanStringValueIfExist("pastduration");
            getView().setVisible(Boolean.FALSE, new String[]{"pastduration"});
        }
    }

    /**
     * Hiding clears cdpastduration when it holds a value, so nothing hidden reaches save.
     */
    private void changeCdPastDurationView(boolean show){
        if(show){
            ((FieldEdit) getControl("cdpastduration")).setMustInput(true);
            getView().setVisible(Boolean.TRUE, new String[]{"cdpastduration"});
        } else{
            ((FieldEdit) getControl("cdpastduration")).setMustInput(false);
            cleanStringValueIfExist("cdpastduration");
            getView().setVisible(Boolean.FALSE, new String[]{"cdpastduration"});
        }
    }

    /**
     * When hidden, rqmode is forced to "A", which later rqmode checks in changeView4CDMode see as
     * true.
     */
    private void changeRQModeView(boolean show){
        if(show){
            ((FieldEdit) getControl("rqmode")).setMustInput(true);
            getView().setVisible(Boolean.TRUE, new String[]{"rqmode"});
        } else{
            this.getModel().setValue("rqmode", "A");
            ((FieldEdit) getControl("rqmode")).setMustInput(false);
            getView().setVisible(Boolean.FALSE, new String[]{"rqmode"});
        }
    }

    /**
     * Writes null only when the field's string form is non-empty, so fields that are already empty
     * are not written again.
     */
    private void cleanStringValueIfExist(String... fieldNames){
        DynamicObject dataEntity = getModel().getDataEntity();
        for (String fieldName : fieldNames) {
            if (!HRStringUtils.isEmpty(dataEntity.getString(fieldName))) {
                getModel().setValue(fieldName, null);
            }
        }
    }

    /**
     * Same emptiness test on the string form, but resets to BigDecimal.ZERO instead of null.
     */
    private void cleanBigDecimalValueIfExist(String... fieldNames){
        DynamicObject dataEntity = getModel().getDataEntity();
        for (String fieldName : fieldNames) {
            if (!HRStringUtils.isEmpty(dataEntity.getString(fieldName))) {
                getModel().setValue(fieldName, BigDecimal.ZERO);
            }
        }
    }

    /**
     * 设置定额调整明细的默认显示项
     */
    private void setDefalutEntryShow(){
        // Runs only when no column layout is stored yet for this form and entry. It reads the
        // entry's field list, hides every column not in SHOWN_ENTRY_FIELDS and saves the result, so later opens
        // find a stored layout and skip this step.
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        GridConfigDAO gridConfigDAO = new GridConfigDAO();
        List<GridConfigurationRow> cachedGridRowSets = gridConfigDAO.getGridConfig(showParameter.getFormId(), QTDETAILCDRECD);
        if (WTCCollections.isEmpty(cachedGridRowSets)) {
            // 没有列配置时，只显示常用列并保存列配置
            List<GridConfigurationRow> setRows = GridConfigRenderUtils.getFieldApInfo(this.getView(), showParameter.getFormId(), QTDETAILCDRECD);
            if(WTCCollections.isNotEmpty(setRows)){
                for (GridConfigurationRow gridConfigurationRow : setRows) {
                    if(!SHOWN_ENTRY_FIELDS.contains(gridConfigurationRow.getFieldKey())){
                        gridConfigurationRow.setHide(true);
                    }
                }
                gridConfigDAO.saveGridConfig(showParameter.getFormId(), QTDETAILCDRECD, setRows);
            }

        }

    }

}
