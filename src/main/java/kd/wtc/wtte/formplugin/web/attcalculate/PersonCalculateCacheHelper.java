/*
 * Keys of the calculation-detail pages opened from a calculation task. Each attendance file gets
 * one detail page per calling page, so opening the same file again from the same page finds the
 * page already open.
 */
package kd.wtc.wtte.formplugin.web.attcalculate;

public final class PersonCalculateCacheHelper {
    private PersonCalculateCacheHelper() {
    }

    /**
     * The page id of the calculation detail of the file's business id opened from the page, e.g.
     * "p1wtte_evadetails42".
     */
    public static String getCalDetailPageId(String pageId, long attFileBoId) {
        return pageId + "wtte_evadetails" + attFileBoId;
    }
}
