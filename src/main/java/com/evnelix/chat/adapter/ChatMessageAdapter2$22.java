package com.evnelix.chat.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.evnelix.R;
import com.evnelix.common.util.BitmapHelper;
import com.evnelix.common.util.DisplayUtils;
import com.evnelix.control.tools.AppLogs;

final class ChatMessageAdapter2$22
  implements ImageLoadingListener
{
  final ChatMessageAdapter2 this$0;
  final ChatMessageAdapter2.ViewHolder val$viewHolder;

  ChatMessageAdapter2$22(ChatMessageAdapter2 paramChatMessageAdapter2, ChatMessageAdapter2.ViewHolder paramViewHolder)
  {
    this.this$0 = paramChatMessageAdapter2;
    this.val$viewHolder = paramViewHolder;
  }

  @Override
  public final void onLoadingCancelled(String paramString, View paramView)
  {
    AppLogs.logWarnWithTag("lihua", "别人 failed fetch pic3");
    // The tag is cleared on cancel and on failure, so the view no longer claims to hold the
    // friend's avatar URL.
    this.val$viewHolder.friendAvatarView.setTag(null);
    this.val$viewHolder.friendAvatarView.setImageResource(R.drawable.ms_common_def_header_square);
  }

  @Override
  public final void onLoadingComplete(String paramString, View paramView, Bitmap paramBitmap)
  {
    AppLogs.logWarnWithTag("lihua", "别人suc fetch pic1");
    // The bitmap is rounded with a 4dp corner radius before it is shown.
    Bitmap localBitmap = BitmapHelper.roundBitmap(paramBitmap, DisplayUtils.dpToPx(this.this$0.context, 4.0F));
    this.val$viewHolder.friendAvatarView.setImageBitmap(localBitmap);
    // The tag records the friend's avatar URL only after a successful load.
    this.val$viewHolder.friendAvatarView.setTag(this.this$0.friendInfo.getAvatar());
  }

  @Override
  public final void onLoadingFailed(String paramString, View paramView, FailReason paramFailReason)
  {
    AppLogs.logWarnWithTag("lihua", "别人 failed fetch pic2");
    this.val$viewHolder.friendAvatarView.setTag(null);
    // A failed load falls back to the default header and clears the tag.
    this.val$viewHolder.friendAvatarView.setImageResource(R.drawable.ms_common_def_header_square);
  }

  @Override
  public final void onLoadingStarted(String paramString, View paramView)
  {
    // The placeholder here is set on avatarView, not on friendAvatarView.
    this.val$viewHolder.avatarView.setImageResource(R.drawable.ms_common_def_header_square);
  }
}
