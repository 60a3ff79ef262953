// Stand-in for the host platform's multi-language value of a stored field.
package kd.bos.dataentity.entity;

public class OrmLocaleValue extends LocaleString {
    private static final long serialVersionUID = 1L;

    public OrmLocaleValue(String text) {
        super(text);
    }
}
