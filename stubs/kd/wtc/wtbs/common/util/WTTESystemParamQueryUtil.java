// Stand-in for the platform's attendance-record system-parameter query: reads the saved parameters, the
// row of wtte_attrecordparam in the store.
package kd.wtc.wtbs.common.util;

import java.util.Optional;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;

public final class WTTESystemParamQueryUtil {
    /** The entity holding the saved attendance-record parameters. */
    private static final String PARAM_ENTITY = "wtte_attrecordparam";

    private WTTESystemParamQueryUtil() {
    }

    /** The parameter key of a bill type, also the key of its checkbox. */
    public static String getBillTypeKey(long billTypeId) {
        return "billtype" + billTypeId;
    }

    /** The saved bill-type states (actualdata), or null when none is saved. */
    public static JSONObject getBillTypeData() {
        return savedParams().map(row -> JSON.parseObject(row.getString("actualdata"))).orElse(null);
    }

    /** The saved parameters' row, also read by SystemParamQueryUtil. */
    static Optional<DynamicObject> savedParams() {
        return Store.query(PARAM_ENTITY, null).stream().findFirst();
    }
}
