// Stand-in for HttpClient-for-Android's StringBody (ch.boye.httpclientandroidlib, not served by any
// registry): Apache httpmime's StringBody; without a content type it is text/plain in US-ASCII.
package ch.boye.httpclientandroidlib.entity.mime.content;

import ch.boye.httpclientandroidlib.entity.ContentType;

public class StringBody extends org.apache.http.entity.mime.content.StringBody implements ContentBody {

    public StringBody(String text) {
        super(text, org.apache.http.entity.ContentType.create("text/plain", org.apache.http.Consts.ASCII));
    }

    public StringBody(String text, ContentType contentType) {
        super(text, contentType.toApache());
    }
}
