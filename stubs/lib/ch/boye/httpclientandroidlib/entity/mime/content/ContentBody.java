// Stand-in for HttpClient-for-Android's ContentBody (ch.boye.httpclientandroidlib, not served by
// any registry): a part body, which is an Apache httpmime ContentBody.
package ch.boye.httpclientandroidlib.entity.mime.content;

public interface ContentBody extends org.apache.http.entity.mime.content.ContentBody {
}
