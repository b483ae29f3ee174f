package app.gslb.interceptor;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import app.download.dns.HttpDnsResolver;
import app.gslb.GslbClient;
import app.gslb.IpInfo;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * Sends each request to an IP that the GslbClient gives for its host, with the host name kept in
 * the Host header, and records the response code on that IP. Without an IP, or when the IP cannot
 * be reached, the request goes on by the host name.
 */
public class GslbInterceptor implements Interceptor {
    public final GslbClient client;
    public final HttpDnsResolver resolver;
    // IP -> the host name it was given for, so a certificate is checked against the host name.
    public final Map<String, String> hosts = new ConcurrentHashMap<>();

    public GslbInterceptor(GslbClient client, OkHttpClient.Builder builder) {
        this.client = client;
        this.resolver = new HttpDnsResolver(client);
        builder.hostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                String host = hosts.get(hostname);
                return OkHostnameVerifier.INSTANCE.verify(host == null ? hostname : host, session);
            }
        });
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        IpInfo ipInfo = resolver.getIpInfo(url.host());
        if (ipInfo == null) {
            return chain.proceed(request);
        }
        String hostHeader = url.port() == HttpUrl.defaultPort(url.scheme())
                ? url.host() : url.host() + ":" + url.port();
        hosts.put(ipInfo.getIp(), url.host());
        Request ipRequest = request.newBuilder()
                .url(url.newBuilder().host(ipInfo.getIp()).build())
                .header("Host", hostHeader)
                .build();
        Response response;
        try {
            response = chain.proceed(ipRequest);
        } catch (IOException e) {
            client.getLogProxy().error("request to " + ipInfo.getIp() + " for " + url.host(), e);
            ipInfo.recordResult(-1);
            return chain.proceed(request);
        }
        ipInfo.recordResult(response.code());
        return response;
    }
}
