// Stand-in for the platform's task parameter: the task's details and its named parameters.
package kd.wtc.wtbs.business.task.executor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.task.sharding.std.WTCTaskCalShardingDetail;

public class WTCTaskParam {
    private final List<WTCTaskCalShardingDetail> details = new ArrayList<>();
    private final Map<String, Object> params = new HashMap<>();

    public List<WTCTaskCalShardingDetail> getDetails() {
        return details;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
