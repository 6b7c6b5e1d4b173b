package com.obroria.tools;

import com.obroria.tools.encoding.PrintableEncodings;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.InputMismatchException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SingleSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

/**
 * An expansion of the standard <b><code>Color</code></b> class,
 * which includes metadata for the named colors read from the color list. <p>
 * SSColor includes some additional minor algorithms like <code>parseInt(String)</code> and grayscale calculations. Its
 * major functionality is a named-color registry, so that an <code>SSColor</code> of a given name is unique and can
 * maintain source and link information for the instance of the Color. It also handles parsing color from string constants.
 */
public class SSColor extends Color {
    /*
     When the SSColor DEFAULT_COLOR static field is created, via from("#010101") the source field and link
     are set to javadoc information so it will look like the others.
     */
   static final String ASSET_NAME ="colorlist.csv";     // file of RGB definitions
    @SuppressWarnings("WeakerAccess")
   public static final SSColor DEFAULT_COLOR;             // bad color (set below)

   /**
    * The key is the ARGB value. Each list holds named colors first, in registration order, then
    * unnamed ones.
    */
   protected static HashMap<Integer,ArrayList<SSColor>> registered = new HashMap<>(3000);

    /**
     * The key is keyName(stem). Each list is sorted by variant and is never empty, since it is
     * created just before an add.
     */
    protected static final HashMap<String,ArrayList<SSColor>> stemMap = new HashMap<>(3000);    // stemName variants stored & search-friendly
    @SuppressWarnings("WeakerAccess")
    protected static int nNamedColors=-1;
    private static final long serialVersionUID = 2;

    protected String stemName = null;    // the name part without variant number
    protected int variant = -1;   // -1 when the color has no variant
    protected String source = null;
    @SuppressWarnings("WeakerAccess")
    public String link = null;
    protected String key = null;
    protected int[] hsl=null;

   static {      // ================== color parsing statics ==================
      // parse the contents of the colorlist.csv file
      int n=0;
      try(InputStream fin = Assets.fetchInputStream(ASSET_NAME);
          Reader colorsReader = new InputStreamReader(fin, Charset.forName("UTF-8"));
          Reader in = new ABOMinableReader(colorsReader);
          CSVParser rcd = CSVParser.parse(in,CSVFormat.DEFAULT.withCommentMarker('!').withFirstRecordAsHeader().withNullString(""))
      ) {
         final Map<String,Integer> hdrmap = rcd.getHeaderMap();
         // When a header is missing, the column falls back to its fixed position: RGB, NAME,
         // VARIANT, SOURCE, LINK are 0 to 4.
         int x_RGB = hdrmap.getOrDefault("RGB",0);
         int x_NAME = hdrmap.getOrDefault("NAME",1);
         int x_VARIANT = hdrmap.getOrDefault("VARIANT",2);
         int x_SOURCE = hdrmap.getOrDefault("SOURCE",3);
         int x_LINK = hdrmap.getOrDefault("LINK",4);

         for( final CSVRecord data : rcd ) {
            String name = data.get(x_NAME);
            // withNullString("") turns empty cells into null, so a row with an empty NAME cell
            // ends the list.
            if( name==null ) {
               // a record without a name ends the list
               break;
            }
            final SSColor klr = from(data.get(x_RGB),name, data.get(x_VARIANT));
            // A bad row gets DEFAULT_COLOR, which is still null here: from() has reported it, and
            // it is skipped.
            if( klr==null ) {
               continue;
            }
            klr.setLink(data.get(x_LINK));
            klr.register();
            ++n;
            String sourceData = data.get(x_SOURCE);
            // The prefix also guarantees that setSource gets a non-empty string, since it reads
            // charAt(0) after trimming.
            if( sourceData!=null && (sourceData.isEmpty() || sourceData.charAt(0)!='(') ) {
               sourceData = '(' + sourceData;
            }
            klr.setSource(sourceData);
         }
      } catch(java.util.InputMismatchException | IOException ex) {
         System.out.println("Failed while parsing " + ASSET_NAME );
      }
      /*
      DEFAULT_COLOR is a near-black color returned when a color spec cannot be parsed
      */
      DEFAULT_COLOR = SSColor.from("#010101","Default SSColor","");
      // Registered after the list, so a named list color with value #010101 stays ahead of it in
      // value lookups.
      DEFAULT_COLOR.register();
      DEFAULT_COLOR.setSource("(SSColor DEFAULT)");
      DEFAULT_COLOR.setLink(IOUtils.getDIR_JAVAROOT()+"/tools/javadoc/com/obroria/tools/SSColor.html#DEFAULT_COLOR");
      nNamedColors = n+1;

   }

