// Stand-in for the platform's form utilities: opens a form of an application from a view.
package kd.wtc.wtbs.business.util;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

public final class WtbsBusinessUtils {
    private WtbsBusinessUtils() {
    }

    /** Shows the form from the view; permission checks allow. */
    public static void openTargetFormView(IFormView view, FormShowParameter parameter, String appId) {
        view.showForm(parameter);
    }

    /** Shows the menu's form of the application in a new tab; permission checks allow. */
    public static void openMenu(IFormView view, String formId, String appId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setAppId(appId);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(parameter);
    }
}
