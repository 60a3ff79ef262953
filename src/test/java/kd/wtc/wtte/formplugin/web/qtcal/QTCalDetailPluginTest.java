/*
 * Tests the calculation log form, opened by clicking the failed count of a record on the
 * calculation list. openLog first rewrites the record's fixed and dynamic types, dates and status.
 * The tests check the tab counts and fields that follow from the task seeded in setUp. They also
 * check that each tab embeds a tie detail list filtered to its task and status, and which begin
 * fields show for each kind of type. The remaining tests cover whole and partial recalculation,
 * with their checks and submitted params, and the rule that only the creator may recalculate.
 */
package kd.wtc.wtte.formplugin.web.qtcal;

import static kd.wtc.wtte.formplugin.web.qtcal.QTCalSeed.lastParams;
import static kd.wtc.wtte.formplugin.web.qtcal.QTCalSeed.open;
import static kd.wtc.wtte.formplugin.web.qtcal.QTCalSeed.record;
import static kd.wtc.wtte.formplugin.web.qtcal.QTCalSeed.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.sql.Date;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class QTCalDetailPluginTest {
    /**
     * Plan with accountmode C. Recalculation params are expected to carry it.
     */
    private long plan;
    private long annual;
    /**
     * Id shared by the seeded task and its wtte_qtcalculate record.
     */
    private long taskId;
    private ListView list;

    @Before
    public void setUp() {
        QTCalSeed.clear();
        plan = save("wtp_accountplan", "accountmode", "C");
        annual = save("wtp_qttype", "name", "年假");
        // Status "2" with the counts record stores: 10 total, 9 run, 7 succeeded, 2 failed and 1
        // not run.
        taskId = record("wtte_qtcalculate", "V3", "2026-01-01", 1L, "2", plan);
    }

    /** Sets the record's fixed and dynamic quota types and opens its log from the list's failed count. */
    private FormView openLog(List<Long> fixed, List<Long> dynamic) {
        DynamicObject record = new HRBaseServiceHelper("wtte_qtcalculate").queryOne(taskId);
        record.set("qttype", types(fixed));
        record.set("dyqttype", types(dynamic));
        record.set("begindate", Date.valueOf("2026-01-01"));
        record.set("caldatemonth", Date.valueOf("2026-03-01"));
        record.set("calstatus", "B");
        // The record is saved before the list opens, so the log reads the rewritten values.
        Store.save(record);
        list = open("wtte_qtcalculate");
        // The failed count link of row 0 opens the log on its failed tab, and the log is the
        // list's first shown form.
        list.clickHyperLink(0, "taskid_failedattperson");
        return (FormView) list.getView(list.getShownForms().get(0).getPageId());
    }

    private static DynamicObjectCollection types(List<Long> ids) {
        DynamicObjectCollection types = new DynamicObjectCollection();
        for (Long id : ids) {
            // Each row is a multi-basedata entry whose fbasedataid_id holds one type id.
            DynamicObject type = new DynamicObject(new DynamicObjectType("wtte_qtcalculate.qttype"));
            type.set("fbasedataid_id", id);
            types.add(type);
        }
        return types;
    }

    @Test
    public void theViewShowsTheRecordWithCountedTabsAndATabEmbedsItsListForExport() {
        FormView view = openLog(Collections.singletonList(annual), Collections.emptyList());
        Tab tab = view.getControl("tabap");
        // The tabs show the run (9), succeeded (7), failed (2) and not-run (1) counts.
        assertEquals(Arrays.asList("执行档案数（9）", "成功（7）", "失败（2）", "未执行档案数（1）"),
                tab.getItems().stream().map(page -> String.valueOf(((kd.bos.form.container.TabPage) page).getText()))
                        .collect(Collectors.toList()));
        // The failed tab is current because the log was opened from the failed count.
        assertEquals("failaccounttab", tab.getCurrentTab());
        assertTrue(view.<Container>getControl("baseinfo").isCollapse());
        DynamicObject data = view.getModel().getDataEntity();
        assertEquals("V3", data.getString("taskid.number"));
        assertEquals(plan, data.getLong("planid"));
        assertEquals("B", data.getString("calstatus"));
        assertEquals(Date.valueOf("2026-03-01"), data.getDate("caldatemonth"));
        assertEquals(Arrays.asList(annual), data.getDynamicObjectCollection("entryentity").stream()
                .map(row -> row.getLong("qttype")).collect(Collectors.toList()));
        // With fixed types only, the month of the begin date stays hidden.
        assertFalse(view.getVisible("beginmonth"));

        // Of these three details, only the first has this task and status "1". The success tab
        // must list it alone.
        long succeeded = save("wtte_qttietaskdetail", "taskid", taskId, "tiestatus", "1");
        save("wtte_qttietaskdetail", "taskid", taskId, "tiestatus", "2");
        save("wtte_qttietaskdetail", "taskid", taskId + 1, "tiestatus", "1");
        view.selectTab("tabap", "successaccounttab");
        ListShowParameter embedded = (ListShowParameter) view.getShownForms().get(0);
        assertEquals("wtte_qttietaskdetail", embedded.getBillFormId());
        // The embedded list's page id is kept in the page cache under "pageId", which export uses
        // to reach that list.
        assertEquals(embedded.getPageId(), view.getPageCache().get("pageId"));
        assertEquals(succeeded, ((ListView) view.getContainedView("successaccounttab")).getListData().get(0).getPkValue());
        assertEquals(1, ((ListView) view.getContainedView("successaccounttab")).getListData().size());
        view.invokeOperation("export");
        assertNotNull(((ListView) view.getContainedView("successaccounttab")).getExportedFile());
    }

    @Test
    public void onlyDynamicTypesShowTheMonthOfTheirBeginDateAndNoCycleMonth() {
        FormView view = openLog(Collections.emptyList(), Collections.singletonList(annual));
        assertFalse(view.getVisible("beginyear"));
        assertFalse(view.getVisible("caldatemonth"));
        // For dynamic-only types, beginmonth gets no explicit visibility, so getVisible returns
        // null.
        assertEquals(null, view.getVisible("beginmonth"));
    }

    @Test
    public void recalculationOfAllOrChosenPeopleStartsAfterItsChecksAndTheCallbackRefreshesTheList() {
        FormView view = openLog(Collections.singletonList(annual), Collections.emptyList());
        // With no tie details yet, both operations are refused: calall finds no people and
        // calselect has none chosen.
        view.invokeOperation("calall");
        view.invokeOperation("calselect");
        // Details with file 8 (failed) and file 9 (succeeded) for this task, plus one for another
        // task that stays out.
        save("wtte_qttietaskdetail", "taskid", taskId, "attfile", 8L, "tiestatus", "2");
        save("wtte_qttietaskdetail", "taskid", taskId, "attfile", 9L, "tiestatus", "1");
        save("wtte_qttietaskdetail", "taskid", taskId + 1, "attfile", 10L, "tiestatus", "2");
        view.invokeOperation("calall");
        assertEquals("detailRecalculationAll", lastParams().get("enterType"));
        assertEquals(taskId, lastParams().get("oldTaskId"));
        // The description is built from the record's version V3.
        assertEquals("重算V3。", lastParams().get("desc"));
        assertEquals("C", lastParams().get("accountmode"));

        view.selectTab("tabap", "failaccounttab");
        ListView failed = (ListView) view.getContainedView("failaccounttab");
        // Only file 8 is failed for this task, so it is the only row.
        assertEquals(1, failed.getListData().size());
        failed.selectRows(0);
        failed.clickRow(0);
        view.invokeOperation("calselect");
        assertEquals("detailRecalculationPart", lastParams().get("enterType"));
        assertEquals("部分重算V3。", lastParams().get("desc"));
        List<?> detail = (List<?>) lastParams().get("detail");
        assertEquals(1, detail.size());
        // Partial recalculation sends the chosen rows as "detail", each with its attfile id.
        assertEquals(8L, ((Number) ((Map<?, ?>) detail.get(0)).get("attfile")).longValue());

        // Saving with an existing id changes that record's version, so the refresh can be seen at
        // 473.
        save("wtte_qtcalculate", "id", taskId, "version", "V4");
        // The third shown form is the progress page of the last submission. Closing it refreshes
        // the list.
        FormView progress = (FormView) view.getView(view.getShownForms().get(2).getPageId());
        progress.close();
        assertEquals("V4", list.getListData().get(0).getString("version"));
        assertEquals(Arrays.asList("error: 不存在核算人员", "error: 未选择核算人员。",
                "tip: 核算任务正在后台执行，请稍后在核算记录中查看结果。"), view.getShownMessages());
    }

    @Test
    public void onlyTheCreatorMayRecalculate() {
        FormView view = openLog(Collections.singletonList(annual), Collections.emptyList());
        // A detail exists, so the people check passes and the creator check is the one that fails.
        save("wtte_qttietaskdetail", "taskid", taskId);
        DynamicObject task = QTCalSeed.TASKS.queryOne(taskId);
        // Creator 2 is not the current user 1 that QTCalSeed.clear sets.
        task.set("creator", 2L);
        Store.save(task);
        view.invokeOperation("calall");
        assertEquals(Arrays.asList("error: 只能重算自己创建的定额核算。"), view.getShownMessages());
        assertTrue(view.getShownForms().isEmpty());
    }
}
