// Stand-in for the platform's application parameters: read from the system properties, which a run sets;
// and its bean lookup, which makes an instance of the class asked for.
package kd.wtc.wtbs.common.helper;

public final class WTCAppContextHelper {
    private static final Params PARAMS = new Params();

    private WTCAppContextHelper() {
    }

    public static Params getWTCParams() {
        return PARAMS;
    }

    /** The parameters, of this project and the product alike, as the run set them. */
    public static Params getWTCParamWithProjectCompat() {
        return PARAMS;
    }

    /** A new instance of the class. */
    public static Object getBean(Class<?> type) {
        try {
            return type.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(type.getName(), e);
        }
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

        public int getIntValue(String key, int defaultValue) {
            String value = System.getProperty(key);
            return value == null ? defaultValue : Integer.parseInt(value);
        }
    }
}
