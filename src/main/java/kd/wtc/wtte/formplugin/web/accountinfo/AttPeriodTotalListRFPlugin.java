/*
 * Drives the period-summary attendance record report. It captions the form, adds an archive filter
 * combo, and limits the organisation, employee group, display plan and attendance period pickers
 * by permission and by the chosen organisation. Before a query runs, it requires either a period
 * or a full ownership date range. Each query clears the cached attendance-file ids, and
 * afterProcessRowData refills them, so pages opened later can receive the ids from the current
 * result. Hyperlink clicks are routed by column to daily detail, record sum, attendance file or
 * evaluation detail pages, and an attendance item column opens its detail only when matching
 * detail data exists.
 */
package kd.wtc.wtte.formplugin.web.accountinfo;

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
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;
import kd.wtc.wtbs.business.model.attfile.AttFileF7DateScope;
import kd.wtc.wtbs.business.web.DataBaseEditService;
import kd.wtc.wtbs.business.web.ICustomForm;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtp.business.attfile.AttFileServiceHelper;
import kd.wtc.wtte.business.attrecord.AttReportComUtil;
import kd.wtc.wtte.business.attreport.AttReportService;
import kd.wtc.wtte.business.viewcalsteps.AttRecordService;
import kd.wtc.wtte.business.viewcalsteps.AttRecordUtils;
import kd.wtc.wtte.common.utils.AttRecordFilterGridUtils;
import kd.wtc.wtte.formplugin.web.report.RecordReportBaseFormPlugin;

public final class AttPeriodTotalListRFPlugin extends RecordReportBaseFormPlugin implements ICustomForm, BeforeF7SelectListener {

    private static final String ATTPERIODTOTALLISTRFPLUGIN_01 = "AttPeriodTotalListRFPlugin_01";

