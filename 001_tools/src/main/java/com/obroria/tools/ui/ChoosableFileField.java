package com.obroria.tools.ui;

import com.obroria.tools.IOUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * Consists of a JTextField to edit, a file chooser button that lies to its
 * right, and a panel that contains these components and has a colorful
 * border. The panel is vended out from the static create() method. Don't make
 * this class on your own!
 * 
 */
public class ChoosableFileField extends JPanel {
	static final String SLASH = File.separator;
	public static final int BORDER = 2;
	public static final Border BORDER_WHITE = BorderFactory.createLineBorder(Color.white, BORDER);
	public static final Border BORDER_GREEN = BorderFactory.createLineBorder(Color.green, BORDER);
	public static final Border BORDER_RED = BorderFactory.createLineBorder(Color.red, BORDER);
	private final JTextField field = new JTextField();
	private final JButton popper = new JButton(IOUtils.loadIconResource(ChoosableFileField.class, "images/fileChoiceT.png"));
	private final JFileChooser chooser = new JFileChooser();
	/** The monotonic time when this structure last changed. */
	protected long whenChanged = System.nanoTime();

	/**
	 * Get the text field
	 * 
	 * @return the JTextField component
	 */
	public JTextField getField() {
		return field;
	}

	/**
	 * Get the file chooser popup button
	 * 
	 * @return the button component
	 */
	public JButton getPopper() {
		return popper;
	}

	/**
	 * Get the file chooser
	 * 
	 * @return the JFileChooser
	 */
	public JFileChooser getChooser() {
		return chooser;
	}

	/**
	 * Set the field data using a simple file spec. Expect that the Java library
	 * does the right thing about file name separators
	 * 
	 * @param f
	 *            The file, or null for none
	 */
	public void setFile(File f) {
		field.setText(f == null ? "" : f.getAbsolutePath());
		// Only setFile stamps the time. Text typed into the field or set by create leaves it
		// unchanged.
		whenChanged = System.nanoTime();
	}

	/**
	 * Get the file spec from the field, with forward slashes replaced by the
	 * system file name separator
	 * 
	 * @return the file spec, or null for no name
	 */
	public File getFile() {
		String f = field.getText().trim();
		if (f.isEmpty())
			return null;
		// On Windows "C:/x/y" becomes "C:\x\y"; where the separator is already "/", nothing
		// changes.
		return new File(f.replace("/", SLASH));
	}

	/** @return the monotonic time of the last change */
	public long getWhenChanged() {
		return whenChanged;
	}

	/**
	 * Create the panel, ready to go
	 * 
	 * @param initial
	 *            The initial file spec
	 * @param columns
	 *            How many columns to sport
	 * @param mode
	 *            The chooser mode. JFileChooser.{FILES_ONLY, DIRECTORIES_ONLY,
	 *            FILES_AND_DIRECTORIES}
	 * @return the panel
	 */
	public static ChoosableFileField create(String initial, int columns, int mode) {
		ChoosableFileField cff = new ChoosableFileField();
		// Stored absolute, so a relative name resolves against the working directory at creation.
		cff.field.setText(new File(initial).getAbsolutePath());
		cff.field.setColumns(columns);
		cff.add(cff.field, BorderLayout.CENTER);
		cff.popper.setContentAreaFilled(false);
		cff.popper.setToolTipText("Click to pop up a file chooser");
		cff.add(cff.popper, BorderLayout.EAST);
		cff.chooser.setFileSelectionMode(mode);
		// Any other mode keeps the chooser's default title.
		switch (mode) {
		case JFileChooser.FILES_ONLY:
			cff.chooser.setDialogTitle("Choose a file");
			break;
		case JFileChooser.DIRECTORIES_ONLY:
			cff.chooser.setDialogTitle("Choose a directory");
			break;
		case JFileChooser.FILES_AND_DIRECTORIES:
			cff.chooser.setDialogTitle("Choose a file or directory");
			break;
		}
		cff.popper.addActionListener(e -> {
			String initialName = cff.field.getText();
			// Fall back to the current directory
			if (initialName.isEmpty())
				initialName = ".";
			cff.chooser.setSelectedFile(new File(initialName));
			if (cff.chooser.showOpenDialog(cff) == JFileChooser.APPROVE_OPTION) {
				File file = cff.chooser.getSelectedFile();
				// Going through setFile stamps whenChanged before listeners hear of the choice.
				cff.setFile(file.getAbsoluteFile());
				cff.fireActionPerformed();
			}
		});
		cff.field.addActionListener(e -> {
			// Enter in the field notifies this panel's listeners. The event they get comes from
			// fireActionPerformed, with the panel as source and a null command.
			e.setSource(cff);
			cff.fireActionPerformed();
		});
		cff.setBorder(BORDER_WHITE);
		return cff;
	}

	/**
	 * Private, so create() is the only way to get a fully wired panel.
	 */
	private ChoosableFileField() {
		super(new BorderLayout());
	}

	/**
	 * Fiddle with the border, setting it to white if there is no file name,
	 * green if the file is readable, else to red.
	 */
	public void adjustBorder() {
		File f = getFile();
		if (f == null) {
			setBorder(BORDER_WHITE);
		} else if (f.canRead()) {
			setBorder(BORDER_GREEN);
		} else {
			setBorder(BORDER_RED);
		}
	}

	protected ArrayList<ActionListener> ears = new ArrayList<>();

	public void addActionListener( ActionListener ear ) {
		// A listener is registered at most once, so one remove call takes it out entirely.
		if( !ears.contains(ear))
			ears.add(ear);
	}

	public void removeActionListener( ActionListener ear ) {
		ears.remove(ear);
	}

	protected void fireActionPerformed() {
		ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null);
		for (ActionListener ear : ears)
			ear.actionPerformed(e);
	}
}
