// Stand-in for the host platform's proxy to the client: what the code sends straight to the browser.
package kd.bos.form;

public interface IClientViewProxy {
    void setEntryProperty(String key, String property, Object[] values);

    Object getViewState(String key);
}
