/*
 * Drives the new quota calculation form (wtte_qtaddcal) from the calculation list and checks what
 * it submits. Each test stores an org, a default quota plan and a default tie plan, then fills the
 * form through the model, the type and person pickers and the condition control. It then reads the
 * params of the last stored task through lastParams. The tests cover the defaults and the date
 * range for each generation mode, each refusal before a task is stored, and the person list's add
 * and delete flow. After the progress page closes, the calculation list is refreshed.
 */
package kd.wtc.wtte.formplugin.web.qtcal;

import static kd.wtc.wtte.formplugin.web.attrecord.Seed.lastShown;
import static kd.wtc.wtte.formplugin.web.qtcal.QTCalSeed.TASKS;
import static kd.wtc.wtte.formplugin.web.qtcal.QTCalSeed.lastParams;
import static kd.wtc.wtte.formplugin.web.qtcal.QTCalSeed.open;
import static kd.wtc.wtte.formplugin.web.qtcal.QTCalSeed.record;
import static kd.wtc.wtte.formplugin.web.qtcal.QTCalSeed.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;

public class QTAddCalPluginTest {
    private long org;
    private long quotaPlan;
    private long tiePlan;

    @Before
    public void setUp() {
        // Empties the store and makes user 1 current, so ids and records from other tests don't
        // leak in.
        QTCalSeed.clear();
        org = save("bos_org", "name", "总部");
        // The plan with account type C is expected to fill planid, and the plan with type A to
        // fill tieplanid.
        quotaPlan = save("wtp_accountplan", "isdefault", true, "accounttype", "C", "accountmode", "C");
        tiePlan = save("wtp_accountplan", "isdefault", true, "accounttype", "A");
    }

