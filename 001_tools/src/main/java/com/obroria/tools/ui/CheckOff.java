package com.obroria.tools.ui;

import com.obroria.tools.Message;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.URL;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.OptionPaneUI;
import javax.swing.plaf.basic.BasicOptionPaneUI;
import javax.swing.text.JTextComponent;

/**
 * This pops up a dialog box that shows a title and a list of choices. Multiple
 * items can be selected via checkboxes next to each item; or a radio button
 * style selection can be made wherein at most one option is enabled.<br>
 * 
 * The dialog can show a write-in line, where the user can enter a value not in
 * the original list of items.<br>
 * 
 * All the methods return immediately, except for {@link #ask()}, which does a
 * wait.
 * 
 */
public class CheckOff extends JOptionPane {
	private final boolean debug = false;
	public static final String OK_VALUE = "OK";
	public static final String NO_VALUE = "No";
	public static final String CANCEL_VALUE = "Cancel";
	public static final String CLOSED_VALUE = "Closed";
	public static final String NULL_VALUE = "";
	/**
	 * -9 lies outside JOptionPane's option codes (-1 for closed through 2 for cancel), so
	 * getValueIndex can't mistake it for a real answer.
	 */
	public static final int FAILURE_VALUE = -9;

	static final int ROW_GAP = 5;
	static final int TOP_GAP = 10;
	static final int OFFSET = 30;
	static final Object WRITEIN_FLAG = "WriteIn";
	protected Component parent;
	protected CheckOffUI coui = new CheckOffUI();
	/**
	 * checkBoxes is rebuilt from this list only in buildScrolledList. isWrittenIn,
	 * getCheckedObjects and setCheckMarks match the two by index, so they assume the list hasn't
	 * changed since the dialog was built.
	 */
	private Object[] objectList = new String[] {};
	private JCheckBox[] checkBoxes = new JCheckBox[] {};
	private JComponent queryField;
	private String title = "";
	private boolean multiSelect = true;
	JTextField writeInField = new JTextField(10);
	private boolean allowWriteIn = false;
	private boolean modal = true;
	protected JDialog dialog = null;
	protected DocumentListener writeInEar = null;
	/// Get an icon to display in the checkoff window
	static ImageIcon pagesIcon = null;
	static {
		// If reading fails with an IOException, pagesIcon stays null and the pane shows no icon.
		try {
			URL pageURL = CheckOff.class.getResource("images/pages.png");
			Image pagesImage = ImageIO.read(pageURL);
			pagesIcon = new ImageIcon(pagesImage);
		} catch (IOException e) {
		}
	}

	public static final FileSystem fileSys = FileSystems.getDefault();

	/**
	 * Create the checkoff pane with a parent, a title and a query string
	 */
	public CheckOff(Component pa, String ttl, String query) {
		// JOptionPane's own constructor calls setUI before this class's fields exist, and that
		// call lands in the empty override below. coui is installed here through super, the only
		// path that changes the UI.
		super.setUI(coui);
		init(pa, ttl, query);
	}

	/**
	 * Common setup for the constructor
	 */
	private void init(Component pa, String ttl, String query) {
		parent = pa;
		title = ttl;
		// A null query becomes an empty label, so the query field is non-null after construction.
		String qst = (query == null ? "" : query);
		setQueryField(new JLabel(qst));
		setMessageType(JOptionPane.QUESTION_MESSAGE);
		setOptionType(JOptionPane.OK_CANCEL_OPTION);
		setIcon(pagesIcon);
	}

	/**
	 * Build a horizontal box with the icon on the left and the query string to
	 * the right of that. Leave room for query component to grow vertically or
	 * shrink a bit.
	 */
	Box buildTopBox(JLabel iconField) {
		final int iconH = iconField.getPreferredSize().height;
		final int queryH = getQueryField().getPreferredSize().height;
		// Could be negative. If it is, use 0
		final int queryStrutH = Math.max(0, (iconH - queryH) / 2);
		Box queryBox = Box.createVerticalBox();
		// Pad the top with a strut so that the label is vertically centered
		// against the icon.
		queryBox.add(Box.createVerticalStrut(queryStrutH));
		queryBox.add(getQueryField());
		// Wrap the icon in a panel
		JComponent iconPanel = new JPanel();
		iconPanel.add(iconField);
		Box topBox = Box.createHorizontalBox();
		topBox.add(iconPanel);
		topBox.add(Box.createHorizontalStrut(TOP_GAP));
		topBox.add(queryBox);
		return topBox;
	}

