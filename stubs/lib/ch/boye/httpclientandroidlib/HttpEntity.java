// Stand-in for HttpClient-for-Android's HttpEntity (ch.boye.httpclientandroidlib, a repackaged
// Apache HttpClient not served by any registry): the entity MultipartEntityBuilder.build() returns;
// it hands on to the Apache httpcore entity that httpmime built.
package ch.boye.httpclientandroidlib;

import java.io.IOException;
import java.io.OutputStream;

public interface HttpEntity {

    Header getContentType();

    void writeTo(OutputStream out) throws IOException;
}
