// Stand-in for the host platform's bill list control: counts the refreshes asked of it.
package kd.bos.list;

import kd.bos.form.control.Control;

public class BillList extends Control {
    private int refreshCount;

    public BillList(String key) {
        super(key);
    }

    public void refresh() {
        refreshCount++;
    }

    public int getRefreshCount() {
        return refreshCount;
    }
}
