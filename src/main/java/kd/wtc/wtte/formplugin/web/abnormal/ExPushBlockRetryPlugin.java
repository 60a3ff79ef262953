/*
 * Handles the confirm operation of the form that retries a blocked abnormal push. When the
 * donothing operation starts, the block record named by the pkId custom param is loaded. If any
 * record with the same taskid already has a retry value other than "0", a message names who
 * retried it and the form closes. Otherwise the record is marked retry "1" with the current user
 * and saved, and a task on a shared static pool reruns the push for the record's rule and blocked
 * date range. That task saves the record again with retry "2" on failure or "3" on success.
 */
package kd.wtc.wtte.formplugin.web.abnormal;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.common.lang.WTCException;
import kd.wtc.wtte.business.abnormal.AbnormalPushDataRangeService;
import kd.wtc.wtte.business.abnormal.AbnormalPushParam;
import kd.wtc.wtte.business.abnormal.AbnormalPushService;

/**
 * <p>异常推送记录阻断场景重试</p>
 */
public final class ExPushBlockRetryPlugin extends HRDynamicFormBasePlugin {
    private static final Log LOG = LogFactory.getLog(ExPushBlockRetryPlugin.class);
    private static final String BTN_OK = "btnok";
    private static final String BTN_OK_OPKEY = "donothing";
    private static final String WTC_WTTE_EX_BLOCK_ENGINE_POOL_NAME = "WTC_WTTE_EX_BLOCK_ENGINE_POOL_NAME";
    /**
     * Example: on a machine reporting 8 processors this is 9, so ENGINE_POOL_SIZE below is 18.
     */
    static final int DEFAULT_POOL_SIZE = Runtime.getRuntime().availableProcessors() + 1; // cpu核数+1
    static final int ENGINE_POOL_SIZE = DEFAULT_POOL_SIZE * 2; // 线程池大小
    private static final ExecutorService EXECUTOR_SERVICE;
    private static HRBaseServiceHelper ruleServiceHelper;
    private static HRBaseServiceHelper exPushBlockRecordServiceHelper;

    static {
        try {
            EXECUTOR_SERVICE =
                    ThreadPools.newExecutorService(WTC_WTTE_EX_BLOCK_ENGINE_POOL_NAME, ENGINE_POOL_SIZE);
        } catch (Exception e) {
            // A failure to create the pool is rethrown from the static initializer, so the class
            // cannot be initialized without the pool.
            throw new WTCException(e, "ExecExBlockPool init error...");
        }
        ruleServiceHelper = new HRBaseServiceHelper("wtp_expushrule");
        exPushBlockRecordServiceHelper = new HRBaseServiceHelper("wtte_epblockrecord");
    }

    @Override
    public void registerListener(final EventObject eventObject) {
        super.registerListener(eventObject);
        this.addClickListeners(BTN_OK);
    }

    @Override
    public void beforeDoOperation(final BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate control = (FormOperate) args.getSource();
        String key = control.getOperateKey();
        if (BTN_OK_OPKEY.equals(key)) {
            Object blockRecordId = this.getView().getFormShowParameter().getCustomParams().get("pkId");
            // Without pkId there is nothing to retry, so the operation is cancelled.
            if (blockRecordId == null) {
                args.setCancel(true);
                return;
            }

            DynamicObject blockRecord = exPushBlockRecordServiceHelper.queryOne(blockRecordId);
            // If a record of the same task was already retried, the operation is cancelled and the
            // form closed; checkRetryStatus has already shown the reason.
            if (checkRetryStatus(blockRecord)) {
                args.setCancel(true);
                this.getView().close();
                return;
            }

            try {
                // Saved as "1" before the task is queued, so a later attempt on any record with
                // the same taskid finds a retry value other than "0" and is refused.
                blockRecord.set("retry", "1");
                blockRecord.set("retryuser", UserServiceHelper.getCurrentUserId());
                exPushBlockRecordServiceHelper.saveOne(blockRecord);

                // The push runs asynchronously. The operation returns as soon as the task is
                // queued, and the outcome is visible only through the retry value saved
                // afterwards.
                EXECUTOR_SERVICE.execute(new Runnable() {
                    @Override
                    public void run() {
                        // A failure before the push itself ends the retry as failed too, so the
                        // record does not stay at "1".
                        boolean fail = true;
                        try {
                            fail = resendExPush(blockRecord);
                        } catch (Exception e) {
                            LOG.error("ExPushBlockRetryPlugin.blockRetryPush.execption:{}", e.getMessage());
                        }
                        if (fail) {
                            blockRecord.set("retry", "2");
                        } else {
                            blockRecord.set("retry", "3");
                        }
                        exPushBlockRecordServiceHelper.saveOne(blockRecord);
                    }
                });
            } catch (Exception e) {
                // Only failures of the save or of handing the task to the pool reach this catch;
                // the background run is outside this try.
                throw new KDBizException(ResManager.loadKDString("异常推送阻断重试出错。",
                        "ExPushBlockRetryPlugin_1", "wtc-wtte-formplugin"));
            }
        }
    }

