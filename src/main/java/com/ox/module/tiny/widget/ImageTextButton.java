package com.ox.module.tiny.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.uzmap.pkg.uzkit.UZUtility;

import org.json.JSONObject;

/**
 * A custom button of the control bar: a rounded, bordered background colour, a picture in its
 * own rect and a text over the whole button.
 */
public class ImageTextButton extends FrameLayout {

    private final SmartImageView mImageView;
    private final TextView mTextView;
    private final GradientDrawable mBackground = new GradientDrawable();
    private int mStrokeWidth;
    private int mStrokeColor;

    public ImageTextButton(Context context) {
        super(context);
        // The picture is added first and the text second, so the text draws over the picture.
        mImageView = new SmartImageView(context);
        addView(mImageView);
        mTextView = new TextView(context);
        mTextView.setGravity(Gravity.CENTER);
        addView(mTextView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setBackgroundImage(Bitmap bitmap) {
        mImageView.setBackBitmap(bitmap);
    }

    /** The picture from a URL, fetched off the main thread. */
    public void setBackground(String url) {
        mImageView.setImageUrl(url);
    }

    public void setText(String text, boolean isHtml) {
        mTextView.setText(isHtml ? Html.fromHtml(text) : text);
    }

    public void setTextSize(int size) {
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setTextColor(int color) {
        mTextView.setTextColor(color);
    }

    /** The background colour ("#rrggbb" or "#aarrggbb") with the alpha (0 to 1) over it. */
    public void setBackgrundColor(String color, float alpha) {
        // parseColor throws IllegalArgumentException on an unknown colour. Alpha scales the
        // colour's own alpha: "#80ff0000" with 0.5 gives 128 × 0.5 = 64.
        int value = Color.parseColor(color);
        mBackground.setColor(Color.argb((int) (Color.alpha(value) * alpha), Color.red(value), Color.green(value), Color.blue(value)));
        // This is the Drawable overload of setBackground, not the String one above.
        setBackground(mBackground);
    }

    /** Where the picture sits: {x, y, w, h} in dp; the picture fills the button when w or h is absent. */
    public void setImageRect(JSONObject rect) {
        // has() decides the size, so an absent w or h means MATCH_PARENT. A present non-number
        // gives 0 px. Missing x and y default to 0.
        LayoutParams params = new LayoutParams(
                rect.has("w") ? UZUtility.dipToPix(rect.optInt("w")) : ViewGroup.LayoutParams.MATCH_PARENT,
                rect.has("h") ? UZUtility.dipToPix(rect.optInt("h")) : ViewGroup.LayoutParams.MATCH_PARENT);
        params.leftMargin = UZUtility.dipToPix(rect.optInt("x", 0));
        params.topMargin = UZUtility.dipToPix(rect.optInt("y", 0));
        mImageView.setLayoutParams(params);
    }

    public TextView getTextView() {
        return mTextView;
    }

    public void setRadius(int radius) {
        // The radius is used as pixels, with no dp conversion.
        mBackground.setCornerRadius(radius);
    }

    /**
     * setStroke needs width and colour together, so each setter stores its half and reapplies
     * both. Until a colour is set it is 0, which is transparent.
     */
    public void setStrokeWidth(int width) {
        mStrokeWidth = width;
        mBackground.setStroke(mStrokeWidth, mStrokeColor);
    }

    public void setStrokeColor(int color) {
        mStrokeColor = color;
        mBackground.setStroke(mStrokeWidth, mStrokeColor);
    }
}
