/*
 * Stand-in for the SenseTime silent-liveness SDK's image holder (the SDK runs on a device's camera
 * and can't be had here). It keeps the picture the last check took and the face rectangle in it.
 */
package com.sensetime.liveness.silent;

import android.graphics.Rect;

public final class SilentLivenessImageHolder {
    private static byte[] imageData = new byte[0];
    private static Rect faceRect = new Rect();

    private SilentLivenessImageHolder() {
    }

    static void setResult(byte[] image, Rect face) {
        imageData = image;
        faceRect = face;
    }

    /** The JPEG of the last check; empty when no check has succeeded. */
    public static byte[] getImageData() {
        return imageData;
    }

    /** Where the face is in that picture. */
    public static Rect getFaceRect() {
        return faceRect;
    }
}
