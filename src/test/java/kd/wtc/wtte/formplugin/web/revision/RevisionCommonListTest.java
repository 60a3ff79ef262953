/*
 * Tests the revision bill list. A "revisiondate" range filter is rewritten so that it matches
 * bills whose rows overlap the range, even when it is nested inside another condition. Submitting
 * from the list checks the selected bills in status "A" against reset bills in status "C" and
 * against the other selected bills. Any overlap opens the "wtte_revisionresult" page with its
 * counts. A current organisation in the request context limits the list to that organisation's
 * bills. The bill and open helpers are shared with the other list tests.
 */
package kd.wtc.wtte.formplugin.web.revision;

import static kd.wtc.wtte.formplugin.web.attrecord.Seed.numbers;
import static kd.wtc.wtte.formplugin.web.revision.RevisionSeed.date;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.form.FormShowParameter;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtte.formplugin.web.attrecord.Seed;

public class RevisionCommonListTest {
    private RevisionSeed seed;

    @Before
    public void setUp() {
        seed = new RevisionSeed();
    }

    /** A revision bill of the entity with one row per item: item id, start and end date. */
    static long bill(String entity, String number, String status, Object... rows) {
        DynamicObjectCollection entries = new DynamicObjectCollection();
        for (int i = 0; i < rows.length; i += 3) {
            DynamicObject entry = new DynamicObject(new DynamicObjectType(entity + ".entryentity"));
            entry.set("attfilebase", Store.reference("wtp_attfilebase", RevisionSeed.FILE));
            entry.set("attitem", Store.reference("wtbd_attitem", rows[i]));
            entry.set("startdate", date((String) rows[i + 1]));
            entry.set("enddate", date((String) rows[i + 2]));
            entry.set("value", BigDecimal.ONE);
            entries.add(entry);
        }
        return Seed.save(entity, "number", number, "status", status, "entryentity", entries).getLong("id");
    }

