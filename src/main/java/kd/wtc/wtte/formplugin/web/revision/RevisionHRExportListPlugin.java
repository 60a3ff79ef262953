/*
 * Export plugin for multi-dimension adjustment lists. For two export hooks it runs the default
 * handling first, then passes the queried data and the data about to be written to
 * RevisionHRImportHelper.
 */
package kd.wtc.wtte.formplugin.web.revision;

import kd.hr.expt.common.plugin.AfterQueryDataEventArgs;
import kd.hr.expt.common.plugin.BeforeWriteDataEventArgs;
import kd.hr.expt.common.plugin.HRExportPlugin;
import kd.wtc.wtte.business.revision.RevisionHRImportHelper;

/**
 * \* @Description: 多维度调整可视化-多维度调整导出处理插件
 */
public class RevisionHRExportListPlugin implements HRExportPlugin {


    @Override
    public void beforeWriteData(BeforeWriteDataEventArgs args) {
        HRExportPlugin.super.beforeWriteData(args);
        RevisionHRImportHelper.handleExportWriteData(args);
    }

    @Override
    public void afterQueryData(AfterQueryDataEventArgs args) {
        HRExportPlugin.super.afterQueryData(args);
        RevisionHRImportHelper.handleExportQueryData(args);
    }
}
