// Stand-in for the attendance application's state service of attendance files: reads the states of the
// store (wtp_attstateinfo: attfilebo, storageto, frozenstatus and the frozen range) of the files asked for.
package kd.wtc.wtp.business.attstateinfo;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;
import kd.wtc.wtp.common.model.attstateinfo.FrozenBO;

public final class AttStateInfoService {
    private static final AttStateInfoService INSTANCE = new AttStateInfoService();
    private static final HRBaseServiceHelper STATES = new HRBaseServiceHelper("wtp_attstateinfo");

    private AttStateInfoService() {
    }

    public static AttStateInfoService getInstance() {
        return INSTANCE;
    }

    public List<AttStateInfoBO> queryAttStateInfoByBoid(List<Long> attFileBoIds) {
        return Arrays.stream(STATES.query(new QFilter[]{new QFilter("attfilebo", "in", attFileBoIds)}))
                .map(state -> new AttStateInfoBO(state.getLong("id"), state.getLong("attfilebo"), state.getDate("storageto")))
                .collect(Collectors.toList());
    }

    /** The frozen range (frozenstartdate to frozenenddate) of each of the files that is frozen, by business id. */
    public Map<Long, FrozenBO> queryFrozenRange(List<Long> attFileBoIds) {
        return Arrays.stream(STATES.query(new QFilter[]{new QFilter("attfilebo", "in", attFileBoIds),
                new QFilter("frozenstatus", "=", "1")})).collect(Collectors.toMap(state -> state.getLong("attfilebo"),
                        state -> new FrozenBO(state.getDate("frozenstartdate"), state.getDate("frozenenddate")), (a, b) -> a));
    }

    /** Whether any attendance file is frozen (frozenstatus "1"). */
    public boolean hasAnyOneFrozen() {
        return STATES.query(new QFilter[]{new QFilter("frozenstatus", "=", "1")}).length > 0;
    }
}
