/*
 * Tests the batch page that a revision bill opens through "addbatch". The user fills a date range
 * and item rows, picks attendance files through a picker, and can also set a target condition in
 * JSON. The picked file ids are kept in the batch's page cache under "person_id", and a shown list
 * lets the user remove them again. On save, the batch merges the picked files with the files the
 * condition finds and writes one bill row per file for each item row, then closes. When a check
 * fails, save shows a message and leaves the batch open.
 */
package kd.wtc.wtte.formplugin.web.revision;

import static kd.wtc.wtte.formplugin.web.attrecord.Seed.open;
import static kd.wtc.wtte.formplugin.web.attrecord.Seed.save;
import static kd.wtc.wtte.formplugin.web.revision.RevisionSeed.date;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.host.Store;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.wtc.wtte.formplugin.web.attrecord.Seed;

public class ReVisionBatchPluginTest {
    /**
     * System property that caps how many files a batch save accepts; only the refusal test sets it
     * (to 2), and tearDown clears it again.
     */
    private static final String MAX = "kd.wtc.wtte.revision.selectAttfileMaxSize";

    private RevisionSeed seed;
    private FormView bill;

    @Before
    public void setUp() {
        seed = new RevisionSeed();
        // A second usable, current-version file, F002, in the seed's organisation with a validity
        // range wide enough for the 2026 dates, so that both number and org conditions can find
        // it.
        save("wtp_attfilebase", "id", 502L, "boid", 502L, "number", "F002", "usablestatus", "0", "org", seed.org,
                "iscurrentversion", true, "bsed", date("2020-01-01"), "bsled", date("2999-12-31"));
        // Picker rows whose ids match the files, so picking F001 or F002 stores 501 or 502 in
        // "person_id".
        save("wtte_reattfilebasequery", "id", 501L, "number", "F001");
        save("wtte_reattfilebasequery", "id", 502L, "number", "F002");
    }

    @After
    public void tearDown() {
        // The property is JVM-wide, so a limit left over from one test would change the outcome of
        // save in later tests.
        System.clearProperty(MAX);
    }

    /** The bill's "addbatch" opens its batch page for the bill's organisation. */
    private FormView openBatch(String billFormId) {
        // Kept in a field so a test can read the rows the batch writes back into this bill on
        // save.
        bill = open(billFormId, seed.org);
        bill.invokeOperation("addbatch");
        // The batch is the first form the bill shows; its page id resolves the live view.
        return (FormView) bill.getView(bill.getShownForms().get(0).getPageId());
    }

    /** The user sets the range and adds an item row. */
    private static void fill(FormView batch, Object attItem, int value) {
        IDataModel model = batch.getModel();
        model.setValue("startdate", date("2026-03-02"));
        model.setValue("enddate", date("2026-03-03"));
        model.createNewEntryRow("entryentity");
        model.setValue("attitem", attItem, 0);
        model.setValue("value", value, 0);
    }

    /**
     * Builds the multi-item value the batch's "attitem" field takes: one entry whose "fbasedataid"
     * references the item.
     */
    private static MulBasedataDynamicObjectCollection items(long item) {
        DynamicObject entry = new DynamicObject(new DynamicObjectType("wtbd_attitem_mul"));
        entry.set("fbasedataid", Store.reference("wtbd_attitem", item));
        MulBasedataDynamicObjectCollection items = new MulBasedataDynamicObjectCollection();
        items.add(entry);
        return items;
    }

    /** "add" opens the file picker; the user picks the files of the numbers and closes it. */
    private static ListView pick(FormView batch, String... numbers) {
        batch.invokeOperation("add");
        return Seed.pick((ListView) Seed.lastShown(batch), numbers);
    }

    private static void condition(FormView batch, String json) {
        batch.<TargetCondition>getControl("targetconditionap").setValue(json);
    }

