/*
 * Builds a cover-picking dialog in code: a title, an Xcoverbar strip of frames, and Cancel and
 * Confirm buttons. show(path) collects the numbered frame files and hands them to the strip, which
 * reports each pick to the listener's change. Confirm dismisses the dialog and passes the strip's
 * selected path to confirm. Cancel and a back press both go through Dialog.cancel(), so the
 * listener's cancel is reported through the cancel listener.
 */
package com.minelin.wahu.ui.xrce;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minelin.wahu.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks the cover among the frames extracted from the video: each pick is reported by
 * {@code change}, the buttons report {@code confirm} or {@code cancel}.
 */
public class SelectCoverDialog extends Dialog {

    private final Xcoverbar coverbar;

    public SelectCoverDialog(Context context, Xcoverbar.OnChangeListener listener) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.BLACK);
        TextView title = new TextView(context);
        title.setText(R.string.video_select_cover);
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.CENTER);
        root.addView(title);
        coverbar = new Xcoverbar(context, null);
        coverbar.setId(R.id.cover_bar);
        coverbar.setOnChangeListener(listener);
        // The strip's height is given in raw pixels.
        root.addView(coverbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 160));
        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setId(R.id.cover_cancel);
        cancel.setText(R.string.video_cancel);
        // Dialog.cancel() rather than dismiss() makes the OnCancelListener below report it, the
        // same path a back press takes.
        cancel.setOnClickListener(v -> cancel());
        Button confirm = new Button(context);
        confirm.setId(R.id.cover_confirm);
        confirm.setText(R.string.video_confirm);
        confirm.setOnClickListener(v -> {
            dismiss();
            // The dialog is dismissed first, then confirm gets the selected path. The path is null
            // when no frame file was found.
            listener.confirm(coverbar.getSelected());
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
        setOnCancelListener(d -> listener.cancel());
    }

    /**
     * @param path the frames' file pattern, numbered from 1 ({@code String.format(path, i)})
     */
    public void show(String path) {
        List<String> frames = new ArrayList<>();
        // Listing stops at the first missing number. With frame files 1, 2 and 4, only 1 and 2 are
        // listed; with no file 1 the strip is empty.
        for (int i = 1; new File(String.format(path, i)).isFile(); i++) {
            frames.add(String.format(path, i));
        }
        coverbar.setFrames(frames);
        show();
    }
}
