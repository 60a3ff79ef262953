// Stand-in for the platform's bucket of a stored quota calculation plan: a bucket that, recalculated, holds
// the rules it merged.
package kd.wtc.wtbs.common.model.jsondto;

import java.util.ArrayList;
import java.util.List;

public class QuotaBucketJsonDto extends BucketJsonDto {
    private List<QuotaRuleJsonDto> quotaRuleJsonDtoList = new ArrayList<>();

    public List<QuotaRuleJsonDto> getQuotaRuleJsonDtoList() {
        return quotaRuleJsonDtoList;
    }
}
