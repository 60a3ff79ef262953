// Stand-in for the leave application's constants: the fields of a leave bill (wtabm_vaapply) that make its
// bill apply.
package kd.wtc.wtbs.wtabm.common.constants;

public final class VaApplyConstants {
    public static final String VABILL_PROPERTIES = "id,billno,attfile,parent,startdate,enddate";

    private VaApplyConstants() {
    }
}
