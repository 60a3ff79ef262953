// Stand-in for the host platform's HR dynamic list plug-in base.
package kd.hr.hbp.formplugin.web;

import kd.bos.list.plugin.AbstractListPlugin;

public class HRDynamicListBasePlugin extends AbstractListPlugin {
}
