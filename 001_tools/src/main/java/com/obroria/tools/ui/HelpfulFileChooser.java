package com.obroria.tools.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

/**
 * A Better File Chooser. Currently:
 * <ul>
 *      <li>Has a HELP button or will do that (default on).</li>
 *      <li>Can be opened, addToAccessoryBox items, and shown
 *          the way Swing would&nbsp;&#0151&nbsp;because it is a Swing.</li>
 *      <li>Uses its own icons for navigation.</li>
 *      <li>Can allow or disallow folder generation
 *          (a call to setAllowNewDirs(...))</li>
 * </ul>
 * <p>
 * Note: it is possible to respond to the ancestor's <code>ActionEvent</code>
 * for the OK button.
 * </p>
 *
 */
@SuppressWarnings("javadoc")
public class HelpfulFileChooser extends JFileChooser {

	static Icon readIcon (String name) {
            try (InputStream is = HelpfulFileChooser.class.
                     getResourceAsStream("images/"+name);) {
                return new ImageIcon(ImageIO.read(is));
                }
                catch (IOException ex) {
                    // A failed read gives a null icon rather than an exception.
                    return null;
                }
        }

	/**
	 * Constructs a <code>HelpfulFileChooser</code> pointing to the user's
	 * default directory. This default depends on the operating system. It
	 * is typically the "My Documents" folder on Windows, and the user's
	 * home directory on Unix.
	 */
	public HelpfulFileChooser() {
		this((File)null,(FileSystemView)null);
	}
	
	/**
	 * Constructs a <code>HelpfulFileChooser</code> using the given path.
	 * Passing in a <code>null</code> string will cause the file chooser
	 * to point to the user's default directory. This default depends on
	 * the operating system. It is typically the "My Documents" folder
	 * on Windows, and the user's home directory on Unix.
	 *
	 * @param currentDirectoryPath a <code>String</code> giving the path
	 *			to a file or directory
	 */
	public HelpfulFileChooser(String currentDirectoryPath) {
		this(currentDirectoryPath,(FileSystemView)null);
		}
	
	/**
	 * Constructs a <code>HelpfulFileChooser</code> using the given
	 * <code>File</code> as the path. Passing in a <code>null</code> file
	 * causes the file chooser to point to the user's default directory.
	 * This default depends on the operating system. It is
	 * typically the "My Documents" folder on Windows, and the user's
	 * home directory on Unix.
	 *
	 * @param currentDirectory a <code>File</code> object specifying
	 *			the path to a file or directory
	 */
	public HelpfulFileChooser(File currentDirectory) {
		this(currentDirectory,(FileSystemView)null);
		}
	
	/**
	 * Constructs a <code>HelpfulFileChooser</code> using the given
	 * <code>FileSystemView</code>.
	 *
	 * @see FileSystemView#getFileSystemView
	 */
	public HelpfulFileChooser(FileSystemView fsv) {
		this((File)null,fsv);
		}
	
	/**
	 * Constructs a <code>HelpfulFileChooser</code> using the given current directory
	 * and <code>FileSystemView</code>.
	 *
	 * @see FileSystemView#getFileSystemView
	 */
	public HelpfulFileChooser(File currentDirectory,
                                   FileSystemView fsv) {
		super(currentDirectory,fsv);
		}
	
	/**
	 * Constructs a <code>HelpfulFileChooser</code> using the given current directory path
	 * and <code>FileSystemView</code>.
	 *
	 * @see FileSystemView#getFileSystemView
	 */
	public HelpfulFileChooser(String currentDirectoryPath,
                                   FileSystemView fsv) {
		super(currentDirectoryPath,fsv);
		}

        private boolean allowNewDirs = false;
        private boolean showHelpButton = true;
        private final ArrayList <Component> accessoryMore = new ArrayList<>();

        public boolean isAllowNewDirs () { return allowNewDirs; }

        /**
         * Allows creation of new folders when true (default false).
         * <p><b>NOTE:</b> uses the FileChooser.readOnly UI property</p>
         */
        public void setAllowNewDirs (boolean allow) {
            Boolean RO = allow ? Boolean.FALSE : Boolean.TRUE ;
            // The UIManager setting is global. It is applied only for this updateUI and then reset
            // to FALSE, so choosers built later do not inherit it. It is always reset to FALSE,
            // whatever it was before.
            UIManager.put("FileChooser.readOnly", RO);

            allowNewDirs = allow;
            updateUI();  // rebuild the UI so it picks up the read-only setting

            UIManager.put("FileChooser.readOnly", Boolean.FALSE);
	}
        
        public boolean isShowHelpButton () { return showHelpButton; }
        
