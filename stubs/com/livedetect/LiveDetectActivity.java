/*
 * Stand-in for the "livedetect" liveness SDK's check screen (the SDK runs on a device's camera and
 * can't be had here). It reads the "comprehensive_set" bundle, "performs" the requested number of
 * actions drawn from "actions" (shuffled when isRandomable), draws a plain frame as the picture,
 * and returns RESULT_OK with the "result" bundle: mMove, mRezion, check_pass, pic_result.
 */
package com.livedetect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LiveDetectActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle set = getIntent().getBundleExtra("comprehensive_set");
        if (set == null) {
            set = new Bundle();
        }
        String actions = set.getString("actions", "0");
        List<Character> moves = new ArrayList<>();
        for (char c : actions.toCharArray()) {
            moves.add(c);
        }
        if (set.getBoolean("isRandomable", false)) {
            Collections.shuffle(moves);
        }
        int count = Math.min(moves.size(), Integer.parseInt(set.getString("selectActionsNum", "1")));
        StringBuilder done = new StringBuilder();
        for (int i = 0; i < count; i++) {
            done.append(moves.get(i));
        }

        Bitmap frame = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        new Canvas(frame).drawColor(Color.LTGRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);

        Bundle result = new Bundle();
        result.putString("mMove", done.toString());
        result.putString("mRezion", "good");
        result.putBoolean("check_pass", true);
        result.putByteArray("pic_result", out.toByteArray());
        setResult(RESULT_OK, new Intent().putExtra("result", result));
        finish();
    }
}
