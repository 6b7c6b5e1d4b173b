/*
 * Holds a whole text in memory and moves a selection, the half-open range [start, end), across it,
 * so a parser can step through characters, tokens, numbers, quoted strings and character literals
 * and read each piece back with toString. Stepping methods rebuild the selection from its current
 * edges and return the scanner so calls can be chained, while value parsers return what they read
 * and some record problems in lastError, which latestError hands out once. Searches share one set
 * of fields: readyForSearch fixes an arena from the selection, a private search records any match
 * through succeeded, and a public wrapper copies a chosen pair of match or cursor edges into the
 * selection only if something was found. Set searches build character-class regular expressions
 * and cache them in static maps shared by all scanners.
 */
package com.obroria.tools;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// cursor over an immutable String
public class StringScanner implements Cloneable {
   /**
    * base is assigned only by init; the selection is base[start, end), which toString, length,
    * isEmpty and the comparisons all read as a half-open range.
    */
   protected String base;
   protected int start;
   protected int end;
   /**
    * Cached base.length(), used by the bound checks throughout.
    */
   protected int Slength;
   /**
    * Set by spanInteger and spanChar on malformed input and left untouched on success, so an
    * earlier message stays until latestError clears it.
    */
   String lastError;

   private void init(String src) {
      base = src;
      start = 0;
      Slength = src.length();
      end = 0;
   }

   public StringScanner() { this(""); }
   public StringScanner(String src) { init(src); }
   /**
    * Copies only the selected text of src, so the new base is that substring with an empty
    * selection at 0; ssclone instead keeps the full base and positions.
    */
   public StringScanner(StringScanner src) { this(src.toString()); }

   public StringScanner(File f) throws IOException {
      this(new FileReader(f));
   }

   /**
    * Reads the reader to exhaustion one char at a time into memory, then closes it.
    */
   public StringScanner(Reader inrdr) throws IOException {
      StringBuilder b = new StringBuilder(1000);
      int inch;
      while ( (inch = inrdr.read()) >= 0 )
         b.append((char) inch);
      init(b.toString());
      inrdr.close();
   }

   /**
    * Returns the pending message, or null, and clears it so each message is reported once.
    */
   public String latestError() {
      String val = lastError;
      lastError = null;
      return val;
   }

   // accessors
   public StringScanner ssclone() {
      // The copy shares the same base String, so join and sequals, which compare base by
      // reference, still accept it with the original; search state, numval and lastError are not
      // carried over.
      StringScanner val = new StringScanner(base);
      val.start = start;
      val.end = end;
      return val;
   }

   public StringScanner start() {
      // Collapses the selection to an empty range at its start; finish does the same at its end.
      end = start;
      return this;
   }

   public StringScanner finish() {
      start = end;
      return this;
   }

   public StringScanner next() {
      // Selects the single character just after the old selection, or an empty range at the end of
      // base when nothing follows: [2,4) becomes [4,5).
      start = end;
      if (end < Slength) end++;
      return this;
   }

   public StringScanner previous() {
      // Mirror of next: selects the single character just before the old selection, or an empty
      // range at 0.
      end = start;
      if (start > 0) start--;
      return this;
   }

   public StringScanner first() {
      // Narrows the selection to its first character, and last narrows it to its final one; on an
      // empty selection they act like next and previous.
      end = start;
      if (end < Slength) end++;
      return this;
   }

   public StringScanner last() {
      start = end;
      if (start > 0) start--;
      return this;
   }

   public StringScanner base() {
      // Selects all of base.
      start = 0;
      end = Slength;
      return this;
   }

   public StringScanner allNext() {
      // Selects everything after the old selection, to the end of base.
      start = end;
      end = Slength;
      return this;
   }

   public StringScanner allPrevious() {
      // Selects everything before the old selection, from 0.
      end = start;
      start = 0;
      return this;
   }

   public int length() { return end - start; }
   public int position() { return start; }
   /**
    * A char of 0 stands for past the end of base, so loops reading charAtStart or nextChar stop
    * there; a real NUL in base looks the same.
    */
   public char charAtStart() {
      return (start < Slength) ? base.charAt(start) : 0;
   }
   /**
    * Peeks at the character just after the selection without moving.
    */
   public char nextChar() { return (end < Slength) ? base.charAt(end) : 0; }

   public boolean isEmpty() { return (start == end); }
   public boolean isNotEmpty() { return (start != end); }

   /**
    * True when the selection reaches the end of base, even if it is not empty.
    */
   public boolean atEnd() {return end == Slength;}