    /**
     * Row captured by the viewDetails hyperlink just before the viewdetails operation is invoked.
     * afterDoOperation then reads it through genShowDetails, so it always holds the most recently
     * clicked row and is null until such a click.
     */
    private DynamicObject viewDetailsRow;

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        FormShowParameter parameter = evt.getFormShowParameter();
        parameter.setCaption(ResManager.loadKDString("考勤记录-期间汇总", "AttPeriodTotalListRFPlugin_0", "wtc-wtte-formplugin", new Object[0]));
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Builds the archive filter combo from the given parameter key for wtte_atttotaldetail.
        // The same view is later passed to concatArchiveCondition whenever a drill-down filter is
        // built.
        AttRecordFilterGridUtils.createReportFilterComboControl(getView(), "kd.wtc.wtte.report.attArchiveComboKey", "wtc", "wtte_atttotaldetail");
    }
    
    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        BasedataEdit conOrg = this.getView().getControl("con_org");
        // Only con_org and attperiodentry get this listener here. The con_empgroup and
        // con_showplan branches in beforeF7Select run only if those controls deliver their events
        // to this plugin by another registration.
        conOrg.addBeforeF7SelectListener(this);
        BasedataEdit conAttPeriod = this.getView().getControl("attperiodentry");
        conAttPeriod.addBeforeF7SelectListener(this);
    }
    
    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        super.beforeF7Select(event);
        String name = event.getProperty().getName();
        if ("con_org".equals(name)) {
            // Limits organisation choices to those the user may access for wtte_atttotalbase under
            // app wtte. A null filter adds nothing, so the picker is not narrowed by this step.
            QFilter authOrgQFilter = WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrgsWithOrgKey("wtte", "wtte_atttotalbase", "id");
            if (authOrgQFilter != null) {
                event.addCustomQFilter(authOrgQFilter);
            }
        } else if ("con_empgroup".equals(name)) {
            // Employee groups are limited to those whose bussinessfield is in the authorised group
            // types.
            event.addCustomQFilter(new QFilter("bussinessfield", "in", AttFileServiceHelper.getInstance().getAuthEmpGroupType()));
        }else if ("con_showplan".equals(name)||"attperiodentry".equals(name)){
            DynamicObject orgDy = this.getModel().getDataEntity().getDynamicObject("con_org");
            // Both the display plan and the period picker need a valid organisation first. When
            // checkOrg rejects it, the picker is cancelled and the method returns, so orgDy is
            // never read below.
            if ( !AttRecordUtils.checkOrg(orgDy,this.getView()) ){
                event.setCancel(true);
                return;
            }
            if ("attperiodentry".equals(name)){
                // 考勤期间依赖业务组织过滤
                event.getFormShowParameter().setCustomParam("useorg",orgDy.get("id"));//自定义 业务组织
            }
        }
    }
    
    @Override
    protected QFilter getAuthAttFileQFilter() {
        // File picker authority is built on the attfilevid path. The employee group variant below
        // uses the same helper on attfilevid.empgroup.number.
        return AttReportComUtil.getAttRecordTotalF7ViewAuthQFilter("attfilevid");
    }
    
    @Override
    protected void setAuthAttFileTree(ListShowParameter listShowParameter) {
        // 设置快速查询的考勤档案F7，这里的单据实体对应的是考勤档案
        listShowParameter.setCustomParam("orgAppId", "wtte");
        listShowParameter.setCustomParam("orgEntityId", "wtte_atttotalbase");
        listShowParameter.setCustomParam("orgField", "attfilevid.affiliateadminorg");
        // The three custom parameters name the app, entity and admin-org field used for
        // permission. setFileF7OrgPerm is called after they are set, for the same entity and app.
        AttFileQueryServiceImpl.getInstance().setFileF7OrgPerm(listShowParameter, "wtte_atttotalbase", "wtte");
    }

    @Override
    protected QFilter getAuthEmpGroupQFilter() {
        return AttReportComUtil.getAttRecordTotalF7ViewAuthQFilter("attfilevid.empgroup.number");
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        // 隐藏冻结按钮
        if (Boolean.FALSE.equals(SystemParamQueryUtil.isFrozenOpen())) {
            this.getView().setVisible(Boolean.FALSE, "frozen");
        }
    }

    @Override
    public List<String> selectParam() {
        // Extra row fields fetched by the query. The hyperlink handlers read attfileid,
        // perattperiodid and the period dates from each row.
        List<String> selectParam = new ArrayList<>(16);
        selectParam.add("attfileid");
        selectParam.add("perattperiodid");
        selectParam.add("perattperiodid.name");
        selectParam.add("perperiodbegindate");
        selectParam.add("perperiodenddate");
        selectParam.add("attfilevid.textname");
        selectParam.add("attfilevid.empnumber");
        selectParam.add("employeeid");
        return selectParam;
    }

    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        FilterInfo filterInfo = queryParam.getFilter();
        // The organisation check runs first, and a rejected organisation stops the query before
        // any other validation.
        if ( !AttRecordUtils.checkOrg(filterInfo.getDynamicObject("con_org"),this.getView()) ){
            return false;
        }
        // True when no period is chosen and either date is missing. For example, with the period
        // empty and only owndatestart set, the query is blocked, while a period alone or both
        // dates alone pass.
        boolean mustFlag = filterInfo.getDynamicObject("attperiodentry") == null && (filterInfo.getDate("owndatestart") == null || filterInfo.getDate("owndateend") == null);
        if (mustFlag) {
            this.getView().showTipNotification(ResManager.loadKDString("“考勤期间”与“归属日期”至少一个必填。",
                    "RecordSumDayListRFPlugin_1", "wtc-wtte-formplugin", new Object[0]));
            return false;
        }
        // Superclass checks run only after both local checks pass.
        return super.verifyQuery(queryParam);
    }

    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        super.beforeQuery(queryParam);
        // Clears the attendance-file ids cached by the previous query, so ids from an older result
        // are not passed to pages opened from this one.
        clearCacheFileBoId();
    }

    @Override
    protected void afterProcessRowData(List<Map<String, Object>> dataList) {
        // Collects the file ids of the rows just processed. genShowDetails later passes these ids
        // to the evaluation detail page.
        cacheFileBoId(dataList);
    }

    private List<Map<String, String>> operaButton(){
        // Always returns an empty list, so okOperate returns the full selected-row count; for
        // example, 5 selected rows give 5.
        return new ArrayList<Map<String, String>>(16);
    }

    public int okOperate(Map<String, Object> customMap, ClosedCallBackEvent closedCallBackEvent) {
        List<Map<String, String>> errorMapList = this.operaButton();
        return this.getSelectedRows().size() - errorMapList.size();
    }

    public int allNumOperate(Map<String, Object> map, ClosedCallBackEvent closedCallBackEvent) {
        return this.getSelectedRows().size();
    }

    public String operateName(String operateKey) {
        return null;
    }

    public String msg(String operateKey, int size, boolean isSingle) {
        return null;
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        super.hyperLinkClick(event);
        // When the showtotal parameter is true (its default), clicks on row index 1 are ignored
        // entirely, including the attendance item handling after the switch.
        Boolean isSum = WTCAppContextHelper.getWTCParams().getBoolean("wtc.wtte.attperiodtotallist.report.showtotal", Boolean.TRUE);
        if (event.getRowIndex() == 1 && Boolean.TRUE.equals(isSum)) {
            return;
        }
        String fieldName = event.getFieldName();
        // After this switch, the attendance item check below still runs for every clicked field,
        // whichever case matched.
        switch (fieldName) {
            case "operation":
                showPageAttrecord(event);
                break;
            case "viewrecordsum":
                DynamicObject rowData = event.getRowData();
                FilterInfo filterInfo = new FilterInfo();
                filterInfo.addFilterItem("con_attperson", rowData.getLong("attfileid")); // 档案ID长整型
                filterInfo.addFilterItem("con_attperiod", rowData.get("perattperiodid"));
                // The organisation comes from the row's orgid.id, so the record sum page opens
                // scoped to that row's organisation.
                filterInfo.addFilterItem("con_org", rowData.get("orgid.id"));
                AttRecordFilterGridUtils.concatArchiveCondition(this.getView(), filterInfo);
                // 跳转到统计结果
                AttRecordService.genShowRecordSum(getView(), filterInfo);
                break;
            case "dailyrecord":
                AttRecordService.genShowDailyRecord(event,getView());
                break;
            case "viewDetails"://查看详情
                // The row is stored before invokeOperation because afterDoOperation, not this
                // handler, opens the detail page through genShowDetails.
                viewDetailsRow = event.getRowData();
                getView().invokeOperation("viewdetails");
                break;
            case "employeeid.name":
            case "employeeid_name":
                //跳转到考勤档案页面
                AttRecordService.genShowAttFilePage(this,event,getView());
                break;
            default:
                break;
        }
        // The attiem entry maps attendance item column keys for the current query. Only clicks on
        // one of those columns build the item filter below.
        Map<String, String> attitemMap = (Map)AttReportService.getAttItemAndColumnMap(getQueryParam()).get("attiem");
        if (attitemMap.containsKey(fieldName)){
            DynamicObject rowData = event.getRowData();
            FilterInfo filterInfo = new FilterInfo();
            Object perAttPeriodId = rowData.get("perattperiodid");
            // The period filter is added only when the row has a period id whose text is not
            // empty. Otherwise the detail query is not limited to a period.
            if (perAttPeriodId != null && !"".equals(String.valueOf(perAttPeriodId))) {
                filterInfo.addFilterItem("con_attperiod", perAttPeriodId);
            }
            long attFileId = rowData.getLong("attfileid");
            // A file id of 0 ends handling silently, with no page and no tip shown.
            if (attFileId == 0) {
                return;
            }
            filterInfo.addFilterItem("con_attperson", attFileId);
            // attIdDel derives the item value from the column key, so each item column drills into
            // its own item.
            filterInfo.addFilterItem("con_attitem", AttReportService.attIdDel(fieldName));
            filterInfo.addFilterItem("con_attmain", rowData.get("id"));
            filterInfo.addFilterItem("con_org", rowData.get("orgid.id"));
            AttRecordFilterGridUtils.concatArchiveCondition(this.getView(), filterInfo);
            // hasData checks wtte_atttotaldetail against the assembled filter. The record sum page
            // opens only when a match exists, and otherwise a tip explains that the item was not
            // generated.
            if (hasData(filterInfo, "wtte_atttotaldetail", false)) {
                AttRecordService.genShowRecordSum(this.getView(), filterInfo);
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("考勤核算未生成此项目，无法跳转。",
                        "RecordSumDayListRFPlugin_3", "wtc-wtte-formplugin", new Object[0]));
            }

        }
    }

    /**
     * 跳转评奖详情页面
     */
    private void genShowDetails() {
        // All three values come from viewDetailsRow as set by the last viewDetails click. The
        // period id is read from attperattperiodpk.
        long employeeId = viewDetailsRow.getLong("employeeid");
        long attPeriodIdPk = viewDetailsRow.getLong("attperattperiodpk");
        long attFileId = viewDetailsRow.getLong("attfileid");
        FormShowParameter formShowParameter = DataBaseEditService.getFormShowParameter("wtte_evadetails", ShowType.MainNewTabPage);
        formShowParameter.setCustomParam("personid", employeeId);

        formShowParameter.setCustomParam("CUS_PARAM_PERIOD_ID", attPeriodIdPk);
        formShowParameter.setCustomParam("CUS_PARAM_CURRENT_ATT_FILE_BO_ID", attFileId);
        // Passes the file ids cached from the current query result, as filled in by
        // afterProcessRowData.
        formShowParameter.setCustomParam("CUS_PARAM_ASC_VISIBLE_ATT_FILE_BO_ID", getCacheFileBoId());
        this.getView().showForm(formShowParameter);
    }
    /**
     * 点击单元格跳转
     * @param event 当前点击行的信息
     */
    private void showPageAttrecord(HyperLinkClickEvent event) {
        DynamicObject row = event.getRowData();
        ReportShowParameter reportShowParameter = new ReportShowParameter();
        reportShowParameter.setFormId("wtte_dailydetailslist");
        FilterInfo filterInfo = new FilterInfo();
        // The row's period begin and end dates become the ownership date range of the daily detail
        // report.
        filterInfo.addFilterItem("owndatestart", row.get("perperiodbegindate"));
        filterInfo.addFilterItem("owndateend", row.get("perperiodenddate"));
        // 处理档案、支持多人员和业务组织
        AttRecordService.setAttFileF7Data(row, filterInfo);
        // The daily detail filter carries frozen and lock as "0", alongside the file data set by
        // setAttFileF7Data.
        filterInfo.addFilterItem("frozen", "0");
        filterInfo.addFilterItem("lock", "0");
        AttRecordFilterGridUtils.concatArchiveCondition(this.getView(), filterInfo);

        ReportQueryParam queryParam = new ReportQueryParam();
        queryParam.setFilter(filterInfo);
        reportShowParameter.setQueryParam(queryParam);
        // The daily report opens in a new main tab with the prepared query, rather than waiting
        // for the user to search.
        reportShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(reportShowParameter);
    }

    @Override
    public void afterQuery(ReportQueryParam queryParam) {
        super.afterQuery(queryParam);
        // These buttons are shown after every query, so they appear once data has been loaded.
        this.getView().setVisible(true, "notevaperson", "frozenbutton", "lockbutton", "storagebutton", "exportexcel", "refresh", "close");
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String operateKey = args.getOperateKey();
        switch (operateKey){
            case "notevaperson":
                notEvaPerson();
                break;
            case "displayscheme":
                ListShowParameter schemeList = DataBaseEditService.getListShowParameter("wtte_persumscheme", null, ShowType.MainNewTabPage);
                this.getView().showForm(schemeList);
                break;
            case "viewdetails":
                // Relies on viewDetailsRow having been set by the viewDetails hyperlink just
                // before this operation was invoked.
                genShowDetails();
                break;
            default:
                break;
        }
    }

    /**
     * 跳转未评奖人员列表页面
     */
    private void notEvaPerson(){
        ListShowParameter notEvaPersonList = DataBaseEditService.getListShowParameter("wtte_notevaquerylist", null, ShowType.MainNewTabPage);
        // The filters come from getQFilters, which adds the ownership dates to the superclass map.
        packUpNotEvaPersonListCustomParam(notEvaPersonList,getQFilters());
        this.getView().showForm(notEvaPersonList);
    }
    @Override
    public Map<String, Object> getQFilters() {
        // Reads from the view's applied query parameter, so the dates are those of the last query,
        // not of unsaved edits in the filter panel.
        FilterInfo filterInfo = this.getView().getQueryParam().getFilter();
        Map<String, Object> resMap = super.getQFilters();
        resMap.put("owndatestart", filterInfo.getDate("owndatestart"));
        resMap.put("owndateend", filterInfo.getDate("owndateend"));
        return resMap;
    }

    /**
     * 按期间范围过滤档案
     * @return 获取归属日期和考勤期间的交集
     */
    @Override
    protected AttFileF7DateScope getAttFileF7DateScope() {
        // Resolves the file picker date scope from the chosen filters. For example, period Jan
        // 1–31 with dates Jan 15–Feb 10 gives Jan 15 start of day to Jan 31 end of day. A period
        // alone gives its own bounds, and both dates alone give those dates. Non-overlapping
        // inputs, or only one date with no period, give null.
        DynamicObject period = this.getModel().getDataEntity().getDynamicObject("attperiodentry");
        Date start = this.getModel().getDataEntity().getDate("owndatestart");
        if(start != null){
            // Start is moved to the start of its day and end to the last moment of its day, so
            // whole days compare against the period bounds.
            start = WTCDateUtils.getZeroDate(start);
        }
        Date end = this.getModel().getDataEntity().getDate("owndateend");
        if(end != null){
            end = WTCDateUtils.getDayLastDate(end);
        }
        if(period != null && start != null && end != null){
            Date pStart = WTCDateUtils.getZeroDate(period.getDate("begindate"));
            Date pEnd = WTCDateUtils.getDayLastDate(period.getDate("enddate"));
            // When hasIntersectionLCRC finds no overlap, the method returns null instead of a
            // scope.
            boolean hasIntersectionLCRC = WTCDateUtils.hasIntersectionLCRC(pStart, pEnd, start, end);
            if(hasIntersectionLCRC){
                // The intersection takes the later of the two starts and the earlier of the two
                // ends.
                Date startDate = pStart.after(start)?pStart:start;
                Date endDate = pEnd.before(end)?pEnd:end;
                return new AttFileF7DateScope(startDate, endDate, true);
            }
            return null;
        }else if(period != null){
            Date pStart = WTCDateUtils.getZeroDate(period.getDate("begindate"));
            Date pEnd = WTCDateUtils.getDayLastDate(period.getDate("enddate"));
            return new AttFileF7DateScope(pStart, pEnd, true);
        }else if(start != null && end != null){
            return new AttFileF7DateScope(start, end ,true);
        }
        return null;
    }

    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        super.propertyChanged(propertyChangedArgs);
        String name = propertyChangedArgs.getProperty().getName();
        // clearViewKey runs for every changed property, before the date-specific checks below.
        AttRecordUtils.clearViewKey(name,this.getModel());
        switch (name) {
            case "owndatestart":
                // Both date fields call the same check, and the changed field's name tells it
                // which side was edited.
                AttRecordUtils.checkOwnDate("owndatestart", "owndateend", this.getView(),name);
                break;
            case "owndateend":
                AttRecordUtils.checkOwnDate("owndatestart", "owndateend", this.getView(), name);
                break;
            default:
                break;
        }
    }

    public Integer resetDataCount() {
        ReportList reportListAp = this.getControl("reportlistap");
        // Reads sumCount from the report list's current query parameter. The result is null when
        // it is absent, and parseInt throws if its text is not a number.
        Object sumCount = reportListAp.getAbstractReportModel().getReportQueryParam().getCustomParam().get("sumCount");
        return null != sumCount ? Integer.parseInt(sumCount.toString()) : null;
    }
}
