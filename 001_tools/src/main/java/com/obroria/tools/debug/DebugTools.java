package com.obroria.tools.debug;

import com.obroria.tools.Message;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.DefaultKeyboardFocusManager;
import java.awt.Dimension;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;

/**
 * Miscellaneous debugging tools
 */
public class DebugTools {
	/** default debugging tool object */
	static DebugTools defaultTools = new DebugTools();

	/**
	 * Every caller of getDefault shares this one instance, including its stddbg stream and writer.
	 */
	public static DebugTools getDefault() { return defaultTools; }
	
// PrintStream debugging
	/** a PrintStream that writes to a logger */
	PrintStream stddbg = null;
	/** the output stream associated with stddbg */
	DebugStream stddbgOutputStream = null;
	/** last known charset for stddbg */
	String stddbgCharsetName = "";
	
// Focus and key logging
	/** true if we are logging key pressed and released events */
	boolean loggingKeys = false;
	
	/** dummy focus handler used to edit event logs */
	DebugFocus focusLogger = new DebugFocus();
	
	/** use this in Focus Events to make shortest prefix */
	static String focusPrefix = "Focus event:   ";
	/**
	 * The prefix and indent are static, so nesting depth is shared by all DebugTools instances.
	 * Removing the indent after a nested dispatch depends on it being exactly focusIndent.length()
	 * characters long.
	 */
	static String focusIndent = "    ";
	
	
	/** prints the string to stddbg on the Event Dispatch thread */
	public void printOnEDT(String s) {
		// Off the Event Dispatch thread the print is queued, so it appears after any events
		// already waiting on that thread.
		if (SwingUtilities.isEventDispatchThread()) getStddbg().println(s);
		else SwingUtilities.invokeLater(()->getStddbg().println(s));
	}
		
	// ---------- LineWriter interfaces -----------
	
	/** LineWriter decides where and how to write debugging lines */
	public interface LineWriter extends Consumer<ByteArrayOutputStream> {
		/** logs the stored line */
		public void accept(ByteArrayOutputStream baos);
	}
	
	/** a silent satisfaction */
	public LineWriter silentDebug = baos -> {}; 
	
	/** simply dumps to system output */
	public LineWriter outDebug = baos -> {
		// This writer adds no prefix, and it silently drops an IOException.
		try { System.out.write(baos.toByteArray()); System.out.write('\n'); }
		catch (IOException ioe) { }
	};
	
	/** logs the line to its output after a prefix, ending it with a newline */
	public static class DefaultLineWriter implements LineWriter {
		/** where to store the line */
		protected OutputStream dest;
		
		/** the prefix to place before the line */
		byte [] prefix = "DBG| ".getBytes(StandardCharsets.UTF_8);
		
		/** creates a writer that writes to standard output */
		public DefaultLineWriter() { this(System.out); } 
		
		/**
		 * Creates a writer that writes to the stream provided 
		 * @param os  where lines are written
		 */
		public DefaultLineWriter(OutputStream os) { dest = os; }
		
		@Override
		public void accept(ByteArrayOutputStream baos) {
			// The prefix, the line and the newline go out as three separate writes. If one fails,
			// Message.fileException reports it and the later writes are skipped.
			try {
				dest.write(prefix);
				dest.write(baos.toByteArray());
				dest.write('\n');
			}
			catch (IOException ex) {
				Message.fileException("DefaultLineWriter fail", ex);
			}
		}
	}
				
	
	// ---------- debugging -----------	
	
	/**
	 * Stream that writes accumulated characters to stored lineWriter.
	 * <p>It understands when to newline or ignore CRs. It uses the
	 * stored LineWriter whenever a full line is accumulated.
	 */
	public class DebugStream extends OutputStream {
		/** where and how to write the line */
		LineWriter writer;
		
		/** line assembled for writing */
		ByteArrayOutputStream bout = new ByteArrayOutputStream(200);

		/** creates a stream connected to a default writer */
		public DebugStream() { this(new DefaultLineWriter()); }
		
		/**
		 * Assembles lines for the line writer specified 
		 * @param wrtr
		 */
		public DebugStream(LineWriter wrtr) {
			writer = wrtr;
		}
		
		/** flush lazily instead - write only if line not yet written */
		@Override
		public void flush() { if (bout.size() > 0) newline(); }
		
		/** empties the line buffer and writes with the writer */
		public void newline() { writer.accept(bout); bout.reset(); }
		
		/** flushes before release (lazy for now) */
		@Override
		public void close() {
			// Only the partial line is pushed out; the writer's destination stays open.
			flush();
		}
		
