// Stand-in for HttpClient-for-Android's ContentType (ch.boye.httpclientandroidlib, not served by
// any registry): wraps Apache httpcore's org.apache.http.entity.ContentType.
package ch.boye.httpclientandroidlib.entity;

public final class ContentType {
    public static final ContentType TEXT_PLAIN = new ContentType(org.apache.http.entity.ContentType.TEXT_PLAIN);

    private final org.apache.http.entity.ContentType apache;

    private ContentType(org.apache.http.entity.ContentType apache) {
        this.apache = apache;
    }

    public static ContentType create(String mimeType) {
        return new ContentType(org.apache.http.entity.ContentType.create(mimeType));
    }

    /** The Apache content type this one stands for (for the body classes that hand on to httpmime). */
    public org.apache.http.entity.ContentType toApache() {
        return apache;
    }
}
