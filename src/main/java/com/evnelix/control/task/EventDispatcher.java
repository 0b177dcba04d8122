/*
 * Hands queued events to listeners from LIFO stacks, so the newest event is delivered first.
 * executeEvent delivers one UI event directly, through a DispatchHandler message (async true) or
 * on a new worker thread (async false). startLogicThread pops one logic event on a worker thread.
 * With no logic listener, internalListener forwards that event into the UI path through the
 * handler.
 */
package com.evnelix.control.task;

import android.os.Handler;
import android.os.Message;

import com.evnelix.control.tools.AppLogs;
import com.evnelix.common.util.ConstellationUtils;

import java.util.Stack;

public class EventDispatcher 
{
	//UI事件消息队列
	protected  Stack<EventArgs> 	uiEvents=null;
	//逻辑事件队列
	protected  Stack<EventArgs> 	logicEvents=null;
	// 监听器
	protected   EventCallback uiListener;
	private        EventCallback logicListener;
	
	private EventDispatcher(Boolean synchronism) {
		synchronous = synchronism;
		// messageId is this object's hashCode, used as the what of dispatch messages so
		// DispatchHandler picks out this dispatcher's messages.
		if (!synchronism)
			messageId=hashCode();
	}
	public EventDispatcher()
	{
		this(false);
	}

	
	//插入UI事件
	public final void queueUiEvent(EventArgs e)
	{
		// Null is ignored; an event already queued is moved to the top, so it is delivered next
		// and never held twice.
		if (e != null) {
			if (uiEvents == null) {
				uiEvents = new Stack<EventArgs>();
			}

			if (uiEvents.contains(e)) {
				uiEvents.remove(e);
			}
			uiEvents.push(e);
		}
	}
	//插入逻辑事件
	public final void queueLogicEvent(EventArgs e)
	{
		if (e != null) {
			if (logicEvents == null) {
				logicEvents = new Stack<EventArgs>();
			}
			if (logicEvents.contains(e)) {
				logicEvents.remove(e);
			}
			logicEvents.push(e);
		}
	}

	// -----------------------------------
	/**
	 * 绑定逻辑事件监听器
	 * @param targetListener  监听器
	 */
	public final void attachLogicListener(EventCallback targetListener) {
		setLogicListener(targetListener);
	}
	
	/**
	 * 绑定UI、逻辑事件监听器
	 * @param UI_Listener UI事件监听器
	 * @param Logic_Listener 逻辑事件监听器
	 */
	public final void attachListeners(EventCallback UI_Listener,EventCallback Logic_Listener)
	{
		uiListener=UI_Listener;
		queueUiEvent((EventArgs)null);
		setLogicListener(Logic_Listener);
	}
	
	
	private void setLogicListener(EventCallback targetListener)
	{
		logicListener = targetListener;
		queueLogicEvent((EventArgs)null);
	}

	/**
	 * Handler() binds to the calling thread's Looper; on a thread without one it throws, which is
	 * logged and leaves handler null, so sendDispatchMessage sends nothing.
	 */
	private void ensureHandler() {
		if (handler == null) {
			try {
				handler = new DispatchHandler(this);
			} catch (Exception e) {
				AppLogs.logException(e);
			}
		}
	}

	//UI消息线程映射
	protected int messageId = 0;
	//消息同步？
	boolean synchronous = false;
	//取消发送新消息
	boolean suppressed = false;
	//工作线程
	Thread worker = null;
	int threadPriority = Thread.MAX_PRIORITY - 1; //比最高级低一级
	public boolean eventPending = false;
	Handler handler = null;
	/**
	 * Default logic listener: marks a pending event and re-queues it as a UI event, so
	 * executeEvent posts it through the handler instead of starting another thread.
	 */
	EventCallback internalListener = new EventCallback() {

		public final void onEvent(EventArgs pe) 
		{
			eventPending = true;
			queueUiEvent(pe);
			executeEvent();
		}
	};
	//*****************************UI处理***********************
	
	
	
	
	final EventArgs popUiEvent()
	{
		Stack<EventArgs> events = uiEvents;
		if (events == null) {
			return null;
		}
		// Checks and pops while holding the stack's lock, as worker threads pop here too.
		synchronized (events) {
			return events.isEmpty() ? null : events.pop();
		}
	}

	// 分发一个UI事件：同步模式直接回调，否则经Handler或工作线程回调
	public void executeEvent() {
		// Synchronous mode calls uiListener on the caller's thread and may pass null when no UI
		// event is queued.
		if (synchronous) {
			// 只抛出一个事件
			if (uiListener != null) {
				uiListener.onEvent(popUiEvent());
			}
			eventPending = false;
		} else {
			if (eventPending) {
				sendDispatchMessage();
			}
			else {
				ensureHandler();

				// 丢弃仍在运行的旧线程引用
				if (worker != null
						&& worker.getState() == Thread.State.RUNNABLE) {
					worker = null;
				}

				worker = new Thread() {
					public final void run() {

						if (uiListener != null) {
							EventArgs TempPe = popUiEvent();
							if (TempPe == null) {
								TempPe = new EventArgs();
							}
							TempPe.async = false;
							TempPe.setAgent(EventDispatcher.this);
							uiListener.onEvent(TempPe);
						}

					}
				};
				if (!ConstellationUtils.isBlank(threadName)) {
					worker.setName(threadName);
				}
				
				worker.setPriority(threadPriority);
				worker.start();
			}
		}
	}
	
	public final void sendDispatchMessage() {
		// suppressed skips a single send: both flags are cleared afterwards whether or not a
		// message went out.
		if (!suppressed) {
			ensureHandler();
			if (handler != null) {
				// Removing the earlier unhandled message keeps at most one dispatch message
				// queued; each message delivers one popped event.
				handler.removeMessages(messageId);
				Message message = new Message();
				message.what = messageId;
				handler.sendMessage(message);
			}
		}

		suppressed = false;
		eventPending = false;
	}

	private String threadName = null;

	
	//*****************************逻辑事件处理***********************
	
	// 在工作线程中分发一个逻辑事件。
	public final void startLogicThread() {
		suppressed = false;
		ensureHandler();

		// 未就绪
		if (logicListener == null) {
			// Falls back to internalListener: a queued logic event E is popped on the worker,
			// re-queued as a UI event, posted, and delivered by DispatchHandler with async true.
			logicListener = internalListener;
		}

		// 丢弃仍在运行的旧线程引用
		if (worker != null
				&& worker.getState() == Thread.State.RUNNABLE) {
			worker = null;
		}
		worker = new Thread() {
			public final void run() {

				if (logicListener != null) {
					// Pops from the logic stack on the worker thread while holding the stack's lock.
					EventArgs TempPe = null;
					Stack<EventArgs> events = logicEvents;
					if (events != null) {
						synchronized (events) {
							if (!events.isEmpty()) {
								TempPe = events.pop();
							}
						}
					}
					if (TempPe == null) {
						TempPe = new EventArgs();
					}
					TempPe.async = false;
					TempPe.setAgent(EventDispatcher.this);
					logicListener.onEvent(TempPe);
				}

			}
		};
		if (!ConstellationUtils.isBlank(threadName)) {
			worker.setName(threadName);
		}
		worker.setPriority(threadPriority);
		worker.start();
	}

}
