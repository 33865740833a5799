/*
 * Stores a string tag on a view and describes the view's visible size and window position in dp as
 * a JsObject.
 */
package com.dorrobex.view.position;

import android.graphics.Rect;
import android.view.View;

import com.dorrobex.ui.util.DensityUtil;
import com.dorrobex.ui.view.js.JsObject;
import com.talvovio.R;

public class ViewPositionHelper {

	public static final String getTag(View view) {
		// The tag is keyed by a resource id, so it stays apart from the view's plain tag.
		return (String) view.getTag(R.color.abc_tint_seek_thumb);
	}

	public static final void setTag(View view, String tag) {
		view.setTag(R.color.abc_tint_seek_thumb, tag);
	}

	public static Object getViewBounds(View view) {

		Rect rect = new Rect();
		view.getLocalVisibleRect(rect);
		int w = rect.width();
		int h = rect.height();

		w = DensityUtil.pxToDp(w);
		h = DensityUtil.pxToDp(h);

		final int[] location = new int[2];
		view.getLocationInWindow(location);
		int x = location[0];
		int y = location[1];
		x = DensityUtil.pxToDp(x);
		y = DensityUtil.pxToDp(y);

		JsObject jso = new JsObject();
		jso.put("x", x);
		jso.put("y", y);
		jso.put("left", x);
		jso.put("top", y);
		// right and bottom add the size to the position after both are in dp, so x 10 and width
		// 100 give right 110.
		jso.put("right", x + w);
		jso.put("bottom", y + h);
		jso.put("width", w);
		jso.put("height", h);

		return jso;
	}
}
