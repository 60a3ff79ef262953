/*
 * Tests the revision bill edit page. Adding a row with one date sets both its start and end date.
 * Save fills the bill's range from the earliest start to the latest end. A failed submit opens a
 * result page with counts and writes a fail reason onto each failing row. Import rejects a bill
 * and joins every broken rule into one message with row numbers. The pickers need the organisation
 * and the row dates, and changing the organisation clears the rows' files. Every test works on a
 * fresh seed.
 */
package kd.wtc.wtte.formplugin.web.revision;

import static kd.wtc.wtte.formplugin.web.attrecord.Seed.open;
import static kd.wtc.wtte.formplugin.web.revision.RevisionSeed.addRow;
import static kd.wtc.wtte.formplugin.web.revision.RevisionSeed.date;
import static kd.wtc.wtte.formplugin.web.revision.RevisionSeed.imported;
import static kd.wtc.wtte.formplugin.web.revision.RevisionSeed.number;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.DateEdit;
import kd.bos.host.Store;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.wtc.wtte.formplugin.web.attrecord.Seed;

public class RevisionCommonEditTest {
    private static final String TRIM = "wtte_daydetailtrim";
    private static final String MOVE = "wtte_daydetailmove";
    /**
     * Reason given for a row dated before the file's seal date; the January 2026 rows in these
     * tests hit it.
     */
    private static final String SEALED = "考勤档案已封存至2026-01-31，不能调整此日期之前的数据。";

    private RevisionSeed seed;

    @Before
    public void setUp() {
        seed = new RevisionSeed();
    }

    private static DynamicObject row(FormView view, int index) {
        return view.getModel().getEntryEntity("entryentity").get(index);
    }

    @SafeVarargs
    private final ImportDataEventArgs importBill(String formId, Map<String, Object>... rows) {
        return open(formId, seed.org).importData(Collections.singletonMap("entryentity", Arrays.asList(rows)));
    }

    @Test
    public void aBillKeepsItsRowDatesInStepAndSavesWithItsRangeOrShowsTheFailedRows() {
        FormView view = open(TRIM, seed.org);
        IDataModel model = view.getModel();
        assertEquals(seed.org, model.getDataEntity().getLong("org.id"));
        // addRow takes one date, which becomes both the start and the end date of the new row, as
        // the next checks show.
        addRow(model, "2026-03-09", seed.a01, "value", 2);
        addRow(model, "2026-03-05", seed.a02, "value", 1);
        assertEquals(date("2026-03-05"), row(view, 1).getDate("startdate"));
        assertEquals(date("2026-03-05"), row(view, 1).getDate("enddate"));
        assertEquals("hour", row(view, 1).getString("itemunit"));

        assertTrue(view.invokeOperation("save").isSuccess());
        // The range runs from the earliest start to the latest end: the rows 03-09 and 03-05 give
        // 03-05 to 03-09.
        assertEquals(date("2026-03-05"), model.getValue("revisionstartdate"));
        assertEquals(date("2026-03-09"), model.getValue("revisionenddate"));
        assertEquals(2, Store.query(TRIM, null).get(0).getDynamicObjectCollection("entryentity").size());

        // A row dated 2026-01-10 lies inside the sealed period, so submit fails.
        addRow(model, "2026-01-10", seed.a01, "value", 3);
        assertFalse(view.invokeOperation("submit").isSuccess());
        FormShowParameter result = view.getShownForms().get(0);
        assertEquals("wtte_revisionresult", result.getFormId());
        // total counts every row (3) and failcount counts only the sealed row (1); the reason is
        // also written onto that row.
        assertEquals(3, (int) result.getCustomParam("total"));
        assertEquals(1, (int) result.getCustomParam("failcount"));
        assertEquals(SEALED, row(view, 2).getString("failreason"));
    }

    @Test
    public void anImportResolvesItemsAndReportsEveryBrokenRuleOnRowZero() {
        // A valid import saves the bill at once, with the range taken from its row.
        ImportDataEventArgs good = importBill(TRIM, imported("A01", "2026-03-05", "2026-03-06", 2));
        assertFalse(good.isCancel());
        assertEquals(date("2026-03-05"), Store.query(TRIM, null).get(0).getDate("revisionstartdate"));
        BillShowParameter saved = new BillShowParameter();
        saved.setFormId(TRIM);
        saved.setPkId(Store.query(TRIM, null).get(0).getPkValue());
        FormView reopened = FormView.open(saved);
        // Reopening the saved bill fills "datefield" from the row's start date and makes that
        // field mandatory.
        assertEquals(date("2026-03-05"), row(reopened, 0).getDate("datefield"));
        assertTrue(reopened.<DateEdit>getControl("datefield").isMustInput());

        assertEquals(Collections.singletonList("考勤项目的类型不支持调整。"),
                importBill(TRIM, imported("A03", "2026-03-05", "2026-03-05", 1)).getCancelMessages());
        assertEquals(Collections.singletonList("调整值不能为0。"),
                importBill(TRIM, imported("A01", "2026-03-05", "2026-03-05", 0)).getCancelMessages());
        // An unknown item and a row without a start date cancel the import but add no cancel
        // message.
        ImportDataEventArgs unknown = importBill(TRIM, imported("A99", "2026-03-05", "2026-03-05", 1),
                imported("A01", null, "2026-03-05", 1));
        assertTrue(unknown.isCancel());
        assertTrue(unknown.getCancelMessages().isEmpty());

        RevisionSeed.item("A04", "day", "1");
        // The first row has start after end and the same item as source and target; the second row
        // mixes units and falls in the sealed period.
        ImportDataEventArgs rules = importBill(MOVE, imported("A01", "2026-03-06", "2026-03-05", 1,
                "attitemto", number("A01")), imported("A01", "2026-01-05", "2026-01-05", 1, "attitemto", number("A04")));
        // All four broken rules are joined with newlines into a single message, and each is
        // prefixed with its row number counted from 1.
        assertEquals(Collections.singletonList(String.join("\n", "第1行：开始日期不能晚于结束日期。",
                "第1行：调出和调入的考勤项目不能相同。", "第2行：调出和调入的考勤项目单位须相同。", "第2行：" + SEALED)),
                rules.getCancelMessages());
        // Only the valid trim import from the start of this test is stored; the cancelled move
        // import stored nothing.
        assertEquals(1, Store.query(TRIM, null).size());
        assertTrue(Store.query(MOVE, null).isEmpty());
    }

