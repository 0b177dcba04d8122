package org.xutils.image;

import android.widget.ImageView;

/**
 * Stand-in for xUtils3's org.xutils.image.ImageOptions: how x.image().bind shows a picture (its
 * scale type, and whether decoded pictures are kept in memory).
 */
public class ImageOptions {

    private ImageView.ScaleType imageScaleType = ImageView.ScaleType.CENTER_CROP;
    private boolean useMemCache = true;

    public ImageView.ScaleType getImageScaleType() {
        return imageScaleType;
    }

    public boolean isUseMemCache() {
        return useMemCache;
    }

    public static class Builder {
        private final ImageOptions options = new ImageOptions();

        public Builder setImageScaleType(ImageView.ScaleType imageScaleType) {
            options.imageScaleType = imageScaleType;
            return this;
        }

        public Builder setUseMemCache(boolean useMemCache) {
            options.useMemCache = useMemCache;
            return this;
        }

        public ImageOptions build() {
            return options;
        }
    }
}
