// Stand-in for the platform's system-parameter query: reads the saved attendance-record parameters, the
// row of wtte_attrecordparam in the store.
package kd.wtc.wtbs.common.util;

public final class SystemParamQueryUtil {
    private SystemParamQueryUtil() {
    }

    /** The saved freeze switch (needfreeze), or null when no parameters are saved. */
    public static Boolean isFrozenOpen() {
        return WTTESystemParamQueryUtil.savedParams().map(row -> (Boolean) row.get("needfreeze")).orElse(null);
    }

    /** The saved default calculation plan (defaulttieplan), or 0 when none is saved. */
    public static long getDefaultTiePlanId() {
        return WTTESystemParamQueryUtil.savedParams().map(row -> row.getLong("defaulttieplan")).orElse(0L);
    }
}
