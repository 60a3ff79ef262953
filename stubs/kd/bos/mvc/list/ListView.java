// Stand-in for the host platform's list view. Its static open is the host's part for lists: it attaches the
// list plug-ins that the metadata names, fires beforeCreateListColumns, filterContainerInit (with the common
// filter columns the metadata names), setFilter, beforeCreateListDataProvider and setEnableCustomSum, then
// loads the first page of rows from the data provider, filtered by the filter columns' default values, in
// the list's order, and packages it (beforePackageData, packageData by cell). A hyperlink click that no
// plug-in cancels opens the row in its entity's bill form, if it has one; the exportlist operation writes
// the rows to an xlsx file.
package kd.bos.mvc.list;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.AfterQueryOfExportEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeExportFileEvent;
import kd.bos.form.events.BeforeQueryOfExportEvent;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.ExportFileEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerInitEvent;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SearchClickEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.host.Metadata;
import kd.bos.host.Store;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.ListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.EnableCustomSumEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;

public class ListView extends FormView implements IListView {
    private static final int PAGE_SIZE = 100;

    private final List<String> columns;
    private final List<IListColumn> listColumns = new ArrayList<>();
    private final List<QFilter> filters = new ArrayList<>();
    private final List<FilterColumn> filterColumns = new ArrayList<>();
    private final List<QFilter> containerFilters = new ArrayList<>();
    private final List<Map<String, Object>> packagedRows = new ArrayList<>();
    private SetFilterEvent filterEvent;
    private ListDataProvider provider;
    private boolean enableCustomSum;
    private DynamicObjectCollection data;
    private Object focusRowPkId;
    private ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private final List<Long> selectedMainOrgIds = new ArrayList<>();
    private final BillList billList = new BillList("billlistap");
    private File exportedFile;

    protected ListView(ListShowParameter parameter, List<String> columns) {
        super(parameter, parameter.getBillFormId());
        // A list opened without columns of its own, as a plug-in shows one, has those of its layout.
        this.columns = columns.isEmpty() ? Metadata.listColumns(getMetadataKey()) : columns;
        billList.setView(this);
    }

    /**
     * Host's part: opens the list of the parameter's entity with the columns it shows and the plug-ins that
     * the metadata names for its list form id, or for the entity's list ("entity.list") without one or under a
     * plain list form (bos_list, the borderless wtbs_rimlesslist).
     */
    public static ListView openList(ListShowParameter parameter, String... columns) {
        ListView view = new ListView(parameter, Arrays.asList(columns));
        view.start();
        return view;
    }

    @Override
    protected String getMetadataKey() {
        String formId = getFormShowParameter().getFormId();
        return formId == null || "bos_list".equals(formId) || "wtbs_rimlesslist".equals(formId)
                ? getBillFormId() + ".list" : formId;
    }

    @Override
    protected void load() {
        // A refresh loads again from the columns, filter container and filters the plug-ins set anew.
        filters.clear();
        listColumns.clear();
        filterColumns.clear();
        containerFilters.clear();
        QFilter listFilter = ((ListShowParameter) getFormShowParameter()).getListFilterParameter().getFilter();
        if (listFilter != null) {
            filters.add(listFilter);
        }
        filters.addAll(((ListShowParameter) getFormShowParameter()).getListFilterParameter().getQFilters());
        filterEvent = new SetFilterEvent(filters);
        BeforeCreateListDataProviderArgs providerArgs = new BeforeCreateListDataProviderArgs();
        // The list sums its columns unless a plug-in turns it off.
        EnableCustomSumEvent sumEvent = new EnableCustomSumEvent(true);
        columns.forEach(column -> listColumns.add(new ListColumn(column)));
        Metadata.filterFields(getMetadataKey()).forEach(field -> filterColumns.add(new CommonFilterColumn(field)));
        BeforeCreateListColumnsArgs columnsArgs = new BeforeCreateListColumnsArgs(listColumns);
        FilterContainerInitArgs initArgs = new FilterContainerInitArgs(new FilterContainerInitEvent(filterColumns));
        listPlugins().forEach(p -> p.beforeCreateListColumns(columnsArgs));
        listPlugins().forEach(p -> p.filterContainerInit(initArgs));
        for (FilterColumn column : filterColumns) {
            String defaultValue = ((CommonFilterColumn) column).getDefaultValue();
            if (defaultValue != null && !defaultValue.isEmpty()) {
                containerFilters.add(new QFilter(column.getFieldName(), "=", defaultValue));
            }
        }
        listPlugins().forEach(p -> p.setFilter(filterEvent));
        listPlugins().forEach(p -> p.beforeCreateListDataProvider(providerArgs));
        listPlugins().forEach(p -> p.setEnableCustomSum(sumEvent));
        enableCustomSum = sumEvent.isEnableCustomSum();
        provider = providerArgs.getListDataProvider() == null ? new ListDataProvider()
                : providerArgs.getListDataProvider();
        provider.setEntityType(new DynamicObjectType(getBillFormId()));
        List<ListField> fields = new ArrayList<>();
        columns.forEach(column -> fields.add(new ListField(column)));
        provider.setListFields(fields);
        provider.setOrderBy(filterEvent.getOrderBy());
        loadPage();
    }

