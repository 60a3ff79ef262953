/*
 * Opens the calculation step view with the custom parameters a record report passes, and checks
 * how it rebuilds a calculation from a stored wtte_datajson plan and a result row seeded into
 * Store. Starting from the buckets named in parentIds, the view follows parentBucketId links back
 * to earlier buckets. Every step of the plan is shown, grouped by phase in anchors and containers,
 * and each step's list is given only the buckets reached. The static helpers attFile, open,
 * captions, keys and shown are shared with the quota test in the same package. setUp clears Store
 * before each test and seeds date type 77, which the plan refers to.
 */
package kd.wtc.wtte.formplugin.web.viewcalsteps;

import static kd.wtc.wtte.formplugin.web.attrecord.Seed.day;
import static kd.wtc.wtte.formplugin.web.attrecord.Seed.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSONArray;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.archive.ArchiveRoute;
import kd.bos.entity.AnchorItems;
import kd.bos.ext.form.control.AnchorControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.host.Store;
import kd.bos.mvc.form.FormView;

public class CalCulateStepFormPluginTest {
    /**
     * EMPLOYEE is the employee id used in the custom parameters and the seeded rows; ITEM is the
     * attendance item of the result row.
     */
    static final long EMPLOYEE = 3_000_000_001L;
    static final long ITEM = 3_000_000_901L;
    /** Phase 1 collects bucket 1; phase 2 computes bucket 2 from it, and 3 and 4 that the view leaves out. */
    private static final String PLAN = ("{'phaseList':["
            + "{'id':501,'name':'Collect','steps':[{'stepId':601,'name':'Punch','bucketDto':["
            + "{'bucketId':1,'stepId':601,'type':'0','paramId':71,'entityName':'wtp_punchrule','dateAttribute':'1',"
            + "'dateAttributeEntry':{'name':'Workday'},'dateType':77,'attitemList':[{'attitemId':900,'itemValue':1}]}]}]},"
            + "{'id':502,'name':'Compute','steps':[{'stepId':602,'stepEntryId':802,'name':'Late','bucketDto':["
            + "{'bucketId':2,'parentBucketId':[1],'stepId':602,'stepEntryId':802,'type':'1','paramId':72,'entityName':'wtp_laterule',"
            + "'attitemList':[{'attitemId':3000000902,'itemValue':5}]},{'bucketId':3,'stepId':602,'stepEntryId':802,'type':'1'}]},"
            + "{'stepId':603,'stepEntryId':803,'name':'Early','bucketDto':[{'bucketId':4,'parentBucketId':[1],"
            + "'stepId':603,'stepEntryId':803,'type':'1'}]}]}]}").replace('\'', '"');

    /**
     * A fresh attendance file is seeded for each test, and result links its rows to it.
     */
    private DynamicObject file;

    @Before
    public void setUp() {
        Store.clear();
        // Id 77 matches the plan's dateType, which is how the view comes to show "Weekday" for
        // datetype.
        save("wtbd_datetype", "id", 77L, "name", "Weekday");
        file = attFile();
    }

    /**
     * Seeds an employee with a photo and a gender, and an attendance file pointing at three
     * organisations, a department and an attendance tag. This view reads the name, number,
     * adminorg and photo from it; the quota view reads affiliateadminorg and the tag.
     */
    static DynamicObject attFile() {
        DynamicObject employee = save("hrpi_employee", "id", EMPLOYEE, "empnumber", "E001", "headsculpture", "img/e1",
                "gender", save("bd_gender", "name", "Female"));
        return save("wtp_attfilebase", "number", "F001", "textname", "Ann", "employee", employee, "usablestatus", "0",
                "company", save("bos_org", "name", "Acme"), "adminorg", save("bos_org", "name", "Plant"),
                "affiliateadminorg", save("bos_org", "name", "Line"), "dependency", save("bd_dep", "name", "North"),
                "atttag", save("wtp_atttag", "name", "On duty", "attendstatus", "1"));
    }