		/** merges the output buffers together starting a new output line as necessary */
		@Override
		public void write(int b) { 
			// '\r' is dropped, so "\r\n" and "\n" both end exactly one line. A bare '\n' still
			// sends an empty line to the writer, while flush on an empty buffer sends nothing.
			switch (b) {
			case '\r': break;
			case '\n': newline(); break;
			default:   bout.write(b); 
			}
		}
	}
	
	/** returns the debug print stream, creating it if necessary
	 * @return PrintStream for terminal output
	 */
	public PrintStream getStddbg() {
		// The first use builds the stream with the platform charset and a DefaultLineWriter.
		if (stddbg != null) return stddbg;
		try {
			return createStddbg("", null);
		} catch (UnsupportedEncodingException uee) { return null; } // impossible, default
	}
	
	/** creates a new stddbg PrintStream with default LineWriter,
	 * replacing any previous stream 
	 */
	public PrintStream createStddbg() {
		try {
			return createStddbg("", null);
		} catch (UnsupportedEncodingException uee) { return null; } // cannot happen - the default isn't
	}
	
	/** creates a new stddbg PrintStream with the LineWriter provided,
	 * replacing any previous stream 
	 * 
	 * @param wrtr decides where, how, and with what prefix a line is written
	 * @return PrintStream for debugging
	 */
	public PrintStream createStddbg(LineWriter wrtr) {
		try {
			return createStddbg("", wrtr);
		} catch (UnsupportedEncodingException uee) { return null; } // cannot happen - the default isn't
	}
	
	/** creates a new stddbg PrintStream, replacing any previous stream
	 * 
	 * @param charset name of character set to use - "" or null is the platform default
	 * @param wrtr decides where, how, and with what prefix a line is written
	 * @return PrintStream for debugging
	 */
	public PrintStream createStddbg(String charset, LineWriter wrtr) throws UnsupportedEncodingException {
		if (charset == null) charset = "";
		if (wrtr == null) wrtr = new DefaultLineWriter();
		// The old stream is flushed so its partial line goes out through the old writer before it
		// is replaced. The old stream is not closed.
		if (stddbg != null) stddbg.flush();
			
		stddbgOutputStream = new DebugStream(wrtr);
		// Without autoFlush, lines are cut only at '\n' inside DebugStream.
		stddbg = (charset.isEmpty()) 
				 ? new PrintStream(stddbgOutputStream) 
				 : new PrintStream(stddbgOutputStream, false, charset); 
					// no autoFlush as default
		stddbgCharsetName = charset;
		return stddbg;
	}
	
	/** return the prefix string for the default LineWriter, or null if not;
	 * creates the stddbg PrintStream as default if necessary
	 * @return prefix or null if using another writer class
	 */
	public String getStddbgPrefix() {
		// Called for its side effect: it guarantees stddbgOutputStream is set before it is
		// dereferenced.
		getStddbg();
		LineWriter wrtr = stddbgOutputStream.writer;
		// The prefix is stored as UTF-8 bytes and is decoded the same way here.
		return (wrtr instanceof DefaultLineWriter) 
				? new String(((DefaultLineWriter) wrtr).prefix, StandardCharsets.UTF_8)
				: null;
	}
	
	/** changes the prefix for the default LineWriter - silently does nothing if not;
	 * creates the stddbg PrintStream as default if necessary;
	 * writes out the pending line if there is one before changing prefixes
	 * @param pre  the new prefix - must not be null 
	 */
	public void setStddbgPrefix(String pre) {
		// Flushing first makes a pending partial line print with the old prefix. A null pre throws
		// NullPointerException.
		getStddbg();  stddbg.flush();
		LineWriter wrtr = stddbgOutputStream.writer;
		if (wrtr instanceof DefaultLineWriter)
			((DefaultLineWriter) wrtr).prefix = pre.getBytes(StandardCharsets.UTF_8);
	}
	
	/** replaces the writer class - creates the stddbg PrintStream default if necessary;
	 * writes out the pending line if there is one before changing writers
	 * @param newWriter  the new writer process
	 */
	public void setStddbgWriter(LineWriter newWriter) {
		// Flushing first sends the pending partial line to the old writer.
		getStddbg();  stddbg.flush();
		stddbgOutputStream.writer = newWriter;
	}
	
	/** returns the current writer - creates the stddbg PrintStream default if necessary
	 * @return the writer used by stddbg
	 */
	public LineWriter getStddbgWriter() {
		getStddbg();
		return stddbgOutputStream.writer;
	}
	
// ======= logging for diagnostics ===========
	
