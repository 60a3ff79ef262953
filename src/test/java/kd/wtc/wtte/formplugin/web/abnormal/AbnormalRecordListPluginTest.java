/*
 * Tests the exception push record list (wtte_expushrecord). The shown number has the receiver's
 * employee number put between the double underscore. A click on the number opens the pushed
 * message in a modal detail form, while a failed push or a message missing from msg_message opens
 * nothing and shows a message instead.
 */
package kd.wtc.wtte.formplugin.web.abnormal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtte.formplugin.web.attrecord.Seed;

public class AbnormalRecordListPluginTest {
    @Before
    public void setUp() {
        Store.clear();
    }

    private void record(String number, String pushStatus, long msgId) {
        Seed.save("wtte_expushrecord", "number", number, "receiver", Seed.row("bd_employee", "number", "E100"),
                "pushstatus", pushStatus, "msgid", msgId);
    }

    private static ListView open() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("wtte_expushrecord");
        return ListView.openList(parameter);
    }

    @Test
    public void numbersShowTheReceiverNumber() {
        record("EX__001", "1", 0L);
        // The receiver E100 fills the gap: EX__001 is listed as EX_E100_001.
        assertEquals("EX_E100_001", open().getListData().get(0).getString("number"));
    }

    @Test
    public void theNumberLinkOpensTheMessageDetail() {
        HRBaseServiceHelper messages = new HRBaseServiceHelper("msg_message");
        DynamicObject message = messages.generateEmptyDynamicObject();
        message.set("title", "Late rule");
        message.set("content", "2026-12-01 Late");
        record("EX__001", "1", (Long) messages.saveOne(message));
        ListView list = open();
        // Only the number column opens the detail; a click on the receiver shows no form.
        list.clickHyperLink(0, "receiver");
        assertTrue(list.getShownForms().isEmpty());
        list.clickHyperLink(0, "number");
        FormShowParameter shown = list.getShownForms().get(0);
        assertEquals("wtte_expushdetail", shown.getFormId());
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
        FormView detail = (FormView) list.getView(shown.getPageId());
        // The message title fills the detail's info label and its content fills the exinfo field.
        assertEquals("Late rule", detail.<Label>getControl("info").getText());
        assertEquals("2026-12-01 Late", detail.getModel().getValue("exinfo"));
    }

    @Test
    public void aFailedPushOrAMissingMessageOpensNothing() {
        record("EX__001", "2", 0L);
        record("EX__002", "1", 99L);
        ListView list = open();
        // Row 0 has push status 2 and gives an error; row 1 has status 1, but msgid 99 matches no
        // message, so it gives a tip to push again.
        list.clickHyperLink(0, "number");
        list.clickHyperLink(1, "number");
        assertTrue(list.getShownForms().isEmpty());
        assertEquals(2, list.getShownMessages().size());
        assertTrue(list.getShownMessages().get(0).startsWith("error: "));
        assertEquals(Collections.singletonList("tip: 查询不到消息中心的记录，请重新推送。"),
                list.getShownMessages().subList(1, 2));
    }
}
