// Stand-in for HttpClient-for-Android's Header (ch.boye.httpclientandroidlib, not served by any
// registry): what HttpEntity.getContentType() returns; its value is the Apache header's value.
package ch.boye.httpclientandroidlib;

public interface Header {

    String getValue();
}
