// Stand-in for the platform's attendance-file query service: queries the file versions (wtp_attfilebase)
// in the store. Permission checks allow.
package kd.wtc.wtbs.business.web.file;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;

public class AttFileQueryServiceImpl {
    private static final AttFileQueryServiceImpl INSTANCE = new AttFileQueryServiceImpl();

    public static AttFileQueryServiceImpl getInstance() {
        return INSTANCE;
    }

    /** The versions of the given files in the given usable statuses, with the given fields. */
    public List<DynamicObject> queryAttFilesByCustomAuth(AttFileQueryParam param) {
        List<QFilter> filters = new ArrayList<>();
        if (param.getSetBoIds() != null) {
            filters.add(new QFilter("boid", "in", param.getSetBoIds()));
        }
        if (!Boolean.FALSE.equals(param.getBeCurrent())) {
            filters.add(new QFilter("iscurrentversion", "=", true));
        }
        if (param.getUsableStatus() != null) {
            filters.add(new QFilter("usablestatus", "in", param.getUsableStatus()));
        }
        List<String> fields = Arrays.stream(param.getProperties().split(",")).map(String::trim)
                .collect(Collectors.toList());
        return Store.query("wtp_attfilebase", fields, filters.toArray(new QFilter[0]));
    }

    /** Limits the file picker to the organizations the user may use; permission checks allow, so to none. */
    public void setFileF7OrgPerm(FormShowParameter parameter, String entityNumber, String appId) {
    }
}
