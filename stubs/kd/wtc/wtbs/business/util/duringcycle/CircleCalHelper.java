// Stand-in for the platform's period-cycle helper: turns a cycle set (wtbd_cycset) into dated cycles.
package kd.wtc.wtbs.business.util.duringcycle;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.model.CircleConfigVo;
import kd.wtc.wtbs.business.model.CircleRestVo;

public final class CircleCalHelper {
    private CircleCalHelper() {
    }

    /**
     * The setting of a cycle set row: startdate, enddate (none: the cycles go on), cycleunit (day, week,
     * month or year) and cyclelength (units a cycle, 1 when unset). A given startDate or endDate replaces
     * the set's own; cycles are made up to untilDate.
     */
    public static CircleConfigVo getConfigToAccmt(DynamicObject cycSet, Date startDate, Date endDate, Date untilDate) {
        return new CircleConfigVo(startDate != null ? startDate : cycSet.getDate("startdate"),
                endDate != null ? endDate : cycSet.getDate("enddate"), untilDate, cycSet.getString("cycleunit"),
                Math.max(1, cycSet.getInt("cyclelength")));
    }

    /**
     * The cycles that start on or before the until date and the end date, numbered from 1. Cycle n starts
     * n - 1 lengths after the start and ends the day before the next, or on the end date.
     */
    public static List<CircleRestVo> getCircleByConfig(CircleConfigVo config) {
        ChronoUnit unit = ChronoUnit.valueOf(config.getUnit().toUpperCase(Locale.ROOT) + "S");
        LocalDate first = toLocalDate(config.getStartDate());
        LocalDate last = config.getEndDate() == null ? LocalDate.MAX : toLocalDate(config.getEndDate());
        LocalDate until = toLocalDate(config.getUntilDate());
        List<CircleRestVo> cycles = new ArrayList<>();
        LocalDate start = first;
        for (int index = 1; !start.isAfter(until) && !start.isAfter(last); index++) {
            LocalDate next = first.plus((long) index * config.getLength(), unit);
            LocalDate end = next.minusDays(1).isAfter(last) ? last : next.minusDays(1);
            cycles.add(new CircleRestVo(index, toDate(start), toDate(end), config.getUnit()));
            start = next;
        }
        return cycles;
    }

    private static LocalDate toLocalDate(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static Date toDate(LocalDate date) {
        return Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
