package com.evnelix.chat.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.evnelix.R;

final class ChatMessageAdapter2$25
  implements ImageLoadingListener
{
  final ChatMessageAdapter2 this$0;
  final ImageView val$view;

  ChatMessageAdapter2$25(ChatMessageAdapter2 paramChatMessageAdapter2, ImageView paramImageView)
  {
    this.this$0 = paramChatMessageAdapter2;
    this.val$view = paramImageView;
  }

  @Override
  public final void onLoadingCancelled(String paramString, View paramView)
  {
    // A cancelled load falls back to the default header image.
    this.val$view.setImageResource(R.drawable.ms_common_def_header_square);
  }

  @Override
  public final void onLoadingComplete(String paramString, View paramView, Bitmap paramBitmap)
  {
    // The bitmap is shown as loaded, with no rounding or other processing.
    this.val$view.setImageBitmap(paramBitmap);
  }

  @Override
  public final void onLoadingFailed(String paramString, View paramView, FailReason paramFailReason)
  {
    // A failed load shows the same default header used at start and on cancel.
    this.val$view.setImageResource(R.drawable.ms_common_def_header_square);
  }

  @Override
  public final void onLoadingStarted(String paramString, View paramView)
  {
    // The default header stays shown until the load finishes.
    this.val$view.setImageResource(R.drawable.ms_common_def_header_square);
  }
}
