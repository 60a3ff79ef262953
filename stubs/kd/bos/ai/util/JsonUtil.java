// Stand-in for the host platform's JSON utility: hands on to fastjson, filling the object's fields.
package kd.bos.ai.util;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONReader;

public final class JsonUtil {
    private JsonUtil() {
    }

    public static <T> T decodeFromString(String text, Class<T> type) {
        return JSON.parseObject(text, type, JSONReader.Feature.FieldBased);
    }
}