   public String toString() { return base.substring(start, end); }

   /**
    * Declared as an inner class, so each instance is created through an enclosing scanner, as join
    * does.
    */
   public class BadStringScannerJoin extends RuntimeException {
      public BadStringScannerJoin(String msg) {
	 super(msg);
      }
      public BadStringScannerJoin() {
	 super("Join on diffferent Strings");
      }
   }

   public StringScanner join(StringScanner other) throws BadStringScannerJoin {
      // Bases are compared by reference, so scanners over equal but separately built Strings, such
      // as those from the copy constructor, are refused. end takes other's end; if that lies
      // before start, start moves there too and the selection is empty.
      if (base != other.base) throw new BadStringScannerJoin();
      if (other.end < start) start = other.end;
      end = other.end;
      return this;
   }

   public StringScanner nextN(int n) {
      // Selects the single character n places past the old end, the first following character
      // counting as 1: end 5 with n 3 gives [7,8). Both positions are clamped into base, so n <= 0
      // steps back and overruns give an empty range at the end.
      start = end+n-1;
      if (start < 0 ) start = 0;
      if (start > Slength) start = Slength;
      end = start;
      if (end < Slength) end++;
      return this;
   }

   // comparison and location

   public boolean sequals(StringScanner other) {
      // Identity test on base object and positions; equals(StringScanner) compares the selected
      // text instead.
      return base == other.base &&
         start == other.start &&
         end == other.end;
   }

   /**
    * Compares the selection with other[os, oe) like String.compareTo: the first differing
    * characters decide by their difference, otherwise the shorter range is smaller. Selection
    * "abc" against "abd" returns 'c' - 'd' = -1; against "ab" it returns 3 - 2 = 1.
    */
   private int compare(String other, int os, int oe) {
      int sx = start;
      int ox = os;
      int slen = end - start;
      int ex = oe - os;
      if (slen < ex) ex = slen;
      ex += start;
      while (sx < ex) {
	 int diff = base.charAt(sx) - other.charAt(ox);
	 if (diff != 0) return diff;
	 sx ++; ox ++;
      }
      return (end - start) - (oe - os);
   }

   public boolean equals(String other) {
      if (end - start != other.length()) return false;
      return compare(other, 0, other.length()) == 0;
   }

   public boolean equalsIgnoreCase(String other) {
      if (end - start != other.length()) return false;
      // Compares through a substring copy of the selection; the length check above skips that copy
      // when sizes differ.
      return other.equalsIgnoreCase(toString());
   }

   public boolean equals(char other) {
      // Tests only the first selected character, so a longer selection beginning with other also
      // matches.
      if (end - start < 1) return false;
      return (base.charAt(start) == other);
   }

   public boolean equals(StringScanner other) {
      if ((end - start) != (other.end - other.start)) return false;
      return compare(other.base, other.start, other.end) == 0;
   }

   /**
    * Ordering follows compare, so a proper prefix is less than the longer text.
    */
   public boolean lessthan(String other) {
      return compare(other, 0, other.length()) < 0;
   }

   public boolean lessthan(StringScanner other) {
      return compare(other.base, other.start, other.end) < 0;
   }

   public StringScanner blanks() {
      // Selects the whitespace run after the old selection; with none, the selection is empty at
      // the old end.
      start = end;
      while (end < Slength && Character.isWhitespace(base.charAt(end))) end++;
      return this;
   }

   public StringScanner nonblankToken() {
      // peel off leading whitespace
      blanks();
      // assume there is no leading whitespace now
      start = end;
      while (end < Slength && !Character.isWhitespace(base.charAt(end))) end++;
      return this;
   }

   public StringScanner nextId() {
      // Selects a Java identifier beginning right after the old selection, by Character's
      // identifier rules; if the next character cannot start one, the selection is left empty at
      // the old end.
      start = end;
      if (end < Slength && Character.isJavaIdentifierStart(base.charAt(end))) {
	 end++;
	 while (end < Slength && Character.isJavaIdentifierPart(base.charAt(end))) end++;
	 return this;
      } else
	 return this;
   }

