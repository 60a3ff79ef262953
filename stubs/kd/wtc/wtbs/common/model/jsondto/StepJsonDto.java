// Stand-in for the platform's step of a stored calculation plan, with the buckets it computed.
package kd.wtc.wtbs.common.model.jsondto;

import java.util.ArrayList;
import java.util.List;

public class StepJsonDto {
    private Long stepId;
    private Long stepEntryId;
    private String name;
    private List<BucketJsonDto> bucketDto = new ArrayList<>();

    public Long getStepId() {
        return stepId;
    }

    public Long getStepEntryId() {
        return stepEntryId;
    }

    public String getName() {
        return name;
    }

    public List<BucketJsonDto> getBucketDto() {
        return bucketDto;
    }

    public void setBucketDto(List<BucketJsonDto> bucketDto) {
        this.bucketDto = bucketDto;
    }
}
