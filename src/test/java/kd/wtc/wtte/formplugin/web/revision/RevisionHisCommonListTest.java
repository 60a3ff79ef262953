/*
 * Tests the revision history list. The "revisiondate" filter matches records whose start and end
 * dates overlap the range. The "stepdetail" operation opens the adjustment page of the focused
 * record, using the record's id as the page's key. In the test, revision type "period" with adjust
 * type "move" leads to "wtte_periodmove". The operation does nothing without a focused row or when
 * either type is empty or null.
 */
package kd.wtc.wtte.formplugin.web.revision;

import static kd.wtc.wtte.formplugin.web.attrecord.Seed.save;
import static kd.wtc.wtte.formplugin.web.revision.RevisionSeed.date;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.host.Store;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtte.formplugin.web.attrecord.Seed;

public class RevisionHisCommonListTest {
    @Before
    public void setUp() {
        // Clears the store instead of building a RevisionSeed, since these records need no files
        // or items.
        Store.clear();
    }

    private static long his(String number, String revisionType, String adjustType, String start, String end) {
        return save("wtte_revisionhis", "number", number, "revisiontype", revisionType, "adjusttype", adjustType,
                "startdate", date(start), "enddate", date(end)).getLong("id");
    }

    @Test
    public void revisionDateFilterReadsTheRecordsEndAndStartDates() {
        his("H1", "daydetail", "trim", "2026-03-01", "2026-03-05");
        his("H2", "daydetail", "trim", "2026-02-01", "2026-03-03");
        his("H3", "daydetail", "trim", "2026-03-08", "2026-03-09");

        // The same overlap rule as on the bill list: only H1 (03-01 to 03-05) meets the 03-04 to
        // 03-07 range.
        ListView list = RevisionCommonListTest.open("wtte_revisionhis", new QFilter("revisiondate", ">=",
                date("2026-03-04")).and(new QFilter("revisiondate", "<=", date("2026-03-07"))));

        assertEquals(Collections.singletonList("H1"), Seed.numbers(list));
    }

    @Test
    public void stepDetailOpensTheAdjustmentPageOfTheFocusedRecord() {
        his("H1", "daydetail", "trim", "2026-03-01", "2026-03-05");
        long period = his("H2", "period", "move", "2026-03-01", "2026-03-05");
        ListView list = RevisionCommonListTest.open("wtte_revisionhis", null);
        // Focuses the second record, H2.
        list.clickRow(1);

        list.invokeOperation("stepdetail");

        FormShowParameter shown = list.getShownForms().get(0);
        assertEquals("wtte_periodmove", shown.getFormId());
        // The opened page's key is the history record's own id.
        assertEquals(period, ((Number) shown.getPkId()).longValue());
    }

    @Test
    public void stepDetailOpensNothingWithoutAFocusedRowOrWithoutBothTypes() {
        his("H1", "daydetail", "", "2026-03-01", "2026-03-05");
        his("H2", null, "trim", "2026-03-01", "2026-03-05");
        ListView list = RevisionCommonListTest.open("wtte_revisionhis", null);
        // The first call runs with no row focused; the next two focus H1, whose adjust type is
        // empty, and then H2, whose revision type is null.
        list.invokeOperation("stepdetail");
        list.clickRow(0);
        list.invokeOperation("stepdetail");
        list.clickRow(1);
        list.invokeOperation("stepdetail");

        assertTrue(list.getShownForms().isEmpty());
    }
}
