/*
 * Drives the module layer as one Robolectric test that main can also run outside Maven. Each line
 * of the calls file picks a module by the text before its dot and invokes that module's public
 * jsmethod_ by reflection. Replies reach a listener that counts them in replies. settle waits for
 * that count to go quiet before the next line is read, and all output goes through print.
 */
package example;

import android.content.ContentValues;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.dorrobex.moduleFileScan.APIFileScan;
import com.dorrobex.moduleFileScan.EasDelegate;
import com.obrotix.android.BroadCast;
import com.obrotix.android.android_aio_lite.LiteService;
import com.talvovio.R;
import com.talvovio.databinding.LoadPanelBinding;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import mediastore.MediaStoreProvider;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import talvovio.layout.LoadPanel;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Android is the host here through Robolectric, which creates LiteApplication from the
 * manifest and starts LiteService as the application asks. Then it does the APICloud engine's
 * part: creates the two modules with a UZWebView, calls each jsmethod_ named in the calls file
 * (one call a line: Module.method {json arguments}) and prints every reply as one JSON line. Last
 * it shows the talvovio load panel once.
 * Run: mvn -B -q -Pexample test [-Dcalls=FILE]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Bumped from whatever thread a module replies on and read by settle on the test thread, hence
     * atomic.
     */
    private final AtomicInteger replies = new AtomicInteger();

    /**
     * Exits 0 only when every test passed, 1 otherwise, after printing each failure's trace to
     * stderr.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Robolectric only records the service that LiteApplication starts: start it as Android would.
        Robolectric.buildService(LiteService.class, shadowOf(activity.getApplication()).getNextStartedService())
                .create().startCommand(0, 1);
        // Rows go in before the modules exist, so every call sees the full media store.
        fillMediaStore(activity, new File("examples/media"));

        UZWebView webView = new UZWebView();
        Map<String, UZModule> modules = new HashMap<>();
        modules.put("BroadCast", new BroadCast(webView));
        modules.put("APIFileScan", new APIFileScan(webView));
        new EasDelegate().onApplicationCreate(activity.getApplicationContext(), new AppInfo());

        File calls = new File(System.getProperty("calls", "examples/calls.txt"));
        for (String line : Files.readAllLines(calls.toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // Splits at the first whitespace run only, so the JSON may contain spaces: BroadCast.x
            // {"k": 1} gives the call BroadCast.x.
            String[] parts = line.split("\\s+", 2);
            final String call = parts[0];
            // A line with no argument text yields an empty object; text that is not a JSON object
            // throws and ends the run.
            JSONObject args = new JSONObject(parts.length > 1 ? parts[1] : "{}");
            print("call", call, "args", args);
            // A call without a dot makes substring throw, and an unknown module name gives null,
            // so the next line throws.
            UZModule module = modules.get(call.substring(0, call.indexOf('.')));
            // Only a public method taking exactly one UZModuleContext matches. A missing method
            // throws NoSuchMethodException, and an exception inside the method arrives as
            // InvocationTargetException; either one ends the test.
            module.getClass().getMethod("jsmethod_" + call.substring(call.indexOf('.') + 1), UZModuleContext.class)
                    .invoke(module, new UZModuleContext(args, activity, new UZModuleContext.ReplyListener() {
                        @Override
                        public void onReply(JSONObject reply, boolean error) {
                            replies.incrementAndGet();
                            print("from", call, error ? "error" : "reply", reply);
                        }
                    }));
            // A call's replies usually print before the next call line. One arriving after the
            // quiet window prints later, still tagged with its call.
            settle();
        }

        LoadPanel panel = new LoadPanel(LoadPanel.STATE_LOADING) {
            @Override
            public void changed(int now, int old) {
            }

            @Override
            public boolean changeable(int now, int old) {
                // Refuses a change to the state the panel already has.
                return now != old;
            }

            @Override
            public String getText(int state) {
                // Any state other than STATE_LOADING reads Loaded.
                return state == STATE_LOADING ? "Loading" : "Loaded";
            }

            @Override
            public Drawable getIcon(int state) {
                return null;
            }
        };
        LoadPanelBinding binding = LoadPanelBinding.inflate(activity.getLayoutInflater());
        binding.setPanel(panel);
        printPanel(binding);
        panel.change(LoadPanel.STATE_LOADED);
        // Lets the main looper run whatever the state change posted before the panel is read
        // again.
        settle();
        printPanel(binding);
    }

    /** Lets the main looper and the modules' threads run until no reply has come for a while. */
    private void settle() throws InterruptedException {
        // -1 equals no count, so the first pass always resets quiet to 0.
        int seen = -1;
        // Stops after 8 passes in a row with no new reply, or after 200 passes. At 25 ms a pass,
        // that is between about 225 ms (9 passes) and 5 s.
        for (int quiet = 0, i = 0; quiet < 8 && i < 200; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(25);
            quiet = seen == replies.get() ? quiet + 1 : 0;
            seen = replies.get();
        }
    }

    /** One media-store row a file; the MIME type is read from the file's own header. */
    private static void fillMediaStore(AppCompatActivity activity, File folder) throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        File[] files = folder.listFiles();
        Arrays.sort(files);
        for (File file : files) {
            ContentValues row = new ContentValues();
            // The buffered stream supplies the mark and reset that guessContentTypeFromStream
            // needs; an unknown header gives null, leaving the MIME column null.
            try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
                row.put(MediaStore.Files.FileColumns.MIME_TYPE, URLConnection.guessContentTypeFromStream(in));
            }
            row.put(MediaStore.Files.FileColumns.DATA, file.getAbsolutePath());
            row.put(MediaStore.Files.FileColumns.SIZE, file.length());
            // Drops only the last extension: a.b.mp3 gives a.b, notes stays notes, and .hidden
            // gives an empty title.
            row.put(MediaStore.Files.FileColumns.TITLE, file.getName().replaceFirst("\\.[^.]*$", ""));
            // Milliseconds to seconds: 1700000000123 is stored as 1700000000.
            row.put(MediaStore.Files.FileColumns.DATE_ADDED, file.lastModified() / 1000);
            activity.getContentResolver().insert(MediaStore.Files.getContentUri("external"), row);
        }
    }

    private static void printPanel(LoadPanelBinding binding) {
        // Pushes the panel's current values into the views now, so the text and visibility read
        // next are up to date.
        binding.executePendingBindings();
        TextView text = binding.getRoot().findViewById(R.id.loadPanelText);
        print("panel", binding.getPanel().state.get(), "text", text.getText(),
                "progressBar", binding.progressBar.getVisibility() == View.VISIBLE ? "visible" : "gone");
    }

    /** Prints the key/value pairs as one JSON line. */
    private static synchronized void print(Object... pairs) {
        JSONObject line = new JSONObject();
        try {
            // An odd number of arguments throws ArrayIndexOutOfBoundsException, and a non-String
            // key throws ClassCastException.
            for (int i = 0; i < pairs.length; i += 2) {
                line.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        System.out.println(line);
    }
}
