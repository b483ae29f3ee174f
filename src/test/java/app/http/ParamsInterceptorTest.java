/*
 * Checks that ParamsInterceptor leaves a JSON POST's body bytes and content type untouched and
 * puts its parameters, such as mpv, into the URL's query instead.
 */
package app.http;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.concurrent.atomic.AtomicReference;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ParamsInterceptorTest {
    @Test
    public void jsonPostKeepsItsBodyAndTakesTheParamsInItsUrl() throws Exception {
        // The device is on Wi-Fi, with its type name as Android gives it.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Sets the type name that getTypeName reports, which newInstance takes no argument for.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        // Holds the request as the second interceptor sees it, after ParamsInterceptor has
        // rewritten it.
        AtomicReference<Request> sent = new AtomicReference<>();
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new ParamsInterceptor(RuntimeEnvironment.getApplication()))
                .addInterceptor(chain -> {
                    sent.set(chain.request());
                    return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                            .code(200).message("OK").body(ResponseBody.create(null, "")).build();
                }).build();
        MediaType json = MediaType.get("application/json; charset=utf-8");
        client.newCall(new Request.Builder().url("http://127.0.0.1/api")
                .post(RequestBody.create(json, "{\"a\":1}")).build()).execute().close();

        // Copies the sent body into a buffer so its bytes can be compared with the original JSON
        // text.
        Buffer body = new Buffer();
        sent.get().body().writeTo(body);
        assertEquals("{\"a\":1}", body.readUtf8());
        assertEquals(json, sent.get().body().contentType());
        assertEquals("appsv8", sent.get().url().queryParameter("mpv"));
    }
}
