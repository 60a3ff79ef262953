// Stand-in for the host platform's metadata service: reads the application's metadata under
// src/main/resources/metadata, the references its entities hold (references.properties) and the plug-ins,
// typed controls and typed operations each form id loads and the common filter columns and layout columns of
// each list (forms.properties), with the entity a form edits, the form a row of an entity's list opens in and the
// lists a form's embedded forms hold.
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;

public final class Metadata {
    private static final Properties REFERENCES = load("/metadata/references.properties");
    private static final Properties FORMS = load("/metadata/forms.properties");

    private Metadata() {
    }

    private static Properties load(String resource) {
        Properties properties = new Properties();
        try (InputStream in = Metadata.class.getResourceAsStream(resource)) {
            if (in != null) {
                properties.load(in);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return properties;
    }

    /** The entity that the field of the entity refers to, or null when it declares no reference. */
    public static String referencedEntity(String entity, String field) {
        return REFERENCES.getProperty(entity + "." + field);
    }

    /** New instances of the plug-ins that the key (a form id, or an entity's list as "entity.list") loads. */
    public static List<AbstractFormPlugin> plugins(String key) {
        List<AbstractFormPlugin> plugins = new ArrayList<>();
        for (String name : names(key + ".plugins")) {
            plugins.add((AbstractFormPlugin) newInstance(name));
        }
        return plugins;
    }

    /** The fields of the common filter columns of the list's filter container (key.filters), in order. */
    public static List<String> filterFields(String key) {
        return names(key + ".filters");
    }

    /** The columns of the list's layout (key.columns), in order, for a list opened without columns of its own. */
    public static List<String> listColumns(String key) {
        return names(key + ".columns");
    }

    /** The fields of the form's entry, in their layout order (formId.entry.key=fields). */
    public static List<String> entryFields(String formId, String entryKey) {
        return names(formId + ".entry." + entryKey);
    }

    /** The prompt text of each control of the form by its key (formId.prompt.key=text). */
    public static Map<String, String> prompts(String formId) {
        Map<String, String> prompts = new HashMap<>();
        String prefix = formId + ".prompt.";
        FORMS.stringPropertyNames().stream().filter(name -> name.startsWith(prefix))
                .forEach(name -> prompts.put(name.substring(prefix.length()), FORMS.getProperty(name)));
        return prompts;
    }

    /** The entity whose rows the form edits: its "id.entity", or the form id itself. */
    public static String entity(String formId) {
        return FORMS.getProperty(formId + ".entity", formId);
    }

    /** The form that opens a row of the entity from its list ("entity.billform"), or null. */
    public static String billForm(String entity) {
        return FORMS.getProperty(entity + ".billform");
    }

    /**
     * The control of the key as its form's layout types it, or a plain control; a container holds the
     * controls its layout lists under "id.key.items".
     */
    public static Control control(String formId, String key) {
        String type = typeOf(formId + ".controls", key);
        Control control = type == null ? new Control(key) : (Control) newInstance(type, key);
        if (control instanceof Container) {
            for (String item : names(formId + "." + key + ".items")) {
                ((Container) control).getItems().add(control(formId, item));
            }
        }
        return control;
    }

    /** The operation of the key as its form's metadata types it (id.operations, key:class), or a plain one. */
    public static FormOperate operation(String formId, String key) {
        String type = typeOf(formId + ".operations", key);
        return type == null ? new FormOperate(key) : (FormOperate) newInstance(type, key);
    }

    /**
     * The lists the form's embedded forms hold (id.embeds, key:entity[:param=value...]): by each embedded
     * form's key, the listed entity, then its parameters.
     */
    public static Map<String, String[]> embeddedLists(String formId) {
        Map<String, String[]> lists = new LinkedHashMap<>();
        for (String entry : names(formId + ".embeds")) {
            String[] parts = entry.split(":");
            lists.put(parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        }
        return lists;
    }

    /** The entity whose rows a report form lists (id.report). */
    public static String reportEntity(String formId) {
        return FORMS.getProperty(formId + ".report");
    }

    /**
     * The fields of a report form's filter panel (id.reportfilters, name[:field[:compare]]), each as its name, the
     * row field it filters (null for none) and the compare ("=" unless given).
     */
    public static List<String[]> reportFilters(String formId) {
        List<String[]> filters = new ArrayList<>();
        for (String entry : names(formId + ".reportfilters")) {
            String[] parts = entry.split(":");
            if (!parts[0].isEmpty()) {
                filters.add(new String[]{parts[0], parts.length > 1 ? parts[1] : null, parts.length > 2 ? parts[2] : "="});
            }
        }
        return filters;
    }

    /** The comma-separated names of the property, trimmed, in order; none when it is not set. */
    private static List<String> names(String property) {
        List<String> names = new ArrayList<>();
        for (String name : FORMS.getProperty(property, "").split(",")) {
            if (!name.trim().isEmpty()) {
                names.add(name.trim());
            }
        }
        return names;
    }

    private static String typeOf(String property, String key) {
        for (String entry : names(property)) {
            String[] keyAndType = entry.split(":");
            if (keyAndType[0].equals(key)) {
                return keyAndType[1];
            }
        }
        return null;
    }

    private static Object newInstance(String className, Object... args) {
        try {
            Class<?> type = Class.forName(className);
            return args.length == 0 ? type.getConstructor().newInstance()
                    : type.getConstructor(String.class).newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(className, e);
        }
    }
}
