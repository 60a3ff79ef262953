// Stand-in for the host platform's store of users' grid column settings: rows of bos_gridconfig (user, form,
// entry, field, hide) in the store.
package kd.bos.userconfig;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.GridConfigurationRow;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class GridConfigDAO {
    private final HRBaseServiceHelper dao = new HRBaseServiceHelper("bos_gridconfig");

    /** The current user's column settings of the entry, in order; none when never saved. */
    public List<GridConfigurationRow> getGridConfig(String formId, String entryKey) {
        return Arrays.stream(dao.query(filter(formId, entryKey))).map(row -> {
            GridConfigurationRow column = new GridConfigurationRow(row.getString("fieldkey"));
            column.setHide(row.getBoolean("hide"));
            return column;
        }).collect(Collectors.toList());
    }

    /** Replaces the current user's column settings of the entry. */
    public void saveGridConfig(String formId, String entryKey, List<GridConfigurationRow> columns) {
        dao.delete(Arrays.stream(dao.query(filter(formId, entryKey))).map(DynamicObject::getPkValue)
                .toArray());
        for (GridConfigurationRow column : columns) {
            DynamicObject row = dao.generateEmptyDynamicObject();
            row.set("userid", UserServiceHelper.getCurrentUserId());
            row.set("formid", formId);
            row.set("entrykey", entryKey);
            row.set("fieldkey", column.getFieldKey());
            row.set("hide", column.isHide());
            dao.saveOne(row);
        }
    }

    private static QFilter[] filter(String formId, String entryKey) {
        return new QFilter[]{new QFilter("userid", "=", UserServiceHelper.getCurrentUserId()),
                new QFilter("formid", "=", formId), new QFilter("entrykey", "=", entryKey)};
    }
}
