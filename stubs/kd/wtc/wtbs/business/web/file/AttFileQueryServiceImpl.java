// Stand-in for the platform's attendance-file query service: queries the file versions (wtp_attfilebase)
// in the store. Permission checks allow.
package kd.wtc.wtbs.business.web.file;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.model.Page;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;

public class AttFileQueryServiceImpl {
    private static final AttFileQueryServiceImpl INSTANCE = new AttFileQueryServiceImpl();

    public static AttFileQueryServiceImpl getInstance() {
        return INSTANCE;
    }

    /**
     * The versions of the file with the business id (any file without one), in the given usable and
     * attendance statuses; with a date range, the versions in force on some day of it (bsed to bsled).
     */
    public List<DynamicObject> queryAttFiles(AttFileQueryParam param) {
        List<QFilter> filters = new ArrayList<>();
        if (param.getAttStatus() != null) {
            filters.add(new QFilter("attstatus", "in", param.getAttStatus()));
        }
        return query(param, filters);
    }

    /**
     * The versions of the given files (or of the person's) in the given usable statuses, with the given fields;
     * with a date range, the versions in force on some day of it.
     */
    public List<DynamicObject> queryAttFilesByCustomAuth(AttFileQueryParam param) {
        return query(param, new ArrayList<>());
    }

    private List<DynamicObject> query(AttFileQueryParam param, List<QFilter> filters) {
        if (param.getBoId() != null) {
            filters.add(new QFilter("boid", "=", param.getBoId()));
        }
        if (param.getEmployeeId() != null) {
            filters.add(new QFilter("employee", "=", param.getEmployeeId()));
        }
        if (param.getStartDate() != null && param.getEndDate() != null) {
            filters.add(new QFilter("bsed", "<=", param.getEndDate()));
            filters.add(new QFilter("bsled", ">=", param.getStartDate()));
        }
        if (param.getSetBoIds() != null) {
            filters.add(new QFilter("boid", "in", param.getSetBoIds()));
        }
        // A date range asks for the versions in force in it, current or not.
        if (!Boolean.FALSE.equals(param.getBeCurrent()) && param.getStartDate() == null) {
            filters.add(new QFilter("iscurrentversion", "=", true));
        }
        if (param.getUsableStatus() != null) {
            filters.add(new QFilter("usablestatus", "in", param.getUsableStatus()));
        }
        if (param.getHisStatus() != null) {
            filters.add(new QFilter("datastatus", "in", param.getHisStatus()));
        }
        filters.add(param.getqFilter());
        return Store.query("wtp_attfilebase", Store.fields(param.getProperties()), filters.toArray(new QFilter[0]));
    }

    /** The file version of the id, with the comma-separated fields (null for all), or null. */
    public DynamicObject queryOneAttFile(String properties, Object id) {
        return queryAttFileByIds(properties, Collections.singletonList(id)).stream().findFirst().orElse(null);
    }

    /** A page (from the start, of the limit) of the file versions the picker's parameter finds; permission allows. */
    public Page<DynamicObject> queryAttFileF7WithPerm(AttFileF7QueryParam param, int start, int limit) {
        return new Page<>(queryAttFilesByCustomAuth(param).stream().skip(start).limit(limit).collect(Collectors.toList()));
    }

    /** The first file version the parameter finds, or null. */
    public DynamicObject queryOneAttFiles(AttFileQueryParam param) {
        return queryAttFilesByCustomAuth(param).stream().findFirst().orElse(null);
    }

    /** The file versions of the ids, with the comma-separated fields (null for all). */
    public List<DynamicObject> queryAttFileByIds(String properties, List<Object> ids) {
        return Store.query("wtp_attfilebase", Store.fields(properties), new QFilter("id", "in", ids));
    }

    /** Limits the file picker to the organizations the user may use; permission checks allow, so to none. */
    public void setFileF7OrgPerm(FormShowParameter parameter, String entityNumber, String appId) {
    }
}
