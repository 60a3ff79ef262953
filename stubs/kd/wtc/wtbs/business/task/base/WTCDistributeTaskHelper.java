// Stand-in for the platform's distributed task service, which commands other machines: it stores the
// submitted task in the store's "category + task" table (the current user as creator, status running,
// the start time and the request parameters under "params"), keeps the task's id in the view's page
// cache under "taskId", and shows the progress form with the close callback. No engine runs the task;
// terminating one marks it terminated.
package kd.wtc.wtbs.business.task.base;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;

public final class WTCDistributeTaskHelper {
    private WTCDistributeTaskHelper() {
    }

    public static void showProgress(IFormView view, CloseCallBack closeCallBack, String caption, String category,
            Map<String, Object> params) {
        HRBaseServiceHelper taskHelper = new HRBaseServiceHelper(category + "task");
        DynamicObject task = taskHelper.generateEmptyDynamicObject();
        task.set("creator", RequestContext.get().getCurrUserId());
        task.set("taskstatus", WTCTaskStatus.RUNNING.getCode());
        task.set("startdate", new Date());
        task.set("desc", params.get("desc"));
        task.set("params", new LinkedHashMap<>(params));
        Object taskId = taskHelper.saveOne(task);
        view.getPageCache().put("taskId", String.valueOf(taskId));
        FormShowParameter progress = new FormShowParameter();
        progress.setFormId("wtbs_taskprogress");
        progress.setCaption(caption);
        progress.getOpenStyle().setShowType(ShowType.Modal);
        progress.setCustomParam("taskid", taskId);
        progress.setCloseCallBack(closeCallBack);
        view.showForm(progress);
    }

    public static void terminateTask(long taskId, String category) {
        HRBaseServiceHelper taskHelper = new HRBaseServiceHelper(category + "task");
        DynamicObject task = taskHelper.queryOne(taskId);
        if (task != null) {
            task.set("taskstatus", WTCTaskStatus.TERMINATED.getCode());
            taskHelper.saveOne(task);
        }
    }
}
