package com.obroria.tools.ui;

import com.obroria.tools.SSColor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.geom.AffineTransform;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * The main purpose of this class is to identify and keep track of a set of
 *    highlighted 'fields' in a JEditorPane. The fields are defined by the
 *    values of HTML attributes in a SPAN element, specifically, the value of
 *    the 'field' attribute. Upon being constructed, the instance
 *    searches through the document's elements for elements that have the
 *    'field' attribute, and it records these as a set of Field objects.
 * <p>A field in the document can be any contiguous range of text. If its
 *     text is deleted, the field becomes empty and is painted as a small
 *     I-beam mark at its location.
 */
public class TextFields 
{
    static final int ZHANG = 3;
    static final int ZWIDTH = 3;
    static final int ZENDHT = 3;
    
    public static final Color HILIT_YELLOW = new Color(238, 238, 102);
    public static final Color HILIT_UNWRITABLE = new Color(204, 238, 255);
    public static final Color HILIT_INVISIBLE = new Color(255,255,255,0);
    
    JEditorPane editor;
    HTMLDocument doc = null;
    JPanel layer = null;
    Highlighter lighter = null;
    ArrayList<Field> fields;
    
    public TextFields(JEditorPane txt)
    {
        Document rawDoc = txt.getDocument();
        // When the document is not an HTMLDocument, editor, doc and fields stay null and later
        // calls fail; callers must pass an editor holding an HTMLDocument.
        if (rawDoc instanceof HTMLDocument == false)
        {
            return; // bad call; probably not recoverable
        }
        editor = txt;
        doc = (HTMLDocument) rawDoc;
        fields = new ArrayList<>();
        lighter = txt.getHighlighter();
        // Every SPAN with a String 'field' attribute becomes one Field, in document order; spans
        // without one are skipped.
        javax.swing.text.html.HTMLDocument.Iterator span = doc.getIterator(HTML.Tag.SPAN);
        while (span.isValid())
        {
            AttributeSet attrs = span.getAttributes();
            Object fieldName = attrs.getAttribute("field");
            if (fieldName instanceof String)
            {
                Field fie = new Field((String) fieldName, span.getStartOffset(), span.getEndOffset());
                fie.addHighlighter();
                fields.add(fie);
                // try a label
                fie.setLabelString((String) attrs.getAttribute("label"));
                // A missing label attribute falls back to the field name.
                if (fie.getLabelString() == null)
                {
                    fie.setLabelString((String) fieldName);
                }
                
                // process other attributes
                // writable
                String writable = (String) attrs.getAttribute("writable");
                if ("false".equals(writable))
                {
                    fie.setWritable(false);
                }
                String hidden = (String) attrs.getAttribute("hidden");
                if ("true".equals(hidden))
                {
                    fie.setHiColor(HILIT_INVISIBLE);
                }
                // arrow width
                String aWidth = (String) attrs.getAttribute("arrow-width");
                if (aWidth != null)
                {
                    // An arrow-width that does not parse is ignored and the default of 2 stays.
                    try
                    {
                        double d = Double.parseDouble(aWidth);
                        fie.setArrowWidth(d);
                    }
                    catch (java.lang.NumberFormatException r) {}
                }
                // arrow color
                String aColor = (String) attrs.getAttribute("arrow-color");
                if (aColor != null)
                {
                    
                    SSColor ssc = SSColor.from(aColor);
                    fie.setArrowColor(ssc);
                }
            }
            span.next();
        }
        // Installed last, once the fields list is complete, because the filter looks edits up in
        // it.
        doc.setDocumentFilter(new WritableFieldFilter());
    }
    
    public Field getField(String name)
    {
        for(Field f : fields)
        {
            if (f.getName().equals(name))
            {
                return f;
            }
        }
        return null;
    }
    
    public Field[] getFields()
    {
        Field[] val = new Field[fields.size()];
        int inx = 0;
        for (Field f : fields)
        {
            val[inx++] = f;
        }
        return val;
    }
    
    /**
     * Returns the field that wholly contains offset..offset+length, or null when none does.
     */
    private Field victim(int offset, int length)
    {
        for (Field f : fields)
        {
            Span p = f.span();
            // The whole edited range must lie within one field; an insertion (length 0) exactly at
            // p.right counts, so typing at a field's end extends it. The first matching field in
            // document order wins.
            if (p.left <= offset && offset + length <= p.right)
            {
                return f;
            }
        }
        return null;
    }
    
