// Stand-in for the host platform's entity property: its name and the Java type of its values.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();

    Class<?> getPropertyType();
}