   /**
    * The character set is loose; procParam does the actual number parsing and returns -1 when no
    * number is found.
    */
   final static String NUMBER_PAT = "\\s*([-.x+0-9a-fA-F]+%?)\\s*";   // optional % suffix group 1
   final static Pattern RGB_PAT = Pattern.compile("^([rR][gG][bB][aA]?|[hH][sS][Bb][aA]?|[hH][sS][Ll][aA]?)\\s*\\(" // func group 1
           +NUMBER_PAT+","+NUMBER_PAT+","+NUMBER_PAT+"(,"+NUMBER_PAT+")?\\)");       // val1 / group 2, val2 / group 3, val3 / group 4; alphagroup 5 alpha /group 6

    /*
      End of the reading or parsing of the colorlist.csv file
     */

    /**
     *  A public getter will give the name of the color, its variant number (if any) and its source (if any).
     * @return the name with variant and source
     */
    public String getDisplayName() {
      // Example: stem "Red", variant 2 and source "(CSS)" give "Red-2 (CSS)".
      return stemName + (variant==-1 ? "" : "-"+variant) + (source==null ? "" : " "+source);
    }

    /**
     * @return the base name of the color without any numeric variant token
     */
   public String getName() { return stemName; }

   public String getKey() { return key; }

   public String getSource() { return source; }

   /**
    * Sets the source information for this SSColor.
    * @param src either the source identity or formatted source information as (xyz p 123)
    */
   @SuppressWarnings({"unused","WeakerAccess"})
   public void setSource(String src) {
     if( src == null ) {
         source = null;
     } else {
         src = src.trim();
         // src must contain a non-blank character, because charAt(0) is read on the trimmed
         // string.
         if( src.charAt(0) != '(' ) {
            src = "(" + src;
         }
         source = src;
     }
   }

   /**
    * @return the link of this color
    */
   public String getLink() {
      return link;
   }

   /**
    * @param lnk the new value of the link field
    */
   @SuppressWarnings("unused")
   public void setLink(String lnk) {
      link = lnk;
   }

   /**
    * @return a brighter version of this color
    */
   @Override
   public SSColor brighter() {
      // Returns the registered color for the new value when there is one, so the result may carry
      // a name.
      return from(super.brighter());
   }

   /**
    * @return a darker version of this color
    */
   @Override
   public SSColor darker() {
      return from(super.darker());
   }


   /**
     * extracts a canonical name for color keymap lookups
    */
   static public String keyName(String name) {
      // Example: "Dark Red (CSS)" gives "darkred". Text from the first '(' on is dropped, and
      // digits, spaces and punctuation are removed, so "Red 2" gives "red".
      name = PrintableEncodings.deEntify(name);
      String[] keyParts = name.split("\\(");
      return PrintableEncodings.stripAccents(keyParts[0]).trim().toLowerCase().replaceAll("[^a-z]","");
   }


   /**
    * @return this color parsed into its hue/sat/light components
    */
   @SuppressWarnings("unused")
   public int[] getHsl() {
      // Computed once and cached. Every call returns the same array, so changing it changes later
      // results.
      if( hsl==null ) {
         double[] val = rgbToHSL(getRed(), getGreen(), getBlue());
         // Example: pure red 255,0,0 gives {0, 100, 50}.
         hsl = new int[] { mulround(val[0],360), mulround(val[1],100), mulround(val[2],100) };
      }
      return hsl;
   }

    /**
     * @return the colors stored under the given key
     */
    public static ArrayList<SSColor> getVariants(String keyName){
        return stemMap.get(keyName);
    }

