// Stand-in for the platform's quota pool: the line details of one attendance file and quota type.
package kd.wtc.wtp.business.cumulate.calculate.model.result;

import java.util.ArrayList;
import java.util.List;

import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

public class QTPool {
    private final long attFileBoId;
    private final long qtTypeId;
    private final List<QTLineDetail> lineDetailList = new ArrayList<>();

    public QTPool(long attFileBoId, long qtTypeId) {
        this.attFileBoId = attFileBoId;
        this.qtTypeId = qtTypeId;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public long getQtTypeId() {
        return qtTypeId;
    }

    public List<QTLineDetail> getLineDetailList() {
        return lineDetailList;
    }
}
