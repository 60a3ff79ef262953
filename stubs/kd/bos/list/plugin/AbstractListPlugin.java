// Stand-in for the host platform's list plug-in base: the list events, each doing nothing until overridden.
package kd.bos.list.plugin;

import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.events.EnableCustomSumEvent;

public class AbstractListPlugin extends AbstractFormPlugin {
    public void setFilter(SetFilterEvent e) {
    }

    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
    }

    public void setEnableCustomSum(EnableCustomSumEvent args) {
    }

    public void billListHyperLinkClick(HyperLinkClickArgs args) {
    }
}
