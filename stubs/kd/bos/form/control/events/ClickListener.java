// Stand-in for the host platform's listener of control clicks; the stand-in fires no click of its own.
package kd.bos.form.control.events;

public interface ClickListener {
}
