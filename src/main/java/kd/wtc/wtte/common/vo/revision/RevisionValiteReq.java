/*
 * What the revision save check works on: the bill's entry rows, its function, the bill itself, the
 * reset records of other bills, and the state and base data of the rows' attendance files (by boid).
 */
package kd.wtc.wtte.common.vo.revision;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;
import kd.wtc.wtte.common.enums.RevisionFunEnum;

/**
 * Plain holder filled through its setters before the check runs: each field stays null until set,
 * and the setters keep the given list, map or object by reference, so changing a list or map after
 * setting it changes what a later getter returns.
 */
public class RevisionValiteReq {
    private List<DynamicObject> revisionVoList;
    private RevisionFunEnum revisionFunEnum;
    private DynamicObject singleDynamicObject;
    private List<Map<String, Object>> resetMapList;
    /**
     * Keyed by the attendance file's boid, so a row's state is found by the boid its file carries;
     * a boid missing from the map gives null.
     */
    private Map<Long, AttStateInfoBO> attStateInfoMap;
    /**
     * Base data of the same files as a plain list, so finding one file's record means searching it
     * rather than a keyed lookup.
     */
    private List<DynamicObject> attFileBaseInfo;

    public List<DynamicObject> getRevisionVoList() {
        return revisionVoList;
    }

    public void setRevisionVoList(List<DynamicObject> revisionVoList) {
        this.revisionVoList = revisionVoList;
    }

    public RevisionFunEnum getRevisionFunEnum() {
        return revisionFunEnum;
    }

    public void setRevisionFunEnum(RevisionFunEnum revisionFunEnum) {
        this.revisionFunEnum = revisionFunEnum;
    }

    public DynamicObject getSingleDynamicObject() {
        return singleDynamicObject;
    }

    public void setSingleDynamicObject(DynamicObject singleDynamicObject) {
        this.singleDynamicObject = singleDynamicObject;
    }

    public List<Map<String, Object>> getResetMapList() {
        return resetMapList;
    }

    public void setResetMapList(List<Map<String, Object>> resetMapList) {
        this.resetMapList = resetMapList;
    }

    public Map<Long, AttStateInfoBO> getAttStateInfoMap() {
        return attStateInfoMap;
    }

    public void setAttStateInfoMap(Map<Long, AttStateInfoBO> attStateInfoMap) {
        this.attStateInfoMap = attStateInfoMap;
    }

    public List<DynamicObject> getAttFileBaseInfo() {
        return attFileBaseInfo;
    }

    public void setAttFileBaseInfo(List<DynamicObject> attFileBaseInfo) {
        this.attFileBaseInfo = attFileBaseInfo;
    }
}
