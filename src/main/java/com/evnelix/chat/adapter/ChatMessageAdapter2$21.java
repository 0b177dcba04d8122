package com.evnelix.chat.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.evnelix.R;
import com.evnelix.common.util.BitmapHelper;
import com.evnelix.common.util.DisplayUtils;
import com.evnelix.control.init.ApplicationBase;

final class ChatMessageAdapter2$21
  implements ImageLoadingListener
{
  final ChatMessageAdapter2 this$0;
  final ChatMessageAdapter2.ViewHolder val$viewHolder;

  ChatMessageAdapter2$21(ChatMessageAdapter2 paramChatMessageAdapter2, ChatMessageAdapter2.ViewHolder paramViewHolder)
  {
    this.this$0 = paramChatMessageAdapter2;
    this.val$viewHolder = paramViewHolder;
  }

  @Override
  public final void onLoadingCancelled(String paramString, View paramView)
  {
    // The tag is cleared on cancel and on failure, so the view no longer claims to hold any avatar
    // URL.
    this.val$viewHolder.avatarView.setTag(null);
    this.val$viewHolder.avatarView.setImageResource(R.drawable.ms_common_def_header_square);
  }

  @Override
  public final void onLoadingComplete(String paramString, View paramView, Bitmap paramBitmap)
  {
    // The bitmap is rounded with a 4dp corner radius before it is shown.
    Bitmap localBitmap = BitmapHelper.roundBitmap(paramBitmap, DisplayUtils.dpToPx(this.this$0.context, 4.0F));
    this.val$viewHolder.avatarView.setImageBitmap(localBitmap);
    // The tag records the current user's avatar URL only after a successful load.
    this.val$viewHolder.avatarView.setTag(ApplicationBase.userInfo.getAvatar());
  }

  @Override
  public final void onLoadingFailed(String paramString, View paramView, FailReason paramFailReason)
  {
    this.val$viewHolder.avatarView.setTag(null);
    this.val$viewHolder.avatarView.setImageResource(R.drawable.ms_common_def_header_square);
  }

  @Override
  public final void onLoadingStarted(String paramString, View paramView)
  {
    // The default header is shown until the load completes or fails.
    this.val$viewHolder.avatarView.setImageResource(R.drawable.ms_common_def_header_square);
  }
}
