// Stand-in for the platform's date attribute entry of a bucket: its name.
package kd.wtc.wtbs.common.model.jsondto;

public class DateAttributeEntryJsonDto {
    private String name;

    public String getName() {
        return name;
    }
}
