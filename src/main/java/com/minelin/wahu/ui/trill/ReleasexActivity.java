/*
 * Reads the cover image path and the length from the launching intent and fills the release
 * screen; the back row just finishes the activity.
 */
package com.minelin.wahu.ui.trill;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.minelin.wahu.R;
import com.minelin.wahu.ui.base.BaseActivity;

/**
 * The step after editing: shows the edited video's cover and length (publishing is not part of
 * this code).
 */
public class ReleasexActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_releasex);
        String thumb = getIntent().getStringExtra("video_thumb");
        // Milliseconds are truncated to whole seconds. For example, 125500 gives 125 s, which is
        // passed to video_length_format as 2 minutes and 5 seconds. A missing extra gives 0 and 0.
        long seconds = getIntent().getLongExtra("video_length", 0) / 1000;
        ImageView thumbView = findViewById(R.id.iv_release_thumb);
        // Without a thumb extra the layout's own image stays.
        if (thumb != null) thumbView.setImageBitmap(BitmapFactory.decodeFile(thumb));
        TextView length = findViewById(R.id.tv_release_length);
        length.setText(getString(R.string.video_length_format, seconds / 60, seconds % 60));
        findViewById(R.id.ll_release_back).setOnClickListener(v -> finish());
    }
}
