// Stand-in for the host platform's form view. Its static open is the host's part: it attaches a plug-in
// and fires the open events; the view keeps the model, page cache and controls, and records what the
// plug-in shows.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.alibaba.fastjson.JSON;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

public class FormView implements IFormView {
    private final FormShowParameter parameter;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, Map<String, Object>> controlMetadata = new HashMap<>();
    private final Map<String, String> pageCache = new HashMap<>();
    private final IDataModel model;

    protected FormView(FormShowParameter parameter, String entityName) {
        this.parameter = parameter;
        if (parameter.getPageId() == null) {
            parameter.setPageId(UUID.randomUUID().toString());
        }
        // The host hands custom parameters on as JSON, so a set arrives as a JSONArray.
        parameter.setCustomParams(JSON.parseObject(JSON.toJSONString(parameter.getCustomParams())));
        this.model = new FormDataModel(this, entityName);
    }

    /** Host's part: opens a form with a plug-in and the typed controls it reads; others are made on demand. */
    public static FormView open(FormShowParameter parameter, AbstractFormPlugin plugin, Control... controls) {
        FormView view = new FormView(parameter, parameter.getFormId());
        return view.start(plugin, controls);
    }

    protected FormView start(AbstractFormPlugin plugin, Control... declared) {
        for (Control control : declared) {
            controls.put(control.getKey(), control);
        }
        plugins.add(plugin);
        plugin.setView(this);
        plugin.initialize();
        plugin.registerListener(new EventObject(this));
        plugin.preOpenForm(new PreOpenFormEventArgs(this, parameter));
        load();
        plugin.beforeBindData(new EventObject(this));
        plugin.afterBindData(new EventObject(this));
        return this;
    }

    /** A new form fires afterCreateNewData; a list loads its rows instead. */
    protected void load() {
        plugins.forEach(p -> p.afterCreateNewData(new EventObject(this)));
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
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, Control::new);
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> config) {
        controlMetadata.put(key, config);
    }
}
