package com.obroria.tools;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;
import javax.swing.text.Highlighter.HighlightPainter;

/** The static class <tt>Message</tt> has 3 roles:
 * 
 * First, it provides <i>a place to put messages</i>
 * in a JScrollPane that lives in a JFrame (or in a split pane
 * supplied by the caller).
 * The set of utility methods with names beginning
 * with <tt>show</tt> add a message to this area,
 * and bring the message window to the front.
 * 
 * Second, it provides <i>highly visible messages to the user</i>:
 * (a) the message area flashes to a yellow background for 4 sec;
 * (b) the message may be highlighted with a painter;
 * (c) the JFrame with the message area is brought to the front.
 * The set of utility methods with names starting
 * with <tt>beep</tt> use this feature and sound the bell.
 * 
 * Third, through setStdoutState, it can redirect the text written
 * to System.out and System.err into the message area
 * (state 2: stdout highlighted blue, stderr pink),
 * or send all messages to the terminal instead (state 1).
 */
public class Message
{

	public static final boolean DEBUG = false;

	static Color NORMAL_BKGD = Color.WHITE;
	static Color MSG_BKGD = new Color(255, 238, 119);
	static final int BACKGROUND_TIME = 4; // sec

	static final DefaultHighlighter BODY_HIGHS = new DefaultHighlighter();
	static final Color HILIT_PINK = new Color(255, 170, 187);
	public static final Highlighter.HighlightPainter pinkPainter = new DefaultHighlighter.DefaultHighlightPainter(
			HILIT_PINK);

	static final Color HILIT_GREEN = new Color(187, 255, 170);
	public static final Highlighter.HighlightPainter greenPainter = new DefaultHighlighter.DefaultHighlightPainter(
			HILIT_GREEN);

	static final Color HILIT_BLUE = new Color(204, 238, 255);
	public static final Highlighter.HighlightPainter bluePainter = new DefaultHighlighter.DefaultHighlightPainter(
			HILIT_BLUE);

	static int promptStart = -1;

	// 0: normal, 1: messages go to stdout, 2: stdout and stderr go to message area
	private static int stdoutState = 0;
	private static final PrintStream stdout = System.out; // save for later
															// restoration
	private static final PrintStream stderr = System.err; // save for later
															// restoration

	private static final Font MSG_FONT = new Font("Dialog", Font.PLAIN, 12);

	private static int lineHeight = 20;

	public static int getLineHeight() {
		return lineHeight;
	}// accessor

	/**
	 * Styled, highlighted pane that holds the messages.
	 */
	final static JEditorPane msgArea = new JEditorPane();

	static JScrollPane msgScroll;
	static JFrame msgWindow = null;
	static Rectangle bounds = new Rectangle(25, 25, 400, 400);

	public static void setBounds(Rectangle b) {
		setBounds(b.x, b.y, b.width, b.height);
	}

	public static void setBounds(int x, int y, int w, int h) {
		bounds = new Rectangle(x, y, w, h);
		if (msgWindow != null)
			msgWindow.setBounds(bounds);
	}

	private Message() {
	};

