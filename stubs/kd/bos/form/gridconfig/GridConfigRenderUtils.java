// Stand-in for the host platform's grid configuration renderer: a visible row per column that the form's
// layout gives its entry grid (forms.properties: formId.entryKey.fields).
package kd.bos.form.gridconfig;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.operate.GridConfigurationRow;
import kd.bos.form.IFormView;
import kd.bos.host.Metadata;

public final class GridConfigRenderUtils {
    private GridConfigRenderUtils() {
    }

    public static List<GridConfigurationRow> getFieldApInfo(IFormView view, String formId, String entryKey) {
        List<GridConfigurationRow> rows = new ArrayList<>();
        for (String field : Metadata.entryFields(formId, entryKey)) {
            GridConfigurationRow row = new GridConfigurationRow();
            row.setFieldKey(field);
            rows.add(row);
        }
        return rows;
    }
}
