package com.uzmap.pkg.uzkit.data;

/**
 * Stand-in for the APICloud engine's widget description (the engine is not served). The modules
 * only hand it on, so it holds nothing.
 */
public class UZWidgetInfo {
}