   public long spanSignedInteger() {
      // The selection ends up spanning the old end through the last digit, sign included. For
      // "-42;" after an old end of 1: next selects '-', finish steps past it, spanInteger selects
      // "42" and returns 42, then start goes back to 1, selecting "-42" and returning -42. A sign
      // with no digits returns 0 and selects just the sign.
      int sign = 1;
      int saveStart = end;
      char c = next().charAtStart();
      switch(c) {
      case '+':
	 finish();
	 break;
      case '-':
	 sign = -1;
	 finish();
	 break;
      default:
	 // No sign: start() moves end back so spanInteger reads this character again as a possible
	 // digit.
	 start();
	 break;
      }
      long val = spanInteger();
      // Widens the selection back over the sign, which spanInteger's own saveStart skipped.
      start = saveStart;
      return sign*val;
   }

   public long spanInteger() {
      // Each next() moves a one-character window onto the following character; when it lands on a
      // non-digit, or on the 0 given past the end, end is pulled back to it so the selection
      // covers only the digits. With no digits the selection is empty at the old end and 0 is
      // returned.
      int saveStart = end;
      char c = next().charAtStart();
      long val = 0;
      while (c >= '0' && c <= '9') {
	 long oldval = val;
	 val = 10*val + (c - '0');
	 // still not checking for bound inside largest value
	 if (val < oldval)
	    lastError = "overflow while spanning integer";
	 c = next().charAtStart();
      }
      end = start;
      start = saveStart;
      return val;
   }

   /**
    * Consumes hex digits from end up to maxend, advancing end past each and stopping at the first
    * non-hex character; start is not touched. "1aF" gives (1*16+10)*16+15 = 431. Each digit shifts
    * the total left 4 bits, so digits beyond sixteen push earlier ones out of the long.
    */
   private long hexer(int maxend) {
      long val = 0;
      while( end < maxend ) {
	 char c = base.charAt(end);
	 if ( '0' <= c && c <= '9' ) val = (val<<4) + (c-'0');
	 else if ( 'a' <= c && c <= 'f' ) val = (val<<4) + (c-'a'+10);
	 else if ( 'A' <= c && c <= 'F' ) val = (val<<4) + (c-'A'+10);
	 else return val;
	 end++;
      }
      return val;
   }

   public long spanHex() {
      // Empties the selection at the old end so it becomes exactly the hex digits consumed; none
      // gives 0 and an empty selection.
      finish();
      return hexer(Slength);
   }

   /**
    * Result of the most recent number() call, null before one; any move of the selection is
    * whatever parseNumber does with this scanner.
    */
   SSNumber numval = null;
   public StringScanner number() {
      numval = SSNumber.parseNumber(this);
      return this;
   }

   public SSNumber numberValue() {
      return numval;
   }

   /**
    * Decodes a Java-style escape whose backslash is the whole selection, which must be one
    * character with something after it, or 0 is returned with nothing moved. On success end moves
    * past the escape; on failure 0 is returned with end just after the backslash, which is how
    * callers tell a failed escape from a valid "\0".
    */
   public char escape() {
      char val = 0;
      int len = 2;
      if (end - start != 1 || end == Slength || base.charAt(start) != '\\')
         return 0;
      // Single-letter escapes take the values Java gives them and a two-character selection.
      switch (base.charAt(start+1)) {
      case 'b':
         val = 8;
         break;
      case 't':
         val = 9;
         break;
      case 'n':
         val = 10;
         break;
      case 'f':
         val = 12;
         break;
      case 'r':
         val = 13;
         break;
      case '\'':
         val = 39;
         break;
      case '"':
         val = 34;
         break;
      case '\\':
         val = 92;
         break;
      case 'u':
         end++;
         val = (char) hexer(Math.min(end+4, Slength));
         if (end == start+6) return val;
         end = start + 1;
         return 0;
         // the really ugly stuff coming from fall through cases
      case '7':
         // Falling through adds one per case passed, so val starts as the matched digit's value.
         val++;
      case '6':
         val++;
      case '5':
         val++;
      case '4':
         val++;
      case '3':
         val++;
      case '2':
         val++;
      case '1':
         val++;
      case '0':
         // Takes up to two more octal digits, each multiplying by 8: "\12x" gives 1*8+2 = 10, and
         // "\777" gives 511 since three digits are accepted whatever their value.
         for (len = 3; len <= 4 && start + len - 1 < Slength; len++) {
            char tc = base.charAt(start + len - 1);
            if ('0' <= tc && tc <= '7') {
               val = (char) ((val << 3) + (tc - '0'));
            }
            else break;
         }
         // Every way out of the loop leaves len one more than the escape's length, so this gives 2
         // to 4.
         len--;
         break;
      default:
         return 0;
      }
      // The selection now spans the whole escape from the backslash.
      end = start + len;
      return val;
   }

   
   /**
    * Decoded contents from the last quotedString call; an empty string when no opening quote
    * followed.
    */
   String quotedStringVal = null;
   /**
    * If a double quote directly follows the selection, extends the selection through the closing
    * quote and stores the decoded contents; otherwise the selection is unchanged. The finally
    * block restores start and saves the text on every return path. Without a closing quote the
    * selection runs to the end of base and no error is recorded.
    */
   public StringScanner quotedString() {
      StringBuilder sb = new StringBuilder();
      int originalStart = start;
      try {
	 start = end;
	 if (end >= Slength) return this;
	 if (base.charAt(end) != '"') return this;
	 end++;
	 while (end < Slength) {
	    char c = base.charAt(end++);
	    switch(c) {
	    case '"':
	       return this;
	    case '\\':
	       // Makes the backslash alone the selection, as escape requires; an invalid escape
	       // appends a 0 char and scanning resumes right after the backslash.
	       start = end-1;
	       sb.append(escape());
	       break;
	    default:
	       sb.append(c);
	    }
	 }
	 return this;
      } finally {
	 start = originalStart;
	 quotedStringVal = sb.toString();
      }
   }

