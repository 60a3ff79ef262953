// Stand-in for the platform's preset calculation steps: their ids.
package kd.wtc.wtbs.common.predata.wtp;

public final class PreDataAccountSteps {
    /** The quota step that generates the quota of a period. */
    public static final Long QU_1140_S = 1140L;

    private PreDataAccountSteps() {
    }
}
