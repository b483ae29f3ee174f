/*
 * Interceptor whose intercept never calls chain.proceed and returns null in place of a response.
 * The context is ignored.
 */
package app.http;

import android.content.Context;

import okhttp3.Interceptor;
import okhttp3.Response;

public class NullInterceptor implements Interceptor {

    public NullInterceptor(Context context) {
    }

    @Override
    public Response intercept(Chain chain) {
        return null;
    }

}
