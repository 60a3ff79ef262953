/*
 * Supports the quota calculation pages. A quota calculation runs under a plan whose account mode
 * is the generation chain ("A"), the deduction chain ("B") or the full chain ("C"); the page that
 * starts a generation offers the plans of the first and the last. The calculation log of a task
 * is the quota calculation task view (wtte_qtcaldetail), opened on one of its tabs.
 */
package kd.wtc.wtte.business.qt;

import java.util.Arrays;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;

public class QTCalculateService {

    /**
     * Passes the plans whose account mode is the generation chain or the full chain.
     */
    public static QFilter filterAccountModeOfGenChainAndFullChain() {
        return new QFilter("accountmode", "in", Arrays.asList("A", "C"));
    }

    /**
     * Opens the task view of the task on the tab, in a new main tab of the view, titled with the
     * calculation's version; the view reads taskid, accountmode, tabKey and calVersion.
     */
    public static void showQTCalculateLog(long taskId, String accountMode, String tabKey, String version,
            IFormView view) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtte_qtcaldetail");
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setCaption(ResManager.loadKDString("定额核算记录-%s", "QTCalculateService_0",
                "wtc-wtte-business", new Object[]{version}));
        parameter.setCustomParam("taskid", taskId);
        parameter.setCustomParam("accountmode", accountMode);
        parameter.setCustomParam("tabKey", tabKey);
        parameter.setCustomParam("calVersion", version);
        view.showForm(parameter);
    }
}
