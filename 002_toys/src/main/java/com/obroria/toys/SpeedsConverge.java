package com.obroria.toys;

import com.obroria.tools.IOUtils;
import com.obroria.tools.Message;
import com.obroria.tools.ui.HTMLPage;
import com.obroria.tools.ui.HTMLPane;
import com.obroria.tools.ui.blox.Blox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.geom.Point2D;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

/** Lesson on how collisions force speeds to converge.
 * The lesson contains diagrams that students can adjust
 * and a sectioned text that drives which diagram is shown.
 */
public class SpeedsConverge extends Blox {

   static final String BOUNCE_TEXT_RESOURCE = "resource:bounceText.html";
   static final double PI = Math.PI;
   static final int BALL_AREA_W = 500;     // balls drawn to a square
   static final int BALL_AREA_H = 500;
   static final int DESC_H = 200;          // desc scrolling area
   static final int FRAMES_PER_SEC = 35;
   static final double PIXELS_PER_SEC = 145.0;

   Diagram diagramHolder = new Diagram();  // put diagrams in this container
   Diagram currentDiagram = null;         // the one out there
   ButtonSet buttons;
   BounceDiagram bouncer = null;

   DocPane lesson;
   StyleSheet labelsStyles;
   HashMap<String, Diagram> loadedDiagrams = new HashMap<>();

   /** baseline for getting time offset readings; initialized early  */
   static long bigbang = System.currentTimeMillis();

   /** return milliseconds since bigbang, as an int */
   static int msec() {       // go relative to allow all user lifetimes
      // Subtracting bigbang keeps the count small enough for an int. The cast still wraps after
      // about 24.8 days (2^31 ms) of running.
      return (int) (System.currentTimeMillis() - bigbang);
   }

   /** format a floating point value with 1 decimal */
   public static String fmt1(double d) {
      return String.format("%.1f",d);
   }

   /** format a floating point value with 3 decimals */
   public static String fmt3(double d) {
      return String.format("%.3f",d);
   }

   /** return a nice string for an angle in radians, as whole degrees with degree sign */
   public static String deg(double rads) {
      // The cast truncates toward zero: 0.7854 rad gives "45°" and -0.5 rad (-28.6°) gives "-28°".
      return ""+((int) (Math.toDegrees(rads)))+"\u00b0";
   }

   /** return a number bounded by min and max */
   public static double clamp(double v, double min, double max) {
      if (v < min) {
         return min;
      } else if (v > max) {
         return max;
      } else {
         return v;
      }
   }

   /** Color picks used throughout, named as fixed types rather than
    * by appearance, so can readily redo palette.
    * Supports alpha transparency given as an opacity percentage.
    */
   static enum KLR {
      Background("FFFFEE"),
      Air("D4F1F9"),
      SectNum("AADDAA"),         // section number icon ring
      SectNumHiLit("FFFF99"),    // current section number icon
      LabelHighlight("FFFF00"),  // highlighted labels
      LabelHighTran("FFFF00",60),// s.a. with 60/100 opacity
      InArrow("DDEEFF",66),      // 66% inbound arrow
      InField("DDEEFF"),         // inbound field, opaque
      InboundL("4477EE"),
      InboundLarea("CCDDFF"),
      InboundR("7755FF"),
      InboundRarea("DDBBFF"),
      OutArrow("CCFFBB",66),     // 66% outbound arrow
      OutField("DDFFBB"),        // outbound field, opaque
      OutboundL("36E236"),
      OutboundLarea("CCFFCC"),
      OutboundR("88DD44"),
      OutboundRarea("CCFF88");

      Color color;
      String html;

      KLR(String hex) {
         color = new Color(Integer.parseInt(hex,16)) ;
         html = "#"+hex;
      }
      KLR(String hex, int opacity) {
         // The opacity percentage is scaled to 0..255 and placed in the top byte as alpha; 60
         // gives 153. This constructor leaves html null, so only opaque entries have an HTML color
         // string.
         color = new Color(Integer.parseInt(hex,16)+(((int) (opacity/100.0*255))<<24), true) ;
      }
   }

