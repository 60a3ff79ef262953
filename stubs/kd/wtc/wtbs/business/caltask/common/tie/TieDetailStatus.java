// Stand-in for the platform's statuses of a calculation task detail; a detail with neither was not run.
package kd.wtc.wtbs.business.caltask.common.tie;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

public enum TieDetailStatus {
    SUCCESS("1"),
    FAIL("2");

    public final String code;

    TieDetailStatus(String code) {
        this.code = code;
    }

    public static Set<String> allLegalStatusCode() {
        return Arrays.stream(values()).map(status -> status.code).collect(Collectors.toSet());
    }
}
