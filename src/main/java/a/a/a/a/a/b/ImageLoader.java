package a.a.a.a.a.b;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/** Shows a bank logo, which the server sends as Base64 image data. */
public class ImageLoader {
    public static void load(Context context, String logo, ImageView view) {
        // Glide gets the decoded bytes as image data, not a path or URL.
        Glide.with(context).load(Base64Util.decode(logo)).into(view);
    }
}
