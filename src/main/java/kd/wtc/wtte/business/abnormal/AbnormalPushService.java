/*
 * Pushes abnormal attendance records to the people they concern. The push rules name the abnormal
 * types they push (extypes), which gives the filter on wtte_exrecord. A push selects the records of
 * that filter, narrowed by the param's people and dates, sends each person one message through the
 * message centre listing their records, and keeps each push in wtte_expushrecord. A record number
 * holds "__" where the list shows the receiver's number.
 */
package kd.wtc.wtte.business.abnormal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.MessageCenterService;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * <p>考勤异常推送</p>
 */
public final class AbnormalPushService {
    private static final Log LOG = LogFactory.getLog(AbnormalPushService.class);
    private static final HRBaseServiceHelper EX_RECORD_HELPER = new HRBaseServiceHelper("wtte_exrecord");
    private static final HRBaseServiceHelper PUSH_RECORD_HELPER = new HRBaseServiceHelper("wtte_expushrecord");
    private static final HRBaseServiceHelper MESSAGE_HELPER = new HRBaseServiceHelper("msg_message");

    private AbnormalPushService() {
    }

    /**
     * 推送规则对应的异常记录过滤条件
     *
     * @param rules 推送规则
     * @return 过滤条件，规则未选择异常类型时为null
     */
    public static QFilter getExRecordFilter(final List<DynamicObject> rules) {
        Set<Long> exTypeIds = rules.stream().flatMap(rule -> rule.getDynamicObjectCollection("extypes").stream())
                .map(exType -> exType.getLong("id")).collect(Collectors.toSet());
        return exTypeIds.isEmpty() ? null : new QFilter("extype", "in", exTypeIds);
    }

    /**
     * 异常记录涉及的人员
     *
     * @param exRecordFilter 异常记录过滤条件
     * @param caller         调用方
     * @return 人员id
     */
    public static Set<Long> getExRecordEmployeeIds(final QFilter exRecordFilter, final String caller) {
        Set<Long> employeeIds = new HashSet<>(queryExRecords(exRecordFilter, null).keySet());
        LOG.info("{} found {} people with abnormal records", caller, employeeIds.size());
        return employeeIds;
    }

    /**
     * 推送异常记录：每人一条消息，并记录推送
     *
     * @param pushParam      推送参数
     * @param exRecordFilter 异常记录过滤条件
     */
    public static void pushExRecord(final AbnormalPushParam pushParam, final QFilter exRecordFilter) {
        String title = pushParam.getExPushRule().stream().map(rule -> rule.getString("name"))
                .collect(Collectors.joining(","));
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        int sequence = PUSH_RECORD_HELPER.count("wtte_expushrecord", new QFilter[0]);
        for (List<DynamicObject> records : queryExRecords(exRecordFilter, pushParam).values()) {
            DynamicObject receiver = records.get(0).getDynamicObject("employee");
            String content = records.stream().map(record -> dateFormat.format(record.getDate("recorddate")) + " "
                    + record.getString("extype.name")).collect(Collectors.joining("\n"));
            long msgId = MessageCenterService.send(title, content, Collections.singletonList(receiver.getLong("id")));
            DynamicObject pushRecord = PUSH_RECORD_HELPER.generateEmptyDynamicObject();
            pushRecord.set("number", String.format("EX__%03d", ++sequence));
            pushRecord.set("receiver", receiver);
            pushRecord.set("msgid", msgId);
            pushRecord.set("pushstatus", "1");
            PUSH_RECORD_HELPER.saveOne(pushRecord);
        }
    }

    /**
     * 查询推送消息详情
     *
     * @param msgId 消息id
     * @return 消息（标题title、内容content），查询不到时为空
     */
    public static Optional<DynamicObject> getMsgDetailContent(final long msgId) {
        return Optional.ofNullable(MESSAGE_HELPER.queryOne(msgId));
    }

    /**
     * 按人员分组查询异常记录，按推送参数的人员与日期范围收窄
     */
    private static Map<Long, List<DynamicObject>> queryExRecords(final QFilter exRecordFilter,
            final AbnormalPushParam pushParam) {
        List<QFilter> filters = new ArrayList<>(Collections.singletonList(exRecordFilter));
        if (pushParam != null && pushParam.getEmployeeIds() != null) {
            filters.add(new QFilter("employee", "in", pushParam.getEmployeeIds()));
        }
        if (pushParam != null && pushParam.getBeginDate() != null) {
            filters.add(new QFilter("recorddate", ">=", pushParam.getBeginDate()));
        }
        if (pushParam != null && pushParam.getEndDate() != null) {
            filters.add(new QFilter("recorddate", "<=", pushParam.getEndDate()));
        }
        Map<Long, List<DynamicObject>> byEmployee = new LinkedHashMap<>();
        for (DynamicObject record : EX_RECORD_HELPER.query(filters.toArray(new QFilter[0]))) {
            byEmployee.computeIfAbsent(record.getLong("employee"), k -> new ArrayList<>()).add(record);
        }
        return byEmployee;
    }
}
