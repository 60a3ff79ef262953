/*
 * Runs the settlement pages' flows. A settlement (of a SettleTypeEnum) is a distributed task of the
 * category wtte_settle submitted over attendance files and a period, recorded by a new settle record
 * (wtte_settle) that points at its task and stays "settling" until the task's progress form closes;
 * then settleTaskEndCloseBack records the outcome from the task's counts and shows the result form,
 * whose closing with a task id opens that task's settlement view. Quick settlement (settleShortCut)
 * settles the files and period of an existing record by another type; re-execution settles its failed
 * files, or the files chosen, again by its own type. A shortcut needs a record settled by attendance
 * period.
 */
package kd.wtc.wtte.business.settle;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.wtc.wtbs.business.caltask.common.tie.TieDetailStatus;
import kd.wtc.wtbs.business.helper.WTCTaskInstanceHelper;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;
import kd.wtc.wtte.common.enums.attsettle.SettleStatusEnum;
import kd.wtc.wtte.common.enums.attsettle.SettleTypeEnum;

public final class SettleFormService {
    private static final SettleFormService INSTANCE = new SettleFormService();

    private static final String CATEGORY = "wtte_settle";
    private static final String PROJECT = "wtc-wtte-business";
    /** Settle mode of a record settled by attendance period; any other mode settles by dates. */
    private static final String PERIOD_MODE = "1";
    private static final HRBaseServiceHelper SETTLE_HELPER = new HRBaseServiceHelper("wtte_settle");

    private SettleFormService() {
    }

    public static SettleFormService getInstance() {
        return INSTANCE;
    }

    /** The settle mode as shown: by period, or by a date range (freezing) or an end date (the others). */
    public String getSettleModeStr(String settleType, String settleMode) {
        if (PERIOD_MODE.equals(settleMode)) {
            return ResManager.loadKDString("按考勤期间", "SettleFormService_0", PROJECT, new Object[0]);
        }
        SettleTypeEnum type = SettleTypeEnum.getSettleType(settleType);
        return type == SettleTypeEnum.FROZEN || type == SettleTypeEnum.UNFROZEN
                ? ResManager.loadKDString("按日期范围", "SettleFormService_1", PROJECT, new Object[0])
                : ResManager.loadKDString("按截止日期", "SettleFormService_2", PROJECT, new Object[0]);
    }

    /**
     * Whether the record cannot be settled by shortcut, having shown why: a shortcut reuses the record's
     * period, so the record must be settled by attendance period.
     */
    public boolean verifyShortCutSettleType(IFormView view, String settleType, String settleMode, DynamicObject settleDy) {
        if (PERIOD_MODE.equals(settleMode) && settleDy.getLong("settleperiod") != 0L) {
            return false;
        }
        view.showErrorNotification(ResManager.loadKDString("结算方式为“%s”的结算任务不支持快捷结算。", "SettleFormService_3",
                PROJECT, new Object[]{getSettleModeStr(settleType, settleMode)}));
        return true;
    }

    /** Whether the list has no row in focus to show, having said so. */
    public boolean hyperLinkClickCheck(IFormView view) {
        if (((IListView) view).getFocusRowPkId() != null) {
            return false;
        }
        view.showTipNotification(ResManager.loadKDString("请选择要查看的结算任务。", "SettleFormService_4", PROJECT, new Object[0]));
        return true;
    }

