/*
 * Stand-in for the SenseTime silent-liveness SDK's check screen (the SDK runs on a device's camera
 * and can't be had here). Without a camera it draws a plain frame with a face-coloured oval,
 * hands that picture and the oval's rectangle to SilentLivenessImageHolder, and returns RESULT_OK.
 */
package com.sensetime.liveness.silent;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;

public class SilentLivenessActivity extends Activity {

    private static final int WIDTH = 480;
    private static final int HEIGHT = 640;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Rect face = new Rect(WIDTH / 4, HEIGHT / 4, WIDTH * 3 / 4, HEIGHT * 5 / 8);
        Bitmap frame = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.LTGRAY);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(230, 190, 160));
        canvas.drawOval(new RectF(face), paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        SilentLivenessImageHolder.setResult(out.toByteArray(), face);
        setResult(RESULT_OK);
        finish();
    }
}
