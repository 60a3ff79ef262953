/*
 * Opening wtte_frozeninfo with a start date, end date and name as custom parameters is expected to
 * show each one as the text of its same-named label.
 */
package kd.wtc.wtte.formplugin.web.accountinfo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;

public class AttFrozenInfoPluginTest {
    @Test
    public void theFreezeDetailsAreShownAsLabels() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtte_frozeninfo");
        parameter.setCustomParam("startdate", "2026-11-01");
        parameter.setCustomParam("enddate", "2026-11-30");
        parameter.setCustomParam("frozenname", "November close");
        FormView view = FormView.open(parameter);
        assertEquals("2026-11-01", view.getControlMetadata("startdate").get("text"));
        assertEquals("2026-11-30", view.getControlMetadata("enddate").get("text"));
        assertEquals("November close", view.getControlMetadata("frozenname").get("text"));
        // No frozentime parameter is passed, and the label is expected to hold the four-letter
        // text "null".
        assertEquals("null", view.getControlMetadata("frozentime").get("text"));
    }
}
