/*
 * Picks the newest version of attendance files for the calculation task pages: of one file's
 * versions, the one that takes effect last. Gives the filter of the details that a task page's
 * tab lists.
 */
package kd.wtc.wtte.business.tietask;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.caltask.common.tie.TieDetailStatus;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;

public final class TieTaskHelper {

    /**
     * Later effective date first wins; of two versions taking effect the same day, the later one
     * saved (the greater id).
     */
    private static final Comparator<DynamicObject> NEWEST_VERSION = Comparator
            .comparing((DynamicObject attFile) -> attFile.getDate("bsed"), Comparator.nullsFirst(Comparator.naturalOrder()))
            .thenComparing(attFile -> attFile.getLong("id"));

    private TieTaskHelper() {
    }

    /**
     * The newest of the versions, or null when there are none.
     */
    public static DynamicObject filterAttFileBoNewestVersion(List<DynamicObject> sameBoAttFileList) {
        if (sameBoAttFileList == null || sameBoAttFileList.isEmpty()) {
            return null;
        }
        return sameBoAttFileList.stream().max(NEWEST_VERSION).orElse(null);
    }

    /**
     * The newest current version of each attendance file of the business ids, one per file, in no
     * particular order; the list can be sorted by the caller. No ids give an empty list.
     */
    public static List<DynamicObject> getVisibleAttFileBoNewestVersionList(JSONArray visibleAttFileBoIdList) {
        if (visibleAttFileBoIdList == null || visibleAttFileBoIdList.isEmpty()) {
            return new ArrayList<>();
        }
        Set<Long> boIds = visibleAttFileBoIdList.stream().map(boId -> Long.parseLong(boId.toString())).collect(Collectors.toSet());
        AttFileQueryParam param = new AttFileQueryParam();
        param.setSetBoIds(boIds);
        List<DynamicObject> attFiles = AttFileQueryServiceImpl.getInstance().queryAttFilesByCustomAuth(param);
        Map<Long, List<DynamicObject>> versionsByBoId = attFiles.stream().collect(Collectors.groupingBy(attFile -> attFile.getLong("boid")));
        return versionsByBoId.values().stream().map(TieTaskHelper::filterAttFileBoNewestVersion).collect(Collectors.toList());
    }

    /**
     * The task's details that the tab of the showtype lists, by their status field: "1" succeeded,
     * "2" failed, "4" run (a legal status), "3" not run; any other showtype, all of them.
     */
    public static QFilter taskDetailFilter(Object taskId, String showType, String statusField) {
        QFilter filter = new QFilter("taskid", QCP.equals, taskId);
        switch (String.valueOf(showType)) {
            case "1":
                return filter.and(new QFilter(statusField, QCP.equals, TieDetailStatus.SUCCESS.code));
            case "2":
                return filter.and(new QFilter(statusField, QCP.equals, TieDetailStatus.FAIL.code));
            case "4":
                return filter.and(new QFilter(statusField, QCP.in, TieDetailStatus.allLegalStatusCode()));
            case "3":
                return filter.and(new QFilter(statusField, QCP.not_in, TieDetailStatus.allLegalStatusCode()));
            default:
                return filter;
        }
    }
}
