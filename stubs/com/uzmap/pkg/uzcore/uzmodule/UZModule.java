package com.uzmap.pkg.uzcore.uzmodule;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

/**
 * Stand-in for the APICloud engine's module base class (the engine is not served). The engine
 * creates a subclass with its web view and calls its jsmethod_NAME(UZModuleContext) methods.
 */
public class UZModule {

    private final UZWebView webView;

    public UZModule(UZWebView webView) {
        this.webView = webView;
    }

    public UZWidgetInfo getWidgetInfo() {
        return webView.getWidgetInfo();
    }
}
