/*
 * Supplies the localized error texts used by the accumulation-period import and list code. Each
 * static method loads one string from the wtc-wtte-formplugin resources through ResManager by its
 * resource key, and passes the Chinese text as the default. Only dataAccuracy fills in a value;
 * the others pass an empty argument array.
 */
package kd.wtc.wtte.formplugin.web.accmt;

import kd.bos.dataentity.resource.ResManager;

public class AccmtKdStringHelper {
    public static String attFileNumberNullError() {
        return ResManager.loadKDString("必须填写“档案编号”。", "AccmtKdStringHelper_0",
                "wtc-wtte-formplugin", new Object[0]);
    }


    public static String noAuthAttFIle() {
        return ResManager.loadKDString("没有找到匹配的考勤档案或没有此考勤档案的操作权限。", "AccmtKdStringHelper_2",
                "wtc-wtte-formplugin", new Object[0]);
    }

    public static String periodBeginDate() {
        return ResManager.loadKDString("累计期间开始日期须等于或晚于累计期间循环的最早开始日期。", "AccmtKdStringHelper_3",
                "wtc-wtte-formplugin", new Object[0]);
    }

    public static String periodEndDate() {
        return ResManager.loadKDString("累计期间不存在，超出累计日期范围。", "AccmtKdStringHelper_12",
                "wtc-wtte-formplugin", new Object[0]);
    }

    public static String attItemNumberNullError() {
        return ResManager.loadKDString("必须填写“累计项目”。", "AccmtKdStringHelper_4",
                "wtc-wtte-formplugin", new Object[0]);
    }

    public static String accmtStartDateNullError() {
        return ResManager.loadKDString("必须填写“累计期间开始日期”。", "AccmtKdStringHelper_5",
                "wtc-wtte-formplugin", new Object[0]);
    }

    public static String attItemNumberError() {
        return ResManager.loadKDString("累计项目不存在，请检查。", "AccmtKdStringHelper_6", "wtc-wtte-formplugin", new Object[0]);
    }

    public static String valueLongError() {
        return ResManager.loadKDString("初始值需要输入数值。", "AccmtKdStringHelper_7", "wtc-wtte-formplugin", new Object[0]);
    }

    /**
     * The precision is placed into the {0} placeholder. A precision of 2 gives a message saying
     * the initial value may have at most 2 decimal places.
     */
    public static String dataAccuracy(int dataAccuracy) {
        return ResManager.loadKDString("累计项目的精度为{0}，初始值的小数位数须小于或等于此数值。",
                "AccmtKdStringHelper_8", "wtc-wtte-formplugin", new Object[]{dataAccuracy});
    }

    /**
     * Despite the method name, the text says the accumulation period already holds data, so an
     * initial value cannot be imported into it.
     */
    public static String oldValueLongError() {
        return ResManager.loadKDString("此累计期间已存在数据，不支持导入初始值。",
                "AccmtKdStringHelper_9", "wtc-wtte-formplugin", new Object[]{});
    }


    public static String cycSetError() {
        return ResManager.loadKDString("累计项目未找到对应的期间循环配置。",
                "AccmtKdStringHelper_10", "wtc-wtte-formplugin", new Object[]{});
    }

    /**
     * The text refuses clearing locked attendance records.
     */
    public static String lockError() {
        return ResManager.loadKDString("考勤记录已锁定，不允许清除。",
                "AccmtKdStringHelper_11", "wtc-wtte-formplugin", new Object[]{});
    }

    /**
     * Unlike lockError, this text refuses an import when some or all attendance records inside the
     * accumulation period are locked.
     */
    public static String lockAddError() {
        return ResManager.loadKDString("此累计期间内的考勤记录存在部分或全部锁定，不允许导入。",
                "AccmtKdStringHelper_13", "wtc-wtte-formplugin", new Object[]{});
    }
}
