/*
 * Destroys the manager's current banner when the banner reports false; true leaves it in place.
 */
package com.evnotor.ubk.sdk.core.advert;

import com.evnotor.ubk.sdk.ui.BannerListener;

class BannerCloseListener implements BannerListener {
    final AdvertManager outer;

    BannerCloseListener(AdvertManager paramAdvertManager) {
        this.outer = paramAdvertManager;
    }

    @Override
    public void onResult(Boolean bool) {
        if (!bool && this.outer.bannerLayout != null) {
            this.outer.bannerLayout.destroy();
        }
    }
}
