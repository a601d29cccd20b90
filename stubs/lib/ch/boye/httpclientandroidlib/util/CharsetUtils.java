// Stand-in for HttpClient-for-Android's CharsetUtils (ch.boye.httpclientandroidlib, not served by
// any registry): hands on to Apache httpcore's CharsetUtils.
package ch.boye.httpclientandroidlib.util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public final class CharsetUtils {

    private CharsetUtils() {
    }

    public static Charset get(String name) throws UnsupportedEncodingException {
        return org.apache.http.util.CharsetUtils.get(name);
    }
}