	/**
	 * Generated names are kept so an object gets the same name on every call. Entries are never
	 * removed, and objCnt is shared by all classes: two Foo objects and one Bar could become Foo0,
	 * Bar1, Foo2.
	 */
	static HashMap<Object, String> nameMap = new HashMap<>();
	static int objCnt = 0;

	/**
	 * Take an Object and extract a string for it in some way. This works for
	 * widgets and file names
	 */
	public static String makeString(Object o) {
		String text = null;
		if (o instanceof String) {
			text = (String) o;
		} else if (o instanceof File) {
			text = ((File) o).getName();
		} else if (o instanceof Path) {
			text = ((Path) o).getFileName().toString();
		} else if (o instanceof JTextComponent) {
			text = ((JTextComponent) o).getText();
		} else if (o instanceof Action) {
			Object v = ((Action) o).getValue(Action.NAME);
			if (v instanceof String)
				text = (String) v;
		} else if (o instanceof Label) {
			text = ((Label) o).getText();
		} else if (o instanceof Button) {
			text = ((Button) o).getLabel();
		} else if (o instanceof JLabel) {
			String t = ((JLabel) o).getText();
			if (t == null || t.isEmpty()) {
				Icon ic = ((JLabel) o).getIcon();
				if (ic instanceof ImageIcon) {
					text = ((ImageIcon) ic).getDescription();
				}
			} else {
				text = t;
			}
		} else if (o instanceof AbstractButton) {
			String t = ((AbstractButton) o).getText();
			if (t == null || t.isEmpty()) {
				Icon ic = ((AbstractButton) o).getIcon();
				if (ic instanceof ImageIcon) {
					text = ((ImageIcon) ic).getDescription();
				}
			} else {
				text = t;
			}
		}
		// If we got something, cool.
		if (text != null && !text.isEmpty()) {
			// null *could* come back from JLabel, ImageIcon or AbstractButton.
			// Or an empty string
		}
		// No luck. So use the clunky toString method, unless the object
		// is null.
		else {
			if (o == null) {
				text = "-no-name-";
			} else {
				text = o.toString();
				if (text.isEmpty() || text.length() >= 255) {
					String name = nameMap.get(o);
					if (name == null) {
						name = o.getClass().getSimpleName() + objCnt++;
						nameMap.put(o, name);
					}
					text = name;
				}
			}
		}
		return text;
	}

	JCheckBox createCheckBox(Object o, ButtonGroup bg) {
		// Boxes are labelled with makeString, the same text setSortedList sorts by.
		JCheckBox cb = new JCheckBox(makeString(o));
		cb.setOpaque(false);
		if (bg != null)
			bg.add(cb);
		return cb;
	}

	/**
	 * This sets up to show a list of strings in a JScrollPane as a set of check
	 * boxes.
	 * 
	 * @return The JScrollPane ready to go
	 */
	protected JScrollPane buildScrolledList() {
		// In single-select mode every box, "Other" included, joins one ButtonGroup, so at most one
		// can be checked.
		ButtonGroup bg = null;
		if (!isMultiSelect()) {
			bg = new ButtonGroup();
		}
		// There is one extra slot when write-in is allowed. The "Other" box is always last, at
		// index objectList.length.
		int cOffLen = objectList.length + (isAllowWriteIn() ? 1 : 0);
		checkBoxes = new JCheckBox[cOffLen];
		for (int i = 0; i < objectList.length; i++) {
			checkBoxes[i] = createCheckBox(objectList[i], bg);
		}
		Box listBox = Box.createVerticalBox();
		listBox.setOpaque(false);
		for (int i = 0; i < objectList.length; i++) {
			listBox.add(checkBoxes[i]);
		}
		if (isAllowWriteIn()) {
			checkBoxes[cOffLen - 1] = createCheckBox("Other", bg);
			Box writeInBox = Box.createHorizontalBox();
			writeInBox.add(checkBoxes[cOffLen - 1]);
			writeInBox.add(writeInField);
			listBox.add(writeInBox);
			// Replaces any earlier write-in listener, so rebuilding the dialog doesn't stack them.
			listenToWriteIn(checkBoxes[cOffLen - 1]);
		}
		// Use a filler JPanel to enclose the listBox so that it plays nice
		// when the scroll pane gets too big
		JPanel listPane = new JPanel();
		listPane.setOpaque(false);
		listPane.add(listBox);
		/*
		 * Invoking getViewport() below creates a JViewport whether we provide
		 * one in the constructor or not. Give it a view and it will be ready to
		 * use.
		 */
		JScrollPane scroller = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scroller.setBorder(null);
		scroller.getViewport().setView(listPane);
		scroller.getViewport().setOpaque(false);
		scroller.setOpaque(false);
		return scroller;
	}