    @Test
    public void saveStopsAtTheFirstBrokenRuleOfARowAndAuditChecksTheFileAlone() {
        // An organisation id of 0 counts as no organisation.
        FormView noOrg = open(TRIM, 0L);
        addRow(noOrg.getModel(), "2026-03-05", seed.a01, "value", 1);
        assertFalse(noOrg.invokeOperation("save").isSuccess());
        FormView empty = open(TRIM, seed.org);
        assertFalse(empty.invokeOperation("save").isSuccess());
        FormView move = open(MOVE, seed.org);
        // A move row without a target item.
        addRow(move.getModel(), "2026-03-05", seed.a01);
        assertFalse(move.invokeOperation("save").isSuccess());
        // Each save stops at its first problem: the missing organisation, then an empty bill, then
        // the missing target item, which is shown as a tip rather than an error.
        assertEquals(Arrays.asList("error: 请先选择“考勤管理组织”。", "error: 请至少添加一条日明细调整数据。",
                "tip: 请填写“调到的考勤项目”。"), Arrays.asList(noOrg.getShownMessages().get(0),
                empty.getShownMessages().get(0), move.getShownMessages().get(0)));

        FormView view = open(TRIM, seed.org);
        addRow(view.getModel(), "2026-03-05", seed.a01, "value", 0);
        // This row has a zero value and is also sealed, but save reports only the zero value, its
        // first broken rule.
        addRow(view.getModel(), "2026-01-05", seed.a01, "value", 0);
        assertFalse(view.invokeOperation("save").isSuccess());
        assertEquals("调整值不能为0。", row(view, 1).getString("failreason"));
        // Audit checks only the file: row 0's zero-value reason is gone and row 1 now carries the
        // sealed reason.
        assertFalse(view.invokeOperation("audit").isSuccess());
        assertNull(row(view, 0).getString("failreason"));
        assertEquals(SEALED, row(view, 1).getString("failreason"));
    }

    @Test
    public void thePickersNeedTheOrgAndTheRowDatesAndANewOrgClearsTheFiles() {
        FormView noOrg = open(TRIM, 0L);
        assertNull(noOrg.openF7("attfilebase"));
        // Without an organisation, the file picker shows an error and "addbatch" shows a tip and
        // opens no form.
        noOrg.invokeOperation("addbatch");
        assertEquals(Arrays.asList("error: 请先选择“考勤管理组织”。", "tip: 请先选择“考勤管理组织”。"), noOrg.getShownMessages());
        assertTrue(noOrg.getShownForms().isEmpty());

        long otherOrg = Seed.save("bos_org", "name", "分部").getLong("id");
        // F003 belongs to another organisation and F004 is not usable, so the file picker lists
        // only F001.
        Seed.save("wtp_attfilebase", "boid", 503L, "number", "F003", "usablestatus", "0", "org", otherOrg,
                "iscurrentversion", true);
        Seed.save("wtp_attfilebase", "boid", 504L, "number", "F004", "usablestatus", "-1", "org", seed.org,
                "iscurrentversion", true);
        FormView view = open(TRIM, seed.org);
        IDataModel model = view.getModel();
        model.createNewEntryRow("entryentity");
        // An empty row has no dates, so the item picker refuses to open.
        assertNull(view.openF7("attitem"));
        assertEquals("error: 请先选择日期范围，再选择考勤项目。", view.getShownMessages().get(0));
        // This is row 1, because row 0 is the empty row created above.
        addRow(model, "2026-03-05", seed.a01);
        assertEquals(Collections.singletonList("F001"), numbers(view, "attfilebase"));
        assertEquals(Arrays.asList("A01", "A02"), numbers(view, "attitem"));
        // Switching to another organisation clears the file on every row that had one.
        model.setValue("org", otherOrg);
        assertNull(row(view, 1).get("attfilebase"));
    }

    private static List<String> numbers(FormView view, String field) {
        // Opens the field's picker and reads the numbers of the list it shows.
        return Seed.numbers((ListView) view.getView(view.openF7(field).getPageId()));
    }
}
