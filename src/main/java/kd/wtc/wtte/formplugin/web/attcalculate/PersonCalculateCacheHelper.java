/*
 * Keys of the calculation-detail pages opened from a calculation task. Each attendance file gets
 * one detail page per calling page, so opening the same file again from the same page finds the
 * page already open. The detail page keeps in its page cache the attendance file it shows (its
 * business id), the ascending business ids of the files the user may move through, and the period
 * shown: its id, its person-period id and the person's periods.
 */
package kd.wtc.wtte.formplugin.web.attcalculate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.wtc.wtbs.common.util.WTCPageCache;
import kd.wtc.wtte.common.model.atttask.PerAttPeriod;

public final class PersonCalculateCacheHelper {
    private static final String CURRENT_ATT_FILE_BO_ID = "currentAttFileBoId";
    private static final String ASC_VISIBLE_ATT_FILE_BO_ID_LIST = "ascVisibleAttFileBoIdList";
    private static final String CURRENT_PERIOD_ID = "currentPeriodId";
    private static final String CURRENT_PERSON_PERIOD_ID = "currentPersonPeriodId";
    private static final String PERSON_PERIOD_LIST = "personPeriodList";

    private PersonCalculateCacheHelper() {
    }

    /**
     * The page id of the calculation detail of the file's business id opened from the page, e.g.
     * "p1wtte_evadetails42".
     */
    public static String getCalDetailPageId(String pageId, long attFileBoId) {
        return pageId + "wtte_evadetails" + attFileBoId;
    }

    /**
     * Caches the business id of the file shown; null when none is shown.
     */
    public static void cacheCurrentAttFileBoID(WTCPageCache cache, Long attFileBoId) {
        cache.put(CURRENT_ATT_FILE_BO_ID, attFileBoId);
    }

    public static Long getCachedCurrentAttFileBoId(WTCPageCache cache) {
        return cache.get(CURRENT_ATT_FILE_BO_ID, Long.class);
    }

    public static void cacheAscVisibleAttFileBoIdList(WTCPageCache cache, List<Long> ascVisibleAttFileBoIdList) {
        cache.put(ASC_VISIBLE_ATT_FILE_BO_ID_LIST, ascVisibleAttFileBoIdList);
    }

    /**
     * The cached ascending business ids, or an empty list when none are cached.
     */
    public static List<Long> getCachedAscVisibleAttFileBoIdList(WTCPageCache cache) {
        Long[] boIds = cache.get(ASC_VISIBLE_ATT_FILE_BO_ID_LIST, Long[].class);
        return boIds == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(boIds));
    }

    public static void cacheCurrentPeriodId(WTCPageCache cache, Long periodId) {
        cache.put(CURRENT_PERIOD_ID, periodId);
    }

    public static Long getCachedCurrentPeriodId(WTCPageCache cache) {
        return cache.get(CURRENT_PERIOD_ID, Long.class);
    }

    public static void removeCachedCurrentPeriodId(WTCPageCache cache) {
        cache.remove(CURRENT_PERIOD_ID);
    }

    public static void cacheCurrentPersonPeriodId(WTCPageCache cache, String personPeriodId) {
        cache.put(CURRENT_PERSON_PERIOD_ID, personPeriodId);
    }

    public static String getCachedCurrentPersonPeriodId(WTCPageCache cache) {
        return cache.get(CURRENT_PERSON_PERIOD_ID, String.class);
    }

    public static void removeCachedCurrentPersonPeriodId(WTCPageCache cache) {
        cache.remove(CURRENT_PERSON_PERIOD_ID);
    }

    public static void cachePersonPeriodList(WTCPageCache cache, List<PerAttPeriod> personPeriodList) {
        cache.put(PERSON_PERIOD_LIST, personPeriodList);
    }

    /**
     * The cached periods of the person, in the order cached, or an empty list when none are cached.
     */
    public static List<PerAttPeriod> getCachedPersonPeriodList(WTCPageCache cache) {
        PerAttPeriod[] periods = cache.get(PERSON_PERIOD_LIST, PerAttPeriod[].class);
        return periods == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(periods));
    }
}