    /**
     * adds this color to the registry by its value; named colors are placed before unnamed ones
     */
    public void register() {
        int val = toAValue();
        ArrayList<SSColor> was = registered.get(val);
        if( was == null ) {
            was = new ArrayList<>();
            registered.put(val,was);
        }
        if( stemName==null ) {
            was.add(this);
        } else {
            int i;
            // Skip past the named entries, so a new named color goes after them but ahead of every
            // unnamed one; from(int) then returns the earliest named color for a value.
            // Registering the same instance twice adds it twice.
            for( i=0; i< was.size() && was.get(i).stemName != null; ++i );
            was.add(i,this);
        }

    }

    /**
     * @return 'false' if this color instance is not registered in the static map
     */
    @SuppressWarnings({"WeakerAccess","unused"})
    public boolean isRegistered() {
      // contains() uses Color.equals, which compares only the ARGB value, so this is true whenever
      // any color with the same value is in the list, not only this instance.
      ArrayList<SSColor> was = registered.get(toAValue());
      return was!=null && was.contains(this);
    }

    public void unregister() {
        ArrayList<SSColor> was = registered.get(toAValue());
       if( was!=null ) {
          // remove() also matches by ARGB value, so it drops the first entry with this value,
          // which is the named one if there is one.
          was.remove(this);
          // An emptied list leaves the map, so lookups by value find no color.
          if( was.isEmpty() ) {
             registered.remove(toAValue());
          }
       }
    }

    /**
     * @param avalue an RGB-plus-alpha integer as produced by Color.getRGB()
     * @return the list of colors registered for this value
     */
    public static ArrayList<SSColor> colorRegistrees(int avalue) {
       return registered.get(avalue);
    }


   /**
    * construction protected. To get an SSColor use one of SSColor.from(...) or from a String
    * @param i RGB hexadecimal or {alpha,RGB} integer
    * @param hasAlpha if the int parameter includes alpha
    */
    protected SSColor(int i, boolean hasAlpha) {
        super(i,hasAlpha);
    }

    public static SSColor from(int value, boolean hasAlpha) {
       if( !hasAlpha ) {
          // Example: 0x123456 becomes 0xFF123456.
          value = (value & 0x00FFFFFF) | 0xFF000000;    // make the alpha 0xFF
       }
       ArrayList<SSColor> colors = registered.get(value);
       // Returns the registered instance, named ones first, when one exists; otherwise a new
       // SSColor that is not registered.
       return (colors==null || colors.isEmpty() ) ? new SSColor(value,true) : colors.get(0);
    }

    public static SSColor from(int value) {
       return from(value,false);
    }

    public static SSColor from(int r, int g, int b) {
        // r, g and b are expected in 0..255, since larger values spill into the neighboring byte.
        // from(1,2,3) gives 0xFF010203.
        return from((r<<16) | (g<<8) | b);
    }

    public static SSColor from( Color klr ) {
       int value = klr.getRGB() | (klr.getAlpha()<<24);
       return from(value,true);
    }

    /**
     * @param klrspec a string as parsed for an SSColor, can be one of various forms (ie #, named, number, rgba())
     * @return an instance of SSColor parsed from the spec or DEFAULT_COLOR
     */
    public static SSColor from(String klrspec) {
      return from(new StringScanner(klrspec).start() );
    }

