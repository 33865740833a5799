package com.dorrobex.ui.view.js;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * An object handed to the script side: named values, given to it as JSON text.
 */
public class JsObject {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public void put(String name, Object value) {
        values.put(name, value);
    }

    @Override
    public String toString() {
        return new JSONObject(values).toString();
    }
}
