// Stand-in for the host platform's list view: the members the plug-ins call.
package kd.bos.list;

import java.util.List;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

public interface IListView extends IFormView {
    String getBillFormId();

    Object getFocusRowPkId();

    ListSelectedRowCollection getSelectedRows();

    List<Long> getSelectedMainOrgIds();

    void refresh();
}
