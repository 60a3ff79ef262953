// Stand-in for the host platform's listener of toolbar item clicks.
package kd.bos.form.control.events;

public interface ItemClickListener {
    void itemClick(ItemClickEvent evt);
}
