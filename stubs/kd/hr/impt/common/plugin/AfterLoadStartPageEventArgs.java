// Stand-in for the host platform's event fired once the import start page has loaded.
package kd.hr.impt.common.plugin;

public class AfterLoadStartPageEventArgs {
}
