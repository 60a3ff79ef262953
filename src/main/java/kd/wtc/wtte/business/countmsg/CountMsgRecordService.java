/*
 * Reads the calculation message records (wtte_countmsgrecord) that attendance calculation left for
 * a person.
 */
package kd.wtc.wtte.business.countmsg;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class CountMsgRecordService {

    private static final HRBaseServiceHelper COUNT_MSG_RECORD_HELPER = new HRBaseServiceHelper("wtte_countmsgrecord");

    private CountMsgRecordService() {
    }

    /**
     * The id and assign date of the person's message records assigned from begin to end, both
     * inclusive, in ascending assign date.
     */
    public static List<DynamicObject> queryCountMsgRecordId(Long personId, Date begin, Date end) {
        QFilter filter = new QFilter("employee", "=", personId);
        filter.and(new QFilter("assigndate", ">=", begin));
        filter.and(new QFilter("assigndate", "<=", end));
        return Arrays.asList(COUNT_MSG_RECORD_HELPER.query("id,assigndate", new QFilter[]{filter}, "assigndate asc,id asc"));
    }
}
