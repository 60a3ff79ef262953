/*
 * Opens the pages that the attendance record reports link to: the attendance file of a row, the
 * attendance records of a day or a period, and the record sums of a period. Each report opens in a
 * new tab with its query already filtered.
 */
package kd.wtc.wtte.business.viewcalsteps;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.report.ReportShowParameter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtte.common.utils.AttRecordFilterGridUtils;

/**
 * <p>考勤记录跳转服务</p>
 */
public final class AttRecordService {
    private static final String RECORD_REPORT = "wtte_recordreport";
    private static final String RECORD_SUM_REPORT = "wtte_recordsumreport";

    private AttRecordService() {
    }

    /**
     * 跳转考勤档案：以查看状态打开所点行的档案版本，关闭时回调插件
     */
    public static void genShowAttFilePage(final AbstractFormPlugin plugin, final HyperLinkClickEvent event,
            final IFormView view) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("wtp_attfilebase");
        parameter.setPkId(event.getRowData().getLong("attfilevid"));
        parameter.setStatus(OperationStatus.VIEW);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setCloseCallBack(new CloseCallBack(plugin, "attfilepage"));
        view.showForm(parameter);
    }

    /**
     * 跳转日考勤记录：所点期间汇总行的档案在其期间内每天的考勤记录
     */
    public static void genShowDailyRecord(final HyperLinkClickEvent event, final IFormView view) {
        DynamicObject row = event.getRowData();
        FilterInfo filterInfo = new FilterInfo();
        filterInfo.addFilterItem("con_attperson", row.getLong("attfileid"));
        filterInfo.addFilterItem("con_begindate", row.get("perperiodbegindate"));
        filterInfo.addFilterItem("con_enddate", row.get("perperiodenddate"));
        filterInfo.addFilterItem("con_org", row.get("orgid.id"));
        AttRecordFilterGridUtils.concatArchiveCondition(view, filterInfo);
        genShowRecord(view, filterInfo);
    }

    /**
     * 跳转考勤记录报表
     */
    public static void genShowRecord(final IFormView view, final FilterInfo filterInfo) {
        showReport(view, RECORD_REPORT, filterInfo);
    }

    /**
     * 跳转考勤记录汇总报表
     */
    public static void genShowRecordSum(final IFormView view, final FilterInfo filterInfo) {
        showReport(view, RECORD_SUM_REPORT, filterInfo);
    }

    /**
     * Puts the row's attendance file version into the file filter ("attperinf", which takes
     * several) and its organisation into "con_org", each as its stored row, so the report opened
     * with the filter shows them chosen.
     */
    public static void setAttFileF7Data(final DynamicObject row, final FilterInfo filterInfo) {
        DynamicObjectCollection attFiles = new DynamicObjectCollection();
        DynamicObject attFile = new HRBaseServiceHelper("wtp_attfilebase").queryOne(row.getLong("attfilevid"));
        if (attFile != null) {
            attFiles.add(attFile);
        }
        filterInfo.addFilterItem("attperinf", attFiles);
        filterInfo.addFilterItem("con_org", new HRBaseServiceHelper("bos_org").queryOne(row.get("orgid.id")));
    }

    private static void showReport(final IFormView view, final String formId, final FilterInfo filterInfo) {
        ReportShowParameter parameter = new ReportShowParameter();
        parameter.setFormId(formId);
        ReportQueryParam queryParam = new ReportQueryParam();
        queryParam.setFilter(filterInfo);
        parameter.setQueryParam(queryParam);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(parameter);
    }
}