    /**
     * The instantiated ArrowPane that lies over the enclosing editor.
     * @return the layer, or {@code null} if the editor is not inside a JFrame
     */
    JPanel getLayer()
    {
        // Built on first use; when the editor is not yet inside a JFrame nothing is cached, so a
        // later call tries again.
        if (layer == null)
        {
            JFrame frame = (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, editor);
            if (frame == null)
            {
                return null;
            }
            layer = ArrowPane.create(this);
            // Layer 5 sits above the default layer (0), so arrows draw over the frame's content.
            frame.getRootPane().getLayeredPane().add(layer, Integer.valueOf(5));
            // With no layout manager these bounds stay fixed and cover any frame up to 10000
            // pixels each way.
            layer.setBounds(0, 0, 10000, 10000);
            layer.setVisible(true); // default is 'on'
        }
        return layer;
    }
    
    void rearrow()
    {
        JPanel lyr = getLayer();
        if (lyr != null)
        {
            lyr.repaint();
        }
    }
    
    public void showArrows(boolean show)
    {
        JPanel lyr = getLayer();
        if (lyr != null)
        {
            lyr.setVisible(show);
        }
    }
    
    public static JScrollPane getScrollPane(JComponent comp)
    {
        // Starts from the parent, so the nearest enclosing JScrollPane is returned, or null.
        for (Container c = comp.getParent(); c != null; c = c.getParent())
        {
            if (c instanceof JScrollPane)
            {
                return (JScrollPane) c;
            }
        }
        return null;
    }
    
    public class Span
    {
        int left;
        int right;
        
        public Span(int start, int end)
        {
            left = start;
            right = end;
        }
        
        /**
         * Get the Rectangle representing the location of the span-covered
         * text in the JEditorPane (relative to the upper-left of the visible
         * part).
         * @return the size and location of the Span's text in the JEditorPane
         * view, or {@code null} if the field is not entirely contained in the
         * editor's viewing area or
         * if it can't otherwise be squared accurately into a
         * single rectangle.
         */
        Rectangle viewBounds()
        {
            Rectangle leftRec = null;
            Rectangle rightRec = null;
            try
            {
                leftRec = editor.modelToView(left);
                rightRec = editor.modelToView(right);
            }
            catch (BadLocationException ex)
            {
                return null;
            }
            if (leftRec == null || rightRec == null)
            {
                return null;
            }
            // Bottoms that differ mean the ends sit on different rows, which one rectangle can't
            // cover.
            if (leftRec.y + leftRec.height != rightRec.y + rightRec.height)
            {
                return null; // maybe a multi-line span
            }
            // now find out where we are in the viewport of the scroller, if any
            JScrollPane scroller = getScrollPane(editor);
            Rectangle viz;
            if (scroller != null)
            {
                JViewport vport = scroller.getViewport();
                Dimension size = vport.getExtentSize();
                Point position = vport.getViewPosition(); // upper-left visible corner
                viz = new Rectangle(position.x, position.y, size.width, size.height);
            }
            else
            {
                viz = new Rectangle(0, 0, editor.getWidth(), editor.getHeight());
            }
            
            // express the left and right rects relative to the visible area,
            // in case the viewport is scrolled.
            Rectangle val = new Rectangle(leftRec.x - viz.x,
                                            leftRec.y - viz.y,
                                            rightRec.x - leftRec.x,
                                            Math.max(leftRec.height, rightRec.height));

            // last check if the whole field is visible (and not off screen)
            if (val.x < 0 || val.y < 0 || 
                    val.x + val.width > viz.width || val.y + val.height > viz.height)
            {
                return null;
            }
            return val;
        }
        
        public int length()
        {
            return right - left;
        }
    }
    
