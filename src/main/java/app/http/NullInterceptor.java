package app.http;

import android.content.Context;

import g.c0;
import g.u;

public class NullInterceptor implements u {

    /**
     * The context is not kept, and intercept always returns null.
     */
    public NullInterceptor(Context context) {
    }

    @Override
    public c0 intercept(a_2 chain) {
        return null;
    }

}
