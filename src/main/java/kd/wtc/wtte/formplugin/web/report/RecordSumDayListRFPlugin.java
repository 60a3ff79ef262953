/*
 * Drives a daily-detail attendance record report: it builds the filter panel, scopes organization,
 * group, period and file pickers by permission, and requires either an attendance period or a full
 * owning-date range before querying. Hyperlinks and toolbar operations in the result grid open
 * other forms for the clicked person and day. Each query calls clearCacheFileBoId first and
 * cacheFileBoId on the processed rows, and the viewdetails operation later passes getCacheFileBoId
 * on. A click in the viewDetails column stores the row in selectedRow and then invokes
 * viewdetails, whose handler reads that field, so the two steps depend on that order.
 */
package kd.wtc.wtte.formplugin.web.report;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.wtc.wtbs.business.auth.IWTCBizDataPermissionService;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;
import kd.wtc.wtbs.business.model.attfile.AttFileF7DateScope;
import kd.wtc.wtbs.business.util.WtbsBusinessUtils;
import kd.wtc.wtbs.business.web.DataBaseEditService;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtp.business.attfile.AttFileServiceHelper;
import kd.wtc.wtte.business.attrecord.AttReportComUtil;
import kd.wtc.wtte.business.attreport.AttReportService;
import kd.wtc.wtte.business.viewcalsteps.AttRecordService;
import kd.wtc.wtte.business.viewcalsteps.AttRecordUtils;
import kd.wtc.wtte.common.utils.AttRecordFilterGridUtils;

public final class RecordSumDayListRFPlugin extends RecordReportBaseFormPlugin implements BeforeF7SelectListener {

