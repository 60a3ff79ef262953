/*
 * Displays the sub-tasks of one tie task. Before the form opens, the task is loaded by the form's
 * primary key from the "wtte_tie" repository so that its version can appear in the caption. After
 * data binding, the sub-tasks for the bound record's "taskid" are loaded and sorted by start date,
 * with missing dates first. The "entryentity" entry is then rebuilt with one row per sub-task id.
 */
package kd.wtc.wtte.formplugin.web.attcalculate;

import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.helper.WTCTaskInstanceHelper;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.task.common.WTCTaskEntity;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;

/**
 * <p> 描述：依据tie任务生成的选中任务下的子任务，按开始日期排序展示在表单分录中</p>
 */
public final class TieTaskEdit extends HRDataBaseEdit {

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        FormShowParameter parameter = evt.getFormShowParameter();
        // The primary key is parsed as a long through toString, so it must be a numeric id;
        // otherwise Long.parseLong throws NumberFormatException.
        Object pkId = ((BaseShowParameter) evt.getFormShowParameter()).getPkId();
        WTCTaskRepository tieTaskRepository = WTCTaskInstanceHelper.getRepository("wtte_tie");
        WTCTaskEntity task = tieTaskRepository.loadTaskByTaskId(Long.parseLong(pkId.toString()), WTCTaskRepository.NO_CUSTOM_CONDITION);
        // The task's version fills the %s placeholder of the localized caption.
        parameter.setCaption(ResManager.loadKDString("查看核算任务-%s","TieTaskEdit_0","wtc-wtte-formplugin",new Object[]{task.getVersion()}));
    }

    @Override
    public void afterBindData(EventObject env) {
        super.afterBindData(env);

        DynamicObject dataEntity = this.getModel().getDataEntity();
        long taskId = dataEntity.getLong("taskid");
        List<WTCCalSubTaskEntity> subTaskList = WTCTaskServiceHelper.batchLoadSubTaskByTaskId("wtte_tie", taskId, null);
        // The list is sorted in place. Sub-tasks without a start date come before dated ones.
        subTaskList.sort((st1, st2) -> compareDateNullAble(st1.getStartDate(), st2.getStartDate()));
        TableValueSetter tableValueSetter = new TableValueSetter();
        // The entry gets a single column, "subtask", and each added row carries only the sub-task
        // id.
        tableValueSetter.addField("subtask");
        for (WTCCalSubTaskEntity subTask : subTaskList) {
            tableValueSetter.addRow(
                    new Object[]{subTask.getId()}
            );
        }
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // Existing entry rows are cleared first, so that binding again replaces the rows instead
        // of appending to them.
        model.deleteEntryData("entryentity");
        // The batch row creation runs between beginInit and endInit on the model.
        model.beginInit();
        model.batchCreateNewEntryRow("entryentity", tableValueSetter);
        model.endInit();
        // Only the entry control is refreshed to show the new rows.
        this.getView().updateView("entryentity");
    }

    /**
     * This null-tolerant comparator treats two nulls as equal and puts a null before any date. For
     * example, [null, Mar 5, Mar 1] sorts to [null, Mar 1, Mar 5].
     */
    public static int compareDateNullAble(Date date1, Date date2) {
        if(date1 == null && date2 == null){
            return 0;
        }else if (date1 == null){
            return -1;
        }else if (date2 == null){
            return 1;
        }
        return date1.compareTo(date2);
    }
}