        public void setShowHelpButton (boolean showHelpButton) {
            this.showHelpButton = showHelpButton;
        }

        public void addToAccessoryBox (Component comp) {
            accessoryMore.add(comp);
        }

        public void removeFromAccessoryBox (Component comp) {
            accessoryMore.remove(comp);
        }

        public ArrayList<Component> getAccessoryBoxAdditions () {
            // Returns the live list, so changes through it act like addToAccessoryBox and
            // removeFromAccessoryBox.
            return accessoryMore;
        }

        public int showDialog () {
            // With no parent and a null approve text, the dialog is unparented and keeps whatever
            // approve text is already set.
            return showDialog(null,null);
        }

        JDialog dialog;
        static final int HELP_W=460, HELP_H=600;
        
        @Override
        protected JDialog createDialog(Component parent) throws HeadlessException {
            dialog = super.createDialog(parent);
            // showHelpButton and the accessory list are read only here, when the dialog is built.
            // Changes made after showDialog has started do not show up in that dialog.
            if (showHelpButton || !accessoryMore.isEmpty()) {
		Box accessoryBox = Box.createVerticalBox();
		accessoryBox.setBorder(BorderFactory.createEmptyBorder(0,10,0,0));

		if (showHelpButton) {
                    // Glue above and below centres the HELP button vertically. Extra components go
                    // below the lower glue.
                    accessoryBox.add(Box.createVerticalGlue());
                    JButton helpButton = new JButton ("HELP");
                    helpButton.setAlignmentX(Component.CENTER_ALIGNMENT);
                    helpButton.addActionListener(e -> { showHelp(); } );
                    accessoryBox.add(helpButton);
                    accessoryBox.add(Box.createVerticalGlue());
		}
		for (Component jc : accessoryMore)
                    accessoryBox.add(jc);
		setAccessory(accessoryBox);
            }
            dialog.setLocation(HELP_W,240);
            dialog.setAlwaysOnTop(true);
	    return dialog;
	}
        
        public static HelpDialog createHelpDialog(JDialog parent) {
            HelpDialog val = new HelpDialog(parent);
            val.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            JScrollPane scroller = new JScrollPane();
            scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            scroller.setViewportView(val.text);
            val.add(scroller);
            val.setMinimumSize(new Dimension(300,150));
            val.setPreferredSize(new Dimension(HELP_W,HELP_H));
            int pw = parent.getWidth();
            int ph = parent.getHeight();
            int px = parent.getX();
            int py = parent.getY();
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            
            // Place the help just below the chooser, as wide as it,
            // filling the rest of the screen height.
            val.setBounds(px, py+ph, pw,screenSize.height-(py+ph));
            return val;
        }

        // Install the chooser's own navigation icons.
        static {
            UIManager.put("FileChooser.newFolderIcon", readIcon("newFolder.png"));
            UIManager.put("FileChooser.upFolderIcon", readIcon("upFolder.png"));
            UIManager.put("FileChooser.homeFolderIcon", readIcon("homeFolder.png"));

        }

        public static class HelpDialog extends JDialog {
            HTMLPane text = new HTMLPane();
            private HelpDialog (JDialog parent) {
                // Non-modal, so the chooser stays usable while the help is open.
                super(parent, "Help for HelpfulFileChooser",false);
                text.setText("<html><body>Help will appear here.</body></html>");
                text.setEditable(false);
            }

            void setHelpText (String page) {
                text.loadDocument(HelpDialog.class, page);
                // Puts the caret at the start so a newly loaded page shows from the top.
                text.getCaret().setDot(0);
            }
            
        }

        private HelpDialog helpWindow = null;
        private void showHelp () {
            // Only one help window is kept. A second HELP press raises it instead of building
            // another.
            if (helpWindow != null) {
                helpWindow.toFront();
                return;
            }
            
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // This cast holds when the chooser was shown through createDialog, whose root
                    // is a JDialog.
                    helpWindow = createHelpDialog((JDialog) SwingUtilities.getRoot(HelpfulFileChooser.this));
                    helpWindow.setHelpText("resource:HelpfulFileChooserHelp.html");
                    helpWindow.addWindowListener(new WindowAdapter() {
                        @Override
                        public void windowClosing(WindowEvent e) {
                            // Clearing the reference on close means the next HELP press builds a
                            // fresh dialog. The closed one is disposed.
                            helpWindow = null;
                        }

                        @Override
                        public void windowClosed(WindowEvent e) {
                            helpWindow = null;
                        }                      
                    });
                    helpWindow.setVisible(true);
                }
            });
        }
	
}