   public String quotedStringValue() {return quotedStringVal;}

   /**
    * Reads the character after the selection, or an escape starting there, then expects an
    * apostrophe; the selection grows from its old start through that apostrophe and the decoded
    * char is returned. With the first quote of "'a'" selected, it returns 'a' and selects all
    * three characters.
    */
   public char spanChar() {
      int saveStart = start;
      int initialEnd = end;
      char c = next().charAtStart();
      char val = c;
      switch (c) {
      case 0:
         // Past the end of base end cannot move; if it did move, base really held a NUL and that
         // is kept as the value.
         if (end > initialEnd) break;
         // catch-all for misplaced ' at end
         val = '\'';
         lastError = "apostrophe at end of base";
         break;
      case '\'':
         lastError = "empty char constant";
         // Steps back so this apostrophe is read again below as the closing one: "''" yields 0
         // with both apostrophes selected.
         end--;
         val = 0;
         break;
      case '\\':
         // Selects the backslash alone for escape; end still at initialEnd+1 afterwards means
         // escape failed.
         start = initialEnd;
         val = escape();
         if (end == initialEnd+1) {
            start = saveStart;
            lastError = "invalid escape sequence";
            return '\\';
         }
         break;
      default:
         val = c;
         break;
      }
      c = next().charAtStart();
      if (c != '\'') {
         lastError = "no closing apostrophe";
         // A missing closing apostrophe backs end up one place, leaving the unexpected character
         // unconsumed, unless end now sits at the end of base.
         if (end < Slength) {
            end--;
         }
      }
      start = saveStart;
      return val;
   }

   // setters
   public StringScanner selectN(int N) {
      // N counts from start. An N that reaches past the base end selects through the base end.
      if (start + N < Slength) end = start + N;
      else end = Slength;
      return this;
   }

   // returned scanner represents the found string
   public StringScanner find (String target) {
      // finish() empties the selection at its end, so the arena runs from there to the end of base
      // and the match becomes the selection; on failure the selection stays empty at the old end.
      return finish().findM(target);
   }
   public StringScanner find (char target) {
      // The char becomes a one-character String and is searched the same way.
      return finish().findM(target+"");
   }

   // *InSide return params flanked by the found strings,
   // or 0-length strings at found positions. If not found, 0-length
   // string at initial position[s]
   public StringScanner findInside (String target) {
      // Searches from the selection start to the end of base. A match ending before the old end
      // becomes the selection; one reaching the old end or past it leaves an empty selection at
      // the match start, and no match leaves one at the old start. With "a=b;" selected in
      // "a=b;c", "=" selects [1,2) while ";" leaves an empty selection at 3.
      int oldstart = start;
      int oldend = end;
      start().allNext().findM(target);
      if (!didFind) {
	 end = oldstart;
	 start = oldstart;
	 return this;
      }
      start = findStart;
      end =  findEnd < oldend? findEnd : findStart;
      return this;
   }

   // search helpers
   // primary state machine is header flags

   private boolean didFind;
   // xy = look at x end, use y to get result
   private int arenaStart;  //start end fixed at cursor
   private int arenaEnd;
   private int findStart;  // position of match
   private int findEnd; // set end here
   // status flags
   private boolean didFindAtStart;
   private boolean didFindAtEnd;