    private List<AbstractListPlugin> listPlugins() {
        return getPlugins().stream().filter(AbstractListPlugin.class::isInstance)
                .map(AbstractListPlugin.class::cast).collect(Collectors.toList());
    }

    /**
     * The list's own filters (with those it was opened with), the main organisation's, the data
     * permission's and the filter container's.
     */
    private List<QFilter> queryFilters() {
        List<QFilter> all = new ArrayList<>(filters);
        all.add(filterEvent.getMainOrgQFilter());
        all.addAll(filterEvent.getDataPermQFilters());
        all.addAll(containerFilters);
        return all;
    }

    private void loadPage() {
        provider.setQFilters(queryFilters());
        data = provider.getData(0, PAGE_SIZE);
        List<AbstractListPlugin> plugins = listPlugins();
        plugins.forEach(p -> p.beforePackageData(new BeforePackageDataEvent(data)));
        packagedRows.clear();
        for (DynamicObject row : data) {
            Map<String, Object> packaged = new LinkedHashMap<>();
            for (String column : columns) {
                PackageDataEvent event = new PackageDataEvent(column, row, row.get(column));
                plugins.forEach(p -> p.packageData(event));
                packaged.put(column, event.getFormatValue());
            }
            packagedRows.add(packaged);
        }
    }

    /**
     * Host's part: the user searches with the filter container, one value list by field (an empty list or
     * an empty first value clears that field's filter). Fires filterContainerSearchClick, then reloads the
     * page filtered by the values given.
     */
    public void clickFilterSearch(Map<String, List<Object>> valuesByField) {
        List<Map<String, List<Object>>> customFilter = new ArrayList<>();
        containerFilters.clear();
        valuesByField.forEach((field, values) -> {
            Map<String, List<Object>> item = new HashMap<>();
            item.put("FieldName", Collections.singletonList(field));
            item.put("Value", values);
            customFilter.add(item);
            if (!values.isEmpty() && !"".equals(values.get(0))) {
                containerFilters.add(new QFilter(field, "in", values));
            }
        });
        Map<String, List<Map<String, List<Object>>>> filterValues = new HashMap<>();
        filterValues.put("customfilter", customFilter);
        FilterContainerSearchClickArgs args = new FilterContainerSearchClickArgs(new SearchClickEvent(filterValues));
        listPlugins().forEach(p -> p.filterContainerSearchClick(args));
        loadPage();
    }

    /** The host's own part of a list operation: refresh loads the rows again, exportlist exports them. */
    @Override
    protected void runOperation(String operateKey) {
        if ("refresh".equals(operateKey)) {
            load();
        } else if ("exportlist".equals(operateKey)) {
            exportFile();
        } else {
            super.runOperation(operateKey);
        }
    }