    /**
     * One of the marked spots in an HTML document, created by a SPAN element
     *    with a 'field' attribute. Note that some / all of the given characters
     *    within these two offsets *might* also be surrounded
     *    by other spans. 
     */
    public class Field implements Highlighter.HighlightPainter
    {
        private final String name;
        private String labelString = "";
        private Position startP; // null if offset == 0
        private Position endP;  // can be 0 too
        private Color hiColor = HILIT_YELLOW;
        private FieldLabel label = null; // created by getLabel()
        private boolean isEmpty = false; // paint() might change this
        private boolean writable = true;
        private boolean arrowVisible = true; // whether the link-assoc arrow should be drawn
        private Color arrowColor = Color.RED;
        private double arrowWidth = 2; // 1 = same as drawLine(), .5 => skinny
        private DocumentFilter fieldFilter; 

        private final transient PropertyChangeSupport firingSquad = new PropertyChangeSupport(this);
        
        public static final String PROP_TEXT = "PROP_TEXT";
        public static final String PROP_LABELSTRING = "PROP_LABELSTRING";
        public static final String PROP_ARROWCOLOR = "PROP_ARROWCOLOR";
        
        Field(String fieldName, int start, int end)
        {
            name = fieldName;
            isEmpty = start == end;
            try
            {
                // The start Position is anchored one character before the field and span() adds
                // the 1 back, so text inserted right at the field's start offset stays inside the
                // field instead of pushing its left edge along. At offset 0 there is no earlier
                // character, so startP stays null and span() uses 0.
                startP = start == 0 ? null : TextFields.this.doc.createPosition(start - 1 );
                endP = TextFields.this.doc.createPosition(end);
            }
            catch (BadLocationException ex)
            {
                TextFields.this.badLocation(ex);
            }
        }
        void addHighlighter()
        {
            Span p = span();
            try {
                TextFields.this.lighter.addHighlight(p.left, p.right, this);
            } catch (BadLocationException ex)
            {
                TextFields.this.badLocation(ex);
            }
        }
        /**
         * Add a PropertyChangeListener to the listener list.
         * The listener is registered for notification of all properties.
         * If listener is null, no exception is thrown and no action is performed.
         *
         * @param listener
         */
        public void addPropertyChangeListener(PropertyChangeListener listener)
        {
            this.firingSquad.addPropertyChangeListener(listener);
        }

        /**
         * Remove a PropertyChangeListener from the listener list. This removes a
         * PropertyChangeListener that was registered for all properties. If
         * listener is null, no exception is thrown and no action is performed.
         *
         * @param listener
         */
        public void removePropertyChangeListener(PropertyChangeListener listener)
        {
            this.firingSquad.removePropertyChangeListener(listener);
        }
        public String getName() 
        {
            return name;
        }

        public String getLabelString() 
        {
            return labelString;
        }

        /**
         * NB: this is an application label, not the text of the rendered
         * label of the field; getLabel() builds its label from it.
         * @param labelString 
         */
        public void setLabelString(String labelString) 
        {
            String oldLabelString = this.labelString;
            this.labelString = labelString;
            firingSquad.firePropertyChange(PROP_LABELSTRING, oldLabelString, labelString);
        }
        
        /**
         * 
         * @return the text content of this field. For empty fields, this is an
         *   empty string.
         */
        
        public String getText()
        {
            try {
                Span p = span();
                return TextFields.this.doc.getText(p.left, p.length());
            } catch (BadLocationException ex)
            {
                TextFields.this.badLocation(ex);
                return ""; // logically unreachable
            }
        }
        
        /**
         * If isWritable() is {@code false}, this method temporarily makes the
         *    field writable, but at the end of the call, the field
         *    is returned to its un-writable status.
         * <p> When changing the Field text in this way, any registered 
         * fieldFilter remains in effect; you can change it with setFieldFilter()
         * first if you want the change to call that DocumentFilter::replace()
         * method.
         * @param text the new text for the field
         */
        public void setText(String text)
        {
            // The filter rejects edits to unwritable fields, so writable is raised for the
            // replace. The finally block restores it even when badLocation() throws.
            boolean wasWritable = this.writable;
            try
            {
                Span p = span();
                if (! this.writable)
                {
                    this.writable = true; // so context is OK
                }
                // The document filter reports the change to the listeners.
                TextFields.this.doc.replace(p.left, p.right - p.left, text, null);
                if (! wasWritable)
                {
                    this.writable = false;
                }
            } catch (BadLocationException ex)
            {
                TextFields.this.badLocation(ex);
            }
            finally {
                if (! wasWritable)
                {
                    this.writable = false;
                }
            }
        }

