// Stand-in for the host platform's event fired before an export writes its rows: the rows to be written.
package kd.hr.expt.common.plugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class BeforeWriteDataEventArgs {
    private final List<DynamicObject> dataList;

    public BeforeWriteDataEventArgs(List<DynamicObject> dataList) {
        this.dataList = dataList;
    }

    public List<DynamicObject> getDataList() {
        return dataList;
    }
}
