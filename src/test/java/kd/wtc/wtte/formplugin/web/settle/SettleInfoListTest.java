/*
 * Tests the settle-info list, which shows frozen, settled info rows per file version. The setup
 * saves two versions of business file 10 and one of file 30, a freeze state for file 10 covering
 * March 2026, a user and a month period. It then saves one info row each for versions 101 and 301.
 */
package kd.wtc.wtte.formplugin.web.settle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Date;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.host.Store;
import kd.bos.list.ListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtte.formplugin.web.attrecord.Seed;

public class SettleInfoListTest {
    @Before
    public void setUp() {
        Store.clear();
        row("wtbd_attendtag", 7L, "attendstatus", "1");
        row("wtp_attperiod", 70L, "looptype", "M");
        row("bos_user", 5L, "name", "Ann");
        file(101L, 10L, "2");
        file(102L, 10L, "1");
        file(301L, 30L, "1");
        DynamicObject state = row("wtp_attstateinfo", 0L, "attfilebo", 10L);
        state.set("frozenstatus", "1");
        state.set("frozenstartdate", Date.valueOf("2026-03-01"));
        state.set("frozenenddate", Date.valueOf("2026-03-31"));
        Store.save(state);
        info(101L);
        info(301L);
    }

    private static DynamicObject row(String entity, long id, String field, Object value) {
        return Seed.save(entity, "id", id, field, value);
    }

    private static void file(long id, long boId, String dataStatus) {
        // Every version points at the same attendance tag, whose status 1 the list shows as the
        // computed attendance status.
        DynamicObject file = row("wtp_attfilebase", id, "boid", boId);
        file.set("datastatus", dataStatus);
        file.set("atttag", row("wtbd_attendtag", 7L, "attendstatus", "1"));
        Store.save(file);
    }

    /** A frozen, settled info row of the file, period 70's version and user 5. */
    private static void info(long attFileId) {
        DynamicObject info = row("wtte_settleinfo", 0L, "attfile", attFileId);
        // The period is a version object whose master id points at period 70, from which the list
        // reads the loop type.
        DynamicObject period = new DynamicObject(new DynamicObjectType("wtp_attperiod"));
        period.set("masterid", row("wtp_attperiod", 70L, "looptype", "M"));
        info.set("attperiod", period);
        info.set("frozenstatus", "1");
        info.set("busstatus", "2");
        info.set("frozenuser", 5L);
        Store.save(info);
    }

    private static ListView open(ListShowParameter parameter) {
        parameter.setBillFormId("wtte_settleinfo");
        return ListView.openList(parameter, "attfile_textname", "attfile.number", "attperiod", "frozenstatus");
    }

    @Test
    public void theFilesOfTheOpenerFilterAllTheirVersionsWithTheComputedStatusesAndTheFreezeDefaults() {
        ListShowParameter parameter = new ListShowParameter();
        List<QFilter> filters = parameter.getListFilterParameter().getQFilters();
        // The opener filters by business id 10, which the list widens to all versions of that
        // file; only version 101 has an info row, so one row remains.
        filters.add(new QFilter("attfile.id", "in", Arrays.asList(10L)));
        // This combined status filter is taken out of the filters and turned into the two
        // filter-column defaults, leaving one filter.
        filters.add(new QFilter("frozenstatus", "=", "1").and(new QFilter("busstatus", "=", "2")));
        ListView list = open(parameter);
        assertEquals(1, list.getListData().size());
        assertEquals(101L, list.getListData().get(0).getLong("attfile.id"));
        assertEquals("1", list.getListData().get(0).getString("attendstatus"));
        assertEquals("M", list.getListData().get(0).getString("looptype"));
        assertEquals(Arrays.asList("1", "2"), Arrays.asList(list.getFilterColumns().stream()
                .map(FilterColumn::getDefaultValue).toArray()));
        assertEquals(1, filters.size());
        assertTrue(((ListColumn) list.getListColumns().get(2)).isFixed());
    }

    @Test
    public void linksOpenTheFreezeDetailsOrTheFile() {
        ListView list = open(new ListShowParameter());
        // Row 0 belongs to file 10, whose freeze state gives the dates and the frozen user; row
        // 1's file 30 has no state, so its click opens nothing, leaving two forms in all.
        list.clickHyperLink(0, "frozenstatus");
        list.clickHyperLink(1, "frozenstatus");
        // The name link opens file version 101 itself as a bill.
        list.clickHyperLink(0, "attfile_textname");
        assertEquals(2, list.getShownForms().size());
        FormShowParameter frozen = list.getShownForms().get(0);
        assertEquals("wtte_frozeninfo", frozen.getFormId());
        assertEquals("2026-03-01", frozen.getCustomParam("startdate"));
        assertEquals("2026-03-31", frozen.getCustomParam("enddate"));
        assertEquals("Ann", frozen.getCustomParam("frozenname"));
        assertEquals(101L, ((BillShowParameter) list.getShownForms().get(1)).getPkId());
    }
}
