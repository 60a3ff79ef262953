// Stand-in for the host platform's list view. Its static open is the host's part for lists: it attaches
// the list plug-ins that the metadata names, fires setFilter, beforeCreateListDataProvider and
// setEnableCustomSum, then loads the first page of rows from the data provider.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.EnableCustomSumEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;

public class ListView extends FormView implements IListView {
    private static final int PAGE_SIZE = 100;

    private final List<String> columns;
    private final List<QFilter> filters = new ArrayList<>();
    private boolean enableCustomSum;
    private DynamicObjectCollection data;
    private Object focusRowPkId;
    private ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();

    protected ListView(ListShowParameter parameter, List<String> columns) {
        super(parameter, parameter.getBillFormId());
        this.columns = columns;
    }

    /**
     * Host's part: opens the list of the parameter's entity with the columns it shows and the plug-ins that
     * the metadata names for its list form id, or for the entity's list ("entity.list") without one.
     */
    public static ListView openList(ListShowParameter parameter, String... columns) {
        ListView view = new ListView(parameter, Arrays.asList(columns));
        view.start();
        return view;
    }

    @Override
    protected String getMetadataKey() {
        String formId = getFormShowParameter().getFormId();
        return formId == null || "bos_list".equals(formId) ? getBillFormId() + ".list" : formId;
    }

    @Override
    protected void load() {
        // A refresh loads again from the filters the plug-ins set anew.
        filters.clear();
        SetFilterEvent filterEvent = new SetFilterEvent(filters);
        BeforeCreateListDataProviderArgs providerArgs = new BeforeCreateListDataProviderArgs();
        // The list sums its columns unless a plug-in turns it off.
        EnableCustomSumEvent sumEvent = new EnableCustomSumEvent(true);
        List<AbstractListPlugin> listPlugins = getPlugins().stream().filter(AbstractListPlugin.class::isInstance)
                .map(AbstractListPlugin.class::cast).collect(Collectors.toList());
        listPlugins.forEach(p -> p.setFilter(filterEvent));
        listPlugins.forEach(p -> p.beforeCreateListDataProvider(providerArgs));
        listPlugins.forEach(p -> p.setEnableCustomSum(sumEvent));
        enableCustomSum = sumEvent.isEnableCustomSum();
        ListDataProvider provider = providerArgs.getListDataProvider() == null ? new ListDataProvider()
                : providerArgs.getListDataProvider();
        provider.setEntityType(new DynamicObjectType(getBillFormId()));
        List<ListField> fields = new ArrayList<>();
        columns.forEach(column -> fields.add(new ListField(column)));
        provider.setListFields(fields);
        provider.setQFilters(filters);
        provider.setOrderBy(filterEvent.getOrderBy());
        data = provider.getData(0, PAGE_SIZE);
    }

    /** Host's part: the user clicks the hyperlink of a field in a row of the page. */
    public void clickHyperLink(int rowIndex, String fieldName) {
        focusRowPkId = data.get(rowIndex).getPkValue();
        HyperLinkClickArgs args = new HyperLinkClickArgs(new BillListHyperLinkClickEvent(fieldName, rowIndex,
                new ListSelectedRow(focusRowPkId)));
        getPlugins().stream().filter(AbstractListPlugin.class::isInstance)
                .forEach(p -> ((AbstractListPlugin) p).billListHyperLinkClick(args));
    }

    /** Host's part: the user selects these rows of the page (none clears the selection). */
    public void selectRows(int... rowIndexes) {
        selectedRows = new ListSelectedRowCollection();
        Arrays.stream(rowIndexes).forEach(i -> selectedRows.add(new ListSelectedRow(data.get(i).getPkValue())));
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    @Override
    protected ListSelectedRowCollection getListSelectedData() {
        return selectedRows;
    }

    @Override
    public Object getFocusRowPkId() {
        return focusRowPkId;
    }

    public boolean isEnableCustomSum() {
        return enableCustomSum;
    }

    /** The rows of the page the provider gave. */
    public DynamicObjectCollection getListData() {
        return data;
    }

    @Override
    public String getBillFormId() {
        return ((ListShowParameter) getFormShowParameter()).getBillFormId();
    }
}
