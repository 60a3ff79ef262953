// Stand-in for the host platform's multi-language text: the text of each language, with a default one.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;

public class LocaleString extends LinkedHashMap<String, String> {
    private static final long serialVersionUID = 1L;

    /** The language of the default text. */
    private static final String DEFAULT_LANGUAGE = "zh_CN";

    public LocaleString() {
    }

    public LocaleString(String text) {
        setDefaultItem(text);
    }

    public String getDefaultItem() {
        return get(DEFAULT_LANGUAGE);
    }

    public void setDefaultItem(String text) {
        put(DEFAULT_LANGUAGE, text);
    }

    @Override
    public String toString() {
        return getDefaultItem();
    }
}