   /** A small class for Points that hold double-precision coordinates
    */
   public static class Pt extends Point2D.Double {

      /** construct that just stores given x, y */
      public Pt(double x, double y) {
         super(x, y);
      }
      /** construct from similar Point object */
      public Pt(Point p) {
         this(p.x, p.y);
      }
      /** construct clone of the given Pt */
      public Pt(Pt orig) {
         this(orig.x, orig.y);
      }
      private Pt() {
         this(0, 0);
      }

      /** get integer x */
      public int getIx() {
         // The cast truncates toward zero, so 2.9 gives 2 and -0.5 gives 0.
         return (int) x;
      }

      /** get integer y */
      public int getIy() {
         return (int) y;
      }

      public void move(double x, double y) {
         setLocation(x, y);
      }

      /**
       * This overloads rather than overrides equals(Object), so collections still use Point2D's
       * exact comparison. Here points within less than one unit on both axes count as equal.
       */
      public boolean equals(Pt other) {
         return Math.abs(x - other.x) < 1 && Math.abs(y - other.y) < 1;
      }

      Point toPoint() {
         return new Point(getIx(), getIy());
      }

      public String toString() {
         return "(" + fmt1(x) + "," + fmt1(y) + ")";
      }
   }

   public SpeedsConverge() {
      super(BoxLayout.PAGE_AXIS);
      // create and initialize results format.
      labelsStyles = new StyleSheet();
      labelsStyles.addRule(".labelvalue {background-color:#DDEEFF;}");
      labelsStyles.addRule(".labelpvalue {background-color:#DDFFBB;}");
      HTMLEditorKit kit = new HTMLEditorKit();
      kit.setStyleSheet(labelsStyles);
      // build GUI panels
      lesson = new DocPane();
      buttons = new ButtonSet(lesson);
      addMany(
         Blox.crossSizeFull(true),  // left-justify buttons and descs
         diagramHolder,
         buttons,
         Blox.crossSizeFull(false),
         lesson.scrollDoc
      );
      buttons.setPreferredSize(new Dimension(BALL_AREA_W, buttons.getMinimumSize().height));
      buttons.setMaximumSize(new Dimension(BALL_AREA_W, buttons.getMinimumSize().height));
      lesson.scrollDoc.setPreferredSize(new Dimension(BALL_AREA_W, DESC_H));
      lesson.scrollDoc.setMinimumSize(new Dimension(BALL_AREA_W / 2, DESC_H));
      lesson.scrollDoc.setMaximumSize(new Dimension(BALL_AREA_W * 3 / 2, DESC_H));
      diagramHolder.setPreferredSize(new Dimension(BALL_AREA_W, BALL_AREA_H));
      bouncer = new BounceDiagram();
   }

   /** show the given diagram in the holder, passing it an optional query string.
    */
   void chooseDiagram(Diagram dia, String query) {
      // The holder keeps a single child, so the old diagram is removed before the new one is
      // added.
      if (currentDiagram != null && dia != currentDiagram) {
         currentDiagram.setVisible(false);
      }
      if (diagramHolder.getComponentCount() > 0) {
         diagramHolder.remove(0);
      }
      diagramHolder.add(dia);
      currentDiagram = dia;
      if (query == null) {
         query = "";
      }
      // The value query returns is ignored here. A null query reaches the diagram as "".
      dia.query(query);
      // Diagram.setBounds passes these bounds on to the diagram's own children.
      dia.setBounds(diagramHolder.getBounds());
      currentDiagram.setVisible(true);
      diagramHolder.repaint();
   }

