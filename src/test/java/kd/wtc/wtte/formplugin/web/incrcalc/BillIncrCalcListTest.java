/*
 * Tests the bill incremental-calculation log list. The recal operation sends the selected log's
 * bill as a new request and refreshes the list. It is refused when the file's data is sealed up to
 * the bill's end while archive control is on, and it needs exactly one selected row whose log and
 * bill still exist. The lookhis operation opens the log history list.
 */
package kd.wtc.wtte.formplugin.web.incrcalc;

import static kd.wtc.wtte.formplugin.web.attrecord.Seed.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class BillIncrCalcListTest {
    /**
     * Fixed end date of the seeded bill; the bill starts one day, 86,400,000 ms, earlier.
     */
    private static final Date END = new Date(1_775_000_000_000L);
    private static final String SEALED = "tip: 单据数据已经封存了，请解封后再重算。";

    /**
     * Helper over the request entity; each test counts or reads the requests that recal wrote.
     */
    private final HRBaseServiceHelper requests = new HRBaseServiceHelper("wtbs_billincrcalcmsg");
    private DynamicObject file;

    @Before
    public void setUp() {
        Store.clear();
        file = save("wtp_attfilebase");
    }

    private Object logOfBill() {
        // The bill has parent 42, yet the request recal writes carries parentid 0.
        DynamicObject bill = save("wtabm_vaapply", "billno", "VA-1", "attfile", file, "parent", 42L,
                "startdate", new Date(END.getTime() - 86_400_000L), "enddate", END, "isdisposable", false);
        return save("wtte_billincrcalclog", "billid", bill.getPkValue(), "attfilebo", file).getPkValue();
    }

    /**
     * Saves the file's storage end date (the seal) and the archive-control switch named acvabill.
     */
    private void sealUpTo(Date storageTo, boolean archiveControl) {
        save("wtp_attstateinfo", "attfilebo", file, "storageto", storageTo);
        save("wtbs_archivectrl", "number", "acvabill", "enable", archiveControl);
    }

    private static ListView open() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("wtte_billincrcalclog");
        return ListView.openList(parameter, "billid");
    }

    private static ListView recal(int... rows) {
        ListView list = open();
        list.selectRows(rows);
        list.invokeOperation("recal");
        return list;
    }

    @Test
    public void recalSendsTheBillAsItsOwnForIncrementalCalculationAndRefreshes() {
        logOfBill();
        ListView list = open();
        list.selectRows(0);
        // This second log is saved after the list has loaded; it appears only because recal
        // refreshes the list, giving two rows.
        logOfBill();
        list.invokeOperation("recal");
        DynamicObject request = requests.query(null)[0];
        assertEquals("VA-1", request.getString("billno"));
        assertEquals(0L, request.getLong("parentid"));
        assertEquals("submitted", request.getString("status"));
        // The success message is the second message shown.
        assertEquals("success: 重算成功。", list.getShownMessages().get(1));
        assertEquals(2, list.getListData().size());
    }

    @Test
    public void aBillSealedUpToItsEndIsRefusedWhileArchiveControlIsOn() {
        logOfBill();
        // The seal reaches exactly the bill's end and control is on, so recal shows the sealed tip
        // and writes no request.
        sealUpTo(END, true);
        assertEquals(Collections.singletonList(SEALED), recal(0).getShownMessages());
        assertEquals(0, requests.query(null).length);
    }

    @Test
    public void aSealBeforeTheBillsEndOrArchiveControlOffLetsTheRetryThrough() {
        logOfBill();
        // A seal one millisecond before the bill's end does not block the retry.
        sealUpTo(new Date(END.getTime() - 1), true);
        recal(0);
        // Clearing the store drops the first request, so the final count of 1 covers only the case
        // with control off.
        Store.clear();
        logOfBill();
        sealUpTo(END, false);
        recal(0);
        assertEquals(1, requests.query(null).length);
    }

    @Test
    public void recalNeedsOneSelectedLogRowWithItsBill() {
        logOfBill();
        logOfBill();
        String single = "tip: 目前支持单选操作。";
        // Both an empty selection and a two-row selection get the single-selection tip.
        assertEquals(Collections.singletonList(single), recal().getShownMessages());
        assertEquals(Collections.singletonList(single), recal(0, 1).getShownMessages());
        // With the bill gone, the log row remains but recal shows the tip that the bill no longer
        // exists.
        Store.delete("wtabm_vaapply");
        assertEquals(Collections.singletonList("tip: 单据数据已不存在，无法重算。"), recal(0).getShownMessages());
        ListView list = open();
        list.selectRows(0);
        // The log is deleted after the row was selected, so recal shows the refresh tip.
        Store.delete("wtte_billincrcalclog");
        list.invokeOperation("recal");
        assertEquals(Collections.singletonList("tip: 数据已不存在，请刷新页面。"), list.getShownMessages());
        // None of the refused attempts wrote a request.
        assertEquals(0, requests.query(null).length);
    }

    @Test
    public void lookHisOpensTheLogHistoryInANewMainTab() {
        ListView list = open();
        // lookhis needs no selected row.
        list.invokeOperation("lookhis");
        ListShowParameter shown = (ListShowParameter) list.getShownForms().get(0);
        assertEquals(Arrays.asList("wtte_billincrcalcloghis", ShowType.MainNewTabPage),
                Arrays.asList(shown.getBillFormId(), shown.getOpenStyle().getShowType()));
        assertTrue(list.getView(shown.getPageId()) instanceof ListView);
    }
}