    static ListView open(String entity, QFilter filter) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(entity);
        parameter.getListFilterParameter().setFilter(filter);
        return ListView.openList(parameter, "number");
    }

    @Test
    public void revisionDateFilterMatchesBillsWhoseRowsOverlapTheRange() {
        bill("wtte_daydetailtrim", "T1", "A", seed.a01, "2026-03-01", "2026-03-05");
        bill("wtte_daydetailtrim", "T2", "A", seed.a01, "2026-02-01", "2026-03-03");
        bill("wtte_daydetailtrim", "T3", "A", seed.a01, "2026-03-08", "2026-03-09");

        // The filter covers 03-04 to 03-07. T1 (03-01 to 03-05) overlaps it, T2 ends on 03-03
        // before the range starts, and T3 starts on 03-08 after it ends.
        ListView list = open("wtte_daydetailtrim", new QFilter("revisiondate", ">=", date("2026-03-04"))
                .and(new QFilter("revisiondate", "<=", date("2026-03-07"))));

        assertEquals(Collections.singletonList("T1"), numbers(list));
    }

    @Test
    public void revisionDateNestedUnderAnotherConditionIsRewrittenToo() {
        bill("wtte_daydetailtrim", "T1", "A", seed.a01, "2026-03-01", "2026-03-05");
        bill("wtte_daydetailtrim", "T2", "B", seed.a01, "2026-03-01", "2026-03-05");
        bill("wtte_daydetailtrim", "T3", "A", seed.a01, "2026-04-01", "2026-04-05");

        // The status condition removes T2, and the rewritten date condition removes T3, which lies
        // in April.
        ListView list = open("wtte_daydetailtrim", new QFilter("status", "=", "A").and(
                new QFilter("revisiondate", ">=", date("2026-03-04")).and(new QFilter("revisiondate", "<=", date("2026-03-07")))));

        assertEquals(Collections.singletonList("T1"), numbers(list));
    }

    @Test
    public void submitOfABillOverlappingAnAuditedResetIsCancelledWithTheResultPage() {
        // R1 is a reset bill in status "C" that covers a01 from 03-01 to 03-05.
        bill("wtte_daydetailreset", "R1", "C", seed.a01, "2026-03-01", "2026-03-05");
        bill("wtte_daydetailtrim", "T1", "A", seed.a01, "2026-03-03", "2026-03-03", seed.a02, "2026-03-03", "2026-03-03");
        bill("wtte_daydetailtrim", "T2", "A", seed.a02, "2026-03-03", "2026-03-03");
        ListView list = open("wtte_daydetailtrim", null);
        // Selects T1 and T2. T1's a01 row on 03-03 lies inside R1; its a02 row and T2 do not.
        list.selectRows(0, 1);

        assertFalse(list.invokeOperation("submit").isSuccess());

        Map<String, Object> result = resultPage(list);
        assertEquals(1, result.get("failcount"));
        // total counts the rows of the selected bills (2 + 1 = 3), and failcount counts the one
        // clashing row; faillist names R1.
        assertEquals(3, result.get("total"));
        assertEquals("wtte_daydetailtrim", result.get("entityId"));
        assertTrue(result.get("faillist").toString().contains("R1"));
    }

    @Test
    public void onlyBillsInStatusAAreCheckedAndPassingBillsSubmit() {
        bill("wtte_daydetailreset", "R1", "C", seed.a01, "2026-03-01", "2026-03-05");
        // R0 covers T2's item and date but is in status "A", and T1 is in status "B". Nothing is
        // checked against R0, and T1 is not checked at all, so submit passes and no result page
        // opens.
        bill("wtte_daydetailreset", "R0", "A", seed.a02, "2026-03-01", "2026-03-05");
        bill("wtte_daydetailtrim", "T1", "B", seed.a01, "2026-03-03", "2026-03-03");
        bill("wtte_daydetailtrim", "T2", "A", seed.a02, "2026-03-03", "2026-03-03");
        ListView list = open("wtte_daydetailtrim", null);
        list.selectRows(0, 1);

        assertTrue(list.invokeOperation("submit").isSuccess());
        assertTrue(list.getShownForms().isEmpty());
    }

    @Test
    public void selectedResetBillsAreCheckedAgainstEachOtherButNotThemselves() {
        bill("wtte_daydetailreset", "R1", "A", seed.a01, "2026-03-01", "2026-03-05");
        bill("wtte_daydetailreset", "R2", "A", seed.a01, "2026-03-05", "2026-03-06");
        bill("wtte_daydetailreset", "R3", "A", seed.a02, "2026-03-05", "2026-03-06");
        ListView list = open("wtte_daydetailreset", null);
        // R3 alone passes; its rows are not compared with themselves.
        list.selectRows(2);
        assertTrue(list.invokeOperation("submit").isSuccess());

        list.selectRows(0, 1, 2);
        // R1 and R2 share a01 on 03-05, so each fails against the other (failcount 2), while R3
        // still passes.
        assertFalse(list.invokeOperation("submit").isSuccess());
        assertEquals(2, resultPage(list).get("failcount"));
    }

    @Test
    public void aListOpenedWithACurrentOrganisationShowsOnlyItsBills() {
        long own = bill("wtte_periodmove", "M1", "A", seed.a01, "2026-03-01", "2026-03-05");
        bill("wtte_periodmove", "M2", "A", seed.a01, "2026-03-01", "2026-03-05");
        // Moves M1 into organisation 100 and leaves M2 where it was.
        Seed.set(Store.query("wtte_periodmove", null, new QFilter("id", "=", own)).get(0), "org", Store.reference("bos_org", 100L));
        RequestContext.get().setOrgId(100L);
        try {
            assertEquals(Collections.singletonList("M1"), numbers(open("wtte_periodmove", null)));
        } finally {
            // Resets the request's organisation so that later tests see unscoped lists.
            RequestContext.get().setOrgId(0L);
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> resultPage(ListView list) {
        // The result page must be the last form shown; its custom parameters hold the counts, the
        // entity id and the fail list.
        FormShowParameter shown = list.getShownForms().get(list.getShownForms().size() - 1);
        assertEquals("wtte_revisionresult", shown.getFormId());
        return shown.getCustomParams();
    }
}
