// Stand-in for the platform's repackaged object checks: null, an empty text, collection, map or array is empty.
package kd.wtc.wtbs.common.util.third.util;

import kd.hr.hbp.common.util.HRObjectUtils;

public final class ObjectUtils {
    private ObjectUtils() {
    }

    public static boolean isNotEmpty(Object value) {
        return !HRObjectUtils.isEmpty(value);
    }
}
