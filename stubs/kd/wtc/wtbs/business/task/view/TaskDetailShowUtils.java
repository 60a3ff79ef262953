// Stand-in for the platform's task detail page: opens the task's detail form on a row, in view mode.
package kd.wtc.wtbs.business.task.view;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

public final class TaskDetailShowUtils {
    private TaskDetailShowUtils() {
    }

    public static String genCaption(String version) {
        return ResManager.loadKDString("任务详情-%s", "TaskDetailShowUtils_0", "wtc-wtbs-business", version);
    }

    /** Opens the task of the category in the platform's own task detail form (wtbs_taskdetail). */
    public static void showTaskDetail(IFormView view, long taskId, String category, String caption) {
        showTaskDetail(view, "wtbs_taskdetail", taskId, category, caption);
    }

    public static void showTaskDetail(IFormView view, String formId, long pkId, String category, String caption) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pkId);
        parameter.setCaption(caption);
        parameter.setStatus(OperationStatus.VIEW);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setCustomParam("category", category);
        view.showForm(parameter);
    }
}
