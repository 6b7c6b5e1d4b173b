/*
 * Animates a one-dimensional collision of balls A and B, with positions relative to origin, the
 * panel center set by setBounds. Each ball rolls from its start to a contact point at ±BALL_R.
 * After the bounce, each ball travels as far as the other came in, so their speeds are exchanged.
 * When query enables them, a press on A or its tag starts a two-phase animation through
 * SpeedsConverge.Mover, with done starting the second phase. A press on B or its tag drags B's
 * start and rewrites B's speed in the document. setPane must run before setBounds, query or
 * resetBalls, which need doc and windowWidthLabel.
 */
package com.obroria.toys;

import com.obroria.tools.Message;
import com.obroria.tools.ui.Embed;
import com.obroria.tools.ui.HTMLPage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.net.URL;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;

class OneDDiagram extends SpeedsConverge.Diagram implements MouseListener,
MouseMotionListener, SpeedsConverge.Movable {
    // OneDDiagram      Graphical class for diagram of maximum energy transfer.
    //                  Parameterization: speed of balls at start and finish.
    //
    //  The coordinate system used here is measured from the center of the
    // interaction. A Pt class is defined that lets this be a bit simpler.
    // Disk class represents the balls. The arrows are kept in a map by
    // name so that query() can set their options.
    //
    static final int BALL_R = 16;
    /**
     * Inset of the gray contact outlines, also used as slack in hit testing: a press within BALL_R
     * + LIP + 1 = 19 pixels of a ball center, in both x and y, counts as a hit.
     */
    static final int LIP = 2;

    Dimension prefSize = new Dimension( 500, 500 );

        Embed.ELabel newtonsCradleLabel;

    /**
     * Passed to both Disks as their reference point and moved in place by setBounds, so ball
     * coordinates stay relative to the panel center whatever the size.
     */
    Pt origin = new Pt( 0, 0 );
    Disk ballA, ballB;

    /* The following makes a map so loop assigning opts does not need
     * if statements.
     */
    HashMap<String,BounceDiagram.LabelledArrow> arrows = new HashMap<>();

    /**
     * Builds an arrow and registers it under name for query(). The arrows map is declared above
     * the arrow fields, so it already exists when their initializers call this.
     */
    BounceDiagram.LabelledArrow makeLabelledArrow( String name, String opts,
                    int wid, Color col, String noValHTML, String wValHTML ) {
        BounceDiagram.LabelledArrow val = new BounceDiagram.LabelledArrow(
                            opts, wid, col, noValHTML, wValHTML );
        arrows.put( name, val );
        return val;
    }

    /**
     * The names va, vb, vpa and vpb are the ones query() accepts; vpa and vpb are the after-bounce
     * arrows, and each second HTML string carries a %.1f slot for the value paintComponent sets.
     */
    BounceDiagram.LabelledArrow arrowA =
            makeLabelledArrow( "va", ">", 2, SpeedsConverge.KLR.InboundL.color,
            "<html>v<sub>A</sub>", "<html>v<sub>A</sub>=%.1f</html>" ),
        arrowB =
            makeLabelledArrow( "vb", "", 2,  SpeedsConverge.KLR.InboundR.color,
            "<html>v<sub>B</sub>", "<html>v<sub>B</sub>=%.1f</html>" ),
        arrowAP =
            makeLabelledArrow( "vpa", ">", 2, SpeedsConverge.KLR.OutboundL.color,
            "<html>v&thinsp;'<sub>A</sub>",
                    "<html>v&thinsp;'<sub>A</sub>=%.1f</html>" ),
        arrowBP =
            makeLabelledArrow( "vpb", "", 2, SpeedsConverge.KLR.OutboundR.color,
            "<html>v&thinsp;'<sub>B</sub>",
                    "<html>v&thinsp;'<sub>B</sub>=%.1f</html>" );
            
    /**
     * Non-null only while an animation phase runs; paintComponent hides the tags and
     * revealResetButton hides Reset while it is set.
     */
    SpeedsConverge.Mover currentMove = null;
    JButton resetButton = new JButton("Reset");
    HTMLPage doc;
    Embed.ELabel windowWidth;            // Width of OneDDiagram panel.
    JLabel windowWidthLabel;
    Embed.ELabel bSpeedEmbed;
    JLabel bSpeedLabel;
    Element bspeedspan;

    /**
     * showClickMe and showDragMe enable the tags and their hit areas, ingoing marks the first
     * animation phase, and primeafterbounce changes arrow options once the second phase ends.
     * query() clears the three option flags on every call.
     */
    boolean showClickMe = false, showDragMe = false, ingoing = false,
            primeafterbounce = false;
    int startTime, moveTime;
    /**
     * Sized once in paintComponent from the tag text and moved on every paint to sit above their
     * balls, so mousePressed hit-tests against where the tags were last drawn.
     */
    Rectangle dragMeRect = new Rectangle( 0, 0, 0, 0),
        clickMeRect = new Rectangle( 0, 0, 0, 0);

    public static String fmt1( double d ) {
        return String.format( "%.1f", d );
    }

    static
    class Pt extends BounceDiagram.Pt {
        Pt() { super( 0, 0 ); }
        Pt( double x, double y ) { super( x, y ); }
        Pt( SpeedsConverge.Pt other ) { super( other ); }
        public Pt( Point p ) { this( p.x, p.y ); } }

    /**
     * Null layout: setBounds positions every child by hand.
     */
    OneDDiagram() {
        setLayout( null );

        // Initialize ball locations:
        ballA = new Disk( new Pt( -156, 0 ), origin );
        ballA.setMark( "A" );
        add( ballA );
        // Ball B overrides setInitial so every change to its start (drag, reset, the zero option)
        // also rewrites its speed in the document. The Disk constructor uses place, not
        // setInitial, so doc is not needed here.
        ballB = new Disk( new Pt( 86, 0 ), origin ) {
                            // Override setInitial to update the B speed in the document.
            @Override void setInitial( double x ) {
                super.setInitial( x );

                // get element where span will be.
                Element bspeedspan = doc.getElement( "bspeedspan" );
                // The three characters just after the span's end hold the number, and replace
                // overwrites them in place so the text length stays fixed.
                int end = bspeedspan.getEndOffset();
                // The speed shown is the distance from start to contact, x - BALL_R: the default x
                // = 86 gives 70, formatted as " 70", whose padding space then becomes a zero-width
                // non-joiner.
                String ins = String.format( "%3d", (int)(x - BALL_R) );
                                // Keep at most three characters.
                ins = ins.substring( 0, 3 );
                ins = ins.replace( ' ', '\u200c');
                try {
                    doc.replace( end + 1, 3, ins, null );

                } catch( BadLocationException ex ) {
                    Message.impossible( "setting B speed" ); } } };
        ballB.setMark( "B" );
        add( ballB );

        arrowA.setColor( SpeedsConverge.KLR.InboundR.color );
        arrowB.setColor( SpeedsConverge.KLR.InboundL.color );
        arrowAP.setColor( SpeedsConverge.KLR.OutboundR.color );
        arrowBP.setColor( SpeedsConverge.KLR.OutboundL.color );
        add( arrowA );     add( arrowB );
        add (arrowAP );    add( arrowBP );
        resetButton.addActionListener( e -> resetBalls() );
        add( resetButton );
        addMouseListener( this );
        // Mouse motion listener only active while mouse is pressed.
    }

                    // Arrow name followed by its options.
    static final Pattern arrowPat = Pattern.compile( "([a-z]+)(.*)" );

    /**
     * Parses a comma-separated spec such as "vb/,click,primeafterbounce". resetBalls first
     * restores the default arrows and positions. Each item then either passes its trailing options
     * to the arrow named by its leading lowercase run ("vb/" gives "/" to arrow vb) or sets a
     * mode. Items whose name is not an arrow, like "zero", fall to the switch; unknown ones are
     * printed and skipped. Always returns null.
     */
    String query( String q ) {
        String specs[] = q.split( "," );
        showClickMe = showDragMe = primeafterbounce = false;
        resetBalls();
        for( String s: specs ) {
            Matcher m;
            BounceDiagram.LabelledArrow ar;
            if( (m = arrowPat.matcher( s )).matches() &&
                            (ar = arrows.get( m.group(1) )) != null ) {
                String opts = m.group(2);
                ar.setOptions( opts );
            } else switch( s ) {
                case "zero":
                            // Puts B at its contact point, so its path length, and hence its
                            // speed, is 0.
                            ballB.setInitial( BALL_R );
                    break;
                case "click":
                    showClickMe = true;     break;
                case "drag":
                    showDragMe = true;      break;
                case "primeafterbounce":
                    primeafterbounce = true; break;
                default:
                    System.out.println( "Illegal query element: " + s +
                        " for " + getClass().getSimpleName() ); } }
        return null; }

    /**
     * Recenters origin, gives both balls the full panel bounds, and centers Reset horizontally at
     * y = max(origin.y + 91, h / 4); for h = 500 that is max(341, 125) = 341.
     */
    public
    void setBounds( int x, int y, int w, int h ) {
        super.setBounds( x, y, w, h );
        origin.setLocation( w / 2., h / 2. );
        ballA.setBounds( x, y, w, h );
        ballB.setBounds( x, y, w, h );
        Dimension pref = resetButton.getPreferredSize();
        resetButton.setBounds( (int)(origin.x - pref.width / 2),
            (int) Math.max( origin.y + 91.,
                            0.25 * h ),
            pref.width, pref.height );
        revealResetButton();
        windowWidthLabel.setText( w + "" ); }

        /**
         * Caches the document and its embeds: the windowWidth label gets an opaque air-colored
         * background behind the width setBounds writes, and the NewtonsCradle label gets the GIF
         * loaded from this class's resources.
         */
        public void setPane ( SpeedsConverge.DocPane pane ) {
            super.setPane( pane );
            doc = pane.doc;
            windowWidth = (Embed.ELabel) pane.doc.getEmbed( "windowWidth" );
            windowWidthLabel = windowWidth.getComponent();
            windowWidthLabel.setBackground( SpeedsConverge.KLR.Air.color );
            windowWidthLabel.setOpaque( true );
    // Newton's Cradle image:
    newtonsCradleLabel = (Embed.ELabel)pane.doc.getEmbed("NewtonsCradle");
    JLabel cradleLbl = newtonsCradleLabel.getComponent();
    URL url = getClass().getResource( "newtons_cradle.gif" );
    Icon icon = new ImageIcon( url );
    cradleLbl.setIcon( icon );
        }

    /**
     * Returns both balls to their starts, gives vA empty options and the other arrows "/", and
     * hides Reset. ballB.setInitial rewrites the document, so doc must already be set.
     */
    void resetBalls() {
        ballA.place( ballA.initial );
        ballB.setInitial( (int) ballB.initial.x );      // May invoke doc.
        arrowA.setOptions( ""  );
        arrowB.setOptions( "/" );
        arrowAP.setOptions( "/" );
        arrowBP.setOptions( "/" );
        resetButton.setVisible( false );
    }

    public
    void mouseClicked( MouseEvent me ) {}

    public
    void mouseEntered( MouseEvent me ) {}

    public
    void mouseExited( MouseEvent me ) {}

    /**
     * Press point minus the center of the ball under test, kept from mousePressed so mouseDragged
     * moves B without snapping its center to the cursor.
     */
    int xOff, yOff;
    public
    void mouseMoved( MouseEvent me ) { return; }

    /**
     * Hit tests in priority order: drag tag, ball B, click tag, then ball A, each only when its
     * mode is on. The first two start a drag, the last two an animation. Offsets add origin to the
     * ball location to compare in panel pixels.
     */
    public
    void mousePressed(final MouseEvent me) {
        int ex = me.getX(), ey = me.getY();
        // First check whether ball B (or its label) is to be dragged.
        xOff = (int) (ex - (ballB.location.x + origin.x));
        yOff = (int) (ey - (ballB.location.y + origin.y));
        if( showDragMe && dragMeRect.contains( ex, ey ) ) {
            startDragging( me );

        } else if( showDragMe && Math.abs( xOff ) <= BALL_R + LIP + 1 &&
                            Math.abs( yOff ) <= BALL_R + LIP + 1 ) {
            startDragging( me );

        } else if( showClickMe && clickMeRect.contains( ex, ey ) ) {
            startSliding( me );
        } else {
            // Recomputed against A only after B's tests fail, so a drag that started above keeps
            // B's offsets.
            xOff = (int)(ex - ballA.location.x - origin.x);
            yOff = (int)(ey - ballA.location.y - origin.y);
            if( showClickMe && Math.abs( xOff ) <= BALL_R + LIP + 1 &&
                        Math.abs( yOff ) <= BALL_R + LIP + 1 ) {
                startSliding( me );
            }
            else repaint();
        }
    }

    /**
     * Removing the motion listener ends any drag. startDragging put A back at its start, so this
     * normally hides Reset again.
     */
    public
    void mouseReleased( MouseEvent me ) {
        removeMouseMotionListener( this );
        revealResetButton(); }

    // Mouse motion listener only active while the mouse is pressed.
    public
    void mouseDragged ( MouseEvent e ) {
                    // Ball cannot go past center (or stay off-center).
        int ex = e.getX(), ey = e.getY();
        // Example: a drag to ex = 400 with xOff = 3 and origin.x = 250 puts B's start at 147. The
        // max keeps it at or right of its contact point BALL_R, so its path length never goes
        // negative.
        ballB.setInitial( Math.max( ex - xOff - origin.x, BALL_R ) );
        ballB.repaint();
     }
     
     /**
      * Redraws the line, tags and contact outlines, then refreshes arrow values and ends from the
      * balls' current starts, so a dragged B is reflected on the next repaint.
      */
     public
     void paintComponent(Graphics graphics) {
        Graphics2D g = (Graphics2D)graphics.create();
        g.setRenderingHint( RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON );

        int x0 = (int) origin.x, y0 = (int) origin.y;
        int w = getWidth(), h = getHeight();
        // Width 0 marks the tag rects as unmeasured; they are sized once from TEXT_FONT with 10
        // and 4 pixels of padding.
        if( dragMeRect.width == 0 ) {
            FontRenderContext frc = g.getFontRenderContext();
            Rectangle2D dragR =
                    BounceDiagram.TEXT_FONT.getStringBounds( "drag me", frc );
            dragMeRect.width = (int) dragR.getWidth() + 10;
            dragMeRect.height = (int) dragR.getHeight() + 4;
            Rectangle2D clickR =
                    BounceDiagram.TEXT_FONT.getStringBounds( "click me",
                                    frc );
            clickMeRect.width = (int) clickR.getWidth() + 10;
            clickMeRect.height = (int) clickR.getHeight() + 4;
        }
        // Tags are centered over each ball's current position and drawn two radii above the line.
        int clickMeX = (int)(ballA.location.x + x0 - clickMeRect.width / 2),
            dragMeX = (int)(ballB.location.x + x0 - dragMeRect.width / 2),
            tagY = y0 - BALL_R * 2;

                                        // Background: entire container:
        g.setColor( SpeedsConverge.KLR.Background.color );
        g.fillRect( 0, 0, w, h );
                                        // Line which collision is along:
        g.setColor( Color.blue );
        g.drawLine( 36, y0, w - 36, y0 );
        g.drawLine( x0, y0 - 70, x0, y0 + 70 );
                                                    // Labels
        if( currentMove == null ) {
            g.setColor( Color.BLACK );
            g.setFont( BounceDiagram.TEXT_FONT );
            if( showDragMe ) g.drawString( "Drag me", dragMeX, tagY );
            if( showClickMe ) g.drawString( "Click me", clickMeX, tagY ); }

            g.setStroke( BounceDiagram.BALL_STROKE );
            g.setColor( new Color( 0x888888 ) );
            // Gray outlines mark where each ball sits at contact, just left and right of the
            // vertical center line.
            int d = BALL_R * 2;
            g.drawOval( x0 - d + LIP, y0 - d / 2, d - LIP - 1, d - LIP - 1 );
            g.drawOval( x0 + 1, y0 - d / 2, d - LIP - 1, d - LIP - 1 );
            dragMeRect.x = dragMeX - 4;
            dragMeRect.y = tagY - dragMeRect.height + 6;
            clickMeRect.x = clickMeX - 4;
            clickMeRect.y = tagY - clickMeRect.height + 6;

            // Path lengths stand for speeds because both animation phases last equally long. The
            // primed arrows swap them, A' taking B's length and B' taking A's, so 140 and 70
            // become 70 and 140.
            arrowA.setValue( ballA.len() );
            arrowB.setValue( ballB.len() );
            arrowAP.setValue( ballB.len() );
            arrowBP.setValue( ballA.len() );

            // Incoming arrows run from each start to its contact point. Outgoing ones run from the
            // contact point to the other ball's start mirrored across the center, the same end
            // points moveTo uses.
            arrowA.setEnds( (int)(ballA.initial.x + x0), y0,
                    (int)(ballA.impact.x + x0 + 4.), y0 );
            arrowB.setEnds( (int)(ballB.initial.x + x0), y0,
                    (int)(ballB.impact.x + x0 - 3.), y0 );
            arrowAP.setEnds( (int)(ballA.impact.x + x0), y0,
                            (int)(-ballB.initial.x + x0), y0 );
            arrowBP.setEnds( (int)(ballB.impact.x + x0), y0,
                            (int)(-ballA.initial.x + x0), y0 );
    }

    /**
     * Reset shows only when no animation runs and A is away from its start, that is, after a
     * finished run. setVisible is called only when the state actually changes.
     */
    void revealResetButton() {
        boolean needReset = currentMove == null &&
                            ballA.location.x != ballA.initial.x;
        if( needReset ) {
            if( ! resetButton.isVisible() )
                resetButton.setVisible( true );
        } else if( resetButton.isVisible() )
            resetButton.setVisible(false);
    }

    /**
     * Puts A back at its start first, so dragging B always begins from the pre-collision picture.
     * Drag events then arrive until mouseReleased removes the listener.
     */
    void startDragging( MouseEvent me ) {
        ballA.place( ballA.initial );
        addMouseMotionListener( this );
    }

    /**
     * Duration is the longer incoming path at 145 pixels per second. With the defaults, A's path
     * from -156 to -16 is 140 pixels and B's from 86 to 16 is 70, so 140 / 145 * 1000 gives 965
     * ms. B covers half the distance in the same time, at half the speed.
     */
    void startSliding( MouseEvent me ) {
        ingoing = true;
        int longest = (int) Math.max( Math.abs( ballA.initial.x - ballA.impact.x ),
            Math.abs( ballB.initial.x - ballB.impact.x ) );
        int elapse = (int)(longest / 145. * 1000);
        currentMove = new SpeedsConverge.Mover( this, elapse );
        currentMove.start();
        BounceDiagram.rollSound.startContinuous();
    }

    public
    void callRepaint() {
        repaint(); }

    /**
     * After the first phase, starts a second Mover of the same duration, computed the same way, so
     * outgoing speeds are again proportional to path lengths. After the second phase, it clears
     * currentMove, stops both sounds and, with primeafterbounce, applies the after-bounce arrow
     * options.
     */
    public
    void done() {
        if( ingoing ) {                 // Bounce!
            int longest = (int) Math.max( Math.abs( ballA.initial.x - ballA.impact.x ),
                Math.abs( ballB.initial.x - ballB.impact.x ) );
            int elapse = (int)(longest / 145. * 1000);
            currentMove = new SpeedsConverge.Mover( this, elapse );
            currentMove.start();
            ingoing = false;
            BounceDiagram.bouncesound.play();
        } else {                           // Finish!
            currentMove = null;
            revealResetButton();
            BounceDiagram.rollSound.stopContinuous();
            BounceDiagram.bouncesound.stop();
            if( primeafterbounce ) {
                arrowA.setOptions( "#" );
                arrowB.setOptions( "/" );
                arrowAP.setOptions("/");
                arrowBP.setOptions("#!>");}
    } }

    /**
     * Positions both balls for the current step, passing newLoc.x as the interpolation parameter.
     * In the first phase each ball moves from start to contact; in the second, from contact to the
     * other ball's mirrored start (-ballB.initial.x for A, -ballA.initial.x for B).
     */
    public
    void moveTo( SpeedsConverge.Pt newLoc ) {
        if( ingoing ) {
            SpeedsConverge.Mover.interpolate( newLoc.x, ballA.location, ballA.initial,     ballA.impact );
            SpeedsConverge.Mover.interpolate( newLoc.x, ballB.location, ballB.initial, ballB.impact );
        } else {   // Second phase -- position after collision.
            SpeedsConverge.Mover.interpolate( newLoc.x, ballA.location, ballA.impact, new Pt( -ballB.initial.x, 0 ) );
            SpeedsConverge.Mover.interpolate( newLoc.x, ballB.location, ballB.impact, new Pt( -ballA.initial.x, 0) );
    } }

    /**
     * initial is the start and impact the contact point, both relative to origin. setInitial moves
     * the start, while impact keeps the value set at construction.
     */
    class Disk extends BounceDiagram.Ball {
        Pt impact, initial;
        Disk( Pt init, Pt orig ) {
            super( orig );
            place( init );
            initial = init;
            // Following uses signum to get place of collision:
            impact = new Pt( BALL_R * (int) Math.signum(init.x), 0 );      }

        /**
         * Changes initial in place, so the Pt given to the constructor changes with it.
         */
        void setInitial( double x ) {
            place( x, 0. );
            initial.x = x; }

        double len() {                  // Length of any trajectory (+ or -).
            return Math.abs( initial.x - impact.x ); } } }