        public boolean isIsEmpty() 
        {
            // Only a span of no characters is empty.
            return span().length() == 0;
        }

        public Color getArrowColor() 
        {
            return arrowColor;
        }

        public void setArrowColor(Color arrowColor) 
        {
            Color oldArrowColor = this.arrowColor;
            this.arrowColor = arrowColor;
            firingSquad.firePropertyChange(PROP_ARROWCOLOR, oldArrowColor, arrowColor);
        }

        public double getArrowWidth() 
        {
            return arrowWidth;
        }

        public void setArrowWidth(double arrowWidth) 
        {
            this.arrowWidth = arrowWidth;
        }

        public void setArrowVisibility(boolean able)
        {
            this.arrowVisible = able;
        }
        
        /**
         * The color used to highlight the field.
         * @return the most recently set color.
         */
        public Color getHiColor()
        {
            return hiColor;
        }

        /**
         * 
         * @param hiColor the color used to highlight the field.
         */
        public void setHiColor(Color hiColor)
        {
            this.hiColor = hiColor;
        }

        void changed(String old, String now)
        {
            // No event and no arrow repaint when the text is unchanged.
            if (old.equals(now))
            {
                return;
            }
            firingSquad.firePropertyChange(PROP_TEXT, old, now);
            TextFields.this.rearrow();
        }
        
        public void setWritable(boolean yesorno)
        {
            this.writable = yesorno;
        }
        
        public boolean isWritable()
        {
            return this.writable;
        }
        
        public void setFieldFilter(DocumentFilter fr)
        {
            this.fieldFilter = fr;
        }
        
        public DocumentFilter getFieldFilter()
        {
            return this.fieldFilter;
        }
        /**
         * The start and end offsets of the field.
         * @return the field's current Span
         */
        public Span span()
        {
            // Recomputed on every call from the live Positions, so the Span tracks edits. Callers
            // get a fresh copy each time.
            return new Span ( startP == null ? 0 : startP.getOffset() + 1, endP.getOffset());
        }
        /**
         * @return a preformatted Label that shows the labelString as HTML;
         *   the same label is returned on later calls
         */
        public JLabel getLabel()
        {
            if (label != null)
            {
                return label;
            }
            label = new FieldLabel(labelString)
            {{
                // Moving, resizing, showing or hiding the label repaints the arrow layer so arrows
                // follow it.
                this.addComponentListener(new ComponentListener()
                {
                    @Override
                    public void componentResized(ComponentEvent e)
                    {
                        rearrow();
                    }

                    @Override
                    public void componentMoved(ComponentEvent e)
                    {
                        rearrow();
                    }

                    @Override
                    public void componentShown(ComponentEvent e)
                    {
                        rearrow();
                    }

                    @Override
                    public void componentHidden(ComponentEvent e)
                    {
                        rearrow();
                    }
                });
            }};
            return label;
        }
        /**
         * 
         * @return a bounding rect around the text in the label, measured relative to
         * the label. Uses accessibility methods to compute the rect from
         * the first and last characters. This call could be expensive.
         */
        public Rectangle getLabelTextBounds()
        {
            // getLabelTextBounds() returns null until getLabel() has created the label.
            if (label == null) // can only happen if getLabel() hasn't been called
            {
                return null;
            }
            return label.getTextBounds();
        }