   /**
    * Every search calls this first. It fixes the arena and clears the flags so found() reports
    * only this search, while findStart and findEnd keep older values that searchResult ignores
    * without didFind. An empty target counts as a zero-length match at the arena start and returns
    * false so the caller stops; an empty arena returns false with nothing found.
    */
   boolean readyForSearch(String target) {
      arenaStart = start;
      // an empty selection searches to the end of the base
      arenaEnd = (start == end) ? Slength : end;
      if (target.length() == 0) {
	 succeeded(arenaStart, arenaStart);
	 return false;
      }
      didFind = false;
      didFindAtStart = false;
      didFindAtEnd = false;
      return arenaEnd - arenaStart > 0;
   }

   /**
    * Sets the at-start flag when the match begins at the cursor start and at-finish when it ends
    * at the arena end. An empty cursor gets its end pushed to the end of base, so variants that
    * read end afterwards see the limit the arena used.
    */
   void succeeded(int s, int e) {
      didFind = true;
      findStart = s;
      findEnd = e;
      didFindAtStart = (findStart == start);
      didFindAtEnd = (findEnd == arenaEnd);
      if (end == start)
	 end = Slength;
   }

   /**
    * Copies the chosen pair only after a successful search, so a failed one leaves the cursor as
    * it was.
    */
   StringScanner searchResult(int newstart, int newend) {
      if (didFind) {
	 start = newstart;
	 end = newend;
      }
      return this;
   }

   /**
    * These report the most recent search; stepping methods do not reset them.
    */
   public boolean found() {return didFind;}
   public boolean foundAtStart() {return didFindAtStart;}
   public boolean foundAtFinish() {return didFindAtEnd;}

   // set regexp search

   static HashMap<String,Pattern> setPatStrings =
      new HashMap<String,Pattern>();

   /**
    * Turns s into a character class matching one or more of its characters, caching each compiled
    * Pattern by s in a map shared by all scanners. A leading '^' is escaped so it is literal
    * rather than negation, "^ab" becoming [\^ab]+; the rest is inserted as written, so '-', ']'
    * and '\\' keep their regex meanings. readyForSearch stops empty targets before charAt(0) is
    * reached.
    */
   static Pattern makeSetPattern(String s) {
      Pattern p = setPatStrings.get(s);
      if (p != null) return p;
      String ts = "[" + (((s.charAt(0) == '^') ? "\\" : "") + s + "]+");
      p = Pattern.compile(ts);
      setPatStrings.put(s, p);
      return p;
   }

   static HashMap<String,Pattern> setCPatStrings =
      new HashMap<String,Pattern>();

   /**
    * Like makeSetPattern but matches exactly one character, with its own cache.
    */
   static Pattern makeSetCPattern(String s) {
      Pattern p = setCPatStrings.get(s);
      if (p != null) return p;
      String ts = "[" + (((s.charAt(0) == '^') ? "\\" : "") + s + "]");
      p = Pattern.compile(ts);
      setCPatStrings.put(s, p);
      return p;
   }

   // search
   // various endpoint constraint at end, start sampled by grep location

   public void  xsSearch(String target) {
      if ( ! readyForSearch(target)) return;
      // Matches only when the target ends exactly at the arena end: for arena "name.txt" and
      // ".txt", matchloc is 8 - 4 = 4 and the match is [4,8).
      int matchloc = arenaEnd - target.length();
      if (matchloc < arenaStart) return;
      if (base.startsWith(target, matchloc))
	 succeeded(matchloc, arenaEnd);
   }

   void sxSearch(String target) {
      if ( ! readyForSearch(target)) return;
      int tlen = target.length();
      if (tlen > arenaEnd - arenaStart) return;
      // Matches only a target beginning exactly at the arena start and fitting within it.
      if (base.startsWith(target, arenaStart))
	 succeeded(arenaStart, arenaStart+tlen);
   }

   void nsxSearch(String target) {
      if ( ! readyForSearch(target)) return;
      int tlen = target.length();
      if (tlen > arenaEnd - arenaStart) return;
      // indexOf looks past arenaEnd, so the first occurrence is accepted only if it ends inside
      // the arena; any later one would end even further out.
      int loc = base.indexOf(target, arenaStart);
      if (loc < 0) return;
      if (loc + tlen > arenaEnd) return;
      succeeded(loc, loc + tlen);
   }

