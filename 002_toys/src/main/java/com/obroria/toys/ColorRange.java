package com.obroria.toys;

import com.obroria.tools.IOUtils;
import com.obroria.tools.Message;
import com.obroria.tools.SSColor;
import com.obroria.tools.ui.blox.Blox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ChangeListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * An editor for color ranges
 */
public class ColorRange extends Blox {

    private static final long serialVersionUID = 1L;
    static final String TITLE
	= "Choose a range of eleven colors";

    /// A line in a color file
    static final Pattern LINE_PAT
	= Pattern.compile("[0-9]{1,3} +[0-9]{1,3} +[0-9]{1,3} +#\\p{XDigit}{3,6}");

    /**
     * built-in ranges.  Each begins with a line "#(title)".
     */
    public static final String BUILT_IN_RANGES[] = {


	"#(Default range w/ 50% sat)\n"

	+"# range from red to purple, all at 50% saturation\n"

	+ "0 50 90 #E67373\n"
	+ "330 50 90 #E673AC\n"
	+ "9 45 90 #E68E7E\n"
	+ "29 50 90 #E6AC73\n"
	+ "49 50 90 #E6D273\n"
	+ "80 50 90 #BFE673\n"
	+ "110 50 90 #86E673\n"
	+ "169 50 90 #73E6D2\n"
	+ "210 50 90 #73ACE6\n"
	+ "240 50 90 #7373E6\n"
	+ "269 50 90 #AC73E6",

	"#(Default range white to black)\n"

	+ "# range varies in both color and intensity\n"

	+"#    white, very pale pink, ... brown, pitch black\n"
	+ "0 0 100 #FFFFFF/\n"
	+ "0 18 100 #FFD1D1\n"
	+ "42 41 100 #FFE096\n"
	+ "65 62 90 #DAE657\n"
	+ "100 44 89 #A0E37F\n"
	+ "185 47 81 #6DC6CF\n"
	+ "210 50 87 #6FA6DE\n"
	+ "231 46 87 #7685DE\n"
	+ "253 58 85 #785BD9\n"
	+ "39 100 56 #8F5D00\n"
	+"0 0 0 #000000\n",

	"#(no range chosen)\n"
	+"# gray & white, indicates no value\n"
	+ "0 0 50  #888888 gray \n"
	+ "0 0 100 #000000 white\n"
	+ "0 0 50  #888888 gray \n"
	+ "0 0 100 #000000 white\n"
	+ "0 0 50  #888888 gray \n"
	+ "0 0 100 #000000 white\n"
	+ "0 0 50  #888888 gray \n"
	+ "0 0 100 #000000 white\n"
	+ "0 0 50  #888888 gray \n"
	+ "0 0 100 #000000 white\n"
	+ "0 0 50  #888888 gray \n"        // 11 values

	};

    /**
     * given a sentinel like "(Default range)" find the value
     * whose key matches the sentinel.  Returns the range text,
     * formatted just like the content of a range file, or "" if none matches.
     */
    static String findBuiltin(String title) {
	// This is a prefix match, so a truncated title matches the first range that starts with it.
	// When nothing matches, "" makes readColors return false.
	title = "#" + title;
	for (String v: BUILT_IN_RANGES){
	    if (v.startsWith(title))
		return v;
	}
	return "";
    }

    Editor ed;			// where the work happens!
    File workDir = null;

    JButton readButton = new JButton("Read");
    boolean noRead = false;
    JButton saveButton = new JButton("Save");
    /**
     * The possible sources and current source for a color range
     *
     * A source begins with an open-parenthesis if it is a built-in range.
     * It needs to match one of the titles from BUILT_IN_RANGES.
     *
     * A source that doesn't begin with an open-parenthesis is a path to
     * a file.
     *
     * This combobox may hold both potential names of files and URLs.
     * Given such a path, IOUtils.canonicalize can return a File
     * representing the unique identity of the file.
     */
    JComboBox<String> readBox = new JComboBox<String>();
    JLabel dirNote = new JLabel("Dir ?");
    Blox readLine, saveLine;
    /**
     *  name of the destination, with no given extension.
     * In other words, whatever has been typed in the box.
     */
    NameField saveLoc = new NameField(12);

