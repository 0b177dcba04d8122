package com.evnelix.chat.adapter;

import android.graphics.drawable.AnimationDrawable;

import com.evnelix.chat.entity.ChatMessage;

final class ChatMessageAdapter2$20
  implements Runnable
{
  final ChatMessageAdapter2 this$0;
  final ChatMessage val$item;
  final ChatMessageAdapter2.ViewHolder val$viewHolder;

  ChatMessageAdapter2$20(ChatMessageAdapter2 paramChatMessageAdapter2, ChatMessage paramChatMessage, ChatMessageAdapter2.ViewHolder paramViewHolder)
  {
    this.this$0 = paramChatMessageAdapter2;
    this.val$item = paramChatMessage;
    this.val$viewHolder = paramViewHolder;
  }

  @Override
  public final void run()
  {
    // Records the message as played by storing "1" as its local file name, in memory and through
    // the DAO, before the row is rebound.
    this.val$item.setLocalFileName("1");
    ChatMessageAdapter2.getMessageDao().updateLocalFileName(this.val$item.getMsgID(), "1");
    try
    {
      ((AnimationDrawable)this.val$viewHolder.voiceView.getBackground()).stop();
    }
    catch (Exception localException)
    {
      // When stopping the animation throws, bindDiceRight runs here and then again below.
      this.this$0.bindDiceRight(this.val$viewHolder, this.val$item);
    }
    this.this$0.bindDiceRight(this.val$viewHolder, this.val$item);
  }
}
