/*
 * Tests the batch form that adds quota details for several attendance files, opened from
 * QuotaBatchSeed's bill by the addbatch operation. Files are picked into a person list shown
 * inside the personflex container, whose page id the form keeps in its page cache. Delete removes
 * the selected list rows. Save checks the dates, the file count limit and each file's state and
 * rule, then hands one entry row per file back to the bill and closes, while a failed check leaves
 * the form open with a tip.
 */
package kd.wtc.wtte.formplugin.web.quota;

import static kd.wtc.wtte.formplugin.web.attrecord.Seed.lastShown;
import static kd.wtc.wtte.formplugin.web.attrecord.Seed.numbers;
import static kd.wtc.wtte.formplugin.web.quota.QuotaBatchSeed.pick;
import static kd.wtc.wtte.formplugin.web.quota.QuotaDetailSeed.date;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.wtc.wtbs.common.util.WTCPageCache;
import kd.wtc.wtte.formplugin.web.attrecord.Seed;

public class QuotaBatchPluginTest {
    /**
     * System property read as the most files one save may take; the test sets it to 1 and clears
     * it in finally so that later tests run without it.
     */
    private static final String MAX_SIZE = "kd.wtc.wtte.quota.detail.add.selectAttfileMaxSize";

    private QuotaBatchSeed seed;
    private FormView bill;
    private FormView batch;

    @Before
    public void setUp() {
        seed = new QuotaBatchSeed();
        bill = seed.bill();
        bill.invokeOperation("addbatch");
        // lastShown returns the batch form that addbatch just opened.
        batch = lastShown(bill);
    }

    private ListView personList() {
        // The person list is no field of the batch form; its page id is read from the page cache
        // key personpageid.
        return (ListView) batch.getView(new WTCPageCache(batch).get("personpageid", String.class));
    }

    private String lastMessage() {
        return Seed.lastMessage(batch);
    }

    @Test
    public void addPicksFilesIntoThePersonListDeleteTakesThemOutAndSaveHandsTheValuesBack() {
        assertEquals(seed.org, batch.getModel().getDataEntity().getLong("org"));
        assertEquals("Selected files", batch.<Label>getControl("labelap1").getText());
        ListShowParameter quotaTypes = batch.openF7("quotatype");
        assertEquals(Collections.singletonList("NJ"), numbers((ListView) batch.getView(quotaTypes.getPageId())));
        seed.fill(batch, "2026-04-01", "2026-04-01", "2027-03-31");
        // After fill the unit field holds A.
        assertEquals("A", batch.getModel().getValue("unit"));
        pick(batch, "F001", "F004");
        ListShowParameter shown = (ListShowParameter) batch.getShownForms().get(batch.getShownForms().size() - 1);
        assertEquals(ShowType.InContainer, shown.getOpenStyle().getShowType());
        assertEquals("personflex", shown.getOpenStyle().getTargetKey());
        assertEquals(Arrays.asList("F001", "F004"), numbers(personList()));
        // Row 1 is F004, so F001 remains.
        personList().selectRows(1);
        batch.invokeOperation("delete");
        assertEquals(Collections.singletonList("F001"), numbers(personList()));
        // A later pick keeps the files picked before.
        pick(batch, "F006");
        assertEquals(Arrays.asList("F001", "F006"), numbers(personList()));
        // Row 1 is now F006, so save writes a single entry row to the bill, for F001.
        personList().selectRows(1);
        batch.invokeOperation("delete");
        batch.invokeOperation("save");
        assertTrue(batch.isClosed());
        assertEquals(1, bill.getModel().getEntryEntity("entryentity").size());
    }

    @Test
    public void addNeedsAStartDateDeleteASelectionAndSaveFilesWithinTheLimitAndDatesInOrder() {
        batch.invokeOperation("add");
        assertEquals("tip: 请先选择“生成开始日期”。", lastMessage());
        // Add without a start date shows no further form.
        assertEquals(1, batch.getShownForms().size());
        batch.invokeOperation("delete");
        assertEquals("tip: 请先选择要删除的人员。", lastMessage());
        batch.getModel().setValue("genestartdate", date("2026-04-01"));
        // Without a quota type the save stops without a word.
        batch.invokeOperation("save");
        // The count stays at the two earlier tips, so save added no message.
        assertEquals(2, batch.getShownMessages().size());
        seed.fill(batch, "2026-04-01", "2026-04-01", "2027-03-31");
        batch.invokeOperation("save");
        assertEquals("tip: 请先添加考勤档案。", lastMessage());
        pick(batch, "F001", "F004");
        System.setProperty(MAX_SIZE, "1");
        try {
            batch.invokeOperation("save");
        } finally {
            System.clearProperty(MAX_SIZE);
        }
        assertEquals("tip: 一次最多选择1个考勤档案。", lastMessage());
        batch.getModel().setValue("useenddate", date("2026-03-31"));
        batch.invokeOperation("save");
        assertEquals("tip: “使用结束日期”（2026-03-31）不能早于“开始日期”（2026-04-01）。", lastMessage());
        batch.getModel().setValue("useenddate", date("2026-04-02"));
        batch.getModel().setValue("usestartdate", date("2026-04-03"));
        // The order check runs as soon as usestartdate changes, and save repeats it.
        assertEquals("tip: “使用结束日期”不能早于“使用开始日期”。", lastMessage());
        batch.invokeOperation("save");
        assertEquals("tip: “使用结束日期”不能早于“使用开始日期”。", lastMessage());
        assertFalse(batch.isClosed());
    }

    @Test
    public void saveRefusesDiscardedLateAndSealedFilesThenFilesWhoseRuleLacksTheQuotaType() {
        seed.fill(batch, "2026-03-01", "2026-03-01", "2027-03-31");
        pick(batch, "F001", "F002", "F003", "F005", "F006");
        batch.invokeOperation("save");
        // One tip joins the sealed-date, late-start and discarded-file problems, one per line.
        assertEquals("tip: 员工（孙八）新增“定额明细”的“开始日期”（2026-03-01）应晚于已封存日期2026-03-31。\n"
                + "员工（钱七）新增“定额明细”的“开始日期”（2026-03-01）小于考勤档案的“开始日期”（2026-06-01），请重新选择新增定额的“开始日期”。\n"
                + "考勤档案F003已废弃。", lastMessage());
        // Rows are deleted from index 4 down to 2 so each deletion leaves the lower indexes in
        // place; F006, F005 and F003 go, leaving F001 and F002.
        for (int row = 4; row >= 2; row--) {
            personList().selectRows(row);
            batch.invokeOperation("delete");
        }
        batch.invokeOperation("save");
        // Only once the file checks pass does save check the rules, and F002's rule lacks the
        // annual type.
        assertEquals("tip: 以下员工的定额规则中没有“年假”：\n员工李四（F002）的定额规则中没有“年假”。", lastMessage());
        assertFalse(batch.isClosed());
    }

    @Test
    public void saveWithoutAStartDateAsksForIt() {
        seed.fill(batch, "2026-04-01", "2026-04-01", "2027-03-31");
        pick(batch, "F001");
        // Clearing the start date after fill is enough to stop save.
        batch.getModel().setValue("genestartdate", null);
        batch.invokeOperation("save");
        assertEquals("tip: 请先选择“生成开始日期”。", lastMessage());
        assertFalse(batch.isClosed());
    }
}
