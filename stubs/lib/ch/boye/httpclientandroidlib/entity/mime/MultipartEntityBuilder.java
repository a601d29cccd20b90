// Stand-in for HttpClient-for-Android's MultipartEntityBuilder (ch.boye.httpclientandroidlib, not
// served by any registry): hands every call on to Apache httpmime's MultipartEntityBuilder, which
// builds the multipart body.
package ch.boye.httpclientandroidlib.entity.mime;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.entity.mime.content.ContentBody;

import java.nio.charset.Charset;

public class MultipartEntityBuilder {
    private final org.apache.http.entity.mime.MultipartEntityBuilder apache =
            org.apache.http.entity.mime.MultipartEntityBuilder.create();

    private MultipartEntityBuilder() {
    }

    public static MultipartEntityBuilder create() {
        return new MultipartEntityBuilder();
    }

    public MultipartEntityBuilder setMode(HttpMultipartMode mode) {
        apache.setMode(mode == null ? null : org.apache.http.entity.mime.HttpMultipartMode.valueOf(mode.name()));
        return this;
    }

    public MultipartEntityBuilder setCharset(Charset charset) {
        apache.setCharset(charset);
        return this;
    }

    public MultipartEntityBuilder addPart(String name, ContentBody contentBody) {
        apache.addPart(name, contentBody);
        return this;
    }

    public HttpEntity build() {
        final org.apache.http.HttpEntity entity = apache.build();
        return new HttpEntity() {
            @Override
            public ch.boye.httpclientandroidlib.Header getContentType() {
                final org.apache.http.Header header = entity.getContentType();
                return header == null ? null : new ch.boye.httpclientandroidlib.Header() {
                    @Override
                    public String getValue() {
                        return header.getValue();
                    }
                };
            }

            @Override
            public void writeTo(java.io.OutputStream out) throws java.io.IOException {
                entity.writeTo(out);
            }
        };
    }
}
