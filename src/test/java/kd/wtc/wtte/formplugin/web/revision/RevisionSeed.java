/*
 * Builds an in-memory fixture for revision tests. The constructor empties the store and saves an
 * organisation, one current file version, its state row and three attendance items, keeping their
 * ids in fields. The static helpers either fill a new entry row through a data model, the way a
 * user would, or build imported-row maps that refer to the file and items by number.
 */
package kd.wtc.wtte.formplugin.web.revision;

import static kd.wtc.wtte.formplugin.web.attrecord.Seed.save;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.host.Store;
import kd.wtc.wtte.formplugin.web.attrecord.Seed;

/** An organisation, its file F001 (boid 501) sealed to January 2026, and attendance items A01..A03. */
class RevisionSeed {
    /**
     * Used as both the id and the business id of the file version, so rows that set the file to
     * this value point at the saved version.
     */
    static final long FILE = 501L;
    final long org;
    final long a01;
    final long a02;
    final long a03;

    RevisionSeed() {
        // Cleared first so ids and rows from an earlier test cannot leak into this fixture.
        Store.clear();
        org = save("bos_org", "name", "总部").getLong("id");
        save("wtp_attfilebase", "id", FILE, "boid", FILE, "number", "F001", "usablestatus", "0", "org", org,
                "iscurrentversion", true, "bsed", date("2020-01-01"), "bsled", date("2999-12-31"));
        save("wtp_attstateinfo", "attfilebo", FILE, "storageto", date("2026-01-31"));
        a01 = item("A01", "hour", "1");
        a02 = item("A02", "hour", "1");
        a03 = item("A03", "day", "3");
    }

    /**
     * The business id is the number's string hash; for example "A01" gives 64002 and "A02" gives
     * 64003, so each item here gets its own business id.
     */
    static long item(String number, String unit, String type) {
        return save("wtbd_attitem", "number", number, "boid", (long) number.hashCode(), "unit", unit,
                "itemtype", type, "issave", true, "enable", "1", "isorginattitem", false, "iscurrentversion", true,
                "bsed", date("2020-01-01"), "bsled", date("2999-12-31"), "isdaydetail", true)
                .getLong("id");
    }

    static Date date(String text) {
        return Seed.day(text);
    }

    /** The user adds an entry row and fills its date, file, item and the other pairs in turn. */
    static int addRow(IDataModel model, String date, long item, Object... pairs) {
        int row = model.createNewEntryRow("entryentity");
        // The new row is made current before its fields are set, so each value is written to the
        // row a user would be editing.
        model.setEntryCurrentRowIndex("entryentity", row);
        model.setValue("datefield", date(date), row);
        model.setValue("attfilebase", FILE, row);
        model.setValue("attitem", item, row);
        // Pairs are read as a field name followed by its value; an odd count would index past the
        // end and throw.
        for (int i = 0; i < pairs.length; i += 2) {
            model.setValue((String) pairs[i], pairs[i + 1], row);
        }
        return row;
    }

    /** An imported entry row: the file and items by number, the row's dates and value. */
    static Map<String, Object> imported(String item, String start, String end, Object value, Object... pairs) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("attfilebase", number("F001"));
        row.put("attitem", number(item));
        // A null start date stays null rather than being converted, while the end date is always
        // passed through the date helper.
        row.put("startdate", start == null ? null : date(start));
        row.put("enddate", date(end));
        row.put("value", value);
        for (int i = 0; i < pairs.length; i += 2) {
            row.put((String) pairs[i], pairs[i + 1]);
        }
        return row;
    }

    static Map<String, Object> number(String number) {
        Map<String, Object> reference = new LinkedHashMap<>();
        reference.put("number", number);
        return reference;
    }
}
