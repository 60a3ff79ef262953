/*
 * Tests the detail list of a calculation task as the evaluation-log page embeds it in a tab. Each
 * test clears the store, seeds one task and its detail rows, and opens the list with a show type.
 * The show type decides which rows appear: 1 gives success rows, 2 failed rows, 3 rows with no
 * status, and 4 both success and failed rows. The tests then check the column layout, the operate
 * link's checks against attendance files, the selection handed to the parent page, and the named
 * export.
 */
package kd.wtc.wtte.formplugin.web.attcalculate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.host.Store;
import kd.bos.list.IListColumn;
import kd.bos.list.ListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.wtc.wtte.formplugin.web.attrecord.Seed;

public class TieTaskDetailListTest {
    /**
     * Primary key of the task seeded before each test; every detail that should be listed points
     * at it through taskid.
     */
    private long task;

    @Before
    public void setUp() {
        // Starting from an empty store makes row counts and row orders depend only on what the
        // test seeds.
        Store.clear();
        task = (Long) Seed.save("wtte_tietask").getPkValue();
    }

    /**
     * Saves a detail row with a tie status ("1", "2" or null) and an attendance-file business id,
     * and returns its primary key.
     */
    private long detail(long taskId, String status, long boId) {
        return (Long) Seed.save("wtte_tietaskdetail", "taskid", taskId, "tiestatus", status, "attfileboid", boId)
                .getPkValue();
    }

    /**
     * Saves the current version of an attendance file; the operate-link test uses usablestatus "0"
     * for a usable file and "-1" for one that triggers the discarded-file error.
     */
    private static void file(long boId, String usableStatus) {
        Seed.save("wtp_attfilebase", "boid", boId, "usablestatus", usableStatus, "iscurrentversion", true);
    }

    /** The detail list of the show type as the task page of the version embeds it in its tab. */
    private ListView openInTaskPage(String showType, String... columns) {
        FormShowParameter page = new FormShowParameter();
        page.setFormId("wtte_evaluationlog");
        // The version V3 set on the parent page reappears in the exported file name checked in the
        // last test.
        page.setCustomParam("calVersion", "V3");
        FormView parent = FormView.open(page);
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("wtte_tietaskdetail");
        // The parent page id lets the list write its selection into the task page's cache.
        parameter.setParentPageId(parent.getPageId());
        parameter.setCustomParam("taskid", task);
        parameter.setCustomParam("showtype", showType);
        parameter.setCustomParam("tabap", "failaccounttab");
        return ListView.openList(parameter, columns);
    }

    /**
     * Returns the field keys of the columns that pass the predicate, in the list's own column
     * order.
     */
    private static List<String> keys(List<IListColumn> columns, java.util.function.Predicate<ListColumn> which) {
        return columns.stream().map(ListColumn.class::cast).filter(which).map(ListColumn::getListFieldKey)
                .collect(Collectors.toList());
    }

    @Test
    public void theShowTypePicksTheRowsAndLaysOutTheColumns() {
        long success = detail(task, "1", 11L);
        detail(task, "2", 12L);
        // This row has the same status but belongs to another task, so the taskid filter must drop
        // it.
        detail(task + 1, "1", 13L);
        // The columns are passed in a different order from the one asserted below. The layout
        // therefore comes from the show type: operate and employee number come first and are
        // fixed, tiestatus, exinfo and attfileboid follow hidden, and desc is dropped.
        ListView list = openInTaskPage("1", "desc", "exinfo", "attfileboid", "attfile.empnumber", "operate", "tiestatus");
        assertEquals(Arrays.asList(success), list.getListData().stream().map(DynamicObject::getPkValue)
                .collect(Collectors.toList()));
        // The operate cell holds a link caption ("view calculation details") instead of stored
        // data.
        assertEquals("查看核算详情", list.getListData().get(0).getString("operate"));
        List<IListColumn> columns = list.getListColumns();
        assertEquals(Arrays.asList("operate", "attfile.empnumber", "tiestatus", "exinfo", "attfileboid"),
                keys(columns, c -> true));
        assertEquals(Arrays.asList("tiestatus", "exinfo", "attfileboid"), keys(columns, c -> c.getVisible() == 0));
        assertEquals(Arrays.asList("operate", "attfile.empnumber"), keys(columns, ListColumn::isFixed));
    }

