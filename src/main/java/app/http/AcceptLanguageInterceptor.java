package app.http;

import app.device.DeviceInfo;

import g.a0;
import g.c0;
import g.t;
import g.u;

/**
 * 设置 Language Header
 */
public class AcceptLanguageInterceptor implements u {

    @Override
    public c0 intercept(a_2 chain) {

        a0 request = chain.e();

        t.a_2 builder = request.j()
                .p();
        a0.a_2 requestBuilder = request.h();
        requestBuilder.f(request.g(), request.a());
        requestBuilder.k(builder.c());

        // On every request the Accept-Language value is taken from DeviceInfo.getLocale().
        requestBuilder.h("Accept-Language");
        requestBuilder.a("Accept-Language", DeviceInfo.getLocale());

        return chain.d(requestBuilder.b());
    }

}
