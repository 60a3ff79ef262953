// Stand-in for the host platform's listener of control clicks: the host's click of a control calls it.
package kd.bos.form.control.events;

import java.util.EventObject;

public interface ClickListener {
    default void click(EventObject evt) {
    }
}
