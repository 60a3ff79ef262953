/*
 * The import and export work of the revision bills (trim, move and reset). On import each bill's
 * entry rows get their attendance file and attendance items from their numbers, the rows their item's
 * unit, and the bill its revision range from the rows' dates; a number that matches nothing, or a move
 * between items of different units, is written to the import log against the bill's rows. On export
 * the rows show their item's unit and the bills the range of their rows.
 */
package kd.wtc.wtte.business.revision;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.expt.common.plugin.AfterQueryDataEventArgs;
import kd.hr.expt.common.plugin.BeforeWriteDataEventArgs;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.wtc.wtbs.business.bill.BillImportExportService;
import kd.wtc.wtte.business.utils.RevisionHelp;
import kd.wtc.wtte.common.constants.RevisionCommonConstants;

public final class RevisionHRImportHelper implements RevisionCommonConstants {
    private RevisionHRImportHelper() {
    }

    /**
     * Sets each entry row's attendance file (its current version) from the file's number. Bills whose
     * rows the log already holds as errors are skipped; without a log, a number that matches nothing is
     * left as it is, with one, it is logged against the bill's rows.
     */
    public static void setAttByNum(List<ImportBillData> list, ImportLog importLog, Set<Integer> errorRowNumber) {
        setByNumber(list, importLog, errorRowNumber, "wtp_attfilebase", "attfilebase",
                RevisionKDStringHelper::attFileNotExist);
    }