    /**
     * initialize an SSColor with metadata
     * @param hashRGB a color value as a hex number, optionally written as #xxxxxx
     * @param stem the name of the color w/o variant
     * @param vrnt the variant: a leading digit makes it a number, other text takes the next free number, empty or null means none
     * @return the constructed SSColor, or DEFAULT_COLOR on error
     */
    @SuppressWarnings("WeakerAccess")
    public static SSColor from(String hashRGB, String stem, String vrnt) {
       String hex = hashRGB;
       // hashRGB must be non-empty.
       if(hex.charAt(0)=='#') { hex = hex.substring(1); }   // Integer.parseInt needs the # removed
       int colorval;
       try {
          colorval = Integer.parseInt(hex, 16);
       } catch( NumberFormatException ex ) {
          Message.exception("bad color hex: "+hashRGB,ex);
          return DEFAULT_COLOR;
       }
       // Always a new instance; it enters the value registry only when register() is called.
       SSColor klr =  new SSColor(colorval,false);
       // assignment of name & # and sort by variant
       klr.stemName = stem;
       klr.key = keyName(stem);
       // Checked before the stemMap insert, so a name without letters leaves no entry behind.
       if( klr.key.isEmpty() ) {
          Message.programmerError("proposed name for color "+hashRGB+" has no letters");
          return DEFAULT_COLOR;
       }
       ArrayList<SSColor> others = stemMap.get(klr.key);
       if( others==null ) {
          others = new ArrayList<>(5);
          stemMap.put(klr.key,others);
       }
       if( vrnt==null || vrnt.isEmpty() ) {
          klr.variant = -1;
       } else if( Character.isDigit(vrnt.charAt(0))) {
          // A variant that starts with a digit must be all digits, since Integer.parseInt throws
          // otherwise.
          klr.variant = Integer.parseInt(vrnt);
       } else {
          klr.variant = Integer.MAX_VALUE;
       }
       int ox = 0;
       // The list stays sorted by variant, and equal variants keep insertion order. A non-numeric
       // variant is MAX_VALUE here, so it lands at the end and is renumbered below.
       for(; ox < others.size() && others.get(ox).variant <= klr.variant; ++ox );
       others.add(ox, klr);
       // a non-numeric variant becomes one more than the variant before it
       if( klr.variant == Integer.MAX_VALUE ) {
          // Example: with existing variants -1, 1 and 2, a text variant "x" becomes 3; with no
          // earlier entry, or after a lone -1, it becomes 0.
          klr.variant = (ox == 0) ? 0 :  others.get(ox-1).variant + 1 ;
       }
       return klr;
    }

    /**
     * parse a number as a double, presumably a part of a CSS RGB() value
     * @param param the string to parse
     * @param max the maximum value; if percent is present, maximum is considered to be 100
     * @return an integer as a fraction of max (or of 100 with %), a non-integer as is (or divided by 100 with %), or -1 if no number was present
     */
    static double procParam( String param, int max ) {
       StringScanner ss = new StringScanner(param);
       SSNumber ssn = SSNumber.parseNumber(ss);
       if( ssn==null ) { return -1.0; }
       char c = ss.nextChar();   // opt % sign or , ) ws etc
       double val;
       // An integer is divided by max, or by 100 when followed by '%'. A non-integer is taken as a
       // fraction already, and max is ignored. With max 255: "128" gives 0.502, "50%" gives 0.5,
       // "0.5" gives 0.5, "50.5%" gives 0.505.
       if( ssn.isIntegral() ) {
          val = ssn.intValue();
          if( c=='%' ) {
             val /= 100;
          } else {
             val /= max;
          }
       } else {
          double d = ssn.doubleValue();
          if( c=='%' ) {
             val = d/100;
          } else {
             val = d;
          }
       }
       return val;
    }

