// Stand-in for the host platform's import validator order: validators run in the order declared here.
package kd.hr.impt.common.enu;

public enum ValidatorOrderEnum {
    BEFORE,
    AFTER
}