    /**
     * Sets each entry row's attendance items (their current version) from their numbers and the row's
     * unit (itemunit) from its item. On a move bill (the entity of the form moving one item to another)
     * the item moved to must have the same unit, else the bill's rows are logged.
     */
    public static void handlerEntryAttItemUnit(List<ImportBillData> list, ImportLog importLog, String entityId) {
        Set<Integer> errorRowNumber = BillImportExportService.getImportErrorRowNumber(importLog);
        boolean move = RevisionViewService.MOVE_ITEM_SET.contains(entityId);
        Map<String, DynamicObject> items = setByNumber(list, importLog, errorRowNumber, "wtbd_attitem",
                move ? "attitem,attitemto" : "attitem", RevisionKDStringHelper::attItemNotExist);
        for (ImportBillData billData : list) {
            if (errorRowNumber.contains(billData.getStartIndex())) {
                continue;
            }
            for (JSONObject entry : entries(billData.getData().getJSONObject(billData.getMainEntityId()))) {
                DynamicObject item = items.get(number(entry.get("attitem")));
                if (item == null) {
                    continue;
                }
                entry.put("itemunit", item.getString("unit"));
                DynamicObject itemTo = move ? items.get(number(entry.get("attitemto"))) : null;
                if (itemTo != null && !Objects.equals(item.getString("unit"), itemTo.getString("unit"))) {
                    importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),
                            RevisionKDStringHelper.notSameUnit());
                }
            }
        }
    }

    /**
     * Sets the bill's revision range (revisionstartdate, revisionenddate) to the earliest start and the
     * latest end of its rows that have both dates; a bill in error, or without such a row, keeps its own.
     */
    public static void setMaxAndMinDutyDateToBill(JSONObject bill, Set<Integer> errorRowNumber) {
        if (bill == null || errorRowNumber != null && errorRowNumber.contains(bill.getInteger("$excelIndex"))) {
            return;
        }
        Date[] range = range(entries(bill), entry -> entry.getDate("startdate"), entry -> entry.getDate("enddate"));
        if (range != null) {
            bill.put("revisionstartdate", range[0]);
            bill.put("revisionenddate", range[1]);
        }
    }

    /** Each queried bill's rows show the unit of their (first) attendance item, as the bill's form does. */
    public static void handleExportQueryData(AfterQueryDataEventArgs args) {
        for (DynamicObject bill : args.getDataList()) {
            Object entries = bill.get(ENTRY_ENTITY);
            if (!(entries instanceof DynamicObjectCollection)) {
                continue;
            }
            for (DynamicObject entry : (DynamicObjectCollection) entries) {
                entry.set("itemunit", RevisionHelp.getAttItemUnit(entry));
            }
        }
    }

    /** Each bill to be written shows the revision range of its rows, as the import sets it. */
    public static void handleExportWriteData(BeforeWriteDataEventArgs args) {
        for (DynamicObject bill : args.getDataList()) {
            Object entries = bill.get(ENTRY_ENTITY);
            Date[] range = entries instanceof DynamicObjectCollection ? range((DynamicObjectCollection) entries,
                    entry -> entry.getDate("startdate"), entry -> entry.getDate("enddate")) : null;
            if (range != null) {
                bill.set("revisionstartdate", range[0]);
                bill.set("revisionenddate", range[1]);
            }
        }
    }

    /**
     * Looks up the numbers that the rows' fields (comma-separated) hold as {number: ...} among the current
     * versions of the entity, puts each found id into its field, and logs each number found nowhere
     * against the bill's rows when a log is given. Gives the found rows by number.
     */
    private static Map<String, DynamicObject> setByNumber(List<ImportBillData> list, ImportLog importLog,
            Set<Integer> errorRowNumber, String entity, String fields, Function<String, String> notExist) {
        List<String> keys = Arrays.asList(fields.split(","));
        List<ImportBillData> billDatas = list.stream().filter(billData -> errorRowNumber == null
                || !errorRowNumber.contains(billData.getStartIndex())).collect(Collectors.toList());
        Set<String> numbers = billDatas.stream()
                .flatMap(billData -> entries(billData.getData().getJSONObject(billData.getMainEntityId())).stream())
                .flatMap(entry -> keys.stream().map(key -> number(entry.get(key)))).filter(Objects::nonNull)
                .collect(Collectors.toSet());
        Map<String, DynamicObject> found = numbers.isEmpty() ? new HashMap<>()
                : Arrays.stream(new HRBaseServiceHelper(entity).query("id,number,unit", new QFilter[]{
                    new QFilter("number", "in", numbers), new QFilter("iscurrentversion", "=", true)}))
                .collect(Collectors.toMap(row -> row.getString("number"), row -> row, (a, b) -> b));
        for (ImportBillData billData : billDatas) {
            for (JSONObject entry : entries(billData.getData().getJSONObject(billData.getMainEntityId()))) {
                for (String key : keys) {
                    String number = number(entry.get(key));
                    if (number == null) {
                        continue;
                    }
                    if (found.containsKey(number)) {
                        entry.getJSONObject(key).put("id", found.get(number).getLong("id"));
                    } else if (importLog != null) {
                        importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(),
                                billData.getEndIndex(), notExist.apply(number));
                    }
                }
            }
        }
        return found;
    }

    /** The entry rows of the bill's JSON; none for a bill without them. */
    private static List<JSONObject> entries(JSONObject bill) {
        JSONArray entries = bill == null ? null : bill.getJSONArray(ENTRY_ENTITY);
        List<JSONObject> rows = new ArrayList<>();
        if (entries != null) {
            for (int i = 0; i < entries.size(); i++) {
                rows.add(entries.getJSONObject(i));
            }
        }
        return rows;
    }

    /** The number of a reference given as {number: ...}, or null. */
    private static String number(Object reference) {
        return reference instanceof Map && ((Map<?, ?>) reference).get("number") != null
                ? ((Map<?, ?>) reference).get("number").toString() : null;
    }

    /** The earliest start and the latest end of the rows that have both, or null when none has. */
    private static <T> Date[] range(List<T> rows, Function<T, Date> start, Function<T, Date> end) {
        Date[] range = null;
        for (T row : rows) {
            Date startDate = start.apply(row);
            Date endDate = end.apply(row);
            if (startDate == null || endDate == null) {
                continue;
            }
            if (range == null) {
                range = new Date[]{startDate, endDate};
            }
            range[0] = startDate.before(range[0]) ? startDate : range[0];
            range[1] = endDate.after(range[1]) ? endDate : range[1];
        }
        return range;
    }
}
