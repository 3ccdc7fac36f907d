package com.ixvera.xinwen;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.hyphenate.chat.ImServer;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The example host: does the APICloud engine's part under Robolectric, Android's host here. It
 * reads a JSON script (an array of steps, its path in -Dscript), makes each module once on one
 * page, calls its jsmethod_ and prints every callback as one line: module, method, success or
 * error, the JSON. Steps:
 * {"module": class, "method": name, "params": {...}} calls a job;
 * {"wait": ms} moves the clock in 10 ms ticks, idling every looper on each tick;
 * {"sleep": ms} gives the modules' own threads ms of real time, then idles the loopers;
 * {"broadcast": action, "extras": {...}} sends a system broadcast;
 * {"tap": idName} clicks the shown view with that id (or that content description), in any window;
 * {"press": idName, "ms": n} holds a finger on that view for n ms (a long press);
 * {"grant": [permission, ...]} grants the app those permissions (the user said yes);
 * {"tap": idName} taps the shown view with that id, in any window (the click goes to it or to its
 * first clickable parent, as a finger's would); with "index": n, the n-th shown one, as in a list;
 * {"overlay": true} the user grants (false: takes back) drawing over other apps;
 * {"result": resultCode, "extras": {...}} ends the activity that a module started;
 * {"launch": true} runs the activity that a module started; when it finishes, its result goes back;
 * {"server": method, "args": [string, ...]} the chat server does that (a static method of ImServer,
 * such as removeUser or loginElsewhere);
 * {"close": true} closes the page: every module's onClean runs.
 * Run it with: mvn -q test -Dtest=ModuleHost -Dscript=examples/headset.json
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TextureRenderShadow.class, ImageFileDecoderShadow.class})
public class ModuleHost {

    /** Every line printed, for tests. */
    public final List<String> lines = Collections.synchronizedList(new ArrayList<>());
    // One instance per class name, made on first call and kept until the page closes.
    private final Map<String, UZModule> modules = new HashMap<>();
    private UZWebView page;
    private ActivityController<? extends Activity> launched;
    private int launchedRequest;

    @Test
    public void runScript() throws Exception {
        String script = System.getProperty("script");
        // Without -Dscript the test does nothing, so a plain test run passes.
        if (script == null) {
            return;
        }
        JSONArray steps = new JSONArray(new String(Files.readAllBytes(Paths.get(script)), StandardCharsets.UTF_8));
        for (int i = 0; i < steps.length(); i++) {
            step(steps.getJSONObject(i));
        }
    }

    public UZWebView page() {
        if (page == null) {
            // Made on first use; the widget folder comes from -Dwidget, else examples/widget.
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            page = new UZWebView(activity, new File(System.getProperty("widget", "examples/widget")).getAbsoluteFile());
        }
        return page;
    }

