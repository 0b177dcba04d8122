package com.evnelix.chat.view.gif;

import android.graphics.drawable.AnimationDrawable;

/**
 * 动态表情：按帧播放的 Drawable（getFrame(int) 取某一帧，stop() 停止播放）
 */
public class GifDrawable extends AnimationDrawable {
}
