// Stand-in for the platform's call of another application's service. The card and bill services give the
// effective cards (wtpm_effectivecard, by shiftdate) and the bills (wtam_busitripbill, wtom_overtimeapplybill,
// wtabm_vaapply, wtpm_supsignpc, by startdate and enddate) of an attendance file (attfilebo) in a range.
package kd.wtc.wtbs.business.servicehelper;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.google.common.collect.ImmutableMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.model.EffectiveEntityVo;
import kd.wtc.wtbs.common.model.sign.EffectiveCardVo;

public final class WTCServiceHelper {
    private static final Map<String, String> BILL_ENTITIES = ImmutableMap.of("getBusitripbill", "wtam_busitripbill",
            "getOverTimeApplyBill", "wtom_overtimeapplybill", "getVaApplyBill", "wtabm_vaapply", "getSupsign", "wtpm_supsignpc");

    private WTCServiceHelper() {
    }

    /** The method's answer for its parameters: an attendance file's business id, the range's begin and end. */
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        QFilter attFile = new QFilter("attfilebo", "=", params[0]);
        Date begin = (Date) params[1];
        Date end = (Date) params[2];
        if ("getEffectiveCard".equals(methodName)) {
            return Store.query("wtpm_effectivecard", null, attFile, new QFilter("shiftdate", ">=", begin),
                    new QFilter("shiftdate", "<=", end)).stream().map(EffectiveCardVo::new).collect(Collectors.toList());
        }
        String entity = BILL_ENTITIES.get(methodName);
        if (entity == null) {
            throw new UnsupportedOperationException(appId + "." + serviceName + "." + methodName);
        }
        List<DynamicObject> bills = Store.query(entity, null, attFile, new QFilter("startdate", "<=", end),
                new QFilter("enddate", ">=", begin));
        return bills.stream().map(WTCServiceHelper::toBill).collect(Collectors.toList());
    }

    private static EffectiveEntityVo toBill(DynamicObject row) {
        EffectiveEntityVo bill = new EffectiveEntityVo();
        bill.setId(row.getLong("id"));
        bill.setFormId(row.getString("formid"));
        bill.setBillno(row.getString("billno"));
        bill.setChildType(row.getLong("childtype"));
        bill.setStartDate(row.getDate("startdate"));
        bill.setEndDate(row.getDate("enddate"));
        bill.setApplyTime(row.getBigDecimal("applytime"));
        bill.setUnit(row.getString("unit"));
        return bill;
    }
}
