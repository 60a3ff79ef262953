package kd.wtc.wtte.formplugin.web.quota;

import static kd.wtc.wtte.formplugin.web.attrecord.Seed.save;
import static kd.wtc.wtte.formplugin.web.quota.QuotaDetailSeed.date;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.wtc.wtte.formplugin.web.attrecord.Seed;

/**
 * The store the batch add tests share: an org, the annual-leave and parental-leave quota types and the
 * attendance files F001 to F006 (F002 on a quota rule without annual leave, F003 discarded, F005 started
 * after March 2026, F006 sealed to the end of March 2026), each listed by the batch page's file query too.
 */
final class QuotaBatchSeed {
    final long org;
    final long annual;

    QuotaBatchSeed() {
        Store.clear();
        org = save("bos_org", "name", "总部").getLong("id");
        annual = save("wtp_qttype", "number", "NJ", "name", "年假", "unit", "A", "specialtype", "B").getLong("id");
        save("wtp_qttype", "number", "CJ", "name", "产假", "specialtype", "A");
        file("F001", "张三", "0", "2025-01-01", null);
        long noRule = file("F002", "李四", "0", "2025-01-01", null);
        file("F003", "王五", "-1", "2025-01-01", null);
        file("F004", "赵六", "0", "2025-01-01", null);
        file("F005", "钱七", "0", "2026-06-01", null);
        file("F006", "孙八", "0", "2025-01-01", "2026-03-31");
        DynamicObject rule = save("wtp_qtrule", "bsed", date("2026-01-01"), "bsled", date("2099-12-31"));
        Seed.quotaSchedule(noRule, rule);
    }

    private static long file(String number, String name, String status, String start, String storageTo) {
        DynamicObject wtteInfo = Seed.row("wtteinfo", "storageto", storageTo == null ? null : date(storageTo));
        DynamicObject row = save("wtp_attfilebase", "number", number, "textname", name, "usablestatus", status,
                "startdate", date(start), "employee", Store.reference("hrpi_employee", 7L), "wtteinfo", wtteInfo);
        Seed.set(row, "boid", row.getLong("id"));
        save("wtte_qtaddaattfilequery", "id", row.getLong("id"), "number", number);
        return row.getLong("id");
    }

    /** A new quota detail add bill of the org. */
    FormView bill() {
        return Seed.open("wtte_quotadetailadd", org);
    }

    /** Adds on the batch page: its file picker opens, the user picks the files of the numbers and confirms. */
    static ListView pick(FormView batch, String... numbers) {
        batch.invokeOperation("add");
        return Seed.pick((ListView) Seed.lastShown(batch), numbers);
    }

    /** Fills the batch page: annual leave of 5 from the start, used between the dates. */
    void fill(FormView batch, String genStart, String useStart, String useEnd) {
        batch.getModel().setValue("genestartdate", date(genStart));
        batch.getModel().setValue("quotatype", annual);
        batch.getModel().setValue("value", new BigDecimal("5"));
        batch.getModel().setValue("usestartdate", date(useStart));
        batch.getModel().setValue("useenddate", date(useEnd));
    }
}
