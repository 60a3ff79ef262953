// Stand-in for the platform's bucket of a stored calculation plan: what one step computed (type "0" time
// buckets, "1" item values), by which rule, from which parent buckets.
package kd.wtc.wtbs.common.model.jsondto;

import java.util.ArrayList;
import java.util.List;

public class BucketJsonDto {
    private Long bucketId;
    private List<Long> parentBucketId = new ArrayList<>();
    private Long stepId;
    private Long stepEntryId;
    private String type;
    private Long paramId;
    private String entityName;
    private String dateAttribute;
    private DateAttributeEntryJsonDto dateAttributeEntry;
    private Long dateType;
    private List<AttitemJsonDto> attitemList = new ArrayList<>();

    public Long getBucketId() {
        return bucketId;
    }

    public List<Long> getParentBucketId() {
        return parentBucketId;
    }

    public Long getStepId() {
        return stepId;
    }

    public Long getStepEntryId() {
        return stepEntryId;
    }

    public String getType() {
        return type;
    }

    public Long getParamId() {
        return paramId;
    }

    public String getEntityName() {
        return entityName;
    }

    public String getDateAttribute() {
        return dateAttribute;
    }

    public DateAttributeEntryJsonDto getDateAttributeEntry() {
        return dateAttributeEntry;
    }

    public Long getDateType() {
        return dateType;
    }

    public List<AttitemJsonDto> getAttitemList() {
        return attitemList;
    }
}
