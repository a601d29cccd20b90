// Stand-in for HttpClient-for-Android's FileBody (ch.boye.httpclientandroidlib, not served by any
// registry): Apache httpmime's FileBody.
package ch.boye.httpclientandroidlib.entity.mime.content;

import ch.boye.httpclientandroidlib.entity.ContentType;

import java.io.File;

public class FileBody extends org.apache.http.entity.mime.content.FileBody implements ContentBody {

    public FileBody(File file, ContentType contentType, String filename) {
        super(file, contentType.toApache(), filename);
    }
}