   void xsnSearch(String target) {
      if ( ! readyForSearch(target)) return;
      int tlen = target.length();
      if (tlen > arenaEnd - arenaStart) return;
      // Starting lastIndexOf at arenaEnd - tlen finds the last occurrence that can still end
      // inside the arena; one beginning before arenaStart is rejected.
      int loc = base.lastIndexOf(target, arenaEnd - tlen);
      if (loc < arenaStart) return;
      succeeded(loc, loc + tlen);
   }

   void ixSearch(String target) {
      if ( ! readyForSearch(target)) return;
      Pattern p = makeSetPattern(target);
      Matcher m = p.matcher(base);
      // The region confines matching to the arena and lookingAt anchors at its start, so the
      // greedy + takes the longest run of set characters beginning exactly at arenaStart.
      m.region(arenaStart,arenaEnd);
      if (m.lookingAt()) {
	 succeeded(m.start(), m.end());
      }
   }

   void nixSearch(String target) {
      if ( ! readyForSearch(target)) return;
      Pattern p = makeSetPattern(target);
      Matcher m = p.matcher(base);
      m.region(arenaStart,arenaEnd);
      // find takes the first run of set characters anywhere in the arena, as long as it goes.
      if (m.find())
	 succeeded(m.start(), m.end());
      // leave state unchanged if not found
   }

   void ncxSearch(String target) {
      if ( ! readyForSearch(target)) return;
      Pattern p = makeSetCPattern(target);
      Matcher m = p.matcher(base);
      m.region(arenaStart,arenaEnd);
      // Only the first set character in the arena is taken, a one-character match.
      if (m.find())
	 succeeded(m.start(), m.start()+1);
      // leave state unchanged if not found
   }

   void cxSearch(String target) {
      if ( ! readyForSearch(target)) return;
      Pattern p = makeSetCPattern(target);
      Matcher m = p.matcher(base);
      m.region(arenaStart,arenaEnd);
      // Tests just the character at arenaStart.
      if (m.lookingAt())
	 succeeded(m.start(), m.start()+1);
   }

   void xcSearch(String target) {
      if ( ! readyForSearch(target)) return;
      // readyForSearch has ruled out an empty arena, so this is its last character; membership is
      // plain indexOf, so '^' and '-' are ordinary characters here, unlike in the set searches.
      int cx = arenaEnd-1;
      char c = base.charAt(cx);
      if (target.indexOf(c) >= 0)
	 succeeded(cx, arenaEnd);
   }

   void xiSearch(String target) {
      if ( ! readyForSearch(target)) return;
      int cx = arenaEnd-1;
      // Walks back from the arena's last character while characters are in target; for arena "abc
      // " and " ", cx stops at 'c' (2) and the match is [3,5). If the last character is not in
      // target, nothing is found.
      for ( ; cx >= arenaStart ; cx--) {
	 if (target.indexOf(base.charAt(cx)) < 0) break;
      }
      if (cx < arenaEnd-1)
	 succeeded(cx+1, arenaEnd);
   }

   /**
    * Kept so callers can read groups through getMatcher; replaced by each pattern search that gets
    * past readyForSearch, even one that finds nothing.
    */
   private Matcher lastMatch=null;
   void npxSearch(Pattern target) {
      // A pattern whose source text is empty counts as an empty target: a zero-length match at the
      // arena start without running the regex.
      if ( ! readyForSearch(target.pattern())) return;
      lastMatch = target.matcher(base);
      // With the Matcher's default anchoring bounds, ^ and $ match at the arena edges.
      lastMatch.region(arenaStart, arenaEnd);
      if (lastMatch.find())
	 succeeded(lastMatch.start(), lastMatch.end());
   }

   /**
    * Null until the first pattern search reaches the regex.
    */
   public Matcher getMatcher() { return lastMatch;}

   // matching methods
      

   // set cursor to before/after match; if search fails, no state change
   public StringScanner endMatchA(String target) {
      // A variants select from the cursor start to where the match begins: findA("=") on a
      // "key=value" selection leaves "key".
      xsSearch(target);
      return searchResult(start, findStart);
   }
   public StringScanner startMatchA(String target) {
      sxSearch(target);
      return searchResult(start, findStart);
   }
   public StringScanner findA(String target) {
      nsxSearch(target);
      return searchResult(start, findStart);
   }
   public StringScanner findLastA(String target) {
      xsnSearch(target);
      return searchResult(start, findStart);
   }
   public StringScanner startSpanA(String target) {
      ixSearch(target);
      return searchResult(start, findStart);
   }
   public StringScanner findSpanA(String target) {
      nixSearch(target);
      return searchResult(start, findStart);
   }
   public StringScanner findOneOfA(String target) {
      ncxSearch(target);
      return searchResult(start, findStart);
   }
   public StringScanner endOneOfA(String target) {
      xcSearch(target);
      return searchResult(start, findStart);
   }
   public StringScanner startOneOfA(String target) {
      cxSearch(target);
      return searchResult(start, findStart);
   }
   public StringScanner endSpanA(String target) {
      xiSearch(target);
      return searchResult(start, findStart);
   }
   public StringScanner findPatternA(Pattern target) {
      npxSearch(target);
      return searchResult(start, findStart);
   }
      
