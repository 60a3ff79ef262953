// Stand-in for the host platform's tips support of a control.
package kd.bos.form;

public interface TipsSupport {
    void hideTips();
}
