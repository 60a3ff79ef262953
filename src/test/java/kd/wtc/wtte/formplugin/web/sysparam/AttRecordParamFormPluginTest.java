/*
 * Drives the attendance record parameter form through FormView against rows seeded into Store. It
 * checks that one checkbox is built for each bill type with status "C", enable "1" and issyspreset
 * true, in index order, and that the checkbox states round-trip through the JSON text field
 * actualdata. setUp clears Store and reseeds the seven bill types before every test, so each test
 * starts from the same rows. The tests also cover the two-way link between schedule and the
 * adjustment checkbox, the refusal to switch needfreeze off while frozen rows exist, and disabled
 * checkboxes under an organisation that has a parent.
 */
package kd.wtc.wtte.formplugin.web.sysparam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static kd.wtc.wtte.formplugin.web.attrecord.Seed.save;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.property.BooleanProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AttRecordParamFormPluginTest {
    /**
     * FORM is the form opened and also the entity that the save operation writes to and that the
     * first test reads back.
     */
    private static final String FORM = "wtte_attrecordparam";
    /**
     * Each key is "billtype" plus the id of a seeded bill type; the other three seeded ids get no
     * checkbox.
     */
    private static final String OVERTIME = "billtype1040";
    private static final String VACATION = "billtype1010";
    private static final String SUPPLY = "billtype1020";
    private static final String ADJUSTMENT = "billtype1030";

    @Before
    public void setUp() {
        Store.clear();
        // Ids 1050, 1060 and 1070 each fail one filter: 1050 on enable, 1060 on status and 1070 on
        // issyspreset. That leaves 1010 to 1040.
        billType(1010L, 1, "C", "1", true);
        billType(1020L, 2, "C", "1", true);
        billType(1030L, 3, "C", "1", true);
        // Index 0 puts bill type 1040 first, so the expected order starts with OVERTIME although
        // its id is the largest of the four.
        billType(1040L, 0, "C", "1", true);
        billType(1050L, 4, "C", "0", true);
        billType(1060L, 5, "A", "1", true);
        billType(1070L, 6, "C", "1", false);
    }

    private static void billType(long id, int index, String status, String enable, boolean preset) {
        save("wtbd_billtype", "id", id, "name", "type " + id, "index", index, "status", status, "enable", enable,
                "issyspreset", preset);
    }

    private static FormShowParameter parameter() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(FORM);
        return parameter;
    }

    /**
     * Handles both built Control objects and raw metadata maps, reading getKey from one and the
     * "id" entry from the other. This lets one expected list be checked against both the container
     * and its metadata; any other item type fails the cast.
     */
    private static List<String> keys(List<?> items) {
        return items.stream().map(item -> item instanceof Control ? ((Control) item).getKey()
                : (String) ((Map<?, ?>) item).get("id")).collect(Collectors.toList());
    }

    /**
     * Parsing the JSON text lets tests compare maps, so the key order inside the stored text does
     * not matter.
     */
    private static JSONObject actualdata(FormView view) {
        return JSON.parseObject((String) view.getModel().getValue("actualdata"));
    }

    @Test
    public void eachEnabledPresetBillTypeGetsACheckboxKeptInActualdata() {
        FormView view = FormView.open(parameter());
        List<String> expected = java.util.Arrays.asList(OVERTIME, VACATION, SUPPLY, ADJUSTMENT);
        // The first custom control metadata is the billcontentflex container; its first item is
        // the panel whose items are the generated checkbox fields.
        Map<?, ?> panel = (Map<?, ?>) ((List<?>) view.getCustomControlMetas().get(0).get("items")).get(0);
        assertEquals("billcontentflex", view.getCustomControlMetas().get(0).get("id"));
        List<?> fields = (List<?>) panel.get("items");
        assertEquals(expected, keys(fields));
        // The bottom margin of 16px is checked on the last field, at index 3.
        assertEquals("16px", ((Map<?, ?>) ((Map<?, ?>) ((Map<?, ?>) fields.get(3)).get("style")).get("margin")).get("bottom"));
        assertEquals(expected, keys(view.<Container>getControl("billcontentflex").getItems()));
        assertTrue(view.getModel().getDataEntity().getDataEntityType().getProperty(OVERTIME) instanceof BooleanProp);
        // a first opening ticks vacation and supplementary sign-in
        assertEquals(JSON.parseObject("{\"billtype1010\":true,\"billtype1020\":true}"), actualdata(view));
        // Ticking a checkbox adds its key to actualdata at once, before any save.
        view.getModel().setValue(OVERTIME, true);
        assertEquals(JSON.parseObject("{\"billtype1010\":true,\"billtype1020\":true,\"billtype1040\":true}"),
                actualdata(view));
        // A newly opened form sets recaldate to 1900-01-01 and reports it among the updated keys.
        assertEquals("1900-01-01", new java.text.SimpleDateFormat("yyyy-MM-dd").format(
                view.getModel().getValue("recaldate")));
        assertTrue(view.getUpdatedKeys().contains("recaldate"));
        assertEquals(Boolean.FALSE, view.getVisible("flexpanelap5"));

        // The stored row keeps the same actualdata text but has no property for the generated
        // checkbox fields.
        view.invokeOperation("save");
        DynamicObject saved = new HRBaseServiceHelper(FORM).loadDynamicObject(new QFilter[0]);
        assertEquals(view.getModel().getValue("actualdata"), saved.getString("actualdata"));
        assertFalse(saved.containsProperty(OVERTIME));
    }

    @Test
    public void savedStatesLoadOnBindAndTheAdjustmentFollowsTheSchedule() {
        // The saved state unticks vacation and ticks adjustment, but because schedule is false the
        // adjustment checkbox must still open unticked.
        Object pkId = save(FORM, "actualdata", "{\"billtype1010\":false,\"billtype1030\":true}",
                "schedule", false).getPkValue();
        FormShowParameter parameter = parameter();
        parameter.setPkId(pkId);
        FormView view = FormView.open(parameter);
        // Supply is absent from the saved JSON and opens unticked, so a saved state replaces the
        // first-opening defaults instead of merging with them.
        assertEquals(Boolean.FALSE, view.getModel().getValue(VACATION));
        assertEquals(Boolean.FALSE, view.getModel().getValue(SUPPLY));
        // the schedule parameter wins over the saved state
        assertEquals(Boolean.FALSE, view.getModel().getValue(ADJUSTMENT));

        // The link works both ways: schedule true ticks adjustment and writes it to actualdata,
        // and unticking adjustment turns schedule off.
        view.getModel().setValue("schedule", true);
        assertEquals(Boolean.TRUE, view.getModel().getValue(ADJUSTMENT));
        assertEquals(Boolean.TRUE, actualdata(view).get(ADJUSTMENT));
        view.getModel().setValue(ADJUSTMENT, false);
        assertEquals(Boolean.FALSE, view.getModel().getValue("schedule"));
        assertEquals(Boolean.FALSE, actualdata(view).get(ADJUSTMENT));
    }

    @Test
    public void needfreezeStaysOnWhileAFileIsFrozenAndTheLinkListsFrozenSettlements() {
        FormView view = FormView.open(parameter());
        // With no frozen rows, needfreeze can be switched off and no message appears.
        view.getModel().setValue("needfreeze", false);
        assertEquals(Boolean.FALSE, view.getModel().getValue("needfreeze"));
        assertTrue(view.getShownMessages().isEmpty());

        // Seeds one frozen attendance state row and two frozen settlement rows, of which only one
        // has busstatus "1".
        save("wtp_attstateinfo", "frozenstatus", "1");
        save("wtte_settleinfo", "frozenstatus", "1", "busstatus", "1");
        save("wtte_settleinfo", "frozenstatus", "1", "busstatus", "0");
        // Setting true and then false makes a real change to false; the form puts needfreeze back
        // to true and shows a message containing 已冻结.
        view.getModel().setValue("needfreeze", true);
        view.getModel().setValue("needfreeze", false);
        assertEquals(Boolean.TRUE, view.getModel().getValue("needfreeze"));
        assertTrue(view.getShownMessages().get(0).contains("已冻结"));
        // Cancel opens nothing. The custom answer opens the wtte_settleinfo list filtered to
        // busstatus "1", so the list holds one of the two frozen settlements.
        view.answerMessage(MessageBoxResult.Cancel);
        assertTrue(view.getShownForms().isEmpty());
        view.answerMessage(MessageBoxResult.CUSTOM);
        ListShowParameter shown = (ListShowParameter) view.getShownForms().get(0);
        assertEquals("wtte_settleinfo", shown.getBillFormId());
        ListView list = (ListView) view.getView(shown.getPageId());
        assertEquals(1, list.getListData().size());
        assertEquals("1", list.getListData().get(0).getString("busstatus"));
    }

    @Test
    public void theCheckboxesAreDisabledUnderAnOrganisationOtherThanTheRoot() {
        // The branch has root as its parent; the parent link is what decides whether the
        // checkboxes stay editable.
        DynamicObject root = save("bos_org", "name", "root");
        DynamicObject branch = save("bos_org", "name", "branch", "parent", root);
        FormShowParameter host = new FormShowParameter();
        host.setFormId("wtte_sysparamhost");
        FormView parent = FormView.open(host);
        // The parameter form is shown from the host so that it reads the host's orgfield.
        parent.getModel().setValue("orgfield", root);
        parent.showForm(parameter());
        FormView child = (FormView) parent.getView(parent.getShownForms().get(0).getPageId());
        // Under the root organisation the enable state is left untouched, so it reads null rather
        // than true.
        assertNull(child.getEnable(VACATION));

        parent.getModel().setValue("orgfield", branch);
        // This second showing is the shown form at index 1; under the branch, each of the four
        // checkboxes is disabled.
        parent.showForm(parameter());
        child = (FormView) parent.getView(parent.getShownForms().get(1).getPageId());
        for (String key : new String[]{OVERTIME, VACATION, SUPPLY, ADJUSTMENT}) {
            assertEquals(Boolean.FALSE, child.getEnable(key));
        }
    }
}