    public File getDir(){
	return workDir;
    }
    /**
     * sets the working directory.
     * @param dir a name like "."
     * Will be converted to canonical form by `IOUtils.canonicalize`;
     * falls back to the user's current directory.
     */
    public void setDir(String dir){
	// If the directory cannot be located or canonicalized, the user's current directory is used
	// instead.
	Object canon = null;
	File locf = IOUtils.locatorFile(ColorRange.class, dir);
	if (locf != null){
	    try {
		String wds = locf.getCanonicalPath();
		canon = IOUtils.canonicalize(wds, null,
		    ColorRange.class);
	    } catch (IOException ex) {
		System.err.println("fail setDir ");
	    }
	}
	String wds;
	if (canon == null)
	    wds = System.getProperty("user.dir");
	else 
	    wds = ((File)canon).getAbsolutePath();

	workDir = new File(wds);
	dirNote.setText(wds);
    }
    public String getSource() {
	String s = (String)readBox.getSelectedItem();
	if (s == null) s = "";
        return s;
    }
    /**
     * Selects the given source in the readBox without reading it.
     *
     * A built-in range (optionally with its leading '#') is cut off
     * after its closing parenthesis; any other source is made relative
     * to the working directory.
     */
    public void setSource(String source) {
	// The source must not be empty, because charAt(0) would throw. Dropping the '#' allows a whole
	// built-in range text to be passed; it is then cut to its "(title)".
	if (source.charAt(0) == '#') source = source.substring(1);

	if (source.charAt(0) == '(') {
	    int rparenx = source.indexOf(')');
	    if (rparenx >= 0)
		source = source.substring(0, rparenx+1);
	} else source = IOUtils.relativize(source, workDir);
	// noRead stops the readBox action listener from reading the source; setDefaults or the Read
	// button reads it later.
	noRead = true;
	readBox.setSelectedItem(source);
	noRead = false;
    }
    boolean inReadBox(String s) throws IOException {
	// Built-in titles count as present whenever they name a built-in range, since setDefaults
	// always lists them.
	if (s.startsWith("("))
	    return !findBuiltin(s).isEmpty();

	// A null result means the string is not a recognized file or URL.
	File seeking = IOUtils.canonicalize(s, workDir, ColorRange.class);
	if (seeking == null) {
	    // IOUtils.canonicalize does not recognize it;
	    // compare the plain strings instead.
	    for (int n = readBox.getItemCount(), i = 0;
		    i < n; i++)
	    {
		String item = readBox.getItemAt(i);
		if (s.equals(item)) {
		    return true;
		}
	    }
	    return false;
	}
	for (int n = readBox.getItemCount(), i = 0;
		i < n; i++)
	{
	    String item = readBox.getItemAt(i);
	    Object t = 
		IOUtils.canonicalize(item, workDir, ColorRange.class);
	    if (seeking.equals(t)) {
		return true;
	    }
	}

	return false;
    }
    public String getDestination() {
	String dest = saveLoc.getText();
	// A name without '/' is taken as relative to the images directory, matching the "images/"
	// label beside the field.
	if (dest == null || dest.isEmpty()) {
	    dest = "";
	} else if (dest.contains("/")) {
	} else {
	    dest = "images/" + dest;
	}
	return dest;
    }
    /**
     * set the destination for the ColorRangeEditor.
     * @param destination
     *  null or empty clears the save box.
     *  Otherwise it is made relative to the workdir by IOUtils.relativize
     *  and shown in the save box with its extension set to "txt".
     */

