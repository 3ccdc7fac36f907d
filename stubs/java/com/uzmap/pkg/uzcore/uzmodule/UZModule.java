/*
 * Stand-in for the APICloud engine (a host program): the base of every native module. The
 * engine calls a module's jsmethod_* methods; this base gives them the page's Activity, its
 * container and its config.xml. Not the engine's code.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.uzmap.pkg.uzcore.UZWebView;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

public class UZModule {

    private final UZWebView mWebView;

    public UZModule(UZWebView webView) {
        mWebView = webView;
        webView.addCleaner(this::onClean);
    }

    public Activity context() {
        return mWebView.getActivity();
    }

    public void runOnUiThread(Runnable action) {
        context().runOnUiThread(action);
    }

    public void insertViewToCurWindow(View child, ViewGroup.LayoutParams params, String fixedOn, boolean fixed) {
        insertViewToCurWindow(child, params, fixedOn, fixed, false);
    }

    /** Adds the view to the page; fixedOn names a frame of the page, which here is the one page. */
    public void insertViewToCurWindow(View child, ViewGroup.LayoutParams params, String fixedOn, boolean fixed,
                                      boolean scrollWithWeb) {
        if (child.getParent() instanceof ViewGroup) {
            ((ViewGroup) child.getParent()).removeView(child);
        }
        mWebView.addView(child, params);
    }

    public void removeViewFromCurWindow(View child) {
        if (child != null && child.getParent() instanceof ViewGroup) {
            ((ViewGroup) child.getParent()).removeView(child);
        }
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        mWebView.startActivityForResult(this, intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Called when the page closes. */
    protected void onClean() {
    }

    public String makeRealPath(String path) {
        return mWebView.makeRealPath(path);
    }

    /** The value of {@code <feature name="module"><param name="key" value="..."/>} in config.xml, or null. */
    public String getFeatureValue(String module, String key) {
        File config = new File(mWebView.getWidgetRoot(), "config.xml");
        if (!config.isFile()) {
            return null;
        }
        try {
            NodeList features = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(config)
                    .getElementsByTagName("feature");
            for (int i = 0; i < features.getLength(); i++) {
                Element feature = (Element) features.item(i);
                if (!module.equals(feature.getAttribute("name"))) {
                    continue;
                }
                NodeList params = feature.getElementsByTagName("param");
                for (int j = 0; j < params.getLength(); j++) {
                    Element param = (Element) params.item(j);
                    if (key.equals(param.getAttribute("name"))) {
                        return param.getAttribute("value");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
