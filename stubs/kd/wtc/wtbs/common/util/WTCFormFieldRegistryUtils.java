// Stand-in for the platform's list-field registry: makes sure a list fetches the given fields.
package kd.wtc.wtbs.common.util;

import java.util.List;

import kd.bos.entity.datamodel.ListField;

public final class WTCFormFieldRegistryUtils {
    private WTCFormFieldRegistryUtils() {
    }

    /** Adds a field of the entity for each name the list does not fetch yet. */
    public static void registerFormField(List<ListField> listFields, String entityName, String[] fieldNames) {
        for (String fieldName : fieldNames) {
            if (listFields.stream().noneMatch(f -> fieldName.equals(f.getFieldName()))) {
                ListField field = new ListField(fieldName);
                field.setEntityName(entityName);
                listFields.add(field);
            }
        }
    }
}
