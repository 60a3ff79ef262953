/*
 * Imports accumulation periods into wtte_accmtperiod: ImportService passes JSON rows through
 * AccmtPeriodHRImportListPlugin for checks and AccmtPeriodOp for saving. It returns an ImportLog
 * whose row errors are keyed by entity and then by 1-based row number. setUp fills the shared
 * Store with file versions, cycle sets, items, two stored periods of file 1 and item 7, and a
 * record on April. The tests check the dates and links of saved rows, the single message each bad
 * row gets, and that imported rows open in the list and history views.
 */
package kd.wtc.wtte.formplugin.web.accmt;

import static kd.wtc.wtte.formplugin.web.attrecord.Seed.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.ImportService;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.dto.ImportRowErrorLog;
import kd.wtc.wtte.formplugin.web.attrecord.Seed;

public class AccmtPeriodHRImportListPluginTest {
    /**
     * The entity is both the import target and the key for its row errors in the log.
     */
    private static final String PERIOD = "wtte_accmtperiod";

    static Date date(String text) {
        return Seed.day(text);
    }

    /**
     * A reference that holds only an id, used wherever a field expects a linked object.
     */
    static DynamicObject ref(long id) {
        return Seed.row("bd_reference", "id", id);
    }

    private DynamicObject aprilPeriod;

    /**
     * File 1 has a version to June 2024 and one from July, locked to 29 Feb 2024; file 2 is not usable.
     * Item 7 has monthly cycles from January 2024, item 8 does not accumulate, item 9's cycle set is
     * missing and item 10's cycles ended with 2023. File 1 holds January and April periods of item 7.
     */
    @Before
    public void setUp() {
        // Store is reached only through static calls, so without clearing it, rows from an earlier
        // test would carry into this one.
        Store.clear();
        // Both versions of file 1 share one lock object. With lockto 29 Feb 2024, the error test
        // expects January and February rows to be refused.
        DynamicObject lock = ref(0);
        lock.set("lockto", date("2024-02-29"));
        // Version 11 runs to 30 June with org 200 and version 12 starts 1 July with org 201, so a
        // May row takes 11/200 and a July row takes 12/201. No version starts before 1 Jan 2023,
        // so a 2022 date gets the same message as the unusable file.
        save("wtp_attfilebase", "id", 11L, "boid", 1L, "bsed", date("2023-01-01"), "bsled", date("2024-06-30"),
                "iscurrentversion", false, "usablestatus", "0", "employee", ref(100), "org", ref(200), "wtteinfo", lock);
        save("wtp_attfilebase", "id", 12L, "boid", 1L, "bsed", date("2024-07-01"), "bsled", date("2999-12-31"),
                "iscurrentversion", true, "usablestatus", "0", "employee", ref(100), "org", ref(201), "wtteinfo", lock);
        // File 2 has usable status "1" and no employee or org, and rows for it expect the
        // no-permission message.
        save("wtp_attfilebase", "id", 21L, "boid", 2L, "bsed", date("2023-01-01"), "bsled", date("2999-12-31"),
                "iscurrentversion", true, "usablestatus", "1");
        // Set 30 has no end date, so any month from January 2024 on maps to a period number: 15
        // May is four months after 1 January, which gives period 5, running 1 to 31 May.
        save("wtbd_cycset", "id", 30L, "startdate", date("2024-01-01"), "cycleunit", "month", "cyclelength", 1);
        save("wtbd_cycset", "id", 32L, "startdate", date("2023-01-01"), "enddate", date("2023-12-31"),
                "cycleunit", "month", "cyclelength", 1);
        item(7L, true, 30L);
        item(8L, false, 30L);
        // Cycle set 31 is never saved, which gives item 9 the cycle-set error.
        item(9L, true, 31L);
        // Set 32 ended 31 Dec 2023, so a March 2024 date on item 10 falls past its last period.
        item(10L, true, 32L);
        period(1, "2024-01-01", "2024-01-31");
        aprilPeriod = period(4, "2024-04-01", "2024-04-30");
        // This record belongs to the April period, and importing April with cleandata "Y" is
        // expected to remove it.
        save("wtte_accmtrecord", "accmtperiodid", aprilPeriod.getLong("id"), "attfileid", ref(1), "attitemid", ref(7),
                "periodnum", 4, "owndate", date("2024-04-05"));
    }