	/** logger JFrame for use in application debug */
	public class LoggingJFrame extends JFrame {
		/** turn false to turn off *all* event logging */
		boolean showEvents = true;
		
		/**
		 * When coalescing is on, an event with the same ID as the previous one is not printed if
		 * it arrives less than 300 ms later.
		 */
		boolean coallesceRepeats = true;
		int previousEventID = 0;
		
		/**
		 * Time is measured from construction, so the first event is compared against creation
		 * time.
		 */
		long previousTime = System.currentTimeMillis();
		
		public boolean isShowEvents() { return showEvents; }
		public void setShowEvents(boolean turnOn) { showEvents = turnOn; }
		
		public boolean isCoallesceRepeats() { return coallesceRepeats; }
		public void setCoallesceRepeats(boolean coallesce) { coallesceRepeats = coallesce; }
		

		public LoggingJFrame() {
			// A mask of -1 sets every bit, so processEvent receives every event type.
			super(); enableEvents(-1);
		}
		public LoggingJFrame(String title) {
			super(title); enableEvents(-1);
		}
		
		
		/** override of JFrame method to print event */
		@Override
		public void processEvent(AWTEvent evt) {
			long now = System.currentTimeMillis();
			int id = evt.getID(); 
			// previousTime is updated for every event, printed or not. A stream of same-ID events
			// spaced under 300 ms apart therefore prints only its first event, e.g. mouse moves
			// every 50 ms.
			if (((!coallesceRepeats) || (id != previousEventID) || ((now - previousTime) >= 300))
				&& (showEvents))
					printOnEDT("Process Event " + ObjectName.awtEvent(evt));
			// The event is handled normally whether or not it was printed.
			super.processEvent(evt);
			previousEventID = id;
			previousTime = now;
		}
	} // class LoggingJFrame


	/** use this to log mouse events */
	public class MouseLoggingAdapter implements MouseInputListener, MouseMotionListener, MouseWheelListener {
		/** true to show mouse events to help debug and a class that captures them is active */
		boolean logging = true;
		
		/** interval between logging ignorable movement and drag events - milliseconds;
		 * the default when created is 400 milliseconds
		 */
		long skipInterval = 400;
		public long getSkipInterval() { return skipInterval; }
		public void setSkipInterval(long interval) { skipInterval = interval; }
		
		/** returns true if we are currently logging mouse events to stddbg */
		public boolean isLogging() { return logging; }
		/** tells whether to log mouse events to stddbg */
		public void setLogging(boolean logging) { this.logging = logging; }	    
		
		/** true to log all movement and drag events - set false to omit duplicates */
		boolean allMovementEvents = false;
		
		/** returns true to log all movement and drag events, false for only first.
		 * 
		 * @return true to log all
		 */
		public boolean isAllMovementEvents() { return allMovementEvents; }
		/** sets log events to all or frequency limited as specified
		 * 
		 * @param all true to log all events
		 */
		public void setAllMovementEvents(boolean all) { allMovementEvents = all; }
		
		/**
		 * These fields hold the last printed event and are used to thin out repeated move and drag
		 * events.
		 */
		int priorMouseEventID = 0;
		Component priorTarget = null;
		long lasttime = 0;
	
		/* ++++++++++++++++  Mouse Listener's methods override these v v v v v */
		public void mouseClicked(MouseEvent e) { logMouseEvent(e); clicked(e); }
		public void mousePressed(MouseEvent e) { logMouseEvent(e); pressed(e); }
	    public void mouseReleased(MouseEvent e){ logMouseEvent(e); released(e); }
	    public void mouseEntered(MouseEvent e) { logMouseEvent(e); entered(e); }
	    public void mouseExited(MouseEvent e)  { logMouseEvent(e); exited(e); }
	    
	    /* ++++++++++++++++  Mouse Motion Listener's  overrides these +++ + + +++ +++ */
	   	public void mouseDragged(MouseEvent e) { logMouseEvent(e); dragged(e)/* client's class override*/; }
	    public void mouseMoved(MouseEvent e)   { logMouseEvent(e); moved(e)/* client's class override*/  ; }
	    
	    /* ++++++++++++++++++ Mouse Wheel Listener's method +++  +  +  +    ++++  */
	    public void mouseWheelMoved(MouseWheelEvent e){ logMouseEvent(e); wheelMoved(e)/* client's method */; }

