/*
 * Builds the records the quota line viewer tests read: two orgs, a tagged attendance file, the
 * annual quota type, four attendance items and a one-period cycle. A quota rule's entry joins the
 * type to generation, use and overdraw configs, and Seed.quotaSchedule then schedules that rule
 * for the file. Each test's setUp makes a new seed, and the static helpers are shared by those
 * tests.
 */
package kd.wtc.wtte.formplugin.web.qtcal;

import static kd.wtc.wtte.formplugin.web.attrecord.Seed.row;
import static kd.wtc.wtte.formplugin.web.attrecord.Seed.save;
import static kd.wtc.wtte.formplugin.web.attrecord.Seed.set;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.Store;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtte.formplugin.web.attrecord.Seed;

/**
 * The store the quota line tests share: an org, a person's attendance file (its business id is its id) on a
 * quota scheme from 2026 whose rule grants the annual-leave type over the 2026 period of a yearly cycle, used
 * until three months after it.
 */
final class QuotaLineSeed {
    final long org;
    final long otherOrg;
    final long file;
    final long annual;
    /**
     * Four distinct items, so a test can tell whether a value came from the generation config's
     * own item, the use config's usable or used item, or the overdraw config's item.
     */
    final long ownItem;
    final long usableItem;
    final long usedItem;
    final long overdrawItem;
    final long cycle;

    QuotaLineSeed() {
        // Clearing first keeps records from an earlier seed out of this seed's queries.
        Store.clear();
        org = save("bos_org", "name", "总部").getLong("id");
        otherOrg = save("bos_org", "name", "分部").getLong("id");
        DynamicObject tag = save("wtbd_attendtag", "attendstatus", "1");
        DynamicObject fileRow = save("wtp_attfilebase", "number", "F001", "textname", "张三", "org", org,
                "employee", Store.reference("hrpi_employee", 7L), "atttag", tag, "startdate", date("2025-06-01"),
                "iscurrentversion", true, "usablestatus", "1", "wtteinfo", row("wtteinfo", "storageto", date("2026-01-31")));
        // The id exists only once the row is saved, so boid is set from it afterwards.
        file = fileRow.getLong("id");
        set(fileRow, "boid", file);
        annual = save("wtp_qttype", "name", "年假").getLong("id");
        ownItem = save("wtbd_attitem", "name", "年假享有").getLong("id");
        usableItem = save("wtbd_attitem", "name", "年假可用").getLong("id");
        usedItem = save("wtbd_attitem", "name", "年假已用").getLong("id");
        overdrawItem = save("wtbd_attitem", "name", "年假透支").getLong("id");
        cycle = save("wtbd_cycset", "entryentity", entries(row("period", "periodnum", 1,
                "startdate", date("2026-01-01"), "enddate", date("2026-12-31")))).getLong("id");
        DynamicObject genConfig = save("wtp_qtgenconfig", "periodcircle", ref("wtbd_cycset", cycle),
                "ownvalue", ref("wtbd_attitem", ownItem));
        DynamicObject useConfig = save("wtp_qtuseconfig", "usablevalue", ref("wtbd_attitem", usableItem),
                "useduration", ref("wtbd_attitem", usedItem), "usemonths", 3);
        DynamicObject overdraw = save("wtp_qtoverdraw", "odvalue", ref("wtbd_attitem", overdrawItem));
        // The rule starts on the cycle's first day and runs far past the test data, so every date
        // the tests use falls within it.
        DynamicObject rule = save("wtp_qtrule", "bsed", date("2026-01-01"), "bsled", date("2099-12-31"),
                "entryentity", entries(row("entry", "qttype", ref("wtp_qttype", annual), "qtgenconfig", genConfig,
                        "qtuseconfig", useConfig, "qtoverdraw", overdraw)));
        Seed.quotaSchedule(file, rule);
    }

    static Date date(String text) {
        return Seed.day(text);
    }

    static DynamicObject ref(String entity, long id) {
        return Store.reference(entity, id);
    }

    /**
     * Adds the rows to one collection in argument order; no rows give an empty collection.
     */
    static DynamicObjectCollection entries(DynamicObject... rows) {
        DynamicObjectCollection entries = new DynamicObjectCollection();
        for (DynamicObject entry : rows) {
            entries.add(entry);
        }
        return entries;
    }

    /**
     * Reads the file back by its id through the HR service helper rather than reusing the saved
     * row.
     */
    DynamicObject fileRow() {
        return new HRBaseServiceHelper("wtp_attfilebase").queryOne(file);
    }
}
