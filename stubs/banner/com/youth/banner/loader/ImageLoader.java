// Stand-in written for this project: replaces Banner's ImageLoader with the member the app overrides.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/** Shows one banner picture (a path, url or resource id) in the given ImageView. */
public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
