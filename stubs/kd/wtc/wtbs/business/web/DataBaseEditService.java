// Stand-in for the platform's show-parameter factory: a form or a list of an entity, shown as given.
package kd.wtc.wtbs.business.web;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public final class DataBaseEditService {
    private DataBaseEditService() {
    }

    /** The list of the entity, opened with the filter when one is given. */
    public static ListShowParameter getListShowParameter(String entity, QFilter filter, ShowType showType) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(entity);
        if (filter != null) {
            parameter.getListFilterParameter().setFilter(filter);
        }
        parameter.getOpenStyle().setShowType(showType);
        return parameter;
    }

    public static FormShowParameter getFormShowParameter(String formId, ShowType showType) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(showType);
        return parameter;
    }
}