    /**
     * The accumulation set gets an id ten times the item id and carries dimension "1" and the
     * cycle set. Accuracy 2 is why "1.234" is refused.
     */
    private static DynamicObject item(long id, boolean accumulation, long cycSetId) {
        DynamicObject set = ref(id * 10);
        set.set("dimension", "1");
        set.set("cycset", ref(cycSetId));
        return save("wtbd_attitem", "id", id, "iscurrentversion", true, "isaccumulation", accumulation,
                "dataaccuracy", 2, "precisiontail", "2", "accumulationset", set);
    }

    private static DynamicObject period(int periodNum, String start, String end) {
        return save(PERIOD, "attfileid", ref(1), "attitemid", ref(7), "cycsetid", ref(30), "periodnum", periodNum,
                "datasource", "0", "accmtstartdate", date(start), "accmtenddate", date(end));
    }

    /**
     * The id and the boid carry the same value. A null file, item or start leaves that field out,
     * which produces the missing-field errors.
     */
    private static JSONObject row(Long file, Long item, String start, String value) {
        JSONObject row = new JSONObject().fluentPut("valuestr", value);
        if (file != null) {
            row.put("attfileid", new JSONObject().fluentPut("id", file).fluentPut("boid", file));
        }
        if (item != null) {
            row.put("attitemid", new JSONObject().fluentPut("id", item).fluentPut("boid", item));
        }
        if (start != null) {
            row.put("accmtstartdate", date(start));
        }
        return row;
    }

    private static ImportLog run(JSONObject... rows) {
        return ImportService.run(PERIOD, new AccmtPeriodHRImportListPlugin(), Arrays.asList(rows), new AccmtPeriodOp());
    }

    private static DynamicObject stored(int periodNum) {
        return Store.query(PERIOD, null).stream().filter(p -> p.getInt("periodnum") == periodNum).findFirst().orElse(null);
    }

    @Test
    public void goodRowsAreSavedOnTheirCycleAndFileVersionAndReplaceTheCleanedPeriod() {
        // There are three valid rows: May is a new period, July falls on the second file version,
        // and April with cleandata "Y" replaces the stored April period.
        ImportLog log = run(row(1L, 7L, "2024-05-15", "1.25"), row(1L, 7L, "2024-07-20", "3"),
                row(1L, 7L, "2024-04-12", "2.5").fluentPut("cleandata", "Y"));
        assertNull(log.getRowErrors().get(PERIOD));
        DynamicObject may = stored(5);
        assertEquals(date("2024-05-01"), may.getDate("accmtstartdate"));
        assertEquals(date("2024-05-31"), may.getDate("accmtenddate"));
        assertEquals(Arrays.asList(11L, 200L, 100L, 7L, 30L, 1L), Arrays.asList(may.getLong("attfilevid_id"),
                may.getLong("orgid_id"), may.getLong("employeeid_id"), may.getLong("attitemvid_id"),
                may.getLong("cycsetid_id"), may.getLong("reckoner_id")));
        assertEquals(Arrays.asList("1", "month", "1"), Arrays.asList(may.getString("accmtdimension"),
                may.getString("accmtcycunit"), may.getString("datasource")));
        assertEquals(new BigDecimal("1.25"), may.getBigDecimal("valuelong"));
        assertEquals(Arrays.asList(12L, 201L), Arrays.asList(stored(7).getLong("attfilevid_id"), stored(7).getLong("orgid_id")));
        assertEquals("1", stored(4).getString("datasource"));
        assertEquals("0", stored(1).getString("datasource"));
        // The four periods are January, the replaced April, May and July.
        assertEquals(4, Store.query(PERIOD, null).size());
        assertEquals(0, Store.query("wtte_accmtrecord", null).size());
    }

