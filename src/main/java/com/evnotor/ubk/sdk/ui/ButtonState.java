package com.evnotor.ubk.sdk.ui;

/**
 * Action button state.
 * 
 * @hide
 */
enum ButtonState {
    /**
     * DOWNLOADING has no click action in BannerActionListener.
     */
    DOWNLOAD, DOWNLOADING, INSTALL, RUN
}
