/*
 * Draws an interactive Swing diagram of two balls, A on the left and B on the right, that roll in
 * to an impact point beside a shared centre and rebound with their horizontal components swapped
 * and their vertical components kept but pointing downward. Dragging B's start point calls
 * reflect(), which mirrors B's incoming direction onto A at a fixed length, and then
 * bounceResult(), which works out both outgoing end points and the speed texts. query() takes
 * comma-separated specs that set arrow label options and overlays. Clicking A starts a Swing Timer
 * whose ticks drive each Track through two linear Steppers: in to the impact point, then out.
 */
package com.obroria.toys;

import com.obroria.tools.IOUtils;
import com.obroria.tools.ui.Arrow;
import com.obroria.tools.ui.Embed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * The diagram panel is also the mouse listener for the right track, and it adds itself as a motion
 * listener only while B is being dragged.
 */
class BounceDiagram extends SpeedsConverge.Diagram
	implements MouseListener, MouseMotionListener
{
	/**
	 * The rolling sound plays continuously during the left ball's whole run, and the bounce sound
	 * plays once at impact; only the left track triggers either sound, so they sound once for the
	 * pair.
	 */
	static SpeedsConverge.NamedClip rollSound = new SpeedsConverge.NamedClip("freesoundeffects.com-bowling1a.wav");
	static SpeedsConverge.NamedClip bouncesound = new SpeedsConverge.NamedClip("freesoundeffects.com-Bomb+2.wav");

	static final Image BALL = IOUtils.loadImageResource(SpeedsConverge.class, "ball33T.png");
	static final int BALL_D = 33;
	static final int LIP = 2;

	static final int FRAMES_PER_SEC = 35;

	/** angle, in degrees, wrt vertical. */
	static final double INIT_ANGLE = 45;
	/** Initial distance of the left ball from its impact point */
	static final double LEFT_IN_LEN = 140;
	static final double RIGHT_IN_LEN = 240;

	static final Font MARK_FONT = new Font("SansSerif", Font.BOLD, 16);
	static final Font TEXT_FONT = new Font("SansSerif", Font.PLAIN, 14);
	static final Font LABEL_FONT = new Font("SansSerif", Font.BOLD, 14);

	static final BasicStroke BALL_STROKE = new BasicStroke(2);

	Dimension prefSize = new Dimension(500, 500);

	/**
	 * One shared point that every Track and Ball holds by reference and adds to its own
	 * coordinates; it is moved in place to the panel centre, so all of them follow without being
	 * told.
	 */
	Pt origin = new Pt(250,250);

	/** set #triangles to show triangles */
	boolean triangles;
	/** set #a to show angle a, #a! to show an angle/highlight */
	boolean nameAngle = false;
	/** if #a! then highlight angle */
	boolean highlightAngle = false;
	/** Set #click to show a click me label for left ball */
	boolean showClickMe = false;
	/** Set #drag to show a drag me label for right ball */
	boolean showDragMe = false;

	/**
	 * Hit areas for the "Drag me" and "Click me" captions; they stay empty until the first paint
	 * sizes them, and each paint then moves them to where the captions were drawn, for
	 * mousePressed to test.
	 */
	Rectangle dragMeRect = new Rectangle(0,0,0,0);
	Rectangle clickMeRect = new Rectangle(0,0,0,0);

	JButton resetButton = new JButton("Reset");

	/** Set by #primeafterbounce to reset the velocity arrow labels after the bounce */
	boolean primeafterbounce = false;

	/**
	 * Subclass adds a drawn label and an optional string label.
	 */
	static
	class LabelledArrow extends Arrow
	{
		/** Contains %.1f */
		String valFmt;
		/** shown when not showValue */
		JLabel lblNoVal;
		/** shown when showValue */
		JLabel lblWithVal;
		/** true: label is visible */
		boolean showLabel = true;
		/** true: label includes value */
		boolean showValue=false;
		/** true: give the label a highlight color */
		boolean hilit=false;


		/**
		 * The plain label and the value label are both kept so setOptions can switch between them,
		 * and the value text doubles as the format string for setValue.
		 */
		LabelledArrow(String options
			, int width
			, Color color
			, String noVal, String wVal
			)
		{
			setArrowWidth(width);
			setColor(color);
			setArrowEnds(false, true);
			overlayParent();

			lblNoVal = new JLabel(noVal);
			lblWithVal = new JLabel(wVal);
			valFmt = wVal;

			setOptions(options);
		}

		/**
		 * Each option is one character found anywhere in the string: "-" hides the label, "#"
		 * picks the value label, "!" highlights it, ">" puts it on the right, and "/" hides the
		 * whole arrow. For example "#>" shows the visible arrow with its value label on the right,
		 * not highlighted.
		 */
		void setOptions(String opts)
		{
			showLabel = !opts.contains("-");
			showValue = lblWithVal!=null && opts.contains("#");
			hilit = opts.contains("!");
			setLabelOnLeft(!opts.contains(">"));

			if (opts.contains("/"))
			{
				setVisible(false);
				return;
			}

			setVisible(true);
			JLabel lbl;
			if (!showLabel)
				lbl = null;
			else if (!showValue)
				lbl = lblNoVal;
			else
				lbl = lblWithVal;

			if (lbl!=null)
			{
				if (hilit)
				{
					lbl.setBackground(SpeedsConverge.KLR.LabelHighlight.color);
					lbl.setOpaque(true);
				}
				else
				{
					lbl.setBackground(null);
					lbl.setOpaque(false);
				}
			}
			setLabel(lbl);

		}

		/**
		 * Only the value label changes; if the format has no %.1f the text stays as it is.
		 */
		void setValue(double v)
		{
			lblWithVal.setText(String.format(valFmt, v));
		}

		void setEnds(int x0, int y0, int x1, int y1)
		{
			setTail(x0, y0);
			setHead(x1, y1);
		}
	}

	/**
	 * Registering the arrow under its name is what lets query find it by the letters at the start
	 * of a spec.
	 */
	LabelledArrow makeLabelledArrow(String name, String opts, int wid, Color col
		, String noValHTML, String wValHTML)
	{
		LabelledArrow val = new LabelledArrow(opts, wid, col, noValHTML, wValHTML);
		arrows.put(name, val);
		return val;
	}

	/**
	 * Field initialisers run in textual order, so this map must stay above the arrow fields, whose
	 * makeLabelledArrow calls put into it.
	 */
	HashMap<String, LabelledArrow> arrows = new HashMap<>();

	/**
	 * Track for one ball: its starting point, impact point and final point,
	 * with the ball and its incoming and outgoing arrows.
	 */
	class Track extends JLayeredPane
	{
		/** diagram origin */
		Pt origin;
		/** starting point, relative to origin */
		Pt initial = new Pt(0,0);
		/** impact point, relative to origin */
		Pt impact = new Pt(0,0);
		/** final point, relative to origin */
		Pt last = new Pt(0,0);

		/** arrows for incoming motion */
		LabelledArrow ingo;
		/** arrows for outgoing motion */
		LabelledArrow outgo;

		Ball ball;
		/** true for the left track */
		boolean isLeft;

		/**
		 * Reads the outer velocity arrows va, vb, vpa and vpb, so each Track must be built after
		 * them; the arrows go on layer 20 and the ball on layer 50, so the ball paints over its
		 * arrows.
		 */
		Track(Pt orig, int homeX, int homeY, boolean left)
		{
			this.origin = orig;
			this.isLeft = left;
			setLayout(null);

			String name = isLeft ? "A" : "B";
			ball = new Ball(origin);

			impact = new Pt(homeX, homeY);

			this.ingo = left ? va : vb;
			this.outgo = left ? vpa : vpb;

			add(outgo, new Integer(20));

			add(ingo, new Integer(20));

			add(ball, new Integer(50));
		}

		/** Set the caption on the ball */
		void setMark(String s)
		{
			ball.setMark(s);
		}

		/**
		 * Track points are relative to the origin, so the origin is added here to give panel pixel
		 * ends: the incoming arrow runs from initial to impact, and the outgoing one from impact
		 * to last.
		 */
		void relocateArrows()
		{
			ingo.setEnds(
				(int)(initial.x+origin.x), (int)(initial.y+origin.y), (int)(impact.x+origin.x), (int)(impact.y+origin.y));
			outgo.setEnds(
				(int)(impact.x+origin.x), (int)(impact.y+origin.y), (int)(last.x+origin.x), (int)(last.y+origin.y));
		}

		void setInitial(double x, double y)
		{
			initial.setLocation(x, y);
			ball.place(x, y);
			relocateArrows();
		}

		void setLast(double x, double y)
		{
			last.setLocation(x, y);
			relocateArrows();
		}

		double inLen()
		{
			return impact.distance(initial);
		}

		double outLen()
		{
			return impact.distance(last);
		}

		String momBkgd(boolean isin)
		{
			return "style='background-color:"
				+ (isin ? SpeedsConverge.KLR.InField.html : SpeedsConverge.KLR.OutField.html) + "'";
		}

		/**
		 * Every child is stretched over the whole track, so the arrows and the ball draw in the
		 * same panel-wide, origin-offset coordinates as the track itself.
		 */
		public void setBounds(int x, int y, int w, int h)
		{
			super.setBounds(x, y, w, h);
			for (Component kid:getComponents())
			{
				kid.setBounds(0, 0, w, h);
			}
			relocateArrows();
			repaint();
		}

		public void setVisible(boolean viz)
		{
			super.setVisible(viz);
		}

		/**
		 * Moves one ball in a straight line between two points over a fixed wall-clock interval,
		 * so the speed on screen does not depend on how regularly the timer fires.
		 */
		class Stepper
		{
			Ball subject;
			Pt start;
			Pt end;
			long startT;
			long endT;

			Stepper(Ball sub,  Pt st, long stT, Pt nd, long ndT)
			{
				subject = sub;
				start = st;
				startT = stT;
				end = nd;
				endT = ndT;
			}

			/**
			 * true if more steps remain.
			 */
			boolean step()
			{
				long now = SpeedsConverge.msec();
				// tau is the elapsed share of the interval, capped at 1, so a late tick lands the
				// ball exactly on the end point instead of overshooting it.
				double tau = Math.min(1.0, 1.0*(now-startT)/(endT-startT));
				subject.callRepaint();
				double xnew = start.x + tau*(end.x-start.x);
				double ynew = start.y + tau*(end.y-start.y);
				subject.place(xnew, ynew);
				subject.callRepaint();

				return now<endT;
			}
		}

		Stepper[] guide = new Stepper[2];
		int guideIndex;
		int guideCount;

		/**
		 * Both phases take travelTime milliseconds and phase 1 starts exactly when phase 0 ends;
		 * the caller gives both tracks the same travelTime, so both balls reach the impact point
		 * together.
		 */
		void startBounce(int travelTime)
		{
			long now = SpeedsConverge.msec();
			// phase 0: initial -> impact
			guide[0] = new Stepper(ball, initial, now, impact, now+travelTime);

			// phase 1: impact -> last
			guide[1] = new Stepper(ball, impact, now+travelTime
				, last, now+2*travelTime);

			guideIndex = 0;
			guideCount = 2;

			if (isLeft)
				rollSound.startContinuous();
		}

		/**
		 * Returns true while this track still needs ticks; a finished phase 0 moves on to phase 1
		 * and rings the bounce sound.
		 */
		boolean bounceStep()
		{
			if (guideIndex>=guideCount)
				return false;

			if (guide[guideIndex].step())
				return true;

			switch (guideIndex)
			{
			case 0:
				guideIndex++;
				if (isLeft)
					bouncesound.play();
				return true;

			case 1:
				if (isLeft)
				{
					rollSound.stopContinuous();
					bouncesound.stop();
				}
				return false;

			default:
				return false;
			}
		}

		@Override
		protected void paintComponent(Graphics g)
		{
			// Works on a copy of the graphics, translated to the origin, so the track's relative
			// points can be drawn directly.
			Graphics2D g2 = (Graphics2D)((Graphics2D)g).create();
			g2.translate(origin.getIx(), origin.getIy());
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setStroke(BALL_STROKE);
			// Grey circles mark the start and impact positions, and a circle in the outbound
			// colour marks the final position.
			g2.setColor(new Color(0x888888));
			g2.drawOval(initial.getIx()-16, initial.getIy()-16, 30, 30);
			g2.drawOval(impact.getIx()-16, impact.getIy()-16, 30, 30);
			g2.setColor(isLeft ? SpeedsConverge.KLR.OutboundL.color : SpeedsConverge.KLR.OutboundR.color);
			g2.drawOval(last.getIx()-16, last.getIy()-16, 30, 30);
			if (nameAngle)
			{
				double x = initial.x-impact.x;
				double y = initial.y-impact.y;
				double dang = Math.atan2(y, x);
				int ang = (int)Math.toDegrees(dang);
				int r = 23;
				// The ball's side is chosen by the sign of the start x. With the default start,
				// A's start minus impact is (-93.9,-103.7), atan2 gives about -132 degrees, and
				// the arc starts at 180 with extent -48, so it spans the 48 degrees between the
				// horizontal and the incoming line.
				if (initial.getIx()<0)
				{
					if (highlightAngle)
					{
						g2.setColor(SpeedsConverge.KLR.LabelHighTran.color);
						g2.fillRect(-16-r-10, -r, r-4, r);
					}
					g2.setColor(Color.red);
					g2.drawArc(-16-r, 0-r, 2*r, 2*r, 180, -180-ang);
					g2.drawString("a", -16-r-7, -7);
				}
				else
				{
					// For B, (153.7,-169.7) gives about -47 degrees, so the arc starts at 0 with
					// extent 47 and is centred on the right impact point at (16,0).
					if (highlightAngle)
					{
						g2.setColor(SpeedsConverge.KLR.LabelHighTran.color);
						g2.fillRect(31, -r, r-4, r);
					}
					g2.setColor(Color.red);
					g2.drawArc(16-r, 0-r, 2*r, 2*r, 0, -ang);
					g2.drawString("a", 16+r, -7);
				}
			}
		}
	}
	/** Draws a ball image with an optional caption.
	 */
	static
	class Ball extends JPanel
	{
		String mark = null;

		String getMark() { return mark; }

		void setMark(String m) { mark = m; }

		Pt location = new Pt();

		Pt origin;

		Ball(Pt o)
		{
			origin = o;
			setLayout(null);
			setOpaque(false);
		}

		public void place(Pt newLoc)
		{
			place(newLoc.x, newLoc.y);
		}

		/**
		 * Moves under 0.01 on both axes are ignored.
		 */
		public void place(double x, double y)
		{
			if (isClose(location.x, x) && isClose(location.y, y))
				return;
			location.x = x;
			location.y = y;
		}

		@Override
		protected void paintComponent(Graphics g)
		{
			// The image is centred on the ball's position plus the origin, and the caption is
			// drawn at a fixed offset inside it.
			int x = (int)(location.x+origin.x);
			int y = (int)(location.y+origin.y);

			g.drawImage(BALL, x-BALL_D/2-1, y-BALL_D/2-1, this);
			if (mark!=null)
			{
				g.setColor(Color.WHITE);
				g.setFont(MARK_FONT);
				g.drawString(mark, x-BALL_D/2+11, y-BALL_D/2+22);
			}
		}

		void callRepaint()
		{
			repaint();
		}

		@Override
		public String toString()
		{
			return ""+location;
		}
	}

	/** x and y component arrows. */
	LabelledArrow xa = makeLabelledArrow("xa", "", 1, Color.red
		, "<html>x<sub>A</sub></html>"
		,"<html>x<sub>A</sub></html>"
		);
	LabelledArrow xb = makeLabelledArrow("xb", ">", 1, Color.red
		, "<html>x<sub>B</sub></html>"
		, "<html>x<sub>B</sub></html>"
		);
	LabelledArrow xpa = makeLabelledArrow("xpa", "", 1, Color.red
		, "<html>x&thinsp;'<sub>A</sub>"
		, "<html>x&thinsp;'<sub>A</sub>=x<sub><i><b><font color='red'>B</font></b></i></sub></html>"
		);
	LabelledArrow xpb = makeLabelledArrow("xpb", ">", 1, Color.red
		, "<html>x&thinsp;'<sub>B</sub>"
		, "<html>x&thinsp;'<sub>B</sub>=x<sub><i><b><font color='red'>A</font></b></i></sub></html>"
		);
	LabelledArrow ya = makeLabelledArrow("ya", ">", 1, Color.red
		, "<html>y<sub>A</sub></html>"
		, "<html>y<sub>A</sub></html>"
		);
	LabelledArrow yb = makeLabelledArrow("yb", "", 1, Color.red
		, "<html>y<sub>B</sub></html>"
		, "<html>y<sub>B</sub></html>"
		);
	LabelledArrow ypa = makeLabelledArrow("ypa", ">", 1, Color.red
		, "<html>y&thinsp;'<sub>A</sub>"
		, "<html>y&thinsp;'<sub>A</sub>=y<sub>A</sub></html>"
		);
	LabelledArrow ypb = makeLabelledArrow("ypb", "", 1, Color.red
		, "<html>y&thinsp;'<sub>B</sub>"
		, "<html>y&thinsp;'<sub>B</sub>=y<sub>B</sub></html>"
		);
	/**
	 * The %.1f in the value label is filled by setValue with the length of the track leg in
	 * pixels.
	 */
	LabelledArrow va = makeLabelledArrow("va", ">", 2, SpeedsConverge.KLR.InboundL.color
		, "<html>v<sub>A</sub></html>"
		, "<html>v<sub>A</sub>=<font class='labelvalue'>%.1f</font></html>"
		);
	LabelledArrow vb = makeLabelledArrow("vb", "", 2, SpeedsConverge.KLR.InboundR.color
		, "<html>v<sub>B</sub></html>"
		, "<html>v<sub>B</sub>=<font class='labelvalue'>%.1f</font></html>"
		);
	LabelledArrow vpa = makeLabelledArrow("vpa", ">", 2, SpeedsConverge.KLR.OutboundL.color
		, "<html>v&thinsp;'<sub>A</sub></html>"
		, "<html>v&thinsp;'<sub>A</sub>=<font class='labelpvalue'>%.1f</font></html>"
		);
	LabelledArrow vpb = makeLabelledArrow("vpb", "", 2, SpeedsConverge.KLR.OutboundR.color
		, "<html>v&thinsp;'<sub>B</sub></html>"
		, "<html>v&thinsp;'<sub>B</sub>=<font class='labelpvalue'>%.1f</font></html>"
		);

	// declared after the velocity arrows, which the tracks use
	final Track left = new Track(origin, -BALL_D/2, 0, true);
	/**
	 * BALL_D/2 is 16 by integer division, so the impact points sit at (-16,0) and (16,0) around
	 * the origin, one ball width apart.
	 */
	final Track right = new Track(origin, BALL_D/2, 0, false);

	/**
	 * The Timer is not running until start(). The 1000/FRAMES_PER_SEC delay gives about 28 ms per
	 * frame, and the zero initial delay takes the first step at once.
	 */
	Timer animator = new Timer(1000/FRAMES_PER_SEC, e->doBounceStep());
	{
		animator.stop();
		animator.setDelay(1000/FRAMES_PER_SEC);
		animator.setInitialDelay(0);
	}

	/**
	 * Offset of the press from the grabbed ball's centre, so a drag moves the ball without jumping
	 * it under the cursor.
	 */
	int xOff;
	int yOff;

	/** Format with one digit after the decimal point. */
	public static String fmt1(double d)
	{
		return String.format("%.1f", d);
	}

	/**
	 * Splits a spec into the leading lowercase letters and everything after them; "va#!" gives
	 * arrow "va" with options "#!", while "a!" gives "a", which is not an arrow, so it falls
	 * through to the keyword switch.
	 */
	static final Pattern ARROW_PAT = Pattern.compile("([a-z]+)(.*)");

	BounceDiagram()
	{
		setLayout(null);

		resetButton.addActionListener(e->resetBalls());
		resetButton.setVisible(false);
		add(resetButton);

		// At 45 degrees and length 240, B starts at about (169.7,-169.7), up and to the right of
		// its impact point.
		double xInit = RIGHT_IN_LEN*Math.sin(Math.toRadians(INIT_ANGLE));
		double yInit = RIGHT_IN_LEN*Math.cos(Math.toRadians(INIT_ANGLE));

		left.setMark("A");
		left.setName("left");
		add(left);

		right.setMark("B");
		right.setName("right");
		right.addMouseListener(this);
		right.setInitial(xInit, -yInit);
		add(right);

		add(xa); add(ya);
		add(xb); add(yb);
		add(xpa); add(ypa);
		add(xpb); add(ypb);

		// reflect must come before bounceResult, because the outgoing points depend on A's start,
		// which reflect derives from B's.
		reflect();
		bounceResult();
	}

	@Override
	String query(String q)
	{
		// Every call first clears the overlay flags, recentres the origin and resets the balls, so
		// a spec only has to name what it turns on; arrows other than the four velocity ones keep
		// options from earlier queries.
		String specs[] = q.split(",");

		showClickMe = false; showDragMe = false;
		triangles = false; nameAngle = false;
		primeafterbounce = false;
		origin.setLocation(getWidth()/2, getHeight()/2);
		resetBalls();

		for (String s:specs)
		{
			Matcher m = ARROW_PAT.matcher(s);
			LabelledArrow ar;
			if (m.matches() && (ar=arrows.get(m.group(1)))!=null)
			{
				String opts = m.group(2);
				ar.setOptions(opts);
				continue;
			}
			switch(s)
			{
			case "click":
				showClickMe = true;
				break;
			case "drag":
				showDragMe = true;
				break;
			case "triangles":
				triangles = true;
				break;
			case "a":
				nameAngle = true;
				highlightAngle = false;
				break;
			case "a!":
				nameAngle = true;
				highlightAngle = true;
				break;
			case "primeafterbounce":
				primeafterbounce = true;
				break;
			default:
				System.out.println("Illegal query "+s+" for " +getClass().getSimpleName());
				break;
			}

		}
		// The speed labels and arrow ends are refreshed after the options have been applied,
		// because setOptions may have swapped which label each arrow shows.
		setTrackLabels();
		right.relocateArrows();
		left.relocateArrows();
		repaint();
		return null;
	}

	public void setBounds(int x, int y, int w, int h)
	{
		// Skipping unchanged bounds avoids re-laying out the tracks and recentring the origin on
		// every layout pass.
		if (x==getX() && y==getY() && w==getWidth() && h==getHeight())
		{
			return;
		}
		super.setBounds(x, y, w, h);
		origin.move(w/2., h/2.);
		left.setBounds(0, 0, w, h);
		right.setBounds(0, 0, w, h);

		Dimension rbDim = resetButton.getPreferredSize();
		int rbw = rbDim.width;
		int rbh = rbDim.height;
		// The reset button is centred horizontally, 72 pixels above the bottom edge.
		resetButton.setBounds(w/2-rbw/2, h-72, rbw, rbh);
	}

	/**
	 * Puts both balls back on their start points without changing the tracks, hides the reset
	 * button and sets the velocity arrows back to value labels, with A's labels on the right.
	 */
	void resetBalls()
	{
		// move the balls
		left.ball.place(left.initial);
		// setInitial with the current values is used for its side effects: it places the ball and
		// relocates the arrows.
		right.setInitial(right.initial.x, right.initial.y);
		resetButton.setVisible(false);
		va.setOptions("#>");
		vb.setOptions("#");
		vpa.setOptions("#>");
		vpb.setOptions("#");

		repaint();
	}

	/**
	 * Each speed shown is the pixel length of the matching track leg.
	 */
	void setTrackLabels()
	{
		// Set the speeds in HTML/JLabels
		va.setValue(left.inLen());
		vpa.setValue(left.outLen());
		vb.setValue(right.inLen());
		vpb.setValue(right.outLen());
	}

	@Override
	public void setPane(SpeedsConverge.DocPane pane)
	{
		super.setPane(pane);
		Color inKlr = SpeedsConverge.KLR.InField.color;
		Color outKlr = SpeedsConverge.KLR.OutField.color;
		leftInField = getEmbeddedLabel(pane, "leftInboundMom", inKlr);
		rightInField = getEmbeddedLabel(pane, "rightInboundMom", inKlr);
		leftOutField = getEmbeddedLabel(pane, "leftOutboundMom", outKlr);
		rightOutField = getEmbeddedLabel(pane, "rightOutboundMom", outKlr);
		bounceResult();
	}

	Embed.ELabel leftInField = null;
	Embed.ELabel rightInField;
	Embed.ELabel leftOutField;
	Embed.ELabel rightOutField;

	/**
	 * Looks up the named embedded label in the pane's document and gives it an opaque background
	 * in the given colour.
	 */
	Embed.ELabel getEmbeddedLabel(SpeedsConverge.DocPane pane, String nm, Color hue)
	{
		Embed.ELabel val =  (Embed.ELabel)pane.doc.getEmbed(nm);
		JLabel lbl = val.getComponent();
		lbl.setOpaque(true);
		lbl.setBackground(hue);
		return val;
	}

	/**
	 * call this if  the right initial point moves. It recalculates
	 * the left track initial point to match.
	 */
	void reflect()
	{
		// scale so the left incoming leg is LEFT_IN_LEN long
		double mul = LEFT_IN_LEN/right.initial.distance(right.impact);
		// Uses B's incoming offset from its impact point, scaled so A's incoming leg is
		// LEFT_IN_LEN long.
		double rinH = right.initial.x-right.impact.x;
		double rinV = right.initial.y-right.impact.y;

		// Mirrors horizontally and keeps the vertical. With B's offset (153.7,-169.7), of length
		// 229, mul is 0.611, so A starts at (-93.9-16, -103.7), which is (-109.9,-103.7).
		left.setInitial(-rinH*mul+left.impact.x, rinV*mul+left.impact.y);
		left.relocateArrows();
		right.relocateArrows();
	}

	/**
	 * Scratch points reused on each call; leftInRt and rightInRt hold the right-angle corners
	 * below each starting point.
	 */
	Pt leftInRt = new Pt();
	Pt leftOutRt = new Pt();
	Pt rightInRt = new Pt();
	Pt rightOutRt = new Pt();

	/**
	 * call this if either of the balls or the track lengths change.
	 * We simulate the bounce, then display the results.
	 * It doesn't call repaint(); the caller is assumed to do that.
	 */
	void bounceResult()
	{
		// right-angle corners below each incoming starting point
		leftInRt.move(left.initial.x, left.impact.y);
		rightInRt.move(right.initial.x, right.impact.y);

		// Horizontal parts are swapped and vertical parts kept but sent downward. A ends at x =
		// -16-153.7 = -169.7 and y = 103.7, and B ends at x = 16+93.9 = 109.9 and y = 169.7.
		double xt = left.impact.x-rightInRt.distance(right.impact);
		double yt = leftInRt.y+leftInRt.distance(left.initial);
		left.setLast(xt, yt);

		xt = right.impact.x+leftInRt.distance(left.impact);
		yt = rightInRt.y+rightInRt.distance(right.initial);
		right.setLast(xt, yt);

		// The document fields exist only after setPane, so the constructor's call computes the end
		// points alone.
		if (leftInField!=null)
		{
			double vLen[] = {0,0,0,0};
			vLen[0] = left.inLen();
			vLen[1] = left.outLen();
			vLen[2] = right.outLen();
			vLen[3] = right.inLen();
			String vS[] = {"", "", "", ""};
			for (int i=0; i<4; i++)
			{
				vS[i] = fmt1(vLen[i]);
			}

			setTrackLabels();
			// The swaps put the smaller incoming and outgoing speeds in the left fields and the
			// larger in the right ones. The defaults, 140.0 against 229.0 and 185.4 against 193.9,
			// need no swap.
			if (vLen[0]>=vLen[3])
			{
				String t = vS[0]; vS[0] = vS[3]; vS[3] = t;
			}
			if (vLen[1]>=vLen[2])
			{
				String t = vS[1]; vS[1] = vS[2]; vS[2] = t;
			}
			leftInField.getComponent().setText(vS[0]);
			rightInField.getComponent().setText(vS[3]);
			leftOutField.getComponent().setText(vS[1]);
			rightOutField.getComponent().setText(vS[2]);
		}
	}

//	MouseListener
	public void mouseClicked(MouseEvent e)
	{}

	public void mouseEntered(MouseEvent e)
	{}

	public void mouseExited(MouseEvent e)
	{}

//	MouseMotionListener
	public void mouseMoved(MouseEvent e)
	{}

	public void mousePressed(MouseEvent me)
	{
		// Event coordinates are in the right track's frame, which matches the panel's because the
		// tracks sit at 0,0.
		int ex = me.getX();
		int ey = me.getY();
		xOff = (int)(ex-(right.ball.location.x+origin.x));
		yOff = (int)(ey-(right.ball.location.y+origin.y));

		if (showDragMe && dragMeRect.contains(ex, ey))
		{
			right.addMouseMotionListener(this);
			return;
		}
		// A press counts on a ball if it lands within a square of BALL_D/2+3, which is 19 pixels,
		// of the ball's centre on each axis; B is tested before A.
		if (showDragMe && Math.abs(xOff)<=BALL_D/2+3&&Math.abs(yOff)<=BALL_D/2+3)
		{
			right.addMouseMotionListener(this);
			return;
		}
		// A's offsets replace B's, but only a bounce follows, and a bounce does not read them.
		xOff = (int)(ex-left.ball.location.x-origin.x);
		yOff = (int)(ey-left.ball.location.y-origin.y);

		if (showClickMe && clickMeRect.contains(ex, ey))
		{
			startBounce();
			return;
		}

		if (showClickMe && Math.abs(xOff)<=BALL_D/2+3&&Math.abs(yOff)<=BALL_D/2+3)
		{
			startBounce();
			return;
		}
	}

	/**
	 * Stops the drag by removing the motion listener that the press added.
	 */
	public void mouseReleased(MouseEvent e)
	{
		right.removeMouseMotionListener(this);
	}

	public void mouseDragged(MouseEvent e)
	{
		// The event is converted to origin-relative coordinates before the grab offset is taken
		// off.
		int ex = e.getX()-origin.getIx();
		int ey = e.getY()-origin.getIy();

		// x is kept at 17 or more and y at 0 or less, so B stays above the line and right of its
		// impact point (16,0); the distance is then never zero, and reflect never divides by zero.
		right.setInitial(Math.max(ex-xOff, BALL_D/2+1)
			, Math.min(ey-yOff, 0));

		reflect();
		bounceResult();

		repaint();
	}

	@Override
	public void paintComponent(Graphics inG)
	{
		Graphics2D g = (Graphics2D)inG.create();
		int x0 = (int)origin.x;
		int y0 = (int)origin.y;

		g.setColor(SpeedsConverge.KLR.Background.color);
		g.fillRect(0, 0, getWidth(), getHeight());

		// vertical and horizontal lines
		g.setColor(Color.blue);
		g.drawLine(x0-100, y0, x0+100, y0);
		g.drawLine(x0-1, y0-100, x0-1, y0+100);

		// The component arrows are repositioned on every paint from the current track points:
		// incoming ones 3 pixels above the horizontal line and outgoing ones 3 pixels below it.
		xa.setEnds(left.initial.getIx()+x0, y0-3, -BALL_D/2+x0, y0-3);
		ya.setEnds(left.initial.getIx()+x0, left.initial.getIy()+y0, left.initial.getIx()+x0, y0);
		xpa.setEnds(-BALL_D/2+x0, y0+3, left.last.getIx()+x0, y0+3);
		ypa.setEnds(left.last.getIx()+x0, y0, left.last.getIx()+x0, left.last.getIy()+y0);
		xb.setEnds(right.initial.getIx()+x0, y0-3, BALL_D/2+x0, y0-3);
		yb.setEnds(right.initial.getIx()+x0, right.initial.getIy()+y0, right.initial.getIx()+x0, y0);
		xpb.setEnds(BALL_D/2+x0, y0+3, right.last.getIx()+x0, y0+3);
		ypb.setEnds(right.last.getIx()+x0, y0, right.last.getIx()+x0, right.last.getIy()+y0);

		// Each triangle fills the right triangle between a start or end point and its x and y
		// component arrows.
		if (triangles)
		{
			g.setColor(SpeedsConverge.KLR.InboundLarea.color);
			g.fillPolygon(new int[] {left.initial.getIx()+x0, -BALL_D/2+x0
					, left.initial.getIx()+x0}
				, new int[] {left.initial.getIy()+y0, y0-3, y0-3}
				, 3
				);
			g.setColor(SpeedsConverge.KLR.InboundRarea.color);
			g.fillPolygon(new int[] {right.initial.getIx()+x0, BALL_D/2+x0
					, right.initial.getIx()+x0}
				, new int[] {right.initial.getIy()+y0, y0-3, y0-3}
				, 3
				);
			g.setColor(SpeedsConverge.KLR.OutboundLarea.color);
			g.fillPolygon(new int[] {left.last.getIx()+x0, -BALL_D/2+x0
					, left.last.getIx()+x0}
				, new int[] {left.last.getIy()+y0, y0+3, y0+3}
				, 3
				);
			g.setColor(SpeedsConverge.KLR.OutboundRarea.color);
			g.fillPolygon(new int[] {right.last.getIx()+x0, BALL_D/2+x0
					, right.last.getIx()+x0}
				, new int[] {right.last.getIy()+y0, y0+3, y0+3}
				, 3
				);
		}

		// The caption boxes are measured once, on the first paint, because that needs a font
		// render context; 10 pixels of width and 4 of height are added as padding.
		if (dragMeRect.width==0)
		{
			FontRenderContext frc = g.getFontRenderContext();
			Rectangle2D dragR = TEXT_FONT.getStringBounds("drag me", frc);
			dragMeRect.width = (int)dragR.getWidth()+10;
			dragMeRect.height = (int)dragR.getHeight()+4;

			Rectangle2D clickR = TEXT_FONT.getStringBounds("click me", frc);
			clickMeRect.width = (int)clickR.getWidth()+10;
			clickMeRect.height = (int)clickR.getHeight()+4;
		}

		// Each caption sits centred above its ball, with its baseline 8.25 pixels above the top of
		// the ball image.
		int clickMeX =(int)( left.ball.location.x+x0-clickMeRect.width/2 );
		int clickMeY = (int)(left.ball.location.y+y0-BALL_D/2.-8.25);
		int dragMeX = (int)(right.ball.location.x+x0-dragMeRect.width/2);
		int dragMeY  =(int)(right.ball.location.y+y0-BALL_D/2.-8.25);

		// Captions are hidden while the animation runs, but the hit boxes below are still updated.
		if (!animator.isRunning())
		{
			g.setColor(Color.BLACK);
			g.setFont(TEXT_FONT);

			if (showDragMe)
				g.drawString("Drag me", dragMeX, dragMeY);
			if (showClickMe)
				g.drawString("Click me", clickMeX, clickMeY);
		}

		dragMeRect.x = dragMeX-4;
		dragMeRect.y = dragMeY-dragMeRect.height+6;
		clickMeRect.x = clickMeX-4;
		clickMeRect.y = clickMeY-clickMeRect.height+6;
	}

	// speed is 145 units per second
	void startBounce()
	{
		// Both balls share one duration, based on the longer incoming leg at 145 pixels a second;
		// the default 229-pixel leg gives 1579 ms for each phase, so A, on its 140-pixel leg,
		// moves more slowly.
		int travelTime = (int)(Math.max(left.inLen(), right.inLen())/145.*1000.0);
		left.startBounce(travelTime);
		right.startBounce(travelTime);
		animator.start();
	}

	void doBounceStep()
	{
		// Both tracks are stepped on every tick, and the timer stops only when neither has steps
		// left.
		boolean leftGoing = left.bounceStep();
		boolean rightGoing = right.bounceStep();
		if (!leftGoing && !rightGoing)
		{
			animator.stop();

			resetButton.setEnabled(true);
			resetButton.setVisible(true);
			// With primeafterbounce set, the velocity arrows go back to value labels once the
			// motion ends.
			if (primeafterbounce)
			{
				va.setOptions("#>");
				vb.setOptions("#");
				vpa.setOptions("#>");
				vpb.setOptions("#");
			}
		}
	}

	/**
	 * Used by Ball.place as its 0.01 tolerance.
	 */
	public static boolean isClose(double a, double b)
	{
		return Math.abs(a-b)<0.01;
	}

	/**
	 * Adds constructors from no arguments, from doubles, from the base point and from an AWT
	 * Point.
	 */
	static
	class Pt extends SpeedsConverge.Pt
	{
		Pt() { super(0,0); }
		Pt(double x, double y) { super(x, y);}
		Pt(SpeedsConverge.Pt pt) { super(pt);}
		public Pt(Point p) { this(p.x, p.y); }
	}

}
