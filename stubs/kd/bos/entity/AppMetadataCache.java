// Stand-in for the host platform's application metadata cache: the application of a number.
package kd.bos.entity;

public final class AppMetadataCache {
    private AppMetadataCache() {
    }

    /** The application of the number; the stand-in host knows each application by its number alone. */
    public static AppInfo getAppInfo(String appNumber) {
        return new AppInfo(appNumber);
    }
}
