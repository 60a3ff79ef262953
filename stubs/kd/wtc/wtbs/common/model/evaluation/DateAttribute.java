// Stand-in for the platform's date attributes of a shift day.
package kd.wtc.wtbs.common.model.evaluation;

import kd.bos.dataentity.resource.ResManager;

public enum DateAttribute {
    WORKDAY("1", "工作日"), OFFDAY("2", "休息日"), HOLIDAY("3", "节假日");

    private final String code;
    private final String name;

    DateAttribute(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getName() {
        return ResManager.loadKDString(name, "DateAttribute_" + code, "wtc-wtbs-common");
    }

    /** The attribute of the code, or null. */
    public static DateAttribute of(String code) {
        for (DateAttribute attribute : values()) {
            if (attribute.code.equals(code)) {
                return attribute;
            }
        }
        return null;
    }
}