   /**
    * After matching an rgb(), hsl(), rgba() or hsla() with groups() containing the matched parenthesized string,
    * decode it to an {A,RGB} integer and return. Group1 must be the identifier (hsl, rgb, hsb etc), group2 is the first
    * parameter (r/h etc), g3 second, g4 third, and g6 is the amount of alpha
    * @param m an RGB_PAT matcher after m.find();
    * @return the A/RGB integer represented by the HSL/RGB/A function
    */
   static int processFunc( Matcher m ) {
          /*
    group 1 identifier field   /   p1 / group 2, p2 / group 3, p3 / group 4; (A) /group 6 alpha
     */

      String p1 = m.group(2);
      String p2 = m.group(3);
      String p3 = m.group(4);
      String aS = m.group(6);
      double a;
      int aa;
      if( aS==null || aS.length()<=0 ) {
         aa = 0xFF;     // no alpha given: opaque
      } else {
         // Alpha uses max 100, so "50", "50%" and "0.5" all give 128; the integer 1 is CSS's
         // fully opaque 1.
         a = aS.equals("1") ? 1 : procParam(aS, 100);
         aa = mulround(a, 0xFF);
      }
       // Only the first three letters pick the branch, so rgba and hsla share the rgb and hsl
       // code. RGB_PAT admits no other names, so the default only ever sees rgb.
       switch( m.group(1).toLowerCase().substring(0,3) ) {   // identifier as rgb( hsl( rgba( hsla( hsb( hsba(
          case "hsb": {     // aka hsva(p1=hue p2=sat p3=brightness alpha=p4)
             // Hue is divided by 360, so "210" becomes 0.583 before conversion.
             double h = procParam(p1,360);
             double s = procParam(p2,100);
             double br = procParam(p3,100);
             // HSBtoRGB returns an opaque int; the mask drops its alpha so that aa is used.
             return (aa << 24) | (Color.HSBtoRGB((float)h,(float)s,(float)br)&0xFFFFFF);
          }
          case "hsl": {     // hslPARAMS = h s l
             double h = procParam(p1,360);
             double s = procParam(p2,100);
             double el = procParam(p3,100);
             int[] rgb = hslToRgb(h,s,el);
             return (aa << 24) | (rgb[0]<<16) | (rgb[1]<<8) | rgb[2];
          }
          case "rgb": default: {
             // procParam gives a fraction of 255, which is scaled back here: "128" gives 128.
             int r = mulround(procParam(p1,255),0xFF);
             int g = mulround(procParam(p2,255),0xFF);
             int b = mulround(procParam(p3,255),0xFF);
             return (aa << 24) | (r<<16) | (g<<8) | b;
          }
       }
   }

    /**
     * Parses a string to find a color that follows (whitespace is stripped but otherwise all chars must match)
     * @param ss a stringscanner tracking position in the string
     * @return the best SSColor equivalent found or DEFAULT_COLOR if the string couldn't be parsed into a color
     */
    public static SSColor from( StringScanner ss ) {
      int val = DEFAULT_COLOR.getRGB();       // fallback value
      SSColor result=null;
       switch( ss.blanks().finish().charAtStart() ) {   // integer or name
          case '#': {
            val = (int)ss.next().finish().spanHex();
            switch(ss.length()) {
               // The short form uses the low three digits, each doubled into its own byte: "#abc"
               // gives 0xFFAABBCC. With four digits the first is dropped, so "#abcd" gives
               // 0xFFBBCCDD.
               case 1: case 2: case 3: case 4: {
                  int r = val & 0xF00;
                  int g = val & 0x0F0;
                  val = (r << 8) | (g << 4) | (val & 0x00F);      // spread each hex digit to its own byte
                  val |= (val << 4);
                  val |= 0xFF000000;
                  break;
               }
               case 5: case 6: case 7: case 8: {
                  // Alpha is always forced opaque, so in an 8-digit value the leading two digits
                  // are overwritten: "#80112233" gives 0xFF112233.
                  val |= 0xFF000000;
                  break;
               }
               default: return DEFAULT_COLOR;
            }
            break;
          }
          case '0': case '1': case '2': case '3': case '4': case '5': case '6': case '7': case '8': case '9': case '.': {
             // The low 24 bits of the number are the RGB value, e.g. 255 gives opaque blue
             // 0xFF0000FF.
             val = SSNumber.parseNumber(ss).intValue();
             val &= 0x00FFFFFF;   // keep only the RGB bits
             val |= 0xFF000000;   // force alpha to FF
             break;
          }
          case 'r': case 'R': case 'h': case 'H': {
             // An r or h that does not start an rgb, hsb or hsl function falls through to the name
             // lookup, so names like "red" or "honeydew" still resolve.
             if( ss.findPattern(RGB_PAT).isNotEmpty() ) {
                val = processFunc(ss.getMatcher());
                break;
             }       // else fall thru
          }
          default: {  //      if nextid delivers color name or name-variant
             if( !ss.nextId().isEmpty() ) {
                String name = ss.toString();
                // Following words are joined before keyName, so "dark red" and "DarkRed" reach the
                // same key.
                while(!ss.blanks().nextId().isEmpty() ) {   // try to add words to color name
                   name = name + ss.toString();
                }
                String key = keyName(name);
                int vrnt = -1;
                // A trailing "-n" selects a variant, as in "red-2"; without it vrnt stays -1,
                // which matches an entry that has no variant.
                if( ss.blanks().nextChar()=='-' ) {
                   vrnt = (int)(ss.next().finish().spanInteger());
                }
                //  got name and variant number
                ArrayList<SSColor> sibs = stemMap.get(key);
                if( sibs != null ) {
                   for( SSColor sib : sibs ) {
                      if( sib.variant == vrnt ) {
                         result = sib;
                         break;
                      }
                   }
                   //   fall back use the first color with any matching name.
                   if( result == null ) {
                      // sibs is sorted by variant and never empty, so this is the lowest-numbered
                      // color with the key.
                      result = sibs.get(0);
                   }
                   val = result.getRGB() | 0xFF000000;
                }
             } else {
                return DEFAULT_COLOR;
             }
             break;
          }
       }
       /*
       ----------------------------------        common processing
        */
       if( result==null ) {    // look up a registered color with this value
          ArrayList<SSColor> regs = registered.get(val);
          if( regs!=null ) { result = regs.get(0); }
       }
       if( result == null ) {    // no name hit
          result = from(val,true);
       }
       // here result is definitely set.
       if( ss.nextChar() != '*' ) {    // no further parsing
         return result;
       }
       // *value, apply to the alpha channel
       ss.next().finish();
       double a = procParam(ss.allNext().toString(),100);    // to end of string
       if( a != -1 ) {
          val = mulround(a,0xFF)<<24 | (val & 0xFFFFFF);
          result = from(val,true);
       }
       return result;
    }


