// Stand-in for the platform's form utilities: opens a form of an application from a view.
package kd.wtc.wtbs.business.util;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

public final class WtbsBusinessUtils {
    private WtbsBusinessUtils() {
    }

    /** Shows the form from the view; permission checks allow. */
    public static void openTargetFormView(IFormView view, FormShowParameter parameter, String appId) {
        view.showForm(parameter);
    }
}
