/*
 * Carries what one abnormal push works on: the push rules, the block record of a block retry, how
 * the push was started, and the person and date ranges that narrow the abnormal records pushed.
 */
package kd.wtc.wtte.business.abnormal;

import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * <p>异常推送参数</p>
 */
public class AbnormalPushParam {
    private List<DynamicObject> exPushRule;
    private DynamicObject blockRecord;
    private boolean manualPush;
    private boolean blockRetry;
    private Long scheduleId;
    /**
     * Null pushes every person the rule filter selects.
     */
    private Set<Long> employeeIds;
    private Date beginDate;
    private Date endDate;

    public List<DynamicObject> getExPushRule() {
        return exPushRule;
    }

    public void setExPushRule(List<DynamicObject> exPushRule) {
        this.exPushRule = exPushRule;
    }

    public DynamicObject getBlockRecord() {
        return blockRecord;
    }

    public void setBlockRecord(DynamicObject blockRecord) {
        this.blockRecord = blockRecord;
    }

    public void setManualPush(boolean manualPush) {
        this.manualPush = manualPush;
    }

    public boolean isBlockRetry() {
        return blockRetry;
    }

    public void setBlockRetry(boolean blockRetry) {
        this.blockRetry = blockRetry;
    }

    public void setScheduleId(Long scheduleId) {
        this.scheduleId = scheduleId;
    }

    public Set<Long> getEmployeeIds() {
        return employeeIds;
    }

    public void setEmployeeIds(Set<Long> employeeIds) {
        this.employeeIds = employeeIds;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setDateRange(Date beginDate, Date endDate) {
        this.beginDate = beginDate;
        this.endDate = endDate;
    }
}
