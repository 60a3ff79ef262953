/*
 * Tests the period-total report wtte_attperiodtotallist. setUp saves an org, report fields, a
 * display scheme for item 1001, the November period 9001 and one attendance file. It also saves
 * two totals on that file: one for November and one for a December period 9002 that is never
 * saved. open() sets the org and scheme, which every query needs. The tests cover the archive
 * combo driven by two system properties, the rule that a query needs a period or both dates, the
 * hyperlinks and the filters they pass, and the org scope of the period picker; tearDown clears
 * the properties.
 */
package kd.wtc.wtte.formplugin.web.accountinfo;

import static kd.wtc.wtte.formplugin.web.attrecord.Seed.save;
import static kd.wtc.wtte.formplugin.web.report.ReportSeed.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.archive.ArchiveRoute;
import kd.bos.entity.report.FilterInfo;
import kd.bos.form.FormShowParameter;
import kd.bos.host.Store;
import kd.bos.mvc.report.ReportView;
import kd.bos.report.ReportShowParameter;
import kd.wtc.wtte.formplugin.web.report.ReportSeed;

public class AttPeriodTotalListRFPluginTest {
    /**
     * These two system properties switch archive querying on and name the filter combo that holds
     * the archive key.
     */
    private static final String ARCHIVE_ENABLE = "kd.wtc.wtte.report.attArchiveQueryEnable";
    private static final String ARCHIVE_COMBO = "kd.wtc.wtte.report.attArchiveComboKey";

    private DynamicObject org;
    private DynamicObject scheme;
    private DynamicObject november;
    private DynamicObject file;
    private DynamicObject firstTotal;

    @Before
    public void setUp() {
        Store.clear();
        org = save("bos_org", "name", "Plant");
        ReportSeed.fields();
        scheme = ReportSeed.scheme("wtte_persumscheme", new String[]{"1001"});
        november = save("wtp_perattperiod", "id", 9001L, "begindate", day("2026-11-01"), "enddate", day("2026-11-30"));
        file = save("wtp_attfilebase", "empnumber", "E1", "textname", "Ann");
        // Kept so that tests can save a detail row whose attmain points at the November total.
        firstTotal = total(7001L, 9001L, "2026-11-01", "2026-11-30");
        total(7002L, 9002L, "2026-12-01", "2026-12-31");
    }

    @After
    public void tearDown() {
        System.clearProperty(ARCHIVE_ENABLE);
        System.clearProperty(ARCHIVE_COMBO);
    }

    private DynamicObject total(long attFileId, long periodId, String begin, String end) {
        // attperattperiodpk is the period id plus 100, so the November total carries 9101, the
        // value the details page later receives.
        return save("wtte_atttotalbase", "orgid", org, "attfilevid", file, "attfileid", attFileId, "employeeid", 8001L,
                "perattperiodid", periodId, "attperattperiodpk", periodId + 100, "perperiodbegindate", day(begin),
                "perperiodenddate", day(end));
    }

    private ReportView open() {
        ReportView view = ReportSeed.open("wtte_attperiodtotallist");
        view.getModel().setValue("con_org", org);
        view.getModel().setValue("con_showplan", scheme);
        return view;
    }

    /**
     * Works only for report forms; the file link opens a bill, which is read as a
     * BillShowParameter instead.
     */
    private static FilterInfo filterOf(FormShowParameter shown) {
        return ((ReportShowParameter) shown).getQueryParam().getFilter();
    }

    @Test
    public void aPeriodQueryListsItsTotalsAndTheSumLinkCarriesTheArchive() {
        System.setProperty(ARCHIVE_ENABLE, "true");
        System.setProperty(ARCHIVE_COMBO, "con_archive");
        // An archive route for the detail entity; the combo is then expected to offer an empty
        // first option and this key second.
        save("bos_archiveroute", "routekey", "wtc", "entitynumber", "wtte_atttotaldetail", "archivekey", "arc2025",
                "name", "2025");
        ReportView view = open();
        assertEquals("考勤记录-期间汇总", view.getFormShowParameter().getCaption());
        @SuppressWarnings("unchecked")
        List<Map<String, String>> items = (List<Map<String, String>>) view.getControlMetadata("con_archive").get("items");
        assertEquals(Arrays.asList("", "arc2025"), Arrays.asList(items.get(0).get("value"), items.get(1).get("value")));
        view.getModel().setValue("attperiodentry", november);
        view.getModel().setValue("con_archive", "arc2025");
        assertTrue(view.search());
        // Four operation columns come first, then one column per scheme item, keyed "attiem" plus
        // the item number.
        assertEquals(Arrays.asList("operation:viewDetails", "operation:dailyrecord", "operation:viewrecordsum",
                "operation:grandtotal", "attiem:attiem1001"), ReportSeed.columns(view).subList(0, 5));
        assertEquals(1, view.getReportData().size());
        view.clickHyperLink(2, "viewrecordsum");
        FilterInfo filter = filterOf(view.getShownForms().get(0));
        assertEquals("wtte_recordsumreport", view.getShownForms().get(0).getFormId());
        assertEquals(9001L, filter.getFilterItem("con_attperiod").getValue());
        assertEquals("arc2025", filter.getFilterItem("con_archive").getValue());
    }

