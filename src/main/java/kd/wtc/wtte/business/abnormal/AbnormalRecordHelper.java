/*
 * Reads abnormal push records (wtte_expushrecord) by id.
 */
package kd.wtc.wtte.business.abnormal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * <p>异常推送记录查询</p>
 */
public final class AbnormalRecordHelper {
    private static final HRBaseServiceHelper PUSH_RECORD_HELPER = new HRBaseServiceHelper("wtte_expushrecord");

    private AbnormalRecordHelper() {
    }

    /**
     * 按id查询推送记录
     *
     * @param pkId 记录id
     * @return 推送记录，不存在时为null
     */
    public static DynamicObject queryRecordById(final Long pkId) {
        return PUSH_RECORD_HELPER.queryOne(pkId);
    }
}
