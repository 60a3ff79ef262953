// Stand-in for the host platform's row-log parameter: the sheet rows an import error is written against.
package kd.hr.hies.common.dto;

public class WriteRowLogParam {
    private final String sheetName;
    private final int startIndex;
    private final int endIndex;
    private final int index;
    private final int column;
    private final String message;

    public WriteRowLogParam(String sheetName, int startIndex, int endIndex, int index, int column, String message) {
        this.sheetName = sheetName;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.index = index;
        this.column = column;
        this.message = message;
    }

    public String getSheetName() {
        return sheetName;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public String getMessage() {
        return message;
    }
}