    /**
     * 重试阻断数据
     *
     * @param blockRecord 阻断数据
     * @return 失败与否
     */
    private boolean resendExPush(final DynamicObject blockRecord) {
        // 提取对应场景参数
        Date blockExRecordBeginDate = blockRecord.getDate("exblockbegindate");
        Date blockExRecordEndDate = blockRecord.getDate("exblockenddate");
        // Starts as failed and is cleared only after pushExRecord returns without throwing.
        boolean fail = true;
        DynamicObject rule = blockRecord.getDynamicObject("expushruleid");
        // Reloads the rule by the id of the reference on the block record; if the rule is no
        // longer found, the retry ends as failed.
        rule = ruleServiceHelper.loadDynamicObject(new QFilter("id", "=", rule.getLong("id")));
        if (rule == null) {
            return fail;
        }
        List<DynamicObject> ruleList = Collections.singletonList(rule);
        // 提取所有的异常数据
        QFilter exRecordFilter = AbnormalPushService.getExRecordFilter(ruleList);
        if (exRecordFilter == null) {
            return fail;
        }
        // The block's date range narrows recorddate only when both ends are set; otherwise every
        // record matched by the rule filter is used.
        if (blockExRecordBeginDate != null && blockExRecordEndDate != null) {
            exRecordFilter.and(new QFilter("recorddate", ">=", blockExRecordBeginDate))
                    .and(new QFilter("recorddate", "<=", blockExRecordEndDate));
        }
        Set<Long> employeeIdSet = AbnormalPushService.getExRecordEmployeeIds(exRecordFilter, this.getClass().getName());

        // 读取后进行异常推送
        AbnormalPushParam pushParam = new AbnormalPushParam();
        pushParam.setExPushRule(ruleList);
        pushParam.setBlockRecord(blockRecord);
        // Marks the push as an automatic block retry with no schedule, carrying the block record
        // itself.
        pushParam.setManualPush(false);
        pushParam.setBlockRetry(true);
        pushParam.setScheduleId(null);
        AbnormalPushDataRangeService.initAbnormalPushPersonRange(employeeIdSet, pushParam);
        AbnormalPushDataRangeService.initExPushDateRangeByPlugin(pushParam);
        try {
            AbnormalPushService.pushExRecord(pushParam, exRecordFilter);
            fail = false;
        } catch (Exception e) {
            // Only the message is logged; the caller turns the returned flag into retry "2".
            LOG.error("ExPushBlockRetryPlugin.blockRetryPush.execption:{}", e.getMessage());
        }

        return fail;
    }

    /**
     * 判断是否完成重试
     *
     * @param blockRecord 阻断数据
     * @return 完成与否
     */
    private boolean checkRetryStatus(final DynamicObject blockRecord) {
        boolean retried = false;
        long taskId = blockRecord.getLong("taskid");
        // Matches every record with the same taskid whose retry is anything but "0", including the
        // passed record itself.
        QFilter retryStatusQFilter = new QFilter("retry", "!=", "0").and(new QFilter("taskid", "=", taskId));
        DynamicObject[] retry = exPushBlockRecordServiceHelper.query(retryStatusQFilter.toArray());
        if (retry == null || retry.length <= 0) {
            return retried;
        }

        // 如果重试状态存在，取已经存在的那个重试记录的重试人
        DynamicObject rule = blockRecord.getDynamicObject("expushruleid");
        String dateRangeStr = blockRecord.getString("daterangestr");
        DynamicObject dateRangePlugin = blockRecord.getDynamicObject("datarange");
        String retryUser = "";
        // Each match is reloaded in full, and the first one with a retry user supplies the name;
        // if none has one, the name stays empty.
        for (DynamicObject match : retry) {
            DynamicObject record = exPushBlockRecordServiceHelper.queryOne(match.getLong("id"));
            DynamicObject retryUserDy = record.getDynamicObject("retryuser");
            if (retryUserDy != null) {
                retryUser = retryUserDy.getString("name");
                break;
            }
        }
        String errMsg =
                ResManager.loadKDString("“{0}” “{1}”的考勤异常消息，已被“{2}”重新发送，无法再次发送异常消息。",
                "AbnormalPushBlockRetry_0", "wtc-wtte-formplugin");
        // The message shows the rule name, the datarange name (or daterangestr when no datarange
        // is set), and the retry user's name.
        this.getView().showMessage(MessageFormat.format(errMsg, rule.getString("name"),
                dateRangePlugin == null ? dateRangeStr : dateRangePlugin.getString("name"),
                retryUser));
        retried = true;
        return retried;
    }
}
