// Stand-in for the host platform's client view proxy: the state of each control as the client last sent
// it (a report list's selected rows under "selRows").
package kd.bos.mvc.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IClientViewProxy;

public class ClientViewProxy implements IClientViewProxy {
    private final Map<String, Object> viewStates = new HashMap<>();

    @Override
    public Object getViewState(String key) {
        return viewStates.get(key);
    }

    public void setViewState(String key, Object state) {
        viewStates.put(key, state);
    }
}
