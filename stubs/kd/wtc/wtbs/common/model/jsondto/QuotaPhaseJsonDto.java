// Stand-in for the platform's phase of a stored quota calculation plan.
package kd.wtc.wtbs.common.model.jsondto;

import java.util.ArrayList;
import java.util.List;

public class QuotaPhaseJsonDto {
    private String name;
    private List<QuotaStepJsonDto> steps = new ArrayList<>();

    public String getName() {
        return name;
    }

    public List<QuotaStepJsonDto> getSteps() {
        return steps;
    }
}