        /**
         * Paints the highlight of this field's text with the color 
         *   given in hiColor, or a small I-beam mark if the field is empty.
         * @param g
         * @param startOffset
         * @param endOffset
         * @param bounds
         * @param c 
         */
        @Override
        public void paint(Graphics g, int startOffset, int endOffset, Shape bounds, JTextComponent c)
        {
            // Uses the field's own live Span rather than the offsets passed in by the highlighter.
            g.setColor(hiColor);

            Rectangle rbounds = bounds.getBounds();
            int xmin = rbounds.x;
            int xmax = xmin + rbounds.width;
            Span p = span();
            Rectangle r0;
            Rectangle r1;
            try{
                r0 = c.modelToView(p.left);
                r1 = c.modelToView(p.right);
            } catch (BadLocationException ex)
            {
                return;
            }
            if (r0 == null || r1 == null)
            {
                return;
            }
            // An empty field draws the I-beam and remembers it, so the mark can be erased once the
            // field gets text again.
            if (p.left == p.right)
            {
                paintZW(g, r0, rbounds);
                isEmpty = true;
                return;
            }
            if (this.isEmpty)
            {
                // erase the mark left from when the field was empty
                paintZW(g, r0, rbounds, c.getBackground());
                this.isEmpty = false;
            }

            // Rows are assumed to share r0's height: middle rows step down by it until reaching
            // r1's row, filling from the left edge of bounds to xmax; the last row stops at r1.x.
            if (r0.y == r1.y)
            {
                // only one row
                paintRect(g, r0, r1.x);
                return;
            }
            //line one special:
            paintRect(g, r0, xmax);
            r0.y += r0.height;
            r0.x = rbounds.x;
            // full middle lines:
            while(r0.y < r1.y)
            {
                paintRect(g, r0, xmax);
                r0.y += r0.height;
            }
            paintRect(g, r0, r1.x);
        }
        
        void paintRect(Graphics g, Rectangle r, int x2)
        {
            g.fillRect(r.x, r.y, x2 - r.x, r.height);
        }
        
        void paintZW(Graphics g, Rectangle origin, Rectangle bounds)
        {
            paintZW(g, origin, bounds, hiColor);
        }
        void paintZW(Graphics g, Rectangle origin, Rectangle bounds, Color col)
        {
            // paint the mark of an empty (zero-width) field at the caret
            // location given by origin, clipped to bounds
            int mainLeft = origin.x - 1;
            int left = mainLeft - ZHANG;
            int right = mainLeft + ZHANG + ZWIDTH;
            int xmax = bounds.x + bounds.width;
            mainLeft = Math.max(mainLeft, bounds.x);
            mainLeft = Math.min(mainLeft, xmax - ZHANG);
            left = Math.max(left, bounds.x);
            right = Math.min(right, xmax);
            int top = origin.y - ZHANG;
            int bottom = origin.y + origin.height + ZHANG;
            top = Math.max(top, bounds.y);
            bottom = Math.min(bottom, bounds.y + bounds.height);
            g.setColor(col);
            // draw an I-beam: top bar, stem, bottom bar
            g.fillRect(left, top, right - left, ZWIDTH);
            g.fillRect(mainLeft, top + ZWIDTH, ZWIDTH, bottom - ZWIDTH - (top + ZWIDTH));
            g.fillRect(left, bottom - ZWIDTH, right - left, ZWIDTH);
        }
        
