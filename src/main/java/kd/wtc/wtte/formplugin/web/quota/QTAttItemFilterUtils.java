/*
 * Filters and checks the attendance items that a quota carry-over adjustment names (its expiry and
 * carry-over duration items, wtbd_attitem). An item may be chosen once it has taken effect: its
 * first effective date (firstbsed) lies on or before the date the adjustment works from, the use
 * end date of the chosen quota detail (bsed). The save check repeats this for the items the
 * current carry-over mode requires.
 */
package kd.wtc.wtte.formplugin.web.quota;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;

public final class QTAttItemFilterUtils {
    private QTAttItemFilterUtils() {
    }

    /**
     * The attendance items that have taken effect by the date.
     */
    public static QFilter getQTConfigItemFilter(Date date) {
        return new QFilter("firstbsed", "<=", date);
    }

    /**
     * The error text for the first of the controls whose chosen item takes effect only after the
     * entity's bsed, or null when each chosen item has taken effect by then (or none is chosen).
     */
    public static String checkFirstBSED(DynamicObject dataEntity, QTControlInfo[] controls) {
        Date bsed = dataEntity.getDate("bsed");
        for (QTControlInfo control : controls) {
            DynamicObject item = dataEntity.getDynamicObject(control.getKey());
            Date firstBsed = item == null ? null : item.getDate("firstbsed");
            if (bsed != null && firstBsed != null && firstBsed.after(bsed)) {
                return ResManager.loadKDString("“{0}”所选考勤项目在定额明细的累计有效结束日期尚未生效。",
                        "QTAttItemFilterUtils_0", "wtc-wtte-formplugin", new Object[]{control.getName()});
            }
        }
        return null;
    }

    /**
     * A field of the form holding an attendance item, with its label for error texts.
     */
    public static final class QTControlInfo {
        private final String key;
        private final String name;

        public QTControlInfo(String key, String name) {
            this.key = key;
            this.name = name;
        }

        public String getKey() {
            return key;
        }

        public String getName() {
            return name;
        }
    }
}
