/*
 * Constants of the resignation trial form and its result form, which both implement it. The forms
 * read their keys as literals, so it holds none.
 */
package kd.wtc.wtte.common.constants;

public interface ResignTrialConstants {
}
