/*
 * Form plugin for manually adding one quota line detail for an attendance file. Pickers for quota
 * type, org and attendance file are filtered through beforeF7Select. When the "qtadd" operation
 * runs, beforeDoOperation validates the form, then genData builds the line detail with its
 * own-value and usable-value rows and saves them in one transaction. It does this from the
 * generation cycle component that getCycleComponent looks up. If that succeeds, afterDoOperation refreshes the
 * parent list and closes the form. Changing org asks for confirmation, and the page cache keys
 * "erfile" and "oldValue" let a cancel restore the previous org without asking again.
 */
package kd.wtc.wtte.formplugin.web.qtcal;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;
import kd.wtc.wtbs.business.quota.QTlineDetailNumberService;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.attfileauth.AttFileInfo;
import kd.wtc.wtbs.common.model.attfileauth.ComputeCheck;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.business.cumulate.trading.QTLineDetailDBService;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetailComponent;
import kd.wtc.wtte.business.quota.QuotaDetailService;
import kd.wtc.wtte.business.quota.QuotaImportHelper;
import kd.wtc.wtte.business.quota.QuotaKDStringHelper;
import kd.wtc.wtte.business.utils.QTImportUtils;
import kd.wtc.wtte.business.utils.QTViewHelper;
import kd.wtc.wtte.common.constants.AttSettleKDString;

/**
 * 定额新增类
 */
public final class QTAddPlugin extends HRDynamicFormBasePlugin implements BeforeF7SelectListener {

    /**
     * Logs a warning when the save fails and an error when the cycle lookup fails.
     */
    private final static Log LOG = LogFactory.getLog(QTAddPlugin.class);

    /**
     * Saves the own-value and usable-value detail rows together with the line detail, inside the
     * same transaction.
     */
    private static final HRBaseServiceHelper VERTICAL_DETAIL_DAO = new HRBaseServiceHelper("wtte_quotadetail");

    /**
     * Reads attendance tags so that checkValue can find the tags whose attendance status is
     * stopped.
     */
    private final static HRBaseServiceHelper ATTEND_TAG_DAO = new HRBaseServiceHelper("wtbd_attendtag");

    /**
     * Registers this plugin as the before-F7 listener for qttype, org and attfilebo, so
     * beforeF7Select can filter each picker. Each control is checked first because it may be
     * missing from the view.
     */
    @Override
    public void registerListener(final EventObject eventObject) {
        super.registerListener(eventObject);
        BasedataEdit qttype = this.getView().getControl("qttype");
        if (!HRObjectUtils.isEmpty(qttype)) {
            qttype.addBeforeF7SelectListener(this);
        }
        BasedataEdit org = this.getView().getControl("org");
        if (!HRObjectUtils.isEmpty(org)) {
            org.addBeforeF7SelectListener(this);
        }
        BasedataEdit attfilebo = this.getView().getControl("attfilebo");
        if (!HRObjectUtils.isEmpty(attfilebo)) {
            attfilebo.addBeforeF7SelectListener(this);
        }
    }

    /**
     * Presets org from the "org" custom parameter that the opening form passed in, if there is
     * one.
     */
    @Override
    public void afterCreateNewData(final EventObject eventObject) {
        Object orgId = this.getView().getFormShowParameter().getCustomParam("org");
        if (orgId != null) {
            this.getView().getModel().setValue("org", orgId);
        }
    }

