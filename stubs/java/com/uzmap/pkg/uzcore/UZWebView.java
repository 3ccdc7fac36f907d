/*
 * Stand-in for the APICloud engine (a host program): the page that modules live on. It is the
 * container that module views go into, on the page's Activity, and it hands activity results
 * and the page's close to its modules. Not the engine's code.
 */
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import com.uzmap.pkg.uzcore.uzmodule.UZModule;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UZWebView extends FrameLayout {

    private final File widgetRoot;
    private final List<Runnable> cleaners = new ArrayList<>();
    private final Map<Integer, UZModule> requests = new HashMap<>();

    public UZWebView(Activity activity, File widgetRoot) {
        super(activity);
        this.widgetRoot = widgetRoot;
        activity.setContentView(this);
    }

    public Activity getActivity() {
        return (Activity) getContext();
    }

    /** The folder that widget:// paths and config.xml are read from. */
    public File getWidgetRoot() {
        return widgetRoot;
    }

    /** Called by UZModule: what to run when the page closes. */
    public void addCleaner(Runnable cleaner) {
        cleaners.add(cleaner);
    }

    /** Called by UZModule: the module that waits for this request's result. */
    public void startActivityForResult(UZModule module, Intent intent, int requestCode) {
        requests.put(requestCode, module);
        getActivity().startActivityForResult(intent, requestCode);
    }

    /** The end of an activity that a module started: its result goes back to that module. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        UZModule module = requests.remove(requestCode);
        if (module != null) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** The page closes: every module's onClean runs once. */
    public void close() {
        for (Runnable cleaner : cleaners) {
            cleaner.run();
        }
        cleaners.clear();
        removeAllViews();
    }

    /** widget:// to the widget root, fs:// to the files folder, cache:// to the cache folder. */
    public String makeRealPath(String path) {
        if (path == null) {
            return null;
        }
        if (path.startsWith("widget://")) {
            return new File(widgetRoot, path.substring(9)).getAbsolutePath();
        }
        if (path.startsWith("fs://")) {
            return new File(getContext().getFilesDir(), path.substring(5)).getAbsolutePath();
        }
        if (path.startsWith("cache://")) {
            return new File(getContext().getCacheDir(), path.substring(8)).getAbsolutePath();
        }
        return path;
    }
}
