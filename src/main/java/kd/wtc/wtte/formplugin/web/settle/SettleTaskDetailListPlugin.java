/*
 * Drives the list of a settlement task's details that the settlement task view embeds in each tab.
 * The "taskid" and "showtype" custom parameters limit it to the task's details of the tab's state,
 * and an export is named by the "exportFileName" parameter.
 */
package kd.wtc.wtte.formplugin.web.settle;

import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeExportFileEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtte.business.tietask.TieTaskHelper;

public final class SettleTaskDetailListPlugin extends HRDataBaseList {

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        FormShowParameter parameter = this.getView().getFormShowParameter();
        event.addCustomQFilter(TieTaskHelper.taskDetailFilter(parameter.getCustomParam("taskid"),
                parameter.getCustomParam("showtype"), "taskdetailstate"));
    }

    @Override
    public void beforeExportFile(BeforeExportFileEvent env) {
        super.beforeExportFile(env);
        env.setFileName(this.getView().getFormShowParameter().getCustomParam("exportFileName"));
    }
}
