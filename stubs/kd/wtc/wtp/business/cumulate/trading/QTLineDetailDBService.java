// Stand-in for the platform's quota line-detail data service: saves and loads the line details
// (wtp_qtlinedetail) of the store, and reads them into quota pools.
package kd.wtc.wtp.business.cumulate.trading;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtp.business.cumulate.calculate.model.result.QTPool;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

public final class QTLineDetailDBService {
    public static final HRBaseServiceHelper lineDetailDao = new HRBaseServiceHelper("wtp_qtlinedetail");

    private QTLineDetailDBService() {
    }

    /** Writes the line as a row of its id, created and modified now by the current user. */
    public static void saveLineDetail(QTLineDetail lineDetail) {
        DynamicObject row = lineDetailDao.generateEmptyDynamicObject();
        row.set("id", lineDetail.getId());
        row.set("number", lineDetail.getNumber());
        row.set("org", lineDetail.getOrgId());
        row.set("attfilebo", lineDetail.getAttFileBoId());
        row.set("attfileid", lineDetail.getAttFileVid());
        row.set("employee", lineDetail.getEmployeeId());
        row.set("qttype", lineDetail.getQtTypeId());
        row.set("periodcircleid", lineDetail.getpCycleId());
        row.set("periodnum", lineDetail.getPeriodNum());
        row.set("genstartdate", lineDetail.getGenStartDate());
        row.set("genenddate", lineDetail.getGenEndDate());
        row.set("usestartdate", lineDetail.getUseStartDate());
        row.set("useenddate", lineDetail.getUseEndDate());
        row.set("source", lineDetail.getSource());
        row.set("genvalue", lineDetail.getGenValue());
        row.set("ownvalue", lineDetail.getOwnValue());
        row.set("usablevalue", lineDetail.getUsableValue());
        row.set("ownvalueid", lineDetail.getOwnValueId());
        row.set("usablevalueid", lineDetail.getUsableValueId());
        row.set("isdpconvert", lineDetail.isDpConvert());
        row.set("creator", RequestContext.get().getCurrUserId());
        Date now = new Date();
        row.set("createtime", now);
        row.set("modifytime", now);
        lineDetailDao.saveOne(row);
    }

    /** The line details of the ids, by id. */
    public static Map<Long, DynamicObject> loadLineDetailDyn(List<Long> ids) {
        Map<Long, DynamicObject> lines = new LinkedHashMap<>();
        for (DynamicObject line : lineDetailDao.loadDynamicObjectArray(new QFilter("id", "in", ids).toArray())) {
            lines.put(line.getLong("id"), line);
        }
        return lines;
    }

    /**
     * The line details of the file and quota types that pass the filter, with the fields; a start or end date
     * given keeps those whose generation period reaches it.
     */
    public static List<DynamicObject> queryLineDetail(String fields, Long attFileBoId, List<Long> qtTypeIds,
            Date startDate, Date endDate, QFilter filter) {
        List<QFilter> filters = new ArrayList<>(Arrays.asList(new QFilter("attfilebo", "=", attFileBoId),
                new QFilter("qttype", "in", qtTypeIds), filter));
        if (startDate != null) {
            filters.add(new QFilter("genenddate", ">=", startDate));
        }
        if (endDate != null) {
            filters.add(new QFilter("genstartdate", "<=", endDate));
        }
        return Arrays.asList(lineDetailDao.query(fields, filters.toArray(new QFilter[0])));
    }

    /**
     * The pools of the given file boids and quota types, one per file and type that has a line detail
     * passing the filter, in the order of their first line detail.
     */
    public static List<QTPool> loadPoolBatch(List<Long> attFileBoIds, List<Long> qtTypeIds, QFilter filter) {
        QFilter poolFilter = new QFilter("attfilebo", "in", attFileBoIds).and(new QFilter("qttype", "in", qtTypeIds));
        Map<List<Long>, QTPool> pools = new LinkedHashMap<>();
        for (DynamicObject row : lineDetailDao.query(new QFilter[]{poolFilter, filter})) {
            QTLineDetail detail = toLineDetail(row);
            List<Long> key = Arrays.asList(detail.getAttFileBoId(), detail.getQtTypeId());
            pools.computeIfAbsent(key, k -> new QTPool(k.get(0), k.get(1))).getLineDetailList().add(detail);
        }
        return new ArrayList<>(pools.values());
    }

    private static QTLineDetail toLineDetail(DynamicObject row) {
        QTLineDetail detail = new QTLineDetail();
        detail.setId(row.getLong("id"));
        detail.setBid(row.getLong("bid"));
        detail.setNumber(row.getString("number"));
        detail.setOrgId(row.getLong("org"));
        detail.setAttFileBoId(row.getLong("attfilebo"));
        detail.setQtTypeId(row.getLong("qttype"));
        detail.setpCycleId(row.getLong("periodcircleid"));
        detail.setPeriodNum(row.getInt("periodnum"));
        detail.setSource(row.getString("source"));
        detail.setCrossEnddate(row.getBoolean("genvalueid.crossenddate"));
        detail.setGenStartDate(row.getDate("genstartdate"));
        detail.setGenEndDate(row.getDate("genenddate"));
        detail.setUseStartDate(row.getDate("usestartdate"));
        detail.setUseEndDate(row.getDate("useenddate"));
        return detail;
    }
}
