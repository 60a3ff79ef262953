// Stand-in for the host platform's form view. Its static open is the host's part: it attaches the plug-ins
// that the form id's metadata names and fires the open events; the view keeps the model, page cache and
// controls (typed as the form's layout declares), and records what the plug-ins show. A form shown
// InContainer goes into the container of its target key.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.bill.BillShowParameter;
import kd.bos.entity.MainEntityType;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FieldTip;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxLink;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.host.Metadata;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.BillModel;
import kd.bos.mvc.base.BaseView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.mvc.report.ReportView;
import kd.bos.report.ReportShowParameter;

public class FormView extends BaseView {
    private static final Map<String, FormView> VIEWS = new HashMap<>();

    private final FormShowParameter parameter;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, Map<String, Object>> controlMetadata = new HashMap<>();
    private final Map<String, String> pageCache = new HashMap<>();
    private final FormDataModel model;
    private final ClientViewProxy clientProxy = new ClientViewProxy();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<String> shownMessages = new ArrayList<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private final List<String> updatedKeys = new ArrayList<>();
    private final List<Map<String, Object>> customControlMetas = new ArrayList<>();
    private final Map<String, String> containedPageIds = new HashMap<>();
    private ConfirmCallBackListener messageListener;
    private boolean closed;
    private Object returnData;
    /** The field each open picker of this view was opened for, by the picker's page id. */
    private final Map<String, String> pickerFields = new HashMap<>();

    protected FormView(FormShowParameter parameter, String entityName) {
        this.parameter = parameter;
        if (parameter.getPageId() == null) {
            parameter.setPageId(UUID.randomUUID().toString());
        }
        // The host hands custom parameters on as JSON, so a set arrives as a JSONArray and a date as its text;
        // a long (an id) stays a long.
        Map<String, Object> customParams = parameter.getCustomParams();
        parameter.setCustomParams(JSON.parseObject(JSON.toJSONString(customParams, SerializerFeature.WriteDateUseDateFormat)));
        customParams.forEach((key, value) -> {
            if (value instanceof Long) {
                parameter.getCustomParams().put(key, value);
            }
        });
        this.model = parameter instanceof BillShowParameter ? new BillModel(this, entityName)
                : new FormDataModel(this, entityName);
        VIEWS.put(parameter.getPageId(), this);
    }

    /** Host's part: opens a form, or a list for a list parameter, with the plug-ins its metadata names. */
    public static FormView open(FormShowParameter parameter) {
        if (parameter instanceof ReportShowParameter) {
            return ReportView.open((ReportShowParameter) parameter);
        }
        return parameter instanceof ListShowParameter ? ListView.openList((ListShowParameter) parameter)
                : new FormView(parameter, Metadata.entity(parameter.getFormId())).start();
    }

    /** The key of the view's metadata: the form id. */
    protected String getMetadataKey() {
        return parameter.getFormId();
    }

    protected FormView start() {
        plugins.addAll(Metadata.plugins(getMetadataKey()));
        plugins.forEach(p -> p.setView(this));
        plugins.forEach(AbstractFormPlugin::initialize);
        plugins.forEach(p -> p.registerListener(new EventObject(this)));
        PreOpenFormEventArgs preOpenArgs = new PreOpenFormEventArgs(parameter, parameter);
        plugins.forEach(p -> p.preOpenForm(preOpenArgs));
        if (preOpenArgs.isCancel()) {
            // A cancelled form does not open; the host shows the cancel message instead.
            shownMessages.add("message: " + preOpenArgs.getCancelMessage());
            closed = true;
            return this;
        }
        GetEntityTypeEventArgs entityTypeArgs = new GetEntityTypeEventArgs(
                (MainEntityType) model.getDataEntity().getDataEntityType());
        plugins.forEach(p -> p.getEntityType(entityTypeArgs));
        if (entityTypeArgs.getNewEntityType() != null) {
            model.setEntityType(entityTypeArgs.getNewEntityType());
        }
        load();
        // Values set while the view binds its data fire no propertyChanged.
        model.beginInit();
        plugins.forEach(p -> p.beforeBindData(new EventObject(this)));
        model.endInit();
        plugins.forEach(p -> p.afterBindData(new EventObject(this)));
        openEmbeddedLists();
        LoadCustomControlMetasArgs metasArgs = new LoadCustomControlMetasArgs();
        plugins.forEach(p -> p.loadCustomControlMetas(metasArgs));
        customControlMetas.addAll(metasArgs.getItems());
        packageData();
        return this;
    }

