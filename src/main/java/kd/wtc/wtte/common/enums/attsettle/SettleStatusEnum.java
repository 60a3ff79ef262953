/*
 * Statuses of a settle record (wtte_settle.settlestatus): settling while its task runs, then succeeded,
 * partially successful or failed by how many of its attendance files the task settled.
 */
package kd.wtc.wtte.common.enums.attsettle;

public enum SettleStatusEnum {
    SETTLING("0"),
    SETTLEMENTSUCCEEDED("1"),
    PARTIALLYSUCCESSFUL("2"),
    SETTLEMENTFAILED("3");

    private final String settleStatus;

    SettleStatusEnum(String settleStatus) {
        this.settleStatus = settleStatus;
    }

    public String getSettleStatus() {
        return settleStatus;
    }
}
