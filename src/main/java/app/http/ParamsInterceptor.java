package app.http;

import android.content.Context;

import app.device.DeviceParams;
import app.net.param.NameValuePair;

import java.io.IOException;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Adds DeviceParams to every request. POST requests with a form or empty body get them as form
 * fields, and all other requests (a JSON POST, for example, which keeps its body) get them as URL
 * parameters.
 */
public class ParamsInterceptor implements Interceptor {

    public Context context;

    public ParamsInterceptor(Context context) {
        this.context = context;
    }

    /**
     * 添加POST请求参数
     *
     * @param builder URL无参构造
     * @param params  参数列表
     * @param request 原请求
     * @return 返回有新的请求
     */
    public final Request buildPostRequest(HttpUrl.Builder builder, List<NameValuePair> params, Request request) {
        FormBody.Builder formBuilder = new FormBody.Builder();

        RequestBody body = request.body();
        // Fields of an existing form body are copied first. A body of any other type contributes
        // nothing to formBuilder.
        if (body instanceof FormBody) {
            for (int i = 0; i < ((FormBody) body).size(); i++) {
                // Null values become empty strings, both for copied fields and for device params.
                String value = ((FormBody) body).value(i) != null ? ((FormBody) body).value(i) : "";
                formBuilder.add(((FormBody) body).name(i), value);
            }
        }

        // Device params are added after the original form fields.
        for (int i = 0; i < params.size(); i++) {
            String value = params.get(i).getValue() != null ? params.get(i).getValue() : "";
            formBuilder.add(params.get(i).getName(), value);
        }

        //构建请求
        builder.scheme(request.url().scheme());
        builder.host(request.url().host());

        FormBody formBody = formBuilder.build();
        Request.Builder requestBuilder = request.newBuilder();
        requestBuilder.method(request.method(), formBody);

        requestBuilder.removeHeader("Content-Length");
        requestBuilder.addHeader("Content-Length", String.valueOf(formBody.contentLength()));

        requestBuilder.post(formBuilder.build());
        requestBuilder.url(builder.build());
        return requestBuilder.build();
    }

    /**
     * 添加GET请求参数
     *
     * @param builder URL无参构造
     * @param params  参数列表
     * @param request 原请求
     * @return 返回有新的请求
     */
    public final Request buildGetRequest(HttpUrl.Builder builder, List<NameValuePair> params, Request request) {
        for (int i = 0; i < params.size(); i++) {
            // Unlike the POST path, values are passed through as they are, including null.
            builder.addQueryParameter(params.get(i).getName(), params.get(i).getValue());
        }

        builder.scheme(request.url().scheme());
        builder.host(request.url().host());

        Request.Builder requestBuilder = request.newBuilder();
        requestBuilder.method(request.method(), request.body());

        requestBuilder.url(builder.build());
        return requestBuilder.build();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        // Params are fetched again on every call and are not cached here.
        List<NameValuePair> params = DeviceParams.getInstance(context).buildParams();

        Request request = chain.request();
        HttpUrl.Builder builder = request.url()
                .newBuilder();

        Response response;
        RequestBody body = request.body();
        // The method check ignores case. Every non-POST method, PUT included, takes the GET path,
        // and so does a POST whose body has content that is not a form.
        if (request.method().equalsIgnoreCase("post")
                && (body == null || body instanceof FormBody || body.contentLength() == 0)) {
            response = chain.proceed(buildPostRequest(builder, params, request));
        } else {
            response = chain.proceed(buildGetRequest(builder, params, request));
        }

        // The returned response is rebuilt around request.url() as it was before the params were
        // added.
        Request.Builder originalRequestBuilder = response.request().newBuilder();
        originalRequestBuilder.url(request.url());
        Request originalRequest = originalRequestBuilder.build();
        Response.Builder responseBuilder = response.newBuilder();
        responseBuilder.request(originalRequest);
        return responseBuilder.build();
    }

}
