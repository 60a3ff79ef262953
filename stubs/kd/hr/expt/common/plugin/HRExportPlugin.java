// Stand-in for the host platform's export plug-in: the export hooks, each doing nothing until overridden.
package kd.hr.expt.common.plugin;

public interface HRExportPlugin {
    default void afterQueryData(AfterQueryDataEventArgs args) {
    }

    default void beforeWriteData(BeforeWriteDataEventArgs args) {
    }
}
