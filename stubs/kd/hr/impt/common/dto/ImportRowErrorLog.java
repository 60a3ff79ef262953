// Stand-in for the host platform's import errors of one sheet row.
package kd.hr.impt.common.dto;

import java.util.ArrayList;
import java.util.List;

public class ImportRowErrorLog {
    private final List<String> messages = new ArrayList<>();

    public List<String> getMessages() {
        return messages;
    }
}
