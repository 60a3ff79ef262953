/*
 * Supplies the localized texts of the revision bills and their batch pages. Each static method loads
 * one string from the wtc-wtte-business resources through ResManager by its resource key, with the
 * Chinese text as the default; leastOne, attFileEmpty, attFileMaxNumber, sealed, resetConflict and
 * rowError fill in their values, and getPersonFlexMessage names the file panel of a batch page.
 */
package kd.wtc.wtte.business.revision;

import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtte.common.enums.RevisionFunEnum;

/**
 * All methods are static and the class holds no state. Each method pairs its own key, from
 * RevisionKDStringHelper_0 to RevisionKDStringHelper_36, with a default text, so two methods given
 * one key would show one translation.
 */
public class RevisionKDStringHelper {
    /**
     * Shown by beforeF7Select when the file picker opens with no organisation on the bill, and by
     * openBatchPage before it builds the batch page's parameters.
     */
    public static String attOrgEmpty() {
        return ResManager.loadKDString("请先选择“考勤管理组织”。", "RevisionKDStringHelper_0", "wtc-wtte-business",
                new Object[0]);
    }

    public static String dateEmpty() {
        return ResManager.loadKDString("请先填写“开始日期”和“结束日期”。", "RevisionKDStringHelper_1", "wtc-wtte-business",
                new Object[0]);
    }

    /**
     * Shown by beforeF7Select when the current row lacks a start or an end date, on daily detail
     * and period bills alike, before either item picker opens. The picker is then cancelled.
     */
    public static String dailyDateEmpty() {
        return ResManager.loadKDString("请先选择日期范围，再选择考勤项目。", "RevisionKDStringHelper_2", "wtc-wtte-business",
                new Object[0]);
    }

    public static String periodTrimDateEmpty() {
        return ResManager.loadKDString("请先选择期间调整的日期，再选择考勤项目。", "RevisionKDStringHelper_3", "wtc-wtte-business",
                new Object[0]);
    }

    public static String periodMoveDateEmpty() {
        return ResManager.loadKDString("请先选择期间调班的日期，再选择考勤项目。", "RevisionKDStringHelper_4", "wtc-wtte-business",
                new Object[0]);
    }

    public static String periodResetDateEmpty() {
        return ResManager.loadKDString("请先选择期间重置的日期，再选择考勤项目。", "RevisionKDStringHelper_5", "wtc-wtte-business",
                new Object[0]);
    }

    public static String periodTrimDateAddPersonEmpty() {
        return ResManager.loadKDString("请先选择期间调整的日期，再添加人员。", "RevisionKDStringHelper_6", "wtc-wtte-business",
                new Object[0]);
    }

    public static String periodMoveDateAddPersonEmpty() {
        return ResManager.loadKDString("请先选择期间调班的日期，再添加人员。", "RevisionKDStringHelper_7", "wtc-wtte-business",
                new Object[0]);
    }

    public static String periodResetDateAddPersonEmpty() {
        return ResManager.loadKDString("请先选择期间重置的日期，再添加人员。", "RevisionKDStringHelper_8", "wtc-wtte-business",
                new Object[0]);
    }

    public static String emptyAttFile() {
        return ResManager.loadKDString("请添加人员或设置人员条件。", "RevisionKDStringHelper_9", "wtc-wtte-business",
                new Object[0]);
    }

    /**
     * The panel name comes from getPersonFlexMessage, so the one text names either the period or
     * the daily detail panel, depending on the form.
     */
    public static String attFileEmpty(String personFlex) {
        return ResManager.loadKDString("{0}中没有符合条件的考勤档案。", "RevisionKDStringHelper_10", "wtc-wtte-business",
                new Object[]{personFlex});
    }

    /**
     * maxNumber goes into {0} as a boxed Integer; how it is rendered is left to ResManager.
     */
    public static String attFileMaxNumber(int maxNumber) {
        return ResManager.loadKDString("考勤档案数量不能超过{0}条。", "RevisionKDStringHelper_11", "wtc-wtte-business",
                new Object[]{maxNumber});
    }

    public static String emptyAttItem() {
        return ResManager.loadKDString("请填写“考勤项目”。", "RevisionKDStringHelper_12", "wtc-wtte-business",
                new Object[0]);
    }

    public static String emptyAttItemTo() {
        return ResManager.loadKDString("请填写“调到的考勤项目”。", "RevisionKDStringHelper_13", "wtc-wtte-business",
                new Object[0]);
    }

    public static String notZero() {
        return ResManager.loadKDString("调整值不能为0。", "RevisionKDStringHelper_14", "wtc-wtte-business",
                new Object[0]);
    }

    /**
     * handlerEntryAttItemUnit writes this to the import log across the bill's whole row span. It
     * writes it once for each row whose attitem and attitemto units differ, so one bill can log it
     * several times.
     */
    public static String notSameUnit() {
        return ResManager.loadKDString("调出和调入的考勤项目单位须相同。", "RevisionKDStringHelper_15", "wtc-wtte-business",
                new Object[0]);
    }

    public static String sameItem() {
        return ResManager.loadKDString("调出和调入的考勤项目不能相同。", "RevisionKDStringHelper_16", "wtc-wtte-business",
                new Object[0]);
    }

    public static String attitemTypeError() {
        return ResManager.loadKDString("考勤项目的类型不支持调整。", "RevisionKDStringHelper_17", "wtc-wtte-business",
                new Object[0]);
    }

