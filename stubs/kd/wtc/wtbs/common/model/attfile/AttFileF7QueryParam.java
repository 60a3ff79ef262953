// Stand-in for the platform's attendance-file picker query parameter.
package kd.wtc.wtbs.common.model.attfile;

public class AttFileF7QueryParam extends AttFileQueryParam {
    public AttFileF7QueryParam() {
    }

    public AttFileF7QueryParam(boolean beCurrent) {
        super(beCurrent);
    }
}
