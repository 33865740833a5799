package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the APICloud engine's call context (the engine is not served): one script call of
 * a jsmethod_NAME, carrying its JSON arguments and the engine's activity. Each reply the module
 * gives goes to the listener of whoever made the context, on the thread that gives it, until a
 * reply with keepCallback false closes the script callback.
 */
public class UZModuleContext {

    /** Receives a module's replies; error is true for a reply given through error(). */
    public interface ReplyListener {
        void onReply(JSONObject reply, boolean error);
    }

    private final JSONObject args;
    private final Context context;
    private final ReplyListener listener;
    private boolean closed;

    public UZModuleContext(JSONObject args, Context context, ReplyListener listener) {
        this.args = args;
        this.context = context;
        this.listener = listener;
    }

    public Context getContext() {
        return context;
    }

    public String optString(String name, String fallback) {
        return args.optString(name, fallback);
    }

    public JSONArray optJSONArray(String name) {
        return args.optJSONArray(name);
    }

    /** The named array's entries as a list, or null when it is no array. */
    public List<Object> optArray(String name) {
        JSONArray array = args.optJSONArray(name);
        if (array == null) {
            return null;
        }
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.opt(i));
        }
        return list;
    }

    public boolean isNull(String name) {
        return args.isNull(name);
    }

    public void success(JSONObject ret) {
        reply(ret, false);
    }

    /** With keepCallback false the script callback is closed, and later replies are dropped. */
    public void success(JSONObject ret, boolean keepCallback) {
        reply(ret, false);
        closed = closed || !keepCallback;
    }

    public void error(JSONObject ret) {
        reply(ret, true);
    }

    private void reply(JSONObject ret, boolean error) {
        if (!closed) {
            listener.onReply(ret, error);
        }
    }
}