	    // these are empty for client override where needed
	    /* empty clicked has client override */public void clicked(MouseEvent e) { }
	    /* empty pressed has client override */public void pressed(MouseEvent e) { }
	    /* empty released has client override */public void released(MouseEvent e){ }
	    /* empty entered has client override */public void entered(MouseEvent e) { }
	    /* empty exited(MouseEvent) has client override */
	    		   public void exited(MouseEvent e)  { }
	    // mouse motion class's methods 
	   /* empty dragged(MouseEvent) has client override */
	   		public void dragged(MouseEvent e) { }
	   /* empty moved(MouseEvent) has client override */	
	   			   public void moved(MouseEvent e)   { }
	   // mouse wheel's activity 
	   /* empty wheelMoved(MouseEvent) has client override */	
	    				   public void wheelMoved(MouseEvent e){ }
	   
	    /** logs the mouse activity to output */
	    public void logMouseEvent(MouseEvent e) {
	    	logMouseEvent(e, "Mouse Event", null);
	    }
	    
	    // general method with options for wheel rotation and redirected events
	    public void logMouseEvent(MouseEvent e, String msg, MouseEvent deliverE) {
	    	if (!logging) return;
		    
		    int id = e.getID();
		    Object source = e.getSource();
		    String originalEvent = ObjectName.awtEvent(e);
		    
		    // The event source must be a Component, or this cast throws.
		    Component target = (Component) source;
		    int targID = id;
		    // For a redirected event, suppression and the message use the delivered event's target
		    // and ID.
		    if (deliverE != null) {
		    	target = (Component) deliverE.getSource();
		    	targID = deliverE.getID();
		    }
		    /* show any new target or event ID next, and every *skipInterval* */
		    if ((allMovementEvents)
		        || (target != priorTarget) 
		        || (targID != priorMouseEventID)
		        || ((targID != MouseEvent.MOUSE_DRAGGED) && (targID != MouseEvent.MOUSE_MOVED)) 
		        || ((System.currentTimeMillis() - lasttime) >= skipInterval)) {
		    	
		    	// The timer restarts only when a line is printed. A continuous drag therefore
		    	// prints about once every skipInterval, e.g. every 400 ms, unlike LoggingJFrame.
		    	priorTarget = target;  priorMouseEventID = targID;  lasttime = System.currentTimeMillis();
		    	/* optional description of mouse event redirected to another component */ 
		    	final String redirectEvent;
		    	// Identity comparison: any other target adds the "as ... to ..." suffix.
		    	if (target == source) redirectEvent="";
		    	else {
		    		redirectEvent = " as " + ObjectName.eventID(targID) 
		    				+ " to " + ObjectName.component(target);
		    	} 
		    	
		    	printOnEDT("    " + msg + " " + originalEvent + redirectEvent);
		    }
	    }
	} // class MouseLoggingAdapter
	
	
	
// ---------- focus logging ----------
	/** returns true if we are logging focus transfer events */
	public boolean isFocusLogging() { return KeyboardFocusManager.getCurrentKeyboardFocusManager() == focusLogger; }
	/** returns true if we are logging key pressed and released events */
	public boolean isKeyLogging() { return loggingKeys; }
	
	/** tells the utility to log keyboard focus transfer events, changes the current KeyboardFocusManager */
	public void setFocusLogging(boolean turnOn) {
		// Both states are read before anything changes. The key dispatcher is registered on the
		// current focus manager, so it is removed before the manager is swapped and added to the
		// new one afterwards. Passing null installs a fresh DefaultKeyboardFocusManager.
		boolean focuslogging = isFocusLogging();
		boolean keyslogging  = isKeyLogging();
		if (turnOn == focuslogging) return;

		// turn key logging off 
		if (keyslogging) setKeyLogging(false);
		// turn focus logging off or on 
		KeyboardFocusManager.setCurrentKeyboardFocusManager(turnOn ? focusLogger : null);
		// turn key logging back on if it was
		if (keyslogging) setKeyLogging(true);
	}
	
	/** tells the utility to log keyboard key pressed and released events */
	public void setKeyLogging(boolean turnOn) {
		// loggingKeys mirrors the registration, so the dispatcher is never added or removed twice.
		if (loggingKeys == turnOn) return;
		if (turnOn) KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(keyEventDispatcher);
		else KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(keyEventDispatcher);
		loggingKeys = turnOn;
	}
	
