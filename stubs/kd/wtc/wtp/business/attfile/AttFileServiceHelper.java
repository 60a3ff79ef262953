// Stand-in for the attendance-file service of the platform's other application. Permission checks
// allow: every business field (hbss_bussinessfield) in the store may be used for attendance groups.
package kd.wtc.wtp.business.attfile;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.host.Store;

public class AttFileServiceHelper {
    private static final AttFileServiceHelper INSTANCE = new AttFileServiceHelper();

    public static AttFileServiceHelper getInstance() {
        return INSTANCE;
    }

    /** The ids of the business fields whose employee groups the user may choose. */
    public List<Object> getAuthEmpGroupType() {
        return Store.query("hbss_bussinessfield", null).stream().map(DynamicObject::getPkValue)
                .collect(Collectors.toList());
    }

    /**
     * Limits the employee-group filter column to the groups the user may choose; the stand-in's filter
     * columns offer no item list, so there is nothing to limit.
     */
    public void empGroupFilterContainer(FilterContainerInitArgs args, String fieldName) {
    }
}
