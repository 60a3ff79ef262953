/*
 * Opens the quota calculation step view for a quota detail row and checks how it rebuilds the
 * steps behind that row from a stored wtte_quotadatajson plan. The row's sourceattitemids names
 * the source buckets. The view keeps those buckets and every bucket reached through parentBucketId
 * links, so a chain can reach back across phases. A plan matches on the record's quota type and
 * period number; otherwise a plan with quota type 0 and period 0 is used, but only when exactly
 * one such plan exists. The attendance file and the helpers come from CalCulateStepFormPluginTest.
 */
package kd.wtc.wtte.formplugin.web.viewcalsteps;

import static kd.wtc.wtte.formplugin.web.attrecord.Seed.day;
import static kd.wtc.wtte.formplugin.web.attrecord.Seed.save;
import static kd.wtc.wtte.formplugin.web.viewcalsteps.CalCulateStepFormPluginTest.EMPLOYEE;
import static kd.wtc.wtte.formplugin.web.viewcalsteps.CalCulateStepFormPluginTest.captions;
import static kd.wtc.wtte.formplugin.web.viewcalsteps.CalCulateStepFormPluginTest.keys;
import static kd.wtc.wtte.formplugin.web.viewcalsteps.CalCulateStepFormPluginTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.form.control.AnchorControl;
import kd.bos.host.Store;
import kd.bos.mvc.form.FormView;

public class QuotaCalCulateStepFormPluginTest {
    /**
     * Id of the seeded quota type; plan rows match the record through qttypeid.
     */
    private static final long QUOTA_TYPE = 3_000_000_700L;
    /** Buckets 12 and 34 are the record's sources; 34 comes from 20, 20 from 10; 99 is another record's. */
    private static final String PLAN = ("{'phaseList':["
            + "{'name':'Generate','steps':[{'stepId':1140,'name':'Base','bucketDto':["
            + "{'bucketId':10,'stepId':1140,'paramId':81,'entityName':'wtp_qtrule'},"
            + "{'bucketId':12,'stepId':1140,'paramId':81,'entityName':'wtp_qtrule'}]},"
            + "{'stepId':1150,'name':'Adjust','bucketDto':[{'bucketId':34,'parentBucketId':[20],'stepId':1150,"
            + "'quotaRuleJsonDtoList':[{'paramId':81,'entityName':'wtp_qtrule'},{'paramId':82,'entityName':'wtp_qtadjust'}]}]}]},"
            + "{'name':'Settle','steps':[{'stepId':1160,'name':'Close','bucketDto':["
            + "{'bucketId':20,'parentBucketId':[10],'stepId':1160},{'bucketId':99,'stepId':1160}]}]}]}").replace('\'', '"');

    /**
     * The attendance file is rebuilt in each setUp.
     */
    private DynamicObject file;

    @Before
    public void setUp() {
        Store.clear();
        file = CalCulateStepFormPluginTest.attFile();
    }

    private DynamicObject record(String entity) {
        // "12,,34," has empty entries, which leave the sources as 12 and 34. Version q1 and period
        // 3 match the plan rows, and gentime is shown as owndate.
        return save(entity, "sourceattitemids", "12,,34,", "attfileid", file, "version", "q1", "periodnum", 3,
                "gentime", day("2024-06-30"), "qttypeid", save("wtp_qttype", "id", QUOTA_TYPE),
                "attitemvid", save("wtbd_attitem", "name", "Annual leave", "number", "AL"));
    }

    /**
     * Saves one plan row. Several rows can match a record, and the tests rely on the earlier-saved
     * row being tried first.
     */
    private void plan(long quotaType, int periodNum, DynamicObject attFile, String json) {
        save("wtte_quotadatajson", "employeeid", EMPLOYEE, "qttypeid", quotaType, "periodnum", periodNum,
                "version", "q1", "attfileid", attFile, "datajson", json);
    }

    private static FormView open(DynamicObject record, Object... more) {
        // Fills the first four slots with "id" set to the record's key and "type" set to "LB-008",
        // then copies the extra pairs in after them.
        Object[] params = Arrays.copyOf(new Object[]{"id", record.getPkValue(), "type", "LB-008"}, 4 + more.length);
        System.arraycopy(more, 0, params, 4, more.length);
        return CalCulateStepFormPluginTest.open("wtte_quotacalculatestep", params);
    }

