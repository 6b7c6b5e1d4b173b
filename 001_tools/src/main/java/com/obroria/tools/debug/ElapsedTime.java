package com.obroria.tools.debug;

import java.awt.AWTEvent;
import java.awt.event.InputEvent;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

/**
 * Elapsed times are measured from when this object is constructed.
 */
public class ElapsedTime {
	long startMillis = System.currentTimeMillis();

	/** formater for date and time of day */
	public final static SimpleDateFormat DAYTIME = new SimpleDateFormat("yyyy MMM dd hh:mm:ss.SSS a zzz");
	
	/**
	 * The default locale may use a comma as the decimal separator.
	 */
	public static final DecimalFormat SECFMT = (DecimalFormat) DecimalFormat.getInstance(); // default locale  
	public static final DecimalFormat LZSECFMT = (DecimalFormat) DecimalFormat.getInstance(); // default locale
	static {
		// For example, 1234 ms prints as "1.234", and the leading-zero form prints 5 ms as
		// "00.005".
		SECFMT.applyPattern("0.000");
		LZSECFMT.applyPattern("00.000");
	}
	
	
	/** converts an elapsed time to a date and time of day string 
	 * 
	 * @param elapsedMillis milliseconds since start of ElapsedTime
	 * @return date and time of day as String for elapsed milliseconds after start
	 */
	public String toDate(long elapsedMillis) {
		// DAYTIME is a static SimpleDateFormat shared by all instances; "hh" is the 12-hour clock
		// followed by the AM/PM marker.
		return DAYTIME.format(elapsedMillis + startMillis);
	}
	
	/** converts an elapsed time to secs.milliseconds string, with minutes prefixed beyond one minute
	 * 
	 * @param millis number of milliseconds
	 */
	public String toSecs(long millis) {
		String val;
		// Worked example: 125500 ms gives 2 minutes plus 5500 ms, printed as "2:05.500". Exactly
		// 60000 ms stays "60.000".
		if (millis > 60_000) {
			long min = millis/60_000;  millis -= 60_000*min;
			val = "" + min + ":" + LZSECFMT.format((double) millis/1000);
		}
		else val = SECFMT.format((double) millis/1000);
		return val;
	}


	public long startTime() { return startMillis; }
	/**
	 * @return elapsed milliseconds since this object was created 
	 */
	public long elapsed() { return System.currentTimeMillis() - startMillis; }
	/**
	 * @return elapsed seconds since this was created formatted like 0.000
	 */
	public String elapsedSeconds() {
		return toSecs(elapsed());
	}
	/**
	 *  prints msg with elapsedSeconds added
	 */
	public void print(String msg) {
		System.out.println(toSecs(elapsed()) + "  " + msg);
	}

	/**
	 * @return elapsed milliseconds when the InputEvent occurred 
	 */
	public long eventTime(InputEvent e) { return e.getWhen() - startMillis; }
	/**
	 * @return elapsed seconds when the InputEvent occurred 
	 * formatted in seconds.milliseconds
	 */
	public String eventSeconds(InputEvent e) {
		return toSecs(eventTime(e));
	}
	/**
	 * prints a description of an InputEvent with the elapsed seconds prefix;
	 * names are from ObjectName
	 * 
	 * @param e  event to show
	 */
	public void printEvent(InputEvent e) {
		// The line carries two times: the event's time, preceded by the current elapsed time that
		// print adds.
		print("" + eventSeconds(e) + "  " + ObjectName.awtEvent(e));
	}

	/**
	 * prints description of an AWTEvent - no time stamp - with elapsed seconds prefix;
	 * names are from ObjectName
	 * 
	 * @param e  event to show
	 */
	public void printEvent(AWTEvent e) {
		// The time appears twice because print also prefixes the current elapsed time.
		print("" + toSecs(elapsed()) + "  " + ObjectName.awtEvent(e));
	}
	
} // class ElapsedTime
