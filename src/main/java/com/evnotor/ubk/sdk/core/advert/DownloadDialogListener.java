/*
 * Confirms a download from the network dialog: it shows the short toast and asks the core to
 * download the clicked ad with the request's tag, reading both through the creating
 * BannerClickListener. paramInt is not checked.
 */
package com.evnotor.ubk.sdk.core.advert;

import android.content.DialogInterface;
import android.widget.Toast;

class DownloadDialogListener implements android.content.DialogInterface.OnClickListener {
    final BannerClickListener parent;

    DownloadDialogListener(BannerClickListener paramBannerClickListener)
    {
        this.parent = paramBannerClickListener;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        Toast.makeText(this.parent.request.getContext(), "下载中...", 0).show();
        this.parent.outer.core.requestDownload(this.parent.adInfo, this.parent.request.getAdTag());
    }
}