   /** given the section now being read, make sure its diagram is loaded
    * and displaying.
    */
   void setDiagram(Section sect) {
      String initialQuery = null;
      // The action attribute reads "ClassName:query", split at the first colon; "OneDDiagram:a:b"
      // gives class "OneDDiagram" and query "a:b". Every section needs an action attribute, since
      // a null action fails here.
      int colloc = sect.action.indexOf(":");
      String diagramClassName;
      Diagram dia;
      if (colloc < 0) {
         diagramClassName = sect.action;
      } else {
         diagramClassName = sect.action.substring(0, colloc);
         initialQuery = sect.action.substring(colloc + 1);
      }
      if ((dia = loadedDiagrams.get(diagramClassName)) == null) {
         // Unknown names fall through to a new OneDDiagram, cached under that unknown name.
         // BounceDiagram is the single instance built in the constructor, and ProofDiagram shares
         // it.
         switch (diagramClassName) {
            case "OneDDiagram":
            default:
               dia = new OneDDiagram();
               break;
            case "BuzzingMolecules":
               dia = new BuzzingMolecules();
               break;
            case "BounceDiagram":
               dia = bouncer;
               break;
            case "ProofDiagram":
               dia = new ProofDiagram(bouncer);
               break;
         }
         // Each diagram is built and given the pane once, and keeps its state when its section is
         // revisited.
         loadedDiagrams.put(diagramClassName, dia);
         dia.setPane(lesson);
      }
      chooseDiagram(dia, initialQuery);
   }

   /** we resize... Controls document width.
    */
   @Override
   public void setBounds(int x, int y, int w, int h) {
      // Unchanged bounds return early, so the document's preferred size is not reset on every
      // layout pass.
      if (x == getX() && y == getY() && w == getWidth() && h == getHeight()) {
         return;
      }
      super.setBounds(x, y, w, h);
      // The document width follows the window but stays between 250 and 750 pixels.
      lesson.scrollDoc.setPreferredSize(new Dimension((int) clamp(w, BALL_AREA_W / 2, BALL_AREA_W * 3 / 2), DESC_H));
   }

   /** class for a row of numbered buttons, representing the segments of the lesson.
    * Each has an number and a tool tip description, set in @link Section constructor.
    */
   class ButtonSet extends Blox {

      DocPane home;        //source document
      String sectNumStyle = "<html>" + "<b style='font-size:16pt;padding:0px;margin:0px;'>";
      JButton nextButton = new JButton("NEXT") {
         @Override
         public void setBounds(int x, int y, int w, int h) {
            // Draws the NEXT button 2 pixels higher than the layout places it.
            super.setBounds(x, y - 2, w, h);
         }
      };

      public ButtonSet(DocPane text) {
         super(BoxLayout.LINE_AXIS);
         home = text;
         nextButton.addActionListener(e
                 -> {
            // This needs viewingSection, which DocLocator sets after a scroll. Section numbers
            // start at 1, so numbers below the count are not the last section.
            int currsect = lesson.viewingSection.sectionNumber;
            if (currsect < lesson.sections.size()) {
               text.jumpTo(currsect+1);
            }
         });
         add(Blox.createHorizontalStrut(20));
         add(nextButton);
         add(Blox.createHorizontalStrut(12));
         // number the buttons by section
         for (Section elt : text.sections) {
            JButton box = new JButton(sectNumStyle + elt.sectionNumber);
            box.setUI(new javax.swing.plaf.basic.BasicButtonUI() {
               @Override
               protected void paintFocus(Graphics g,
                       AbstractButton b, Rectangle viewRect, Rectangle tR, Rectangle iconRect) {
                  // no focus ring
               }
            });
            elt.butt = box;
            box.setToolTipText(elt.title);
            // A fixed 22-pixel width holds one or two digits at the 16pt size from sectNumStyle.
            box.setMinimumSize(new Dimension(22, 26));
            box.setPreferredSize(new Dimension(22, 26));
            box.setMaximumSize(new Dimension(28, 42));
            box.setMargin(new Insets(6, 0, 6, 0));
            box.setBackground(KLR.SectNum.color);
            box.addActionListener(e -> text.jumpTo(elt.sectionNumber));
            box.setBorder(BorderFactory.createLineBorder(KLR.SectNum.color, 3));
            add(box);
            add(Blox.createHorizontalStrut(4));
         }
         add(Blox.createGlue());
      }

