/*
 * Reads what the quota detail forms need of attendance files. getAttFileInfoByBoId gives, for each
 * business id, the calculation checkpoints of the file's current version: the date its attendance
 * data is archived to (wtteinfo.storageto), before which no quota may start.
 */
package kd.wtc.wtte.business.quota;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.attfileauth.AttFileInfo;
import kd.wtc.wtbs.common.model.attfileauth.ComputeCheck;

public final class QuotaDetailService {
    private QuotaDetailService() {
    }

    /** The current version's checkpoints of each file found, by business id. */
    public static Map<Long, AttFileInfo> getAttFileInfoByBoId(List<Long> attFileBoIds) {
        AttFileQueryParam param = new AttFileQueryParam();
        param.setProperties("boid,wtteinfo");
        param.setSetBoIds(new HashSet<>(attFileBoIds));
        param.setBeCurrent(Boolean.TRUE);
        Map<Long, AttFileInfo> infos = new HashMap<>();
        for (DynamicObject file : AttFileQueryServiceImpl.getInstance().queryAttFilesByCustomAuth(param)) {
            ComputeCheck computeCheck = new ComputeCheck();
            computeCheck.setStorageto(file.getDate("wtteinfo.storageto"));
            AttFileInfo info = new AttFileInfo();
            info.setComputeCheck(computeCheck);
            infos.put(file.getLong("boid"), info);
        }
        return infos;
    }
}
