// Stand-in for the host platform's tab page: its title.
package kd.bos.form.container;

import kd.bos.dataentity.entity.LocaleString;

public class TabPage extends Container {
    private LocaleString text;

    public TabPage(String key) {
        super(key);
    }

    public LocaleString getText() {
        return text;
    }

    public void setText(LocaleString text) {
        this.text = text;
    }
}
