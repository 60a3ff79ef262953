/*
 * Keys of the resignation trial form and its result form: the form ids, the fields and the custom
 * parameter that hands the results on.
 */
package kd.wtc.wtte.common.constants;

public interface ResignTrialConstants {
    String FORM_RESIGN_TRIAL = "wtte_resigntrial";
    String FORM_RESIGN_TRIAL_RES = "wtte_resigntrialres";
    String PARAM_RESIGN_TRIAL_RES = "resigntrialres";
    String FIELD_ATTFILE = "attfile";
    String FIELD_RESIGN_DATE = "resigndate";
    String ENTRY_ENTITY = "entryentity";
}
