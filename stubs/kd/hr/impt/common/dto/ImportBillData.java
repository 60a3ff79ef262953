// Stand-in for the host platform's imported row: the row JSON under the entity name and its sheet rows.
package kd.hr.impt.common.dto;

import com.alibaba.fastjson.JSONObject;

public class ImportBillData {
    private final String sheetName;
    private final int startIndex;
    private final int endIndex;
    private final JSONObject data;

    public ImportBillData(String sheetName, int startIndex, int endIndex, JSONObject data) {
        this.sheetName = sheetName;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.data = data;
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

    public JSONObject getData() {
        return data;
    }

    /** The entity whose JSON the row holds under its name: the stand-in names each sheet after it. */
    public String getMainEntityId() {
        return sheetName;
    }
}
