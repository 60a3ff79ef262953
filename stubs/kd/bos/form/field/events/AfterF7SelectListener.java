// Stand-in for the host platform's listener called after a base data picker returned.
package kd.bos.form.field.events;

public interface AfterF7SelectListener {
    void afterF7Select(AfterF7SelectEvent event);
}
