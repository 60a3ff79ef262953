// Stand-in for the host platform's report form view. Its static open is the host's part for reports: it
// opens the form with the plug-ins that its metadata names. search() runs a query as the host does:
// verifyQuery, beforeQuery, the query, processRowData, afterQuery. The query takes the rows of the report's
// entity (forms.properties: id.report) from the store, under the filter panel's values (id.filters) and with
// the fields of the "fieldList" custom parameter; it computes nothing more.
package kd.bos.mvc.report;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.host.Metadata;
import kd.bos.host.Store;
import kd.bos.mvc.form.ClientViewProxy;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.report.IReportView;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.plugin.AbstractReportFormPlugin;

public class ReportView extends FormView implements IReportView {
    private static final String REPORT_LIST = "reportlistap";

    private ReportQueryParam queryParam;
    private DynamicObjectCollection rows = new DynamicObjectCollection();

    protected ReportView(ReportShowParameter parameter) {
        super(parameter, parameter.getFormId());
        this.queryParam = parameter.getQueryParam();
    }

    /** Host's part: opens a report form with the plug-ins its metadata names. */
    public static ReportView open(ReportShowParameter parameter) {
        return (ReportView) new ReportView(parameter).start();
    }

    /**
     * Host's part: the user clicks search. The filter holds every field of the filter panel with its value
     * in the model. A plug-in's verifyQuery may refuse the query, and then nothing runs; the rows are the
     * report list's page.
     */
    public boolean search() {
        FilterInfo filter = new FilterInfo();
        for (String[] field : Metadata.reportFilters(getFormShowParameter().getFormId())) {
            filter.getFilterItems().add(new FilterItemInfo(field[0], getModel().getValue(field[0]), field[2]));
        }
        ReportQueryParam param = new ReportQueryParam();
        param.setFilter(filter);
        List<AbstractReportFormPlugin> plugins = getPlugins().stream().filter(AbstractReportFormPlugin.class::isInstance)
                .map(AbstractReportFormPlugin.class::cast).collect(Collectors.toList());
        for (AbstractReportFormPlugin plugin : plugins) {
            if (!plugin.verifyQuery(param)) {
                return false;
            }
        }
        queryParam = param;
        this.<ReportList>getControl(REPORT_LIST).getAbstractReportModel().setReportQueryParam(param);
        plugins.forEach(p -> p.beforeQuery(param));
        rows = query(param);
        plugins.forEach(p -> p.processRowData(REPORT_LIST, rows, param));
        plugins.forEach(p -> p.afterQuery(param));
        return true;
    }

    @SuppressWarnings("unchecked")
    private DynamicObjectCollection query(ReportQueryParam param) {
        List<QFilter> filters = new ArrayList<>();
        for (String[] field : Metadata.reportFilters(getFormShowParameter().getFormId())) {
            Object value = param.getFilter().getFilterItem(field[0]).getValue();
            if (field[1] == null || value == null || value instanceof Collection && ((Collection<?>) value).isEmpty()) {
                continue;
            }
            filters.add(new QFilter(field[1], value instanceof Collection ? "in" : field[2], value));
        }
        Object fieldList = param.getCustomParam().get("fieldList");
        List<String> fields = fieldList == null ? null : ((Map<String, Map<String, Object>>) fieldList).values()
                .stream().map(column -> String.valueOf(column.get("number"))).collect(Collectors.toList());
        return new DynamicObjectCollection(Store.query(Metadata.reportEntity(getFormShowParameter().getFormId()),
                fields, filters.toArray(new QFilter[0])));
    }

    /**
     * Host's part: the user clicks a column's link in a row of the report list. Rows are numbered as the
     * grid numbers them: 1 is the total row, the page's rows follow from 2.
     */
    public void clickHyperLink(int rowIndex, String fieldName) {
        DynamicObject rowData = rowIndex >= 2 ? rows.get(rowIndex - 2) : new DynamicObject(new DynamicObjectType(""));
        HyperLinkClickEvent event = new HyperLinkClickEvent(fieldName, rowIndex, rowData);
        for (HyperLinkClickListener listener : this.<ReportList>getControl(REPORT_LIST).getHyperClickListeners()) {
            listener.hyperLinkClick(event);
        }
    }

    /** Host's part: the user selects rows of the report list, numbered as clickHyperLink numbers them. */
    public void selectRows(Integer... rowIndexes) {
        ((ClientViewProxy) getService(IClientViewProxy.class)).setViewState(REPORT_LIST,
                Collections.singletonMap("selRows", Arrays.asList(rowIndexes)));
    }

    /** The rows of the report list's page, as the plug-ins left them. */
    public DynamicObjectCollection getReportData() {
        return rows;
    }

    @Override
    public ReportQueryParam getQueryParam() {
        return queryParam;
    }
}
