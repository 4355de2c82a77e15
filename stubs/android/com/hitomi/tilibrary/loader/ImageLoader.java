// Stand-in for transferee's ImageLoader; not the real library: loads one image URL into a view.
package com.hitomi.tilibrary.loader;

import android.widget.ImageView;

public interface ImageLoader {
    void loadSource(String url, ImageView imageView);
}