      /** set background of the current section to highlight until another section is
       * gone to, and pass to the real doc.
       */
      void nowShowing(Section sect) {
         for (Section s : home.sections) {
            // Every section has a button, set in the ButtonSet constructor, so butt is never null
            // here.
            s.butt.setBackground((s == sect ? KLR.SectNumHiLit : KLR.SectNum).color);
         }
         lesson.setSection(sect);
      }

      @Override
      public void paintComponent(Graphics g) {
         g.setColor(KLR.Background.color);
         g.fillRect(0, 0, getWidth(), getHeight());
      }
   }

   /** lesson text section, gathering data from the HTML element framing it
    */
   static class Section {

      Element element;
      int sectionNumber = 0;
      String title;     // button tooltip
      String action;    // action string
      JButton butt;

      Section(Element elt) {
         element = elt;
         AttributeSet attributes = elt.getAttributes();
         String eltName = (String) attributes.getAttribute(HTML.Attribute.ID);
         try {
            // An ID of "Section12" yields 12. A non-numeric suffix leaves the number at 0. The ID
            // is always set by DocPane before this constructor runs.
            sectionNumber = Integer.parseInt(eltName.substring(7));  // chars after "Section" are the number
         } catch (NumberFormatException e) {
         }
         title = (String) attributes.getAttribute(HTML.Attribute.TITLE);
         action = (String) attributes.getAttribute(HTML.Attribute.ACTION);
      }
   }

   /** the documentation text gets a special pane
    */
   public class DocPane extends HTMLPane implements HyperlinkListener {

      JScrollPane scrollDoc;
      HTMLPage doc;
      ArrayList<Section> sections;
      Section viewingSection = null;

      DocPane() {
         setEditable(false);
         IOUtils.InfoInputStream htmlStream = IOUtils.getInputStream(SpeedsConverge.class, BOUNCE_TEXT_RESOURCE);
         try {
            // If loading fails, the error is reported and construction goes on with whatever
            // document the pane holds.
            loadDocumentFromStream(htmlStream);
         } catch (IOException ex) {
            Message.fileException("loading text of lesson", ex);
         }
         // The pane's document must be an HTMLPage, or this cast throws.
         doc = (HTMLPage) this.getDocument();
         scrollDoc = new JScrollPane(this);
         scrollDoc.setBorder(BorderFactory.createLineBorder(getBackground(), 5));
         scrollDoc.getVerticalScrollBar().addAdjustmentListener(new DocLocator());
         DefaultCaret dCar = new DefaultCaret();
         // NEVER_UPDATE stops the caret from following document edits, so the section rewrites
         // below do not scroll the view.
         dCar.setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
         setCaret(dCar);
         // add desired links and collect section table
         int sectionNumber = 1;
         ElementIterator allIter = new ElementIterator(doc);
         sections = new ArrayList<>();
         Element elt;
         // ElementIterator walks in document order, so sections ends up sorted by start offset,
         // which anchorFor depends on.
         while (allIter.next() != null) {
            elt = allIter.current();
            String nm = elt.getName();
            if (!nm.equals("div")) {
               continue;
            }
            AttributeSet attrs = elt.getAttributes();
            String divclass = (String) attrs.getAttribute(HTML.Attribute.CLASS);
            if (divclass != null && divclass.contains("sectionStart")) {
               String title = HTMLPage.getAttrString(attrs, "title");
               // The ID must be set before new Section reads it to get the section number.
               doc.setElementAttribute(elt, HTML.Attribute.ID, "Section" + sectionNumber);
               try {
                  // Each section head becomes a link to "#SectionN", which hyperlinkUpdate turns
                  // into jumpTo(N).
                  doc.setInnerHTML(elt, "<table><tr><td class='sectionNumber'>"
                          + "<a id='Section" + sectionNumber + "' href='#Section" + sectionNumber
                          + "'>&#160;" + sectionNumber + "&#160;</a>"
                          + "</td>\n"
                          + "<td class='sectionHead'>" + title + "</td></tr></table>\n");
               } catch (BadLocationException | IOException ex) {
                  Message.exception("Collecting sections", ex);
               }
               sections.add(new Section(elt));
               sectionNumber++;
            }
         }
         addHyperlinkListener(this);
      }

