/*
 * Keys shared by the revision bills, their batch pages and their services: the entry of item rows and
 * files, and the page that shows the rows that failed a check.
 */
package kd.wtc.wtte.common.constants;

public interface RevisionCommonConstants {
    String ENTRY_ENTITY = "entryentity";

    String RESULT_PAGE = "wtte_revisionresult";
}