    public void step(JSONObject step) throws Exception {
        if (step.has("module")) {
            call(step.getString("module"), step.getString("method"), step.optJSONObject("params"));
        } else if (step.has("wait")) {
            waitFor(step.getLong("wait"));
        } else if (step.has("sleep")) {
            // Real time passes for the modules' threads but the clock does not move; waitFor(0)
            // then runs what they posted.
            Thread.sleep(step.getLong("sleep"));
            waitFor(0);
        } else if (step.has("broadcast")) {
            Intent intent = new Intent(step.getString("broadcast"));
            intent.putExtras(bundle(step.optJSONObject("extras")));
            page().getActivity().sendBroadcast(intent);
            waitFor(0);
        } else if (step.has("tap")) {
            // Without "index", optInt gives 0, the first match.
            tap(step.getString("tap"), step.optInt("index"));
        } else if (step.has("press")) {
            View view = find(step.getString("press"), 0);
            // Both events carry the same down time, and the up event's time is ms later on the
            // clock, so the view sees a press that long.
            long down = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
            waitFor(step.getLong("ms"));
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
            waitFor(0);
        } else if (step.has("grant")) {
            JSONArray permissions = step.getJSONArray("grant");
            for (int i = 0; i < permissions.length(); i++) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions.getString(i));
            }
        } else if (step.has("launch")) {
            // Takes the next start that is still recorded; if nothing was started for a result,
            // started is null and this step throws.
            ShadowActivity.IntentForResult started = shadowOf(page().getActivity()).getNextStartedActivityForResult();
            // The started class must be an Activity, or asSubclass throws.
            launched = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
                    .asSubclass(Activity.class), started.intent).setup();
            launchedRequest = started.requestCode;
            waitFor(0);
        } else if (step.has("overlay")) {
            ShadowSettings.setCanDrawOverlays(step.getBoolean("overlay"));
        } else if (step.has("result")) {
            ShadowActivity.IntentForResult started = shadowOf(page().getActivity()).getNextStartedActivityForResult();
            Intent data = new Intent();
            data.putExtras(bundle(step.optJSONObject("extras")));
            page().onActivityResult(started.requestCode, step.getInt("result"), data);
            waitFor(0);
        } else if (step.has("server")) {
            JSONArray args = step.optJSONArray("args");
            // Without "args" a method with no parameters is called; every argument is passed as a
            // String, so the method must take only Strings.
            Object[] values = new Object[args == null ? 0 : args.length()];
            Class<?>[] types = new Class<?>[values.length];
            for (int i = 0; i < values.length; i++) {
                values[i] = args.getString(i);
                types[i] = String.class;
            }
            ImServer.class.getMethod(step.getString("server"), types).invoke(null, values);
            waitFor(0);
        } else if (step.has("close")) {
            page().close();
            modules.clear();
            print("page closed");
        }
        // Checked after every step, so a launched activity that finished during any step sends its
        // result back. The result is read from the shadow, then the activity is destroyed, then
        // the page gets it with the request code from the launch.
        if (launched != null && launched.get().isFinishing()) {
            ShadowActivity shown = shadowOf(launched.get());
            launched.pause().stop().destroy();
            launched = null;
            page().onActivityResult(launchedRequest, shown.getResultCode(), shown.getResultIntent());
            waitFor(0);
        }
    }

    public UZModule module(String className) throws Exception {
        UZModule module = modules.get(className);
        if (module == null) {
            // The module class needs a public constructor taking a UZWebView.
            module = (UZModule) Class.forName(className).getConstructor(UZWebView.class).newInstance(page());
            modules.put(className, module);
        }
        return module;
    }

    /** Calls module.jsmethod_method with the params; each reply is printed. */
    public UZModuleContext call(String className, String method, JSONObject params) throws Exception {
        UZModule module = module(className);
        // The simple class name is printed, so lines read as "UzQQPlus login success ...".
        String name = module.getClass().getSimpleName() + " " + method;
        UZModuleContext context = new UZModuleContext(page(), params, (ret, err) ->
                print(name + (err == null ? " success " + ret : " error " + ret + " " + err)));
        // Only a public jsmethod_ taking a UZModuleContext is found; an exception inside it comes
        // back wrapped by invoke.
        module.getClass().getMethod("jsmethod_" + method, UZModuleContext.class).invoke(module, context);
        // Idles the loopers so that replies posted to them are printed before this returns.
        waitFor(0);
        return context;
    }

    public void tap(String idName) {
        tap(idName, 0);
    }

    public void tap(String idName, int index) {
        View found = find(idName, index);
        // Climbs to the first clickable ancestor, as a finger's click would; if none is clickable,
        // the root gets the click.
        while (!found.isClickable() && found.getParent() instanceof View) {
            found = (View) found.getParent();
        }
        found.performClick();
        waitFor(0);
    }

    private View find(String idName, int index) {
        // Gives 0 when the app has no such id; then only the content description can match.
        int id = page().getResources().getIdentifier(idName, "id", page().getContext().getPackageName());
        View found = null;
        List<View> shown = new ArrayList<>();
        for (View root : windows()) {
            ArrayList<View> views = new ArrayList<>();
            root.findViewsWithText(views, idName, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            // In each window a match by id wins over one by content description.
            View view = id != 0 && root.findViewById(id) != null ? root.findViewById(id) : views.isEmpty() ? null : views.get(0);
            // Windows come newest last, so the newest shown match wins; a hidden match is kept
            // only until a shown one is found.
            if (view != null && (found == null || view.isShown())) {
                found = view;
            }
            shown(root, id, shown);
        }
        // An index counts only views shown with that id, across all windows in order; content
        // descriptions are not counted.
        if (index > 0) {
            found = index < shown.size() ? shown.get(index) : null;
        }
        if (found == null) {
            throw new IllegalStateException("no view " + idName);
        }
        return found;
    }

    // Depth first, parents before children, so the order follows the view tree.
    private static void shown(View view, int id, List<View> out) {
        if (view.getId() == id && view.isShown()) {
            out.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            shown(((ViewGroup) view).getChildAt(i), id, out);
        }
    }

    /** The root views of every window, the newest last. */
    @SuppressWarnings("unchecked")
    private static List<View> windows() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            // The private list of window roots is read by reflection and copied, so windows opened
            // later do not change what the caller walks.
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            return new ArrayList<>((List<View>) views.get(instance));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Moves the clock in 10 ms ticks; on each tick the main looper, every other looper, then the main again. */
    public static void waitFor(long ms) {
        // With ms 0 the loop runs once with no time moved, only idling. The clock moves in whole
        // ticks: ms 25 moves it 30 ms (10 + 10 + 10), and ms 5 moves it 5 ms in one tick.
        long tick = Math.min(ms, 10);
        long passed = 0;
        do {
            settleLoaders();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(tick));
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // Only loopers of threads still alive are idled.
                if (looper != getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            shadowOf(getMainLooper()).idle();
            passed += tick;
        } while (passed < ms);
    }

    /** ExoPlayer reads media and opens its cache on threads of its own, in real time: lets them finish (2 s at most) before the clock moves. */
    private static void settleLoaders() {
        // Eight spare slots for threads started between the count and the enumeration; enumerate
        // leaves out threads that do not fit.
        Thread[] threads = new Thread[Thread.activeCount() + 8];
        // One 2 s deadline is shared by all the threads, not given to each.
        long end = System.currentTimeMillis() + 2000;
        for (int i = Thread.enumerate(threads) - 1; i >= 0; i--) {
            Thread thread = threads[i];
            while ((thread.getName().startsWith("ExoPlayer:Loader") || thread.getName().startsWith("ExoPlayer:SimpleCacheInit"))
                    && (thread.getState() == Thread.State.RUNNABLE || thread.getState() == Thread.State.BLOCKED)
                    && System.currentTimeMillis() < end) {
                // Loader threads that are waiting or sleeping count as done; only running or
                // blocked ones are waited for.
                Thread.yield();
            }
        }
    }

    private static Bundle bundle(JSONObject extras) throws Exception {
        Bundle bundle = new Bundle();
        if (extras == null) {
            return bundle;
        }
        for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = extras.get(key);
            // JSON ints become int extras, longs long extras, other numbers double extras;
            // anything else becomes its string form, nested JSON included.
            if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Number) {
                bundle.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else {
                bundle.putString(key, String.valueOf(value));
            }
        }
        return bundle;
    }

    private void print(String line) {
        lines.add(line);
        System.out.println(line);
    }
}
