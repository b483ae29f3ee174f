package app.device;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public interface ImageLoader {
    /**
     * loadListener may be null, in which case no listener is attached.
     */
    void load(String url, ImageView target, int r, b.b.a.t.e_2<Drawable> loadListener);
}
