// Stand-in for the platform's attendance-file picker utilities: sets the files chosen in the picker, and
// gives the files of version ids.
package kd.wtc.wtbs.business.util.attfilef7;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.model.attfileauth.AttFileAuth;

public final class AttFileF7Utils {
    private AttFileF7Utils() {
    }

    /** Sets the field to the file versions (wtp_attfilebase) of the rows the picker returned, if it returned any. */
    public static void dealCallbackSetSelectRows(IDataModel model, Object returnData, String field) {
        if (!(returnData instanceof ListSelectedRowCollection)) {
            return;
        }
        QFilter chosen = new QFilter("id", "in", ((ListSelectedRowCollection) returnData).stream()
                .map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList()));
        model.setValue(field, new DynamicObjectCollection(Store.query("wtp_attfilebase", null, chosen)));
    }

    /** The files of the version ids, with their permission; permission checks allow, so every stored one. */
    public static List<AttFileAuth> getAttFileAuthList(List<Long> attFileIds) {
        return Store.query("wtp_attfilebase", null, new QFilter("id", "in", attFileIds)).stream()
                .map(AttFileAuth::new).collect(Collectors.toList());
    }
}
