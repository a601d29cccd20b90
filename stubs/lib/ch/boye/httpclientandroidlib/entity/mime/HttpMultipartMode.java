// Stand-in for HttpClient-for-Android's HttpMultipartMode (ch.boye.httpclientandroidlib, not served
// by any registry): the mode the app uses; it maps by name to Apache httpmime's HttpMultipartMode.
package ch.boye.httpclientandroidlib.entity.mime;

public enum HttpMultipartMode {
    BROWSER_COMPATIBLE
}