    /**
     * The host loads the lists that the layout's embedded forms hold, each into its control, with the
     * parameters the layout gives (pkId: the form's own).
     */
    private void openEmbeddedLists() {
        Metadata.embeddedLists(getMetadataKey()).forEach((key, list) -> {
            ListShowParameter child = new ListShowParameter();
            child.setBillFormId(list[0]);
            child.getOpenStyle().setShowType(ShowType.InContainer);
            child.getOpenStyle().setTargetKey(key);
            for (int i = 1; i < list.length; i++) {
                String[] param = list[i].split("=");
                child.setCustomParam(param[0], "pkId".equals(param[1]) ? parameter.getPkId() : param[1]);
            }
            openChild(child);
        });
    }

    /** The grids package their rows for display: each package-data listener gets each cell of its entry. */
    private void packageData() {
        for (Control control : new ArrayList<>(controls.values())) {
            if (control instanceof EntryGrid) {
                for (DynamicObject row : model.getEntryEntity(control.getKey())) {
                    for (IDataEntityProperty property : row.getDataEntityType().getProperties()) {
                        PackageDataEvent event = new PackageDataEvent(property.getName(), row, row.get(property.getName()));
                        ((EntryGrid) control).getPackageDataListeners().forEach(l -> l.accept(event));
                    }
                }
            }
        }
    }

    /**
     * A form opened with a pkId loads that stored row of its entity; a new form fires afterCreateNewData;
     * a list loads its rows instead.
     */
    protected void load() {
        if (parameter.getPkId() != null) {
            Store.query(model.getDataEntity().getDataEntityType().getName(), null,
                    new QFilter("id", "=", parameter.getPkId())).stream()
                    .findFirst().ifPresent(model::load);
            return;
        }
        plugins.forEach(p -> p.afterCreateNewData(new EventObject(this)));
    }

    /**
     * Host's part: the user answers the last message box or confirm shown with a callback; a callback
     * without a plug-in goes to every plug-in of the view.
     */
    public void answerMessage(MessageBoxResult result) {
        MessageBoxClosedEvent event = new MessageBoxClosedEvent(messageListener.getCallBackId(), result);
        if (messageListener.getPlugin() != null) {
            messageListener.getPlugin().confirmCallBack(event);
        } else {
            plugins.forEach(p -> p.confirmCallBack(event));
        }
    }

    /** Host's part: the user clicks a control; its click listeners get click. */
    public void click(String key) {
        Control control = getControl(key);
        new ArrayList<>(control.getClickListeners()).forEach(l -> l.click(new EventObject(control)));
    }

    /** Host's part: the user selects a page of a tab control; it becomes active and its listeners get tabSelected. */
    public void selectTab(String tabKey, String pageKey) {
        Tab tab = getControl(tabKey);
        tab.activeTab(pageKey);
        TabSelectEvent event = new TabSelectEvent(tab, pageKey);
        tab.getTabSelectListeners().forEach(l -> l.tabSelected(event));
    }

    /** Host's part: the user clicks an item of a toolbar; the toolbar's item click listeners get itemClick. */
    public void clickToolbarItem(String toolbarKey, String itemKey) {
        Toolbar toolbar = getControl(toolbarKey);
        ItemClickEvent event = new ItemClickEvent(toolbar, itemKey);
        toolbar.getItemClickListeners().forEach(l -> l.itemClick(event));
    }

