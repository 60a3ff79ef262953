// Stand-in for the host platform's resource manager: gives the default text, formatted with its arguments.
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public final class ResManager {
    private ResManager() {
    }

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        if (args != null && args.length > 0 && text.contains("{0}")) {
            return MessageFormat.format(text, args);
        }
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