      /** act when user clicks on links: section links jump within the lesson,
       * others open in the browser
       */
      @Override
      public void hyperlinkUpdate(HyperlinkEvent e) {
         if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED) {
            return;
         }
         URL u = e.getURL();
         String targ = u.getRef();
         if (targ != null && targ.startsWith("Section")) {
            try {
               // "Section7" jumps to section 7. A malformed number is ignored.
               int num = Integer.parseInt(targ.substring(7));
               lesson.jumpTo(num);
            } catch (NumberFormatException f) {
               // ignore
            }
         } else {
            try {
               Desktop.getDesktop().browse(u.toURI());
            } catch (URISyntaxException | IOException ex) {
               Message.exception("cannot browse \"" + u + "\"", ex);
            }
         }
      }

      /** just keep the section here, according to the DocLocator
       */
      void setSection(Section sect) {
         viewingSection = sect;
      }

      Section sectionFor(int i) {
         for (Section s : sections) {
            if (s.sectionNumber == i) {
               return s;
            }
         }
         return null;
      }

      /** tell the lesson that the document has moved; we have a new current section
       */
      class DocLocator implements AdjustmentListener {

         @Override
         public void adjustmentValueChanged(AdjustmentEvent e) {
            // Waits until the scrollbar settles, so dragging the thumb does not swap diagrams at
            // every step.
            if (e.getValueIsAdjusting()) {
               return;
            }
            Point showing = scrollDoc.getViewport().getViewPosition();
            // Samples 60 pixels below the top of the view, so a section whose heading has just
            // scrolled off still counts as current.
            showing.y += 60; // any point in a section is good enough
            int showingPos = viewToModel(showing);
            Section sect = anchorFor(showingPos);
            if (sect == null) {
               return;
            }
            // The button highlight and viewingSection are updated before the diagram is swapped.
            buttons.nowShowing(sect);
            setDiagram(sect);
         }
      }

      /** jump the lesson summary pane to a given section. */
      void jumpTo(int sectNo) {
         // sectNo must name an existing section, since a null section fails on the next line.
         Section sect = sectionFor(sectNo);
         int i = sect.element.getStartOffset();
         Rectangle r = null;
         try {
            r = modelToView(i);
         } catch (BadLocationException ex) {
            Message.exception("impossible bad location", ex);
         }
         if (r == null) {
            Message.impossible("NO R");
            return;
         }
         // Stretching the target to the viewport's height makes scrolling place the section start
         // at the top of the view.
         r.height = scrollDoc.getViewport().getHeight();
         scrollRectToVisible(r);
         repaint();
      }