    /**
     * Finds all colors whose key starts with the key of the input
     * @param input a fragment of a color name
     * @return a sorted list of names, each followed by its variant number if that is 1 or more
     */
    @SuppressWarnings("WeakerAccess")
    public static ArrayList<String> continuations( String input ) {
      // Input with no letters gives an empty key, which every color key starts with.
      String seeking = keyName(input);
      ArrayList<String> results = new ArrayList<>();
       for( ArrayList<SSColor> varts : stemMap.values() ) {
          for( SSColor klr : varts ) {
             if( klr.key.startsWith(seeking) ) {
                String vrnt = "";
                // Variants -1 and 0 print the bare name, so the same name can appear more than
                // once. Variant 2 of "Red" prints "Red2".
                if( klr.variant >= 1 ) {    // don't want zero variant in output
                   vrnt += klr.variant;
                }
                results.add(klr.stemName + vrnt);
             }
          }
       }
       // Natural String order, which is case-sensitive.
       results.sort(null);
       return results;
    }

   /**
     * In the GUI, a popup menu is created to provide list of possible colors based on starting string fragment.
     * Use <code>create</code> to attach a JPopupMenu to the given text field. The popup is shown as text
     * is typed in the JTextField, and is hidden when an action is received or the field loses focus.
     * The listener receives the chosen or entered text as the action command.
     */
   public static class PopupForTextField extends JPopupMenu implements DocumentListener, FocusListener, ActionListener {

      JTextField field;
      ActionListener listener;
      SingleSelectionModel itemsModel;
      boolean settingText = false;      // set true to disable repopulation when we set the text box value

      /** static creator is easier to code */
      public static void create( JTextField targ, ActionListener ear ) {
         new PopupForTextField(targ,ear);
      }

      public PopupForTextField(JTextField jtf, ActionListener ear) {
         super();
         field = jtf;
         listener = ear;
         // Keeps focus in the text field, since losing it fires focusLost, which hides the popup.
         setFocusable(false);
         field.addFocusListener(this);
         field.getDocument().addDocumentListener(this);
         field.addActionListener(ae->{
            hideMenu();
            // Inside the lambda, this is the popup; 1001 is ActionEvent.ACTION_PERFORMED.
            listener.actionPerformed(new ActionEvent(this, 1001, field.getText()));    // "action performed" on the text.
         });
      }

