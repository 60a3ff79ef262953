/*
 * Tests the revision file query list opened as a child of a parent form. The list shows only the
 * files whose ids arrive in the "id" custom parameter and shows none when that parameter is null.
 * A row click writes the selected ids into the parent's page cache under "chooseperson". setUp
 * stores files 11 to 13 and opens the parent, and openList shows the list from that parent.
 */
package kd.wtc.wtte.formplugin.web.revision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.form.FormShowParameter;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.wtc.wtte.formplugin.web.attrecord.Seed;

public class ReVisionAttFileBaseQueryListPluginTest {
    private FormView parent;

    @Before
    public void setUp() {
        Store.clear();
        // Files F11, F12 and F13 are stored directly in the query entity by id.
        for (long id = 11; id <= 13; id++) {
            DynamicObject file = new DynamicObject(new DynamicObjectType("wtte_reattfilebasequery"));
            file.set("id", id);
            file.set("number", "F" + id);
            Store.save(file);
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtte_revisionparent");
        parent = FormView.open(parameter);
    }

    private ListView openList(Object ids) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("wtte_reattfilebaquerylist");
        parameter.setBillFormId("wtte_reattfilebasequery");
        parameter.setCustomParam("id", ids);
        // Showing the list through the parent makes it a child of the parent, so a row click can
        // write to the parent's page cache.
        parent.showForm(parameter);
        return (ListView) parent.getView(parameter.getPageId());
    }

    @Test
    public void theListShowsThePassedFilesAndARowClickHandsTheSelectionToTheParent() {
        // File 12 is left out, so only F11 and F13 appear.
        ListView list = openList(Arrays.asList(11L, 13L));
        assertEquals(Arrays.asList("F11", "F13"), Seed.numbers(list));
        list.selectRows(0, 1);
        list.clickRow(1);
        // The cached value is the selected id list's text, stored as a JSON string.
        assertEquals("\"[11, 13]\"", parent.getPageCache().get("chooseperson"));
    }

    @Test
    public void withoutIdsTheListIsEmpty() {
        // A null id list yields an empty list rather than all stored files.
        assertTrue(openList(null).getListData().isEmpty());
    }
}