	@Override
	public void setOptions(Object[] opts) {
		super.setOptions(opts);
		// opts must be non-null and non-empty. The first option becomes the initial selection.
		super.setInitialSelectionValue(opts[0]);
	}

	/**
	 * Add a listener to cause a particular select checkbox to be toggled when
	 * the write-in field is activated
	 * 
	 * @param cBox
	 *            The checkbox to be added
	 */
	protected void listenToWriteIn(JCheckBox cBox) {
		// Get rid of an old listener
		if (writeInEar != null) {
			writeInField.getDocument().removeDocumentListener(writeInEar);
		}
		DocumentListener ear = new DocumentListener() {
			// Holds the text length from the previous event, so only empty/non-empty transitions
			// toggle the box.
			int oldLength = 0;

			/**
			 * Given a document change event, see if the number of characters
			 * has changed from zero to nonzero, or vice versa, and toggle the
			 * box to match.
			 */
			void maybeToggle(DocumentEvent e) {
				int newLen = writeInField.getText().length();
				// doClick rather than setSelected, so the button group and action listeners react
				// as to a real click. In single-select mode, typing therefore unchecks any list
				// item. If the user unchecks "Other" while text remains, it stays unchecked until
				// the field is emptied and refilled.
				if (oldLength == 0 && newLen != 0 && !cBox.isSelected()) {
					cBox.doClick();
				} else if (oldLength != 0 && newLen == 0 && cBox.isSelected()) {
					cBox.doClick();
				}
				oldLength = newLen;
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				maybeToggle(e);
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				maybeToggle(e);
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				maybeToggle(e);
			}
		};
		writeInField.getDocument().addDocumentListener(ear);
		writeInEar = ear;
	}

