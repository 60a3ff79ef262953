/*
 * Reads the carry-down records of quota details: a detail with a record has been carried down.
 */
package kd.wtc.wtte.business.quota;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 定额明细结转记录
 */
public final class QuotaDetailCarryRecordService {
    private static final QuotaDetailCarryRecordService INSTANCE = new QuotaDetailCarryRecordService();

    private static final HRBaseServiceHelper CARRY_RECORD_DAO = new HRBaseServiceHelper("wtp_qtcarrydownrecord");

    private QuotaDetailCarryRecordService() {
    }

    public static QuotaDetailCarryRecordService getInstance() {
        return INSTANCE;
    }

    /**
     * The line-detail ids (qtlinedetail) of the carry-down records that pass the filter.
     */
    public Set<Long> getQTCarryDownDetailIds(QFilter filter) {
        return Arrays.stream(CARRY_RECORD_DAO.query("qtlinedetail", new QFilter[]{filter}))
                .map(record -> record.getLong("qtlinedetail"))
                .collect(Collectors.toSet());
    }
}