      /** return the most relevant section for the given character offset
       */
      Section anchorFor(int pos) {
         Section prevSect = null;
         try {
            for (Section sect: sections) {
               // Strict less-than returns the section before one that starts exactly at pos. A
               // position before the first section gives null.
               if (sect.element.getStartOffset() < pos) {
                  prevSect = sect;
               } else {
                  return prevSect;
               }
            }
         } catch (NumberFormatException e) {
         }
         return prevSect;
      }
   }

   /** diagrams shown in the area above the section buttons.
    */
   public static class Diagram extends JPanel {

      ArrayList<ActionListener> listeners = new ArrayList<>();

      public Diagram() {
         // With no layout manager, children are placed only by the setBounds override below.
         setLayout(null);
         setOpaque(true);
      }

      /** optionally set the pane at build time. */
      public void setPane(DocPane less) {
      }

      /** Ensure children work by setting their bounds to ours. */
      @Override
      public void setBounds(int x, int y, int w, int h) {
         super.setBounds(x, y, w, h);
         for (Component kid : getComponents()) {
            // Every child is given the whole diagram area.
            kid.setBounds(0, 0, w, h);
         }
      }

      /** allow optional remote control
       */
      void addActionListener(ActionListener ear) {
         listeners.add(ear);
      }

      void removeActionListener(ActionListener ear) {
         listeners.remove(ear);
      }

      /** send the message to all listeners as an action event
       */
      void tellActionListeners(String message) {
         // Listeners run synchronously, in the order they were added.
         ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_FIRST, message);
         for (ActionListener ear : listeners) {
            ear.actionPerformed(event);
         }
      }

      /** read the query string passed from the section's action string;
       * the default returns null
       * @param arg the query string
       */
      String query(String arg) {
         return null;
      }
   }

   /** Object that moves on its own from one point to another during a
    * bounded interval of a GUI's timer callbacks set up here
    * requires Pt to allow doubles
    */
   static class Mover {

      Movable object;
      Pt start;
      Pt end;
      Pt val = new Pt();
      int startT, endT, tnow;
      javax.swing.Timer animator;

      /** create a mover from st to nd; if stT is 0, start now and last ndT milliseconds,
       * otherwise run from time stT to time ndT
       */
      Mover(Movable obj, Pt st, int stT, Pt nd, int ndT) {
         object = obj;
         start = st;
         end = nd;
         // A zero stT means relative timing: ndT of 500 runs from now until 500 ms later.
         // Otherwise both are absolute msec() times.
         if (stT == 0) {
            startT = msec();
            endT = startT + ndT;
         } else {
            startT = stT;
            endT = ndT;
         }
         // The 1000 ms delay is replaced below. The 28 ms period gives about 35 steps a second,
         // matching FRAMES_PER_SEC (1000/35 ≈ 28.6).
         animator = new javax.swing.Timer(1000, e -> step());
         animator.stop();
         animator.setDelay(28); // in ms
         animator.setInitialDelay(0);
      }

      /** create a mover that just runs from (0,0) to (1,0) over the elapsed milliseconds
       */
      Mover(Movable sub, int elapsed) {
         // x then goes from 0 to 1 as time passes, which makes it a progress fraction.
         this(sub, new Pt(0, 0), 0, new Pt(1, 0), elapsed);
      }

      /** start the object moving with some repainting; 'done' methods can be used
       * to get a notification when terminating
       */
      void start() {
         animator.start();
      }

      /** stop the object moving */
      void stop() {
         animator.stop();
         // done() runs on every stop, whether the mover reached its end or was stopped early.
         object.done();
      }

      /** take one step, keeping user interaction alive. return whether still moving
       */
            boolean step() {
         // Repainting before the move redraws the old location, and the repaint after it draws the
         // new one.
         object.callRepaint(); 
         long now = msec();
         // With startT 1000, endT 1500 and now 1250, tau is 0.5. Late steps are clamped to 1, so
         // the object ends exactly at end.
         double tau = Math.min(1, 1.0 * (now - startT) / (endT - startT));
         interpolate(tau, val, start, end);
         object.moveTo(val);
         object.callRepaint();
         if (now >= endT) {
            stop();
         }
         return now < endT;
      }

      /** linearly interpolate location at t: where to put object between pt1 at t=0 and pt2 at t=1
       */
      static Pt interpolate(double d, Pt p, Pt start, Pt end) {
         // Overwrites p in place. Mover passes the same val on every step, so a Movable that keeps
         // the location must copy it. Start (0,0), end (1,0) and d 0.25 give (0.25,0).
         p.move(start.x + d * (end.x - start.x), start.y + d * (end.y - start.y));
         return p;
      }

   }

   /** a sound clip loaded from a resource, kept with its name
    */
   public static class NamedClip {

      Clip sound;
      String name;

      public NamedClip(String nm) {
         try {
            name = nm;
            sound = AudioSystem.getClip();
            // The name is resolved relative to this class's package unless it starts with "/".
            InputStream is = this.getClass().getResourceAsStream(name);
            is = new BufferedInputStream(is);
            sound.open(AudioSystem.getAudioInputStream(is));
            // The clip loads all its data when opened, so closing the stream afterwards does not
            // affect playback.
            is.close();
         } catch (LineUnavailableException | javax.sound.sampled.UnsupportedAudioFileException | IOException exc) {
            Message.exception("Exception loading " + name, exc);
            // A null sound marks a failed load, and every method below then does nothing.
            sound = null;
         }
      }

      public NamedClip setVolume(double v) {
         if (sound == null) {
            return this;
         }
         FloatControl vol = (FloatControl) sound.getControl(FloatControl.Type.MASTER_GAIN);
         // MASTER_GAIN is in decibels. A value outside the control's range throws
         // IllegalArgumentException.
         vol.setValue((float) v);
         return this;
      }

      public void play() {
         if (sound == null) {
            return;
         }
         try {
            // Rewinds so every play starts from the beginning.
            sound.setFramePosition(0);
            sound.start();
         } catch (Exception exc) {
            Message.exception("Exception in playing " + name, exc);
         }
      }

      public void stop() {
         if (sound == null) {
            return;
         }
         try {
            sound.stop();
         } catch (Exception exc) {
            Message.exception("Exception in stopping " + name, exc);
         }
      }

      public void startContinuous() {
         // Returns if already running, so repeated calls do not restart the loop.
         if (sound == null || sound.isRunning()) {
            return;
         }
         sound.setFramePosition(0);
         // An end point of -1 loops the whole clip.
         sound.setLoopPoints(0, -1);
         sound.loop(Clip.LOOP_CONTINUOUSLY);
      }

      public void stopContinuous() {
         if (sound == null || !sound.isRunning()) {
            return;
         }
         sound.stop();
         // Flushing discards queued data, so the next start does not play leftovers.
         sound.flush();
      }

      public void close() {
         if (sound == null) {
            return;
         }
         sound.close();
      }
   }

   /** Give ourself a frame
    */
   public JFrame addFrame() {
      JFrame jfr = new JFrame();
      jfr.setTitle("Collisions Force Speed Convergence");
      jfr.setBackground(new Color(0xFFF0A0));
      jfr.setOpacity(1f);
      jfr.add(this);
      jfr.pack();
      jfr.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      return jfr;
   }

   // ////////////////////////////////////////////////////////////////////////////////
   static class LBUIR extends BorderUIResource.LineBorderUIResource {

      LBUIR() {
         super(Color.black, 0);
         // A zero-thickness border draws nothing, whatever the color or corners.
         roundedCorners = true;
      }
   }

   /** start here
    */
   public static JFrame[] openWindows() {
      // some defaults for tooltips, for now
      UIManager.put("ToolTipManager.enableToolTipMode", "allWindows");
      ToolTipManager.sharedInstance().setInitialDelay(100);
      Color brightYellow = new Color(255, 255, 170);
      UIManager.put("ToolTip.background", brightYellow);
      UIManager.put("ToolTip.backgroundInactive", brightYellow);
      BorderUIResource.LineBorderUIResource bdr = new LBUIR();
      UIManager.put("ToolTip.border", bdr);
      UIManager.put("ToolTip.borderInactive", bdr);
      FontUIResource ttFont = new FontUIResource("Dialog", Font.BOLD, 12);
      UIManager.put("ToolTip.font", ttFont);

      SpeedsConverge balls = new SpeedsConverge();
      JFrame jfr = balls.addFrame();
      // size the window to fit the lesson
      Dimension bSize = balls.getPreferredSize();
      // addFrame has already packed the frame, so its insets are real at this point.
      Insets ins = jfr.getInsets();
      int w = bSize.width + ins.left + ins.right;
      int h = bSize.height + ins.top + ins.bottom;
      jfr.setPreferredSize(new Dimension(w, h));
      jfr.setLocation(5, 5);
      // The frame is shown later on the event thread, so callers get it back before it is visible.
      javax.swing.SwingUtilities.invokeLater(
              () -> {
         jfr.setVisible(true);
      });
      return new JFrame[]{jfr};
   }

   public static void main(String[] args) {
      // From main, closing the window ends the program. Callers of openWindows keep
      // DISPOSE_ON_CLOSE, which closes only the window.
      openWindows()[0].setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
   }

   interface Movable {

      /** tell object to move to the specified location
       */
      public void moveTo(Pt newLoc);

      /** object is moving, we need to repaint it over and over again
       */
      public void callRepaint();

      /** notify when the motion is over
       */
      public void done();
   }
}
