package kd.wtc.wtte.formplugin.web.qtcal;

import java.sql.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtte.formplugin.web.attrecord.Seed;

/** The store the quota calculation tests share: user 1, quota tasks and their calculation records. */
final class QTCalSeed {
    static final HRBaseServiceHelper TASKS = new HRBaseServiceHelper("wtte_qttietask");

    private QTCalSeed() {
    }

    static void clear() {
        Store.clear();
        RequestContext.get().setCurrUserId(1L);
    }

    static long save(String entity, Object... fieldsAndValues) {
        return (Long) Seed.save(entity, fieldsAndValues).getPkValue();
    }

    /** A task with its file counts (run, succeeded, failed, not run) and its record, which shares its id. */
    static long record(String entity, String version, String startDate, long creator, String status, long plan) {
        long taskId = save("wtte_qttietask", "version", version, "startdate", Date.valueOf(startDate),
                "creator", creator, "taskstatus", status, "totalattfile", 10, "runattfile", 9,
                "succeedattfile", 7, "failedattfile", 2, "notrunattfile", 1, "timecost", 5000L);
        save(entity, "id", taskId, "taskid", taskId, "version", version, "creator", creator,
                "tietaskstatus", status, "planid", plan, "computingbillid", 0L);
        return taskId;
    }

    static ListView open(String entity) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(entity);
        return ListView.openList(parameter, "version", "cost", "totaskpage");
    }

    /** The request parameters of the last task submitted. */
    static Map<?, ?> lastParams() {
        DynamicObject[] tasks = TASKS.loadDynamicObjectArray(new QFilter[0]);
        return (Map<?, ?>) tasks[tasks.length - 1].get("params");
    }
}
