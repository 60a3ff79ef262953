/*
 * Constants shared by the quota calculation plug-ins, which implement this interface to use them
 * unqualified. The plug-ins name none of their own keys here; they spell their keys in place.
 */
package kd.wtc.wtte.common.constants;

public interface QTCalculateConstants {
}
