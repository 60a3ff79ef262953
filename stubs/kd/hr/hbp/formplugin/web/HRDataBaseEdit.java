// Stand-in for the host platform's HR bill plug-in base: hiding controls.
package kd.hr.hbp.formplugin.web;

import kd.bos.bill.AbstractBillPlugIn;

public class HRDataBaseEdit extends AbstractBillPlugIn {
    protected void hide(String... keys) {
        getView().setVisible(false, keys);
    }
}
