/*
 * Backs an entry form that records a supplementary quota detail for an attendance file, quota type
 * and organization. A new record takes its org from a caller parameter or from an org the user has
 * permission on. When a record is bound and whenever the quota type changes, the form shows either
 * a year or a month query field, based on the type's gentype. The qtdetailid picker is narrowed by
 * file, type, a date window from the scope, allowed sources, business status and org, and
 * carried-down details are left out. The close callback and afterImportData both fill the same
 * period and date fields from the chosen detail, and editing any query field clears that choice.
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
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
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

/**
 * Description<BR>
 *  补录定额明细
 *
 */
public final class QuotaDetailExtensionEdit extends HRDataBaseEdit implements BeforeF7SelectListener {

    private static final Log LOG= WTCLogFactory.getLog(QuotaDetailExtensionEdit.class);
    /**
     * Fields that feed the qtdetailid picker filter in beforeF7Select; propertyChanged clears the
     * selected detail whenever one of them changes, so the record never keeps a detail picked
     * under old criteria.
     */
    public static final List<String> DETAIL_QURY_PROP=new ArrayList<String>(){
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
     * Source codes a quota detail must carry to be offered. beforeF7Select uses them in an "in"
     * filter and afterImportData uses them in a contains check, so both paths accept the same set.
     */
    private static List<String> sources=Lists.newArrayListWithExpectedSize(3);
    static{
        //添加导入的定额明细来源
        sources.add("DT-000");
        sources.add("DT-002");
        sources.add("DT-005");
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
        // Runs only for new data, so reopening an existing record never overwrites its stored org.
        setOrgId();
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        // getLong yields 0 when no detail is linked; in that case detail stays null and setDetailView
        // only redraws the name without writing qtdetailid again.
        long detailId=this.getModel().getDataEntity().getLong("qtdetailid.id");
        DynamicObject detail=null;
        if(!(detailId ==0)){
            //编辑赋值
            detail = this.getModel().getDataEntity().getDynamicObject("qtdetailid");
        }
        // setDetailView returns at once when genstartdate is empty, so a fresh record shows no
        // detail name.
        this.setDetailView(detail);
        String genType = getModel().getDataEntity().getString("qttypeid.gentype");
        // The type's gentype picks the visible field, so a reopened record shows the same year or
        // month field it was saved with.
        setViewModfyYear(HRStringUtils.equals("A",genType));
        Map<String, String> promptMap= WTCFormUtils.getPromptMap(this.getView());
        Control control = this.getView().getControl("labelap52");
        // The label text is replaced from the prompt map only when the control supports tips; the
        // tip is hidden first.
        if(control instanceof TipsSupport){
            ((TipsSupport)control).hideTips();
            ((Label)control).setText(promptMap.get("labelap52"));
        }
        // The steps above may write to the model (setDetailView can set qtdetailid), so the dirty
        // flag is reset. Without this, just opening a record would count as an unsaved change.
        this.getModel().setDataChanged(false);
        super.afterBindData(eventObject);
    }

    /**
     * 设置默认组织
     */
    private void setOrgId(){
        FormShowParameter showParameter=getView().getFormShowParameter();
        // Precondition: SELECT_ORG_ID, when present, must be a decimal long string, because it
        // goes straight to Long.parseLong.
        String selectOrgId = getView().getFormShowParameter().getCustomParam("SELECT_ORG_ID");
        long orgId=0L;
        if(HRStringUtils.isNotEmpty(selectOrgId)){
            orgId=Long.parseLong(selectOrgId);
        }else{
            // With no caller parameter, the org comes from the auth service, for this form id
            // under app "wtte".
            orgId=HRAuthService.getInstance().getUserHasPerOrgId(showParameter.getFormId(), "wtte");
        }
        this.getView().getModel().setValue("org", orgId);
    }
    @Override
    public void registerListener(EventObject eventObject) {
        // Each control is checked before its listener is added, so a layout without org, attfileid
        // or qtdetailid still registers the others.
        BasedataEdit org=this.getView().getControl("org");
        if(!HRObjectUtils.isEmpty(org)){
            org.addBeforeF7SelectListener(this);
        }
        BasedataEdit attfilebo=this.getView().getControl("attfileid");
        if(!HRObjectUtils.isEmpty(attfilebo)){
            attfilebo.addBeforeF7SelectListener(this);
        }
        BasedataEdit qtDetail=this.getView().getControl("qtdetailid");
        if(!HRObjectUtils.isEmpty(qtDetail)){
            qtDetail.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        //组织F7
        String propName=beforeF7SelectEvent.getProperty().getName();
        // Org picker: users with all-org permission get no filter; everyone else is limited to the
        // id list of their permitted orgs.
        if("org".equals(propName)){
            HasPermOrgResult allPermOrgs = WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrgs("wtte","wtte_qtdetailextension");
            if (!allPermOrgs.hasAllOrgPerm()) {
                List<Long> hasPermOrgs = allPermOrgs.getHasPermOrgs();
                QFilter orgFilter = new QFilter("id", "in", hasPermOrgs);
                beforeF7SelectEvent.addCustomQFilter(orgFilter);
            }
        }else if("attfileid".equals(propName)){
            // Attendance-file picker: adds the data rule the HRCSM service returns for this user,
            // app, form and field, plus the service's own org permission settings.
            QFilter qFilter = HRCSMServiceImpl.getInstance().getDataRuleForBdProp(UserServiceHelper.getCurrentUserId(),AppMetadataCache.getAppInfo("wtte").getId(),
                    "wtte_qtdetailextension","attfileid","47150e89000000ac",null);
            ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            formShowParameter.setMultiSelect(false);
            beforeF7SelectEvent.addCustomQFilter(qFilter);
            AttFileQueryServiceImpl.getInstance().setFileF7OrgPerm(beforeF7SelectEvent.getFormShowParameter(),
                    "wtte_qtdetailextension",
                    "wtte");
        }else if("qtdetailid".equals(propName)){
            // The guards run in order: file, then type, then date. Any failure shows an error and
            // cancels, so the picker never opens with a partial filter. A boid of 0 means no file
            // is chosen yet.
            Long attFileBoid=this.getModel().getDataEntity().getLong("attfileid.boid");
            if(attFileBoid==0){
                this.getView().showErrorNotification(ResManager.loadKDString("请先选择人员信息。", "QuotaDetailMdfyEdit_0", "wtc-wtte-formplugin", new Object[0]));
                beforeF7SelectEvent.setCancel(true);
                return;
            }
            DynamicObject qttype=this.getModel().getDataEntity().getDynamicObject("qttypeid");
            if(qttype==null||qttype.getLong("id")==0){
                this.getView().showErrorNotification(ResManager.loadKDString("请先选择定额类型。", "QuotaDetailMdfyEdit_1", "wtc-wtte-formplugin", new Object[0]));
                beforeF7SelectEvent.setCancel(true);
                return;
            }
            String qtdetailscope=this.getModel().getDataEntity().getString("qtdetailscope");
            Long qtypleId = qttype.getLong("id");
            // Base filter: details of the chosen file version group and quota type only.
            QFilter qFilter=new QFilter("attfilebo","in",attFileBoid);
            qFilter.and(new QFilter("qttype","=",qtypleId));
            //按查询日期过滤
            String genType = qttype.getString("gentype");
            Date endDay;
            Date startDay;
            // gentype "A" reads queryyear and spans its whole year; any other value reads
            // querymonth and spans that month, from its first day to its last.
            if("A".equals(genType)){
                Date day = this.getModel().getDataEntity().getDate("queryyear");
                if(day==null){
                    this.getView().showErrorNotification(ResManager.loadKDString("请先选择日期。",
                            "QuotaDetailMdfyEdit_2", "wtc-wtte-formplugin", new Object[0]));
                    beforeF7SelectEvent.setCancel(true);
                    return;
                }
                endDay = WTCDateUtils.getEndDayOfYear(day);
                startDay = WTCDateUtils.getBeginDayOfYear(day);
            }else {
                Date day = this.getModel().getDataEntity().getDate("querymonth");
                if(day==null){
                    this.getView().showErrorNotification(ResManager.loadKDString("请先选择日期。",
                            "QuotaDetailMdfyEdit_2", "wtc-wtte-formplugin", new Object[0]));
                    beforeF7SelectEvent.setCancel(true);
                    return;
                }
                endDay = WTCDateUtils.getEndDayOfMonth(day);
                startDay = WTCDateUtils.getBeginDayOfMonth(day);
            }
            // Overlap test: a detail passes when its period starts on or before the window end and
            // ends on or after the window start. For a window of the 1st to the 31st, a detail
            // running from the 15th of the prior month to the 10th passes, and one starting the
            // next month fails. A scope matching neither code adds no date condition.
            if(QTDetailScopeEnum.DETAIL_GENSCOPE.getCode().equals(qtdetailscope)){
                qFilter.and(new QFilter("genstartdate","<=",endDay));
                qFilter.and(new QFilter("genenddate",">=",startDay));
            }else if(QTDetailScopeEnum.DETAIL_USESCOPE.getCode().equals(qtdetailscope)){
                qFilter.and(new QFilter("usestartdate","<=",endDay));
                qFilter.and(new QFilter("useenddate",">=",startDay));
            }
            // The same constraints import enforces: allowed sources, busstatus "0", and the org
            // currently on the form.
            qFilter.and(new QFilter("source","in",sources));
            qFilter.and(new QFilter("busstatus","=","0"));
            long orgId=this.getModel().getDataEntity().getLong("org.id");
            qFilter.and(new QFilter("org","=",orgId));
            // Pre-queries ids with the full filter. This tells the user plainly when nothing
            // exists, instead of opening an empty list, and it supplies the ids for the carry-down
            // check.
            List<DynamicObject> dynamicObjects = QTLineDetailDBService.queryLineDetail("id",attFileBoid, Lists.newArrayList(qtypleId), null, null, qFilter);
            if (CollectionUtils.isEmpty(dynamicObjects)) {
                this.getView().showTipNotification(ResManager.loadKDString("所选择员工无定额明细数据，请前往考勤核算>定额记录>定额明细表中查看所选员工是否存在定额明细数据。",
                        "QuotaDetailMdfyEdit_3", "wtc-wtte-formplugin", new Object[0]));
                beforeF7SelectEvent.setCancel(true);
                return;
            }
            //过滤已结转的定额明细
            Set<Long> qtDetailIds = dynamicObjects.stream().map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toSet());
            QFilter carryQFilter = new QFilter("qtlinedetail", "in", qtDetailIds);
            Set<Long> carryDownDetailIdsSet = QuotaDetailCarryRecordService.getInstance().getQTCarryDownDetailIds(carryQFilter);
            if(WTCCollections.isNotEmpty(carryDownDetailIdsSet)){
                qFilter.and(new QFilter("id","not in",carryDownDetailIdsSet));
            }

            ListShowParameter listShowParameter=(ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
            listShowParameter.setMultiSelect(false);
            // The filter is added to the picker's custom filter list, so the list itself runs the
            // same conditions, including the carry-down exclusion.
            beforeF7SelectEvent.getCustomQFilters().add(qFilter);

            // The "detail" action id routes the picked row back to closedCallBack.
            listShowParameter.setCloseCallBack(new CloseCallBack(this,"detail"));
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId=closedCallBackEvent.getActionId();
        // Only the detail picker is handled. A null or empty return means nothing was picked, and
        // the model is left as it was.
        if("detail".equals(actionId)){
            if (null == closedCallBackEvent.getReturnData()) {
                return;
            }
            ListSelectedRowCollection returnData = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
            if(returnData==null||returnData.isEmpty()){
                return;
            }
            // The picker is single-select, so the first row is the only one; its primary key loads
            // the full detail record.
            Object detailId=returnData.stream().map(ListSelectedRow::getPrimaryKeyValue).findFirst().get();
            DynamicObject detail=QTLineDetailDBService.lineDetailDao.loadSingle(detailId);
            //赋值
            this.getModel().setValue("periodcircleid",detail.get("periodcircleid.id"));
            this.getModel().setValue("periodnum",detail.get("periodnum"));
            this.getModel().setValue("source",detail.get("source"));
            this.getModel().setValue("crossday",detail.get("genvalueid.crossenddate"));
            this.getModel().setValue("genstartdate",detail.get("genstartdate"));
            this.getModel().setValue("genenddate",detail.get("genenddate"));
            this.getModel().setValue("usestartdate",detail.get("usestartdate"));
            this.getModel().setValue("useenddate",detail.get("useenddate"));

            this.setDetailView(detail);
            this.getModel().updateCache();
        }
    }

    /**
     * Description: 根据选择数据设置名称
     *
     */
    private void setDetailView(DynamicObject detail){
        // Builds a display name from the type name, a space, the scope label and then "start-end",
        // and pushes it into the qtdetailid field on the client. It returns before doing anything
        // when genstartdate is empty.
        String qtdetailscope= this.getModel().getDataEntity().getString("qtdetailscope");
        String qtTypeName=this.getModel().getDataEntity().getString("qttypeid.name");
        StringBuilder name=new StringBuilder();
        Date startDate=(Date)this.getModel().getValue("genstartdate");
        Date endDate=(Date)this.getModel().getValue("genenddate");
        Date useStartDate=(Date)this.getModel().getValue("usestartdate");
        Date useEndDate=(Date)this.getModel().getValue("useenddate");

        if(startDate==null){
            return;
        }
        // detail is non-null only after a pick, or when a bound record already links one; its id
        // is then written to qtdetailid.
        if(detail!=null){
            //赋值
            getModel().setValue("qtdetailid", detail.get("id"));
        }
        if(!HRStringUtils.isEmpty(qtTypeName)){
            name.append(qtTypeName);
            name.append(' ');
        }

        // The scope label is added only when a type name exists, and nothing separates it from the
        // dates that follow.
        if(!HRStringUtils.isEmpty(qtTypeName)&&QTDetailScopeEnum.getCode(qtdetailscope)!=null){
            name.append(QTDetailScopeEnum.getCode(qtdetailscope).load());
        }

        // Generation scope formats dates in the system time zone with the user's format, while use
        // scope uses the fixed "yyyy.MM.dd" pattern.
        if (QTDetailScopeEnum.DETAIL_GENSCOPE== QTDetailScopeEnum.getCode(qtdetailscope)) {
            String startDay=WTCInteDateUtil.formatDateBySysTzAndUserFmt(startDate);
            String endDay=WTCInteDateUtil.formatDateBySysTzAndUserFmt(endDate);
            name.append(startDay).append('-').append(endDay);
        }else if (QTDetailScopeEnum.DETAIL_USESCOPE== QTDetailScopeEnum.getCode(qtdetailscope)) {
            String startDay=WTCDateUtils.date2Str(useStartDate,"yyyy.MM.dd");
            String endDay=WTCDateUtils.date2Str(useEndDate,"yyyy.MM.dd");
            name.append(startDay).append('-').append(endDay);
        }
        // Writes the built name into the first three slots of the field's "v" value array and
        // leaves the last two empty; propertyChanged uses the same array shape to blank it.
        IClientViewProxy clientProxy = ((AbstractFormView) getView()).getClientProxy();
        clientProxy.setEntryProperty("qtdetailid", "v", new Object[]{name,name,name,"",""});


    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String name=args.getProperty().getName();
        // A new quota type may change gentype, so the year or month field is switched to match.
        if(HRStringUtils.equals("qttypeid",name)){
            String genType=this.getModel().getDataEntity().getString("qttypeid.gentype");
            setViewModfyYear(HRStringUtils.equals("A",genType));
        }
        // Clears the detail and its displayed name whenever a filter input changes. qtdetailid is
        // not in DETAIL_QURY_PROP, so setting it to null here does not trigger this branch again.
        if(DETAIL_QURY_PROP.contains(name)){
            this.getModel().setValue("qtdetailid", null);
            IClientViewProxy clientProxy = ((AbstractFormView) getView()).getClientProxy();
            clientProxy.setEntryProperty("qtdetailid", "v", new Object[]{"","","","",""});
        }
    }

    /**
     * Description: 处理年月查询视图
     *
     * @param isModfyYear
     */
    private void setViewModfyYear(boolean isModfyYear){
        // Exactly one of queryyear and querymonth is visible and mandatory at a time; both
        // controls are cast to DateEdit.
        if(isModfyYear){
            this.getView().setVisible(Boolean.TRUE, new String[]{"queryyear"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"querymonth"});
        }else{
            this.getView().setVisible(Boolean.FALSE, new String[]{"queryyear"});
            this.getView().setVisible(Boolean.TRUE, new String[]{"querymonth"});
        }
        DateEdit modfyyear=this.getView().getControl("queryyear");
        modfyyear.setMustInput(isModfyYear);
        DateEdit modfymonth=this.getView().getControl("querymonth");
        modfymonth.setMustInput(!isModfyYear);
    }

    /**
     * Validates each imported row and fills it like a picker selection. Every check adds a cancel
     * message and cancels the row, stopping at the first failure: file present and not
     * usablestatus "-1", type present, detail number present.
     */
    public void afterImportData(ImportDataEventArgs importData) {
        BillModel billModel=(BillModel)importData.getSource();
        DynamicObject dynamicObject=billModel.getDataEntity(true);
        String qtdetailscope=dynamicObject.getString("qtdetailscope");
        String detailNum=dynamicObject.getString("detailnum");
        DynamicObject attFile=dynamicObject.getDynamicObject("attfileid");
        if(attFile==null){
            importData.addCancelMessage(0,-1,QuotaKDStringHelper.attFileIsEmpty());
            importData.setCancel(true);
            return;
        }
        if("-1".equals(dynamicObject.getString("attfileid.usablestatus"))){
            importData.addCancelMessage(0,-1,QuotaKDStringHelper.errorAttFileDiscard(dynamicObject.getString("attfileid.number")));
            importData.setCancel(true);
            return;
        }
        DynamicObject qtTyple=dynamicObject.getDynamicObject("qttypeid");
        if(qtTyple==null){
            importData.addCancelMessage(0,-1,QuotaKDStringHelper.qtTypleIsEmpty());
            importData.setCancel(true);
            return;
        }
        if(StringUtils.isEmpty(detailNum)){
            importData.addCancelMessage(0,-1,QuotaKDStringHelper.detailNumIsEmpty());
            importData.setCancel(true);
            return;
        }
        if(StringUtils.isEmpty(qtdetailscope)){
            // A blank scope defaults to generation scope and is written back, so the date checks
            // below always have a scope.
            qtdetailscope=QTDetailScopeEnum.DETAIL_GENSCOPE.getCode();
            dynamicObject.set("qtdetailscope",qtdetailscope);
        }
        Long attFileBoid=dynamicObject.getLong("attfileid.boid");
        Long qtTypleId=dynamicObject.getLong("qttypeid.id");
        // Finds the detail by its number among active (busstatus "0") details of this file version
        // group and quota type. Only the first pool and its first line detail are used.
        QFilter qFilter=new QFilter("number", "=",detailNum);
        qFilter.and(new QFilter("busstatus","=","0"));
        List<QTPool> qtPools = QTLineDetailDBService.loadPoolBatch(Collections.singletonList(attFileBoid), Collections.singletonList(qtTypleId), qFilter);

        if(CollectionUtils.isEmpty(qtPools)){
            importData.addCancelMessage(0,-1,QuotaKDStringHelper.qtdetailIsEmpty());
            importData.setCancel(true);
            return;
        }
        QTPool qtPool = qtPools.get(0);
        if(CollectionUtils.isEmpty(qtPool.getLineDetailList())){
            importData.addCancelMessage(0,-1,QuotaKDStringHelper.qtdetailIsEmpty());
            importData.setCancel(true);
            return;
        }
        List<QTLineDetail> qtLineDetails = qtPool.getLineDetailList().stream().collect(Collectors.toList());

        if(CollectionUtils.isEmpty(qtLineDetails)){
            importData.addCancelMessage(0,-1,QuotaKDStringHelper.qtdetailIsEmpty());
            importData.setCancel(true);
            return;
        }
        QTLineDetail qtLineDetail=qtLineDetails.get(0);
        StringBuilder dateName=new StringBuilder();
        // The same source and org rules the picker enforces; the detail's org must equal the row's
        // org exactly.
        if(!sources.contains(qtLineDetail.getSource())){
            importData.addCancelMessage(0,-1,QuotaKDStringHelper.sourceTyple());
            importData.setCancel(true);
            return;
        }
        Long orgId=dynamicObject.getLong("org.id");
        if(!orgId.equals(qtLineDetail.getOrgId())){
            importData.addCancelMessage(0,-1,QuotaKDStringHelper.autDetail());
            importData.setCancel(true);
            return;
        }
        Date queryDate;
        // queryDate is the start date of the chosen scope: genstartdate for generation scope and
        // usestartdate for use scope. Any other scope code cancels the row.
        if (QTDetailScopeEnum.DETAIL_GENSCOPE== QTDetailScopeEnum.getCode(qtdetailscope)) {
            queryDate=qtLineDetail.getGenStartDate();
            String startDay=WTCDateUtils.date2Str(qtLineDetail.getGenStartDate(),"yyyy.MM.dd");
            String endDay=WTCDateUtils.date2Str(qtLineDetail.getGenEndDate(),"yyyy.MM.dd");
            dateName.append(startDay).append('-').append(endDay);
        }else if (QTDetailScopeEnum.DETAIL_USESCOPE== QTDetailScopeEnum.getCode(qtdetailscope)) {
            queryDate=qtLineDetail.getUseStartDate();
            String startDay=WTCDateUtils.date2Str(qtLineDetail.getUseStartDate(),"yyyy.MM.dd");
            String endDay=WTCDateUtils.date2Str(qtLineDetail.getUseEndDate(),"yyyy.MM.dd");
            dateName.append(startDay).append('-').append(endDay);
        }else{
            importData.addCancelMessage(0,-1,QuotaKDStringHelper.qtDetailScope());
            importData.setCancel(true);
            return;
        }
        String genType=dynamicObject.getString("qttypeid.gentype");
        // Mirrors the form's field split: the DY type stores queryDate in querymonth and the FIX
        // type in queryyear. Any other gentype cancels the row.
        if (QTTypleEnum.DY_TYPLE.getCode().equals(genType)) {
            dynamicObject.set("querymonth",queryDate);
        }else if (QTTypleEnum.FIX_TYPLE.getCode().equals(genType)){
            dynamicObject.set("queryyear",queryDate);
        }else{
            importData.addCancelMessage(0,-1, QuotaKDStringHelper.qtTyple());
            importData.setCancel(true);
            return;
        }

        // Rejects a detail that is already carried down, using the line detail's id as the key in
        // the carry record filter, as the picker does.
        QFilter carryQFilter = new QFilter("qtlinedetail", "=", qtLineDetail.getId());
        Set<Long> carryDownDetailIds = QuotaDetailCarryRecordService.getInstance().getQTCarryDownDetailIds(carryQFilter);
        //已结转数据提示
        if(WTCCollections.isNotEmpty(carryDownDetailIds)){
            importData.addCancelMessage(0,-1,QuotaKDStringHelper.qtHaveCarryOver());
            importData.setCancel(true);
            return;
        }
        // Links the detail and the period cycle (wtbd_cycset) as empty objects that carry only
        // their ids, without loading them. The remaining sets copy the same fields closedCallBack
        // fills from a picked detail.
        DynamicObject emptyQTObj = QTLineDetailDBService.lineDetailDao.generateEmptyDynamicObject();
        emptyQTObj.set("id", qtLineDetail.getId());
        dynamicObject.set("qtdetailid",emptyQTObj);
        HRBaseServiceHelper cycServiceHelper=new HRBaseServiceHelper("wtbd_cycset");
        DynamicObject emptyCycleObj=cycServiceHelper.generateEmptyDynamicObject();
        emptyCycleObj.set("id",qtLineDetail.getpCycleId());
        dynamicObject.set("periodcircleid",emptyCycleObj);
        dynamicObject.set("periodnum",qtLineDetail.getPeriodNum());
        dynamicObject.set("source",qtLineDetail.getSource());
        dynamicObject.set("crossday",qtLineDetail.getCrossEnddate());
        dynamicObject.set("genstartdate",qtLineDetail.getGenStartDate());
        dynamicObject.set("genenddate",qtLineDetail.getGenEndDate());
        dynamicObject.set("usestartdate",qtLineDetail.getUseStartDate());
        dynamicObject.set("useenddate",qtLineDetail.getUseEndDate());
    }
}
