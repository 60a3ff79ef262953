// The one short example: seeds a few period-total rows with their attendance items, opens the
// period-total list, which loads AttPeriodTotalList, through the host's part and prints the rows it got.

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Builds an attendance-file version whose employee group, dependency, agreed location and
 * workplace are named references, and saves one period-total base pointing at it. It then saves
 * three detail rows under that base, each with its own item, precision settings and value, and
 * prints one line per listed row.
 */
public final class PeriodTotalExample {
    private PeriodTotalExample() {
    }

    public static void main(String[] args) {
        DynamicObject version = new HRBaseServiceHelper("hrpi_attfile").generateEmptyDynamicObject();
        version.set("empgroup", named("Assembly team"));
        version.set("dependency", named("Plant 2"));
        version.set("agreedlocation", named("North gate"));
        version.set("workplace", named("Line 4"));
        HRBaseServiceHelper baseHelper = new HRBaseServiceHelper("wtte_atttotalbasehis");
        DynamicObject base = baseHelper.generateEmptyDynamicObject();
        base.set("attfilevid", version);
        // The base is saved before the loop, since every detail row points to it through attmain.
        baseHelper.saveOne(base);

        HRBaseServiceHelper detailHelper = new HRBaseServiceHelper("wtte_atttotaldetail");
        // Each row holds the item name, its dataaccuracy, its precisiontail and the value as text.
        Object[][] rows = {{"Overtime hours", 2, "2", "2.718"}, {"Late minutes", 0, "3", "12.2"},
            {"Leave days", 1, "1", "0.25"}};
        for (Object[] row : rows) {
            DynamicObject item = named((String) row[0]);
            item.set("dataaccuracy", row[1]);
            item.set("precisiontail", row[2]);
            DynamicObject detail = detailHelper.generateEmptyDynamicObject();
            detail.set("attmain", base);
            detail.set("attitemid", item);
            // Building from the string keeps the exact digits and scale, so "2.718" stays 2.718,
            // not a binary double approximation.
            detail.set("valuelong", new BigDecimal((String) row[3]));
            detailHelper.saveOne(detail);
        }

        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("wtte_atttotaldetail");
        ListView list = ListView.openList(parameter, "attmain");
        for (DynamicObject row : list.getListData()) {
            // Item name is left-aligned in 15 characters and the value right-aligned in 8;
            // toPlainString keeps any value out of exponent notation.
            System.out.printf("%-15s %8s  %s / %s / %s / %s%n", row.getString("attitemid.name"),
                    row.getBigDecimal("valuelong").toPlainString(), row.getString("empgroup"),
                    row.getString("dependency"), row.getString("agreedworkplace"), row.getString("workplace"));
        }
    }

    /**
     * Each call makes a new bd_reference object, not saved here, carrying only the name.
     */
    private static DynamicObject named(String name) {
        DynamicObject reference = new HRBaseServiceHelper("bd_reference").generateEmptyDynamicObject();
        reference.set("name", name);
        return reference;
    }
}
