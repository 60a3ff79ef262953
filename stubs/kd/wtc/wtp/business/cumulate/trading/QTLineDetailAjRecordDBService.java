// Stand-in for the platform's quota line adjustment records (wtp_qtlinedetailaj: qtlinedetail, mdfyvalue and
// the detailmdfy entries of the adjustments, each holding fbasedataid_id) in the store.
package kd.wtc.wtp.business.cumulate.trading;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetailAjRecord;

public class QTLineDetailAjRecordDBService {
    private static final QTLineDetailAjRecordDBService INSTANCE = new QTLineDetailAjRecordDBService();

    public static QTLineDetailAjRecordDBService getInstance() {
        return INSTANCE;
    }

    public List<QTLineDetailAjRecord> getQTLineDetailAjRecordList(QFilter filter) {
        return Store.query("wtp_qtlinedetailaj", null, filter).stream().map(row -> {
            QTLineDetailAjRecord record = new QTLineDetailAjRecord();
            record.setLineDetailId(row.get("qtlinedetail") == null ? null : row.getLong("qtlinedetail"));
            record.setMdfyValue(row.get("mdfyvalue") == null ? null : row.getBigDecimal("mdfyvalue"));
            return record;
        }).collect(Collectors.toList());
    }

    /** The adjustment record of the line, or null. */
    public DynamicObject getQTLineDetailAjRecordByQtLineId(Long lineId) {
        return Store.query("wtp_qtlinedetailaj", null, new QFilter("qtlinedetail", "=", lineId)).stream().findFirst()
                .orElse(null);
    }
}