    @Test
    public void eachRowGetsTheFirstErrorItsCheckFinds() {
        // Each row carries one fault, in the same order as the expected messages below. Row 12
        // targets April, which already exists, without a cleandata flag. Row 13 targets January
        // inside the lock. Row 14 targets February, which is also locked but has no stored period.
        ImportLog log = run(row(null, 7L, "2024-05-15", "1"),
                row(2L, 7L, "2024-05-15", "1"),
                row(1L, 7L, "2022-06-01", "1"),
                row(1L, 7L, null, "1"),
                row(1L, null, "2024-05-15", "1"),
                row(1L, 8L, "2024-05-15", "1"),
                row(1L, 9L, "2024-05-15", "1"),
                row(1L, 10L, "2024-03-05", "1"),
                row(1L, 7L, "2023-06-01", "1"),
                row(1L, 7L, "2024-05-15", "abc"),
                row(1L, 7L, "2024-05-15", "1.234"),
                row(1L, 7L, "2024-04-10", "1"),
                row(1L, 7L, "2024-01-15", "1").fluentPut("cleandata", "true"),
                row(1L, 7L, "2024-02-10", "1"));
        List<String> expected = Arrays.asList(AccmtKdStringHelper.attFileNumberNullError(),
                AccmtKdStringHelper.noAuthAttFIle(), AccmtKdStringHelper.noAuthAttFIle(),
                AccmtKdStringHelper.accmtStartDateNullError(), AccmtKdStringHelper.attItemNumberNullError(),
                AccmtKdStringHelper.attItemNumberError(), AccmtKdStringHelper.cycSetError(),
                AccmtKdStringHelper.periodEndDate(), AccmtKdStringHelper.periodBeginDate(),
                AccmtKdStringHelper.valueLongError(), AccmtKdStringHelper.dataAccuracy(2),
                AccmtKdStringHelper.oldValueLongError(), AccmtKdStringHelper.lockError(),
                AccmtKdStringHelper.lockAddError());
        Map<Integer, ImportRowErrorLog> errors = log.getRowErrors().get(PERIOD);
        assertEquals(expected.stream().map(Collections::singletonList).collect(Collectors.toList()),
                IntStream.rangeClosed(1, 14).mapToObj(i -> errors.get(i).getMessages()).collect(Collectors.toList()));
        // Only the two periods from setUp remain, so no row was saved.
        assertEquals(2, Store.query(PERIOD, null).size());
    }

    @Test
    public void importedPeriodsOpenInThePeriodListAndInTheirHistory() {
        Store.delete(PERIOD);
        DynamicObject lock = ref(0);
        lock.set("lockto", date("2024-02-29"));
        DynamicObject file = save("wtp_attfilebase", "bsed", date("2023-01-01"), "bsled", date("2999-12-31"),
                "iscurrentversion", true, "usablestatus", "0", "employee", ref(100), "org", ref(200), "wtteinfo", lock);
        // The file is saved once to get an id, then its boid is set to that id and it is saved
        // again, so id and boid match.
        file.set("boid", file.getLong("id"));
        Store.save(file);
        long item = item(0L, true, 30L).getLong("id");
        assertNull(run(row(file.getLong("id"), item, "2024-05-15", "1.25")).getRowErrors().get(PERIOD));

        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(PERIOD);
        // valuelongstr holds the value as text; the list fills it when the item version column is
        // shown.
        assertEquals("1.25", ListView.openList(parameter, "attitemvid", "valuelong").getListData().get(0)
                .getString("valuelongstr"));
        parameter = new ListShowParameter();
        parameter.setBillFormId(PERIOD);
        parameter.setFormId("wtte_accmtperiodhis");
        parameter.setCustomParam("attfileid", file.getLong("id"));
        parameter.setCustomParam("attitemid", item);
        parameter.setCustomParam("periodnum", 5);
        List<DynamicObject> history = ListView.openList(parameter, "attitemvid", "valuelong").getListData();
        assertEquals(Collections.singletonList("1.25"),
                history.stream().map(r -> r.getString("valuelongstr")).collect(Collectors.toList()));
    }
}
