// Stand-in for the platform's attendance file summary: its calculation checkpoints.
package kd.wtc.wtbs.common.model.attfileauth;

public class AttFileInfo {
    private ComputeCheck computeCheck;

    public ComputeCheck getComputeCheck() {
        return computeCheck;
    }

    public void setComputeCheck(ComputeCheck computeCheck) {
        this.computeCheck = computeCheck;
    }
}
