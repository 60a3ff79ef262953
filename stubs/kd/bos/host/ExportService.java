// Stand-in for the host platform's export service. Its static run is the host's part for exports: it
// queries the rows, hands them to an export plug-in's hooks and gives back the rows it would write.
package kd.bos.host;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.expt.common.plugin.AfterQueryDataEventArgs;
import kd.hr.expt.common.plugin.BeforeWriteDataEventArgs;
import kd.hr.expt.common.plugin.HRExportPlugin;

public final class ExportService {
    private ExportService() {
    }

    /**
     * Host's part: exports the comma-separated fields of the entity's rows that pass the filters. Fires
     * afterQueryData with the queried rows, then beforeWriteData with them, and returns them as they would be written to the sheet.
     */
    public static List<DynamicObject> run(String entityName, HRExportPlugin plugin, String fields,
            QFilter... filters) {
        List<DynamicObject> rows = Store.query(entityName, Store.fields(fields), filters);
        plugin.afterQueryData(new AfterQueryDataEventArgs(rows));
        plugin.beforeWriteData(new BeforeWriteDataEventArgs(rows));
        return rows;
    }
}
