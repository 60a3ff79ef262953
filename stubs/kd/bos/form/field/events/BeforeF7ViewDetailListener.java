// Stand-in for the host platform's listener before a base data field opens the detail of its value.
package kd.bos.form.field.events;

public interface BeforeF7ViewDetailListener {
    void beforeF7ViewDetail(BeforeF7ViewDetailEvent event);
}
