/*
 * Tests the resignation trial form. It checks how the file picker is configured, which results are
 * shown when the user confirms, that a failing line is marked on its own, and the message shown
 * when no quota line is in use on the date. setUp seeds one file of boid 501 and two annual leave
 * lines: Q001, which converts on departure, and Q002, which does not. trial fills the form and
 * confirms, and results reads the rows of the modal result form it opens.
 */
package kd.wtc.wtte.formplugin.web.quota;

import static kd.wtc.wtte.formplugin.web.attrecord.Seed.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static kd.wtc.wtte.formplugin.web.quota.QuotaDetailSeed.date;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

public class ResignTrialEditTest {
    private long file;
    private long annual;

    @Before
    public void setUp() {
        Store.clear();
        file = save("wtp_attfilebase", "boid", 501L, "number", "F001", "employee", Store.reference("hrpi_employee", 77L))
                .getLong("id");
        annual = save("wtp_qttype", "name", "Annual leave").getLong("id");
        // 10 owned over 2026, 6 of them used; converts on departure.
        line("Q001", 10, 4, true, date("2026-01-01"));
        // 5 owned, none used; kept whole.
        line("Q002", 5, 5, false, date("2026-01-01"));
    }

    /**
     * A null genStart also leaves the generation end null, which the failing-line test relies on;
     * used value is own minus usable.
     */
    private void line(String number, int own, int usable, boolean convert, Date genStart) {
        save("wtp_qtlinedetail", "attfilebo", 501L, "attfileid", file, "qttype", annual, "number", number,
                "genstartdate", genStart, "genenddate", genStart == null ? null : date("2026-12-31"),
                "usestartdate", date("2026-01-01"), "useenddate", date("2027-03-31"), "ownvalue", own,
                "usablevalue", usable, "isdpconvert", convert);
    }

    /**
     * Sets the file and resignation date and then confirms with btnok; the outcome is either a
     * shown form or a message.
     */
    private static FormView trial(long attFile, String resignDate) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtte_resigntrial");
        FormView view = FormView.open(parameter);
        view.getModel().setValue("attfile", attFile);
        view.getModel().setValue("resigndate", date(resignDate));
        view.invokeOperation("btnok");
        return view;
    }

    /**
     * Asserts that the first shown form is the modal result form before returning its entry rows.
     */
    private static DynamicObjectCollection results(FormView view) {
        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("wtte_resigntrialres", shown.getFormId());
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
        return view.getView(shown.getPageId()).getModel().getEntryEntity("entryentity");
    }

    @Test
    public void theFilePickerListsFilesUnderTheTaskDetailsOrgPermission() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtte_resigntrial");
        FormView view = FormView.open(parameter);
        ListShowParameter picker = view.openF7("attfile");
        // The picker scopes files by the org permission of the task detail entity through the
        // file's affiliate admin org.
        assertEquals("wtte_qttietaskdetail", picker.getCustomParam("orgEntityId"));
        assertEquals("attfile.affiliateadminorg", picker.getCustomParam("orgField"));
        assertEquals("F001", ((ListView) view.getView(picker.getPageId())).getListData().get(0).getString("number"));
    }

    @Test
    public void confirmShowsTheTrialOfEachLineInUseOnTheResignationDate() {
        // 2026-07-01 lies in both lines' use period of 2026-01-01 to 2027-03-31, so both are
        // tried.
        DynamicObjectCollection rows = results(trial(file, "2026-07-01"));
        assertEquals(2, rows.size());
        DynamicObject converted = rows.get(0);
        assertEquals("F001", converted.getString("attfile.number"));
        assertEquals("Annual leave", converted.getString("qttype.name"));
        assertEquals("Q001", converted.getString("qtnumber"));
        assertEquals("proportion", converted.getString("dpmode"));
        // The value already used, 6, is own 10 minus usable 4.
        assertEquals(new BigDecimal("6"), converted.getBigDecimal("pastvalue"));
        // 182 of 365 days of 10 is 4.99 kept, less the 6 used.
        assertEquals(new BigDecimal("-1.01"), converted.getBigDecimal("departvalue"));
        assertEquals("success", converted.getString("status"));
        // The non-converting Q002 keeps its whole own value, 5.
        assertEquals("whole", rows.get(1).getString("dpmode"));
        assertEquals(new BigDecimal("5"), rows.get(1).getBigDecimal("departvalue"));
    }

    @Test
    public void aConvertingLineWithoutAGenerationPeriodFailsAlone() {
        // Removes both seeded lines so that Q003 is the only line tried.
        Store.delete("wtp_qtlinedetail");
        line("Q003", 10, 4, true, null);
        DynamicObject row = results(trial(file, "2026-07-01")).get(0);
        assertEquals("error", row.getString("status"));
        assertTrue(row.getString("errormsg").contains("generation period"));
    }

    @Test
    public void withoutALineInUseOnTheDateNothingIsTriedAndTheUserIsTold() {
        // 2027-06-01 is after both lines' use end of 2027-03-31, so no result form opens and only
        // the tip is shown.
        FormView view = trial(file, "2027-06-01");
        assertTrue(view.getShownForms().isEmpty());
        assertEquals("tip: 该员工无可离职结转的定额明细。", view.getShownMessages().get(0));
    }
}
