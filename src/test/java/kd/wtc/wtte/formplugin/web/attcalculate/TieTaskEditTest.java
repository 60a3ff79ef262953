/*
 * Opens the task view bill for a saved task and checks two things. The caption carries the task's
 * version, and the entry lists only that task's sub-tasks, sorted by start date with an undated
 * one first.
 */
package kd.wtc.wtte.formplugin.web.attcalculate;

import static org.junit.Assert.assertEquals;

import java.sql.Date;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.mvc.form.FormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtte.formplugin.web.attrecord.Seed;

public class TieTaskEditTest {
    @Before
    public void setUp() {
        Store.clear();
    }

    private static long subTask(long taskId, Date startDate) {
        return (Long) Seed.save("wtte_tiesubtask", "taskid", taskId, "startdate", startDate).getPkValue();
    }

    @Test
    public void theViewShowsTheVersionAndTheSubTasksByStartDateUndatedFirst() {
        DynamicObject task = new HRBaseServiceHelper("wtte_tietask").generateEmptyDynamicObject();
        task.set("version", "V7");
        long taskId = (Long) Store.save(task).getPkValue();
        // A calculation result is saved that uses the task's id both as its own id and as its
        // taskid.
        DynamicObject result = new HRBaseServiceHelper("wtte_calresult").generateEmptyDynamicObject();
        result.set("id", taskId);
        result.set("taskid", taskId);
        Store.save(result);
        // The sub-tasks are saved out of order (5 March, undated, 1 March), so the asserted order
        // must come from the view's sort.
        long march5 = subTask(taskId, Date.valueOf("2026-03-05"));
        long undated = subTask(taskId, null);
        long march1 = subTask(taskId, Date.valueOf("2026-03-01"));
        // This sub-task belongs to another task and must not appear in the entry.
        subTask(taskId + 1, null);

        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("wtte_tietaskview");
        parameter.setPkId(taskId);
        FormView view = FormView.open(parameter);

        assertEquals("查看核算任务-V7", parameter.getCaption());
        assertEquals(Arrays.asList(undated, march1, march5), view.getModel().getDataEntity()
                .getDynamicObjectCollection("entryentity").stream().map(row -> row.getLong("subtask"))
                .collect(Collectors.toList()));
    }
}
