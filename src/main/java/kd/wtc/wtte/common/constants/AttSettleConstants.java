/*
 * Constants of the attendance settlement pages.
 */
package kd.wtc.wtte.common.constants;

public final class AttSettleConstants {
    /**
     * Suffix of the page id of the attendance-data generation list that the payroll-attendance guide menu
     * holds: the guide menu's page id plus this suffix.
     */
    public static final String WTIS_PAYATTTASK_GUIDEMENUSET_ID = "wtis_payatttask_guidemenuset";

    private AttSettleConstants() {
    }
}
