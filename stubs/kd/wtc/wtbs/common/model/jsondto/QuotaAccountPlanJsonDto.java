// Stand-in for the platform's stored quota calculation plan (wtte_quotadatajson): its phases, their steps and
// the buckets each step computed.
package kd.wtc.wtbs.common.model.jsondto;

import java.util.ArrayList;
import java.util.List;

public class QuotaAccountPlanJsonDto {
    private List<QuotaPhaseJsonDto> phaseList = new ArrayList<>();
    private transient List<QuotaBucketJsonDto> allBuckets;

    public List<QuotaPhaseJsonDto> getPhaseList() {
        return phaseList;
    }

    /** Every bucket of every step, in plan order, gathered once and kept until clear. */
    public List<QuotaBucketJsonDto> takeAllBucketJsonDto() {
        if (allBuckets == null) {
            allBuckets = new ArrayList<>();
            phaseList.forEach(phase -> phase.getSteps().forEach(step -> allBuckets.addAll(step.getBucketDto())));
        }
        return allBuckets;
    }

    /** Drops the gathered buckets, so that the next take gathers the steps' buckets as they are now. */
    public void clear() {
        allBuckets = null;
    }
}
