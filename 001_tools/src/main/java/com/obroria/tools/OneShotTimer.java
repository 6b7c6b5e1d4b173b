package com.obroria.tools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/** A oneshot timer that coalesces requests: each enqueue restarts
 * the delay, but the payload is never deferred more than maxDefer
 * after the first pending request.
 * <tt>flush()</tt> runs the payload now if a request is
 * currently pending. <tt>stop()</tt> discards any pending request.
 * Pending requests are flushed by a shutdown hook.
 */
public class OneShotTimer extends Timer implements ActionListener
{
	private int delay;
	private int maxDefer=300000;	// 5 min

	public int getDelay() {
		return delay;
	}

	public void setDelay(int del) {
		if(del<0)
			throw new IllegalArgumentException("tried to set negative delay");
		this.delay = del;
	}

	/**
	 * Longest time the payload may be held off after the first
	 * pending request, however many requests follow.
	 * @return ms
	 */
	public int getMaxDefer() {
		return maxDefer;
	}

	/**
	 * Longest time the payload may be held off after the first
	 * pending request, however many requests follow.
	 * @param maxDefer ms, not less than the delay
	 */
	public void setMaxDefer(int maxDefer) {
		if(maxDefer<delay)
			throw new IllegalArgumentException("tried to set maxDefer below delay");
		this.maxDefer=maxDefer;
	}

	/**
	 * A working factory.
	 * @param delay ms
	 * @param payload action to run when the timer fires
	 * @return timer ready to use
	 */
	public static OneShotTimer create( int delay, Runnable payload )
	{
		OneShotTimer ost = new OneShotTimer(payload);
		ost.stop();
		ost.setRepeats(false);
		ost.addActionListener(ost);
		ost.setDelay(delay);
		Runtime.getRuntime().addShutdownHook(ost.new ShutdownThread());
		return ost;
	}// create

	class ShutdownThread extends Thread
	{
		public void run()
		{
			flush();
		}
	}//ShutdownThread
	
	// STATE
	long lastColdStart=-1;	// >=0 means a request is pending
	Runnable clientPayload;
	
	// Constructor
	private OneShotTimer( Runnable payload )
	{
		super(1000000,null);	// zillions
		clientPayload = payload;
		Runtime.getRuntime().addShutdownHook(new Thread()
		{
			public void run()
			{
				flush();
			}
		}) ;		
	}// ctor
	
	/** Do the payload after <tt>delay</tt>. The wait may shrink if a
	 * request has been pending for a while.
	 */
	public void enqueue()
	{
		enqueue(delay);
	}
	
	/**Do the payload after <tt>del</tt>. The wait may shrink if a
	 * request has been pending for a while.
	 * @param del should not be more than the maxDefer time
	 */
	public void enqueue(int del)
	{
		super.stop();	// any previous
		
		long now=System.currentTimeMillis();
		if(lastColdStart<0)
			lastColdStart = now ;
		else
			del = (int)Math.min(del,Math.max(0, lastColdStart+maxDefer -now)) ;	// max time may shorten time for current action
		super.setInitialDelay(del);
		super.start();
	}
	
	/**
	 * Forces a pending action to be done now. Has no effect if
	 * nothing is pending. Synchronized, so that shutdown hooks
	 * running together do the action once.
	 */
	public synchronized void flush()
	{
		if(lastColdStart>=0)
			actionPerformed(null);
	}
	
	public void actionPerformed(ActionEvent e)
	{
		stop();	// OneShot!
		clientPayload.run() ;
	}

	/** Start with the configured delay
	 */
	public void start()	{ enqueue(delay); }
	
	/** forget about any pending request
	 */
	public void stop()
	{
		super.stop() ;	
		lastColdStart=-1;
	}
	
}// OneShotTimer
