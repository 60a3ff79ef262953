// Stand-in for the host platform's bill data model: the form data model of a bill.
package kd.bos.mvc.bill;

import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.form.FormView;

public class BillModel extends FormDataModel {
    public BillModel(FormView view, String entityName) {
        super(view, entityName);
    }
}