    /**
     * Saves a result row in the given entity for 2024-05-06 with item ITEM named "Late". It also
     * saves a wtte_attrecorddetail row that points at the result through attmain.
     */
    private void result(String entity) {
        DynamicObject base = save(entity, "attfileid", file, "employeeid", save("hrpi_employee", "id", EMPLOYEE),
                "owndate", day("2024-05-06"), "calculatedate", day("2024-05-07"), "attitemid",
                save("wtbd_attitem", "id", ITEM, "name", "Late", "number", "LT"));
        save("wtte_attrecorddetail", "attmain", base, "owndate", day("2024-05-06"), "attitemid", base.get("attitemid"));
    }

    /**
     * Reads params as name/value pairs: "parentFormId" sets the parent form id and every other
     * name becomes a custom parameter. An odd count fails on the missing value.
     */
    static FormView open(String formId, Object... params) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        for (int i = 0; i < params.length; i += 2) {
            if ("parentFormId".equals(params[i])) {
                parameter.setParentFormId((String) params[i + 1]);
            } else {
                parameter.setCustomParam((String) params[i], params[i + 1]);
            }
        }
        return FormView.open(parameter);
    }

    private static FormView step(Object... more) {
        // parentIds selects bucket 2, and the leading space in " 2" checks that the view trims the
        // id. The other pairs match the employee, date and version v1 of the saved plan rows.
        List<Object> params = Arrays.asList("parentIds", Collections.singletonList(" 2"), "employeeid", EMPLOYEE,
                "attitemid", ITEM, "owndate", "2024-05-06", "versionid", "v1");
        List<Object> all = new java.util.ArrayList<>(params);
        // Extra pairs from the caller are appended after the defaults.
        all.addAll(Arrays.asList(more));
        return open("wtte_viewcalculatestep", all.toArray());
    }

    static List<String> captions(List<AnchorItems> anchors) {
        return anchors.stream().map(AnchorItems::getCaption).collect(Collectors.toList());
    }

    static List<String> keys(FormView view, String container) {
        return view.<Container>getControl(container).getItems().stream().map(Control::getKey).collect(Collectors.toList());
    }

    /** The shown forms as "form id > target key". */
    static List<String> shown(FormView view) {
        return view.getShownForms().stream().map(p -> p.getFormId() + ">" + p.getOpenStyle().getTargetKey())
                .collect(Collectors.toList());
    }

    @Test
    public void theStepsOfTheSelectedBucketsAreShownPhaseByPhase() {
        // The plan row uses the same employee, date and version as the step parameters.
        save("wtte_datajson", "employeeid", EMPLOYEE, "owndate", day("2024-05-06"), "version", "v1", "datajson", PLAN);
        result("wtte_attrecordbase");
        FormView view = step();

        assertEquals("Ann", view.getModel().getValue("personname"));
        assertEquals("E001", view.getModel().getValue("personnumber"));
        assertEquals("Female", view.getModel().getValue("sex"));
        assertEquals("Late", view.getModel().getValue("ittemname"));
        assertEquals("Plant", view.getModel().getValue("depempname"));
        assertEquals("F001", view.getModel().getValue("number"));
        // stepsnum counts all three steps of the plan, although only two of them list buckets.
        assertEquals(3, view.getModel().getValue("stepsnum"));
        // dateatt and datetype come from bucket 1: the name in its dateAttributeEntry and the name
        // of date type 77.
        assertEquals("Workday", view.getModel().getValue("dateatt"));
        assertEquals("Weekday", view.getModel().getValue("datetype"));
        assertEquals("img/e1", view.getControlMetadata("personpicture").get("imageKey"));
        assertEquals(Boolean.TRUE, view.getVisible("attnormal"));

        AnchorControl anchors = view.getControl("anchorcontrolap");
        // A phase caption is the phase number, ": " and the phase name; a step caption is
        // phase.step and the step name, such as 2.1 Late.
        assertEquals(Arrays.asList("阶段1: Collect", "阶段2: Compute"), captions(anchors.getItems()));
        assertEquals(Arrays.asList("2.1 Late", "2.2 Early"), captions(anchors.getItems().get(1).getItems()));
        // Each step gets a header container and a list container, numbered by phase then step.
        // There is no phase 3, so calparameters3 stays hidden.
        assertEquals(Arrays.asList("stepflex21", "steplistflex21", "stepflex22", "steplistflex22"),
                keys(view, "calparameters2"));
        assertEquals(Boolean.TRUE, view.getVisible("calparameters2"));
        assertEquals(Boolean.FALSE, view.getVisible("calparameters3"));
        // Step 1.1 gets the time bucket list because bucket 1 is the parent of bucket 2, and step
        // 2.1 gets the value list. Step 2.2 gets only a header, because its bucket 4 shares parent
        // 1 but is not selected.
        assertEquals(Arrays.asList("wtte_phasewithstep>stepflex11", "wtte_timebucketraw>steplistflex11",
                "wtte_phasewithstep>stepflex21", "wtte_attvalueraw>steplistflex21", "wtte_phasewithstep>stepflex22"),
                shown(view));
        // only bucket 2 stays with the step, with the rule it ran
        JSONArray buckets = view.getShownForms().get(3).getCustomParam("data");
        assertEquals(1, buckets.size());
        assertEquals(2, buckets.getJSONObject(0).getIntValue("bucketId"));
        // The header of step 2.1 gets a parameter row holding the phase caption and the bucket's
        // paramId 72 as rulevid.
        JSONArray rows = view.getShownForms().get(2).getCustomParam("paralist");
        assertEquals("阶段2: Compute", rows.getJSONObject(0).getString("phasename"));
        assertEquals(72, rows.getJSONObject(0).getIntValue("rulevid"));

        // Refresh reports the whole page as updated.
        view.invokeOperation("refresh");
        assertTrue(view.getUpdatedKeys().contains(view.getPageId()));
    }

    @Test
    public void aSourceBucketMissingFromThePlanIsLeftOut() {
        // Pointing bucket 2 at bucket 9, which is not in the plan, cuts the chain. Bucket 1 is no
        // longer reached, so step 1.1 keeps its header but loses its list.
        save("wtte_datajson", "employeeid", EMPLOYEE, "owndate", day("2024-05-06"), "version", "v1", "datajson",
                PLAN.replace("\"parentBucketId\":[1],\"stepId\":602", "\"parentBucketId\":[9],\"stepId\":602"));
        result("wtte_attrecordbase");
        FormView view = step();
        assertEquals(Arrays.asList("wtte_phasewithstep>stepflex11", "wtte_phasewithstep>stepflex21",
                "wtte_attvalueraw>steplistflex21", "wtte_phasewithstep>stepflex22"), shown(view));
    }

    @Test
    public void aHistoricalResultIsReadThroughItsArchiveRoute() {
        save("wtte_datajson", "employeeid", EMPLOYEE, "owndate", day("2024-05-06"), "version", "v1", "datajson", PLAN);
        // The result rows are written under archive route archive1, and the route is closed before
        // the view opens.
        try (ArchiveRoute route = ArchiveRoute.mapRoute("wtc", "archive1")) {
            result("wtte_attrecordbase");
        }
        // Without the route parameters the view finds no result and leaves the person fields
        // empty.
        assertNull(step().getModel().getValue("personname"));
        // With the record report as parent and wtc_archiveRoute naming the route, the view reads
        // the archived result.
        FormView view = step("parentFormId", "wtte_recordreport", "wtc_archiveRoute", "archive1");
        assertEquals("Ann", view.getModel().getValue("personname"));
        assertEquals("Late", view.getModel().getValue("ittemname"));
    }

    @Test
    public void anAccumulationShowsTheValueItWasChangedTo() {
        save("wtte_datajson", "employeeid", EMPLOYEE, "owndate", day("2024-05-06"), "version", "v1", "datajson", PLAN);
        result("wtte_accmtrecord");
        // For pageType accmt the result is read from wtte_accmtrecord. attitemvid matches bucket
        // 2's item, and valuelong 7.5 replaces that item's stored value 5 in the data sent to the
        // list.
        FormView view = step("parentFormId", "wtte_accmtrecordreport", "pageType", "accmt", "attitemvid", 3_000_000_902L,
                "valuelong", new BigDecimal("7.5"));
        assertEquals("Late", view.getModel().getValue("ittemname"));
        JSONArray selected = view.getShownForms().get(3).getCustomParam("data");
        assertEquals(new BigDecimal("7.5"), selected.getJSONObject(0).getJSONArray("attitemList").getJSONObject(0)
                .getBigDecimal("itemValue"));
    }

    @Test
    public void namesOfTheStepRecordsAndTheRosterDateReplaceTheStoredOnes() {
        // Removes bucket 1's date attribute and gives phase 1 the id 1090. Phase 1 then shows the
        // fixed caption 数据采集, and the phase 2 and step 2.1 names come from the account plan and
        // account step rows.
        String plan = PLAN.replace("\"dateAttribute\":\"1\",", "").replace("\"dateAttributeEntry\":{\"name\":\"Workday\"},", "")
                .replace("\"id\":501", "\"id\":1090");
        save("wtte_datajson", "employeeid", EMPLOYEE, "owndate", day("2024-05-06"), "version", "v1", "datajson", plan);
        save("wtp_accountsteps", "id", 602L, "name", "Late arrival");
        DynamicObject planRow = save("wtp_accountplan", "number", "P1");
        // The entry is added after planRow is first saved, so Store.save on the next lines writes
        // the row again with its entry.
        planRow.getDynamicObjectCollection("entryentity").add(save("wtp_accountplanentry", "id", 502L,
                "phasenamelang", "Computation"));
        // A second plan row, P0, has no entries; the test still expects the phase name from P1's
        // entry.
        save("wtp_accountplan", "number", "P0");
        Store.save(planRow);
        // With no date attribute left in the plan, the roster row for this employee and date
        // supplies both fields: attribute "2" shows as 休息日 and the date type as Rest.
        save("wts_roster", "attperson", EMPLOYEE, "rosterdate", day("2024-05-06"), "dateattribute", "2",
                "datetype", save("wtbd_datetype", "name", "Rest"));
        result("wtte_attrecordbase");
        FormView view = step();
        AnchorControl anchors = view.getControl("anchorcontrolap");
        assertEquals(Arrays.asList("阶段1: 数据采集", "阶段2: Computation"), captions(anchors.getItems()));
        assertEquals("2.1 Late arrival", anchors.getItems().get(1).getItems().get(0).getCaption());
        assertEquals("休息日", view.getModel().getValue("dateatt"));
        assertEquals("Rest", view.getModel().getValue("datetype"));
    }

    @Test
    public void noStoredOrNoReadablePlanShowsNothing() {
        // Without a plan row, the view shows no step forms.
        result("wtte_attrecordbase");
        assertTrue(step().getShownForms().isEmpty());
        // An unreadable plan stops the view before any field is filled: no forms, no person name
        // and no anchors.
        save("wtte_datajson", "employeeid", EMPLOYEE, "owndate", day("2024-05-06"), "version", "v1", "datajson", "{phase");
        FormView view = step();
        assertTrue(view.getShownForms().isEmpty());
        assertNull(view.getModel().getValue("personname"));
        assertTrue(view.<AnchorControl>getControl("anchorcontrolap").getItems().isEmpty());
    }
}
