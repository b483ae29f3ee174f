/*
 * Implements the resolver's HTTP client contract on top of HttpURLConnection. post opens a
 * connection and applies the optional socket factory to HTTPS connections. It then sets the
 * headers, writes the form-encoded parameters through encodeParams, and reads the body through
 * readBody only when the status is 200. The result is wrapped in an HttpResponseImpl whose header
 * lookup ignores case. Each call opens and disconnects its own connection, and the socket factory
 * is the only state shared between calls.
 */
package app.gslb;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class DefaultHttpClient implements IpResolver.HttpClient {
    /**
     * May be null, in which case HTTPS connections keep the platform's default socket factory.
     */
    public SSLSocketFactory sslSocketFactory;

    public DefaultHttpClient(SSLSocketFactory sslSocketFactory) {
        this.sslSocketFactory = sslSocketFactory;
    }

    /**
     * Plain holder filled in by post; headers and body stay null for any status other than 200, so
     * getHeader and getBody return null then.
     */
    public class HttpResponseImpl implements IpResolver.HttpResponse {

        public int statusCode;
        public Map<String, List<String>> headers;
        public String body;

        @Override
        public int getStatusCode() {
            return statusCode;
        }

        @Override
        public String getHeader(String key) {
            if (headers != null) {
                // Header names ignore case: Android's map does, the JVM's does not.
                for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                    if (key.equalsIgnoreCase(entry.getKey())) {
                        List<String> list = entry.getValue();
                        // An empty value list is skipped and the search continues with later
                        // entries of the same name.
                        if (list != null && list.size() > 0) {
                            return list.get(0);
                        }
                    }
                }
            }
            return null;
        }

        @Override
        public String getBody() {
            return body;
        }
    }

    @Override
    public IpResolver.HttpResponse post(String url, Map<String, String> params, Map<String, String> headers) throws IOException {
        URL serverURL = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) serverURL.openConnection();
        if (sslSocketFactory != null && conn instanceof HttpsURLConnection) {
            ((HttpsURLConnection) conn).setSSLSocketFactory(sslSocketFactory);
        }
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        if (headers != null) {
            Set<Map.Entry<String, String>> entries = headers.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        // With no parameters nothing is written and the body is empty; getResponseCode below
        // connects and sends the request either way.
        if (params != null && params.size() > 0) {
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
            writer.write(encodeParams(params));
            writer.close();
        }
        HttpResponseImpl httpResponseImpl = new HttpResponseImpl();
        int responseCode = conn.getResponseCode();
        httpResponseImpl.statusCode = responseCode;
        if (responseCode == 200) {
            httpResponseImpl.headers = conn.getHeaderFields();
            httpResponseImpl.body = readBody(conn);
        }
        conn.disconnect();
        return httpResponseImpl;
    }

    /**
     * Joins entries as key=value pairs separated by '&', with each part URL-encoded as UTF-8
     * (spaces become '+'). Pairs follow the map's iteration order, so {a: "x y", b: "1"} can give
     * "a=x+y&b=1".
     */
    public final String encodeParams(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        boolean isFirst = true;
        Set<Map.Entry<String, String>> entries = params.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            if (isFirst) {
                isFirst = false;
            } else {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            sb.append('=');
            sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    /**
     * Copies the stream in 1 KB chunks until read returns -1, then decodes the whole buffer as
     * UTF-8 in one step so multibyte characters split across chunks stay intact.
     */
    public final String readBody(HttpURLConnection conn) throws IOException {
        InputStream inputStream = conn.getInputStream();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int len;
        while ((len = inputStream.read(data, 0, data.length)) != -1) {
            byteArrayOutputStream.write(data, 0, len);
        }
        inputStream.close();
        return new String(byteArrayOutputStream.toByteArray(), "UTF-8");
    }
}