   public StringScanner endMatchAM(String target) {
      // AM variants select from the cursor start through the match end: findAM("=") on "key=value"
      // leaves "key=".
      xsSearch(target);
      return searchResult(start, findEnd);
   }
   public StringScanner startMatchAM(String target) {
      sxSearch(target);
      return searchResult(start, findEnd);
   }
   public StringScanner findAM(String target) {
      nsxSearch(target);
      return searchResult(start, findEnd);
   }
   public StringScanner findLastAM(String target) {
      xsnSearch(target);
      return searchResult(start, findEnd);
   }
   public StringScanner startSpanAM(String target) {
      ixSearch(target);
      return searchResult(start, findEnd);
   }
   public StringScanner findSpanAM(String target) {
      nixSearch(target);
      return searchResult(start, findEnd);
   }
   public StringScanner findOneOfAM(String target) {
      ncxSearch(target);
      return searchResult(start, findEnd);
   }
   public StringScanner endOneOfAM(String target) {
      xcSearch(target);
      return searchResult(start, findEnd);
   }
   public StringScanner startOneOfAM(String target) {
      cxSearch(target);
      return searchResult(start, findEnd);
   }
   public StringScanner endSpanAM(String target) {
      xiSearch(target);
      return searchResult(start, findEnd);
   }
   public StringScanner findPatternAM(Pattern target) {
      npxSearch(target);
      return searchResult(start, findEnd);
   }
      
   public StringScanner endMatchM(String target) {
      // M variants select just the match, so findM("=") leaves "=".
      xsSearch(target);
      return searchResult(findStart, findEnd);
   }
   public StringScanner startMatchM(String target) {
      sxSearch(target);
      return searchResult(findStart, findEnd);
   }
   public StringScanner findM(String target) {
      nsxSearch(target);
      return searchResult(findStart, findEnd);
   }
   public StringScanner findLastM(String target) {
      xsnSearch(target);
      return searchResult(findStart, findEnd);
   }
   public StringScanner startSpanM(String target) {
      ixSearch(target);
      return searchResult(findStart, findEnd);
   }
   public StringScanner findSpanM(String target) {
      nixSearch(target);
      return searchResult(findStart, findEnd);
   }
   public StringScanner findOneOfM(String target) {
      ncxSearch(target);
      return searchResult(findStart, findEnd);
   }
   public StringScanner endOneOfM(String target) {
      xcSearch(target);
      return searchResult(findStart, findEnd);
   }
   public StringScanner startOneOfM(String target) {
      cxSearch(target);
      return searchResult(findStart, findEnd);
   }
   public StringScanner endSpanM(String target) {
      xiSearch(target);
      return searchResult(findStart, findEnd);
   }
   public StringScanner findPatternM(Pattern target) {
      npxSearch(target);
      return searchResult(findStart, findEnd);
   }
      
   public StringScanner endMatch(String target) {
      // These unsuffixed names use the same search and result pair as the M variants; find itself
      // is defined above and first empties the selection.
      xsSearch(target);
      return searchResult(findStart, findEnd);
   }
   public StringScanner startMatch(String target) {
      sxSearch(target);
      return searchResult(findStart, findEnd);
   }
   // finds locations at or after the current start
   public StringScanner findLast(String target) {
      xsnSearch(target);
      return searchResult(findStart, findEnd);
   }
   public StringScanner startSpan(String target) {
      ixSearch(target);
      return searchResult(findStart, findEnd);
   }
   public StringScanner findSpan(String target) {
      nixSearch(target);
      return searchResult(findStart, findEnd);
   }
   public StringScanner findOneOf(String target) {
      ncxSearch(target);
      return searchResult(findStart, findEnd);
   }
   public StringScanner endOneOf(String target) {
      xcSearch(target);
      return searchResult(findStart, findEnd);
   }
   public StringScanner startOneOf(String target) {
      cxSearch(target);
      return searchResult(findStart, findEnd);
   }
   public StringScanner endSpan(String target) {
      xiSearch(target);
      return searchResult(findStart, findEnd);
   }
   public StringScanner findPattern(Pattern target) {
      npxSearch(target);
      return searchResult(findStart, findEnd);
   }
      
