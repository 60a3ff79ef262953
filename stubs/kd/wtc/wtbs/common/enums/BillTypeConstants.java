// Stand-in for the platform's preset bill types (wtbd_billtype): their ids.
package kd.wtc.wtbs.common.enums;

public final class BillTypeConstants {
    /** Vacation bill. */
    public static final long VOCATION_ID = 1010L;
    /** Supplementary sign-in bill. */
    public static final long SUPPLY_SIGN_ID = 1020L;
    /** Shift adjustment bill. */
    public static final long ADJUSTMENT_ID = 1030L;

    private BillTypeConstants() {
    }
}