    /**
     * Opens the form straight from the parent list without the list's newcal operation, then looks
     * the child view up by the page id that showForm assigned.
     */
    private static FormView openNew(ListView parent) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtte_qtaddcal");
        parent.showForm(parameter);
        return (FormView) parent.getView(parameter.getPageId());
    }

    /** The user opens the picker of the operation, picks the rows and closes it. */
    private static void pick(FormView form, String operation, int... rows) {
        // The operation shows a list picker, and lastShown returns it as the newest form shown
        // from this form.
        form.invokeOperation(operation);
        ListView picker = (ListView) lastShown(form);
        picker.selectRows(rows);
        // Rows go back to the form before the picker closes, so the form's close callback sees the
        // selection.
        picker.returnDataToParent(picker.getSelectedRows());
        picker.close();
    }

    /**
     * Maps each Number to a long, so ints and Longs in params compare equal to the stored Long
     * ids. For example [11] becomes [11L].
     */
    private static List<Long> longs(Object values) {
        return ((Collection<?>) values).stream().map(v -> ((Number) v).longValue()).collect(Collectors.toList());
    }

    private static Date date(LocalDate day) {
        // Midnight in the system zone, the same instant the form is expected to produce for a day.
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    @Test
    public void aYearlyCalculationSubmitsTheOrgPlansTypesAndFilesAndItsCallbackRefreshesTheList() {
        long annual = save("wtp_qttype", "gentype", "A");
        // A second type with the other generation type. Only the annual one is expected in the
        // entry after picking row 0.
        save("wtp_qttype", "gentype", "B");
        long file = save("wtp_attfilebase", "boid", 11L, "employee", 7L);
        ListView list = open("wtte_qtcalculate");
        list.invokeOperation("newcal");
        // The first form the list shows after newcal is the add form.
        FormView form = (FormView) list.getView(list.getShownForms().get(0).getPageId());
        DynamicObject data = form.getModel().getDataEntity();
        assertEquals(Arrays.asList(org, quotaPlan, tiePlan),
                Arrays.asList(data.getLong("org"), data.getLong("planid"), data.getLong("tieplanid")));

        form.getModel().setValue("genmode", "A");
        // Genmode A (yearly) hides the month field.
        assertFalse(form.getVisible("caldatemonth"));
        pick(form, "addqttype", 0);
        assertEquals(Arrays.asList(annual), data.getDynamicObjectCollection("entryentity").stream()
                .map(row -> row.getLong("qttypeid")).collect(Collectors.toList()));
        pick(form, "add", 0);
        // The fourth form shown from the add form carries the picked file ids in its "id" param.
        assertEquals(Arrays.asList(file), longs(form.getShownForms().get(3).getCustomParam("id")));
        form.invokeOperation("calculate");

        Map<?, ?> params = lastParams();
        LocalDate today = LocalDate.now();
        assertEquals(Arrays.asList(annual), longs(params.get("qttype")));
        // Yearly mode sends the types as fixed (qttype), leaving the dynamic list empty.
        assertEquals(Collections.emptyList(), params.get("dyqttype"));
        assertEquals(Arrays.asList(file), longs(params.get("ids")));
        // accountmode C comes from the default quota plan, and enterType marks a submission from
        // this form.
        assertEquals(Arrays.asList(org, quotaPlan, tiePlan, "C", "addCalculate"), Arrays.asList(params.get("orgId"),
                params.get("planid"), params.get("tieplanid"), params.get("accountmode"), params.get("enterType")));
        // The range covers the whole current year. On 2026-05-10 it would be 2026-01-01 to
        // 2026-12-31.
        assertEquals(date(today.withDayOfYear(1)), params.get("startdate"));
        assertEquals(date(today.withDayOfYear(today.lengthOfYear())), params.get("enddate"));

        // The fifth shown form is the task progress page that calculate opened.
        FormView progress = (FormView) form.getView(form.getShownForms().get(4).getPageId());
        assertEquals("wtbs_taskprogress", progress.getFormShowParameter().getFormId());
        // A running record is stored before the progress page closes, so the list refresh it
        // triggers has a row to show.
        record("wtte_qtcalculate", "V1", "2026-01-01", 1L, "1", quotaPlan);
        progress.close();
        assertEquals(Arrays.asList("tip: 核算任务正在后台执行，请稍后在核算记录中查看结果。"), form.getShownMessages());
        form.close();
        assertEquals(1, list.getListData().size());
    }

    @Test
    public void calculateIsRefusedWithoutTypesOverFiftyTypesOrPeopleAndForASubordinateCondition() {
        // 51 types, one more than the limit checked below.
        IntStream.range(0, 51).forEach(i -> save("wtp_qttype", "gentype", "B"));
        FormView form = openNew(open("wtte_qtcalculate"));
        form.getModel().setValue("genmode", "B");
        // No types are chosen yet, which gives the first error.
        form.invokeOperation("calculate");
        // All 51 types are picked, which gives the over-fifty error.
        pick(form, "addqttype", IntStream.range(0, 51).toArray());
        form.invokeOperation("calculate");
        // Deleting row 50 leaves 50 types, which passes the type check. With no condition and no
        // people, the people error follows.
        form.getModel().deleteEntryRow("entryentity", 50);
        form.invokeOperation("calculate");
        // Even with people picked by condition, the equal-or-subordinate operator is refused with
        // a tip.
        form.<TargetCondition>getControl("targetconditionap").setValue("{\"conditionList\":[{\"operator\":\"is_or_isSub\"}]}");
        form.invokeOperation("calculate");
        assertEquals(Arrays.asList("error: 请填写“定额类型”。", "error: 一次核算最高支持50个定额类型。",
                "error: “批量选择核算人员”和“补充核算人员”不能均为空，请按条件选择或单独选择人员进行核算。",
                "tip: 暂不支持“等于/...的下级“，请选择其他选项。"), form.getShownMessages());
        // None of the four attempts stored a task.
        assertEquals(0, TASKS.loadDynamicObjectArray(new QFilter[0]).length);
    }

    @Test
    public void aMonthlyCalculationByConditionSendsDynamicTypesOverTheMonth() {
        long monthly = save("wtp_qttype", "gentype", "B");
        save("wtp_qttype", "gentype", "A");
        FormView form = openNew(open("wtte_qtcalculate"));
        form.getModel().setValue("genmode", "B");
        // The first day of the current month, used for the default month and the expected range.
        LocalDate month = LocalDate.now().withDayOfMonth(1);
        assertTrue(form.getVisible("caldatemonth"));
        assertTrue(form.<FieldEdit>getControl("caldatemonth").isMustInput());
        // The month picker can't go before January 1 of the current year.
        assertEquals(date(month.withDayOfYear(1)), form.<DateEdit>getControl("caldatemonth").getMinDate());
        pick(form, "addqttype", 0);
        String condition = "{\"conditionList\":[{\"operator\":\"eq\"}]}";
        // A condition with an allowed operator counts as choosing people, so no person check
        // fails.
        form.<TargetCondition>getControl("targetconditionap").setValue(condition);
        form.invokeOperation("calculate");
        Map<?, ?> params = lastParams();
        // Monthly mode sends the picked type as dynamic (dyqttype), and qttype stays empty.
        assertEquals(Arrays.asList(monthly), longs(params.get("dyqttype")));
        assertEquals(Collections.emptyList(), params.get("qttype"));
        assertEquals(condition, params.get("configJson"));
        // The range is the current month. For February 2026 it is 2026-02-01 to 2026-02-28.
        assertEquals(date(month), params.get("startdate"));
        assertEquals(date(month.withDayOfMonth(month.lengthOfMonth())), params.get("enddate"));
    }

    /** The files the person list in personflex shows. */
    private static List<Object> people(FormView form) {
        return ((ListView) form.getContainedView("personflex")).getListData().stream()
                .map(DynamicObject::getPkValue).collect(Collectors.toList());
    }

    @Test
    public void deletingPeopleTrimsTheChosenFilesAndThePickerLeavesThemOut() {
        long first = save("wtp_attfilebase", "boid", 11L);
        long second = save("wtp_attfilebase", "boid", 12L);
        // Both query entities get rows for the two files and for id 99, which has no file row.
        for (String query : new String[]{"wtte_attfilebasequery", "wtte_qtattfilebasequery"}) {
            save(query, "id", first);
            save(query, "id", second);
            save(query, "id", 99L);
        }
        FormView form = openNew(open("wtte_qtcalculate"));
        assertEquals(Collections.emptyList(), people(form));
        // Delete with nothing selected only shows the tip asserted last.
        form.invokeOperation("delete");
        pick(form, "add", 0, 1);
        assertEquals(Arrays.asList(first, second), people(form));
        // A second add with both files already chosen shows a picker with no rows.
        form.invokeOperation("add");
        assertEquals(0, ((ListView) lastShown(form)).getListData().size());
        ((ListView) form.getContainedView("personflex")).selectRows(0);
        form.invokeOperation("delete");
        assertEquals(Arrays.asList(second), people(form));
        assertEquals(Arrays.asList("tip: 请先选择一行数据"), form.getShownMessages());
    }
}
