/*
 * Names the attendance item columns of the attendance record reports and reads the columns of a
 * report query back. An item column is keyed by the item's id behind a fixed prefix, so the key
 * names its item.
 */
package kd.wtc.wtte.business.attreport;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.report.ReportQueryParam;

/**
 * <p>考勤报表列服务</p>
 */
public final class AttReportService {
    /**
     * Prefix of an attendance item column; also the source type of item columns in "fieldList".
     */
    private static final String ATT_ITEM = "attiem";

    private AttReportService() {
    }

    /**
     * 考勤项目id转列标识
     *
     * @param attItemId 考勤项目id
     * @return 列标识，如 attiem1001
     */
    public static String attIdApp(final long attItemId) {
        return ATT_ITEM + attItemId;
    }

    /**
     * 列标识转考勤项目id
     *
     * @param column 考勤项目列标识
     * @return 考勤项目id
     */
    public static Long attIdDel(final String column) {
        return Long.valueOf(column.substring(ATT_ITEM.length()));
    }

    /**
     * Groups the columns of the query's "fieldList" by their source type, each group mapping a
     * column's number to its name. The "attiem" group, the attendance item columns, is always
     * present, empty before any query.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> getAttItemAndColumnMap(final ReportQueryParam queryParam) {
        Map<String, Object> columnMap = new LinkedHashMap<>(4);
        columnMap.put(ATT_ITEM, new LinkedHashMap<String, String>(16));
        Map<String, Map<String, Object>> fieldList = queryParam == null ? null
                : (Map<String, Map<String, Object>>) queryParam.getCustomParam().get("fieldList");
        if (fieldList == null) {
            return columnMap;
        }
        for (Map<String, Object> column : fieldList.values()) {
            Map<String, String> group = (Map<String, String>) columnMap.computeIfAbsent(
                    String.valueOf(column.get("fieldSourceType")), key -> new LinkedHashMap<String, String>(16));
            group.put(String.valueOf(column.get("number")), (String) column.get("name"));
        }
        return columnMap;
    }
}
