/*
 * Tests the retry of a blocked exception push (wtte_expushblockretry), opened with the block id as
 * pkId. The retry runs in the background: the block's retry field is 0 before it, 1 while it runs,
 * then 3 when the push is done or 2 when it fails, and the retrying user is recorded. Only
 * exception records of the rule's types dated within the block's range are pushed. A second block
 * for the same rule and range is refused once one has been resent.
 */
package kd.wtc.wtte.formplugin.web.abnormal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Date;
import java.time.LocalDate;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.host.Store;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtte.formplugin.web.attrecord.Seed;

public class ExPushBlockRetryPluginTest {
    private final HRBaseServiceHelper blockHelper = new HRBaseServiceHelper("wtte_epblockrecord");
    private DynamicObject rule;

    @Before
    public void setUp() {
        Store.clear();
        // The user the retry is recorded under; the first test expects this name on the block.
        Seed.save("bos_user", "id", 1L, "name", "Admin");
        DynamicObject late = reference("wtp_extype", "Late");
        HRBaseServiceHelper ruleHelper = new HRBaseServiceHelper("wtp_expushrule");
        rule = ruleHelper.generateEmptyDynamicObject();
        rule.set("name", "Late rule");
        rule.getDynamicObjectCollection("extypes").add(late);
        ruleHelper.saveOne(rule);
        // Of the three records only E100 fits the rule: E200 is Late but falls after the range's
        // end, and E300's type Early is not among the rule's types.
        exRecord("E100", late, "2026-12-02");
        exRecord("E200", late, "2026-12-20");
        exRecord("E300", reference("wtp_extype", "Early"), "2026-12-02");
    }

    private static DynamicObject reference(String entity, String name) {
        return Seed.save(entity, "name", name, "number", name);
    }

    private static void exRecord(String employee, DynamicObject exType, String date) {
        Seed.save("wtte_exrecord", "employee", reference("bd_employee", employee), "extype", exType,
                "recorddate", Date.valueOf(date));
    }

    private long block(String retry) {
        DynamicObject block = blockHelper.generateEmptyDynamicObject();
        block.set("taskid", 7L);
        block.set("retry", retry);
        block.set("expushruleid", rule);
        block.set("daterangestr", "2026-12-01~2026-12-10");
        block.set("exblockbegindate", Date.valueOf("2026-12-01"));
        block.set("exblockenddate", Date.valueOf("2026-12-10"));
        return (Long) blockHelper.saveOne(block);
    }

    private static FormView open(Object pkId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtte_expushblockretry");
        parameter.setCustomParam("pkId", pkId);
        return FormView.open(parameter);
    }

    /** The retry value once the background push has ended. */
    private String awaitRetry(long blockId) throws InterruptedException {
        // Polls every 10 ms while retry is still 1, giving up after 500 rounds (about five
        // seconds), and returns whatever value is stored then.
        for (int i = 0; i < 500 && "1".equals(blockHelper.queryOne(blockId).getString("retry")); i++) {
            Thread.sleep(10);
        }
        return blockHelper.queryOne(blockId).getString("retry");
    }

    @Test
    public void aRetryPushesTheBlockedRangeOnceOnly() throws InterruptedException {
        long blockId = block("0");
        assertTrue(open(blockId).invokeOperation("donothing").isSuccess());
        assertEquals("3", awaitRetry(blockId));
        assertEquals("Admin", blockHelper.queryOne(blockId).getString("retryuser.name"));
        DynamicObject[] pushes = new HRBaseServiceHelper("wtte_expushrecord").query(new QFilter[0]);
        assertEquals(1, pushes.length);
        assertEquals("E100", pushes[0].getString("receiver.number"));
        // One push, for E100: record EX__001, with a message titled by the rule's name that holds
        // the record's date and type name.
        assertEquals("EX__001", pushes[0].getString("number"));
        DynamicObject message = new HRBaseServiceHelper("msg_message").queryOne(pushes[0].getLong("msgid"));
        assertEquals("Late rule", message.getString("title"));
        assertEquals("2026-12-02 Late", message.getString("content"));

        // A new block with the same task, rule and range, still at retry 0, is refused because the
        // first was resent: the operation fails, the form closes and a message names the rule, the
        // range and the user who resent it.
        FormView again = open(block("0"));
        assertFalse(again.invokeOperation("donothing").isSuccess());
        assertTrue(again.isClosed());
        assertEquals(Collections.singletonList(
                "message: “Late rule” “2026-12-01~2026-12-10”的考勤异常消息，已被“Admin”重新发送，无法再次发送异常消息。"),
                again.getShownMessages());
    }

    @Test
    public void aRetryWhoseRuleIsGoneFails() throws InterruptedException {
        long blockId = block("0");
        // With every rule deleted, the block's rule points at nothing and the retry ends at 2.
        Store.delete("wtp_expushrule");
        open(blockId).invokeOperation("donothing");
        assertEquals("2", awaitRetry(blockId));

        DynamicObject noRule = blockHelper.queryOne(blockId);
        noRule.set("retry", "0");
        noRule.set("taskid", 8L);
        // Reset to 0 under another task with no rule at all; this too ends at 2.
        noRule.set("expushruleid", null);
        blockHelper.saveOne(noRule);
        open(blockId).invokeOperation("donothing");
        assertEquals("2", awaitRetry(blockId));
    }

    @Test
    public void withoutPkIdTheOperationIsCancelled() {
        long blockId = block("0");
        // Without a block id nothing is started, so the block saved earlier keeps retry 0.
        assertFalse(open(null).invokeOperation("donothing").isSuccess());
        assertEquals("0", blockHelper.queryOne(blockId).getString("retry"));
    }
}