	/**
	 * After BACKGROUND_TIME seconds without a new message, ends the current
	 * line and restores the normal background of the message area.
	 */
	final static Timer msgTimer;
	static {
		msgTimer = new Timer(BACKGROUND_TIME * 1000, new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				appendNewline();
				msgArea.setBackground(NORMAL_BKGD);
				msgTimer.stop();
			}
		}) // message timing
		{
			{
				setRepeats(false);
			}
		};
	}

	static void establishMinimumSize() {
		Font curf = msgArea.getFont();
		int h = curf.getSize();
		lineHeight = h + 8; // adjustable slop
		msgScroll.setMinimumSize(new Dimension(400, lineHeight));
		msgScroll.setPreferredSize(new Dimension(400, 4 * lineHeight));
	}

	static {
		DefaultStyledDocument doc = new DefaultStyledDocument();
		msgArea.setDocument(doc);
		msgArea.setEditable(false);
		BODY_HIGHS.setDrawsLayeredHighlights(false); // simplify coloring
		msgArea.setHighlighter(BODY_HIGHS);

		msgScroll = new JScrollPane(msgArea) {
			{ // init block
				setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
				setBorder(BorderFactory.createEmptyBorder(2, 3, 2, 3));
			}

			// when placed elsewhere than the message frame, drop that frame
			@Override
			public void addNotify() {
				super.addNotify();
				establishMinimumSize();
				if (msgWindow != null
						&& getParent() != msgWindow.getContentPane()) {
					msgWindow.dispose();
					msgWindow = null;
				}
			}
		};
	}

	static synchronized void showScrollInFrame() {
		if (msgWindow != null)
			return;
		msgWindow = new JFrame("M E S S A G E S");
		msgWindow.add(msgScroll);
		msgWindow.pack();
		msgWindow.setBounds(bounds);
		msgWindow.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		SwingUtilities.invokeLater(() -> {
			if (msgWindow != null)
				msgWindow.setVisible(true);
		});
	}

	public static JScrollPane getMsgScroll() {
		return msgScroll;
	}

	public static JFrame getMsgWindow() {
		if (msgWindow == null && msgScroll.getParent() == null) {
			showScrollInFrame();
		}
		return msgWindow;
	}

	public static void setFont(Font f) {
		if (f == null)
			f = MSG_FONT;
		msgArea.setFont(f);
		establishMinimumSize();
	}

	public static String getText() {
		return msgArea.getText();
	}

	/**
	 * Exits the program when the message window is closed.
	 * 
	 * @param finalStatus what to exit with
	 */
	public static void exitWhenClosed(final int finalStatus) {
		if (msgWindow == null)
			return;
		msgWindow.addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				System.exit(finalStatus);
			}
		});
	}

	/**
	 * Utility for putting something above Message.msgScroll in a
	 * splitpane.
	 * 
	 * @param top something to go above messages
	 * @return splitter pane
	 */
	public static JSplitPane createSplitPane(JComponent top) {
		JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, top,
				msgScroll);
		splitter.setResizeWeight(1.0);// principal resize is above
		splitter.setDividerSize(4);
		splitter.setOneTouchExpandable(false);
		return splitter;
	}

	public static int getStdoutState() {
		return stdoutState;
	}

	public static void setStdoutState(int newState) {
		if (stdoutState == newState)
			return;
		if (stdoutState == 2) {
			System.out.flush();
			System.setOut(stdout);
			System.err.flush();
			System.setErr(stderr);
		}
		stdoutState = newState;
		if (stdoutState == 2) {
			System.setOut(new PrintStream(new ShowStream(bluePainter)));
			System.setErr(new PrintStream(new ShowStream(pinkPainter)));
		}
	}

	static synchronized void appendNewline() {
		// remove a pending prompt, otherwise end the current line
		Document doc = msgArea.getDocument();
		int doclen = doc.getLength();
		try {
			if (promptStart >= 0) {
				msgArea.getDocument().remove(promptStart, doclen - promptStart);
				promptStart = -1;
			} else
				msgArea.getDocument().insertString(doclen, "\n", null);
			msgArea.setCaretPosition(msgArea.getDocument().getLength());
		} catch (BadLocationException ex) {
			System.err.println("Message.appendNewLine() failed in removing prompt");
		}
	}

	/** Put a single line in the message area.
	 * @param msg to be displayed
	 */
	public static void show(String msg) {
		show(msg, null);
	}

	/**
	 * Put a single line in the message area. If the message is not very
	 * important, you can leave out the option argument completely and use
	 * show(String).
	 * 
	 * @param msg is the message to show
	 * @param option 0 = highlight in pink, anything else = no highlight
	 */
	public static void show(String msg, int option) {
		if (option == 0)
			show(msg, pinkPainter);
		else
			show(msg, null);
	}

	/**
	 * Append a message to the message area.
	 * @param msg to be shown
	 * @param color painter for highlighting, or null for none
	 */
	public static synchronized void show(String msg, HighlightPainter color) {
		// Stdout handling
		if (stdoutState == 1) {
			System.out.println(":::" + msg);
			return;
		}
		getMsgWindow(); // ensure the message area is in a window
		if (msgTimer.isRunning())
			msgTimer.stop();
		String msgNoNL;
		if (msg.endsWith("\n")) {
			msgNoNL = msg.substring(0, msg.length() - 1);
		} else {
			msgNoNL = msg;
		}

		msgNoNL += " ";
		appendNewline();
		int textLen = msgArea.getDocument().getLength();
		try {
			msgArea.getDocument().insertString(textLen, msgNoNL, null);
		} catch (BadLocationException ex) {
			System.err.println("bad doc in msgArea");
		}
		if (color != null) {
			try {
				BODY_HIGHS.addHighlight(textLen, textLen + msgNoNL.length() - 1, color);
			} catch (BadLocationException ex) {
				System.err.println("Message: bad loc for coloring");
			}
		}
		if (msgWindow != null)
			msgWindow.toFront();
		msgArea.setBackground(MSG_BKGD);
		msgTimer.start();
		msgArea.setCaretPosition(msgArea.getDocument().getLength() - 2); // forces scroll
	}// show(String)

	/** Show a prompt. The prompt text is removed
	 * by the next appendNewline().
	 * @param msg is the prompt that implies awaiting input
	 */
	public static void prompt(String msg) {
		appendNewline();
		int tps = msgArea.getDocument().getLength();
		show(msg);
		promptStart = tps;
	}

	/**
	 * Sound the beep. Short form of beep(String).
	 */
	public static void beep() {
		(java.awt.Toolkit.getDefaultToolkit()).beep();
	}

	/** A press for user attention.
	 * The message area also flashes, and the message window is brought
	 * to the front after an update, if it is up.
	 * @param msg to be shown to user
	 */
	public static void beep(String msg) {
		beep();
		show(msg, 0); // pink for bad
	}

	/** For programmer info.
	 * @param msg about program error
	 */
	public static void programmerError(String msg) {
		beep("Programmer error: " + msg);
	}

	/** Description of what failed unexpectedly.
	 * @param msg before the exception
	 * @param ex thrown 
	 */
	public static void exception(String msg, Throwable ex) {
		beep("EXCEPTION: " + msg + "   (" + ex.getLocalizedMessage() + ")");
	}

	/**
	 * Reports an IO exception; the operation that caused it is <i>not</i>
	 * ignored.
	 * 
	 * @param msg IO problem
	 * @param ex thrown
	 */
	public static void fileException(String msg, java.io.IOException ex) {
		beep("EXCEPTION: " + msg + "   (" + ex.getLocalizedMessage() + ")");
	}


	/**
	 * Reports an IO error that is being ignored.
	 * 
	 * @param msg problem, may be null
	 * @param fileName problem is about
	 */
	public static void ignoreFileException(String msg, String fileName) {
		beep("Ignoring IO error for " + fileName + ((msg == null) ? "" : ":  " + msg));
	}

	/**
	 * Does nothing. Marks places where an exception is deliberately
	 * ignored and the program goes on without the data it would have
	 * provided.
	 * 
	 * @param ex we want to ignore
	 */
	public static void ignoreException(Exception ex) {
	}

	/**
	 * For situations that the interfaces allow in theory but that
	 * can never arise in the case currently being considered.
	 * 
	 * @param msg comment on situation
	 */
	public static void impossible(String msg) {
		System.out.println("The impossible has happened: " + msg);
	}

	/**
	 * Stream that shows each line written to it in the message area
	 * with its own highlighter.
	 */
	public static class ShowStream extends OutputStream {
		HighlightPainter painter;
		ByteArrayOutputStream buf = new ByteArrayOutputStream(200);

		/**
		 * 
		 * @param color painter for the text
		 */
		public ShowStream(HighlightPainter color) {
			painter = color;
		}

		public void close() {
			flush();
		}

		public void flush() {
			String s = buf.toString();
			buf.reset();
			Message.show(s, painter);
		}

		public void write(int b) {
			if (b != '\r')
				buf.write(b); // discard CR
			if (b == '\n')
				flush();
		}
	}// ShowStream

	/**
	 * Shows a non-modal dialog and exits with the given status
	 * when the dialog is deactivated.
	 * 
	 * @param title of the dialog
	 * @param message contents of the dialog
	 * @param status to exit with
	 */
	public static void deferExit(String title, Object[] message, int status) {
		JOptionPane pane = new JOptionPane(message, JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, null,
				new Object[] { "Close" }, "Close");
		final JDialog dialog = pane.createDialog(null);
		dialog.addWindowListener(new WindowAdapter() {
			public void windowDeactivated(WindowEvent e) {
				System.exit(status);
			}
		});
		dialog.setTitle(title);
		dialog.setModal(false);
		dialog.setVisible(true);
	}
}// Message
