/*
 * Supplies the progress and blank ring colors for a circular download button, resolving color
 * resources through the given Context.
 */
package app.download.button;

import android.content.Context;

import com.meizu.wearable.mstore.R;

public class ButtonColorConfig {
    public Integer normalColorRes;
    
    public int getProgressColor(Context context) {
        // Falls back to the blue progress color when no resource id was set.
        return context.getResources().getColor(this.normalColorRes != null ? this.normalColorRes.intValue() : R.color.cir_progress_button_blue);
    }

    public int getBlankColor(Context context) {
        return context.getResources().getColor(R.color.mc_cir_progress_button_blank);
    }

}
