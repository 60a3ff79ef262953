/*
 * Exports move bills through RevisionHRExportListPlugin and checks that it fills each row's item
 * unit and the bill's range from its rows. M2 is left out by the status filter. The rows are not
 * in date order, yet the range spans the earliest start (03-02) to the latest end (03-05).
 */
package kd.wtc.wtte.formplugin.web.revision;

import static kd.wtc.wtte.formplugin.web.revision.RevisionSeed.date;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.ExportService;
import kd.bos.orm.query.QFilter;

public class RevisionHRExportListPluginTest {
    @Test
    public void exportedBillsShowTheirRowsItemUnitsAndTheRangeOfTheirRows() {
        RevisionSeed seed = new RevisionSeed();
        RevisionCommonListTest.bill("wtte_daydetailmove", "M1", "A", seed.a03, "2026-03-04", "2026-03-05",
                seed.a01, "2026-03-02", "2026-03-03");
        RevisionCommonListTest.bill("wtte_daydetailmove", "M2", "B", seed.a01, "2026-04-02", "2026-04-03");

        List<DynamicObject> rows = ExportService.run("wtte_daydetailmove", new RevisionHRExportListPlugin(),
                "number,entryentity,revisionstartdate,revisionenddate", new QFilter("status", "=", "A"));

        assertEquals(1, rows.size());
        DynamicObjectCollection entries = rows.get(0).getDynamicObjectCollection("entryentity");
        assertEquals("day", entries.get(0).getString("itemunit"));
        assertEquals("hour", entries.get(1).getString("itemunit"));
        assertEquals(date("2026-03-02"), rows.get(0).getDate("revisionstartdate"));
        assertEquals(date("2026-03-05"), rows.get(0).getDate("revisionenddate"));
    }
}
