// Stand-in for the platform's resignation carry-over trial: builds the trial task of the files whose quota
// lines (wtp_qtlinedetail) are in use on the resignation date and computes each line's departure value.
package kd.wtc.wtp.business.cumulate.trading;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.task.executor.WTCTaskParam;
import kd.wtc.wtbs.business.task.sharding.std.WTCTaskCalShardingDetail;
import kd.wtc.wtp.business.cumulate.trading.model.QTResignTrial;
import kd.wtc.wtp.business.cumulate.trading.model.QTResignTrialResp;

public final class ResignTrialHelper {
    private static final ResignTrialHelper INSTANCE = new ResignTrialHelper();
    private static final String RESIGN_DATE = "resigndate";

    public static ResignTrialHelper getInstance() {
        return INSTANCE;
    }

    /** The trial task of the details on the date, or null when none of their files has a line in use then. */
    public WTCTaskParam genResignTrialTaskParam(Date resignDate, List<WTCTaskCalShardingDetail> details) {
        if (resignDate == null || lines(details, resignDate).length == 0) {
            return null;
        }
        WTCTaskParam param = new WTCTaskParam();
        param.getDetails().addAll(details);
        param.getParams().put(RESIGN_DATE, resignDate);
        return param;
    }

    /**
     * The trial of each line in use on the resignation date. A line that converts on departure (isdpconvert)
     * keeps the share of its own value that its generation period had reached by that date (whole days), a
     * line that does not keeps all of it; the used value is the own value less the usable one, and the
     * departure value is what is kept less what was used (below zero when overdrawn). A converting line
     * without a generation period fails.
     */
    public QTResignTrialResp resignTrialTask(WTCTaskParam param) {
        Date resignDate = (Date) param.getParams().get(RESIGN_DATE);
        QTResignTrialResp resp = new QTResignTrialResp();
        for (DynamicObject line : lines(param.getDetails(), resignDate)) {
            QTResignTrial trial = new QTResignTrial();
            trial.setAttFile(line.getLong("attfileid"));
            trial.setQtType(line.getLong("qttype"));
            trial.setQtNumber(line.getString("number"));
            BigDecimal own = line.getBigDecimal("ownvalue");
            BigDecimal used = own.subtract(line.getBigDecimal("usablevalue"));
            trial.setUsableValue(line.getBigDecimal("usablevalue"));
            trial.setPastValue(used);
            trial.setSuccess(true);
            Date start = line.getDate("genstartdate");
            Date end = line.getDate("genenddate");
            if (!line.getBoolean("isdpconvert")) {
                trial.setDpMode("whole");
                trial.setDepartValue(own.subtract(used));
            } else if (start == null || end == null) {
                trial.setDpMode("proportion");
                trial.setSuccess(false);
                trial.setErrorMsg("The quota line has no generation period to convert by.");
            } else {
                trial.setDpMode("proportion");
                BigDecimal kept = own.multiply(BigDecimal.valueOf(days(start, resignDate)))
                        .divide(BigDecimal.valueOf(days(start, end)), 2, RoundingMode.HALF_UP);
                trial.setDepartValue(kept.min(own).subtract(used));
            }
            resp.getQtResignTrialList().add(trial);
        }
        return resp;
    }

    private static long days(Date from, Date to) {
        return TimeUnit.MILLISECONDS.toDays(to.getTime() - from.getTime()) + 1;
    }

    private static DynamicObject[] lines(List<WTCTaskCalShardingDetail> details, Date date) {
        List<Long> boIds = details.stream().map(WTCTaskCalShardingDetail::getAttFileBoId).collect(Collectors.toList());
        return new HRBaseServiceHelper("wtp_qtlinedetail").query(new QFilter[]{new QFilter("attfilebo", "in", boIds),
                new QFilter("usestartdate", "<=", date), new QFilter("useenddate", ">=", date)});
    }
}
