/*
 * Opens the recalculation tips form with a tips custom parameter. It checks that the label shows a
 * non-empty tip as given, and that an empty or missing tip leaves the label's text null.
 */
package kd.wtc.wtte.formplugin.web.attcalculate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.mvc.form.FormView;

public class ReCalculateTipsPluginTest {
    private static String open(String tips) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtte_recalculatetips");
        parameter.setCustomParam("tips", tips);
        return FormView.open(parameter).<Label>getControl("labelap").getText();
    }

    @Test
    public void theLabelShowsTheTipsOrKeepsItsText() {
        assertEquals("Recalculate 3 people?", open("Recalculate 3 people?"));
        // An empty tip and a null tip give the same result: the label gets no text.
        assertNull(open(""));
        assertNull(open(null));
    }
}
