// Stand-in for the host platform's functional permission service: every check allows.
package kd.bos.servicehelper.permission;

public final class PermissionServiceHelper {
    private PermissionServiceHelper() {
    }

    public static boolean checkPermission(long userId, String appId, String entityNumber, String permItemId) {
        return true;
    }
}
