/*
 * Rounds each list row's valuelong to the precision set on its accumulation item version, and adds
 * a valuelongstr property holding the plain-text form. getData takes the page from the parent
 * provider, adds the extra property once through the first row's entity type, then formats every
 * row.
 */
package kd.wtc.wtte.formplugin.web.accmt;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.mvc.list.ListDataProvider;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;

/**
 * 累计期间数据修正，对应累计项目精度
 */
public class AccmtPeriodListProvider extends ListDataProvider {

    public AccmtPeriodListProvider() {
        super();
    }

    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection data = super.getData(start, limit);
        if (data.isEmpty()) {
            return data;
        }
        Optional<?> first = WTCCollectionIndexUtil.getEleFromList(data, 0);
        DynamicObject firstRow = null;
        if (first.isPresent()) {
            firstRow = (DynamicObject) first.get();
        }

        if (firstRow == null) {
            return data;
        }
        DynamicSimpleProperty prop = new DynamicSimpleProperty();
        prop.setName("valuelongstr");// 属性名
        // The property is added to the entity type, not to a row. The later row.set calls on
        // valuelongstr rely on every row of the page sharing this type.
        firstRow.getDataEntityType().getProperties().add(prop);

        for (DynamicObject row : data) {
            getFormatValue(row);
        }
        return data;
    }

    /**
     * Rows whose type has no attitemvid property are left unchanged.
     */
    private void getFormatValue(DynamicObject row) {
        if (row.getDataEntityType().getProperties().containsKey("attitemvid")) {
            int dataAccuracy = row.getInt("attitemvid.dataaccuracy");
            String precisionTail = row.getString("attitemvid.precisiontail");
            BigDecimal valueLong = row.getBigDecimal("valuelong");
            int roundingMode = 4;
            // precisiontail selects a RoundingMode by its int value. "1" and unknown values give 4
            // (HALF_UP), "2" gives 1 (DOWN), and "3" gives 0 (UP). A null precisiontail throws
            // NullPointerException in this switch.
            switch (precisionTail) {
                case "1":
                    roundingMode = 4;
                    break;
                case "2":
                    roundingMode = 1;
                    break;
                case "3":
                    roundingMode = 0;
                    break;
                default:
                    break;
            }
            // With a dataaccuracy of 2, the value 1.234 becomes 1.23 under HALF_UP or DOWN and
            // 1.24 under UP. A null valuelong throws here.
            BigDecimal value = valueLong.setScale(dataAccuracy, RoundingMode.valueOf(roundingMode));

            row.set("valuelong", value);
            row.set("valuelongstr", value.toPlainString());
        }
    }
}