    private static String last(FormView view) {
        List<String> messages = view.getShownMessages();
        // Null rather than an exception when the view has shown no message.
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    @Test
    public void pickedAndConditionFilesGoBackToTheBillOncePerItemRow() {
        FormView batch = openBatch("wtte_daydetailtrim");
        assertEquals(seed.org, batch.getModel().getDataEntity().getLong("org.id"));
        fill(batch, items(seed.a01), 2);
        // The row's unit is filled from the chosen item; seed item a01 is measured in hours.
        assertEquals("hour", batch.getModel().getEntryEntity("entryentity").get(0).getString("itemunit"));
        pick(batch, "F001");
        // Picked ids are cached as a JSON array of file ids.
        assertEquals("[501]", batch.getPageCache().get("person_id"));
        // After the first pick, the batch shows a list of the chosen files inside its "personflex"
        // container.
        assertEquals("personflex", batch.getShownForms().get(2).getOpenStyle().getTargetKey());
        // The second picker lists only F002 because file 501 is already in "person_id"; its id is
        // appended in the next line's cache value.
        assertEquals(Collections.singletonList("F002"), Seed.numbers(pick(batch, "F002")));
        assertEquals("[501,502]", batch.getPageCache().get("person_id"));
        // The condition finds F002 again, so it overlaps the picked files.
        condition(batch, "{\"conditionList\":[{\"param\":\"number\",\"operator\":\"in\",\"value\":[\"F002\"]}]}");

        batch.invokeOperation("save");
        assertTrue(batch.isClosed());
        List<DynamicObject> rows = bill.getModel().getEntryEntity("entryentity");
        // Two rows come back, not three: F002 appears once even though both the condition and the
        // pick supply it. The condition's file comes first, then the picked F001. Each row copies
        // the item row's range and value.
        assertEquals(Arrays.asList("F002", "F001"),
                rows.stream().map(r -> r.getString("attfilebase.number")).collect(Collectors.toList()));
        assertEquals(date("2026-03-02"), rows.get(1).getDate("startdate"));
        assertEquals(date("2026-03-03"), rows.get(1).getDate("enddate"));
        assertEquals(2, rows.get(1).getInt("value"));
    }

    @Test
    public void saveRefusesInTurnWithItsMessage() {
        System.setProperty(MAX, "2");
        FormView batch = openBatch("wtte_daydetailtrim");
        // Adds an empty row to the bill itself before the batch is saved.
        bill.getModel().createNewEntryRow("entryentity");
        batch.invokeOperation("save");
        // Save checks in this order: the date range first, while the item row is still missing.
        assertEquals("error: 请先填写“开始日期”和“结束日期”。", last(batch));
        fill(batch, items(seed.a01), 0);
        batch.invokeOperation("save");
        assertEquals("error: 调整值不能为0。", last(batch));
        batch.getModel().setValue("value", 1, 0);
        batch.invokeOperation("save");
        // A range, an item and a value but neither picked files nor a condition: save reports that
        // no matching file was found.
        assertEquals("error: 日明细人员中没有符合条件的考勤档案。", last(batch));
        // The "equal to or subordinate of" operator on org is refused with a tip, before any files
        // are looked up.
        condition(batch, "{\"conditionList\":[{\"param\":\"org\",\"operator\":\"is_or_isSub\"}]}");
        batch.invokeOperation("save");
        assertEquals("tip: 暂不支持“等于/...的下级“，请选择其他选项。", last(batch));
        // A condition that matches no file gives the "add people or set a condition" error.
        condition(batch, "{\"conditionList\":[{\"param\":\"number\",\"operator\":\"=\",\"value\":\"F009\"}]}");
        batch.invokeOperation("save");
        assertEquals("error: 请添加人员或设置人员条件。", last(batch));
        // The org condition finds more files than the limit of 2 set above allows.
        condition(batch, "{\"conditionList\":[{\"param\":\"org\",\"operator\":\"=\",\"value\":" + seed.org + "}]}");
        batch.invokeOperation("save");
        assertEquals("error: 考勤档案数量不能超过2条。", last(batch));
        pick(batch, "F001");
        condition(batch, "{\"conditionList\":[]}");
        // With a picked file and an empty condition, removing every item row leaves the "add at
        // least one row" check as the one that fails.
        batch.getModel().deleteEntryData("entryentity");
        batch.invokeOperation("save");
        assertEquals("error: 请至少添加一条日明细调整数据。", last(batch));
        // No refusal closes the batch.
        assertFalse(batch.isClosed());
    }

    @Test
    public void pickersAskForDatesAndItemRowsFollowThePageKind() {
        FormView daily = openBatch("wtte_daydetailtrim");
        // Before a range is set, both the file picker and the item picker return null, and each
        // shows its own error in the order they were opened.
        assertNull(daily.openF7("attfilebase"));
        assertNull(daily.openF7("attitem"));
        assertEquals(Arrays.asList("error: 请先填写“开始日期”和“结束日期”。", "error: 请先选择日期范围，再选择考勤项目。"),
                daily.getShownMessages());
        fill(daily, items(seed.a01), 1);
        // Once a range is set, the item picker opens with exactly one list filter.
        assertEquals(1, daily.openF7("attitem").getListFilterParameter().getQFilters().size());
        pick(daily, "F001", "F002");
        ListView persons = (ListView) Seed.lastShown(daily);
        // Selecting the first chosen file in the shown list and deleting it removes 501 from the
        // cache, leaving 502.
        persons.selectRows(0);
        daily.invokeOperation("delete");
        assertEquals("[502]", daily.getPageCache().get("person_id"));

        FormView period = openBatch("wtte_periodtrim");
        // The period page asks for its date before files can be added.
        assertNull(period.openF7("attfilebase"));
        assertEquals("error: 请先选择期间调整的日期，再添加人员。", last(period));
        period.getModel().createNewEntryRow("entryentity");
        period.getModel().setValue("attitem", items(seed.a01), 0);
        // On the period page, setting "datefield" also sets the end date to the same day.
        period.getModel().setValue("datefield", date("2026-03-04"));
        assertEquals(date("2026-03-04"), period.getModel().getValue("enddate"));
        // Clearing the date clears the item already chosen on row 0.
        period.getModel().setValue("datefield", null);
        assertNull(period.getModel().getEntryEntity("entryentity").get(0).get("attitem"));

        FormView move = openBatch("wtte_daydetailmove");
        move.getModel().createNewEntryRow("entryentity");
        move.getModel().setValue("attitem", seed.a01, 0);
        // A04 is measured in days, while a01 is in hours, so the target item is refused for its
        // unit.
        move.getModel().setValue("attitemto", RevisionSeed.item("A04", "day", "1"), 0);
        assertEquals("error: 调出和调入的考勤项目单位须相同。", last(move));
        // The same item as source and target is refused with its own message.
        move.getModel().setValue("attitemto", seed.a01, 0);
        assertEquals("error: 调出和调入的考勤项目不能相同。", last(move));
    }
}
