/*
 * Holds integer drawable resource ids as static final constants. Most are assigned where they are
 * declared, and two are assigned in the static block at the end.
 */
package c.a.a;

public final class DrawableIds {
	/**
	 * A blank final assigned in the static block, so it is not a compile-time constant and callers
	 * read it at run time instead of inlining its value.
	 */
	public final static int line_drawable;
	public final static int thumb_drawable = 2131165339;
	public final static int fastscroller_letterbar_dark_press = 2131165270;
	public final static int fastscroller_letterbar_dark_unpress = 2131165271;
	public final static int fastscroller_letterbar_lightblack = 2131165272;
	public final static int fastscroller_letterbar_lightwhite = 2131165273;
	public final static int fastscroller_letterbar_white = 2131165274;
	public final static int line = 2131165276;
	public final static int s_thumb = 2131165337;
	public final static int thumb = 2131165338;
	public final static int mz_fastscroller_letter = 2131165283;
	public final static int mz_recyclerview_item_activated = 2131165284;
	public final static int mz_recyclerview_item_divider = 2131165285;
	public final static int mz_recyclerview_pull_hold_icon = 2131165286;
	/**
	 * Also a blank final set in the static block, so callers read it when the class is initialized
	 * rather than inlining a copied value.
	 */
	public final static int mz_recyclerview_selector;
	public final static int mz_recyclerview_selector_activated = 2131165288;
	public final static int mz_recyclerview_selector_dark = 2131165289;
	public final static int mz_recyclerview_selector_pressed = 2131165290;
	public final static int notification_action_background = 2131165323;
	public final static int notification_bg = 2131165324;
	public final static int notification_bg_low = 2131165325;
	public final static int notification_bg_low_normal = 2131165326;
	public final static int notification_bg_low_pressed = 2131165327;
	public final static int notification_bg_normal = 2131165328;
	public final static int notification_bg_normal_pressed = 2131165329;
	public final static int notification_icon_background = 2131165330;
	public final static int notification_template_icon_bg = 2131165331;
	public final static int notification_template_icon_low_bg = 2131165332;
	public final static int notification_tile_bg = 2131165333;
	public final static int notify_panel_notification_icon_bg = 2131165334;

	static {
		// Runs once during class initialization, after the inline initializers above it, and gives
		// both blank finals their values.
		line_drawable = 2131165277;
		mz_recyclerview_selector = 2131165287;
	}
}
