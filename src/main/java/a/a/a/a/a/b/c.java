package a.a.a.a.a.b;

import android.content.Context;
import android.widget.ImageView;

/** The bank-logo loader under its other name. */
public class c {
    public static void a(Context context, String logo, ImageView view) {
        ImageLoader.load(context, logo, view);
    }
}