        /**
         * Draw an arrow from the field's label to the field's text.
         *   
         * @param g the graphics context
         */
        void drawArrow(Graphics g)
        {   
            // No arrow is drawn until getLabel() has been called, or after
            // setArrowVisibility(false).
            if (this.label == null || this.arrowVisible == false)
            {
                return; // no label, or arrow hidden
            }
            JComponent root = label.getRootPane();
            Component fieldDad = getScrollPane(TextFields.this.editor);
            if (fieldDad == null)
            {
                fieldDad = TextFields.this.editor;
            }
            Rectangle tailRect = getLabelTextBounds();
            if (tailRect == null)
            {
                // Also null when the label has no characters.
                return; // could be hard to calculate, or not visible
            }
            Span fx = span();
            Rectangle headRect = fx.viewBounds();
            // Null when the field spans rows or is not wholly visible.
            if (headRect == null)
            {
                return;
            }
            // points in root's component space:
            Point p = new Point(tailRect.x, tailRect.y);
            Point q = SwingUtilities.convertPoint(label, p, root);
            tailRect.x = q.x;
            tailRect.y = q.y;
            
            p = new Point(headRect.x, headRect.y);
            q = SwingUtilities.convertPoint(fieldDad, p, root);
            headRect.x = q.x;
            headRect.y = q.y;
            // Decides which edges face each other: the label's bottom and the field's top when the
            // label is higher, otherwise the opposite.
            final boolean labelAbove = tailRect.y < headRect.y;
            Point fldLeft, fldRight, labLeft, labRight;
            if (labelAbove)
            {
                fldLeft = new Point(headRect.x, headRect.y);
                fldRight = new Point(headRect.x + headRect.width, headRect.y);
                labLeft = new Point(tailRect.x, tailRect.y + tailRect.height);
                labRight = new Point(tailRect.x + tailRect.width, tailRect.y + tailRect.height);
            }
            else
            {
                fldLeft = new Point(headRect.x, headRect.y + headRect.height);
                fldRight = new Point(headRect.x + headRect.width, headRect.y + headRect.height);
                labLeft = new Point(tailRect.x, tailRect.y);
                labRight = new Point(tailRect.x + tailRect.width, tailRect.y);
            }
            // computeBestArrow returns the very Point objects passed in, so the == tests below
            // identify which label point the tail starts from.
            Point[] arrow = TextFields.this.computeBestArrow(
                    new Point[]{labLeft, midpoint(labLeft, labRight), labRight},
                    new Point[]{fldLeft, midpoint(fldLeft, fldRight), fldRight});
            Shape arrowImage = createArrowShape(arrow[0], arrow[1], arrowWidth);
            g.setColor(arrowColor);
            ((Graphics2D) g).fill(arrowImage);
            int taillen = 4;
            // where the tail begins depends on which label point was used
            if (labelAbove)
            {
                if (arrow[0] == labLeft)
                {
                    g.drawLine(labLeft.x - 1, labLeft.y + 1, labLeft.x - 1, labLeft.y - taillen);
                    g.drawLine(labLeft.x - 1, labLeft.y + 1, labLeft.x + taillen, labLeft.y + 1);
                }
                else if (arrow[0] == labRight)
                {
                    g.drawLine(labRight.x, labRight.y + 1, labRight.x, labRight.y - taillen);
                    g.drawLine(labRight.x, labRight.y + 1, labRight.x - taillen, labRight.y + 1);
                }
                else
                {
                    Point mp = midpoint(labLeft, labRight);
                    g.drawLine(mp.x - taillen, mp.y + 1, mp.x + taillen, mp.y + 1);
                }
            }
            else
            {
                if (arrow[0] == labLeft)
                {
                    g.drawLine(labLeft.x - 1, labLeft.y - 1, labLeft.x - 1, labLeft.y + taillen);
                    g.drawLine(labLeft.x - 1, labLeft.y - 1, labLeft.x + taillen, labLeft.y - 1);
                }
                else if (arrow[0] == labRight)
                {
                    g.drawLine(labRight.x, labRight.y - 1, labRight.x, labRight.y + taillen);
                    g.drawLine(labRight.x, labRight.y - 1, labRight.x - taillen, labRight.y - 1);
                }
                else
                {
                    Point mp = midpoint(labLeft, labRight);
                    g.drawLine(mp.x - taillen, mp.y - 1, mp.x + taillen, mp.y - 1);
                }
            }
        }  
    
    }
    