    /** Host's part: the user clicks a row of an entry grid. */
    public void clickEntryRow(String gridKey, int row) {
        RowClickEvent event = new RowClickEvent(getControl(gridKey), row);
        this.<EntryGrid>getControl(gridKey).getRowClickListeners().forEach(l -> l.entryRowClick(event));
    }

    /** Host's part: the user clicks the hyperlink of a field in a row of an entry grid. */
    public void clickEntryHyperLink(String gridKey, int row, String fieldName) {
        HyperLinkClickEvent event = new HyperLinkClickEvent(fieldName, row);
        this.<EntryGrid>getControl(gridKey).getHyperClickListeners().forEach(l -> l.hyperLinkClick(event));
    }

    /**
     * Host's part: the user invokes an operation. beforeDoOperation may cancel it; otherwise the host runs
     * its own part of it (save writes the data entity to the store, refresh reloads a list, the others do
     * nothing) and fires afterDoOperation with the result. The operation is typed as the form's metadata
     * declares it; a list hands on its selected rows.
     */
    @Override
    public OperationResult invokeOperation(String operateKey) {
        FormOperate operate = Metadata.operation(getMetadataKey(), operateKey);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        before.setListSelectedData(getListSelectedData());
        plugins.forEach(p -> p.beforeDoOperation(before));
        OperationResult result = new OperationResult();
        if (before.isCancel()) {
            result.setSuccess(false);
            return result;
        }
        runOperation(operateKey);
        plugins.forEach(p -> p.afterDoOperation(new AfterDoOperationEventArgs(operate, operateKey, result)));
        return result;
    }

    /** The host's own part of an operation: save writes the data entity to the store, close closes the view. */
    protected void runOperation(String operateKey) {
        if ("save".equals(operateKey)) {
            Store.save(model.getDataEntity());
        } else if ("close".equals(operateKey)) {
            close();
        }
    }

    /** The list rows an operation acts on: none on a form. */
    protected ListSelectedRowCollection getListSelectedData() {
        return new ListSelectedRowCollection();
    }

    /** The forms the plug-in asked to show, in order. */
    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    /** The messages and notifications the plug-in showed, each as "kind: text". */
    public List<String> getShownMessages() {
        return shownMessages;
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Host's part: the user opens the picker of a base data field. The listeners of the field's control get
     * beforeF7Select; unless one cancels it, the picker lists the field's referenced entity (its metadata
     * reference) under the filters they added, as a child view. Gives the picker's parameter, or null. What
     * the picker returns goes to the close callback a listener set, or else sets the field.
     */
    public ListShowParameter openF7(String key) {
        ListShowParameter picker = new ListShowParameter();
        String entity = model.getDataEntity().getDataEntityType().getName();
        String referenced = Metadata.referencedEntity(entity, key);
        // A field of an entry row: the reference its entry declares.
        for (IDataEntityProperty entry : model.getDataEntity().getDataEntityType().getProperties()) {
            if (referenced == null && model.getDataEntity().get(entry.getName()) instanceof DynamicObjectCollection) {
                referenced = Metadata.referencedEntity(entity + "." + entry.getName(), key);
            }
        }
        picker.setBillFormId(referenced);
        DynamicProperty property = new DynamicProperty();
        property.setName(key);
        BasedataEdit edit = getControl(key);
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(edit, property, picker);
        edit.getBeforeF7SelectListeners().forEach(l -> l.beforeF7Select(event));
        if (event.isCancel()) {
            return null;
        }
        picker.getListFilterParameter().getQFilters().addAll(event.getCustomQFilters());
        showForm(picker);
        pickerFields.put(picker.getPageId(), key);
        return picker;
    }