    public void setDestination(String destination) {
	if (destination == null || destination.isEmpty()) {
	    saveLoc.setText("");
	} else {
	    String oldDest = getDestination();
	    // The first nonempty destination marks the colors as changed. readColors(Reader) clears
	    // the flag again when a read succeeds.
	    if (oldDest == null || oldDest.isEmpty()) {
		// having a save destination is the closest thing we have
		// to any kind of signal indicating that we're reading in
		// some colors?
		ed.colorsChanged = true;
	    }

	    destination = IOUtils.relativize(destination, workDir);
	    // The ".txt" added here and any directory part are removed again by NameField's document,
	    // so only the stem is shown.
	    saveLoc.setText(IOUtils.newExtension(destination, "txt"));
	}
    }
    /// construction
    ColorRange(){
	super(BoxLayout.Y_AXIS);
    }

    public static ColorRange create() {
	ColorRange val = new ColorRange();

	val.ed = Editor.create();
	val.readButton.addActionListener(e->{val.handleReadButton();});
	val.readBox.addActionListener(e->{
		// setSource sets noRead so that selecting an item
		// programmatically does not trigger a read.
		if (!val.noRead)
		    val.handleReadButton();
	    });
	val.readBox.setEditable(true);

	val.readLine = Blox.createHorizontalBlox(
	    new Component[]{
		Blox.createHorizontalStrut(12),
		val.readButton,
		Blox.createHorizontalStrut(8),
		val.readBox,
		Blox.createHorizontalStrut(12)});
	val.saveButton.addActionListener(e->{val.handleSaveButton();});
	val.saveLoc.addActionListener(e->{val.handleSaveButton();});

	val.saveLine = Blox.createHorizontalBlox(
	    new Component[]{
		Blox.createHorizontalStrut(12),
		val.saveButton,
		Blox.createHorizontalStrut(8),
		new JLabel("images/"),
		val.saveLoc,
		new JLabel(".{txt,png,htm}"),
		Blox.createHorizontalGlue(),
	    });
			    
	val.addMany(
	    new Component[]{
	       val.ed,
	       Blox.createVerticalStrut(4),
	       Blox.createHorizontalBlox(
		Blox.createHorizontalStrut(12),
		val.dirNote),
	       Blox.crossSizeFull(true),
	       val.readLine,
	       val.saveLine,
	       Blox.createGlue(),
	    });

	// This selects "(no range chosen)" without reading it; setDefaults does the first read.
	val.setSource(BUILT_IN_RANGES[BUILT_IN_RANGES.length-1]);

	return val;
    }
    public void setDefaults() {
	if (workDir == null) setDir(".");

	populateReadBox(new File(workDir, "images"));
 
	// Each title is the first line without its leading '#'. For example, "#(no range chosen)\n..."
	// becomes "(no range chosen)".
	for (String v: BUILT_IN_RANGES) {
	    int nlx = v.indexOf('\n');
	    String title = v.substring(1, nlx);
	    populateReadBox(title);
	}

	Dimension pref = readBox.getPreferredSize();
	pref.width = Math.max(pref.width, 450);
	readBox.setPreferredSize(pref);
	readBox.setMaximumSize(pref);
	// The source may come from the command line through setSource; it is read only now, after
	// workDir and the list are set.
	String source = getSource();
	if (!source.isEmpty())
	    handleReadButton();
	pref = saveLoc.getPreferredSize();
	pref.width = Math.max(pref.width, 450);
	saveLoc.setPreferredSize(pref);
	saveLoc.setMaximumSize(pref);
    }
    /**
     * read the colors which have been selected in the readBox.
     */
    void handleReadButton()
    {
	String source = getSource();
	boolean success;
	// Built-in ranges get no save name, so saving one needs a name typed in.
	if (source.startsWith("(")) {
	    success = readColors(findBuiltin(source));
	    setDestination("");
	} else if (source.isEmpty()) {
	    success = readColors(BUILT_IN_RANGES[BUILT_IN_RANGES.length-1]);
	    setDestination("");
	} else {
	    source = IOUtils.absolutize(source, workDir);
	    try (
		IOUtils.InfoInputStream iis = 
		    IOUtils.getInputStream(ColorRange.class, source);
	       ) {
		success = readColors(iis);
		if (success) {
                    /*
		     * extracting the file name is tricky:
		     * Prefer `getSaveDest`, the File to which this
		     *  InfoInputStream wants to save its content.
		     *
		     * Next choice is the file name of the stream.
		     * 
		     * Finally prefer `getLocalFile`, which is the local
		     * version of the file if there is such a thing.
		     */
		    setDestination(computeSaveLocation(iis));
		    // A newly read source goes to the top of the list unless an equal canonical entry is
		    // already there.
		    if (!inReadBox(source))
			readBox.insertItemAt(source, 0);
		}
	    } catch (IOException ex){
		success = false;
	    }
	}
	if (!success)
	    Message.beep("could not read from "
		+IOUtils.relativize(source, workDir));
    }
    /**
     * When an InfoInputStream has been opened, computes a destination for it.
     * Short names are expected:  the user should never be presented with
     * a long ugly URL.
     */
    String computeSaveLocation(IOUtils.InfoInputStream iis) {
	// Only a bare name with no extension is returned, or "" when the stream gives none.
	// handleSaveButton adds the "images/" prefix and the extensions.
	File saveDest = iis.getSaveDest();
	if (saveDest != null) {
	    return IOUtils.basename(saveDest, IOUtils.extension(saveDest));
	} else {
	    String fileName = iis.getFileName();
	    if (fileName != null && !fileName.isEmpty()){
		return
		    IOUtils.basename(fileName,
			IOUtils.extension(fileName));
	    } else {
		File localFile = iis.getLocalFile();
		if (localFile != null)
		    return
			IOUtils.basename(localFile,
			    IOUtils.extension(localFile));
	    }
	}
	return "";
    }