    /**
     * Holds the row clicked in the viewDetails column between the hyperlink handler and the
     * viewdetails operation handler; it stays null until such a click happens.
     */
    private DynamicObject selectedRow;
    /**
     * Resource project name passed to every ResManager.loadKDString call here, so localized texts
     * resolve in this project.
     */
    private static final String WTC_WTTE_FORMPLUGIN = "wtc-wtte-formplugin";


    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Adds the archive combo filter, keyed by the given resource key, whose choices serve the
        // wtte_attrecorddetail entity; later jumps append it through concatArchiveCondition.
        AttRecordFilterGridUtils.createReportFilterComboControl(
                this.getView(), "kd.wtc.wtte.report.attArchiveComboKey",
                "wtc", "wtte_attrecorddetail");
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        FormShowParameter parameter = evt.getFormShowParameter();
        // The tab caption is localized, with the Chinese text as the fallback.
        parameter.setCaption(ResManager.loadKDString("考勤记录-日明细", "RecordSumDayListRFPlugin_0", WTC_WTTE_FORMPLUGIN, new Object[0]));
    }

    @Override
    public void registerListener(EventObject event){
        super.registerListener(event);
        // Registering this plugin on the organization and period pickers routes their F7 opening
        // through beforeF7Select.
        BasedataEdit conOrg = this.getView().getControl("con_org");
        conOrg.addBeforeF7SelectListener(this);

        // 考勤期间
        BasedataEdit conAttPeriod = this.getView().getControl("attperiodentry");
        conAttPeriod.addBeforeF7SelectListener(this);
    }



    @Override
    public void beforeF7Select(BeforeF7SelectEvent event){
        super.beforeF7Select(event);
        String name = event.getProperty().getName();
        // 设置业务组织的权限过滤
        if("con_org".equals(name)){
            IWTCBizDataPermissionService permissionService = WTCBizDataPermissionServiceImpl.getInstance();
            // The permission filter covers organizations the user may use for wtte_attrecordbase
            // in app wtte, matched on id; a null filter adds no restriction from this branch.
            QFilter authOrgQFilter = permissionService.getAllPermOrgsWithOrgKey("wtte","wtte_attrecordbase","id");
            if (authOrgQFilter != null) {
                event.addCustomQFilter(authOrgQFilter);
            }
        }else if("con_empgroup".equals(name)){
            //通过人事业务组获得考勤管理组过滤
            event.addCustomQFilter(new QFilter("bussinessfield","in",AttFileServiceHelper.getInstance().getAuthEmpGroupType()));
        } else if("con_showplan".equals(name) || "attperiodentry".equals(name)){

            // Display plan and period pickers depend on an organization: when checkOrg rejects the
            // current one, the picker is cancelled before it opens.
            DynamicObject orgDy = getModel().getDataEntity().getDynamicObject("con_org");
            if(!AttRecordUtils.checkOrg(orgDy,getView())){
                event.setCancel(true);
                return;
            }
            // 针对考勤期间传入组织参数
            if("attperiodentry".equals(name)){
                // The selected organization id is handed to the period list as useorg, so only
                // that organization's periods can be offered.
                event.getFormShowParameter().setCustomParam("useorg",orgDy.get("id"));
            }

        }

    }

    @Override
    protected QFilter getAuthAttFileQFilter(){
        // Attendance file pickers are filtered by the view permission on the attfilevid path.
        return AttReportComUtil.getAttRecordF7ViewAuthQFilter("attfilevid");
    }

    @Override
    protected void setAuthAttFileTree(ListShowParameter listShowParameter) {
        // These parameters tell the file picker's organization tree to check permission in app
        // wtte, entity wtte_attrecordbase, through the file version's affiliated admin
        // organization.
        listShowParameter.setCustomParam("orgAppId", "wtte");
        listShowParameter.setCustomParam("orgEntityId", "wtte_attrecordbase");
        listShowParameter.setCustomParam("orgField", "attfilevid.affiliateadminorg");
        AttFileQueryServiceImpl.getInstance().setFileF7OrgPerm(listShowParameter, "wtte_attrecordbase", "wtte");
    }

    @Override
    protected QFilter getAuthEmpGroupQFilter(){
        // Same permission helper as the file filter, applied to the employee group number reached
        // through the file version.
        return AttReportComUtil.getAttRecordF7ViewAuthQFilter("attfilevid.empgroup.number");
    }

    @Override
    protected AttFileF7DateScope getAttFileF7DateScope(){
        // Returns the date window for the file picker; the owning-date start is moved to day start
        // and the end to day end, so whole days are covered.
        DynamicObject period = getModel().getDataEntity().getDynamicObject("attperiodentry");
        Date start = getModel().getDataEntity().getDate("owndatestart");
        if (start != null) {
            start = WTCDateUtils.getZeroDate(start);
        }

        Date end = getModel().getDataEntity().getDate("owndateend");
        if (end != null) {
            end = WTCDateUtils.getDayLastDate(end);
        }
        // With both a period and a full date range, the window is their overlap: period 1–31 Jan
        // and dates 10 Jan–10 Feb give 10 Jan 00:00 to the end of 31 Jan; with no overlap null is
        // returned.
        if(period != null && start != null && end != null) {
            Date pStart = WTCDateUtils.getZeroDate(period.getDate("begindate"));
            Date pEnd = WTCDateUtils.getDayLastDate(period.getDate("enddate"));
            boolean hasIntersectionLCRC = WTCDateUtils.hasIntersectionLCRC(pStart, pEnd, start, end);
            if (hasIntersectionLCRC) {
                Date startDate = pStart.after(start) ? pStart : start;
                Date endDate = pEnd.before(end) ? pEnd : end;
                return new AttFileF7DateScope(startDate, endDate, true);
            } else {
                return null;
            }
        } else if(period != null) {
            Date pStart = WTCDateUtils.getZeroDate(period.getDate("begindate"));
            Date pEnd = WTCDateUtils.getDayLastDate(period.getDate("enddate"));
            return new AttFileF7DateScope(pStart, pEnd, true);
        } else if(start != null && end != null) {
            return new AttFileF7DateScope(start, end, true);
        }
        return null;

    }

    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        super.beforeQuery(queryParam);
        // Runs before each query so the cached file IDs come only from the new result.
        this.clearCacheFileBoId();
    }

    @Override
    protected void afterProcessRowData(List<Map<String, Object>> dataList) {
        // Collects the file IDs from the rows just processed; viewdetails forwards them.
        this.cacheFileBoId(dataList);
    }

    @Override
    public List<String> selectParam() {
        // Extra fields the query must return; hyperLinkClick and viewdetails read attfileid,
        // owndate and employeeid from the rows.
        List<String> selectParam = new ArrayList<>(16);
        selectParam.add("attfileid");
        selectParam.add("owndate");
        selectParam.add("attfilevid.empnumber");
        selectParam.add("employeeid");
        return selectParam;
    }
    @Override
    public Map<String, Object> getQFilters() {
        // The base filters are extended with the organization collection and the owning-date
        // bounds read from the view's current query filter; showNotEvaPerson reuses this map.
        FilterInfo filterInfo = this.getView().getQueryParam().getFilter();
        Map<String,Object> resMap = super.getQFilters();
        resMap.put("orgid", filterDyCollection(filterInfo,"con_org"));
        resMap.put("owndatestart",filterInfo.getDate("owndatestart"));
        resMap.put("owndateend",filterInfo.getDate("owndateend"));
        return resMap;
    }

    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {

        FilterInfo filterInfo = queryParam.getFilter();
        // The organization check runs first; if it fails, no other check runs and the query is
        // refused.
        boolean orgChecked = AttRecordUtils.checkOrg(filterInfo.getDynamicObject("con_org"), getView());
        if(!orgChecked){
            return false;
        }else{
            // True when there is no period and the date range is incomplete: period empty, start
            // set, end empty gives true and the tip below.
            boolean mustFlag = (filterInfo.getDynamicObject("attperiodentry")==null &&
                    (filterInfo.getDate("owndatestart")==null || filterInfo.getDate("owndateend")==null));
            if (mustFlag) {
                getView().showTipNotification(ResManager.loadKDString("“考勤期间”与“归属日期”至少一个必填。", "RecordSumDayListRFPlugin_1", WTC_WTTE_FORMPLUGIN, new Object[0]));
                return false;
            }
            // Only after both checks pass does the base validation decide.
            return super.verifyQuery(queryParam);
        }
    }

    @Override
    public void afterQuery(ReportQueryParam queryParam) {
        super.afterQuery(queryParam);
        // Toolbar buttons are made visible only after a query has run.
        this.getView().setVisible(true,new String[]{"notevaperson","baritemap2","baritemap3","exportexcel","refresh","close"});

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        switch (operateKey){
            case "notevaperson":
                showNotEvaPerson();
                break;
            case "modifyroster":
                // The roster, file and bill operations each open a menu form by form id and app.
                WtbsBusinessUtils.openMenu(this.getView(),"wts_rosterview","wts");
                break;
            case "modifyattfile":
                WtbsBusinessUtils.openMenu(this.getView(),"wtp_attfilebasetab","wtam");
                break;
            case "vacationbill":
                WtbsBusinessUtils.openMenu(this.getView(),"wtabm_vaapply","wtam");
                break;
            case "travelbill":
                WtbsBusinessUtils.openMenu(this.getView(),"wtam_busitripbill","wtam");
                break;
            case "otbill":
                WtbsBusinessUtils.openMenu(this.getView(),"wtom_overtimeapplybill","wtam");
                break;
            case "reissuebill":
                WtbsBusinessUtils.openMenu(this.getView(),"wtpm_supsignpc","wtam");
                break;
            case "displayscheme":
                // Opens the daily-detail display scheme list in a new main tab.
                ListShowParameter schemeList = DataBaseEditService.getListShowParameter("wtte_dailydetscheme",null, ShowType.MainNewTabPage);
                this.getView().showForm(schemeList);
                break;
            case "viewdetails":
                // Reads the row stored by hyperLinkClick just before it invoked this operation.
                long employeeId = selectedRow.getLong("employeeid");
                Date date = selectedRow.getDate("owndate");
                long attFileId = selectedRow.getLong("attfileid");
                FormShowParameter formShowParameter = DataBaseEditService.getFormShowParameter("wtte_evadetails",ShowType.MainNewTabPage);
                formShowParameter.setCustomParam("employeeid", employeeId);
                // Begin and end are the same owning date, so the detail form covers that single
                // day.
                formShowParameter.setCustomParam("CUS_PARAM_BEGIN_DATE", WTCDateUtils.date2Str(date, "yyyy-MM-dd HH:mm:ss"));
                formShowParameter.setCustomParam("CUS_PARAM_END_DATE", WTCDateUtils.date2Str(date, "yyyy-MM-dd HH:mm:ss"));
                formShowParameter.setCustomParam("CUS_PARAM_CURRENT_ATT_FILE_BO_ID", attFileId);
                // Passes the file IDs cached from the last query along with the current file.
                formShowParameter.setCustomParam("CUS_PARAM_ASC_VISIBLE_ATT_FILE_BO_ID", this.getCacheFileBoId());
                this.getView().showForm(formShowParameter);
                break;
            default:
                break;
        }

    }

    /**
     * 展示未评估人员
     */
    private void showNotEvaPerson() {
        // The not-evaluated person list is opened with the same filter map the report query uses.
        ListShowParameter notEvaPersonList = DataBaseEditService.getListShowParameter("wtte_notevaquerylist", null, ShowType.MainNewTabPage);
        Map<String, Object> qFilters = this.getQFilters();
        packUpNotEvaPersonListCustomParam(notEvaPersonList, qFilters);
        this.getView().showForm(notEvaPersonList);
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {

        // When this parameter is true, its default, clicks on row index 1 are ignored.
        Boolean isSum = WTCAppContextHelper.getWTCParams().getBoolean("wtc.wtte.dailydetailslist.report.showtotal", Boolean.TRUE);
        if(event.getRowIndex()==1 && Boolean.TRUE.equals(isSum)){
            return;
        }
        String fieldName = event.getFieldName();
        switch (fieldName){
            case "operation":
                showPageAttrecord(event);
                break;
            case "viewDetails":
                // The row must be stored before the operation is invoked, because its handler
                // reads selectedRow.
                selectedRow = event.getRowData();
                this.getView().invokeOperation("viewdetails");
                break;
            case "employeeid.name":
            // Both spellings of the name field open the attendance file page.
            case "employeeid_name":
                AttRecordService.genShowAttFilePage(this, event, this.getView());
                break;
            default:
                // Columns missing from the map of attendance item columns ignore the click; the
                // cast assumes the map under "attiem" holds String keys and values.
                Map<String, String> attItemMap = (Map<String, String>) AttReportService.getAttItemAndColumnMap(this.getQueryParam()).get("attiem");
                if(attItemMap.containsKey(fieldName)){
                    DynamicObject rowData = event.getRowData();
                    FilterInfo filterInfo = new FilterInfo();
                    Object ownDate = rowData.get("owndate");
                    try {
                        // owndate is turned into text and parsed as yyyy-MM-dd; a parse failure is
                        // rethrown as KDBizException with the parser's message.
                        ownDate = HRDateTimeUtils.parseDate(String.valueOf(ownDate), "yyyy-MM-dd");
                    } catch (ParseException exception) {
                        throw new KDBizException(exception, new ErrorCode("", exception.getMessage()), new Object[0]);
                    }
                    if(ownDate != null){
                        // Begin and end are the same day, so the target filter spans one day.
                        filterInfo.addFilterItem("con_begindate", ownDate);
                        filterInfo.addFilterItem("con_enddate", ownDate);
                    }

                    long attFileId = rowData.getLong("attfileid");
                    // A zero attendance file id ends the click silently, without a jump or a tip.
                    if(attFileId == 0L)
                        return;
                    filterInfo.addFilterItem("con_attperson", attFileId);

                    // The item filter value comes from passing the column name to
                    // AttReportService.attIdDel.
                    filterInfo.addFilterItem("con_attitem", AttReportService.attIdDel(fieldName));
                    filterInfo.addFilterItem("con_attmain", rowData.get("id"));
                    filterInfo.addFilterItem("con_org", rowData.get("orgid.id"));
                    AttRecordFilterGridUtils.concatArchiveCondition(getView(), filterInfo);
                    // Jumps only when hasData finds matching wtte_attrecorddetail records;
                    // otherwise a tip says accounting did not produce this item.
                    if (hasData(filterInfo, "wtte_attrecorddetail", true)) {
                        AttRecordService.genShowRecord(this.getView(), filterInfo);
                    } else {
                        this.getView().showTipNotification(ResManager.loadKDString("考勤核算未生成此项目，无法跳转。", "RecordSumDayListRFPlugin_3", WTC_WTTE_FORMPLUGIN, new Object[0]));
                    }
                }
                break;
        }
    }

    /**
     * Opens wtte_recordreport in a new main tab, pre-filtered to the clicked row's file,
     * organization and owning date as both begin and end, plus the archive condition.
     */
    private void showPageAttrecord(HyperLinkClickEvent event) {
        //取到选中行的值
        DynamicObject row = event.getRowData();
        ReportShowParameter reportShowParameter = new ReportShowParameter();
        reportShowParameter.setFormId("wtte_recordreport");
        //拼接过滤条件
        FilterInfo filterInfo = new FilterInfo();
        filterInfo.addFilterItem("con_attperson", row.getLong("attfileid"));
        filterInfo.addFilterItem("con_begindate",row.getDate("owndate"));
        filterInfo.addFilterItem("con_enddate",row.getDate("owndate"));
        filterInfo.addFilterItem("con_org", row.get("orgid.id"));
        // The archive condition is appended as in the other jumps, so the target report searches
        // the same archive scope.
        AttRecordFilterGridUtils.concatArchiveCondition(this.getView(), filterInfo);
        ReportQueryParam queryParam = new ReportQueryParam();
        queryParam.setFilter(filterInfo);
        reportShowParameter.setQueryParam(queryParam);
        reportShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(reportShowParameter);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        super.propertyChanged(propertyChangedArgs);
        String name = propertyChangedArgs.getProperty().getName();
        //联动清空
        AttRecordUtils.clearViewKey(name, this.getModel());
        switch (name){
            case "owndatestart":
                // A change to either end of the owning-date range re-checks the pair through the
                // same helper.
                AttRecordUtils.checkOwnDate("owndatestart","owndateend",this.getView(),name);
                break;
            case "owndateend":
                AttRecordUtils.checkOwnDate("owndatestart","owndateend",this.getView(),name);
                break;
            default:
                break;
        }
    }

    /**
     * 获取总条数
     */
    public Integer resetDataCount(){
        //报表插件类获取数据
        ReportList reportListAp = this.getControl("reportlistap");
        // The total row count is read from the sumCount custom parameter of the report list's
        // query; a missing value gives null, and a non-numeric value makes parseInt throw
        // NumberFormatException.
        Object sumCount = reportListAp.getAbstractReportModel().getReportQueryParam().getCustomParam().get("sumCount");
        if(null != sumCount){
            return Integer.parseInt(sumCount.toString());
        }
        return null;
    }
}
