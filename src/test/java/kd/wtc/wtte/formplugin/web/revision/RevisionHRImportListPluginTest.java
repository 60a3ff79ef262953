/*
 * Runs the three HR import plug-ins through ImportService on JSON bills built from short row
 * strings. Each import resolves files and items by number, fills the row unit and the bill range,
 * and saves the bill. The extra save plug-in records whether the save was told it runs as an HR
 * import. Failed rows are logged instead of saved.
 */
package kd.wtc.wtte.formplugin.web.revision;

import static kd.wtc.wtte.formplugin.web.revision.RevisionSeed.date;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.host.ImportService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.plugin.HRImportPlugin;
import kd.wtc.wtte.business.revision.RevisionKDStringHelper;

public class RevisionHRImportListPluginTest {
    /** The save's own plug-in: what the operation was told about the import. */
    private final StringBuilder hrImport = new StringBuilder();
    private final AbstractOperationServicePlugIn save = new AbstractOperationServicePlugIn() {
        @Override
        public void beginOperationTransaction(BeginOperationTransactionArgs args) {
            hrImport.append(getOption().getVariableValue("ishrimport"));
        }
    };

    @Before
    public void setUp() {
        new RevisionSeed();
    }

    /** A bill of rows "file item itemto start end" (itemto "-" for none). */
    private static JSONObject bill(String... rows) {
        StringBuilder json = new StringBuilder("{\"number\":\"B1\",\"entryentity\":[");
        for (String row : rows) {
            String[] f = row.split(" ");
            json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append("{\"attfilebase\":{\"number\":\"")
                    .append(f[0]).append("\"},\"attitem\":{\"number\":\"").append(f[1]).append("\"},")
                    .append("-".equals(f[2]) ? "" : "\"attitemto\":{\"number\":\"" + f[2] + "\"},")
                    .append("\"startdate\":\"").append(f[3]).append("\",\"enddate\":\"").append(f[4]).append("\",\"value\":1}");
        }
        return JSON.parseObject(json.append("]}").toString());
    }

    private ImportLog run(String entity, HRImportPlugin plugin, JSONObject... bills) {
        // The save plug-in is handed in so that it runs inside the import's save operation.
        return ImportService.run(entity, plugin, Arrays.asList(bills), save);
    }

    private static List<String> messages(ImportLog log, String entity) {
        // Reads the messages logged for row key 1 of the entity, or an empty list when the entity
        // logged no row errors.
        return log.getRowErrors().containsKey(entity) ? log.getRowErrors().get(entity).get(1).getMessages()
                : Collections.emptyList();
    }

    @Test
    public void importedBillsGetTheirFilesItemUnitsAndRangeAndSaveAsAnHRImport() {
        // Each case is an entity, its plug-in and a target item, where "-" means none; only move
        // bills need A02.
        List<Object[]> imports = Arrays.asList(
                new Object[]{"wtte_daydetailmove", new RevisionMoveHRImportListPlugin(), "A02"},
                new Object[]{"wtte_daydetailreset", new RevisionResetHRImportListPlugin(), "-"},
                new Object[]{"wtte_daydetailtrim", new RevisionTrimHRImportListPlugin(), "-"});
        for (Object[] each : imports) {
            String entity = (String) each[0];
            // The two rows span 03-02 to 03-04 and 03-01 to 03-06, so the range becomes 03-01 to
            // 03-06.
            ImportLog log = run(entity, (HRImportPlugin) each[1], bill("F001 A01 " + each[2] + " 2026-03-02 2026-03-04",
                    "F001 A01 " + each[2] + " 2026-03-01 2026-03-06"));

            assertEquals(entity, Collections.emptyList(), messages(log, entity));
            DynamicObject saved = new HRBaseServiceHelper(entity).loadDynamicObject();
            DynamicObject row = saved.getDynamicObjectCollection("entryentity").get(0);
            // The file number F001 resolves to the file whose boid is RevisionSeed.FILE.
            assertEquals(RevisionSeed.FILE, row.getLong("attfilebase.boid"));
            assertEquals("hour", row.getString("itemunit"));
            assertEquals(date("2026-03-01"), saved.getDate("revisionstartdate"));
            assertEquals(date("2026-03-06"), saved.getDate("revisionenddate"));
        }
        assertEquals("truetruetrue", hrImport.toString());
    }

    @Test
    public void aFileNumberThatMatchesNoFileIsLoggedOnceAndTheBillIsNotSaved() {
        // Both the file and the item are unknown here, but only the missing file is logged, once,
        // and no bill is stored.
        ImportLog log = run("wtte_daydetailtrim", new RevisionTrimHRImportListPlugin(),
                bill("F009 A09 - 2026-03-02 2026-03-04"));

        assertEquals(Collections.singletonList(RevisionKDStringHelper.attFileNotExist("F009")),
                messages(log, "wtte_daydetailtrim"));
        assertEquals(null, new HRBaseServiceHelper("wtte_daydetailtrim").loadDynamicObject());
    }

    @Test
    public void anUnknownItemOrAMoveBetweenUnitsIsLogged() {
        ImportLog unknown = run("wtte_daydetailtrim", new RevisionTrimHRImportListPlugin(),
                bill("F001 A09 - 2026-03-02 2026-03-04"));
        // A01 is measured in hours and A03 in days, so the move is logged as mixing units.
        ImportLog units = run("wtte_daydetailmove", new RevisionMoveHRImportListPlugin(),
                bill("F001 A01 A03 2026-03-02 2026-03-04"));

        assertEquals(Collections.singletonList(RevisionKDStringHelper.attItemNotExist("A09")),
                messages(unknown, "wtte_daydetailtrim"));
        assertEquals(Collections.singletonList(RevisionKDStringHelper.notSameUnit()), messages(units, "wtte_daydetailmove"));
        // Neither failed import reached a save transaction.
        assertEquals("", hrImport.toString());
    }

    @Test
    public void theRangeLeavesOutRowsWithoutBothDates() {
        JSONObject bill = bill("F001 A01 - 2026-03-02 2026-03-04");
        // The added row has no start date, so it is left out of the range and the end stays 03-04
        // rather than 03-09.
        bill.getJSONArray("entryentity").add(JSON.parseObject(
                "{\"attfilebase\":{\"number\":\"F001\"},\"attitem\":{\"number\":\"A01\"},\"enddate\":\"2026-03-09\"}"));

        run("wtte_daydetailtrim", new RevisionTrimHRImportListPlugin(), bill);

        DynamicObject saved = new HRBaseServiceHelper("wtte_daydetailtrim").loadDynamicObject();
        assertEquals(date("2026-03-02"), saved.getDate("revisionstartdate"));
        assertEquals(date("2026-03-04"), saved.getDate("revisionenddate"));
    }
}
