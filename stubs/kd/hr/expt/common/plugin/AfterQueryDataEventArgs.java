// Stand-in for the host platform's event fired after an export queried its rows: the rows to be written.
package kd.hr.expt.common.plugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class AfterQueryDataEventArgs {
    private final List<DynamicObject> dataList;

    public AfterQueryDataEventArgs(List<DynamicObject> dataList) {
        this.dataList = dataList;
    }

    public List<DynamicObject> getDataList() {
        return dataList;
    }
}