    @Test
    public void notRunRowsAreThoseWithoutALegalStatus() {
        detail(task, "1", 11L);
        long notRun = detail(task, null, 12L);
        // Show type 3 lists only the row whose status is null, not the success row.
        assertEquals(notRun, openInTaskPage("3", "tiestatus").getListData().get(0).getPkValue());
        assertEquals(1, openInTaskPage("3", "tiestatus").getListData().size());
    }

    @Test
    public void theOperateLinkOpensTheFileDetailWithTheTaskFilesTheUserMayBrowse() {
        // File 11 is usable and file 12 has status -1, while detail 13 refers to a file that was
        // never saved.
        file(11L, "0");
        file(12L, "-1");
        detail(task, "1", 11L);
        detail(task, "2", 12L);
        detail(task, "2", 13L);
        ListView list = openInTaskPage("4", "operate");
        // Row 1 points at file 12, whose -1 status gives the discarded-file error and opens
        // nothing.
        list.clickHyperLink(1, "operate");
        // Row 2 points at business id 13, which has no file row, so it fails the permission check.
        list.clickHyperLink(2, "operate");
        // A click on a column other than operate neither opens a form nor shows a message.
        list.clickHyperLink(0, "tiestatus");
        list.clickHyperLink(0, "operate");
        assertEquals(Arrays.asList("error: 考勤档案已废弃，无法操作。",
                "error: 当前查看的考勤档案不在您的权限范围内。请重新打开页面查看。"), list.getShownMessages());
        FormShowParameter shown = list.getShownForms().get(0);
        assertEquals(1, list.getShownForms().size());
        assertEquals("wtte_evadetails", shown.getFormId());
        // The current file id comes back as a Number, so it is compared through intValue.
        assertEquals(11, ((Number) shown.getCustomParam("CUS_PARAM_CURRENT_ATT_FILE_BO_ID")).intValue());
        // Only file 11 passes both checks, so the list of browsable files handed to the detail
        // form holds just 11.
        assertEquals(Arrays.asList(11), shown.getCustomParam("CUS_PARAM_ASC_VISIBLE_ATT_FILE_BO_ID"));
        // The shown page id is the list's page id followed by the form id and the file's business
        // id.
        assertEquals(list.getPageId() + "wtte_evadetails11", shown.getPageId());
    }

    @Test
    public void theSelectionGoesToTheTaskPageAndTheExportIsNamedWithItsFirstColumnHidden() throws Exception {
        long failed = detail(task, "2", 12L);
        ListView list = openInTaskPage("2", "attfileboid", "operate");
        // Selecting and then clicking the row writes the selection as JSON under idset in the
        // parent page's cache, including the failed detail's id.
        list.selectRows(0);
        list.clickRow(0);
        String idSet = list.getParentView().getPageCache().get("idset");
        assertTrue(idSet, idSet.contains("\"id\":" + failed));

        // The export is named after the parent's version and the failed label of show type 2, and
        // its first column, operate, is hidden in the sheet.
        list.invokeOperation("exportlist");
        assertTrue(list.getExportedFile().getName(), list.getExportedFile().getName().equals("考勤核算V3-失败.xlsx"));
        try (XSSFWorkbook workbook = new XSSFWorkbook(new FileInputStream(list.getExportedFile()))) {
            assertTrue(workbook.getSheetAt(0).isColumnHidden(0));
            assertEquals("operate", workbook.getSheetAt(0).getRow(0).getCell(0).getStringCellValue());
        }
    }
}