    void populateReadBox(File dir) {
	// listFiles returns null when dir is not a readable directory, and then nothing is added.
	File[] txtFiles = dir.listFiles((d, s)->s.endsWith(".txt"));
	if (txtFiles == null) return;
	for (File f: txtFiles)
	    readBox.addItem(IOUtils.relativize(f.getPath(), getDir()));
    }
    void populateReadBox(String name) {
	readBox.addItem(name);
    }

    /**
     * Saves the current range being edited to the destination box
     *
     * Saves the data in three different formats:
     * <ul>
     * <li>The range format, where everything after the first
     *  three ints is ignored, and all three values are written as base ten.
     * <li>An image, in which each RGB value represents the color of a pixel
     * <li>HTML that displays a table of the eleven colors.
     * </ul>
     * The files get the extensions `.txt`, `.png` and `.htm`.
     */
    public void handleSaveButton() {
	String destStem = saveLoc.getText();
	if (destStem == null || destStem.isEmpty())
	    Message.beep("No name in save destination box");
	else {
	    String outloc = "images/"+destStem+".txt";
	    String stem = IOUtils.absolutize("images/"+destStem, workDir);
	    IOUtils.getWritableFile(stem+".txt");
	    if (!saveColors(stem)) {
		Message.beep("failed to save colors");
	    }
	    // this has a consequence; what if the save location is
	    // also currently available for reading?
	    if (getSource().startsWith("(")) setSource(outloc);

	    boolean present = false;
	    for (int i=0; i<readBox.getItemCount(); i++) {
		if (readBox.getItemAt(i).equals(outloc)) {
		    present = true;
		    break;
		}
	    }
	    if (!present) readBox.insertItemAt(outloc, 0);
	}
    }
    /**
     * Reads the PanelColors from the given string, which is
     * formatted like a color range file.
     *
     * This method exists primarily to allow built-in color
     * ranges encoded into this application.
     */
    public boolean readColors(String s)
    {
	Reader rdr = new StringReader(s);
	return readColors(rdr);
    }
    /**
     * Reads the PanelColors from the given stream.
     */
    public boolean readColors(IOUtils.InfoInputStream iis)
    {
	java.io.Reader huesrdr =  IOUtils.getReader(ColorRange.class, iis);

	if (huesrdr == null) {
	    return false;
	}
	// The destination is set before the colors are read.
	setDestination(computeSaveLocation(iis));
	return readColors(huesrdr);
    }
    /**
     * Reads the PanelColors from a color range file
     *
     * Lines starting with `#` are skipped.  Each other line holds
     * hue (0 to 360), saturation and brightness (0 to 100), followed
     * by a hexadecimal RGB number of the form `#FF00FF`, which plays
     * no part in reading the file.  One line is read for each splotch.
     *
     * @return false if a line does not match or the input ends early
     */
    public boolean readColors(java.io.Reader huesrdr)
    {
	final Pattern pat
	    = Pattern.compile(
		"([0-9]+)\\s+([0-9]+)\\s+([0-9]+)\\s+#[0-9A-Fa-f]+");
	try (BufferedReader brdr = new BufferedReader(huesrdr);)
	{
	    for (JPanel samp: ed.splotches) {
		String line;
		// Skip comment lines. At end of input readLine returns null, and line.startsWith then
		// throws the NullPointerException caught below, so fewer than eleven data lines make this
		// return false. Splotches before the short or bad line keep their new colors.
		do {
		    line = brdr.readLine();
		} while (line.startsWith("#"));

		Matcher m = pat.matcher(line);
		// lookingAt needs only a matching prefix, so trailing text such as " gray" or the "/"
		// after "#FFFFFF" in the built-in ranges is ignored. The hex part is never used; the color
		// comes from the three numbers.
		if (!m.lookingAt()) return false;

		int h = Integer.parseInt(m.group(1));
		int s = Integer.parseInt(m.group(2));
		int b = Integer.parseInt(m.group(3));
		Color bkgd = new Color(
		    Color.HSBtoRGB(h/360f, s/100f, b/100f));
		samp.setBackground(bkgd);
	    }
	} catch(IOException | NullPointerException ex) {
	    return false;
	}
	// This must come before colorsChanged is cleared, because setCurrentHue calls updateVals,
	// which sets colorsChanged to true.
	ed.setCurrentHue(ed.splotches[1]);
	ed.colorsChanged = false;
	return true;
    }
    /**
     * Writes a color range to three files with the given name stem,
     * by writing
     * <ul>
     * <li>a .txt file with hue  sat%  intensity% #{six hex} for each
     * <li>a .png file, which serves as a 11x1 image of the eleven colors
     * <li>a .htm file which expresses the same eleven colors as a row
     *  in a simple table
     * </ul>
     */
    public boolean saveColors(String stem)
    {
	// save as hue  sat intensity
	boolean ret = true;
	// A relative stem such as "images/x" resolves against the JVM's current directory, not
	// workDir. Each of the three files is written on its own, and any failure makes the result
	// false.
	File outf = new File(stem+".txt");
	IOUtils.saveAnyOldVersion(outf);
	try (FileWriter wrtr = new FileWriter(outf);) {
	    for (JPanel samp: ed.splotches) {
		Color col = samp.getBackground();
		float [] hsbvals = new float[3];
		Color.RGBtoHSB(col.getRed(), col.getGreen(), col.getBlue(),
		    hsbvals);
		// Rounded, so that hue 30, which comes back from RGB as about 29.99, is written as 30.
		wrtr.write(
		    ""+Math.round(hsbvals[0]*360)
		    +" "+Math.round(hsbvals[1]*100)
		    +" "+Math.round(hsbvals[2]*100)
		    +" #"+(SSColor.intToHex(col.getRGB() & 0xffffff))
		    +"\n");
	    }
	} catch (IOException | NullPointerException ex){
	    System.err.println("Write failed "+ex);
	    ret = false;
	}
	// save as image
	BufferedImage img =
	    new BufferedImage(11, 1, BufferedImage.TYPE_INT_ARGB);
	int inx = 0;
	for (JPanel samp: ed.splotches) {
	    Color bkgd = samp.getBackground();
	    img.setRGB(inx++, 0, bkgd.getRGB());
	}
	// write png file
	File outputfile = new File(stem+".png");
	try {
	    ImageIO.write(img, "png", outputfile);
	} catch (IOException ex) {
	    System.err.println("write image failed "+ex);
	    ret = false;
	}
	// write table
	File txtFile = new File(stem+".htm");
	try (FileWriter wrtr = new FileWriter(txtFile);){
	    wrtr.write("<table class='colorrangetable' cellspacing='0'><tr>\n");
	    for (JPanel samp: ed.splotches) {
		wrtr.write(
		    "<td class='colorrangecell'"
		    +" style='background-color:#"
		       +(SSColor.intToHex(samp.getBackground().getRGB()))
		       +";width: 16pt;'>"
		       +"&nbsp;</td>\n");
	    }
	    wrtr.write("</tr><tr>\n");
	    inx = 0;
	    for (JPanel samp: ed.splotches) {
		// Labels run .0 through .9, then "1.0". inx only advances while below 10, so every splotch
		// after the tenth is labelled "1.0".
		wrtr.write("<td>" + (inx<10 ? "."+inx++ : "1.0") + "</td>\n");
	    }
	    wrtr.write("</tr></table>\n");
	} catch (IOException ex) {
	    System.err.println("writing html table failed "+ex);
	    ret = false;
	}
	return ret;
    }
    /**
     * Text field for the save location
     *
     * It is expected to be relative to the image directory,
     * and will disallow any directory separator or extension.
     */
    class NameField extends JTextField {
	NameField(int len) {
	    super(len);

	    setDocument(new PlainDocument() {
		/**
		 * prevents any directory separator or .ext
		 * from being inserted into the field
		 */
		@Override
		public void insertString(int offset, String str,
		        AttributeSet attr)
		    throws BadLocationException
		{
		    // The field holds only a bare name. Everything up to the last '/' or '\\' is dropped,
		    // and so is everything from the last '.' onward. For example, pasting "dir/name.txt"
		    // inserts "name". JTextField.setText goes through insertString too.
		    int lastch = str.lastIndexOf('/');
		    if (lastch >= 0) {
			java.awt.Toolkit.getDefaultToolkit().beep();
			str = str.substring(lastch+1);
		    }
		    lastch = str.lastIndexOf('\\');
		    if (lastch >= 0) {
			java.awt.Toolkit.getDefaultToolkit().beep();
			str = str.substring(lastch+1);
		    }
		    lastch = str.lastIndexOf('.');
		    if (lastch >= 0) {
			java.awt.Toolkit.getDefaultToolkit().beep();
			str = str.substring(0, lastch);
		    }

		    super.insertString(offset, str, attr);
		}
	    });
	}
    }

