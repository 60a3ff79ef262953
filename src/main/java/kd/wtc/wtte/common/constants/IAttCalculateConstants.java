/*
 * Constants shared by the attendance calculation plug-ins, which implement this interface to use
 * them unqualified. The calculation-task plug-ins brought in so far name none of their own keys
 * here; they spell their keys in place.
 */
package kd.wtc.wtte.common.constants;

public interface IAttCalculateConstants {
}
