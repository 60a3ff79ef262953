/*
 * Checks the settlement detail view, which shows one employee's file, its lock date and settle
 * history, and steps between the detail rows passed in by the opener. The setup saves one employee
 * and three detail rows whose files share that employee but differ in business id and usable
 * status. It also saves a state record and a history row, both tied to the first detail.
 */
package kd.wtc.wtte.formplugin.web.settle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.host.Store;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtte.formplugin.web.attrecord.Seed;

public class SettleDetaiViewlPluginTest {
    private final List<Long> rowIds = new ArrayList<>();

    @Before
    public void setUp() {
        Store.clear();
        // Every file refers to this same employee 900, so the three rows differ only in file id,
        // business id and usable status.
        DynamicObject employee = row("hrpi_employee", 900L);
        employee.set("headsculpture", "pic/a.png");
        employee.set("gender", named("女"));
        Store.save(employee);
        rowIds.add(detail(101L, 10L, "1"));
        // The middle row's file has usable status -1, the case the previous and next buttons must
        // step over.
        rowIds.add(detail(301L, 30L, "-1"));
        rowIds.add(detail(201L, 20L, "1"));
        DynamicObject state = row("wtte_attstaterecord", 0L);
        state.set("taskdetail", rowIds.get(0));
        state.set("lockto", Date.valueOf("2026-03-31"));
        Store.save(state);
        DynamicObject history = row("wtte_settleinfohis", 0L);
        DynamicObject period = named("2026-03");
        period.set("ascriptionyear", "2026");
        history.set("taskdetail", rowIds.get(0));
        history.set("attperiod", period);
        Store.save(history);
    }

    private static DynamicObject row(String entity, long id) {
        return Seed.row(entity, "id", id);
    }

    private static DynamicObject named(String name) {
        // Each named row gets a fresh store id, so separate calls never share one object.
        DynamicObject row = row("bos_named", Store.newId());
        row.set("name", name);
        return row;
    }

    /** A detail row of the current file version (id, business id, usable status) of employee 900. */
    private static long detail(long fileId, long boId, String usableStatus) {
        DynamicObject file = row("wtp_attfilebase", fileId);
        file.set("boid", boId);
        file.set("number", "F" + boId);
        file.set("iscurrentversion", true);
        file.set("usablestatus", usableStatus);
        file.set("employee", row("hrpi_employee", 900L));
        file.set("org", named("Org"));
        DynamicObject tag = named("正常");
        tag.set("attendstatus", "1");
        file.set("atttag", tag);
        Store.save(file);
        return (Long) Seed.save("wtte_settletaskdetail", "attfile", fileId).getPkValue();
    }

    private FormView open(long rowId, long boId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtte_settledetailview");
        parameter.setCustomParam("attfileBoId", boId);
        parameter.setCustomParam("rowId", rowId);
        // The full row id list is passed so the view can find the neighbours of the current row in
        // this order.
        parameter.setCustomParam("rowIds", rowIds);
        return FormView.open(parameter);
    }

    @Test
    public void theDetailShowsThePersonFileDatesAndHistory() {
        FormView view = open(rowIds.get(0), 10L);
        DynamicObject data = view.getModel().getDataEntity();
        assertEquals(900L, data.getLong("employee"));
        assertEquals("女", data.getString("sex"));
        assertEquals("F10", data.getString("number"));
        assertEquals("Org", data.getString("personcompany"));
        assertEquals(Date.valueOf("2026-03-31"), data.getDate("lockto"));
        assertEquals("2026", data.getDynamicObjectCollection("entryentity").get(0).getString("ownyear"));
        // The stored picture path is turned into an image URL on the local host.
        assertEquals("http://localhost/image/pic/a.png", view.getControlMetadata("headsculpture").get("imageKey"));
        assertTrue(view.getVisible("attnormal"));
    }

    @Test
    public void previousAndNextSkipUnusableFilesAndStopAtTheEnds() {
        FormView first = open(rowIds.get(0), 10L);
        // From the first row, previous has nowhere to go and only raises an error; next skips row
        // 301 and opens the file with business id 20, whose page id ends with that business id.
        first.clickToolbarItem("toolbarap", "preperson");
        first.clickToolbarItem("toolbarap", "nextperson");
        FormShowParameter shown = first.getShownForms().get(0);
        assertEquals(first.getPageId() + "wtte_evadetails20", shown.getPageId());
        FormView last = (FormView) first.getView(shown.getPageId());
        assertEquals("F20", last.getModel().getDataEntity().getString("number"));
        last.clickToolbarItem("toolbarap", "nextperson");
        // Likewise, from the last row next fails, and previous skips the unusable row again and
        // returns to the first row.
        last.clickToolbarItem("toolbarap", "preperson");
        assertEquals(rowIds.get(0), last.getShownForms().get(0).getCustomParam("rowId"));
        assertEquals(Arrays.asList("error: 已经是第一个人员。"), first.getShownMessages());
        assertEquals(Arrays.asList("error: 已经是最后一个人员。"), last.getShownMessages());
    }
}