	/**
	 * Create the dialog if it doesn't exist yet. Stuff it with the query field
	 * and size it properly.<br>
	 * From the Java tutorial: These dialogs are generic: the window's title and
	 * the message displayed in the window can be whatever you wish. The
	 * icon-that is, the icon before the message-is set by JOptionPane based
	 * upon the specified message type. Similarly, the button text is set based
	 * upon the specified option type. These attributes can be set by you, but
	 * we encourage you to let JOptionPane set them based upon the message and
	 * option types.
	 * 
	 * @return the dialog
	 */
	public JDialog createDialog() {
		// If we've already done this, just return it
		if (dialog != null)
			return dialog;
		// The parent content will include the (newly created) JOptionPane
		dialog = super.createDialog(parent, title);
		// The dialog is cached until ask() disposes it, so changes made in between are not picked
		// up. DOCUMENT_MODAL blocks only windows in the same document tree, not the whole
		// application.
		dialog.setModalityType(isModal() ? Dialog.ModalityType.DOCUMENT_MODAL : Dialog.ModalityType.MODELESS);
		dialog.setResizable(true);
		JLabel iconField = new JLabel(getIcon());
		iconField.setName("OptionPane.iconLabel");
		iconField.setVerticalAlignment(SwingConstants.NORTH);
		Box topBox = buildTopBox(iconField);
		JScrollPane scroller = buildScrolledList();
		// CheckOffUI exposes the standard button area so it can be placed in this custom layout.
		JPanel buttonArea = coui.createButtonArea();
		// Now fiddle with the colors, clear out all the stuff in the pane,
		// and install our own.
		Color canvasColor = new Color(245, 245, 228);
		setBackground(canvasColor);
		iconField.setOpaque(false);
		scroller.setOpaque(true);
		Color listColor = new Color(221, 238, 255);
		scroller.setBackground(listColor);
		buttonArea.setOpaque(false);
		// Drops everything the pane already holds, leaving only wholeBox.
		removeAll();
		Box wholeBox = Box.createVerticalBox();
		wholeBox.setOpaque(true);
		wholeBox.add(topBox);
		wholeBox.add(Box.createVerticalStrut(ROW_GAP));
		wholeBox.add(scroller);
		wholeBox.add(Box.createVerticalStrut(ROW_GAP));
		wholeBox.add(buttonArea);
		add(wholeBox);
		// put it in there without a repaint, then do this revalidate to set the
		// size right
		revalidate();
		Dimension topWant = topBox.getPreferredSize();
		// Uses the list's own preferred size, not the scroll pane's, so the dialog tries to show
		// every row before scrolling.
		Dimension listWant = scroller.getViewport().getView().getPreferredSize();
		Dimension butWant = buttonArea.getPreferredSize();
		Insets insets = getInsets();
		Insets frIn = dialog.getInsets();
		Rectangle screenBounds = getGraphicsConfiguration().getBounds();
		// Keep the top and button areas from growing past their preferred size
		topBox.setMaximumSize(topWant);
		buttonArea.setMaximumSize(butWant);
		// The box is as wide as the widest of the top, the buttons and the
		// list, but no wider than 85% of the screen
		int width = Math.max(topWant.width, butWant.width);
		width = Math.max(width, listWant.width);
		// With contents 400 wide plus 20 of insets, the width is 420. On a 1920-pixel screen the
		// cap is 1632, so 420 stands.
		width = Math.min(width + insets.left + insets.right + frIn.left + frIn.right, (int) (screenBounds.width * 0.85));
		// The TOP_GAP term equals the two ROW_GAP struts, 2 × 5 = 10.
		int height = Math.min((int) (screenBounds.height * 0.85),
				topWant.height + listWant.height + butWant.height + TOP_GAP + insets.top + insets.bottom + frIn.top
						+ frIn.bottom);
		// If there is no parent, just center on the screen.
		// Otherwise, it is usually either just too far up/left,
		// or if *well* up/left, it could be too far down/right
		int left, top;
		// A parent that isn't showing is treated like no parent.
		if (parent == null || !parent.isShowing()) {
			left = (screenBounds.width - width) / 2;
			top = (screenBounds.height - height) / 2;
		} else {
			Rectangle parentBounds = parent.getBounds();
			left = parentBounds.x + (parentBounds.width - width) / 2;
			left = Math.max(0, left);
			// The dialog is too far up or left
			// If we can move it right/down, we can unstick it
			if (left < parentBounds.x + OFFSET && parentBounds.x + width + OFFSET < screenBounds.width) {
				left = parentBounds.x + OFFSET;
			}
			// If it clips the right edge in the process of untucking, move it
			// left to fit, even to the point of set into the very edge
			if (left + width > screenBounds.width)
				left = screenBounds.width - width;
			// Same logic vertically
			top = parentBounds.y + (parentBounds.height - height) / 2;
			top = Math.max(0, top);
			if (top < parentBounds.y + OFFSET && parentBounds.y + OFFSET + height < screenBounds.height) {
				top = parentBounds.y + OFFSET;
			}
			if (top + height > screenBounds.height)
				top = screenBounds.height - height;
		}
		dialog.setBounds(left, top, width, height);
		return dialog;
	}