    /**
     * A panel that controls the creation of an 11-value color range.
     * <p>
     * A row of color splotches is shown above hue, saturation and
     * brightness sliders; the sliders edit the currently selected splotch.
     */
    public static class Editor
	    extends Blox {
	static int [] builtinHues = {0, 330, 10, 30, 50, 80, 110, 170,
		210, 240, 270};
	static final Dimension labelSpace = new Dimension(40, 12);
	static final Dimension butSize = new Dimension(20,20);
	/* ***************************************** instance variables */
	/// The little blocks of color that make up the range
	JPanel [] splotches = new JPanel[11];
	/**
	 * the `color editor splotch` which is currently being edited.
	 * This is initialized to splotches[1] when the editor is created.
	 */
	JPanel currentHue = null;
	Blox splotchBlox;
	JLabel hueLbl, satLbl, briteLbl;
	JSlider hue, sat, brite;
	JTextField hueVal;
	JTextField satVal;
	JTextField briteVal;
	/**
	 * The border which is applied to the current hue sample
	 */
	static Border currentHueBorder
	    = javax.swing.BorderFactory.createLineBorder(Color.blue,1);
	/// true if a color changed
	boolean colorsChanged = false;
	/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
	 * construction
	 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
	/// Creates an empty instance
	Editor() {
	    super(BoxLayout.Y_AXIS);
	}
	/// Creates and fully initializes a new Editor
	public static Editor create() {
	    Editor crEd = new Editor();

	    crEd.hueLbl = crEd.lineLabel("Hue");
	    crEd.hue = new JSlider(0, 360, 180);
	    crEd.hueVal = crEd.centeredText();

	    crEd.satLbl = crEd.lineLabel("Sat");
	    crEd.sat = new JSlider(0, 100, 50);
	    crEd.satVal = crEd.centeredText();

	    crEd.briteLbl = crEd.lineLabel("Brite");
	    crEd.brite = new JSlider(0, 100, 90);
	    crEd.briteVal = crEd.centeredText();

	    crEd.addMany(
		Blox.createVerticalStrut(10),
		crEd.splotchBlox = Blox.createHorizontalBlox(),
		Blox.createVerticalStrut(10),
		Blox.crossSizeFull(true),
		crEd.colorSlider(
		    crEd.hueLbl, crEd.hue, crEd.hueVal, 255
		),
		Blox.createVerticalStrut(4),
		crEd.colorSlider(
		    crEd.satLbl, crEd.sat, crEd.satVal, 100),
		Blox.createVerticalStrut(4),
		crEd.colorSlider(
		    crEd.briteLbl, crEd.brite, crEd.briteVal, 100)
	    );

	    // this yields same results as Color.getHSBColor
	    int destbox = 0;
	    // The eleven builtinHues fill splotches in order, all at the sliders' starting saturation
	    // 50 and brightness 90.
	    for (int hueval: builtinHues) {
		JPanel but = new JPanel();
		int hsb = Color.HSBtoRGB(
		    (float)(hueval/360.0),
		    (float)(crEd.sat.getValue()/100.0),
		    (float)(crEd.brite.getValue()/100.0)
		);
		but.setBackground(new Color(hsb));
		but.setPreferredSize(butSize);
		crEd.splotches[destbox++] = but;
		crEd.splotchBlox.add(but);
		but.addMouseListener(
		    new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e){
			    crEd.setCurrentHue((JPanel)(e.getSource()));
			}
		    }
		);
	    }
	    // The splotch is selected before the ChangeListeners are added, so this first slider
	    // setting does not repaint it.
	    crEd.setCurrentHue(crEd.splotches[1]);
	    crEd.revalidate();