    @Test
    public void eachQueryRefillsTheFilesTheDetailsPageGets() {
        ReportView view = open();
        // 15 Nov to 15 Dec overlaps both totals, so two rows are returned.
        view.getModel().setValue("owndatestart", day("2026-11-15"));
        view.getModel().setValue("owndateend", day("2026-12-15"));
        assertTrue(view.search());
        assertEquals(2, view.getReportData().size());
        view.getModel().setValue("attperiodentry", november);
        // The period alone now drives the query; clearing the start date shows that dates are not
        // needed when a period is set.
        view.getModel().setValue("owndatestart", null);
        assertTrue(view.search());
        view.clickHyperLink(2, "viewDetails");
        FormShowParameter details = view.getShownForms().get(0);
        assertEquals("wtte_evadetails", details.getFormId());
        assertEquals(9101, ((Number) details.getCustomParam("CUS_PARAM_PERIOD_ID")).intValue());
        // Only the November file 7001 is passed, so the visible files come from the latest query
        // and not from the earlier two-row one.
        assertEquals("[7001]", String.valueOf(details.<Object>getCustomParam("CUS_PARAM_ASC_VISIBLE_ATT_FILE_BO_ID")));
    }

    @Test
    public void aQueryNeedsAPeriodOrBothDates() {
        ReportView view = open();
        // An end date alone, with no period and no start date, is refused with a tip.
        view.getModel().setValue("owndateend", day("2026-11-30"));
        assertFalse(view.search());
        assertEquals(Collections.singletonList("tip: “考勤期间”与“归属日期”至少一个必填。"), view.getShownMessages());
    }

    @Test
    public void linksOpenTheDailyDetailsRecordsAndFileOfTheRow() {
        ReportView view = open();
        view.getModel().setValue("attperiodentry", november);
        view.search();
        // These four clicks are expected to open three forms: the daily details list, the record
        // report and the file bill.
        view.clickHyperLink(1, "operation");
        view.clickHyperLink(2, "operation");
        view.clickHyperLink(2, "dailyrecord");
        view.clickHyperLink(2, "employeeid.name");
        List<FormShowParameter> shown = view.getShownForms();
        assertEquals(3, shown.size());
        assertEquals("wtte_dailydetailslist", shown.get(0).getFormId());
        FilterInfo daily = filterOf(shown.get(0));
        // The daily list gets the period's begin date, the row's file and org, and frozen "0". The
        // record report gets the period's end date.
        assertEquals(day("2026-11-01"), daily.getDate("owndatestart"));
        assertEquals(file.getPkValue(), daily.getDynamicObjectCollection("attperinf").get(0).getPkValue());
        assertEquals(org.getPkValue(), daily.getDynamicObject("con_org").getPkValue());
        assertEquals("0", daily.getFilterItem("frozen").getValue());
        assertEquals("wtte_recordreport", shown.get(1).getFormId());
        assertEquals(day("2026-11-30"), filterOf(shown.get(1)).getDate("con_enddate"));
        assertEquals(file.getPkValue(), ((BillShowParameter) shown.get(2)).getPkId());
    }

    @Test
    public void anItemColumnOpensItsSumOnlyWhenTheCalculationMadeIt() {
        ReportView view = open();
        view.getModel().setValue("attperiodentry", november);
        view.search();
        view.clickHyperLink(2, "attiem1001");
        // Without a detail row for item 1001 under this total, the link is refused.
        assertEquals(Collections.singletonList("tip: 考勤核算未生成此项目，无法跳转。"), view.getShownMessages());
        // Saving the detail for this total, item and period is enough for the same click to open
        // the sum report on item 1001.
        save("wtte_atttotaldetail", "attmain", firstTotal, "attitemid", 1001L, "perattperiodid", 9001L);
        view.clickHyperLink(2, "attiem1001");
        FilterInfo filter = filterOf(view.getShownForms().get(0));
        assertEquals("wtte_recordsumreport", view.getShownForms().get(0).getFormId());
        assertEquals(1001L, filter.getFilterItem("con_attitem").getValue());
    }

    @Test
    public void anItemColumnLooksForItsSumInTheChosenArchive() {
        System.setProperty(ARCHIVE_ENABLE, "true");
        System.setProperty(ARCHIVE_COMBO, "con_archive");
        // The detail is saved while the route to arc2025 is open, so the test expects it to be
        // found only once that archive is chosen.
        try (ArchiveRoute route = ArchiveRoute.mapRoute("wtc", "arc2025")) {
            save("wtte_atttotaldetail", "attmain", firstTotal, "attitemid", 1001L, "perattperiodid", 9001L);
        }
        ReportView view = open();
        view.getModel().setValue("attperiodentry", november);
        view.search();
        view.clickHyperLink(2, "attiem1001");
        assertEquals(Collections.singletonList("tip: 考勤核算未生成此项目，无法跳转。"), view.getShownMessages());
        view.getModel().setValue("con_archive", "arc2025");
        view.clickHyperLink(2, "attiem1001");
        assertEquals("arc2025", filterOf(view.getShownForms().get(0)).getFilterItem("con_archive").getValue());
    }

    @Test
    public void theOrganisationScopesThePeriodPicker() {
        ReportView view = ReportSeed.open("wtte_attperiodtotallist");
        // With no org chosen, the picker is expected not to open and to return null. Once an org
        // is set, it opens with that org as useorg.
        assertEquals(null, view.openF7("attperiodentry"));
        view.getModel().setValue("con_org", org);
        assertEquals(org.getPkValue(), view.openF7("attperiodentry").getCustomParam("useorg"));
        assertEquals("wtte_atttotalbase", view.openF7("attperinf").getCustomParam("orgEntityId"));
    }
}