    /**
     * 
     * @param from an array of three points (left, middle, right) where the arrow may start.
     * @param to an array of three points (left, middle, right) where the arrow may end
     * @return an array of two points ... from, to. If the middle points are
     *   more than about 60 degrees apart from horizontal, the middle points
     *   are used; otherwise the facing side points are used.
     */
    Point[] computeBestArrow(Point[] from, Point[] to)
    {
        // Example: middles 10 apart across and 30 down give atan2 near 1.25, above the limit, so
        // middle points are used. At 30 across and 10 down the label's right point joins the
        // field's left point when the label is further left.
        int leastDiff = Integer.MAX_VALUE;
        Point[] val = new Point[2];
        int dx = Math.abs(from[1].x - to[1].x);
        int dy = Math.abs(from[1].y - to[1].y);
        double ang = Math.atan2(dy, dx);
        // if the motion is more up-and-down than left to right, prefer using
        //  the center points. Otherwise choose appropriate left or right connection.
        if (ang > 1.046150353645401) // about 60 degrees
        {
            val[0] = from[1];
            val[1] = to[1];
        }
        else 
        {
            if (from[1].x < to[1].x)
            {
                val[0] = from[2];
                val[1] = to[0];
            }
            else
            {
                val[0] = from[0];
                val[1] = to[2];
            }
        }
        return val;
    }
    /**
     * Creates a polygon from which an arrow icon with the tip located at the
     * toPt is drawn.
     * @param fromPt
     * @param toPt
     * @param width thickness of the arrow; 2 gives the base size.
     * @return the arrow Shape, moved and rotated to run from fromPt to toPt.
     */
    public static Shape createArrowShape(Point fromPt, Point toPt, double width)
    {
        Polygon arrowPolygon = new Polygon();
        double ptDistance = fromPt.distance(toPt);
        double rotate = Math.atan2(toPt.y - fromPt.y, toPt.x - fromPt.x);
        // Basic arrow sides (with the tip at the origin, pointing along +x):
        final int ARRLEN = 8;
        final int ARRWIDTH = 3;
        final int TAILWIDTH = ARRWIDTH - 2;
        // arrow-back of main part of arrow
        final int ARRBACK = ARRLEN - 2;
        
        // The shaft always reaches fromPt but never gets shorter than the head, so very close
        // points still show a whole arrowhead.
        int tailLen = Math.max(ARRLEN, (int) Math.round(ptDistance));
        // Shape, pointing along +x with its tip 1 past the origin: head 8 long and 3 each side,
        // shaft 1 each side back to -tailLen.
        arrowPolygon.addPoint(ARRLEN / 8, 0);
        arrowPolygon.addPoint(-ARRLEN, -ARRWIDTH);
        arrowPolygon.addPoint(-ARRBACK, -TAILWIDTH);
        arrowPolygon.addPoint(-tailLen, -TAILWIDTH);
        arrowPolygon.addPoint(-tailLen, TAILWIDTH);
        arrowPolygon.addPoint(-ARRBACK, TAILWIDTH);
        arrowPolygon.addPoint(-ARRLEN, ARRWIDTH);
        // Now, transform to the proper spot:
        AffineTransform transform = new AffineTransform();
        transform.translate(toPt.x, toPt.y);
        transform.rotate(rotate);
        transform.scale(1.0, width / 2);

        return transform.createTransformedShape(arrowPolygon);
    }
    /**
     * The point halfway between two points.
     * @param p1 a point
     * @param p2 another point
     * @return the midpoint of p1 and p2, truncated to integer coordinates.
     */
    private static Point midpoint(Point p1, Point p2)
    {
        // Truncates toward zero: (1, 2) and (4, 7) give (2, 4).
        return new Point((int)((p1.x + p2.x) / 2.0), (int)((p1.y + p2.y) / 2.0));
    }
    /**
     * The label returned by getLabel(), with a method to compute a bounding
     *   rectangle tight around its text.
     */
    class FieldLabel extends JLabel {
        FieldLabel(String text)
        {
            // The "<html>" prefix makes JLabel render the label string as HTML.
            super("<html>" + text);
        }
        /**
         * Bound the text in the label with a rect spanning its first and
         *   last characters.
         * @return the rect, or {@code null} if the label has no characters
         */
        private Rectangle getTextBounds()
        {
            // Relies on JLabel's accessible context being an AccessibleJLabel; the rect spans from
            // the first character's left edge to the last character's right edge.
            AccessibleJLabel acclab =  (AccessibleJLabel) getAccessibleContext();
            if (acclab.getCharCount() <= 0)
            {
                return null;
            }
            Rectangle r0 = acclab.getCharacterBounds(0);
            Rectangle rn = acclab.getCharacterBounds(acclab.getCharCount() - 1);
            return new Rectangle(r0.x, r0.y,
                                    (rn.x + rn.width) - r0.x, // left to right width
                                    Math.max(r0.height, rn.height));
        }
        
    }
    /**
     * Lets edits through only inside writable fields, and installs a reader
     * precheck on the HTMLPage so that HTML inserted outside a writable field
     * is discarded.
     */
    private class WritableFieldFilter extends DocumentFilter implements HTMLPage.GetReaderPrecheck
    {
        FilterBypass callerBypass;
        Field currField;
        final HTMLEditorKit.ParserCallback nullParserCallback = new HTMLEditorKit.ParserCallback ();
        /**
         * Wraps the real FilterBypass so that every edit a field filter passes on also reports the
         * text change. It reads currField and callerBypass, which are set just before each
         * delegation, so it is only valid during one of the filter calls below.
         */
        FilterBypass clientBypass = new FilterBypass()
        {
            @Override
            public Document getDocument()
            {
               return doc; 
            }

            @Override
            public void remove(int offset, int length) throws BadLocationException
            {
                String old = currField.getText();
                callerBypass.remove(offset, length);
                currField.changed(old, currField.getText());
            }

            @Override
            public void insertString(int offset, String text, AttributeSet attr) throws BadLocationException
            {
                String old = currField.getText();
                callerBypass.insertString(offset, text, attr);
                currField.changed(old, currField.getText());
            }

            @Override
            public void replace(int offset, int length, String text, AttributeSet attrs) throws BadLocationException
            {
                String old = currField.getText();
                callerBypass.replace(offset, length, text, attrs);
                currField.changed(old, currField.getText());
            }
        };
        
