// Stand-in for the platform's attendance-file pages: shows a file version's detail.
package kd.wtc.wtbs.business.web.file;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;

public final class AttFileBusiness {
    private AttFileBusiness() {
    }

    /**
     * Shows the file version (wtp_attfilebase) in view mode in a new tab; with an action id, its closing calls the
     * plug-in back.
     */
    public static void showAttFileDetailForm(IFormView view, AbstractFormPlugin plugin, String actionId, long attFileId) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("wtp_attfilebase");
        parameter.setPkId(attFileId);
        parameter.setStatus(OperationStatus.VIEW);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        if (actionId != null) {
            parameter.setCloseCallBack(new CloseCallBack(plugin, actionId));
        }
        view.showForm(parameter);
    }
}