      void exposeMenu() {
         repaint();
         // Runs after the current event. The position is just below the field, in its parent's
         // coordinates.
         SwingUtilities.invokeLater(() -> {
            Rectangle bounds = field.getBounds();
            show(field.getParent(), bounds.x, bounds.y + bounds.height );
         });
      }

      void hideMenu() {
         setVisible(false);
      }

      void repopulate() {
         String targColor = field.getText();
         if( settingText ) {
            return;
         }
         if( targColor != null && !targColor.isEmpty() ) {
            removeAll();
            ArrayList<String> more = SSColor.continuations(targColor);
            // Only the first 20 sorted matches are listed.
            int n = Math.min(more.size(),20);   // no mile long list
            for(int i=0; i<n; ++i) {
               JMenuItem item = new JMenuItem(more.get(i));
               item.addActionListener(this);    // this popup handles the choice
               add(item);
            }
            repaint();
            invalidate();
            // Hiding before exposeMenu makes show() lay out the popup again for the new item
            // count.
            hideMenu();
            Window window = SwingUtilities.getWindowAncestor(this);
            if( window!=null ) {
               window.pack();
            }
            exposeMenu();
         } else {
            hideMenu();
         }
      }

      @Override
      public void insertUpdate(DocumentEvent e){
         repopulate();
      }

      @Override
      public void removeUpdate(DocumentEvent e){
         repopulate();
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
         repopulate();
      }

      @Override
      public void focusGained(FocusEvent e) {
         repopulate();
      }

      @Override
      public void focusLost(FocusEvent e) {
         // Fires with an empty command every time the field loses focus.
         listener.actionPerformed(new ActionEvent(this, 1001, ""));    // always fire that this color has been deselected
         hideMenu();
      }

      @Override
      public void actionPerformed(ActionEvent ae) {
         Object o = ae.getSource();
         if( !(o instanceof JMenuItem) ) {
            return;
         }
         String colorName = ((JMenuItem)o).getText();
         // setText fires document events; the flag keeps repopulate from rebuilding the menu for
         // the chosen name.
         settingText = true;
         field.setText( colorName );
         settingText = false;
         listener.actionPerformed(new ActionEvent(this, 1001, colorName));    // "action performed" on the text.
         hideMenu();
      }
   }  // end class PopupForTextField



   /**
    * Rounds half up: mulround(0.5, 255) gives 128.
    */
   public static int mulround( double v, int max ) { return (int)Math.floor(max*v + 0.5); }

    /**
     * Converts an HSL color value to RGB.
     * @param h hue in range 0..1
     * @param s saturation in range 0..1
     * @param l luminance in range 0..1
     * @return int[] RGB in order r,g,b
     */
    public static int[] hslToRgb(double h, double s, double l) {
       double r, g, b;

       // Near-zero saturation is treated as gray, with every channel equal to l.
       if (s < 0.001) {
          r = g = b = l;
       } else {
          double q = l < 0.5 ? l * (1 + s) : l + s - l * s;
          double p = 2 * l - q;
          r = hueToRgb(p, q, h + 1/3.0);
          g = hueToRgb(p, q, h);
          b = hueToRgb(p, q, h - 1/3.0);
       }

       // Example: h 0, s 1, l 0.5 gives {255, 0, 0}.
       return new int[] { mulround(r,0xFF), mulround(g,0xFF), mulround(b,0xFF) };
    }

    /**
     * helper method for hslToRgb()
     * @param p q parameters from hslToRgb
     * @param q  see p
     * @param t hue offset for the component
     * @return the color component in range 0..1
     */
    protected static double hueToRgb(double p, double q, double t) {
       // t is wrapped only once, so it must lie in -1..2; hslToRgb passes values from h-1/3 to
       // h+1/3.
       if (t < 0) { t += 1; }
       if (t > 1) { t -= 1; }
       if (t < 1/6.0) { return p + (q - p) * 6 * t; }
       if (t < 1/2.0) { return q; }
       if (t < 2/3.0) { return p + (q - p) * (2/3.0-t) * 6; }
       return p;
    }