        WritableFieldFilter()
        {
            ((HTMLPage) doc).setGetReaderPrecheck(new HTMLPage.GetReaderPrecheck()
            {

                @Override
                public HTMLEditorKit.ParserCallback getReader(HTMLEditorKit.ParserCallback proposed, int pos)
                {
                    Field f = victim(pos, 0); // insert position
                    return (f != null && f.isWritable()) ? proposed : nullParserCallback;
                }

                @Override
                public HTMLEditorKit.ParserCallback getReader(HTMLEditorKit.ParserCallback proposed, int pos, int popDepth, int pushDepth, HTML.Tag insertTag)
                {
                    Field f = victim(pos, 0);// insert position
                    return (f != null && f.isWritable()) ? proposed : nullParserCallback;
                }
            });
        }
        
        @Override
        public void remove(FilterBypass fb, int offset, int length) throws BadLocationException
        {
            // Edits not wholly inside a writable field are dropped silently, with no exception.
            // Without a field filter the edit goes straight through clientBypass.
            currField = victim(offset, length);
            if (currField != null && currField.isWritable())
            {
                callerBypass = fb;
                if (currField.fieldFilter != null)
                {
                    currField.fieldFilter.remove(clientBypass, offset, length);
                }
                else
                {
                    clientBypass.remove(offset, length);
                }
            }
        }

        @Override
        public void insertString(FilterBypass fb, int offset, String s, AttributeSet attr) throws BadLocationException
        {
            currField = victim(offset, 0); // insert position
            if (currField != null && currField.isWritable())
            {
                callerBypass = fb;
                if (currField.fieldFilter != null)
                {
                    currField.fieldFilter.insertString(clientBypass, offset, s, attr);
                }
                else
                {
                    clientBypass.insertString(offset, s, attr);
                }
            }
        }

        @Override
        public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException
        {
            currField = victim(offset, length);
            if (currField != null && currField.isWritable())
            {
                callerBypass = fb;
                if (currField.fieldFilter != null)
                {
                    currField.fieldFilter.replace(clientBypass, offset, length, text, attrs);
                }
                else
                {
                    clientBypass.replace(offset, length, text, attrs);
                }
            }
        }

        /**
         * These pass-throughs are not what the page uses; the constructor installs the anonymous
         * precheck above.
         */
        @Override
        public HTMLEditorKit.ParserCallback getReader(HTMLEditorKit.ParserCallback proposed, int pos)
        {
            return proposed;
        }

        @Override
        public HTMLEditorKit.ParserCallback getReader(HTMLEditorKit.ParserCallback proposed, int pos, int popDepth, int pushDepth, HTML.Tag insertTag)
        {
            return proposed;
        }
    }

    void badLocation(BadLocationException ex)
    {
        // Always throws an unchecked exception, so code after a call to this never runs.
        throw new IllegalArgumentException("bad location");
    }
    
    public static class ArrowPane extends JPanel
    {
        private static final long serialVersionUID = 1L;
        
        TextFields locus;
        public static ArrowPane create(TextFields residence)
        {
            ArrowPane res = new ArrowPane();
            res.locus = residence;
            // Not opaque, so only the arrows cover the frame underneath.
            res.setOpaque(false);
            return res;
        }

        private ArrowPane()
        {
            super(null); // no layout manager
        }
        
        @Override
        public void paintComponent(Graphics g)
        {
            // Each field skips its own arrow when it has no label or can't be placed.
            for (Field f : locus.fields)
            {
                f.drawArrow(g);
            }
        }
    }
    
}
