// Stand-in for the platform's bill import and export service: reads the import log.
package kd.wtc.wtbs.business.bill;

import java.util.HashSet;
import java.util.Set;

import kd.hr.impt.common.dto.ImportLog;

public final class BillImportExportService {
    private BillImportExportService() {
    }

    /** The sheet rows that the log holds an error for, over all sheets. */
    public static Set<Integer> getImportErrorRowNumber(ImportLog importLog) {
        Set<Integer> rows = new HashSet<>();
        importLog.getRowErrors().values().forEach(sheet -> rows.addAll(sheet.keySet()));
        return rows;
    }
}
