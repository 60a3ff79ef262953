/*
 * Tests the calculation form wtte_attcalculate together with the wtte_calresult list that opens
 * it. Files are chosen through an ids parameter and an embedded person list, whose latest id
 * parameter lastListIds reads. Submitted work appears as a wtte_tietask, whose params
 * lastTaskParams reads. The tests cover the default org and plan, adding and deleting people, the
 * checks that refuse calculation, submitting a task and refreshing the list, recalculating all or
 * chosen rows of a viewed task, and refusing other users' tasks or tasks without people. setUp
 * makes user 1 current, which the creator check compares against.
 */
package kd.wtc.wtte.formplugin.web.attcalculate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Date;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtte.formplugin.web.attrecord.Seed;

public class CalculateResultEditTest {
    private static final HRBaseServiceHelper TASKS = new HRBaseServiceHelper("wtte_tietask");

    @Before
    public void setUp() {
        Store.clear();
        RequestContext.get().setCurrUserId(1L);
    }

    /**
     * Wraps Seed.save to return the new primary key as a long, for tests that only need ids.
     */
    private static long save(String entity, Object... fieldsAndValues) {
        return (Long) Seed.save(entity, fieldsAndValues).getPkValue();
    }

    private static FormView openNew(Object... ids) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtte_attcalculate");
        parameter.setCustomParam("ids", Arrays.asList(ids));
        return FormView.open(parameter);
    }

    /**
     * The person list is shown again after each change to the chosen files, so the latest shown
     * form carries the current id set.
     */
    private static Collection<?> lastListIds(FormView form) {
        List<FormShowParameter> shown = form.getShownForms();
        return (Collection<?>) shown.get(shown.size() - 1).getCustomParam("id");
    }

    /**
     * Treats the last loaded task as the newest one.
     */
    private static Map<?, ?> lastTaskParams() {
        DynamicObject[] tasks = TASKS.loadDynamicObjectArray(new QFilter[0]);
        return (Map<?, ?>) tasks[tasks.length - 1].get("params");
    }

    @Test
    public void aNewTaskTakesTheOrgAndPlanAndAddsThePickedFiles() {
        long org = save("bos_org", "name", "Plant");
        long plan = save("wtp_accountplan", "isdefault", true);
        long first = save("wtp_attfilebase", "boid", 11L);
        long second = save("wtp_attfilebase", "boid", 12L);
        // A second version of boid 11, so two of the three files share one business id.
        save("wtp_attfilebase", "boid", 11L);
        FormView form = openNew(first);
        assertEquals(org, form.getModel().getDataEntity().getLong("org"));
        assertEquals(plan, form.getModel().getDataEntity().getLong("planid"));
        assertEquals(new HashSet<>(Arrays.asList(first)), new HashSet<>(lastListIds(form)));
        // The first shown form is the person list, embedded in the page rather than opened as a
        // window.
        assertEquals(ShowType.InContainer, form.getShownForms().get(0).getOpenStyle().getShowType());

        form.invokeOperation("add");
        // Adding people needs the calculation end date first.
        assertEquals(Arrays.asList("error: 请按要求填写“核算结束日期”。"), form.getShownMessages());
        form.getModel().setValue("enddate", Date.valueOf("2026-03-31"));
        form.invokeOperation("add");
        ListView picker = (ListView) form.getView(form.getShownForms().get(1).getPageId());
        // Only one file is listed, so after it is picked the chosen set is expected to hold first
        // and second.
        assertEquals(1, picker.getListData().size());
        picker.selectRows(0);
        picker.returnDataToParent(picker.getSelectedRows());
        picker.close();
        assertEquals(new HashSet<>(Arrays.asList(first, second)), new HashSet<>(lastListIds(form)));
    }

    @Test
    public void deletingPeopleTrimsTheChosenFiles() {
        long first = save("wtp_attfilebase", "boid", 11L);
        long second = save("wtp_attfilebase", "boid", 12L);
        // The embedded person list reads wtte_attfilebasequery, so each chosen file needs a row
        // there with the same id.
        save("wtte_attfilebasequery", "id", first);
        save("wtte_attfilebasequery", "id", second);
        FormView form = openNew(first, second);
        form.invokeOperation("delete");
        assertEquals(Arrays.asList("tip: 请先选择一行数据"), form.getShownMessages());
        ((ListView) form.getContainedView("personflex")).selectRows(0);
        form.invokeOperation("delete");
        // Row 0 was the first file, so only second remains.
        assertEquals(Arrays.asList(second), lastListIds(form));
    }

    @Test
    public void calculateIsRefusedWithItsMessages() {
        long file = save("wtp_attfilebase", "boid", 11L);
        FormView empty = openNew();
        empty.invokeOperation("calculate");
        // The empty form first fails because neither people nor a condition is given; a condition
        // using is_or_isSub then fails on its operator.
        empty.<TargetCondition>getControl("targetconditionap").setValue("{\"conditionList\":[{\"operator\":\"is_or_isSub\"}]}");
        empty.invokeOperation("calculate");
        FormView form = openNew(file);
        // A begin date of tomorrow must be refused because it lies after today. Then a begin of 10
        // March with an end of 1 March must be refused because the end is earlier.
        form.getModel().setValue("begindate", Date.valueOf(LocalDate.now().plusDays(1)));
        form.getModel().setValue("enddate", Date.valueOf(LocalDate.now().plusDays(2)));
        form.invokeOperation("calculate");
        form.getModel().setValue("begindate", Date.valueOf("2026-03-10"));
        form.getModel().setValue("enddate", Date.valueOf("2026-03-01"));
        form.invokeOperation("calculate");
        assertEquals(Arrays.asList("error: “批量选择核算人员”和“补充核算人员”不能均为空，请按条件选择或单独选择人员进行核算。",
                "tip: 暂不支持“等于/...的下级“，请选择其他选项。"), empty.getShownMessages());
        assertEquals(Arrays.asList("error: 核算开始日期应早于或等于今日。", "error: 核算结束日期应晚于核算开始日期。"),
                form.getShownMessages());
        assertEquals(0, TASKS.loadDynamicObjectArray(new QFilter[0]).length);
    }

    @Test
    public void calculateSubmitsTheTaskAndClosingAfterItsCallbackRefreshesTheList() {
        long org = save("bos_org", "name", "Plant");
        ListShowParameter listParameter = new ListShowParameter();
        listParameter.setBillFormId("wtte_calresult");
        ListView list = ListView.openList(listParameter, "version");
        list.invokeOperation("newcal");
        FormView form = (FormView) list.getView(list.getShownForms().get(0).getPageId());
        // A condition on dept counts as choosing people, so no files are needed here.
        form.<TargetCondition>getControl("targetconditionap").setValue("{\"conditionList\":[{\"param\":\"dept\"}]}");
        form.getModel().setValue("begindate", Date.valueOf("2026-03-01"));
        form.getModel().setValue("enddate", Date.valueOf("2026-03-31"));
        form.invokeOperation("calculate");
        Map<?, ?> params = lastTaskParams();
        assertEquals("addCalculate", params.get("enterType"));
        assertEquals(org, params.get("orgId"));
        assertEquals(Date.valueOf("2026-03-31"), params.get("enddate"));
        assertTrue(((String) params.get("configJson")).contains("dept"));

        // The result row is saved before the callback form closes, so the refresh on closing can
        // find it.
        save("wtte_calresult", "version", "V1");
        ((FormView) form.getView(form.getShownForms().get(1).getPageId())).close();
        assertEquals("tip: 核算任务正在后台执行，请稍后在核算记录中查看结果。", form.getShownMessages().get(0));
        assertEquals(0, list.getListData().size());
        form.close();
        assertEquals(1, list.getListData().size());
    }

    @Test
    public void aViewedTaskRecalculatesAllOrTheRowsChosenOnItsTab() {
        // The task records one failed file, and the failure tab title is expected to show a count
        // of 1.
        long task = save("wtte_tietask", "version", "V1", "creator", 1L, "failedattfile", 1);
        save("wtte_calresult", "id", task, "taskid", task, "version", "V1");
        long succeeded = save("wtte_tietaskdetail", "taskid", task, "tiestatus", "1");
        long failed = save("wtte_tietaskdetail", "taskid", task, "tiestatus", "2");
        long notRun = save("wtte_tietaskdetail", "taskid", task);
        // A failed detail of another task, which no tab may list.
        save("wtte_tietaskdetail", "taskid", task + 1, "tiestatus", "2");
        ListShowParameter listParameter = new ListShowParameter();
        listParameter.setBillFormId("wtte_calresult");
        ListView list = ListView.openList(listParameter, "version");
        // This link opens the task's form on the failure tab.
        list.clickHyperLink(0, "taskid_failedattperson");
        FormView form = (FormView) list.getView(list.getShownForms().get(0).getPageId());
        Tab tab = form.getControl("tabap");
        assertEquals("failaccounttab", tab.getCurrentTab());
        assertEquals("失败（1）", ((TabPage) tab.getItems().get(2)).getText().toString());
        // The four tab pages, in order, list the succeeded and failed rows, the succeeded row, the
        // failed row, and the row without a status.
        assertEquals(Arrays.asList(Arrays.asList(succeeded, failed), Arrays.asList(succeeded), Arrays.asList(failed),
                Arrays.asList(notRun)), tab.getItems().stream().map(page -> ((ListView) form.getContainedView(page.getKey()
                + "form")).getListData().stream().map(DynamicObject::getPkValue).collect(Collectors.toList()))
                .collect(Collectors.toList()));

        // No row is chosen yet; by the end, the form's only message is expected to be the
        // no-people error.
        form.invokeOperation("calselect");
        ((ListView) form.getContainedView("failaccounttabform")).selectRows(0);
        form.invokeOperation("calselect");
        assertEquals("detailRecalculationPart", lastTaskParams().get("enterType"));
        assertEquals("部分重算V1。", lastTaskParams().get("desc"));
        // The partial run carries the chosen failed row, and its description is built from version
        // V1.
        assertEquals(failed, ((Map<?, ?>) ((List<?>) lastTaskParams().get("detail")).get(0)).get("id"));
        form.invokeOperation("calall");
        assertEquals("detailRecalculationAll", lastTaskParams().get("enterType"));
        assertEquals(task, lastTaskParams().get("oldTaskId"));
        assertEquals(Arrays.asList("error: 未选择核算人员。"), form.getShownMessages());
    }

    @Test
    public void recalculationIsRefusedForAnotherUsersTaskOrOneWithoutPeople() {
        // A task created by user 2 while user 1 is current.
        long others = save("wtte_tietask", "version", "V1", "creator", 2L);
        save("wtte_calresult", "id", others, "taskid", others);
        save("wtte_tietaskdetail", "taskid", others, "tiestatus", "1");
        // A task of user 1 with no detail rows.
        long empty = save("wtte_tietask", "version", "V2", "creator", 1L);
        save("wtte_calresult", "id", empty, "taskid", empty);
        for (long task : new long[]{others, empty}) {
            BillShowParameter parameter = new BillShowParameter();
            parameter.setFormId("wtte_attcalculate");
            parameter.setPkId(task);
            FormView form = FormView.open(parameter);
            form.invokeOperation("calall");
            assertEquals(Arrays.asList(task == others ? "error: 只能重算自己创建的考勤核算。" : "error: 不存在核算人员"),
                    form.getShownMessages());
        }
        // Only the two seeded tasks exist, so neither refusal submitted a task.
        assertEquals(2, TASKS.loadDynamicObjectArray(new QFilter[0]).length);
    }
}
