// Stand-in for the host platform's grid configuration store: the current user's column layout of a form's
// entry grid, kept in the store (bos_gridconfig: userid, formid, entrykey, config as JSON).
package kd.bos.userconfig;

import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.GridConfigurationRow;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class GridConfigDAO {
    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("bos_gridconfig");

    /** The stored layout of the entry grid, or null when none is stored. */
    public List<GridConfigurationRow> getGridConfig(String formId, String entryKey) {
        DynamicObject row = helper.loadDynamicObject(filter(formId, entryKey));
        return row == null ? null : JSON.parseArray(row.getString("config"), GridConfigurationRow.class);
    }

    /** Stores the layout of the entry grid in place of the one stored. */
    public void saveGridConfig(String formId, String entryKey, List<GridConfigurationRow> rows) {
        DynamicObject row = helper.loadDynamicObject(filter(formId, entryKey));
        if (row == null) {
            row = helper.generateEmptyDynamicObject();
            row.set("userid", RequestContext.get().getCurrUserId());
            row.set("formid", formId);
            row.set("entrykey", entryKey);
        }
        row.set("config", JSON.toJSONString(rows));
        helper.saveOne(row);
    }

    private static QFilter filter(String formId, String entryKey) {
        return new QFilter("userid", "=", RequestContext.get().getCurrUserId()).and(new QFilter("formid", "=", formId))
                .and(new QFilter("entrykey", "=", entryKey));
    }
}
