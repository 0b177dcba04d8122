package com.evnelix.chat.adapter;

import com.evnelix.chat.entity.ChatMessage;
import com.evnelix.common.util.FileDownloader;

final class ChatMessageAdapter2$MessageDownloadTask$1
  implements FileDownloader.DownloadListener
{
  final ChatMessageAdapter2.MessageDownloadTask this$1;
  final ChatMessage val$message;

  ChatMessageAdapter2$MessageDownloadTask$1(ChatMessageAdapter2.MessageDownloadTask paramMessageDownloadTask, ChatMessage paramChatMessage)
  {
    this.this$1 = paramMessageDownloadTask;
    this.val$message = paramChatMessage;
  }

  @Override
  public final void onError()
  {
    // State 4 marks a failed download. The local file name is left unchanged.
    this.val$message.setState(4);
  }

  @Override
  public final void onProgress(int paramInt)
  {
    // Each progress value is forwarded to the task's publishProgress.
    this.this$1.publishProgress(new Integer[] { Integer.valueOf(paramInt) });
  }

  @Override
  public final void onSuccess(String paramString)
  {
    // State 5 together with the returned path marks a finished download.
    this.val$message.setState(5);
    this.val$message.setLocalFileName(paramString);
  }
}