	/** just logs keyboard events */
	public KeyEventDispatcher keyEventDispatcher = e -> { printOnEDT("KeyEvent " + ObjectName.awtEvent(e)); return false; };
	
	
	/**
	 * Logs each dispatch of events other than mouse, key and message-window events, indenting
	 * nested dispatches.
	 */
	public class DebugFocus extends DefaultKeyboardFocusManager {
		/** logs each dispatched event other than mouse and key events and events of the message window */
		@Override
		public boolean dispatchEvent(AWTEvent e) {
			int id = e.getID();
			
			// Mouse and key IDs are dispatched without logging.
			if ((id >= MouseEvent.MOUSE_FIRST) && (id <= MouseEvent.MOUSE_LAST)) return super.dispatchEvent(e);
			if ((id >= KeyEvent.KEY_FIRST) && (id <= KeyEvent.KEY_LAST)) return super.dispatchEvent(e);
			
			Object src = e.getSource();
			if ((src != null) && (src instanceof Component)) {
				final Window w = SwingUtilities.getWindowAncestor((Component) src);
				// Events whose component lies in Message.getMsgWindow() are not logged.
				if (w == Message.getMsgWindow()) return super.dispatchEvent(e);
			}
			
			final String ename = ObjectName.eventID(id);					
			printOnEDT(focusPrefix + "-for " + ObjectName.object(e.getSource()) 
					+ " dispatch " + ename);
			// nested dispatches are indented
			focusPrefix = focusIndent + focusPrefix;
			// Events dispatched from inside this call print with the longer prefix.
			boolean val = super.dispatchEvent(e);
			focusPrefix = focusPrefix.substring(focusIndent.length()) ;
			return val;
		}
	} // class DebugFocus
	
	
	/**
	 * Returns names of the callers of this program defined n deep as a String
	 * @param n  how many levels to show (caller, caller's caller, etc.)
	 * @return  String with the caller names as class.method[lineNbr] ...
	 */
	public String callers(int n) { return callers(false, n); }
	/**
	 * Returns names of the callers of this program defined n deep as a String
	 * @param doself  true to include this program in list
	 * @param n  how many levels to show (caller, caller's caller, etc.)
	 * @return  String with the caller names as class.method[lineNbr] ...
	 */
	public String callers(boolean doself, int n) {
		String val = ""; // caller's name if any
		StackTraceElement elements[] = new Exception().getStackTrace();
		// Index 0 is this method. Start 2 skips this method and the frame above it, which is
		// callers(int) when entered through it.
		int start = (doself) ? 1 : 2;
		// A stack too short for the start index yields "".
		if (elements.length < start+1) return val;
		val = val + elements[start].getMethodName() + "[" + elements[start].getLineNumber() + "]";
		// Worked example with start 2 and n 3: entries 2, 3 and 4 are shown, i.e. n entries. With
		// doself (start 1), n + 1 entries are shown.
		int max = Math.min(elements.length, n+2);
		for (int i=start+1; i<max; i++) {
			String dotted = elements[i].getClassName();
			int dotx = dotted.lastIndexOf('.');
			// Only the package is stripped; nested classes keep their '$' names.
			if (dotx >= 0) dotted = dotted.substring(dotx+1);
			val = val + " from " + dotted + "." + elements[i].getMethodName() + "[" + elements[i].getLineNumber() + "]";
		}
		
		return val;
	}
	
	/**
	 * Returns string representation of a number encoded to a semantic string as 
	 * specified
	 * 
	 * @param v the integer value to encode
	 * @return "IMax" for Integer.MAX_VALUE, "ShMax" for Short.MAX_VALUE, and "" + v otherwise
	 */
	public static String deMax(int v) {
		if (v == Integer.MAX_VALUE) return "IMax";
		// Short.MAX_VALUE (32767) is also shown as a word.
		if (v == Short.MAX_VALUE) return "ShMax";
		return "" + v;
	}
	
