// Stand-in for the platform's step of a stored quota calculation plan, with the buckets it computed.
package kd.wtc.wtbs.common.model.jsondto;

import java.util.ArrayList;
import java.util.List;

public class QuotaStepJsonDto {
    private Long stepId;
    private String name;
    private List<QuotaBucketJsonDto> bucketDto = new ArrayList<>();

    public Long getStepId() {
        return stepId;
    }

    public String getName() {
        return name;
    }

    public List<QuotaBucketJsonDto> getBucketDto() {
        return bucketDto;
    }

    public void setBucketDto(List<QuotaBucketJsonDto> bucketDto) {
        this.bucketDto = bucketDto;
    }
}
