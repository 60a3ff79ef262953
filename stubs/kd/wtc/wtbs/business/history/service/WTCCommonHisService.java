// Stand-in for the platform's history service: the data statuses (datastatus) a version of a history
// record may hold.
package kd.wtc.wtbs.business.history.service;

import java.util.Arrays;
import java.util.List;

public final class WTCCommonHisService {
    private WTCCommonHisService() {
    }

    /** To take effect, in effect, expired, discarded. */
    public static List<String> getAllDataStatus() {
        return Arrays.asList("0", "1", "2", "-1");
    }
}
