package kd.wtc.wtte.formplugin.web.attrecord;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.host.Store;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Seeds the store for the tests, opens their bills and reads and picks from their lists. */
public final class Seed {
    private Seed() {
    }

    /** Saves a row of the entity with the fields given as name, value pairs. */
    public static DynamicObject save(String entity, Object... fieldsAndValues) {
        DynamicObject row = row(entity, fieldsAndValues);
        new HRBaseServiceHelper(entity).saveOne(row);
        return row;
    }

    /** Sets the field of a saved row and saves the row again. */
    public static void set(DynamicObject row, String field, Object value) {
        row.set(field, value);
        Store.save(row);
    }

    /** Gives the quota rule its id as business id and puts the file on a quota scheme of the rule from 2026 on. */
    public static void quotaSchedule(long fileBoId, DynamicObject rule) {
        set(rule, "boid", rule.getLong("id"));
        DynamicObject scheme = save("wtp_qtscheme", "bsed", day("2026-01-01"), "bsled", day("2099-12-31"), "rule", rule);
        set(scheme, "boid", scheme.getLong("id"));
        save("wtp_attfileschedule", "attfilebo", fileBoId, "startdate", day("2026-01-01"), "enddate", day("2099-12-31"),
                "qtscheme", scheme.getLong("id"));
    }

    /** A row of the type, not saved, with the fields given as name, value pairs. */
    public static DynamicObject row(String type, Object... fieldsAndValues) {
        DynamicObject row = new DynamicObject(new DynamicObjectType(type));
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            row.set((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        return row;
    }

    /** Opens the bill as its list would, for the organisation chosen there (none for 0). */
    public static FormView open(String formId, long orgId) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        if (orgId != 0L) {
            parameter.setCustomParam("SELECT_ORG_ID", String.valueOf(orgId));
        }
        return FormView.open(parameter);
    }

    /** The view of the form the view showed last. */
    public static FormView lastShown(FormView view) {
        List<FormShowParameter> shown = view.getShownForms();
        return (FormView) view.getView(shown.get(shown.size() - 1).getPageId());
    }

    /** The message the view showed last. */
    public static String lastMessage(FormView view) {
        List<String> messages = view.getShownMessages();
        return messages.get(messages.size() - 1);
    }

    /** The user picks the listed rows of the numbers, which go back to the picker's parent, and closes the picker. */
    public static ListView pick(ListView picker, String... numbers) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        picker.getListData().stream().filter(r -> Arrays.asList(numbers).contains(r.getString("number")))
                .forEach(r -> rows.add(new ListSelectedRow(r.getPkValue())));
        picker.returnDataToParent(rows);
        picker.close();
        return picker;
    }

    /** The numbers of the rows the list shows, in order. */
    public static List<String> numbers(ListView list) {
        return list.getListData().stream().map(r -> r.getString("number")).collect(Collectors.toList());
    }

    public static Date day(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(text, e);
        }
    }

    /** An attendance-file version that names the group, dependency, location and place. */
    public static DynamicObject attFileVersion(String personName) {
        return save("wtp_attfilebase", "textname", personName, "empgroup", save("bd_group", "name", "Team A"),
                "dependency", save("bd_dep", "name", "Plant 2"), "agreedlocation", save("bd_loc", "name", "North gate"),
                "workplace", save("bd_place", "name", "Line 4"));
    }
}
