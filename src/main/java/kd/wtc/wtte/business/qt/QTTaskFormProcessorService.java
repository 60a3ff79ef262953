/*
 * Handles what a page learns when the progress dialog of a quota calculation task (wtte_qttie)
 * closes: as for an attendance calculation task, the user is told how the task whose id the page
 * cache holds stands.
 */
package kd.wtc.wtte.business.qt;

import kd.bos.form.IFormView;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.wtc.wtte.business.attcalculate.TieTaskFormProcessorService;

public class QTTaskFormProcessorService {

    /**
     * Shows the state of the quota task once: a form (isForm) as a tip notification, a list as a
     * message box.
     */
    public static void handleMsg4callback(HRPageCache cache, IFormView view, boolean isForm) {
        TieTaskFormProcessorService.handleMsg4callback(cache, view, isForm, "wtte_qttie");
    }
}
