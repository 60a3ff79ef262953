package kd.wtc.wtte.formplugin.web.quota;

import static kd.wtc.wtte.formplugin.web.attrecord.Seed.save;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.wtc.wtte.formplugin.web.attrecord.Seed;

/** The store the quota detail edit tests share: two orgs, one file, a monthly and a yearly quota type. */
final class QuotaDetailSeed {
    final long org;
    final long otherOrg;
    final long file;
    final long monthly;
    final long yearly;

    QuotaDetailSeed() {
        Store.clear();
        org = save("bos_org", "name", "总部").getLong("id");
        otherOrg = save("bos_org", "name", "分部").getLong("id");
        file = save("wtp_attfilebase", "boid", 501L, "number", "F001", "usablestatus", "1").getLong("id");
        monthly = save("wtp_qttype", "name", "调休", "gentype", "B", "unit", "A").getLong("id");
        yearly = save("wtp_qttype", "name", "年假", "gentype", "A").getLong("id");
    }

    static Date date(String text) {
        return Seed.day(text);
    }

    /** A valid line detail of the file and type in the org, generated over 2026, used until March 2027. */
    long detail(String number, long type, Object... pairs) {
        DynamicObject row = save("wtp_qtlinedetail", "attfilebo", 501L, "attfileid", file, "qttype", type,
                "org", org, "number", number, "source", "DT-000", "busstatus", "0", "periodnum", 1,
                "genstartdate", date("2026-01-01"), "genenddate", date("2026-12-31"),
                "usestartdate", date("2026-01-01"), "useenddate", date("2027-03-31"), "ownvalue", 5,
                "carrydownrecord", 0L);
        for (int i = 0; i < pairs.length; i += 2) {
            row.set((String) pairs[i], pairs[i + 1]);
        }
        Seed.set(row, "bid", row.getLong("id"));
        return row.getLong("id");
    }

    static FormView open(String formId) {
        return Seed.open(formId, 0L);
    }

    /** Opens the field's picker, picks the listed row of the number and closes the picker. */
    static ListView pick(FormView view, String field, String number) {
        ListShowParameter parameter = view.openF7(field);
        return Seed.pick((ListView) view.getView(parameter.getPageId()), number);
    }

    static String caption(FormView view, String field) {
        return view.getClientProxy().getEntryProperty(field, "v")[0].toString();
    }
}
