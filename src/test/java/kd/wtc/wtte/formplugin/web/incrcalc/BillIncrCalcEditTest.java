/*
 * Opens the bill incremental-calculation log form. It checks that the form's first plugin is bound
 * to the opened view and that the model's entity type takes the form id as its name.
 */
package kd.wtc.wtte.formplugin.web.incrcalc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;

public class BillIncrCalcEditTest {
    @Test
    public void theFormOpensWithItsPlugin() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtte_billincrcalclog");
        FormView view = FormView.open(parameter);
        assertEquals(view, view.getPlugins().get(0).getView());
        assertEquals("wtte_billincrcalclog", view.getModel().getDataEntity().getDataEntityType().getName());
    }
}
