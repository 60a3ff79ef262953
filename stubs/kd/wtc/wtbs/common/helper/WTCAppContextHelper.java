// Stand-in for the platform's application parameters: read from the system properties, which a run sets.
package kd.wtc.wtbs.common.helper;

public final class WTCAppContextHelper {
    private static final Params PARAMS = new Params();

    private WTCAppContextHelper() {
    }

    public static Params getWTCParams() {
        return PARAMS;
    }

    /** The parameters, each with the default given when it is not set. */
    public static final class Params {
        public Boolean getBoolean(String key, Boolean defaultValue) {
            String value = System.getProperty(key);
            return value == null ? defaultValue : Boolean.valueOf(value);
        }

        public String getString(String key, String defaultValue) {
            return System.getProperty(key, defaultValue);
        }
    }
}
