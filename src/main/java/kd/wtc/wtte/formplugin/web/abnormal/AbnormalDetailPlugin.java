/*
 * Fills the push-record detail form from the custom params info and exinfo passed in by the
 * opener, after the base new-data handling.
 */
package kd.wtc.wtte.formplugin.web.abnormal;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * <p>异常推送记录详情</p>
 */
public final class AbnormalDetailPlugin extends HRDynamicFormBasePlugin {

    @Override
    public void afterCreateNewData(final EventObject eventObject) {
        super.afterCreateNewData(eventObject);
        FormShowParameter showParameter = getView().getFormShowParameter();
        // 设置标题信息
        String info = showParameter.getCustomParam("info");
        String exInfo = showParameter.getCustomParam("exinfo");
        // info becomes the display text of a label control, while exinfo is written into the model
        // field of the same name.
        Label caption = this.getControl("info");
        caption.setText(info);
        this.getModel().setValue("exinfo", exInfo);
    }
}
