package com.evnelix.chat.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

final class ChatMessageAdapter2$19
  implements ImageLoadingListener
{
  final ChatMessageAdapter2 this$0;
  final ChatMessageAdapter2.ViewHolder val$viewHolder;

  ChatMessageAdapter2$19(ChatMessageAdapter2 paramChatMessageAdapter2, ChatMessageAdapter2.ViewHolder paramViewHolder)
  {
    this.this$0 = paramChatMessageAdapter2;
    this.val$viewHolder = paramViewHolder;
  }

  /**
   * A cancelled load leaves whatever image the view already shows.
   */
  @Override
  public final void onLoadingCancelled(String paramString, View paramView)
  {
  }

  @Override
  public final void onLoadingComplete(String paramString, View paramView, Bitmap paramBitmap)
  {
    // The loaded bitmap goes through the same access$3800 call, with 2 and true, as the fallback
    // image. This keeps loaded and placeholder pictures in the same shape.
    this.val$viewHolder.pictureView.setImageBitmap(ChatMessageAdapter2.access$3800(this.this$0, paramBitmap, 2, true));
  }

  @Override
  public final void onLoadingFailed(String paramString, View paramView, FailReason paramFailReason)
  {
    this.val$viewHolder.pictureView.setImageBitmap(ChatMessageAdapter2.access$3800(this.this$0, this.this$0.failBitmap, 2, true));
  }

  @Override
  public final void onLoadingStarted(String paramString, View paramView)
  {
    // failBitmap also serves as the placeholder while the load is in progress.
    this.val$viewHolder.pictureView.setImageBitmap(ChatMessageAdapter2.access$3800(this.this$0, this.this$0.failBitmap, 2, true));
  }
}
