// Stand-in for the platform's preset bill types (wtbd_billtype): their ids.
package kd.wtc.wtbs.common.enums;

public final class BillTypeConstants {
    /** Vacation bill. */
    public static final Long VOCATION_ID = 1010L;
    /** Supplementary sign-in bill. */
    public static final Long SUPPLY_SIGN_ID = 1020L;
    /** Shift adjustment bill. */
    public static final Long ADJUSTMENT_ID = 1030L;
    /** Business trip bill. */
    public static final Long TRAVEL_ID = 1040L;
    /** Overtime bill. */
    public static final Long OVERTIME_ID = 1050L;

    private BillTypeConstants() {
    }
}