    /**
     * For "qtadd" the checks run in order: org, quota type, checkValue, then genData. The first
     * two cancel silently. genData already writes to the database here, before the operation body
     * runs. A returned message cancels the operation, and null lets it continue.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        if ("qtadd".equals(operateKey)) {
            if (getModel().getValue("org") == null) {
                args.setCancel(true);
                return;
            }
            if (getModel().getValue("qttype") == null) {
                args.setCancel(true);
                return;
            }
            if (!checkValue()) {
                args.setCancel(true);
                return;
            }
            String tips = genData();
            if (tips != null) {
                this.getView().showErrorNotification(tips);
                args.setCancel(true);
            }
        }
    }

    /**
     * The parent is refreshed and the form closed only when the operation succeeded, so after a
     * failure the form stays open with its input.
     */
    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if ("qtadd".equals(operateKey) && operationResult.isSuccess()) {
            refreshParentView();
            this.getView().close();
        }
    }

    /**
     * 刷新父视图
     */
    private void refreshParentView() {
        // Nothing happens without a parent or a "billlistap" list on it. sendFormAction pushes the
        // refreshed list to the parent view, because the refresh is issued from this child form.
        IFormView parentView = this.getView().getParentView();
        if (parentView != null) {
            BillList billlistap = parentView.getControl("billlistap");
            if (billlistap != null) {
                billlistap.refresh();
                getView().sendFormAction(parentView);
            }
        }
    }

    /**
     * 检查必填项
     */
    private boolean checkMustInput() {
        // Useenddate is not required; when it is empty, genLineDetailRealTime falls back to the
        // cycle's use end date.
        IDataModel model = getView().getModel();
        if (model.getValue("attfilebo") == null) {
            return false;
        }
        if (model.getValue("usestartdate") == null) {
            return false;
        }
        if (model.getValue("genstartdate") == null) {
            return false;
        }
        if (model.getValue("qtvalue") == null) {
            return false;
        }
        if (model.getValue("qttype") == null) {
            return false;
        }
        return true;
    }

    /**
     * 定额实时生成
     */
    private String genLineDetailRealTime() {
        // Returns a user message on the first failed rule and null after a successful save;
        // genData passes the result straight to beforeDoOperation.
        if (!checkMustInput()) {
            return ResManager.loadKDString("请填写页必填项。", "QTAddPlugin_12", "wtc-wtte-formplugin", new Object[0]);
        }
        IDataModel model = getView().getModel();
        // The file's "id" is stored as the version id and its "boid" (through the component) as
        // the business id; org comes from the file, not from the form's org field.
        Long attFileVId = (Long) ((DynamicObject) model.getValue("attfilebo")).get("id");
        Long orgId = (Long) ((DynamicObject) model.getValue("attfilebo")).get("org.id");
        Date useStartDate = (Date) getModel().getValue("usestartdate");
        Date useEndDate = (Date) getModel().getValue("useenddate");
        Date genStartDate = (Date) model.getValue("genstartdate");
        BigDecimal qtValue = (BigDecimal) getModel().getValue("qtvalue");
        // The cycle is looked up before any null check. File info is loaded only when a component
        // was found, keyed by the component's file bo id.
        QTLineDetailComponent component = getCycleComponent();
        String qtTypeName = "";
        DynamicObject qtDy = (DynamicObject) model.getValue("qttype");
        boolean isDpConvert = (boolean) getModel().getValue("isdpconvert");
        Map<Long, AttFileInfo> attFileInfo = component == null ? Collections.emptyMap()
                : QuotaDetailService.getAttFileInfoByBoId(Lists.newArrayList(component.getAttFileBoId()));
        if (qtDy != null) {
            qtTypeName = qtDy.getString("name");
        }
        // 1. 未查询到生成周期
        if (component == null) {
            return ResManager.loadKDString("“{0}”的开始日期未命中有效的生成周期，请至“定额生成配置”查询“生成周期”后再试。", "QTAddPlugin_2",
                    "wtc-wtte-formplugin", qtTypeName);
        }
        //如果报错 直接返回
        if (StringUtils.isNotEmpty(component.getErrMsg())) {
            return component.getErrMsg();
        }
        // 2. 生成周期为空
        if (!QuotaImportHelper.isUsableComponent(component)) {
            return ResManager.loadKDString("“{0}”的开始日期未命中有效的生成周期，请至“定额生成配置”查询“生成周期”后再试。", "QTAddPlugin_2",
                    "wtc-wtte-formplugin", qtTypeName);
        }
        // 3. 生成开始日期在封存日期当中无法保存
        if (checkStorageTo(attFileInfo, genStartDate, component.getAttFileBoId())) {
            Date storageTo = attFileInfo.get(component.getAttFileBoId()).getComputeCheck().getStorageto();
            return ResManager.loadKDString("新增“定额明细”的“开始日期”{0}应晚于已封存日期{1}。", "QTAddPlugin_13", "wtc-wtte-formplugin",
                    WTCInteDateUtil.formatDateBySysTzAndUserFmt(genStartDate), WTCInteDateUtil.formatDateBySysTzAndUserFmt(storageTo));
        }
        // 4. 使用结束时间小于使用开始时间
        if (useEndDate != null && useEndDate.before(useStartDate)) {
            return ResManager.loadKDString("使用结束日期应晚于或等于使用开始日期。", "QTAddPlugin_5", "wtc-wtte-formplugin",
                    WTCDateUtils.date2Str(useStartDate, "yyyy-MM-dd"), WTCDateUtils.date2Str(useEndDate, "yyyy-MM-dd"));
        }
        // 5. 使用结束时间小于生成开始日期
        if (useEndDate != null && useEndDate.before(genStartDate)) {
            return ResManager.loadKDString("使用结束日期应晚于或等于生成开始日期。", "QTAddPlugin_10", "wtc-wtte-formplugin",
                    WTCDateUtils.date2Str(useEndDate, "yyyy-MM-dd"), WTCDateUtils.date2Str(genStartDate, "yyyy-MM-dd"));
        }
        // 6. 使用开始日期晚于周期的使用结束日期
        if (component.getUseEndDate().before(useStartDate)) {
            String name = (String) ((DynamicObject) model.getValue("attfilebo")).get("textname");
            return ResManager.loadKDString(
                    "{0}定额使用配置中“使用开始日期”晚于“使用结束日期”，请检查“考勤档案“下“定额方案”内的“定额使用配置”。",
                    "QTAddPlugin_6", "wtc-wtte-formplugin", name);
        }

        // The fallback to the cycle's use end date comes after checks 4 and 5, so those checks
        // only ever apply to a date the user entered.
        useEndDate = useEndDate == null ? component.getUseEndDate() : useEndDate;

        //构建明细
        QTLineDetail lineDetail = new QTLineDetail();
        // The id comes from the global id generator before saving, because the vertical detail
        // rows built below copy values from lineDetail.
        lineDetail.setId(DB.genGlobalLongId());
        // A number is set only when the number service returns a non-null first entry; otherwise
        // the detail keeps no number.
        String[] numbers = QTlineDetailNumberService.getInstance().genBatchNum(1);
        if (numbers != null && numbers.length > 0 && numbers[0] != null) {
            lineDetail.setNumber(numbers[0]);
        }
        lineDetail.setOrgId(orgId);
        lineDetail.setAttFileBoId(component.getAttFileBoId());
        lineDetail.setAttFileVid(attFileVId);
        lineDetail.setQtTypeId(component.getQtTypeId());
        lineDetail.setpCycleId(component.getpCycleId());
        lineDetail.setPeriodNum(component.getPeriodNum());
        lineDetail.setEmployeeId(component.getAttPersonId());
        // Dates are cut to midnight. The generation end date always comes from the cycle, while
        // the start date is the one the user entered.
        lineDetail.setGenStartDate(WTCDateUtils.getZeroDate(genStartDate));
        lineDetail.setGenEndDate(WTCDateUtils.getZeroDate(component.getGenEndDate()));
        lineDetail.setUseStartDate(WTCDateUtils.getZeroDate(useStartDate));
        lineDetail.setUseEndDate(WTCDateUtils.getZeroDate(useEndDate));
        lineDetail.setSource("DT-002");
        // Generated, own and usable values all start at the entered quantity, since nothing has
        // been used yet.
        lineDetail.setGenValue(qtValue);
        lineDetail.setOwnValue(qtValue);
        lineDetail.setUsableValue(qtValue);
        // Both vertical rows are built from the filled lineDetail and the component, and their ids
        // are linked back. So these calls must follow the value setters and come before
        // saveLineDetail.
        DynamicObject ovVerticalDetail = QTImportUtils.genOwnValueVerticalDetail(lineDetail, component);
        lineDetail.setOwnValueId(ovVerticalDetail.getLong("id"));
        DynamicObject uvVerticalDetail = QTImportUtils.genUsableValueVerticalDetail(lineDetail, component);
        lineDetail.setUsableValueId(uvVerticalDetail.getLong("id"));
        lineDetail.setDpConvert(isDpConvert);
        // TX.required starts or joins a transaction, so the two vertical rows and the line detail
        // commit or roll back together. Any failure marks rollback and is rethrown as a
        // KDBizException, which aborts the operation rather than returning a message.
        try (TXHandle tx = TX.required()) {
            try {
                VERTICAL_DETAIL_DAO.save(new DynamicObject[]{ovVerticalDetail, uvVerticalDetail});
                QTLineDetailDBService.saveLineDetail(lineDetail);
            } catch (Exception exception) {
                tx.markRollback();
                LOG.warn(exception);
                // 数据库操作失败
                throw new KDBizException(exception,
                        new ErrorCode("",
                                ResManager.loadKDString("新增定额失败。", "QTAddPlugin_101",
                                        "wtc-wtte-formplugin")));
            }
        }
        // The success toast goes to the parent view, because this form closes after the operation.
        IFormView parentView = this.getView().getParentView();
        if (parentView != null) {
            parentView.showSuccessNotification(
                    ResManager.loadKDString("新增成功。", "QTAddPlugin_3", "wtc-wtte-formplugin"));
        }
        return null;
    }

    /**
     * 校验开始日期是否在封存日期当中
     */
    private boolean checkStorageTo(Map<Long, AttFileInfo> attFileInfo, Date genStartDate, Long attFileBoid) {
        // The key used here is the bo id of a cycle component that getCycleComponent queries again, not the
        // attFileBoid argument.
        AttFileInfo fileInfo = attFileInfo.get(getCycleComponent().getAttFileBoId());
        if (fileInfo == null) {
            return false;
        }
        ComputeCheck computeCheck = fileInfo.getComputeCheck();
        if (computeCheck == null) {
            return false;
        }
        Date storageTo = computeCheck.getStorageto();
        if (storageTo == null) {
            return false;
        }
        // The rule is inclusive: a start date equal to the archive date counts as archived.
        if (storageTo.compareTo(genStartDate) >= 0) {
            return true;
        }
        return false;
    }

    /**
     * 获取当前开始日期所在周期
     */
    private QTLineDetailComponent getCycleComponent() {
        // Expects attfilebo and qttype to be non-null, which beforeDoOperation and checkMustInput
        // make sure of before this runs. The query is built from the file's boid, its employee,
        // the quota type id and the generation start date.
        IDataModel model = getView().getModel();
        Long attFileBoId = (Long) ((DynamicObject) model.getValue("attfilebo")).get("boid");
        Long employeeId = (Long) ((DynamicObject) model.getValue("attfilebo")).get("employee.id");
        Long qtTypeId = (Long) ((DynamicObject) model.getValue("qttype")).getPkValue();
        Date genStartDate = (Date) model.getValue("genstartdate");
        try {
            QTLineDetailComponent queryParam = new QTLineDetailComponent();
            queryParam.setAttPersonId(employeeId);
            queryParam.setAttFileBoId(attFileBoId);
            queryParam.setQtTypeId(qtTypeId);
            queryParam.setGenStartDate(genStartDate);
            List<QTLineDetailComponent> comList = QuotaImportHelper.queryLineDetailComponent(Collections.singletonList(queryParam));
            // Only the first matching component is used; an empty result gives null, which the
            // caller reports as a missing generation cycle.
            return comList.stream().findFirst().orElse(null);
        } catch (Exception exp) {
            // Any failure in the lookup, including a runtime error, is logged and turned into a
            // single service-interrupted message.
            LOG.error("call qt real time gen service fail:", exp);
            throw new KDBizException(ResManager.loadKDString("定额核算服务中断，请联系运维人员或稍后再试。", "QTAddPlugin_8", "wtc-wtte-formplugin"));
        }
    }

    private String genData() {
        return genLineDetailRealTime();
    }

    /**
     * Checks run in order: quantity present, quantity not zero, file present, file not discarded,
     * tag not stopped, start date not before the file start. Each failure except a missing file
     * shows a tip and returns false.
     */
    public boolean checkValue() {
        Object value = getModel().getValue("qtvalue");
        if (value == null) {
            getView().showTipNotification(
                    ResManager.loadKDString("新增定额明细时【定额数量】不可为0或空，请调整。", "QTAddPlugin_4", "wtc-wtte-formplugin"));
            return false;
        }
        BigDecimal qtvalue = (BigDecimal) value;
        // compareTo treats 0.00 as equal to 0, whereas BigDecimal.equals would also compare scale.
        if (qtvalue.compareTo(new BigDecimal(0)) == 0) {
            getView().showTipNotification(
                    ResManager.loadKDString("新增定额明细时【定额数量】不可为0或空，请调整。", "QTAddPlugin_4", "wtc-wtte-formplugin"));
            return false;
        }
        DynamicObject attfileDy = (DynamicObject) getModel().getValue("attfilebo");
        if (attfileDy == null) {
            return false;
        }
        //已废弃的员工无法操作
        // 废弃考勤档案不能新增定额明细
        final AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setProperties("id,number,usablestatus");
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        attFileQueryParam.setBeCurrent(Boolean.TRUE);
        attFileQueryParam.setAttStatus(null);
        attFileQueryParam.setBoId(attfileDy.getLong("boid"));
        Set<String> usableStatus = Sets.newHashSetWithExpectedSize(2);
        usableStatus.add("-1");
        attFileQueryParam.setUsableStatus(usableStatus);
        List<DynamicObject> attFileBoDyList = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        if (WTCCollections.isNotEmpty(attFileBoDyList)) {
            getView().showTipNotification(QuotaKDStringHelper.errorAttFileDiscard(attfileDy.getString("number")));
            return false;
        }
        //停用的考勤状态的员工无法操作
        DynamicObject[] tagArr = ATTEND_TAG_DAO.query("id", new QFilter[]{new QFilter("attendstatus", "=", AttStatusEnum.ATT_STOP.getCode())});
        Set<Long> stopTagSet = Arrays.stream(tagArr).map(tagRow -> tagRow.getLong("id")).collect(Collectors.toSet());
        long attTagId = attfileDy.getLong("atttag.id");
        if (stopTagSet.contains(attTagId)) {
            getView().showTipNotification(QuotaKDStringHelper.errorAttFileTag(attfileDy.getString("textname"), attfileDy.getString("number")));
            return false;
        }
        //定额的开始日期早于考勤档案的开始日期
        Date startDay = attfileDy.getDate("startdate");
        startDay = WTCDateUtils.getZeroDate(startDay);
        Date genStartDate = (Date) getModel().getValue("genstartdate");
        if (genStartDate != null && genStartDate.before(startDay)) {
            getView().showTipNotification(ResManager.loadKDString(
                    "员工（{0}）新增“定额明细”的“开始日期”（{1}）小于考勤档案的“开始日期”（{2}），请重新选择新增定额的“开始日期”。",
                    "QTAddPlugin_7", "wtc-wtte-formplugin",
                    attfileDy.getString("textname"),
                    WTCInteDateUtil.formatDateBySysTzAndUserFmt(genStartDate),
                    WTCInteDateUtil.formatDateBySysTzAndUserFmt(startDay)));
            return false;
        }
        return true;
    }

    /**
     * Filters each picker. Quota types follow the chosen org, orgs are limited to those the user
     * may access for the quota line detail entity, and attendance files are limited by a view
     * permission filter and tree.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String propName = beforeF7SelectEvent.getProperty().getName();
        if ("qttype".equals(propName)) {
            FormShowParameter formShowParameter = beforeF7SelectEvent.getFormShowParameter();
            // The cast assumes the quota type picker opens as a list.
            ListShowParameter listShowParameter = (ListShowParameter) formShowParameter;
            Object org = getModel().getValue("org");
            if (org != null) {
                listShowParameter.setUseOrgId(((DynamicObject) org).getLong("id"));
            }
        } else if ("org".equals(propName)) {
            HasPermOrgResult allPermOrgs = WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrgs("wtte",
                    "wtp_qtlinedetail");
            // No filter is added when the user has permission on all orgs, so every org stays
            // selectable.
            if (!allPermOrgs.hasAllOrgPerm()) {
                List<Long> hasPermOrgs = allPermOrgs.getHasPermOrgs();
                QFilter orgFilter = new QFilter("id", "in", hasPermOrgs);
                beforeF7SelectEvent.addCustomQFilter(orgFilter);
            }
        } else if ("attfilebo".equals(propName)) {
            QFilter authQFilter = QTViewHelper.getF7ViewAuthQFilter("attfileid");
            // A null permission filter means no row restriction is added; the permission tree is
            // set either way.
            if (authQFilter != null) {
                beforeF7SelectEvent.addCustomQFilter(authQFilter);
            }
            ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            QTViewHelper.setAuthAttFileTree(listShowParameter);
        }
    }

    /**
     * An org change normally asks whether to clear the dependent fields. The "erfile" flag is set
     * by confirmCallBack just before it restores the old org, so that one change event is used up
     * here and does not prompt again.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String name = args.getProperty().getName();
        if ("org".equals(name)) {
            if (HRStringUtils.isNotEmpty(getPageCache().get("erfile"))) {
                getPageCache().remove("erfile");
                return;
            }
            // The confirm box is answered later through confirmCallBack, so caching the old value
            // after showing it still happens before the answer arrives.
            getView().showConfirm(AttSettleKDString.getChangeOrgTips(), MessageBoxOptions.OKCancel, new ConfirmCallBackListener("org"));
            Object oldValue = WTCCollectionIndexUtil.getEleFromArr(args.getChangeSet(), 0).isPresent() ?
                    WTCCollectionIndexUtil.getEleFromArr(args.getChangeSet(), 0).get().getOldValue() : null;
            // Only the old org's primary key is cached, as a string. If there was no old org,
            // nothing is stored and a cancel restores whatever "oldValue" was cached earlier, or
            // null.
            if (oldValue != null) {
                getPageCache().put("oldValue", String.valueOf(((DynamicObject) oldValue).getPkValue()));
            }
        }
    }

    /**
     * Yes clears the dependent fields. Any other answer raises the "erfile" flag, then sets org
     * back from the cached key; that setValue fires propertyChanged, which removes the flag.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        String callBackId = event.getCallBackId();
        if ("org".equals(callBackId)) {
            if (event.getResult() == MessageBoxResult.Yes) {
                clearData();
            } else {
                getPageCache().put("erfile", "true");
                getModel().setValue("org", getPageCache().get("oldValue"));
            }
        }
    }

    /**
     * 清空页面
     */
    private void clearData() {
        getModel().setValue("qttype", null);
        getModel().setValue("attfilebo", null);
        getModel().setValue("qtvalue", null);
        getModel().setValue("genstartdate", null);
        getModel().setValue("usestartdate", null);
        getModel().setValue("useenddate", null);
        getView().updateView();
    }
}
