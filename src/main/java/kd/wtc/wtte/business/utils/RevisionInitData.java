/*
 * What the revision checks of a set of bills need from outside them: the reset records of the
 * submitted and audited reset bills of the same revision type (daily detail or period) that touch
 * the bills' attendance files, one map per pair of entry and attendance item.
 */
package kd.wtc.wtte.business.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtte.common.enums.RevisionFunEnum;

public final class RevisionInitData {
    private final List<Map<String, Object>> resetMapList;

    private RevisionInitData(List<Map<String, Object>> resetMapList) {
        this.resetMapList = resetMapList;
    }

    /**
     * Loads the reset bills in status B or C of the function's revision type, other than the bills
     * given, and keeps their entries on the files of the bills. No function gives no reset records.
     */
    public static RevisionInitData of(List<DynamicObject> bills, RevisionFunEnum revisionFunEnum) {
        if (revisionFunEnum == null || bills.isEmpty()) {
            return new RevisionInitData(Collections.emptyList());
        }
        Set<Long> fileBoIds = bills.stream().flatMap(bill -> bill.getDynamicObjectCollection("entryentity").stream())
                .map(entry -> entry.getLong("attfilebase.boid")).collect(Collectors.toSet());
        List<Object> billIds = bills.stream().map(bill -> bill.get("id")).collect(Collectors.toList());
        String resetPage = RevisionFunEnum.getByKeyAndCode("reset", revisionFunEnum.getCode()).getOpenPage();
        DynamicObject[] resets = new HRBaseServiceHelper(resetPage).loadDynamicObjectArray(new QFilter[]{
            new QFilter("status", "in", new String[]{"B", "C"}), new QFilter("id", "not in", billIds)});
        List<Map<String, Object>> resetMapList = new ArrayList<>();
        for (DynamicObject reset : resets) {
            for (DynamicObject entry : reset.getDynamicObjectCollection("entryentity")) {
                if (!fileBoIds.contains(entry.getLong("attfilebase.boid"))) {
                    continue;
                }
                for (Object attItemId : RevisionHelp.getAttItemIds(entry)) {
                    Map<String, Object> resetMap = new HashMap<>();
                    resetMap.put("entryentity.attitem.fbasedataid.boid", attItemId);
                    resetMap.put("id", reset.getLong("id"));
                    resetMap.put("number", reset.getString("number"));
                    resetMap.put("entryentity.startdate", entry.getDate("startdate"));
                    resetMap.put("entryentity.enddate", entry.getDate("enddate"));
                    resetMap.put("entryentity.attfilebase.boid", entry.getLong("attfilebase.boid"));
                    resetMapList.add(resetMap);
                }
            }
        }
        return new RevisionInitData(resetMapList);
    }

    /** The reset records, one per entry and attendance item. */
    public List<Map<String, Object>> getResetMapList() {
        return resetMapList;
    }
}
