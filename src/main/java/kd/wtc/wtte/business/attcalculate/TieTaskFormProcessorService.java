/*
 * Handles what a page learns when the progress dialog of an attendance calculation task closes.
 * Submitting the task keeps its id in the page cache under "taskId"; the callback takes that id
 * out and tells the user how the task stands: still running in the background, terminated, or
 * finished with its counts of succeeded and failed attendance files. It also finds the attendance
 * files that a person condition picks over a date range.
 */
package kd.wtc.wtte.business.attcalculate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.wtc.wtbs.business.helper.WTCTaskInstanceHelper;
import kd.wtc.wtbs.business.personfilter.utils.JudgeConditionService;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;

public class TieTaskFormProcessorService {

    /**
     * Shows the state of the task whose id the page cache holds, once: the id is removed. A form
     * (isForm) gets the text as a tip notification, a list as a message box. Nothing is shown when
     * the cache holds no task or the task no longer exists.
     */
    public static void handleMsg4callback(HRPageCache cache, IFormView view, boolean isForm) {
        handleMsg4callback(cache, view, isForm, "wtte_tie");
    }

    /** As above, for a task of the category. */
    public static void handleMsg4callback(HRPageCache cache, IFormView view, boolean isForm, String category) {
        Long taskId = cache.get("taskId", Long.class);
        if (taskId == null) {
            return;
        }
        cache.remove("taskId");
        DynamicObject task = WTCTaskInstanceHelper.getRepository(category)
                .loadTaskDynByTaskId(taskId, WTCTaskRepository.NO_CUSTOM_CONDITION);
        if (task == null) {
            return;
        }
        String status = task.getString("taskstatus");
        String message;
        if (WTCTaskStatus.RUNNING.getCode().equals(status)) {
            message = ResManager.loadKDString("核算任务正在后台执行，请稍后在核算记录中查看结果。",
                    "TieTaskFormProcessorService_0", "wtc-wtte-business", new Object[0]);
        } else if (WTCTaskStatus.TERMINATED.getCode().equals(status)) {
            message = ResManager.loadKDString("核算任务已终止。", "TieTaskFormProcessorService_1",
                    "wtc-wtte-business", new Object[0]);
        } else {
            message = ResManager.loadKDString("核算完成：成功%s个档案，失败%s个档案。", "TieTaskFormProcessorService_2",
                    "wtc-wtte-business", new Object[]{task.getLong("succeedattfile"), task.getLong("failedattfile")});
        }
        if (isForm) {
            view.showTipNotification(message);
        } else {
            view.showMessage(message);
        }
    }

    /**
     * The current attendance files valid on some day from startdate to enddate, within the filter (a data
     * rule; none limits nothing), that the person condition (configJson) picks. No condition, or one
     * without conditions, picks none.
     */
    public List<DynamicObject> getMergeAttFile(Map<String, Object> envParams, QFilter qFilter) {
        String configJson = (String) envParams.get("configJson");
        if (configJson == null || configJson.isEmpty()
                || SerializationUtils.fromJsonString(configJson, RuleConditionInfo.class).getConditionList().isEmpty()) {
            return new ArrayList<>();
        }
        QFilter period = new QFilter("iscurrentversion", "=", true)
                .and(new QFilter("bsed", "<=", (Date) envParams.get("enddate")))
                .and(new QFilter("bsled", ">=", (Date) envParams.get("startdate")));
        List<DynamicObject> files = Arrays.asList(new HRBaseServiceHelper("wtp_attfilebase")
                .query(new QFilter[]{period, qFilter}));
        return new ArrayList<>(JudgeConditionService.filterAttFiles(configJson, files));
    }
}
