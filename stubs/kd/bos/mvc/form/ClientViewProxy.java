// Stand-in for the host platform's proxy to the client: keeps what the code sent to the browser, and the
// state of each control as the client last sent it (a report list's selected rows under "selRows").
package kd.bos.mvc.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IClientViewProxy;

public class ClientViewProxy implements IClientViewProxy {
    private final Map<String, Object[]> entryProperties = new HashMap<>();
    private final Map<String, Object> viewStates = new HashMap<>();

    @Override
    public void setEntryProperty(String key, String property, Object[] values) {
        entryProperties.put(key + "." + property, values);
    }

    /** The values last sent for the property of the control. */
    public Object[] getEntryProperty(String key, String property) {
        return entryProperties.get(key + "." + property);
    }

    @Override
    public Object getViewState(String key) {
        return viewStates.get(key);
    }

    public void setViewState(String key, Object state) {
        viewStates.put(key, state);
    }
}
