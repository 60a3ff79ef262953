// Stand-in for the host platform's import log: the row errors of each sheet, by row index.
package kd.hr.impt.common.dto;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.hr.hies.common.dto.WriteRowLogParam;

public class ImportLog {
    private final Map<String, Map<Integer, ImportRowErrorLog>> rowErrors = new ConcurrentHashMap<>();

    public Map<String, Map<Integer, ImportRowErrorLog>> getRowErrors() {
        return rowErrors;
    }

    /** Writes the message against every sheet row from startIndex to endIndex. */
    public void writeRowLog(String sheetName, int startIndex, int endIndex, String message) {
        Map<Integer, ImportRowErrorLog> sheet = rowErrors.computeIfAbsent(sheetName, k -> new ConcurrentHashMap<>());
        for (int i = startIndex; i <= endIndex; i++) {
            sheet.computeIfAbsent(i, k -> new ImportRowErrorLog()).getMessages().add(message);
        }
    }

    /** Writes the parameter's message against its sheet rows. */
    public void writeRowLog(WriteRowLogParam param) {
        writeRowLog(param.getSheetName(), param.getStartIndex(), param.getEndIndex(), param.getMessage());
    }
}