    /**
    Converts an RGB color value to HSL.
    @param pR red in range 0..0xFF
    @param pG green range 0..0xFF
    @param pB blue range 0..0xFF
     @return HSL in the range 0..1 in order h,s,l
    */
    public static double[] rgbToHSL(int pR, int pG, int pB) {
       double r = pR / 255.F;
       double g = pG / 255.F;
       double b = pB / 255.F;
       double h, s;

       // On ties, max falls to g or b, as when r equals g. The hue branches below test the same
       // way and give the same hue.
       double max = r>g && r>b ? r : b<g ? g : b;
       double min = r<g && r<b ? r : b>g ? g : b;
       double l = (max + min) / 2;

       if (max == min) {
          h = s = 0; // achromatic
       } else {
          double d = max - min;
          s = l > 0.5 ? d / (2 - max - min) : d / (max + min);
          // For a red maximum, adding 6 when g<b keeps the hue from going negative.
          if( r>g && r>b ) { h = (g - b) / d + (g < b ? 6 : 0) ; } else if( g>b ) { h = (b - r)/d + 2; } else { h = (r - g)/d + 4; }
          h /= 6f;
       }

       return new double[] { h, s, l };
    }

    //  color utilities
    public static int parseInt( String h ) {
        // "#abc" is widened to "#aabbcc" for Color.decode.
        if( h.startsWith("#") && h.length()==4 ) {
            char r = h.charAt(1);
            char g = h.charAt(2);
            char b = h.charAt(3);
            h = "#"+r+r+g+g+b+b;
        }
        Color clr;
        try {
            // Color.decode goes through Integer.decode, so "0x" and "#" prefixes mean hex and a
            // leading 0 means octal. The result is opaque.
            clr = Color.decode(h);
        } catch( NumberFormatException ex ){
            return DEFAULT_COLOR.getRGB();
        }
        return clr.getRGB();
    }

    /** convert a color integer to a hex string */
    public static String intToHex(int klr) {
        // Alpha is dropped: 0x80FF8000 gives "FF8000".
        return String.format("%02X%02X%02X", 0xFF & (klr>>16),0xFF & (klr>>8),0xFF & klr);
    }

    /** returns a double of 0..1 that represents the relative balance of RGB light in the color  */
    public static double grayScale(int r, int g, int b) {
        // The weights sum to 1.0, so white gives 1.0 and black 0.0.
        return .25*r/0xFF + .67*g/0xFF +  .08*b/0xFF;
    }
    /**
     * The weights sum to 100, so the result stays in 0..255.
     */
    int whiteLevel() { return (30*getRed()+59*getGreen()+11*getBlue())/100; }

    /** convert color integer to a hex string, as with intToHex  */
    public String toHex() {
        return intToHex(getRGB());
    }

    public int toInt() {
      return getRGB();
    }

    public int toAValue() {
       // getRGB() already carries the alpha in bits 24-31, so the OR leaves the value unchanged;
       // the result matches the keys used by from(int, boolean).
       return getRGB() | (getAlpha()<<24);
    }

    /** convert color integer to a hex string with the alpha in front, as with intToHex  */
    public String toAHex() {
       // Example: opaque orange gives "FFFF8000".
       return String.format("%02X%s",getAlpha(),toHex());
    }

    /**
     * Return CSS-friendly spec: the name of a registered CSS color with this value, or "#" and the hex value
     */
    public String toCSS() {
       int value = getRGB();
       ArrayList<SSColor> list = registered.get(value);
       if( list != null ) {
          for( SSColor klr : list ) {
             // A name is returned only when a registered color with this value has "CSS" in its
             // source; otherwise the result is hex without alpha.
             if( klr.source != null && klr.source.contains("CSS") ) {
                return klr.getName();
             }
          }
       }
       return '#'+toHex();
    }

    /** Return CSS-friendly spec like "hsl(210, 100%, 50%)" */
    public String toHSL() {
       int[] hslArray = getHsl();
       return "hsl("+hslArray[0]+", "+hslArray[1]+"%, "+hslArray[2]+"%)";
    }

    @Override
    public String toString() {
      // Example for an unnamed color: "0xFF8000".
      return stemName != null ? stemName : "0x"+toHex();
   }

}
