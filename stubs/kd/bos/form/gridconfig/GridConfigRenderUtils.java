// Stand-in for the host platform's grid configuration renderer: the columns of an entry as the form's
// metadata lays them out (formId.entry.key=fields).
package kd.bos.form.gridconfig;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.operate.GridConfigurationRow;
import kd.bos.form.IFormView;
import kd.bos.host.Metadata;

public final class GridConfigRenderUtils {
    private GridConfigRenderUtils() {
    }

    public static List<GridConfigurationRow> getFieldApInfo(IFormView view, String formId, String entryKey) {
        return Metadata.entryFields(formId, entryKey).stream().map(GridConfigurationRow::new)
                .collect(Collectors.toList());
    }
}
