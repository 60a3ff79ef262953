// Stand-in for the platform's statuses of a distributed task: its code and description.
package kd.wtc.wtbs.business.task.common;

public enum WTCTaskStatus {
    RUNNING("1", "执行中"),
    ALL_FINISHED("2", "全部完成"),
    PARTIALLY_FINISHED("3", "部分完成"),
    TERMINATED("4", "已终止");

    private final String code;
    private final String desc;

    WTCTaskStatus(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
