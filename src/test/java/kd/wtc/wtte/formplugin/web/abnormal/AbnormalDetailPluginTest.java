/*
 * Tests the exception push detail form (wtte_expushdetail), which shows its info parameter as a
 * label's text and puts its exinfo parameter into the exinfo field.
 */
package kd.wtc.wtte.formplugin.web.abnormal;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.mvc.form.FormView;

public class AbnormalDetailPluginTest {
    @Test
    public void theDetailIsFilledFromInfoAndExInfo() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtte_expushdetail");
        parameter.setCustomParam("info", "Late arrival");
        parameter.setCustomParam("exinfo", "E100 was late on 2026-12-01");
        FormView view = FormView.open(parameter);
        // The info text lands on a label control, not in the model, so it is read through the
        // control.
        assertEquals("Late arrival", view.<Label>getControl("info").getText());
        assertEquals("E100 was late on 2026-12-01", view.getModel().getValue("exinfo"));
    }
}