    /** The settlement form of the type for the organisations, in a new tab. */
    public FormShowParameter genShowAttSettleFormPage(String formId, SettleTypeEnum settleType, List<Long> orgIds,
            CloseCallBack closeCallBack) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setCustomParam("settletype", settleType.getSettleType());
        parameter.setCustomParam("orgIds", orgIds);
        parameter.setCloseCallBack(closeCallBack);
        return parameter;
    }

    /**
     * Settles the files (all of the record's task when null) and period of the record by the type; gives
     * the new settle record, or null when the record is gone.
     */
    public DynamicObject settleShortCut(AbstractFormPlugin plugin, IFormView view, Object settleId,
            SettleTypeEnum settleType, Set<Long> attFileIds) {
        DynamicObject settleDy = SETTLE_HELPER.queryOne(settleId);
        if (settleDy == null) {
            return null;
        }
        Set<Long> fileIds = attFileIds == null ? taskFileIds(settleDy.getLong("task.id"), null) : attFileIds;
        return submit(plugin, view, settleDy, settleType, fileIds, ResManager.loadKDString("%1$s：%2$s",
                "SettleFormService_5", PROJECT, new Object[]{settleType.getMsg().loadKDString(), settleDy.getString("number")}));
    }

    /** Settles the failed files of the record's task again; the new task's id goes to the page cache. */
    public DynamicObject reExecute(AbstractFormPlugin plugin, IFormView view, Object settleId, IPageCache pageCache) {
        DynamicObject settleDy = SETTLE_HELPER.queryOne(settleId);
        if (settleDy == null) {
            return null;
        }
        return reExecute(plugin, view, settleDy, taskFileIds(settleDy.getLong("task.id"), TieDetailStatus.FAIL.code), pageCache);
    }

    /** Settles the chosen files of the record again; the new task's id goes to the page cache. */
    public DynamicObject reExecuteSelected(AbstractFormPlugin plugin, IFormView view, Object settleId,
            Set<Long> attFileIds, IPageCache pageCache) {
        DynamicObject settleDy = SETTLE_HELPER.queryOne(settleId);
        return settleDy == null ? null : reExecute(plugin, view, settleDy, attFileIds, pageCache);
    }

    private DynamicObject reExecute(AbstractFormPlugin plugin, IFormView view, DynamicObject settleDy,
            Set<Long> attFileIds, IPageCache pageCache) {
        DynamicObject newSettleDy = submit(plugin, view, settleDy, SettleTypeEnum.getSettleType(settleDy.getString("settletype")),
                attFileIds, ResManager.loadKDString("重新执行%s。", "SettleFormService_6", PROJECT,
                        new Object[]{settleDy.getString("number")}));
        pageCache.put("taskId", String.valueOf(newSettleDy.getLong("task.id")));
        return newSettleDy;
    }

    /** The file version ids of the task's details, of the state only unless null. */
    private Set<Long> taskFileIds(long taskId, String detailState) {
        QFilter stateFilter = detailState == null ? null : new QFilter("taskdetailstate", "=", detailState);
        return Arrays.stream(AttSettleQueryServiceImpl.getInstance().queryAttSettleTaskDetail("attfile",
                        Arrays.asList(taskId), stateFilter))
                .map(detail -> detail.getLong("attfile")).collect(Collectors.toSet());
    }

    /**
     * Submits the settlement task of the type over the files and the record's period and organisation, its
     * progress form calling the plug-in back with "task", and records it as a new settling record.
     */
    private DynamicObject submit(AbstractFormPlugin plugin, IFormView view, DynamicObject settleDy,
            SettleTypeEnum settleType, Set<Long> attFileIds, String desc) {
        Map<String, Object> params = new HashMap<>(16);
        params.put("settletype", settleType.getSettleType());
        params.put("settlemode", settleDy.getString("settlemode"));
        params.put("settleperiod", settleDy.getLong("settleperiod"));
        params.put("org", settleDy.getLong("org"));
        params.put("attfileids", attFileIds);
        params.put("desc", desc);
        WTCDistributeTaskHelper.showProgress(view, new CloseCallBack(plugin, "task"),
                ResManager.loadKDString("考勤结算", "SettleFormService_7", PROJECT, new Object[0]), CATEGORY, params);
        DynamicObject newSettleDy = SETTLE_HELPER.generateEmptyDynamicObject();
        newSettleDy.set("number", String.format("JS%06d", SETTLE_HELPER.count("wtte_settle", new QFilter[0]) + 1));
        newSettleDy.set("settletype", settleType.getSettleType());
        newSettleDy.set("settlemode", settleDy.getString("settlemode"));
        newSettleDy.set("settleperiod", settleDy.getLong("settleperiod"));
        newSettleDy.set("org", settleDy.getLong("org"));
        newSettleDy.set("task", Long.valueOf(view.getPageCache().get("taskId")));
        newSettleDy.set("settlestatus", SettleStatusEnum.SETTLING.getSettleStatus());
        newSettleDy.set("creator", RequestContext.get().getCurrUserId());
        return SETTLE_HELPER.queryOne(SETTLE_HELPER.saveOne(newSettleDy));
    }

    /**
     * On the close of a settlement task's progress form: a finished task's record gets its status from
     * the task's counts (all settled, some, or none) and the result form opens, calling the plug-in back
     * with "showdetailcallback"; a running one is only announced. A list is refreshed.
     */
    public void settleTaskEndCloseBack(IPageCache pageCache, IFormView view, AbstractFormPlugin plugin, boolean isList) {
        HRPageCache cache = new HRPageCache(pageCache);
        Long taskId = cache.get("taskId", Long.class);
        DynamicObject task = taskId == null ? null : WTCTaskInstanceHelper.getRepository(CATEGORY)
                .loadTaskDynByTaskId(taskId, WTCTaskRepository.NO_CUSTOM_CONDITION);
        cache.remove("taskId");
        if (task != null && WTCTaskStatus.RUNNING.getCode().equals(task.getString("taskstatus"))) {
            String message = ResManager.loadKDString("结算任务正在后台执行，请稍后在考勤结算中查看结果。", "SettleFormService_8",
                    PROJECT, new Object[0]);
            if (isList) {
                view.showMessage(message);
            } else {
                view.showTipNotification(message);
            }
        } else if (task != null) {
            int succeed = task.getInt("succeedattfile");
            int failed = task.getInt("failedattfile");
            DynamicObject settleDy = SETTLE_HELPER.loadDynamicObject(new QFilter("task", "=", taskId));
            if (settleDy != null) {
                SettleStatusEnum status = failed == 0 && succeed > 0 ? SettleStatusEnum.SETTLEMENTSUCCEEDED
                        : succeed == 0 ? SettleStatusEnum.SETTLEMENTFAILED : SettleStatusEnum.PARTIALLYSUCCESSFUL;
                settleDy.set("settlestatus", status.getSettleStatus());
                SETTLE_HELPER.saveOne(settleDy);
            }
            FormShowParameter result = new FormShowParameter();
            result.setFormId("wtte_settleresult");
            result.getOpenStyle().setShowType(ShowType.Modal);
            result.setCustomParam("taskid", taskId);
            result.setCustomParam("succeedattfile", succeed);
            result.setCustomParam("failedattfile", failed);
            result.setCloseCallBack(new CloseCallBack(plugin, "showdetailcallback"));
            view.showForm(result);
        }
        if (isList) {
            ((IListView) view).refresh();
        }
    }

    /** Shows the diagram of the settlement process. */
    public void showSettleProcessCase(IFormView view) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtte_settleprocesscase");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        view.showForm(parameter);
    }

    /** Opens the settlement view of the record on the tab of the key. */
    public void showViewSettle(Long settleId, String tabKey, IFormView view) {
        DynamicObject settleDy = SETTLE_HELPER.queryOne("number,task", settleId);
        if (settleDy == null) {
            return;
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtte_settletaskview");
        parameter.setCaption(ResManager.loadKDString("考勤结算-%s", "SettleFormService_9", PROJECT,
                new Object[]{settleDy.getString("number")}));
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setCustomParam("settleId", settleId);
        parameter.setCustomParam("taskid", settleDy.getLong("task"));
        parameter.setCustomParam("tabap", tabKey);
        view.showForm(parameter);
    }

    /** Opens the settlement view of the task's record, on the tab of the key or else of all its files. */
    public void showViewSettleByTaskId(Long taskId, String tabKey, IFormView view) {
        DynamicObject settleDy = SETTLE_HELPER.queryOne("id", new QFilter[]{new QFilter("task", "=", taskId)});
        if (settleDy != null) {
            showViewSettle(settleDy.getLong("id"), tabKey == null ? "accounttab" : tabKey, view);
        }
    }
}
