package com.uzmap.pkg.uzcore;

import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

/**
 * Stand-in for the APICloud engine's web view (the engine is not served). The engine creates each
 * module with the web view of the widget that loads it; here that is all it carries.
 */
public class UZWebView {

    private final UZWidgetInfo widgetInfo = new UZWidgetInfo();

    public UZWidgetInfo getWidgetInfo() {
        return widgetInfo;
    }
}
