package com.uzmap.pkg.uzcore.uzmodule;

/**
 * Stand-in for the APICloud engine's app description handed to an ApplicationDelegate (the engine
 * is not served). The delegates here read nothing from it.
 */
public class AppInfo {
}