	/**
	 * Formats a dimension as "(width, height)" with maximums shown as letters.
	 * @param dim  the dimension to format
	 * @return  the formatted dimension
	 */
	public static String naturalSize(Dimension dim) {
		return "(" + deMax(dim.width) + ", " + deMax(dim.height) + ")";
	}
		
/**
 * creates a string of the sizes a component wants - minimum, preferred, and maximum - 
 * with letters for maximums;
 * and we also list a component's "natural" size if isMinimumSizeSet, isPreferredSizeSet,
 * or isMaximumSizeSet.
 * 
 * @param vic  the component to show sizes for
 * @return String describing the minimum, preferred, and maximum sizes
 */
	public static String sizeList(Component vic) {
		Dimension min = vic.getMinimumSize(), 
				pref = vic.getPreferredSize(),
				max = vic.getMaximumSize();
		String val = " (" + deMax(min.width) + "," + deMax(pref.width) + "," + deMax(max.width) + ")"
				+ "x(" + deMax(min.height) + "," + deMax(pref.height) + "," + deMax(max.height) + ")";
		
		if (vic.isMinimumSizeSet()) {
			// Clearing the set size exposes the component's own size. The set value is restored
			// afterwards, and each set call fires a property change on the component.
			vic.setMinimumSize(null);
			Dimension natural = vic.getMinimumSize();
			val = val + "   nat min " + naturalSize(natural);
			vic.setMinimumSize(min);
		}
		if (vic.isPreferredSizeSet()) {
			vic.setPreferredSize(null);
			Dimension nat = vic.getPreferredSize();
			val = val + "   nat pref " + naturalSize(nat);
			vic.setPreferredSize(pref);
		}
		if (vic.isMaximumSizeSet()) {
			vic.setMaximumSize(null);
			Dimension nat = vic.getMaximumSize();
			val = val + "   nat max " + naturalSize(nat);
			vic.setMaximumSize(max);
		}
		return val;
	}
	
	/**
	 * Show the sizing of a component and all of its contained components recursively to stddbg
	 * @param vic component to recursively look at
	 * @param indent indentation for this level (increases for each unwind)
	 */
	public void traceSize(Component vic, String indent) {
		// Each nesting level adds four spaces of indent.
		printOnEDT(indent + ObjectName.component(vic) + sizeList(vic));
		if (!(vic instanceof Container)) return;
		Component [] comps = ((Container) vic).getComponents();
		for (Component c: comps) traceSize(c, indent + "    ");
	}
	
	
	/**
	 * Show the sizing of a component and all of its parent containers to stddbg
	 * @param vic component to start with
	 * 
	 */
	public void traceContainerSize(Component vic) {
		// The walk up the parents ends at the top container, whose parent is null.
		if (vic == null) return;
		printOnEDT(ObjectName.component(vic) + sizeList(vic));
		traceContainerSize(vic.getParent()) ;
	}



	/**
	 * compares two files with "diff -b fileA fileB" if it exists on platform;
	 * writes to terminal with ProcessBuilder.Redirect.INHERIT
	 * 
	 * @param fileA
	 * @param fileB
	 */
	public static void compareTwoFiles(String fileA, String fileB) {
		compareTwoFiles(fileA, fileB, ProcessBuilder.Redirect.INHERIT);
	}
	
	/**
	 * compares two files with "diff -b fileA fileB" if it exists on platform;
	 * writes output to dest file
	 * 
	 * @param fileA
	 * @param fileB
	 * @param dest destination for output
	 */
	public static void compareTwoFiles(String fileA, String fileB, File dest) {
		compareTwoFiles(fileA, fileB, ProcessBuilder.Redirect.to(dest));
	}
	
	/**
	 * compares two files with "diff -b fileA fileB" if it exists on platform;
	 * writes output to dest
	 * 
	 * @param fileA
	 * @param fileB
	 * @param dest redirection for output
	 */
	public static void compareTwoFiles(String fileA, String fileB, ProcessBuilder.Redirect dest) {
		// This header always goes to System.out, whatever dest is.
		System.out.println("______________\n" + "  Comparing  <" + fileA + " and >" + fileB);
		
		// "diff" must be found on the command path. "-b" ignores changes in the amount of
		// whitespace.
		ProcessBuilder pb = new ProcessBuilder("diff", "-b", fileA, fileB);
		pb.redirectOutput(dest);
		// Error output from diff goes to the same destination.
		pb.redirectErrorStream(true);
		try {
			Process pp = pb.start();
			// Returns after at most 10 seconds whether or not diff has finished; the exit status
			// is not examined.
			pp.waitFor(10, TimeUnit.SECONDS); 
		}
		catch (IOException | InterruptedException ex) {
			Message.exception("Failed doing diff between " + fileA + " and " + fileB, ex); 
		}
	}
	
	/**
	 * returns "NO errors", "one error ***", or "[errs] errors ***"
	 * @param nerr error count (0 or more)
	 * @return String description
	 */
	public static String errorcntstr(int nerr) { 
		// A negative count falls through to the plural form, e.g. "-2 errors ***".
		return nerr==0 ? "NO errors" 
			:(nerr==1 ? "one error ***" 
			: "" + nerr + " errors ***");
	}
	
} // class DebugTools