    public static String attitemTypeToError() {
        return ResManager.loadKDString("调到的考勤项目的类型不支持调整。", "RevisionKDStringHelper_18", "wtc-wtte-business",
                new Object[0]);
    }

    public static String orginAttitemError() {
        return ResManager.loadKDString("考勤项目不能是原始考勤项目。", "RevisionKDStringHelper_19", "wtc-wtte-business",
                new Object[0]);
    }

    public static String orginAttitemToError() {
        return ResManager.loadKDString("调到的考勤项目不能是原始考勤项目。", "RevisionKDStringHelper_20", "wtc-wtte-business",
                new Object[0]);
    }

    public static String saveAttitemError() {
        return ResManager.loadKDString("考勤项目须为可保存的考勤项目。", "RevisionKDStringHelper_21", "wtc-wtte-business",
                new Object[0]);
    }

    public static String saveAttitemToError() {
        return ResManager.loadKDString("调到的考勤项目须为可保存的考勤项目。", "RevisionKDStringHelper_22", "wtc-wtte-business",
                new Object[0]);
    }

    public static String valiteAttitem() {
        return ResManager.loadKDString("考勤项目已禁用。", "RevisionKDStringHelper_23", "wtc-wtte-business",
                new Object[0]);
    }

    public static String valiteAttitemTo() {
        return ResManager.loadKDString("调到的考勤项目已禁用。", "RevisionKDStringHelper_24", "wtc-wtte-business",
                new Object[0]);
    }

    public static String emptyAttFileBase() {
        return ResManager.loadKDString("请填写“考勤档案”。", "RevisionKDStringHelper_25", "wtc-wtte-business",
                new Object[0]);
    }

    public static String startAfterEnd() {
        return ResManager.loadKDString("开始日期不能晚于结束日期。", "RevisionKDStringHelper_26", "wtc-wtte-business",
                new Object[0]);
    }

    public static String attFileDisable() {
        return ResManager.loadKDString("考勤档案不可用。", "RevisionKDStringHelper_27", "wtc-wtte-business",
                new Object[0]);
    }

    public static String attFileOutOfRange() {
        return ResManager.loadKDString("日期不在考勤档案的有效期内。", "RevisionKDStringHelper_28", "wtc-wtte-business",
                new Object[0]);
    }

    /**
     * A new SimpleDateFormat is built on each call, so calls share no formatter. Only the day of
     * storageTo is shown; its time of day is dropped by the yyyy-MM-dd pattern.
     */
    public static String sealed(Date storageTo) {
        return ResManager.loadKDString("考勤档案已封存至{0}，不能调整此日期之前的数据。", "RevisionKDStringHelper_29", "wtc-wtte-business",
                new Object[]{new SimpleDateFormat("yyyy-MM-dd").format(storageTo)});
    }

    /**
     * number is the number of the conflicting reset bill, placed into {0} as given.
     */
    public static String resetConflict(String number) {
        return ResManager.loadKDString("与重置单据{0}的考勤项目和日期重叠。", "RevisionKDStringHelper_30", "wtc-wtte-business",
                new Object[]{number});
    }

    /**
     * Prefixes another message with the row it belongs to. For example, rowError(3, notZero())
     * puts 3 in {0} and the notZero text in {1}.
     */
    public static String rowError(int row, String message) {
        return ResManager.loadKDString("第{0}行：{1}", "RevisionKDStringHelper_31", "wtc-wtte-business",
                new Object[]{row, message});
    }

    /** The function's name is placed into the {0} placeholder, e.g. at least one daily detail trim row. */
    public static String leastOne(RevisionFunEnum revisionFunEnum) {
        // A null function puts an empty string into {0} instead of calling getName on null, so the
        // message still loads.
        return ResManager.loadKDString("请至少添加一条{0}数据。", "RevisionKDStringHelper_32", "wtc-wtte-business",
                new Object[]{revisionFunEnum == null ? "" : revisionFunEnum.getName()});
    }

    /** The name of the panel that lists the files of the batch page, for attFileEmpty. */
    public static String getPersonFlexMessage(String formId) {
        // A null formId, and any form not starting with wtte_batchperiod (such as
        // wtte_batchdaydetailmove), fall through to the daily detail panel name.
        if (formId != null && formId.startsWith("wtte_batchperiod")) {
            return ResManager.loadKDString("期间人员", "RevisionKDStringHelper_33", "wtc-wtte-business", new Object[0]);
        }
        return ResManager.loadKDString("日明细人员", "RevisionKDStringHelper_34", "wtc-wtte-business", new Object[0]);
    }

    /**
     * setAttByNum passes this to setByNumber as a method reference. It is applied to each number
     * read from a row's attfilebase reference that matched no current file.
     */
    public static String attFileNotExist(String number) {
        return ResManager.loadKDString("考勤档案{0}不存在。", "RevisionKDStringHelper_35", "wtc-wtte-business",
                new Object[]{number});
    }

    /**
     * handlerEntryAttItemUnit passes this the same way. It is applied to unmatched numbers in
     * attitem and, on a move bill, in attitemto.
     */
    public static String attItemNotExist(String number) {
        return ResManager.loadKDString("考勤项目{0}不存在。", "RevisionKDStringHelper_36", "wtc-wtte-business",
                new Object[]{number});
    }
}
