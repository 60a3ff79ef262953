/*
 * Tests the list of people not yet calculated. version() seeds one attendance file version plus a
 * person row that shares its id. open() opens the list with a date window given as
 * first-entry-date filters and with two admin orgs passed as a custom parameter. The tests check
 * which rows fall inside the window, their order, the admin-org filter defaults and what the
 * calculate operation opens.
 */
package kd.wtc.wtte.formplugin.web.attcalculate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Date;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class NonCalPersonListTest {
    @Before
    public void setUp() {
        Store.clear();
    }

    /** A file version in force from bsed to bsled, calculated to accountTo, and its person row in the list. */
    private static long version(long boId, String bsed, String bsled, String accountTo, String empNumber) {
        // The file version is saved first, and its generated key becomes the person row's id,
        // tying each row to one version.
        DynamicObject file = new HRBaseServiceHelper("wtp_attfilebase").generateEmptyDynamicObject();
        file.set("boid", boId);
        file.set("bsed", Date.valueOf(bsed));
        file.set("bsled", Date.valueOf(bsled));
        // With accountTo null no calculation info is attached at all, so the file carries no
        // calculated-to date.
        if (accountTo != null) {
            DynamicObject info = new HRBaseServiceHelper("wtte_wtteinfo").generateEmptyDynamicObject();
            info.set("accountto", Date.valueOf(accountTo));
            file.set("wtteinfo", info);
        }
        long id = (Long) Store.save(file).getPkValue();
        DynamicObject employee = new HRBaseServiceHelper("hrpi_employee").generateEmptyDynamicObject();
        employee.set("empnumber", empNumber);
        DynamicObject person = new HRBaseServiceHelper("wtte_noncalperson").generateEmptyDynamicObject();
        person.set("id", id);
        person.set("boid", boId);
        person.set("iscurrentversion", true);
        person.set("employee", employee);
        Store.save(person);
        return id;
    }

    private static ListView open(String from, String to) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("wtte_noncalperson");
        parameter.setCustomParam("empposorgrel.adminorg.name", Arrays.asList(101L, 102L));
        // The window is half-open: from is included and to is not, and the upper bound arrives
        // joined to an id condition in one compound filter.
        parameter.getListFilterParameter().getQFilters().add(new QFilter("firstbsed", ">=", Date.valueOf(from)));
        parameter.getListFilterParameter().getQFilters().add(new QFilter("id", ">", 0)
                .and(new QFilter("firstbsed", "<", Date.valueOf(to))));
        return ListView.openList(parameter, "boid", "employee");
    }

    private static List<Object> ids(ListView list) {
        return list.getListData().stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
    }

    @Test
    public void theFirstEntryDatesListThePeopleOfFilesInForceAndNotCalculatedSinceByNumber() {
        // For the window Mar 1 to Apr 1, both versions of boid 11 are in force and stay listed,
        // E1's having been calculated only to Mar 15. Boid 12, calculated through Jun 30, drops
        // out, and boid 13 only starts on May 1, after the window.
        long second = version(11L, "2026-01-01", "2026-12-31", null, "E2");
        long first = version(11L, "2026-02-01", "2026-12-31", "2026-03-15", "E1");
        version(12L, "2026-01-01", "2026-12-31", "2026-06-30", "E3");
        version(13L, "2026-05-01", "2026-12-31", null, "E4");
        ListView list = open("2026-03-01", "2026-04-01");
        // Rows order by employee number, so E1's version comes before E2's even though it was
        // saved later.
        assertEquals(Arrays.asList(first, second), ids(list));
        FilterColumn adminOrg = list.getFilterColumns().stream()
                .filter(c -> c.getFieldName().equals("empposorgrel.adminorg.name")).findFirst().get();
        // The long org ids passed as a custom parameter must show up as string default values on
        // the admin-org filter column.
        assertEquals(Arrays.asList("101", "102"), adminOrg.getDefaultValues());
        // A refresh must reproduce the same rows in the same order.
        list.invokeOperation("refresh");
        assertEquals(Arrays.asList(first, second), ids(list));
    }

    @Test
    public void withoutAFileInForceTheListIsEmpty() {
        version(11L, "2026-01-01", "2026-12-31", null, "E1");
        // The only file ended on 2026-12-31, so no file is in force in a 2027 window.
        assertTrue(open("2027-03-01", "2027-04-01").getListData().isEmpty());
    }

    @Test
    public void calculateOpensTheTaskFormWithTheChosenPeople() {
        long person = version(11L, "2026-01-01", "2026-12-31", null, "E1");
        ListView list = open("2026-03-01", "2026-04-01");
        // Calculating with nothing selected only shows the tip, so the task form opened afterwards
        // is the first shown form.
        list.invokeOperation("calculate");
        assertEquals(Arrays.asList("tip: 未选择核算人员。"), list.getShownMessages());
        list.selectRows(0);
        list.invokeOperation("calculate");
        FormShowParameter shown = list.getShownForms().get(0);
        assertEquals("wtte_attcalculate", shown.getFormId());
        assertEquals(Arrays.asList(person), shown.getCustomParam("ids"));
        // The task form in turn opens a person form, passing the same ids under the key id.
        FormShowParameter people = ((FormView) list.getView(shown.getPageId())).getShownForms().get(0);
        assertEquals(Arrays.asList(person), (Collection<?>) people.getCustomParam("id"));
    }
}
