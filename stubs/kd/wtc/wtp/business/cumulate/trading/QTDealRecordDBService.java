// Stand-in for the platform's quota deal records: the bills drawn against quota lines
// (wtp_qtdealrecord: qtlinedetail, dealtype, billno, value, startdate, enddate, childtype) in the store.
package kd.wtc.wtp.business.cumulate.trading;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtp.business.cumulate.trading.model.EffectiveEntityVoExt;

public final class QTDealRecordDBService {
    private QTDealRecordDBService() {
    }

    /** The bills of the deal type (1 overdrawn, 2 frozen, 3 used) drawn against each line, by line id. */
    public static Map<Long, List<EffectiveEntityVoExt>> loadBillDeal(List<Long> lineIds, int dealType) {
        List<DynamicObject> deals = Store.query("wtp_qtdealrecord", null, new QFilter("qtlinedetail", "in", lineIds),
                new QFilter("dealtype", "=", dealType));
        return deals.stream().collect(Collectors.groupingBy(deal -> deal.getLong("qtlinedetail"), LinkedHashMap::new,
                Collectors.mapping(deal -> {
                    EffectiveEntityVoExt bill = new EffectiveEntityVoExt();
                    bill.setBillno(deal.getString("billno"));
                    bill.setValue(deal.getBigDecimal("value"));
                    bill.setStartDate(deal.getDate("startdate"));
                    bill.setEndDate(deal.getDate("enddate"));
                    bill.setChildType(deal.getLong("childtype"));
                    return bill;
                }, Collectors.toList())));
    }
}
