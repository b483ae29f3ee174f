package app.http;

import android.content.Context;

import app.device.DeviceParams;
import app.http.params.NameValuePair;

import g.a0;
import g.b0;
import g.c0;
import g.q;
import g.t;
import g.u;

import java.util.List;

/**
 * Adds DeviceParams to every request. POST requests get them as form fields, and all other methods
 * get them as URL parameters.
 */
public class ParamsInterceptor implements u {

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
    public final a0 buildPostRequest(t.a_2 builder, List<NameValuePair> params, a0 request) {
        q.a_2 bodyB = new q.a_2();

        b0 body = request.a();
        // Fields of an existing form body are copied first. A body of any other type contributes
        // nothing to bodyB.
        if (body instanceof q) {
            for (int i = 0; i < ((q) body).i(); i++) {
                // Null values become empty strings, both for copied fields and for device params.
                String value = ((q) body).h(i) != null ? ((q) body).h(i) : "";
                bodyB.b(((q) body).g(i), value);
            }
        }

        // Device params are added after the original form fields.
        for (int i = 0; i < params.size(); i++) {
            String value = params.get(i).getValue() != null ? params.get(i).getValue() : "";
            bodyB.b(params.get(i).getName(), value);
        }

        //构建请求
        builder.s(request.j().E());
        builder.g(request.j().m());

        q formBody = bodyB.c();
        a0.a_2 requestBuilder = request.h();
        requestBuilder.f(request.g(), formBody);

        requestBuilder.h("Content-Length");
        requestBuilder.a("Content-Length", String.valueOf(formBody.a()));

        requestBuilder.g(bodyB.c());
        requestBuilder.k(builder.c());
        return requestBuilder.b();
    }

    /**
     * 添加GET请求参数
     *
     * @param builder URL无参构造
     * @param params  参数列表
     * @param request 原请求
     * @return 返回有新的请求
     */
    public final a0 buildGetRequest(t.a_2 builder, List<NameValuePair> params, a0 request) {
        for (int i = 0; i < params.size(); i++) {
            // Unlike the POST path, values are passed through as they are, including null.
            builder.b(params.get(i).getName(), params.get(i).getValue());
        }

        builder.s(request.j().E());
        builder.g(request.j().m());

        a0.a_2 requestBuilder = request.h();
        requestBuilder.f(request.g(), request.a());

        requestBuilder.k(builder.c());
        return requestBuilder.b();
    }

    @Override
    public c0 intercept(a_2 chain) {

        // Params are fetched again on every call and are not cached here.
        List<NameValuePair> params = DeviceParams.getInstance(context).getParams();

        a0 request = chain.e();
        t.a_2 builder = request.j()
                .p();

        c0 response;
        // The method check ignores case. Every non-POST method, PUT included, takes the GET path.
        if (request.g().equalsIgnoreCase("post")) {
            response = chain.d(buildPostRequest(builder, params, request));
        } else {
            response = chain.d(buildGetRequest(builder, params, request));
        }

        // The returned response is rebuilt around request.j() as it was before the params were
        // added.
        a0.a_2 originalRequestBuilder = response.Z().h();
        originalRequestBuilder.k(request.j());
        a0 originalRequest = originalRequestBuilder.b();
        c0.a_2 responseBuilder = response.V();
        responseBuilder.q(originalRequest);
        return responseBuilder.c();
    }

}
