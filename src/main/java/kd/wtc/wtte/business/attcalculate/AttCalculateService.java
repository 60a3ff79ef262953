/*
 * Supports the attendance calculation task page. buildPageCache merges the attendance files picked
 * for a run into the page cache: their version ids under "ids", their business ids under "boids"
 * and, by business id, the picked version and its person under "personMap". dynToReqMap turns the
 * page's data entity into the request map that a calculation task is submitted with.
 */
package kd.wtc.wtte.business.attcalculate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;

public class AttCalculateService {
    private static final HRBaseServiceHelper ATT_FILE_HELPER = new HRBaseServiceHelper("wtp_attfilebase");

    /**
     * Adds each picked file version whose id and business id the cache does not hold yet; a second
     * version of a file already picked is left out. Returns true when nothing was added, so the
     * caller keeps its list as it is; the cache is then not written.
     */
    @SuppressWarnings("unchecked")
    public static boolean buildPageCache(Object[] attFileIds, HRPageCache cache) {
        Set<Long> ids = cache.get("ids", Set.class);
        Set<Long> boIds = cache.get("boids", Set.class);
        Map<Object, Object> personMap = cache.get("personMap", Map.class);
        ids = ids == null ? new HashSet<>(16) : ids;
        boIds = boIds == null ? new HashSet<>(16) : boIds;
        personMap = personMap == null ? new HashMap<>(16) : personMap;
        boolean unchanged = true;
        DynamicObject[] files = ATT_FILE_HELPER.query("id,boid,employee",
                new QFilter[]{new QFilter("id", "in", attFileIds)});
        for (DynamicObject file : files) {
            long id = file.getLong("id");
            long boId = file.getLong("boid");
            if (ids.contains(id) || boIds.contains(boId)) {
                continue;
            }
            ids.add(id);
            boIds.add(boId);
            Map<String, Long> person = new HashMap<>(2);
            person.put("attfileid", id);
            person.put("employeeid", file.getLong("employee"));
            personMap.put(boId, person);
            unchanged = false;
        }
        if (unchanged) {
            return true;
        }
        cache.put("ids", ids);
        cache.put("boids", boIds);
        cache.put("personMap", personMap);
        return false;
    }

    /**
     * The entity's values by prefix plus property name: a reference by its id, an entry as the list
     * of its rows' maps (without prefix).
     */
    public static Map<String, Object> dynToReqMap(DynamicObject dataEntity, String prefix) {
        Map<String, Object> request = new HashMap<>(16);
        for (IDataEntityProperty property : dataEntity.getDataEntityType().getProperties()) {
            Object value = dataEntity.get(property.getName());
            if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).getPkValue();
            } else if (value instanceof DynamicObjectCollection) {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    rows.add(dynToReqMap(row, ""));
                }
                value = rows;
            }
            request.put(prefix + property.getName(), value);
        }
        return request;
    }
}
