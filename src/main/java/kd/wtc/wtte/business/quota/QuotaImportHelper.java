/*
 * Finds the generation cycle period a quota line of an attendance file starts in, for manual
 * additions and imports. The chain runs over the stored settings: the file's quota scheme schedule
 * on the start date (wtp_attfileschedule), the scheme version valid then (wtp_qtscheme), its rule
 * version valid then (wtp_qtrule) and the rule's entry for the quota type. The entry names the
 * generation config (wtp_qtgenconfig: periodcircle, the ownvalue item) and the use config
 * (wtp_qtuseconfig: the usablevalue item, usemonths). The period of the cycle (wtbd_cycset
 * entries: periodnum, startdate, enddate) holding the start date gives the period number and the
 * generation end; the use end falls usemonths months after it.
 */
package kd.wtc.wtte.business.quota;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetailComponent;

public final class QuotaImportHelper {
    /** Error code of a component whose file's quota rule lacks the quota type. */
    private static final String ERR_QTTYPE = "err_qttype";

    private QuotaImportHelper() {
    }

    /** A component is usable once a cycle period with its generation and use ends was found. */
    public static boolean isUsableComponent(QTLineDetailComponent component) {
        return component.getpCycleId() != null && component.getPeriodNum() != null
                && component.getGenEndDate() != null && component.getUseEndDate() != null;
    }

    /**
     * One component for each request whose file has a quota rule on the start date, carrying the
     * request's person, file, type and start date; a request without a rule gives none. A rule
     * without the type gives the err_qttype error, a cycle without a period on the date no period.
     */
    public static List<QTLineDetailComponent> queryLineDetailComponent(List<QTLineDetailComponent> requests) {
        String key = AttFileScheduleConfig.QT.getKey();
        List<Long> attFileBoIds = requests.stream().map(QTLineDetailComponent::getAttFileBoId).collect(Collectors.toList());
        Map<Long, List<DynamicObject>> schedules = AttFileScheduleServiceImpl.getInstance()
                .queryAttFileSchedule(Collections.singletonList(key), attFileBoIds).get(key);
        List<QTLineDetailComponent> components = new ArrayList<>();
        for (QTLineDetailComponent request : requests) {
            Date date = request.getGenStartDate();
            DynamicObject schedule = schedules.getOrDefault(request.getAttFileBoId(), Collections.emptyList()).stream()
                    .filter(row -> covers(row, "startdate", "enddate", date)).findFirst().orElse(null);
            DynamicObject scheme = schedule == null ? null : findValid("wtp_qtscheme", schedule.getLong(key + ".id"), date);
            DynamicObject rule = scheme == null ? null : findValid("wtp_qtrule", scheme.getLong("rule.id"), date);
            if (rule == null) {
                continue;
            }
            QTLineDetailComponent component = new QTLineDetailComponent();
            component.setAttPersonId(request.getAttPersonId());
            component.setAttFileBoId(request.getAttFileBoId());
            component.setQtTypeId(request.getQtTypeId());
            component.setGenStartDate(date);
            DynamicObject entry = rule.getDynamicObjectCollection("entryentity").stream()
                    .filter(row -> row.getLong("qttype.id") == request.getQtTypeId()).findFirst().orElse(null);
            if (entry == null) {
                DynamicObject qtType = new HRBaseServiceHelper("wtp_qttype").queryOne(request.getQtTypeId());
                component.setErrorCode(ERR_QTTYPE);
                component.setErrMsg(QuotaKDStringHelper.qtTypeNotInRule(qtType == null ? "" : qtType.getString("name")));
            } else {
                setPeriod(component, entry, date);
            }
            components.add(component);
        }
        return components;
    }

    /** Sets the items of the entry's configs and the cycle period holding the date, when there is one. */
    private static void setPeriod(QTLineDetailComponent component, DynamicObject ruleEntry, Date date) {
        DynamicObject genConfig = new HRBaseServiceHelper("wtp_qtgenconfig").queryOne(ruleEntry.getLong("qtgenconfig.id"));
        DynamicObject useConfig = new HRBaseServiceHelper("wtp_qtuseconfig").queryOne(ruleEntry.getLong("qtuseconfig.id"));
        if (genConfig == null || useConfig == null) {
            return;
        }
        component.setOwnValueItemId(genConfig.getLong("ownvalue.id"));
        component.setUsableValueItemId(useConfig.getLong("usablevalue.id"));
        DynamicObject cycle = new HRBaseServiceHelper("wtbd_cycset").queryOne(genConfig.getLong("periodcircle.id"));
        DynamicObject period = cycle == null ? null : cycle.getDynamicObjectCollection("entryentity").stream()
                .filter(row -> covers(row, "startdate", "enddate", date)).findFirst().orElse(null);
        if (period == null) {
            return;
        }
        Date genEndDate = period.getDate("enddate");
        component.setpCycleId(cycle.getLong("id"));
        component.setPeriodNum(period.getInt("periodnum"));
        component.setGenEndDate(genEndDate);
        ZoneId zone = ZoneId.systemDefault();
        component.setUseEndDate(Date.from(genEndDate.toInstant().atZone(zone)
                .plusMonths(useConfig.getInt("usemonths")).toInstant()));
    }

    /** The version of the business id whose bsed to bsled range holds the date, or null. */
    private static DynamicObject findValid(String entity, long boId, Date date) {
        DynamicObject[] versions = new HRBaseServiceHelper(entity).loadDynamicObjectArray(new QFilter("boid", "=", boId).toArray());
        return Arrays.stream(versions).filter(row -> covers(row, "bsed", "bsled", date)).findFirst().orElse(null);
    }

    private static boolean covers(DynamicObject row, String startField, String endField, Date date) {
        return WTCDateUtils.hasIntersectionLCRC(row.getDate(startField), row.getDate(endField), date, date);
    }
}