   public StringScanner endMatchMZ(String target) {
      // MZ variants select from the match start to the cursor end, "=value" in the example; on an
      // empty cursor succeeded has already moved end to the end of base.
      xsSearch(target);
      return searchResult(findStart, end);
   }
   public StringScanner startMatchMZ(String target) {
      sxSearch(target);
      return searchResult(findStart, end);
   }
   public StringScanner findMZ(String target) {
      nsxSearch(target);
      return searchResult(findStart, end);
   }
   public StringScanner findLastMZ(String target) {
      xsnSearch(target);
      return searchResult(findStart, end);
   }
   public StringScanner startSpanMZ(String target) {
      ixSearch(target);
      return searchResult(findStart, end);
   }
   public StringScanner findSpanMZ(String target) {
      nixSearch(target);
      return searchResult(findStart, end);
   }
   public StringScanner findOneOfMZ(String target) {
      ncxSearch(target);
      return searchResult(findStart, end);
   }
   public StringScanner endOneOfMZ(String target) {
      xcSearch(target);
      return searchResult(findStart, end);
   }
   public StringScanner startOneOfMZ(String target) {
      cxSearch(target);
      return searchResult(findStart, end);
   }
   public StringScanner endSpanMZ(String target) {
      xiSearch(target);
      return searchResult(findStart, end);
   }
   public StringScanner findPatternMZ(Pattern target) {
      npxSearch(target);
      return searchResult(findStart, end);
   }
      
   public StringScanner endMatchZ(String target) {
      // Z variants select what follows the match up to the cursor end: findZ("=") on "key=value"
      // leaves "value".
      xsSearch(target);
      return searchResult(findEnd, end);
   }
   public StringScanner startMatchZ(String target) {
      sxSearch(target);
      return searchResult(findEnd, end);
   }
   public StringScanner findZ(String target) {
      nsxSearch(target);
      return searchResult(findEnd, end);
   }
   public StringScanner findLastZ(String target) {
      xsnSearch(target);
      return searchResult(findEnd, end);
   }
   public StringScanner startSpanZ(String target) {
      ixSearch(target);
      return searchResult(findEnd, end);
   }
   public StringScanner findSpanZ(String target) {
      nixSearch(target);
      return searchResult(findEnd, end);
   }
   public StringScanner findOneOfZ(String target) {
      ncxSearch(target);
      return searchResult(findEnd, end);
   }
   public StringScanner endOneOfZ(String target) {
      xcSearch(target);
      return searchResult(findEnd, end);
   }
   public StringScanner startOneOfZ(String target) {
      cxSearch(target);
      return searchResult(findEnd, end);
   }
   public StringScanner endSpanZ(String target) {
      xiSearch(target);
      return searchResult(findEnd, end);
   }
   public StringScanner findPatternZ(Pattern target) {
      npxSearch(target);
      return searchResult(findEnd, end);
   }
      

   // let state change freely
   public StringScanner endMatchAMZ(String target) {
      // Only found() and the at-start and at-finish flags report the outcome here, though an empty
      // cursor that matched still has its end moved to the end of base by succeeded.
      xsSearch(target);
      return this;
   }
   public StringScanner startMatchAMZ(String target) {
      sxSearch(target);
      return this;
   }
   public StringScanner findAMZ(String target) {
      nsxSearch(target);
      return this;
   }
   public StringScanner findLastAMZ(String target) {
      xsnSearch(target);
      return this;
   }
   public StringScanner startSpanAMZ(String target) {
      ixSearch(target);
      return this;
   }
   public StringScanner findSpanAMZ(String target) {
      nixSearch(target);
      return this;
   }
   public StringScanner findOneOfAMZ(String target) {
      ncxSearch(target);
      return this;
   }
   public StringScanner endOneOfAMZ(String target) {
      xcSearch(target);
      return this;
   }
   public StringScanner startOneOfAMZ(String target) {
      cxSearch(target);
      return this;
   }
   public StringScanner endSpanAMZ(String target) {
      xiSearch(target);
      return this;
   }
   public StringScanner findPatternAMZ(Pattern target) {
      // lastMatch stays set for getMatcher while the selection is not replaced.
      npxSearch(target);
      return this;
   }
      
   
}
