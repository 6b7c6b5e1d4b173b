package com.obroria.tools.ui;

import com.obroria.tools.Message;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Action listener for typing letters with accents. Works like this:
 * <ul>
 *  <li>Prefix actions, like ctrl-' for acute accent, add their
 *      accent character, then a hidden character, to the
 *      document.</li>
 *  <li>The hidden character is U+200D.</li>
 *  <li>Typing any letter key when the last previous character is
 *      the hidden character removes the hidden character and replaces
 *      it and the accent character to which it applies, with the
 *      accented version of that character, if there is such a character
 *      for the prefix's accent and the key typed.</li>
 *  <li>Backspacing over a hidden character also removes it.</li>
 *  <li>Since hidden characters are invisible, {@link #cleanup} strips
 *      all of them from the text.</li>
 *  <li>The original intent was to use combining characters
 *      placed after the letter they accent. &nbsp; Don't do this;
 *      Unicode makes it complicated because some accented characters
 *      are composed, like &Uacute;, while others, like &#x015A;, aren't.</li>
 * </ul>
 *
 */
public class AccentAction extends javax.swing.AbstractAction {

    /** newline character */
    public static final String NL = "\n";
    
    /** Component we allow accents in. */
    JTextComponent text;
    /** Prefix this action inserts, or null if it's a suffix key. */
    Prefix pre = null;
    /** Key and result this action inserts, or null if it's a prefix key. */
    TableEntry suffix = null;
    
    /**
     * Prefixes, and the keys to type to get them.
     * Every prefix must have a character listed
     * as nonComChar.
     */
    enum Prefix {
        /**
         * Several accent characters, such as '^', '`', '/' and '~', are ordinary typed characters;
         * only the hidden character after them marks a prefix.
         */
        ACUTE(      "acute accent",                 "ACUTE",       "QUOTE",      '\u00B4', "'", "apostrophe"),
        CARON(      "caron, h&aacute;&#x010D;ek",   "CARON",       "MINUS",      '\u02C7', "-", "hyphen"),
        CEDILLA(    "cedilla",                      "CEDILLA",     "COMMA",      '\u00B8', ",", "comma"),
        CIRCUMFLEX( "circumflex",                   "CIRCUMFLEX",  "shift 6",    '^',      "^", "circumflex"),
        DOT_ABOVE(  "dot above",                    "DOT ABOVE",   "PERIOD",     '\u02D9', ".", "period"),
        GRAVE(      "grave accent",                 "GRAVE",       "BACK_QUOTE", '`',      "`", "accent grave"),
        RING_ABOVE( "ring above",                   "RING ABOVE",  "O",          '\u00B0', "o", "letter o"),
        STROKE(     "slash, stroke, bar",           "STROKE",      "SLASH",      '/',      "/", "slash"),
        TILDE(      "tilde",                        "TILDE",       "shift BACK_QUOTE", '~',  "~", "tilde"),
        UMLAUT(     "umlaut, diaeresis",            "DIAERESIS",   "shift QUOTE", '\u00A8', "\"", "double quote");
        // the first argument to each constant is the accent's normal name
        // the second is its unicode name
        // the third is the key pressed with ctrl to type the prefix;
        // a leading "shift" adds the shift modifier.
        // the fourth is the corresponding non-combining char that is
        // inserted, followed by the hidden character, when the accent
        // is requested. Each prefix must have such a non-combining
        // character.
        // the fifth is the character to type to start this prefix,
        // like "'" for quote and "-" for a minus.
        // the sixth is the name of that character
        
        /** Keystroke that inserts this prefix */
        KeyStroke ks;
        /** Non-combining accent character inserted before the hidden character */
        char nonComChar;
        /** String to insert this accent: the non-combining character, followed by #x200D. */
        String insertString;
        /** Accent's name */
        String accentName;
        /** Accent's unicode name like DIAERESIS or DOT ABOVE */
        String unicodeName;
        /** Character typed with ctrl to start this prefix */
        String prefixChar;
        /** Name of the prefix character */
        String prefixName;
        /** Accentable characters.
         * Indexed by TableEntry.index; null where this accent has no
         * accented form of the letter. */
        TableEntry[] accentable;
        
        /** Create a prefix */
        Prefix( String name, String unicode, String inkey, char non, String prefCh, String prefName ) {
            accentName = name;
            unicodeName = unicode;
            nonComChar = non;
            prefixChar = prefCh;
            prefixName = prefName;
            if( name().startsWith( "DIGIT" ))
                ks = KeyStroke.getKeyStroke( "released "+inkey );
            else {
                // substring(5) drops "shift" and keeps the space, so "shift QUOTE" becomes "ctrl
                // shift released  QUOTE". The stroke fires when the key is released.
                if( inkey.startsWith( "shift" ))
                    ks = KeyStroke.getKeyStroke( "ctrl shift released "+inkey.substring( 5 ));
                else
                    ks = KeyStroke.getKeyStroke( "ctrl released "+inkey );
                // Two characters, matching INSLEN and the two that whatToType removes.
                insertString = ""+non+ZWSP;
            }
        }
        /** Prefix corresponding to a given non-combining character */
        static Prefix getForCombChar( char c ) {
            // Linear search returning the first match, so the nonComChar values must all differ.
            // Null means the character is no prefix's accent.
            for( Prefix p : values() )
                if( p.nonComChar == c )
                    return p;
            return null;
        }
    } // end of prefixes

    /** Entry in table of accented characters */
    static class TableEntry {
        Prefix pfx;
        char typedKey;
        /**
         * Set by accentedChar after construction, not by the constructor.
         */
        int index;
        String typedString;
        String insertedString;
        /**
         * One letter and its accented form under one prefix.
         */
        TableEntry ( Prefix p, char k, char cAccented ) {
            pfx = p;
            typedKey = k;
            typedString = ""+k;
            insertedString = ""+cAccented;
        }
    }

    /** List of all accents that can be stored as values of one
     * pre-accented Unicode character, without combining characters. */
    static ArrayList<TableEntry> accents = new ArrayList<TableEntry> ();

    /** The hidden character inserted after each prefix's accent character. */
    final static char ZWSP = 0x200D;
    
    /** Length of the string a prefix inserts. */
    final static int INSLEN = 2;
    
    /** Letters used, in order of first appearance, so we can index arrays of them in a table */
    static char[] charList = new char[100];
    /** How many characters we actually use. */
    static int charN = 0;
    
    /** Accented character */
    static void accentedChar(
                       Prefix pre,   // prefix for this letter
                       char letter,  // regular letter
                       char result   // accented letter
                       ) {
        TableEntry te = new TableEntry( pre, letter, result );
        accents.add( te );
        // Letters shared by several prefixes get one index. 'A' is first seen under acute and gets
        // index 0, and the caron 'A' reuses it. charN ends as the count of distinct letters.
        int ci = charIndex( letter );
        if( ci < 0 ) {
            // charList holds 100 letters; more distinct letters than that would fail during class
            // initialization.
            charList[charN] = letter;
            ci = charN;
            charN++;
        }
        charList[ci] = letter;
        te.index = ci;
    }
    /** Index of a letter in charList, or -1 if it isn't there. */
    static int charIndex( char c ) {
        for( int i = 0; i < charN; i++ )
            if( charList[i] == c )
                return i;
        return -1;
    }
    
    /** Fill in every prefix's table of accented characters. */
    static void buildTables() {
        // clear tables
        for( Prefix p : Prefix.values() ) {
            // One slot per distinct letter, so every TableEntry.index is in range; letters this
            // prefix has no form for stay null.
            p.accentable = new TableEntry[charN];
            for( int i = 0; i < charN; i++ )
                p.accentable[i] = null;
        }
        // If a prefix and letter pair is listed twice, the later entry wins.
        for( TableEntry te : accents )
            te.pfx.accentable[te.index] = te;
    }
    // now set up for accented letters
    static {
        // Call order fixes each letter's index; nothing else depends on the order of these lines.
        accentedChar( Prefix.ACUTE,       'A', 'Á');
        accentedChar( Prefix.ACUTE,       'C', 'Ć');
        accentedChar( Prefix.ACUTE,       'E', 'É');
        accentedChar( Prefix.ACUTE,       'G', 'Ǵ');
        accentedChar( Prefix.ACUTE,       'I', 'Í');
        accentedChar( Prefix.ACUTE,       'K', 'Ḱ');
        accentedChar( Prefix.ACUTE,       'L', 'Ĺ');
        accentedChar( Prefix.ACUTE,       'M', 'Ḿ');
        accentedChar( Prefix.ACUTE,       'N', 'Ń');
        accentedChar( Prefix.ACUTE,       'O', 'Ó');
        accentedChar( Prefix.ACUTE,       'P', 'Ṕ');
        accentedChar( Prefix.ACUTE,       'R', 'Ŕ');
        accentedChar( Prefix.ACUTE,       'S', 'Ś');
        accentedChar( Prefix.ACUTE,       'U', 'Ú');
        accentedChar( Prefix.ACUTE,       'W', 'Ẃ');
        accentedChar( Prefix.ACUTE,       'Y', 'Ý');
        accentedChar( Prefix.ACUTE,       'Z', 'Ź');
        accentedChar( Prefix.ACUTE,       'a', 'á');
        accentedChar( Prefix.ACUTE,       'c', 'ć');
        accentedChar( Prefix.ACUTE,       'e', 'é');
        accentedChar( Prefix.ACUTE,       'g', 'ǵ');
        accentedChar( Prefix.ACUTE,       'i', 'í');
        accentedChar( Prefix.ACUTE,       'k', 'ḱ');
        accentedChar( Prefix.ACUTE,       'l', 'ĺ');
        accentedChar( Prefix.ACUTE,       'm', 'ḿ');
        accentedChar( Prefix.ACUTE,       'n', 'ń');
        accentedChar( Prefix.ACUTE,       'o', 'ó');
        accentedChar( Prefix.ACUTE,       'p', 'ṕ');
        accentedChar( Prefix.ACUTE,       'r', 'ŕ');
        accentedChar( Prefix.ACUTE,       's', 'ś');
        accentedChar( Prefix.ACUTE,       'u', 'ú');
        accentedChar( Prefix.ACUTE,       'w', 'ẃ');
        accentedChar( Prefix.ACUTE,       'y', 'ý');
        accentedChar( Prefix.ACUTE,       'z', 'ź');

        accentedChar( Prefix.CARON,       'A', 'Ǎ');
        accentedChar( Prefix.CARON,       'C', 'Č');
        accentedChar( Prefix.CARON,       'D', 'Ď');
        accentedChar( Prefix.CARON,       'E', 'Ě');
        accentedChar( Prefix.CARON,       'G', 'Ǧ');
        accentedChar( Prefix.CARON,       'H', 'Ȟ');
        accentedChar( Prefix.CARON,       'I', 'Ǐ');
        accentedChar( Prefix.CARON,       'K', 'Ǩ');
        accentedChar( Prefix.CARON,       'L', 'Ľ');
        accentedChar( Prefix.CARON,       'N', 'Ň');
        accentedChar( Prefix.CARON,       'O', 'Ǒ');
        accentedChar( Prefix.CARON,       'R', 'Ř');
        accentedChar( Prefix.CARON,       'S', 'Š');
        accentedChar( Prefix.CARON,       'T', 'Ť');
        accentedChar( Prefix.CARON,       'U', 'Ǔ');
        accentedChar( Prefix.CARON,       'Z', 'Ž');
        accentedChar( Prefix.CARON,       'a', 'ǎ');
        accentedChar( Prefix.CARON,       'c', 'č');
        accentedChar( Prefix.CARON,       'd', 'ď');
        accentedChar( Prefix.CARON,       'e', 'ě');
        accentedChar( Prefix.CARON,       'g', 'ǧ');
        accentedChar( Prefix.CARON,       'h', 'ȟ');
        accentedChar( Prefix.CARON,       'i', 'ǐ');
        accentedChar( Prefix.CARON,       'j', 'ǰ');
        accentedChar( Prefix.CARON,       'k', 'ǩ');
        accentedChar( Prefix.CARON,       'l', 'ľ');
        accentedChar( Prefix.CARON,       'n', 'ň');
        accentedChar( Prefix.CARON,       'o', 'ǒ');
        accentedChar( Prefix.CARON,       'r', 'ř');
        accentedChar( Prefix.CARON,       's', 'š');
        accentedChar( Prefix.CARON,       't', 'ť');
        accentedChar( Prefix.CARON,       'u', 'ǔ');
        accentedChar( Prefix.CARON,       'z', 'ž');

        accentedChar( Prefix.CEDILLA,     'C', 'Ç');
        accentedChar( Prefix.CEDILLA,     'D', 'Ḑ');
        accentedChar( Prefix.CEDILLA,     'E', 'Ȩ');
        accentedChar( Prefix.CEDILLA,     'G', 'Ģ');
        accentedChar( Prefix.CEDILLA,     'H', 'Ḩ');
        accentedChar( Prefix.CEDILLA,     'K', 'Ķ');
        accentedChar( Prefix.CEDILLA,     'L', 'Ļ');
        accentedChar( Prefix.CEDILLA,     'N', 'Ņ');
        accentedChar( Prefix.CEDILLA,     'R', 'Ŗ');
        accentedChar( Prefix.CEDILLA,     'S', 'Ş');
        accentedChar( Prefix.CEDILLA,     'T', 'Ţ');
        accentedChar( Prefix.CEDILLA,     'c', 'ç');
        accentedChar( Prefix.CEDILLA,     'd', 'ḑ');
        accentedChar( Prefix.CEDILLA,     'e', 'ȩ');
        accentedChar( Prefix.CEDILLA,     'g', 'ģ');
        accentedChar( Prefix.CEDILLA,     'h', 'ḩ');
        accentedChar( Prefix.CEDILLA,     'k', 'ķ');
        accentedChar( Prefix.CEDILLA,     'l', 'ļ');
        accentedChar( Prefix.CEDILLA,     'n', 'ņ');
        accentedChar( Prefix.CEDILLA,     'r', 'ŗ');
        accentedChar( Prefix.CEDILLA,     's', 'ş');
        accentedChar( Prefix.CEDILLA,     't', 'ţ');

        accentedChar( Prefix.CIRCUMFLEX,  'A', 'Â');
        accentedChar( Prefix.CIRCUMFLEX,  'C', 'Ĉ');
        accentedChar( Prefix.CIRCUMFLEX,  'E', 'Ê');
        accentedChar( Prefix.CIRCUMFLEX,  'G', 'Ĝ');
        accentedChar( Prefix.CIRCUMFLEX,  'H', 'Ĥ');
        accentedChar( Prefix.CIRCUMFLEX,  'I', 'Î');
        accentedChar( Prefix.CIRCUMFLEX,  'J', 'Ĵ');
        accentedChar( Prefix.CIRCUMFLEX,  'O', 'Ô');
        accentedChar( Prefix.CIRCUMFLEX,  'S', 'Ŝ');
        accentedChar( Prefix.CIRCUMFLEX,  'U', 'Û');
        accentedChar( Prefix.CIRCUMFLEX,  'W', 'Ŵ');
        accentedChar( Prefix.CIRCUMFLEX,  'Y', 'Ŷ');
        accentedChar( Prefix.CIRCUMFLEX,  'Z', 'Ẑ');
        accentedChar( Prefix.CIRCUMFLEX,  'a', 'â');
        accentedChar( Prefix.CIRCUMFLEX,  'c', 'ĉ');
        accentedChar( Prefix.CIRCUMFLEX,  'e', 'ê');
        accentedChar( Prefix.CIRCUMFLEX,  'g', 'ĝ');
        accentedChar( Prefix.CIRCUMFLEX,  'h', 'ĥ');
        accentedChar( Prefix.CIRCUMFLEX,  'i', 'î');
        accentedChar( Prefix.CIRCUMFLEX,  'j', 'ĵ');
        accentedChar( Prefix.CIRCUMFLEX,  'o', 'ô');
        accentedChar( Prefix.CIRCUMFLEX,  's', 'ŝ');
        accentedChar( Prefix.CIRCUMFLEX,  'u', 'û');
        accentedChar( Prefix.CIRCUMFLEX,  'w', 'ŵ');
        accentedChar( Prefix.CIRCUMFLEX,  'y', 'ŷ');
        accentedChar( Prefix.CIRCUMFLEX,  'z', 'ẑ');

        accentedChar( Prefix.DOT_ABOVE,   'A', 'Ȧ');
        accentedChar( Prefix.DOT_ABOVE,   'B', 'Ḃ');
        accentedChar( Prefix.DOT_ABOVE,   'C', 'Ċ');
        accentedChar( Prefix.DOT_ABOVE,   'D', 'Ḋ');
        accentedChar( Prefix.DOT_ABOVE,   'E', 'Ė');
        accentedChar( Prefix.DOT_ABOVE,   'F', 'Ḟ');
        accentedChar( Prefix.DOT_ABOVE,   'G', 'Ġ');
        accentedChar( Prefix.DOT_ABOVE,   'H', 'Ḣ');
        accentedChar( Prefix.DOT_ABOVE,   'I', 'İ');
        accentedChar( Prefix.DOT_ABOVE,   'M', 'Ṁ');
        accentedChar( Prefix.DOT_ABOVE,   'N', 'Ṅ');
        accentedChar( Prefix.DOT_ABOVE,   'O', 'Ȯ');
        accentedChar( Prefix.DOT_ABOVE,   'P', 'Ṗ');
        accentedChar( Prefix.DOT_ABOVE,   'R', 'Ṙ');
        accentedChar( Prefix.DOT_ABOVE,   'S', 'Ṡ');
        accentedChar( Prefix.DOT_ABOVE,   'T', 'Ṫ');
        accentedChar( Prefix.DOT_ABOVE,   'W', 'Ẇ');
        accentedChar( Prefix.DOT_ABOVE,   'X', 'Ẋ');
        accentedChar( Prefix.DOT_ABOVE,   'Y', 'Ẏ');
        accentedChar( Prefix.DOT_ABOVE,   'Z', 'Ż');
        accentedChar( Prefix.DOT_ABOVE,   'a', 'ȧ');
        accentedChar( Prefix.DOT_ABOVE,   'b', 'ḃ');
        accentedChar( Prefix.DOT_ABOVE,   'c', 'ċ');
        accentedChar( Prefix.DOT_ABOVE,   'd', 'ḋ');
        accentedChar( Prefix.DOT_ABOVE,   'e', 'ė');
        accentedChar( Prefix.DOT_ABOVE,   'f', 'ḟ');
        accentedChar( Prefix.DOT_ABOVE,   'g', 'ġ');
        accentedChar( Prefix.DOT_ABOVE,   'h', 'ḣ');
        accentedChar( Prefix.DOT_ABOVE,   'm', 'ṁ');
        accentedChar( Prefix.DOT_ABOVE,   'n', 'ṅ');
        accentedChar( Prefix.DOT_ABOVE,   'o', 'ȯ');
        accentedChar( Prefix.DOT_ABOVE,   'p', 'ṗ');
        accentedChar( Prefix.DOT_ABOVE,   'r', 'ṙ');
        accentedChar( Prefix.DOT_ABOVE,   's', 'ṡ');
        accentedChar( Prefix.DOT_ABOVE,   't', 'ṫ');
        accentedChar( Prefix.DOT_ABOVE,   'w', 'ẇ');
        accentedChar( Prefix.DOT_ABOVE,   'x', 'ẋ');
        accentedChar( Prefix.DOT_ABOVE,   'y', 'ẏ');
        accentedChar( Prefix.DOT_ABOVE,   'z', 'ż');

        accentedChar( Prefix.GRAVE,       'A', 'À');
        accentedChar( Prefix.GRAVE,       'E', 'È');
        accentedChar( Prefix.GRAVE,       'I', 'Ì');
        accentedChar( Prefix.GRAVE,       'N', 'Ǹ');
        accentedChar( Prefix.GRAVE,       'O', 'Ò');
        accentedChar( Prefix.GRAVE,       'U', 'Ù');
        accentedChar( Prefix.GRAVE,       'W', 'Ẁ');
        accentedChar( Prefix.GRAVE,       'Y', 'Ỳ');
        accentedChar( Prefix.GRAVE,       'a', 'à');
        accentedChar( Prefix.GRAVE,       'e', 'è');
        accentedChar( Prefix.GRAVE,       'i', 'ì');
        accentedChar( Prefix.GRAVE,       'n', 'ǹ');
        accentedChar( Prefix.GRAVE,       'o', 'ò');
        accentedChar( Prefix.GRAVE,       'u', 'ù');
        accentedChar( Prefix.GRAVE,       'w', 'ẁ');
        accentedChar( Prefix.GRAVE,       'y', 'ỳ');

        accentedChar( Prefix.RING_ABOVE,  'A', 'Å');
        accentedChar( Prefix.RING_ABOVE,  'U', 'Ů');
        accentedChar( Prefix.RING_ABOVE,  'a', 'å');
        accentedChar( Prefix.RING_ABOVE,  'u', 'ů');
        accentedChar( Prefix.RING_ABOVE,  'w', 'ẘ');
        accentedChar( Prefix.RING_ABOVE,  'y', 'ẙ');

        accentedChar( Prefix.STROKE,      'A', 'Ⱥ');
        accentedChar( Prefix.STROKE,      'B', 'Ƀ');
        accentedChar( Prefix.STROKE,      'C', 'Ȼ');
        accentedChar( Prefix.STROKE,      'D', 'Đ');
        accentedChar( Prefix.STROKE,      'E', 'Ɇ');
        accentedChar( Prefix.STROKE,      'F', 'Ꞙ');
        accentedChar( Prefix.STROKE,      'G', 'Ǥ');
        accentedChar( Prefix.STROKE,      'H', 'Ħ');
        accentedChar( Prefix.STROKE,      'I', 'Ɨ');
        accentedChar( Prefix.STROKE,      'J', 'Ɉ');
        accentedChar( Prefix.STROKE,      'K', 'Ꝁ');
        accentedChar( Prefix.STROKE,      'L', 'Ł');  
        accentedChar( Prefix.STROKE,      'O', 'Ø');
        accentedChar( Prefix.STROKE,      'P', 'Ᵽ');
        accentedChar( Prefix.STROKE,      'R', 'Ɍ');
        accentedChar( Prefix.STROKE,      'T', 'Ŧ');
        accentedChar( Prefix.STROKE,      'U', '\uA7B8');
        accentedChar( Prefix.STROKE,      'Y', 'Ɏ');
        accentedChar( Prefix.STROKE,      'Z', 'Ƶ');
        accentedChar( Prefix.STROKE,      'a', 'ⱥ');
        accentedChar( Prefix.STROKE,      'b', 'ƀ');
        accentedChar( Prefix.STROKE,      'c', 'ȼ');

        accentedChar( Prefix.STROKE,      'd', 'đ');
        accentedChar( Prefix.STROKE,      'e', 'ɇ');
        accentedChar( Prefix.STROKE,      'f', 'ꞙ');
        accentedChar( Prefix.STROKE,      'g', 'ǥ');
        accentedChar( Prefix.STROKE,      'h', 'ħ');
        accentedChar( Prefix.STROKE,      'i', 'ɨ');
        accentedChar( Prefix.STROKE,      'j', 'ɉ');
        accentedChar( Prefix.STROKE,      'k', 'ꝁ');
        accentedChar( Prefix.STROKE,      'l', 'ł');
        accentedChar( Prefix.STROKE,      'o', 'ø');
        accentedChar( Prefix.STROKE,      'p', 'ᵽ');
        accentedChar( Prefix.STROKE,      'r', 'ɍ');
        accentedChar( Prefix.STROKE,      't', 'ŧ');
        accentedChar( Prefix.STROKE,      'u', '\uA7B9');
        accentedChar( Prefix.STROKE,      'y', 'ɏ');
        accentedChar( Prefix.STROKE,      'z', 'ƶ');

        accentedChar( Prefix.TILDE,       'A', 'Ã');
        accentedChar( Prefix.TILDE,       'E', 'Ẽ');
        accentedChar( Prefix.TILDE,       'I', 'Ĩ');
        accentedChar( Prefix.TILDE,       'N', 'Ñ');
        accentedChar( Prefix.TILDE,       'O', 'Õ');
        accentedChar( Prefix.TILDE,       'U', 'Ũ');
        accentedChar( Prefix.TILDE,       'V', 'Ṽ');
        accentedChar( Prefix.TILDE,       'Y', 'Ỹ');
        accentedChar( Prefix.TILDE,       'a', 'ã');
        accentedChar( Prefix.TILDE,       'e', 'ẽ');
        accentedChar( Prefix.TILDE,       'i', 'ĩ');
        accentedChar( Prefix.TILDE,       'n', 'ñ');
        accentedChar( Prefix.TILDE,       'o', 'õ');
        accentedChar( Prefix.TILDE,       'u', 'ũ');
        accentedChar( Prefix.TILDE,       'v', 'ṽ');
        accentedChar( Prefix.TILDE,       'y', 'ỹ');

        accentedChar( Prefix.UMLAUT,      'A', 'Ä');
        accentedChar( Prefix.UMLAUT,      'E', 'Ë');
        accentedChar( Prefix.UMLAUT,      'H', 'Ḧ');
        accentedChar( Prefix.UMLAUT,      'I', 'Ï');
        accentedChar( Prefix.UMLAUT,      'O', 'Ö');
        accentedChar( Prefix.UMLAUT,      'U', 'Ü');
        accentedChar( Prefix.UMLAUT,      'W', 'Ẅ');
        accentedChar( Prefix.UMLAUT,      'X', 'Ẍ');
        accentedChar( Prefix.UMLAUT,      'Y', 'Ÿ');

        accentedChar( Prefix.UMLAUT,      'a', 'ä');
        accentedChar( Prefix.UMLAUT,      'e', 'ë');
        accentedChar( Prefix.UMLAUT,      'h', 'ḧ');
        accentedChar( Prefix.UMLAUT,      'i', 'ï');
        accentedChar( Prefix.UMLAUT,      'o', 'ö');
        accentedChar( Prefix.UMLAUT,      't', 'ẗ');
        accentedChar( Prefix.UMLAUT,      'u', 'ü');
        accentedChar( Prefix.UMLAUT,      'w', 'ẅ');
        accentedChar( Prefix.UMLAUT,      'x', 'ẍ');
        accentedChar( Prefix.UMLAUT,      'y', 'ÿ');

        // Must stay after the last accentedChar call, since the tables are sized by the final
        // letter count.
        buildTables();
    } // end of static initialization
    
    /**
     * Create an action that inserts either a prefix or a typed letter,
     * which may combine with a preceding prefix into an accented letter.
     * Either prefix or suffix must be non-null when constructing an instance.
     * @param component component we allow accents on
     * @param prefix the prefix for this accent
     * @param suffix the suffix for this accent
     */
    private AccentAction( JTextComponent component, Prefix prefix, TableEntry suffix ) {
        // Only allowAccents creates instances, and there exactly one of prefix and suffix is
        // non-null.
        text = component;
        pre = prefix;
        this.suffix = suffix;
    }
    /**
     * Map accent keystrokes to actions. 
     * @param text text field to allow accents to be typed in
     */
    public static void allowAccents( JTextComponent text ) {
        // advanced key maps to handle accents
        // first the key listeners for prefixes
        InputMap accentsMap = new InputMap();
        // Keys not bound here fall through to the component's existing bindings, so ordinary
        // typing and editing keep working.
        accentsMap.setParent( text.getInputMap() );
        ActionMap accentActions = new ActionMap();
        accentActions.setParent( text.getActionMap() );
        
        for( Prefix p : Prefix.values() ) {
            String actionKey = "prefix-"+p.toString();
            accentsMap.put( p.ks, actionKey );
            AccentAction act = new AccentAction( text, p, null );
            // prefix actions have a null suffix
            accentActions.put( actionKey, act );
        }
        // key listeners, one for each character with a suffix
        for ( TableEntry entry : accents ) {
            // Entries for one letter under different prefixes differ only in prefix and result.
            // The action reads only typedString and index, which they share, so keeping just the
            // last one loses nothing.
            String actionKey = "suffix-"+entry.typedKey;
            // a letter in several tables maps to the same action key;
            // the last entry put replaces earlier ones
            accentsMap.put( KeyStroke.getKeyStroke( entry.typedKey ), actionKey );
            AccentAction act = new AccentAction(  text, null, entry );
            accentActions.put( actionKey, act );
        }
        // the new backspace key action, which relies on the old one
        KeyStroke bs =  KeyStroke.getKeyStroke( KeyEvent.VK_BACK_SPACE, 0 );
        final String actionKey = "ZWSP-aware-backspace";
        // Fetched before the new maps are installed at the end of this method; looking it up
        // afterwards would find the replacement action below and make backspace call itself.
        final Action originalBackspaceAction = text.getActionMap().get(text.getInputMap( JComponent.WHEN_FOCUSED ).get( bs ) );
        AbstractAction backspaceAction =  new AbstractAction () {
            public void actionPerformed( ActionEvent e ) {
                Document doc = text.getDocument();
                Caret crt = text.getCaret();
                int dot = crt.getDot();
                int mark = crt.getMark();
                // With the dot after the mark, the selection is flipped so the dot is at its
                // start. A hidden character just before the selection is then found and added to
                // it.
                if( dot > mark ) {
                    // reverse the selection so the dot is at its start
                    crt.setDot( dot );
                    crt.moveDot( mark );
                    dot = mark; // which is now less than dot we started with
                }
                // At the start of the document there is no previous character to check.
                if( dot > 0 ) {
                    char c = 0;
                    try {
                        // dot > 0 keeps this offset in range.
                        c = doc.getText( dot-1, 1 ).charAt( 0 );
                    } catch ( BadLocationException ex ) { // actually never possible
                    }
                    // Extending the selection over the hidden character makes the original
                    // backspace treat it as part of the selection. The accent character before it
                    // stays.
                    if( c == ZWSP )
                        crt.moveDot( dot-1 );
                }
                // now do the proper backspace stuff.
                originalBackspaceAction.actionPerformed( e );
             }
        };
        // This binding shadows the parent map's backspace binding.
        accentsMap.put( bs, actionKey );
        accentActions.put( actionKey, backspaceAction );
        // Finally apply all these key listeners to the text component
        text.setInputMap( JComponent.WHEN_FOCUSED, accentsMap );
        text.setActionMap( accentActions );
    }
    
    /** Remove hidden characters when doing a save or other operation that
     * should clean up unnecessary chaff.
     * @param text component whose document is cleaned
     */
    public static void cleanup( JTextComponent text ) {
        // A BadLocationException stops the loop, leaving earlier removals in effect and later
        // hidden characters in place.
        try {
            Document doc = text.getDocument();
            int n = doc.getLength();
            String s = doc.getText( 0, n );
            // i walks the snapshot s while j walks the live document. Each removal shifts later
            // text left by one, so j steps back to stay aligned. For "a", hidden, "b", hidden, the
            // removals happen at document offsets 1 and then 2.
            for( int i = 0, j = 0; i < n; i++, j++ ) {
                if( s.charAt( i ) == ZWSP ) {
                    doc.remove( j, 1 );
                    j--;
                }
            }
        } catch ( BadLocationException ex ) {
            // we're cleaning up, so never matters if it fails.
        }
    }

    /** The action performed is from a combination key. 
     * If this is a key that invokes a suffix,
     * see if we're at the end of an accent prefix, and if so, replace the prefix
     * by an accented character.
     * If this is a key that invokes a prefix,
     * put the prefix in to start off the insertion of an accent.
     */
    public void actionPerformed( ActionEvent e ) {
        try{
            // if the key means add a prefix, just insert it;
            // otherwise see what prefix or other stuff we're at the end of.
            String show = whatToType();
            // find where we add things to the document.
            Document doc = text.getDocument();
            Caret crt = text.getCaret();
            // Read only after whatToType, whose removal and setDot can change it.
            int dot = crt.getDot();
            int mark = crt.getMark();

            // if there's a selection, then remove it, ignoring what it is.
            if( mark != dot ) {
                // The selection is replaced; the dot may be at either end of it.
                int low = Math.min( dot, mark );
                int high = Math.max( dot, mark );
                doc.remove( low, high-low );
                dot = low;
            }
            // now add our character(s)
            doc.insertString( dot, show, null );
        } catch ( BadLocationException ex ) {
            // Failures are reported through Message rather than thrown back to Swing.
            Message.exception( "processing keystrokes", ex );
        }
    }
    /** Decide what to type, knowing the document and what's already in it
     * and the location in the document of the caret. */
    private String whatToType() throws BadLocationException {
        Document doc = text.getDocument();
        Caret crt = text.getCaret();
        int where = crt.getDot();
        // A prefix is inserted without looking at the text, so a second prefix leaves the first
        // accent and its hidden character in place.
        if( pre != null )
            // nothing to look at, just return what an accent is supposed to insert.
            return pre.insertString;
        // At least two characters must be before the caret to hold an accent character and its
        // hidden character; otherwise the letter is typed as is.
        if( where >= 2 && doc.getLength() >= 2 ) {
            // there might be a prefix character and hidden character we have to process.
            // Fetch the two characters before the caret, and one after it if any.
            int fetchLen = 2+Math.min( 1, doc.getLength()-where );
            String s = doc.getText( where-2, fetchLen );
            char prefixChar;
            // The character just before the caret. This case is tried first, so a hidden character
            // on both sides of the caret resolves to the one before it.
            if( s.charAt( 1 ) == ZWSP )
                // caret is right after the prefix
                prefixChar = s.charAt( 0 );
            else if( s.length() == 3 && s.charAt( 2 ) == ZWSP ) {
                // caret is between the accent character and the hidden character
                prefixChar = s.charAt( 1 );
                where++; // move past the hidden character
                crt.setDot( where );
            }
            else
                return suffix.typedString;
            // The character before a hidden one need not be an accent character, as when a hidden
            // character was pasted; the letter is then typed plainly.
            Prefix p = Prefix.getForCombChar( prefixChar );
            if( p == null )
                return suffix.typedString;
            // Every table entry for the same letter carries the same index, so this lookup works
            // whichever entry the suffix action was built with.
            TableEntry replacement = p.accentable[suffix.index];
            // This accent has no form of the letter, as with ring above and 'b'. The prefix stays
            // and the letter follows it.
            if( replacement == null )
                return suffix.typedString;
            // Removes the accent character and the hidden character before the caret;
            // actionPerformed then inserts the accented letter in their place. In the second case,
            // where was first moved past the hidden character, so the same two characters go.
            doc.remove( where-2, 2 );
            return replacement.insertedString;
        }
        return suffix.typedString;
    }
}
