// Stand-in for the host platform's report list model: the query parameter of the list's last query.
package kd.bos.entity.report;

public class AbstractReportListModel {
    private ReportQueryParam reportQueryParam = new ReportQueryParam();

    public ReportQueryParam getReportQueryParam() {
        return reportQueryParam;
    }

    public void setReportQueryParam(ReportQueryParam reportQueryParam) {
        this.reportQueryParam = reportQueryParam;
    }
}
