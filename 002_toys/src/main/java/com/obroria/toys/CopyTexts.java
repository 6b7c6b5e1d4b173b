/*
 * Keeps a list of distinct one-line texts in a Swing window, where clicking an entry copies it to
 * the system clipboard and a button adds the clipboard's current text as a new entry. Alt with
 * most keys removes the selected entry. A File menu loads and saves the list as a plain file with
 * one entry per line. main builds the panel, reads the starting file, places the panel in the
 * frame and shows the frame on the event thread. Each change that alters the list's size calls
 * revised(), which repacks the frame to fit.
 */
package com.obroria.toys;

import com.obroria.tools.Message;
import com.obroria.tools.ui.HelpfulFileChooser;
import com.obroria.tools.ui.blox.Blox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.security.AccessControlException;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/** An easy way to maintain many standard texts and copy them to the clipboard.
*/
public class CopyTexts
	extends Blox
	implements MouseListener, KeyListener
{
	//==================== constants ====================

	static final String FILENAME = "CopyTexts.txt";
	/**
	 * Painted behind the selected row only, because the renderer makes its label opaque just for
	 * that row.
	 */
	static final Color SELECTED_BACKGROUND = new Color(0x88ff88);

	//==================== instance variables ====================

	File listFile;
	/**
	 * Backing model for the list; insertNewElement keeps its entries free of duplicates.
	 */
	DefaultListModel <String> elts = new DefaultListModel <String> ();
	JList <String> list =  new JList <String> (elts);

	final JFrame jfr = new JFrame("Click a text to copy it to the cut buffer");
	Action openAction, saveAction, saveAsAction;

	//==================== lifecycle ====================

	public CopyTexts()
	{
		// Stacks the button above the list vertically.
		super(BoxLayout.Y_AXIS);

		add(crossSizeFull(true));

		JButton addBut = new JButton("Paste As New Entry");
		add(addBut);
		// Multi-line clipboard text arrives already joined into one line, and trimming removes its
		// leading space; an empty or unreadable clipboard gives "", which is added once like any
		// other text.
		addBut.addActionListener(e -> { String s = getStringFromCutBuffer();
							insertNewElement(s.trim());
							revised(); });

		list.setCellRenderer(new MyCellRenderer());
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.addMouseListener(this);
		add(createHorizontalBlox(createHorizontalStrut(2), list));
		list.addKeyListener(this);

		// Must run before the menu is built, since the three action fields are null until it does.
		defineActions();
		JMenuBar bar = new JMenuBar();
		JMenu fileMenu = new JMenu("File");
		fileMenu.add(openAction);
		fileMenu.add(saveAction);
		fileMenu.add(saveAsAction);
		bar.add(fileMenu);
		jfr.setJMenuBar(bar);
	}

	//==================== methods ====================

	public void insertNewElement(String txt)
	{
		// Linear scan with equals, so adding "b" to ["a","b"] returns with the list unchanged.
		for (int x = 0; x < elts.getSize(); x++)
		{
			String elt = elts.elementAt(x);
			if (elt.equals(txt)) return;
		}
		elts.addElement(txt);
	}

	public void readList(File f)
	{
		try
		{
			try (BufferedReader brdr = new BufferedReader(new FileReader(f)))
			{
				// Set only after the file has opened, so a failed open leaves the previous file
				// and entries in place.
				listFile = f;
				elts.clear();
				String line;
				// Each line becomes one entry, and repeated lines collapse to their first
				// occurrence.
				while (( line = brdr.readLine() ) != null)
				{
					insertNewElement(line);
				}
			}
		}
		catch (IOException ex)
		{
			Message.fileException("reading list", ex);
		}

		// Runs even after a read error, so the frame is repacked either way.
		revised();
	}

	public void saveList(File f)
	{
		try
		{
			try (BufferedWriter bwtr = new BufferedWriter(new FileWriter(f)))
			{
				// Writes one line per entry in list order, the same form readList reads back.
				for (Enumeration<String> e1 = elts.elements(); e1.hasMoreElements();)
				{
					String text = e1.nextElement();
					bwtr.append(text);
					bwtr.newLine();
				}
			}
		}
		catch (IOException ex)
		{
			Message.fileException("saving list", ex);
		}
	}

	/**
	 * Reads the clipboard as plain Unicode text and joins its lines, each trimmed and preceded by
	 * a space, so "  foo\nbar " becomes " foo bar".
	 */
	String getStringFromCutBuffer()
	{
		String s = "";
		Transferable tfer = CLIPBOARD.getContents(this);
		DataFlavor yummy = DataFlavor.getTextPlainUnicodeFlavor();
		try (Reader rdr = yummy.getReaderForText(tfer))
		{
			try (BufferedReader brdr = new BufferedReader(rdr))
			{
				String line;
				while ((line = brdr.readLine()) != null)
				{
					s += " " + line.trim();
				}
			}
		}
		catch (UnsupportedFlavorException | IOException e)
		{
			// forget it
		}
		return s;
	}

	static final Toolkit TOOLKIT = Toolkit.getDefaultToolkit();
	/**
	 * Both are looked up once, when the class is initialised.
	 */
	static final Clipboard CLIPBOARD = TOOLKIT.getSystemClipboard();

	static void fillCutBuffer(String cutee)
	{
		try
		{
			StringSelection stringSelection = new StringSelection(cutee);
			// No clipboard owner is given, so no notice arrives when another program replaces the
			// contents.
			CLIPBOARD.setContents(stringSelection, null);
		}
		catch (HeadlessException | AccessControlException | IllegalStateException ex)
		{
			// Failures are reported through Message rather than thrown back into the mouse
			// handler.
			Message.exception("cut failed", ex);
		}
	}

	void revised()
	{
		// Re-lays out the panel after entries change, then resizes the frame to the new preferred
		// size.
		validate();
		jfr.pack();
	}

	public void keyPressed(KeyEvent e)
	{
		// with ALT down and a key other than DEL (or the ALT key itself), remove the selected line
		if (e.getSource() instanceof JList && e.getKeyCode() != KeyEvent.VK_DELETE && e.getKeyCode() != KeyEvent.VK_ALT && e.isAltDown())
		{
			if (elts.isEmpty()) return;
			int index = list.getSelectedIndex();
			// Guards against no selection, which getSelectedIndex reports as -1.
			if (index < 0 || index >= elts.getSize()) return;
			elts.remove(index);
			revised();
		}
	}

	public void keyTyped(KeyEvent e){}
	public void keyReleased(KeyEvent e){}

	//==================== MouseListener ====================

	public void mouseClicked(MouseEvent e)
	{
		// Copies whichever entry is selected when the click arrives; with nothing selected the
		// index is -1 and nothing is copied.
		int index = list.getSelectedIndex();
		if (index >= 0 && index < elts.getSize())
		{
			String s = elts.elementAt(index);
			fillCutBuffer(s);
		}
	}

	public void mousePressed(MouseEvent e){}
	public void mouseReleased(MouseEvent e){}
	public void mouseEntered(MouseEvent e){}
	public void mouseExited(MouseEvent e){}


	void defineActions()
	{
		openAction = new AbstractAction("Open List ...")
			{
				public void actionPerformed(ActionEvent e)
				{
					HelpfulFileChooser hfc = new HelpfulFileChooser();
					hfc.setDialogTitle("Choose list file");
					hfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
					// Any answer but approval, such as cancel or closing the dialog, leaves the
					// current list untouched.
					int opted = hfc.showDialog();
					if (opted != JFileChooser.APPROVE_OPTION) return;
					File listF = hfc.getSelectedFile();
					// An unreadable file is reported with a beep and the current list is kept.
					if (!listF.canRead()) { Message.beep("Canot read " + listF.getAbsoluteFile()); return; }
					readList(listF);
				}
			};
		openAction.putValue(Action.SHORT_DESCRIPTION, "Prompt for an text list file and open it");
		openAction.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_O);
		// Ctrl+O triggers the action from the menu bar without opening the menu.
		KeyStroke ctlO = KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_MASK);
		openAction.putValue(Action.ACCELERATOR_KEY, ctlO);

		saveAction = new AbstractAction("Save")
			{
				public void actionPerformed(ActionEvent e)
				{
					// With no list file yet, Save asks for one, as Save As does.
					if (listFile == null) saveAsAction.actionPerformed(e);
					else saveList(listFile);
				}
			};
		saveAction.putValue(Action.SHORT_DESCRIPTION, "Save the current list back to its file");
		saveAction.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_S);
		KeyStroke ctlS = KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK);
		saveAction.putValue(Action.ACCELERATOR_KEY, ctlS);

		saveAsAction = new AbstractAction("Save As ...")
			{
				public void actionPerformed(ActionEvent e)
				{
					HelpfulFileChooser hfc = new HelpfulFileChooser();
					hfc.setDialogTitle("Choose file to save list into");
					hfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
					// Suggests the default list file name in the chooser's current folder.
					hfc.setSelectedFile(new File(FILENAME));
					int opted = hfc.showDialog();
					if (opted != JFileChooser.APPROVE_OPTION) return;
					File listF = hfc.getSelectedFile();
					// Checks that the chosen file's folder is writable before attempting to write.
					if (!listF.getParentFile().canWrite()) { Message.beep("Cannot write " + listF.getAbsoluteFile()); return; }
					saveList(listF);
				}
			};
		saveAsAction.putValue(Action.SHORT_DESCRIPTION, "Choose a file and save the current list into it");
		saveAsAction.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_S);
	}


	//==================== cell renderer ====================

	class MyCellRenderer
		extends JLabel
		implements ListCellRenderer <Object>
	{
		public Component getListCellRendererComponent(JList <?> list,
							Object value,
							int index,
							boolean isSelected,
							boolean cellHasFocus)
		{
			setText((String) value);
			// Only the selected row paints its background, so the fixed green shows just on that
			// row.
			setOpaque(isSelected);
			setBackground(SELECTED_BACKGROUND);
			return this;
		}
	}


	//==================== main ====================

	public static void main(String [] args)
	{
		CopyTexts body = new CopyTexts();

		File file;
		// The first argument, if given, names the list file; otherwise CopyTexts.txt in the
		// working folder is used.
		if (args.length > 0) file = new File(args[0]);
		else file = new File("./" + FILENAME);
System.out.println("file " + file.getAbsolutePath());

		// Loaded before the frame is shown, so the first pack already fits the entries.
		body.readList(file);

		body.jfr.add(body, BorderLayout.CENTER);

		// Frame setup and display run on the event dispatch thread; closing disposes the frame.
		SwingUtilities.invokeLater(() -> {
			body.jfr.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			body.jfr.pack();
			body.jfr.setLocation(25, 35);
			body.jfr.setVisible(true);
		});

	}
}
