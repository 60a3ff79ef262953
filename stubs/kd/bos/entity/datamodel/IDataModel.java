// Stand-in for the host platform's form data model: the data entity a form edits, with its entry rows.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IDataModel {
    DynamicObject getDataEntity();

    Object getValue(String name);

    void setValue(String name, Object value);

    void setDataChanged(boolean dataChanged);

    void updateCache();

    DynamicObject getDataEntity(boolean includeEntry);

    void setValue(String name, Object value, int rowIndex);

    DynamicObjectCollection getEntryEntity(String entryKey);

    void deleteEntryRow(String entryKey, int rowIndex);

    void deleteEntryData(String entryKey);

    int createNewEntryRow(String entryKey);

    int[] batchCreateNewEntryRow(String entryKey, int count);

    int getEntryCurrentRowIndex(String entryKey);

    void setEntryCurrentRowIndex(String entryKey, int rowIndex);

    void beginInit();

    void endInit();
}