    /**
     * Host's part: imports one row into the bill's data: sets its values without events (a declared
     * reference by its id; a list of value maps as entry rows, where a declared reference given as an object
     * with a number holds the referenced row of that number, or nothing), fires afterImportData with the
     * values as the source data, and saves the data unless a plug-in cancelled the row.
     */
    @SuppressWarnings("unchecked")
    public ImportDataEventArgs importData(Map<String, Object> values) {
        ImportDataEventArgs args = new ImportDataEventArgs(model, (Map<String, Object>) JSON.toJSON(values));
        model.beginInit();
        values.forEach((name, value) -> {
            if (!(value instanceof List)) {
                model.setValue(name, value);
                return;
            }
            for (Map<String, Object> entryValues : (List<Map<String, Object>>) value) {
                int row = model.createNewEntryRow(name);
                String entryName = getEntityId() + "." + name;
                entryValues.forEach((field, fieldValue) -> {
                    String referenced = Metadata.referencedEntity(entryName, field);
                    if (referenced != null && fieldValue instanceof Map) {
                        fieldValue = Store.query(referenced, null, new QFilter("number", "=",
                                ((Map<String, Object>) fieldValue).get("number"))).stream().findFirst().orElse(null);
                    }
                    model.setValue(field, fieldValue, row);
                });
            }
        });
        model.endInit();
        plugins.forEach(p -> p.afterImportData(args));
        if (!args.isCancel()) {
            Store.save(model.getDataEntity());
        }
        return args;
    }

    @Override
    public String getEntityId() {
        return model.getDataEntity().getDataEntityType().getName();
    }

    /** The data the view gives its parent when it closes. */
    @Override
    public void returnDataToParent(Object returnData) {
        this.returnData = returnData;
    }

    @Override
    public ClientViewProxy getClientProxy() {
        return clientProxy;
    }

    /** Whether the plug-in last made the control visible, or null when it never set it. */
    public Boolean getVisible(String key) {
        return visible.get(key);
    }

    /** Whether the plug-in last made the control enabled, or null when it never set it. */
    public Boolean getEnable(String key) {
        return enabled.get(key);
    }

    /** The keys of the controls the plug-in had updated, in order; the whole view counts as its page id. */
    public List<String> getUpdatedKeys() {
        return updatedKeys;
    }

    /** The metadata of the controls made at runtime, as loadCustomControlMetas gave it. */
    public List<Map<String, Object>> getCustomControlMetas() {
        return customControlMetas;
    }

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    /** What the plug-in last gave updateControlMetadata for the key. */
    public Map<String, Object> getControlMetadata(String key) {
        return controlMetadata.get(key);
    }

    @Override
    public String getPageId() {
        return parameter.getPageId();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return pageCache.get(key);
            }

            @Override
            public void put(String key, String value) {
                pageCache.put(key, value);
            }

            @Override
            public void remove(String key) {
                pageCache.remove(key);
            }

            /** Big objects are kept with the other values. */
            @Override
            public String getBigObject(String key) {
                return get(key);
            }

            @Override
            public void putBigObject(String key, String value) {
                put(key, value);
            }

