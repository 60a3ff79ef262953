/*
 * Tests the calculation overview popup, which gets a task id and the page id of the page that
 * should show the log. The labels show the task's total, succeeded, failed, run and not-run
 * counts. View detail opens the log on the named page and then closes the overview and that page.
 * With no named page, the log opens in the parent. With no task, the counts are zero and the
 * button only shows a tip.
 */
package kd.wtc.wtte.formplugin.web.qtcal;

import static kd.wtc.wtte.formplugin.web.attrecord.Seed.lastMessage;
import static kd.wtc.wtte.formplugin.web.qtcal.QTCalSeed.open;
import static kd.wtc.wtte.formplugin.web.qtcal.QTCalSeed.record;
import static kd.wtc.wtte.formplugin.web.qtcal.QTCalSeed.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

public class QTCalOverviewPluginTest {
    @Before
    public void setUp() {
        QTCalSeed.clear();
    }

    /**
     * The overview is shown from parent, and its view is found by the page id showForm assigned.
     */
    private static FormView overview(FormView parent, Object taskId, String parentPageId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtte_qtcaloverview");
        parameter.setCustomParam("taskid", taskId);
        parameter.setCustomParam("parentPageId", parentPageId);
        parent.showForm(parameter);
        return (FormView) parent.getView(parameter.getPageId());
    }

    /** The total, succeeded, failed, run and not-run counts the overview shows. */
    private static List<String> counts(FormView view) {
        return Arrays.asList(view.<Label>getControl("allnum").getText(), view.<Label>getControl("oknum").getText(),
                view.<Label>getControl("failnum").getText(), view.<Label>getControl("runnum").getText(),
                view.<Label>getControl("halfnum").getText());
    }

    @Test
    public void theCountsShowAndViewDetailOpensTheLogInTheNamedPageAndClosesBoth() {
        // Plan accountmode A is expected back as the log's accountmode.
        long taskId = record("wtte_qtcalculate", "V1", "2026-01-01", 1L, "2", save("wtp_accountplan", "accountmode", "A"));
        ListView results = open("wtte_qtcalculate");
        ListView other = open("wtte_qtcalculate");
        // The overview is shown from other but names results, so the two outcomes can be told
        // apart.
        FormView view = overview(other, taskId, results.getPageId());
        // These are the seeded task's 10, 7, 2, 9 and 1 counts, in label order.
        assertEquals(Arrays.asList("10", "7", "2", "9", "1"), counts(view));

        view.click("viewdetail");
        // The log is shown from the named results page, not from the overview's parent.
        FormShowParameter log = results.getShownForms().get(0);
        assertEquals("wtte_qtcaldetail", log.getFormId());
        assertEquals("A", log.getCustomParam("accountmode"));
        assertEquals("accounttab", log.getCustomParam("tabKey"));
        assertEquals("V1", log.getCustomParam("calVersion"));
        assertTrue(view.isClosed());
        // Both the overview and the named page close, while the parent that showed the overview
        // stays open.
        assertTrue(results.isClosed());
        assertFalse(other.isClosed());
    }

    @Test
    public void withoutANamedPageTheLogOpensInTheParentInTheDeductionMode() {
        long taskId = record("wtte_qtdccalculate", "D1", "2026-01-01", 1L, "2", 0L);
        ListView parent = open("wtte_qtdccalculate");
        // A null page name makes the log open from the parent itself.
        overview(parent, taskId, null).click("viewdetail");
        // Index 1 is the log, since index 0 is the overview. The deduction entity gives
        // accountmode B.
        assertEquals("B", parent.getShownForms().get(1).getCustomParam("accountmode"));
        assertFalse(parent.isClosed());
    }

    @Test
    public void withoutATaskTheCountsAreZeroAndViewDetailTipsAndOpensNothing() {
        ListView parent = open("wtte_qtcalculate");
        FormView view = overview(parent, null, parent.getPageId());
        assertEquals(Arrays.asList("0", "0", "0", "0", "0"), counts(view));

        view.click("viewdetail");
        assertEquals("tip: 核算任务未创建。", lastMessage(view));
        // Only the overview was shown, so no log opened.
        assertEquals(1, parent.getShownForms().size());
        assertFalse(view.isClosed());
        assertFalse(parent.isClosed());
    }
}
