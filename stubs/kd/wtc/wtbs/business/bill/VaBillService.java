// Stand-in for the platform's leave bill service: makes a bill apply of a leave bill row, gives its period,
// and sends bills for incremental calculation, which runs on other machines: the stand-in stores each
// request as a row of the store (wtbs_billincrcalcmsg: bill, number, attendance file, parent, period,
// status "submitted") so a run can read what was asked.
package kd.wtc.wtbs.business.bill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.model.DateRange;

public final class VaBillService {
    private static final VaBillService INSTANCE = new VaBillService();
    private static final HRBaseServiceHelper MESSAGES = new HRBaseServiceHelper("wtbs_billincrcalcmsg");

    private VaBillService() {
    }

    public static VaBillService getInstance() {
        return INSTANCE;
    }

    /** The bill apply of a leave bill row holding the fields of VaApplyConstants.VABILL_PROPERTIES. */
    public BillApply generateBillApply(DynamicObject bill) {
        return new BillApply(bill.getLong("id"), bill.getString("billno"), bill.getLong("attfile"),
                bill.getLong("parent"), bill.getDate("startdate"), bill.getDate("enddate"));
    }

    /** The period the bill's details cover. */
    public DateRange getSelectedDateRange(BillApply bill) {
        return new DateRange(bill.getStartDate(), bill.getEndDate());
    }

    public void sendBillIncrCalcMessage(List<BillApply> bills) {
        for (BillApply bill : bills) {
            DynamicObject message = MESSAGES.generateEmptyDynamicObject();
            message.set("billid", bill.getId());
            message.set("billno", bill.getBillNo());
            message.set("attfilebo", bill.getAttFileBoId());
            message.set("parentid", bill.getParentId());
            message.set("startdate", bill.getStartDate());
            message.set("enddate", bill.getEndDate());
            message.set("status", "submitted");
            MESSAGES.saveOne(message);
        }
    }
}
