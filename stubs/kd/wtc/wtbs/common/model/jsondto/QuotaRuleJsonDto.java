// Stand-in for the platform's rule of a recalculated quota bucket.
package kd.wtc.wtbs.common.model.jsondto;

public class QuotaRuleJsonDto {
    private Long paramId;
    private String entityName;

    public Long getParamId() {
        return paramId;
    }

    public String getEntityName() {
        return entityName;
    }
}
