// Stand-in for the host platform's simple (non-reference) entity property; one that the database
// ignores is not written when its row is saved.
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicSimpleProperty extends DynamicProperty {
    private boolean dbIgnore;

    public DynamicSimpleProperty() {
    }

    /** A property of the name; the stand-in's rows are schemaless, so the type and default go unused. */
    public DynamicSimpleProperty(String name, Class<?> propertyType, Object defaultValue) {
        setName(name);
    }

    public boolean isDbIgnore() {
        return dbIgnore;
    }

    public void setDbIgnore(boolean dbIgnore) {
        this.dbIgnore = dbIgnore;
    }

    /** The stand-in's rows have no columns, so the column alias goes unused. */
    public void setAlias(String alias) {
    }
}
