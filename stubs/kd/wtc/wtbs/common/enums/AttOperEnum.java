// Stand-in for the platform's attendance operations with the permission item each checks.
package kd.wtc.wtbs.common.enums;

public enum AttOperEnum {
    QUOTA_EXPORTENTRY("4730fc9f000003ae", "引出"),
    QUOTA_VIEWHIS("4730fc9f000004ae", "查看历史"),
    QUOTA_VIEWSTEP("4730fc9f000005ae", "查看计算过程");

    public final String permItemId;
    private final String description;

    AttOperEnum(String permItemId, String description) {
        this.permItemId = permItemId;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