	    // Any slider move recolors only the current splotch and marks the colors changed.
	    ChangeListener colorSetter = e->{
		int hsb = Color.HSBtoRGB(
		    (float)(crEd.hue.getValue()/360.0),
		    (float)(crEd.sat.getValue()/100.0),
		    (float)(crEd.brite.getValue()/100.0)
		);

		crEd.currentHue.setBackground(new Color(hsb));   
		crEd.hueVal.setText(Integer.toString(crEd.hue.getValue()));
		crEd.satVal.setText(Integer.toString(crEd.sat.getValue()));
		crEd.briteVal.setText(Integer.toString(crEd.brite.getValue()));
		crEd.updateVals();
	    };
	    crEd.hue.addChangeListener(colorSetter);
	    crEd.sat.addChangeListener(colorSetter);
	    crEd.brite.addChangeListener(colorSetter);

	    return crEd;
	}
	void updateVals()
	{
	    hueVal.setText(Integer.toString(hue.getValue()));
	    satVal.setText(Integer.toString(sat.getValue()));
	    briteVal.setText(Integer.toString(brite.getValue()));
	    colorsChanged = true;
	}
	/**
	 * sets the current hue to the given splotch, marks it with a
	 * border and applies the splotch's color to the sliders.
	 */
	void setCurrentHue(JPanel huex) {
	    // huex must not be null. Only the previous selection loses its border.
	    if (currentHue != null)
		currentHue.setBorder(null);
	    currentHue = huex;
	    currentHue.setBorder(currentHueBorder);
	    Color bkgd = currentHue.getBackground();
	    float [] hsbvals = new float[3];
	    Color.RGBtoHSB(bkgd.getRed(), bkgd.getGreen(), bkgd.getBlue(),
		hsbvals);
	    // Moving the sliders fires colorSetter, which repaints the new current splotch from the
	    // truncated slider values. So selecting a splotch can shift its color to the nearest
	    // whole-number HSB.
	    hue.setValue((int)(hsbvals[0]*360));
	    sat.setValue((int)(hsbvals[1]*100));
	    brite.setValue((int)(hsbvals[2]*100));

	    updateVals();
	}
	/* * * * * * * * * * * *
	 * layout   
	 * * * * * * * * * * * */

	JLabel lineLabel(String txt) {
	    JLabel val = new JLabel(txt, SwingConstants.RIGHT);
	    val.setAlignmentY(CENTER_ALIGNMENT);
	    val.setMinimumSize(new Dimension(40, 12));
	    val.setPreferredSize(new Dimension(40, 12));
	    return val;
	}
	Blox colorSlider(JLabel lab, JSlider slider, JTextField sliderVal,
		int max) {
	    lab.setAlignmentY(.45f);
	    slider.setAlignmentY(CENTER_ALIGNMENT);
	    return Blox.createHorizontalBlox(
		Blox.createHorizontalStrut(20),
		Blox.baseAlign(false),
		lab,
		slider,
		sliderVal,
		Blox.createHorizontalStrut(15)
	    );
	}
	JTextField centeredText() {
	    JTextField val = new JTextField("000", 4);
	    val.setAlignmentY(.45f);
	    val.setHorizontalAlignment(JTextField.CENTER);
	    val.setEditable(false);
	    return val;
	}	
    }

    @Override
    public JFrame openWindow(JFrame f, int width, int height) {
	// The requested width is ignored; the window is always 500 wide.
	width = 500;
	if (f == null) f = getFrame();

	f.setLocation(10, 250);
	setDefaults();
	JFrame innerf = super.openWindow(f, width, height);
	// Closing only runs saveAndExit. Cancel leaves the window open, and any answer other than No
	// or Cancel saves first.
	innerf.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
	innerf.addWindowListener(new WindowAdapter() {

		void saveAndExit(){

		    if (!ed.colorsChanged) {
			innerf.dispose();
			return;
		    }

		    int isok = javax.swing.JOptionPane.showConfirmDialog(
			innerf, "Save colors before quitting?", "",
			javax.swing.JOptionPane.YES_NO_CANCEL_OPTION);
		    switch (isok) {
			case javax.swing.JOptionPane.NO_OPTION:
			    break;
			case javax.swing.JOptionPane.CANCEL_OPTION:
			    return;
			default:
			    handleSaveButton();
			    break;
		    }
		    innerf.dispose();
		}

		@Override
		public void windowClosing(WindowEvent we){
		    saveAndExit();
	        }
	    }
	);

	return innerf;
    }

    public static JFrame[] openWindows() {
	ColorRange cr = create();
	JFrame win = cr.openWindow(TITLE);

	return new JFrame[]{win};
    }
    static void abort()
    {
	System.err.println(
	    "Arguments expected:  [-D working-dir] [initial-colors-file]");
	System.exit(99);
    }

    public static void main(String[] args)
    {
	ColorRange cr = create();

	// abort exits, so the default case never falls through into case 0.
	switch (args.length) {
	default:
	    abort();
	case 0:
	    break;
	case 1:
	    cr.setSource(args[0]);
	    break;
	case 2:
	    if (!args[0].equals("-D"))
		abort();
	    cr.setDir(args[1]);
	    break;
	case 3:
	    if (!args[0].equals("-D"))
		abort();
	    // setDir must come before setSource, so that the source is made relative to the new
	    // directory.
	    cr.setDir(args[1]);
	    cr.setSource(args[2]);
	    break;

	}

	cr.openWindow(TITLE);
    }


}