    /**
     * Writes the exported rows to an xlsx file named by beforeExportFile, a header row of the column keys
     * first, then fires afterExportFile with it.
     */
    private void exportFile() {
        BeforeExportFileEvent before = new BeforeExportFileEvent(this, getBillFormId());
        listPlugins().forEach(p -> p.beforeExportFile(before));
        DynamicObject[] rows = exportList();
        File file;
        try {
            file = new File(Files.createTempDirectory("export").toFile(), before.getFileName() + ".xlsx");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        try (XSSFWorkbook workbook = new XSSFWorkbook(); OutputStream out = new FileOutputStream(file)) {
            Sheet sheet = workbook.createSheet();
            Row header = sheet.createRow(0);
            for (int c = 0; c < listColumns.size(); c++) {
                header.createCell(c).setCellValue(listColumns.get(c).getListFieldKey());
            }
            for (int r = 0; r < rows.length; r++) {
                Row row = sheet.createRow(r + 1);
                for (int c = 0; c < listColumns.size(); c++) {
                    String value = rows[r].getString(listColumns.get(c).getListFieldKey());
                    row.createCell(c).setCellValue(value == null ? "" : value);
                }
            }
            workbook.write(out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        exportedFile = file;
        listPlugins().forEach(p -> p.afterExportFile(new ExportFileEvent(this, file)));
    }

    /** The file the last export wrote, or null. */
    public File getExportedFile() {
        return exportedFile;
    }

    /**
     * Host's part: the user clicks the hyperlink of a field in a row of the page. Unless a plug-in cancels
     * the click, the row opens in its entity's bill form, if it has one, after beforeShowBill.
     */
    public void clickHyperLink(int rowIndex, String fieldName) {
        focusRowPkId = data.get(rowIndex).getPkValue();
        HyperLinkClickArgs args = new HyperLinkClickArgs(
                new BillListHyperLinkClickEvent(fieldName, rowIndex, new ListSelectedRow(focusRowPkId)));
        listPlugins().forEach(p -> p.billListHyperLinkClick(args));
        String billForm = Metadata.billForm(getBillFormId());
        if (args.isCancel() || billForm == null) {
            return;
        }
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(billForm);
        parameter.setPkId(focusRowPkId);
        parameter.setBillStatus(BillOperationStatus.EDIT);
        parameter.setStatus(OperationStatus.EDIT);
        BeforeShowBillFormEvent event = new BeforeShowBillFormEvent(this, parameter);
        listPlugins().forEach(p -> p.beforeShowBill(event));
        showForm(parameter);
    }

    /** Loads the rows again, as the refresh operation does. */
    @Override
    public void refresh() {
        load();
    }

    /** Host's part: the user picks main organizations in the list's organization filter. */
    public void selectMainOrgs(Long... orgIds) {
        selectedMainOrgIds.clear();
        selectedMainOrgIds.addAll(Arrays.asList(orgIds));
    }

    @Override
    public List<Long> getSelectedMainOrgIds() {
        return selectedMainOrgIds;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return "billlistap".equals(key) ? (T) billList : super.getControl(key);
    }

    /** Host's part: the user selects these rows of the page (none clears the selection). */
    public void selectRows(int... rowIndexes) {
        selectedRows = new ListSelectedRowCollection();
        Arrays.stream(rowIndexes).forEach(i -> selectedRows.add(new ListSelectedRow(data.get(i).getPkValue())));
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    @Override
    protected ListSelectedRowCollection getListSelectedData() {
        return selectedRows;
    }

    /** Host's part: the user clicks a row of the page, which gets the focus. */
    public void clickRow(int rowIndex) {
        focusRowPkId = data.get(rowIndex).getPkValue();
        ListRowClickEvent event = new ListRowClickEvent(new ListSelectedRow(focusRowPkId));
        listPlugins().forEach(p -> p.listRowClick(event));
    }

    /**
     * Host's part: the user exports the list. Fires beforeQueryOfExport with the list's columns, queries the
     * fields it selects with the list's filters and order, fires afterQueryOfExport and gives the rows.
     */
    public DynamicObject[] exportList() {
        BeforeQueryOfExportEvent before = new BeforeQueryOfExportEvent(String.join(",", columns));
        listPlugins().forEach(p -> p.beforeQueryOfExport(before));
        ListDataProvider exporter = new ListDataProvider();
        exporter.setEntityType(provider.getEntityType());
        exporter.setListFields(Store.fields(before.getSelectFields()).stream().map(ListField::new)
                .collect(Collectors.toList()));
        exporter.setQFilters(queryFilters());
        exporter.setOrderBy(filterEvent.getOrderBy());
        DynamicObject[] rows = exporter.getData(0, Integer.MAX_VALUE).toArray(new DynamicObject[0]);
        AfterQueryOfExportEvent after = new AfterQueryOfExportEvent(rows);
        listPlugins().forEach(p -> p.afterQueryOfExport(after));
        return rows;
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

    /** The value shown in the column of the row of the page, as packaged. */
    public Object getPackagedValue(int rowIndex, String column) {
        return packagedRows.get(rowIndex).get(column);
    }

    /** The list's columns, as the plug-ins left them. */
    public List<IListColumn> getListColumns() {
        return listColumns;
    }

    /** The common filter columns of the filter container, as the plug-ins left them. */
    public List<FilterColumn> getFilterColumns() {
        return filterColumns;
    }

    @Override
    public String getBillFormId() {
        return ((ListShowParameter) getFormShowParameter()).getBillFormId();
    }
}
