// Stand-in for the host platform's entity property: its name, the Java type of its values and its place in its
// entity type.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();

    Class<?> getPropertyType();

    int getOrdinal();
}
