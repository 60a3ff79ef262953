/*
 * Sorts the change list newest created first, then newest modified. For list exports, it copies
 * each row's linked detail number into the row's detailnum field.
 */
package kd.wtc.wtte.formplugin.web.quota;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.AfterQueryOfExportEvent;
import kd.bos.form.events.BeforeQueryOfExportEvent;
import kd.bos.form.events.SetFilterEvent;

/**
 * 定额明细变更-列表插件
 *
 */
public final class QuotaDetailMdfyList extends QuotaDetailOrgList {

    @Override
    public void setFilter(SetFilterEvent event) {
        event.setOrderBy("createtime desc,modifytime desc");
    }


    @Override
    public void beforeQueryOfExport(BeforeQueryOfExportEvent e) {
        String selectFields = e.getSelectFields();
        //选中定额明细变更-导出，需要取到明细编号和变更编码
        e.setSelectFields(new StringBuilder().append(selectFields).append(",").append("qtdetailid").toString());
    }

    @Override
    public void afterQueryOfExport(AfterQueryOfExportEvent e) {
        DynamicObject[] dataArr = e.getQueryValues();
        for (DynamicObject row : dataArr) {
            String num = row.getString("qtdetailid.number");
            //将明细编号设置到变更明细的明细编码
            if (row.containsProperty("detailnum")) {
                row.set("detailnum", num);
            }
        }
    }
}
