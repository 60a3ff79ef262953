package kd.wtc.wtte.formplugin.web.report;

import static kd.wtc.wtte.formplugin.web.attrecord.Seed.row;
import static kd.wtc.wtte.formplugin.web.attrecord.Seed.save;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.report.ReportShowParameter;
import kd.bos.mvc.report.ReportView;

/** Seeds the store for the attendance record reports, and opens them. */
public final class ReportSeed {
    private ReportSeed() {
    }

    /** A day as the database hands it over. */
    public static Timestamp day(String text) {
        return Timestamp.valueOf(text + " 00:00:00");
    }

    /** A display scheme of the entity whose display and sort entries are "fieldvalue[:displayname]" and "sortvalue:method". */
    public static DynamicObject scheme(String entity, String[] displays, String... sorts) {
        DynamicObjectCollection displayEntries = new DynamicObjectCollection();
        for (String display : displays) {
            String[] parts = display.split(":");
            displayEntries.add(row("entry", "fieldvalue", parts[0], "displayname", parts.length > 1 ? parts[1] : ""));
        }
        DynamicObjectCollection sortEntries = new DynamicObjectCollection();
        for (String sort : sorts) {
            sortEntries.add(row("entry", "sortvalue", sort.split(":")[0], "sortmethod", sort.split(":")[1]));
        }
        return save(entity, "displayentryentity", displayEntries, "sortentryentity", sortEntries);
    }

    /** The attendance item 1001 (current version 2001) and a field scheme row of each "id:longnumber:number:datasource". */
    public static void fields(String... fields) {
        save("wtbd_attitem", "id", 2001L, "boid", 1001L, "number", "A1001", "name", "Late times", "iscurrentversion", true);
        for (String field : fields) {
            String[] parts = field.split(":", -1);
            save("wtte_fieldscheme", "id", Long.valueOf(parts[0]), "name", "F" + parts[0], "longnumber", parts[1],
                    "number", parts[2], "datasource", parts[3]);
        }
    }

    public static ReportView open(String formId) {
        ReportShowParameter parameter = new ReportShowParameter();
        parameter.setFormId(formId);
        return ReportView.open(parameter);
    }

    /** The query's columns in order, each as "source type:number". */
    @SuppressWarnings("unchecked")
    public static List<String> columns(ReportView view) {
        Map<String, Map<String, Object>> fieldList = (Map<String, Map<String, Object>>) view.getQueryParam()
                .getCustomParam().get("fieldList");
        return fieldList.values().stream().map(c -> c.get("fieldSourceType") + ":" + c.get("number"))
                .collect(Collectors.toList());
    }
}
