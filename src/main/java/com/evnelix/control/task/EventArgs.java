/*
 * Event payload passed to EventCallback: a sender, main args and an extra object, plus the async
 * flag and the dispatcher that delivered it.
 */
package com.evnelix.control.task;

public final class EventArgs
{
		
	//标志位
	private int flags = 0;
	//代理
	private Object agent = null;
	
	@SuppressWarnings("unused")
	private Object sender;
	@SuppressWarnings("unused")
	private Object other;
	
	@SuppressWarnings("unused")
	private Object args;
	
	//事件时由主线程启动的吗？
	public boolean async = false;
	
	/**
	 * The trailing byte only gives this constructor a signature distinct from the public
	 * three-argument one; every public constructor funnels here.
	 */
	private EventArgs(Object EventSender, Object EventAges, Object OtherArges, byte unused) {
		super();
		
		this.flags=0;	
	
		
		this.sender=EventSender;
		this.other =OtherArges;
		this.args=EventAges;
	}
	
	/**
	 * Goes through the two-argument constructor, so sender, args and other all start null.
	 */
	public EventArgs()
	{
		this(null,null);
	}
	
	
	
	public EventArgs(Object EventSender)
	{
		this(EventSender,null,null,(byte)0);
	}
	
	public EventArgs(Object EventSender,Object EventArges)
	{
		this(EventSender,EventArges,null,(byte)0);
	}

	public EventArgs(Object EventSender,Object EventArges,Object OtherArges)
	{
		this(EventSender,EventArges,OtherArges,(byte)0);
	}

	public final Object getSender() {
		return sender;
	}
	
	
	public final Object getArgs() {
		return args;
	}

	public final Object getOther() {
		return other;
	}

	public final void setArgs( Object eventAges) {
		this.args = eventAges;
	}
	
	public final void setSender( Object EventSender) {
		this.sender = EventSender;
	}

	public final void setOther(Object OtherArges) {
		this.other = OtherArges;
	}

	public final void setAgent(Object Agent) {
		this.agent = Agent;
	}

	public final EventDispatcher getDispatcher()
	{
		// Returns the agent only when its runtime class name equals EventDispatcher's exactly, so
		// a subclass agent or any other agent type yields null.
		return (agent!=null&& EventDispatcher.class.getName().equals(agent.getClass().getName()))?(EventDispatcher)agent:null;
	}
}
