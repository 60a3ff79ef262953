/*
 * Drives the list of a quota calculation task's details that the task view embeds in each tab. The
 * "taskid" and "showtype" custom parameters limit it to the task's details of the tab's status, and
 * a row click writes the chosen rows to the parent page cache as "idset", the rows a partial
 * recalculation takes.
 */
package kd.wtc.wtte.formplugin.web.qtcal;

import com.alibaba.fastjson.JSONObject;

import kd.bos.form.FormShowParameter;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.list.events.ListRowClickEvent;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtte.business.attcalculate.TieTaskExportService;
import kd.wtc.wtte.business.tietask.TieTaskHelper;

public final class QTTaskDetailListPlugin extends HRDataBaseList {

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        FormShowParameter parameter = this.getView().getFormShowParameter();
        event.addCustomQFilter(TieTaskHelper.taskDetailFilter(parameter.getCustomParam("taskid"),
                parameter.getCustomParam("showtype"), "tiestatus"));
    }

    @Override
    public void listRowClick(ListRowClickEvent evt) {
        super.listRowClick(evt);
        Object[] rows = this.getSelectedRows().getPrimaryKeyValues();
        // The list's entity is the details' table of the task category: wtte_qttie, or wtte_qtdctie
        // for the deduction chain.
        String category = ((IListView) this.getView()).getBillFormId().replace("taskdetail", "");
        this.getView().getParentView().getPageCache().put("idset", JSONObject.toJSONString(TieTaskExportService.buildRowToMap(rows, category)));
    }
}
