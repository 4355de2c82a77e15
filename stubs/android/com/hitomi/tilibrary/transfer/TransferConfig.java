// Stand-in for transferee's TransferConfig; not the real library: what the viewer shows.
package com.hitomi.tilibrary.transfer;

import com.hitomi.tilibrary.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TransferConfig {
    ImageLoader imageLoader;
    List<String> sourceUrlList = new ArrayList<>();
    int nowThumbnailIndex;

    public static Builder build() {
        return new Builder();
    }

    public static class Builder {
        private final TransferConfig config = new TransferConfig();

        public Builder setImageLoader(ImageLoader imageLoader) {
            config.imageLoader = imageLoader;
            return this;
        }

        public Builder setSourceUrlList(List<String> sourceUrlList) {
            config.sourceUrlList = sourceUrlList;
            return this;
        }

        public Builder setNowThumbnailIndex(int index) {
            config.nowThumbnailIndex = index;
            return this;
        }

        public TransferConfig create() {
            return config;
        }
    }
}
