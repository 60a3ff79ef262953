// Stand-in for the platform's date type of a shift day (wtbd_datetype): its name.
package kd.wtc.wtbs.common.model.evaluation;

public class DateTypeModel {
    private final String name;

    public DateTypeModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
