// Stand-in for the host platform's tab selection event.
package kd.bos.form.control.events;

import java.util.EventObject;

public class TabSelectEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    public TabSelectEvent(Object source) {
        super(source);
    }
}
