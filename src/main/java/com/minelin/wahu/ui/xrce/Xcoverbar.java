/*
 * A strip of frame thumbnails that tracks one picked path. setFrames replaces the thumbnails and
 * picks the first one; a tap picks that frame. Each pick dims the other frames and calls the
 * listener's change. The dialog reads the pick back through getSelected.
 */
package com.minelin.wahu.ui.xrce;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * The video's frames in a row; tapping one picks it as the cover.
 */
public class Xcoverbar extends LinearLayout {

    public interface OnChangeListener {
        /** A frame was picked (shown as a preview). */
        void change(String imgPath);

        void confirm(String imgPath);

        void cancel();
    }

    private OnChangeListener listener;
    private String selected;

    public Xcoverbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    /** Shows the frames and picks the first. */
    void setFrames(List<String> paths) {
        removeAllViews();
        for (String path : paths) {
            ImageView frame = new ImageView(getContext());
            frame.setScaleType(ImageView.ScaleType.CENTER_CROP);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes each frame at a quarter of each side, about a sixteenth of the pixels.
            options.inSampleSize = 4;
            frame.setImageBitmap(BitmapFactory.decodeFile(path, options));
            // pick compares against this path tag to find the frame it keeps fully opaque.
            frame.setTag(path);
            frame.setOnClickListener(v -> pick(path));
            addView(frame, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        if (!paths.isEmpty()) pick(paths.get(0));
    }

    String getSelected() {
        return selected;
    }

    private void pick(String path) {
        selected = path;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(path.equals(getChildAt(i).getTag()) ? 1f : 0.4f);
        }
        // A listener must be set before setFrames or any tap, because pick calls it directly.
        listener.change(path);
    }
}