    @Test
    public void theStepsBehindAQuotaDetailAreShownPhaseByPhase() {
        plan(QUOTA_TYPE, 3, file, PLAN);
        FormView view = open(record("wtte_quotadetail"));

        assertEquals("Ann", view.getModel().getValue("personname"));
        assertEquals("Annual leave", view.getModel().getValue("ittemname"));
        // depempname shows the affiliateadminorg, Line, rather than the adminorg that the other
        // step view shows; atttag shows the tag's name.
        assertEquals("Line", view.getModel().getValue("depempname"));
        assertEquals("On duty", view.getModel().getValue("atttag"));
        assertEquals(day("2024-06-30"), view.getModel().getValue("owndate"));
        AnchorControl anchors = view.getControl("anchorcontrolap");
        assertEquals(Arrays.asList("阶段1: Generate", "阶段2: Settle"), captions(anchors.getItems()));
        // Both phase 1 steps get a header and a list, because bucket 12 (Base) and bucket 34
        // (Adjust) are sources.
        assertEquals(Arrays.asList("1.1 Base", "1.2 Adjust"), captions(anchors.getItems().get(0).getItems()));
        assertEquals(Arrays.asList("stepflex11", "steplistflex11", "stepflex12", "steplistflex12"),
                keys(view, "calparameters1"));
        // Six forms are shown: each of the three steps holds a kept bucket, so each gets a header
        // and a list.
        assertEquals(Arrays.asList("wtte_quotaphasewithstep>stepflex11", "wtte_quotaattvalueraw>steplistflex11",
                "wtte_quotaphasewithstep>stepflex12", "wtte_quotaattvalueraw>steplistflex12",
                "wtte_quotaphasewithstep>stepflex21", "wtte_quotaattvalueraw>steplistflex21"), shown(view));
        // the chain 34 > 20 > 10 and the source 12 are kept, bucket 99 is not
        JSONArray base = view.getShownForms().get(1).getCustomParam("data");
        // Base lists source 12 before bucket 10, which is reached through 34 and 20, even though
        // 10 comes first in the plan.
        assertEquals(Arrays.asList(12, 10), Arrays.asList(base.getJSONObject(0).get("bucketId"),
                base.getJSONObject(1).get("bucketId")));
        // Close lists only bucket 20, because bucket 99 is neither a source nor reached through a
        // parent link.
        JSONArray close = view.getShownForms().get(5).getCustomParam("data");
        assertEquals(1, close.size());
        // Bucket 34 holds two rules in quotaRuleJsonDtoList, so its parameter row joins their
        // paramIds and entity names with commas.
        JSONObject merged = ((JSONArray) view.getShownForms().get(2).getCustomParam("paralist")).getJSONObject(0);
        assertEquals("81,82", merged.getString("rulevid"));
        assertEquals("wtp_qtrule,wtp_qtadjust", merged.getString("rulesource"));

        view.invokeOperation("refresh");
        assertTrue(view.getUpdatedKeys().contains(view.getPageId()));
    }

    @Test
    public void aHistoryRecordIsReadFromTheHistoryEntity() {
        plan(QUOTA_TYPE, 3, file, PLAN);
        // A record saved in wtte_quotadetahis is found with key_fromHis false and gives the full
        // six forms.
        FormView view = open(record("wtte_quotadetahis"), "key_fromHis", false);
        assertEquals("Annual leave", view.getModel().getValue("ittemname"));
        assertEquals(6, view.getShownForms().size());
    }

    @Test
    public void aDeductionChainPlanOfAnotherFileIsTakenOnlyWhenItIsTheOnlyOne() {
        DynamicObject other = save("wtp_attfilebase", "number", "F002");
        DynamicObject record = record("wtte_quotadetail");
        // This plan belongs to another file and has quota type 0 and period 0. As the only such
        // plan it is used, and six forms are shown.
        plan(0L, 0, other, PLAN);
        assertEquals(6, open(record).getShownForms().size());
        // A second identical fallback plan makes two candidates, and the view then shows nothing.
        plan(0L, 0, other, PLAN);
        assertTrue(open(record).getShownForms().isEmpty());
    }

    @Test
    public void aSourceBucketMissingFromThePlanIsLeftOut() {
        // Renaming bucket 34 drops source 34 and, with it, the chain to 20 and 10, so Base lists
        // 12 alone; six forms are still expected.
        plan(QUOTA_TYPE, 3, file, PLAN.replace("\"bucketId\":34,", "\"bucketId\":35,"));
        FormView view = open(record("wtte_quotadetail"));
        assertEquals(6, view.getShownForms().size());
        JSONArray base = view.getShownForms().get(1).getCustomParam("data");
        assertEquals(1, base.size());
        assertEquals(12, base.getJSONObject(0).get("bucketId"));
    }

    @Test
    public void aPlanWithoutTheSourceBucketsIsSkippedAndAnUnreadableOneEndsTheView() {
        DynamicObject record = record("wtte_quotadetail");
        // The first plan holds neither source bucket, so the view passes over it to the second,
        // which holds both.
        plan(QUOTA_TYPE, 3, file, PLAN.replace("\"bucketId\":12,", "\"bucketId\":13,")
                .replace("\"bucketId\":34,", "\"bucketId\":35,"));
        plan(QUOTA_TYPE, 3, file, PLAN);
        assertEquals(6, open(record).getShownForms().size());
        // After all plan rows are deleted, the unreadable plan is saved first. The view stops on
        // it and shows nothing, without trying the good plan saved after it.
        Store.delete("wtte_quotadatajson");
        plan(QUOTA_TYPE, 3, file, "{phase");
        plan(QUOTA_TYPE, 3, file, PLAN);
        assertTrue(open(record).getShownForms().isEmpty());
    }
}
