// Stand-in for the host platform's report list control: its hyperlink listeners and its model.
package kd.bos.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.report.AbstractReportListModel;
import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickListener;

/**
 * Keeps hyperlink listeners in the order added and one list model made with the control.
 */
public class ReportList extends Control {
    private final List<HyperLinkClickListener> hyperClickListeners = new ArrayList<>();
    private final AbstractReportListModel reportModel = new AbstractReportListModel();

    public ReportList(String key) {
        super(key);
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperClickListeners.add(listener);
    }

    public List<HyperLinkClickListener> getHyperClickListeners() {
        return hyperClickListeners;
    }

    public AbstractReportListModel getAbstractReportModel() {
        return reportModel;
    }
}
