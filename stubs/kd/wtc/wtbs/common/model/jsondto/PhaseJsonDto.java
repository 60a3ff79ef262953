// Stand-in for the platform's phase of a stored calculation plan.
package kd.wtc.wtbs.common.model.jsondto;

import java.util.ArrayList;
import java.util.List;

public class PhaseJsonDto {
    private Long id;
    private String name;
    private List<StepJsonDto> steps = new ArrayList<>();

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<StepJsonDto> getSteps() {
        return steps;
    }
}
