/*
 * Handler side of EventDispatcher's async path: each message whose what equals the dispatcher's
 * messageId hands the newest queued UI event, or an empty one, to uiListener.
 */
package com.evnelix.control.task;

import android.os.Handler;
import android.os.Message;

final class DispatchHandler extends Handler {
	final EventDispatcher dispatcher;

	DispatchHandler(EventDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == dispatcher.messageId) {
			if (dispatcher.uiListener != null) {
				EventArgs TempPe = dispatcher.popUiEvent();
				if (TempPe == null) {
					TempPe = new EventArgs();
				}
				// Marks handler delivery; the worker-thread path sets false.
				TempPe.async = true;
				TempPe.setAgent(dispatcher);
				dispatcher.uiListener.onEvent(TempPe);
			}
		}
	}

}