            @Override
            public void removeBigObject(String key) {
                remove(key);
            }
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, k -> {
            OnGetControlArgs args = new OnGetControlArgs(k);
            plugins.forEach(p -> p.onGetControl(args));
            Control control = args.getControl() != null ? args.getControl() : Metadata.control(getMetadataKey(), k);
            control.setView(this);
            return control;
        });
    }

    /** The view last shown in the container of the key, or null. */
    public IFormView getContainedView(String key) {
        return VIEWS.get(containedPageIds.get(key));
    }

    @Override
    public void createControlIndex(List<Control> items) {
        for (Control item : items) {
            controls.put(item.getKey(), item);
            if (item instanceof Container) {
                createControlIndex(((Container) item).getItems());
            }
        }
    }

    @Override
    public IFormView getParentView() {
        return VIEWS.get(parameter.getParentPageId());
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            enabled.put(key, enable);
        }
    }

    @Override
    public void updateView(String key) {
        updatedKeys.add(key);
    }

    /** Renders the whole view again. */
    @Override
    public void updateView() {
        updatedKeys.add(getPageId());
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> config) {
        controlMetadata.put(key, config);
    }

    @Override
    public IFormView getView(String pageId) {
        return VIEWS.get(pageId);
    }

    /**
     * Opens the form, with the plug-ins its metadata names, as a child view under the parameter's page id;
     * one shown InContainer goes into the container of its target key.
     */
    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
        openChild(parameter);
    }

    private void openChild(FormShowParameter parameter) {
        parameter.setParentPageId(getPageId());
        if (parameter.getOpenStyle().getShowType() == ShowType.InContainer) {
            containedPageIds.put(parameter.getOpenStyle().getTargetKey(), parameter.getPageId());
        }
        open(parameter);
    }

    @Override
    public void showMessage(String message) {
        shownMessages.add("message: " + message);
    }

    /** Keeps the message, and its callback for answerMessage. */
    @Override
    public void showMessage(String message, List<MessageBoxLink> links, MessageTypes type,
            ConfirmCallBackListener listener) {
        shownMessages.add("message: " + message);
        messageListener = listener;
    }

    /** Keeps the confirm, and its callback for answerMessage. */
    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        shownMessages.add("confirm: " + message);
        messageListener = listener;
    }

    /** Keeps the confirm, and its callback for answerMessage; the detail and type are not shown apart. */
    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type,
            ConfirmCallBackListener listener) {
        showConfirm(message, options, listener);
    }

    /** The stand-in views live in one process: there is no client to send to. */
    @Override
    public void sendFormAction(IFormView view) {
    }

    /** Keeps the tip as "fieldtip: key text". */
    @Override
    public void showFieldTip(FieldTip fieldTip) {
        shownMessages.add("fieldtip: " + fieldTip.getFieldKey() + " " + fieldTip.getTip());
    }

    @Override
    public void showTipNotification(String message) {
        shownMessages.add("tip: " + message);
    }

    @Override
    public void showErrorNotification(String message) {
        shownMessages.add("error: " + message);
    }

    @Override
    public void showSuccessNotification(String message) {
        shownMessages.add("success: " + message);
    }

    @Override
    public void showLoading(LocaleString tips, int delay) {
        shownMessages.add("loading: " + tips);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        return type == IClientViewProxy.class ? (T) clientProxy : null;
    }

    /** The stand-in keeps the view's own show parameter, so there is nothing more to cache. */
    @Override
    public void cacheFormShowParameter() {
    }

    /**
     * Host's part: closes the view: beforeClosed, then a parent's plug-in named by the close callback gets
     * closedCallBack with the data; without a callback, a picker sets its field to the first row picked and
     * the field's listeners get afterF7Select with the rows.
     */
    @Override
    public void close() {
        plugins.forEach(p -> p.beforeClosed(new BeforeClosedEvent(this)));
        closed = true;
        CloseCallBack callBack = parameter.getCloseCallBack();
        FormView parent = parameter.getParentPageId() == null ? null : VIEWS.get(parameter.getParentPageId());
        if (callBack != null && parent != null) {
            ClosedCallBackEvent event = new ClosedCallBackEvent(parent, callBack.getActionId(), returnData);
            parent.getPlugins().stream().filter(p -> p == callBack.getPlugin()).forEach(p -> p.closedCallBack(event));
        } else if (parent != null && parent.pickerFields.containsKey(getPageId())
                && returnData instanceof ListSelectedRowCollection) {
            ((ListSelectedRowCollection) returnData).stream().findFirst().ifPresent(row -> parent.getModel()
                    .setValue(parent.pickerFields.get(getPageId()), row.getPrimaryKeyValue()));
            BasedataEdit edit = parent.getControl(parent.pickerFields.get(getPageId()));
            AfterF7SelectEvent event = new AfterF7SelectEvent(edit, (ListSelectedRowCollection) returnData);
            edit.getAfterF7SelectListeners().forEach(l -> l.afterF7Select(event));
        }
    }
}
