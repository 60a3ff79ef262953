// Stand-in for the host platform's URL service: an image's path on the image server, whose address is the
// system property image.server.url (http://localhost/image/ unless set).
package kd.bos.url;

public final class UrlService {
    private UrlService() {
    }

    public static String getImageFullUrl(String path) {
        return System.getProperty("image.server.url", "http://localhost/image/") + path;
    }
}