	/**
	 * Pop up the window and return the result.
	 * 
	 * @return true iff the checkoff function should go ahead
	 */
	public boolean ask() {
		final JDialog chat = createDialog();
		// For a modeless dialog, this thread waits on /chat/ until a value
		// change or a window close notifies it.
		chat.setAlwaysOnTop(true);
		PropertyChangeListener pListen = event -> {
			// Only a real answer wakes the waiter. The pane's resets to null or
			// UNINITIALIZED_VALUE are ignored.
			if (event.getSource() == CheckOff.this && event.getPropertyName().equals(VALUE_PROPERTY)
					&& event.getNewValue() != null && event.getNewValue() != UNINITIALIZED_VALUE) {
				synchronized (chat) {
					chat.notify();
				}
			}
		};
		WindowListener wListen = new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				synchronized (chat) {
					chat.notify();
				}
			}

			@Override
			public void windowClosed(WindowEvent e) {
				synchronized (chat) {
					chat.notify();
				}
				CheckOff.this.removePropertyChangeListener(pListen);
			}
		};
		// Only a modeless dialog needs these listeners; a modal setVisible already blocks until
		// the dialog is hidden.
		if (!dialog.isModal()) {
			addPropertyChangeListener(VALUE_PROPERTY, pListen);
			chat.addWindowListener(wListen);
		}
		chat.setVisible(true);
		// If modeless, go wait for a notification
		if (!chat.isModal()) {
			synchronized (chat) {
				while (true) {
					try {
						// An interrupt doesn't end the wait; only a notify from an answer or a
						// window close does.
						chat.wait();
						break;
					} catch (InterruptedException e) {
					}
				}
				removePropertyChangeListener(pListen);
				chat.removeWindowListener(wListen);
			}
		} else {
			/*
			 * Closing the dialog may change the value, so save it, send a
			 * window-closing event, then put the saved value back.
			 */
			Object val = super.getValue();
			// JOptionPane's dialog answers WINDOW_CLOSING by setting the value to null, which
			// getValue would report as CLOSED.
			chat.dispatchEvent(new WindowEvent(chat, WindowEvent.WINDOW_CLOSING));
			super.setValue(val);
		}
		dialog.dispose();
		// Cleared so the next ask() builds a fresh dialog from the current list and settings.
		dialog = null;
		// If it wasn't done by yes/no or ok/cancel, it must be multi-button.
		// In that case getOptions will be non-null, and any value is okay.
		if (getOptions() != null)
			return true;
		// Only return true if it was the OK button that was pressed.
		return getValueIndex() == 0;
	}

	/**
	 * There is no message; the query field takes its place
	 */
	@Override
	public Object getMessage() {
		return null;
	}

	/**
	 * Ignores every UI change, look-and-feel updates included, so the CheckOffUI installed by the
	 * constructor stays in place.
	 */
	@Override
	public void setUI(OptionPaneUI ui) {
	}

	/**
	 * Do nothing! Should perhaps test for non-nullness
	 */
	@Override
	public void setMessage(Object newMessage) {
	}

	public JComponent getQueryField() {
		return queryField;
	}

	public void setQueryField(JComponent queryField) {
		this.queryField = queryField;
		queryField.setOpaque(false);
	}

	public void setQueryField(String query) {
		setQueryField(new JLabel(query));
		// Only this String overload applies the bold 14-point font; a component passed directly
		// keeps its own.
		queryField.setFont((new Font("Dialog", Font.BOLD, 14)));
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isMultiSelect() {
		return multiSelect;
	}

	public void setMultiSelect(boolean multiSelect) {
		this.multiSelect = multiSelect;
	}

	public boolean isWrittenIn() {
		// True only when write-in is allowed and the "Other" box at index objectList.length is
		// checked. This needs a dialog built for the current list.
		return (allowWriteIn && checkBoxes[objectList.length].isSelected());
	}

	public String getWriteIn() {
		return writeInField.getText();
	}

	public void setWriteIn(String writeInValue) {
		this.writeInField.setText(writeInValue);
		// Supplying a write-in value also turns the write-in row on.
		setAllowWriteIn(true);
	}

	public boolean isAllowWriteIn() {
		return allowWriteIn;
	}

	public void setAllowWriteIn(boolean allowWriteIn) {
		this.allowWriteIn = allowWriteIn;
	}

	public boolean isModal() {
		return modal;
	}

	public void setModal(boolean modal) {
		this.modal = modal;
	}

	/**
	 * If the user has pressed one of the buttons, the user return will be
	 * available. In particular, one of the options specified in the options
	 * array will be in the value. If there is no value, CLOSED_VALUE is
	 * returned. If the options are null, the integer exit mode is mapped to
	 * one of the value strings, or NULL_VALUE if it is not recognized.
	 */
	@Override
	public Object getValue() {
		Object jopValue = super.getValue();
		// null means no button was pressed.
		if (jopValue == null)
			return CLOSED_VALUE;
		Object[] localOptions = getOptions();
		if (localOptions == null) {
			if (!(jopValue instanceof Integer))
				return NULL_VALUE;
			int v = (Integer) jopValue;
			switch (v) {
			default:
				return NULL_VALUE;
			case JOptionPane.CANCEL_OPTION:
				return CANCEL_VALUE;
			case JOptionPane.NO_OPTION:
				return NO_VALUE;
			case JOptionPane.OK_OPTION:
				return OK_VALUE;
			case JOptionPane.CLOSED_OPTION:
				return CLOSED_VALUE;
			}
		} else {
			return jopValue;
		}
	}

	/**
	 * Return the index of the value among the options, or the integer value
	 * itself if there are no options.
	 * 
	 * @return the index, or FAILURE_VALUE (-9) in case of error
	 */
	public int getValueIndex() {
		Object v = super.getValue();
		Object[] buttons = getOptions();
		if (buttons == null) {
			if (!(v instanceof Integer))
				return FAILURE_VALUE;
			// Without custom options this is the raw JOptionPane code: 0 for OK, 2 for Cancel, -1
			// for closed.
			return (Integer) v;
		}
		for (int bx = 0; bx < buttons.length; bx++) {
			// The match uses equals, so equal options resolve to the first index.
			if (buttons[bx].equals(v))
				return bx;
		}
		return FAILURE_VALUE;
	}

	public Object[] getList() {
		return objectList;
	}

	public void setList(Object[] objectList) {
		this.objectList = objectList;
	}

	public void setList(String csl) {
		// Items are not trimmed: "a, b" gives "a" and " b", and a string with no commas gives a
		// single item.
		this.objectList = csl.split(",");
	}

	protected boolean startList(File dir) {
		// The list is emptied first, so a rejected folder leaves no stale entries.
		setList(new Object[] {});
		if (!dir.isAbsolute()) {
			Message.beep("Tried to access an incompletely specified folder: " + dir.getPath());
		} else if (!dir.isDirectory()) {
			Message.beep("Tried to list files in a non-directory: " + dir.getPath());
		} else
			return true;
		return false;
	}

	/**
	 * Form a list of files and sort them by name
	 * 
	 * @param dir
	 *            The directory that the list comes from
	 * @param fFilter
	 *            The file filter to select the items in the list
	 */
	public void setList(File dir, FileFilter fFilter) {
		if (startList(dir)) {
			setSortedList(dir.listFiles(fFilter));
		}
	}

	/**
	 * Set the list to files from the specified directory that match the
	 * specified pattern.
	 * 
	 * @param dir
	 *            The directory
	 * @param globorregex
	 *            The glob specifier, or even a whole regex with "glob:" or
	 *            "regex:" at the front
	 */
	public void setList(File dir, String globorregex) {
		// A pattern without a syntax prefix is taken as a glob, so "*.txt" becomes "glob:*.txt".
		if (!globorregex.startsWith("glob:") && !globorregex.startsWith("regex:")) {
			globorregex = "glob:" + globorregex;
		}
		if (!startList(dir))
			return;
		Path pdir = dir.toPath();
		PathMatcher mat = fileSys.getPathMatcher(globorregex);
		try (DirectoryStream<Path> stream = Files.newDirectoryStream(pdir)) {
			ArrayList<File> files = new ArrayList<>();
			for (Path p : stream) {
				// The pattern is matched against the entry's name alone.
				if (mat.matches(p.getFileName())) {
					files.add(p.toFile());
				}
			}
			setSortedList(files.toArray());
		} catch (Exception ex) {
			Message.exception("CheckOff could not prune the list for Directory " + dir.getPath(), ex);
			// On any failure the list falls back to every file in the folder, unfiltered.
			setSortedList(dir.listFiles());
		}
	}

	/**
	 * Form a list of files and sort them by name
	 * 
	 * @param dir
	 *            The directory that the list comes from
	 * 
	 */
	public void setList(File dir) {
		if (startList(dir)) {
			setSortedList(dir.listFiles());
		}
	}

	/**
	 * Set up the list with the content of the input list, and sort it
	 * 
	 * @param list
	 *            The list of objects to be checked off
	 * @see #makeString(Object) for conversion of the objects to strings
	 */
	public void setSortedList(Object[] list) {
		// Sorts the caller's array in place through the Arrays.asList view, then keeps that same
		// array as the list.
		Collections.sort(Arrays.asList(list), (o1, o2) -> {
			return makeString(o1).compareTo(makeString(o2));
		});
		objectList = list;
	}

	/**
	 * Set up the list with the content of the input list, and sort it
	 * 
	 * @param list
	 *            The list of objects to be checked off
	 */
	public void setSortedList(Object[] list, Comparator<Object> comparr) {
		Collections.sort(Arrays.asList(list), comparr);
		objectList = list;
	}

	/**
	 * Return an array with the objects that are currently checked
	 * 
	 * @return the array, which could be empty
	 */
	public Object[] getCheckedObjects() {
		int nSel = 0;
		// The count includes the "Other" box, leaving one trailing slot for the write-in.
		for (JCheckBox box : checkBoxes) {
			if (box.isSelected())
				nSel++;
		}
		Object[] checkedList = new Object[nSel];
		int destx = 0;
		for (int i = 0; i < objectList.length; i++) {
			if (checkBoxes[i].isSelected()) {
				checkedList[destx++] = objectList[i];
			}
		}
		if (isAllowWriteIn() && checkBoxes[objectList.length].isSelected())
			checkedList[destx] = writeInField;
		return checkedList;
	}

	/**
	 * Return an array with the checked files. Only makes sense if this was set
	 * up as a file listing. It is up to the user to be sure, however!
	 * 
	 * @return the array
	 */
	public File[] getCheckedFiles() {
		Object[] objs = getCheckedObjects();
		// We can have a write-in, so we can't just accept what we're given.
		File[] files = new File[objs.length];
		if (isWrittenIn()) {
			// Copy all but the last one
			System.arraycopy(objs, 0, files, 0, objs.length - 1);
			// As a file, we don't know what's in the text box till now
			files[objs.length - 1] = new File(writeInField.getText());
		} else
			System.arraycopy(objs, 0, files, 0, objs.length);
		return files;
	}

	/**
	 * Check all objects that occur in the input list. Do NOT use the
	 * equals() method!
	 */
	public void setCheckMarks(Object[] list) {
		for (int j = 0; j < objectList.length; j++) {
			boolean found = false;
			for (Object o : list) {
				// Boxes for objects not in the input are cleared. The "Other" box is never
				// touched.
				if (o == objectList[j]) {
					found = true;
					break;
				}
			}
			checkBoxes[j].setSelected(found);
		}
	}

	/**
	 * Get the checkbox values.
	 * 
	 * @return the array. The last one always represents the "Other" write-in,
	 *         if that option is enabled.
	 */
	public JCheckBox[] getCheckBoxes() {
		return checkBoxes;
	}

	/**
	 * @return the array of checked items
	 */
	public String[] getCheckedStrings() {
		Object[] ckdlist = getCheckedObjects();
		String[] val = new String[ckdlist.length];
		int dest = 0;
		for (Object o : ckdlist)
			val[dest++] = makeString(o);
		return val;
	}

	/// This class had better match the superclass method signatures!
	protected class CheckOffUI extends BasicOptionPaneUI {
		@Override
		protected JPanel createButtonArea() {
			// Narrows the return type to JPanel, so createDialog can set opacity and maximum size
			// on it.
			return (JPanel) super.createButtonArea();
		}

		/**
		 * Installs nothing; the dialog builds its own components
		 */
		@Override
		protected void installComponents() {
		}

		@Override
		protected int getMaxCharactersPerLineCount() {
			// No per-line limit, so the UI doesn't wrap long text.
			return Integer.MAX_VALUE;
		}
	}
}
