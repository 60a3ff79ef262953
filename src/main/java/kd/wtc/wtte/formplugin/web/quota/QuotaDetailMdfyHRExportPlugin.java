/*
 * After export data is queried, passes the rows to the shared helper with the entity name and the
 * field pair qtdetailid.number and detailnum. QuotaDetailMdfyList uses the same pair when it
 * copies the detail number into detailnum for list exports.
 */
package kd.wtc.wtte.formplugin.web.quota;

import kd.hr.expt.common.plugin.AfterQueryDataEventArgs;
import kd.hr.expt.common.plugin.HRExportPlugin;
import kd.wtc.wtte.business.quota.QuotaDetailAdjustmentHRImportHelper;

/**
 * wtte_quotadetailmdfy-导出插件
 *
 */
public class QuotaDetailMdfyHRExportPlugin implements HRExportPlugin {

    @Override
    public void afterQueryData(AfterQueryDataEventArgs args) {
        HRExportPlugin.super.afterQueryData(args);
        QuotaDetailAdjustmentHRImportHelper.beforeExportData(args.getDataList(),
                "wtte_quotadetailmdfy", "qtdetailid.number", "detailnum");
    }


}
