/*
 * Tests list behaviour shared by the quota detail lists. The organisation filter default comes
 * from the request org, a jumpOrgId parameter, or the last org searched, and that searched org is
 * kept in the page cache. The lists are ordered by creation time and then by modification time.
 * The change list's export copies the referenced detail's number. setUp fixes the request org at
 * 100, and tearDown resets it to 0.
 */
package kd.wtc.wtte.formplugin.web.quota;

import static kd.wtc.wtte.formplugin.web.attrecord.Seed.numbers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class QuotaDetailOrgListTest {
    /**
     * The four lists whose row order is checked in one loop.
     */
    private static final String[] DETAIL_LISTS = {"wtte_quotadetailadd", "wtte_qtdetailcarryaj",
            "wtte_qtdetailextension", "wtte_quotadetailmdfy"};

    @Before
    public void setUp() {
        Store.clear();
        // Org 100 is the fallback default for the org filter whenever no jump or searched org
        // applies.
        RequestContext.get().setOrgId(100L);
    }

    @After
    public void tearDown() {
        // Resets the shared request context so org 100 does not reach tests run afterwards.
        RequestContext.get().setOrgId(0L);
    }

    /**
     * The org is an empty bos_org object carrying only its id; created and modified are epoch
     * milliseconds, so only their relative order matters.
     */
    private static DynamicObject row(String entity, String number, long orgId, long created, long modified) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject org = new HRBaseServiceHelper("bos_org").generateEmptyDynamicObject();
        org.set("id", orgId);
        DynamicObject row = helper.generateEmptyDynamicObject();
        row.set("number", number);
        row.set("org", org);
        row.set("createtime", new Date(created));
        row.set("modifytime", new Date(modified));
        helper.saveOne(row);
        return row;
    }

    /**
     * jumpOrgId may be null, a Long or a String; the list shows only the number column.
     */
    private static ListView open(String entity, Object jumpOrgId) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(entity);
        parameter.setCustomParam("jumpOrgId", jumpOrgId);
        return ListView.openList(parameter, "number");
    }

    /**
     * Reads the default of the first filter column, which these tests take to be the org filter,
     * as text.
     */
    private static String orgDefault(ListView list) {
        return ((CommonFilterColumn) list.getFilterColumns().get(0)).getDefaultValue();
    }

    @Test
    public void theOrgFilterFollowsTheSearchAndFallsBackWhenCleared() {
        // A1 belongs to org 100 and B1 to org 200, so the initial default of 100 shows only A1.
        row("wtte_quotadetailadd", "A1", 100L, 1, 1);
        row("wtte_quotadetailadd", "B1", 200L, 2, 2);
        ListView list = open("wtte_quotadetailadd", null);
        assertEquals("100", orgDefault(list));
        assertEquals(Collections.singletonList("A1"), numbers(list));

        // A search on org 200 caches "200" under "org.id" and makes it the filter default.
        list.clickFilterSearch(Collections.singletonMap("org.id", Arrays.asList("200")));
        assertEquals("200", list.getPageCache().get("org.id"));
        assertEquals("200", orgDefault(list));
        assertEquals(Collections.singletonList("B1"), numbers(list));

        // An empty value removes the cached org and the default falls back to 100, yet both rows
        // are listed, B1 first because its creation time 2 is later than A1's 1.
        list.clickFilterSearch(Collections.singletonMap("org.id", Arrays.asList("")));
        assertNull(list.getPageCache().get("org.id"));
        assertEquals("100", orgDefault(list));
        assertEquals(Arrays.asList("B1", "A1"), numbers(list));
    }

    @Test
    public void theJumpOrgComesBeforeTheListDefaultUnlessItIsNoNumber() {
        // A Long and a numeric String both set the default to 300; "abc" is not a number, so the
        // request org 100 is used, and with request org 0 there is no default at all.
        assertEquals("300", orgDefault(open("wtte_qtdetailextension", 300L)));
        assertEquals("300", orgDefault(open("wtte_qtdetailextension", "300")));
        assertEquals("100", orgDefault(open("wtte_qtdetailextension", "abc")));
        RequestContext.get().setOrgId(0L);
        assertNull(orgDefault(open("wtte_qtdetailextension", "abc")));
    }

    @Test
    public void aSearchOnAnotherFieldCachesNoOrg() {
        // A search on number leaves the page cache without that key and keeps the default org.
        ListView list = open("wtte_qtdetailcarryaj", null);
        list.clickFilterSearch(Collections.singletonMap("number", Arrays.asList("A1")));
        assertNull(list.getPageCache().get("number"));
        assertEquals("100", orgDefault(list));
    }

    @Test
    public void theDetailListsShowNewestCreatedThenNewestModifiedFirst() {
        // In each list "newer" and "newest" share creation time 2000, so modification time 3000
        // against 2000 decides; "old" has the latest modification time 5000 but still comes last,
        // because its creation time 1000 is lowest.
        for (String entity : DETAIL_LISTS) {
            row(entity, "old", 100L, 1000, 5000);
            row(entity, "newer", 100L, 2000, 2000);
            row(entity, "newest", 100L, 2000, 3000);
            assertEquals(entity, Arrays.asList("newest", "newer", "old"), numbers(open(entity, null)));
        }
    }

    @Test
    public void theChangeListExportCopiesTheDetailNumber() {
        HRBaseServiceHelper details = new HRBaseServiceHelper("wtp_qtlinedetail");
        DynamicObject detail = details.generateEmptyDynamicObject();
        detail.set("number", "QD-7");
        details.saveOne(detail);
        DynamicObject change = row("wtte_quotadetailmdfy", "M1", 100L, 1, 1);
        // The reference is set after row has saved the change, so Store.save is needed to persist
        // it.
        change.set("qtdetailid", detail.getPkValue());
        Store.save(change);
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("wtte_quotadetailmdfy");
        // The export runs over every change row; the detailnum column is filled from the
        // referenced detail QD-7.
        DynamicObject[] exported = ListView.openList(parameter, "number", "detailnum").exportList();
        assertEquals(1, exported.length);
        assertEquals("QD-7", exported[0].getString("detailnum"));
        assertEquals("M1", exported[0].getString("number"));
    }
}
