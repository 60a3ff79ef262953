/*
 * Shows the text from the "tips" custom parameter in the form's label before data binding.
 */
package kd.wtc.wtte.formplugin.web.attcalculate;

import java.util.EventObject;

import kd.bos.form.control.Label;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * 文本提示配置
 */
public final class ReCalculateTipsPlugin extends HRDynamicFormBasePlugin {

    private static final String LABELAP = "labelap";

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        String tips = getView().getFormShowParameter().getCustomParam("tips");
        Label label = this.getControl(LABELAP);
        // The label keeps its designed text when the control is missing or "tips" is null or
        // empty.
        if(label != null && HRStringUtils.isNotEmpty(tips)) {
            label.setText(tips);
        }
    }
}
