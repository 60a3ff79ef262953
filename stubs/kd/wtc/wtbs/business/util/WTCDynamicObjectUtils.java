// Stand-in for the platform's data entity utilities.
package kd.wtc.wtbs.business.util;

import kd.bos.dataentity.entity.DynamicObject;

public final class WTCDynamicObjectUtils {
    private WTCDynamicObjectUtils() {
    }

    /** The id of the row's reference of the name, 0 when it holds none. */
    public static Long getBaseDataId(DynamicObject row, String name) {
        return row == null ? 0L : row.getLong(name);
    }
}
