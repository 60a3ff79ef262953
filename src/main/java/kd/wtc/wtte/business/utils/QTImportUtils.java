/*
 * Builds the vertical detail records (wtte_quotadetail) of a quota line: one for its own value and
 * one for its usable value. Each takes a new global id, points back to the line through bid, copies
 * the line's file, type, cycle period, dates and source, and holds the value under the attendance
 * item that the generation component names for it. The caller saves them with the line.
 */
package kd.wtc.wtte.business.utils;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetailComponent;
import kd.wtc.wtte.common.enums.QuotaDetailEnum;

public final class QTImportUtils {
    private QTImportUtils() {
    }

    public static DynamicObject genOwnValueVerticalDetail(QTLineDetail lineDetail, QTLineDetailComponent component) {
        return genVerticalDetail(lineDetail, QuotaDetailEnum.OWN, component.getOwnValueItemId(), lineDetail.getOwnValue());
    }

    public static DynamicObject genUsableValueVerticalDetail(QTLineDetail lineDetail, QTLineDetailComponent component) {
        return genVerticalDetail(lineDetail, QuotaDetailEnum.USABLE, component.getUsableValueItemId(),
                lineDetail.getUsableValue());
    }

    private static DynamicObject genVerticalDetail(QTLineDetail lineDetail, QuotaDetailEnum kind, Long attItemId,
            BigDecimal value) {
        DynamicObject detail = new HRBaseServiceHelper("wtte_quotadetail").generateEmptyDynamicObject();
        detail.set("id", DB.genGlobalLongId());
        detail.set("bid", lineDetail.getId());
        detail.set("type", kind.getType());
        detail.set("attfileid", lineDetail.getAttFileBoId());
        detail.set("attfilevid", lineDetail.getAttFileVid());
        detail.set("qttypeid", lineDetail.getQtTypeId());
        detail.set("periodcircleid", lineDetail.getpCycleId());
        detail.set("periodnum", lineDetail.getPeriodNum());
        detail.set("genstartdate", lineDetail.getGenStartDate());
        detail.set("genenddate", lineDetail.getGenEndDate());
        detail.set("usestartdate", lineDetail.getUseStartDate());
        detail.set("useenddate", lineDetail.getUseEndDate());
        detail.set("source", lineDetail.getSource());
        detail.set("attitemvid", attItemId);
        detail.set("attitemvalue", value);
        detail.set("creator", RequestContext.get().getCurrUserId());
        detail.set("gentime", new Date());
        return detail;
    }
}
