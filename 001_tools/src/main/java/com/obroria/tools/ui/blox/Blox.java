package com.obroria.tools.ui.blox;

import java.awt.AWTError;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Toolkit;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InaccessibleObjectException;
import java.lang.reflect.InvocationTargetException;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/** A container that lays out components in a horizontal or vertical array
  * using a BloxLayout.
  *
  * The factory methods create transparent (not opaque) Blox objects.
  * Glue, struts, and notes are provided to adjust the layout; notes
  * configure their parent Blox when they are added to it.
  *
  * */

public class Blox extends JPanel {
    /**
     * Computed once at class load. In a headless environment getScreenResolution throws, and the
     * class cannot initialize.
     */
    public static final double PIXELS_PER_POINT
                    = Toolkit.getDefaultToolkit().getScreenResolution() / 72.0;
    public static int pointsToPixels(double points) {
    	// Truncates toward zero. At 96 dpi the factor is 96/72 = 1.333, so 10 points give 13
    	// pixels.
    	return (int) (points * PIXELS_PER_POINT);
    }
    public static double pixelsToPoints(int pixels) {
        return pixels / PIXELS_PER_POINT;
    }
    /** Standard constructor
      *
      */
   public Blox(int axis){
        // The layout needs this as its target, which cannot be passed to the super constructor. So
        // the panel starts with no layout and gets one in the next step.
        super(null);
        super.setLayout(new BloxLayout(this,axis));
    }

   
   /** Constructor that forces an axis and component direction.
    *
    */
  public Blox(boolean ltr, boolean hor) {
       super(null);
       super.setLayout(new BloxLayout(this,ltr,hor));
   }
  public Blox(int axis,PrintStream dbg) {
       super(null);
       // local copy so the layout's own dbg field does not shadow the argument
       final PrintStream debugStream=dbg;
       // The instance initializer of this anonymous subclass runs right after the BloxLayout
       // constructor, so the stream is set before the layout is installed.
       super.setLayout(new BloxLayout(this,axis) {{setDebugPrintStream(debugStream);}});
   }
   /** Alternate constructor for a horizontal Blox.
    * It creates a left-to-right horizontal Blox, then makes it transparent.
    */
    public static Blox createHorizontalBlox() {
       Blox val=new Blox(true,true);
       return val.setTransparent();
    }
    /** Alternate constructor for a vertical Blox.
     * It simply sets the axis to vertical, then makes the Blox transparent.
     */
   public static Blox createVerticalBlox() {
        Blox val=new Blox(BoxLayout.Y_AXIS);
        return val.setTransparent();
    }
    public static Blox createHorizontalBlox(Component... c) {
        Blox val=new Blox(BoxLayout.X_AXIS).setTransparent();
        return val.addMany(c);
    }
    public static Blox createVerticalBlox(Component... c) {
        Blox val=new Blox(BoxLayout.Y_AXIS).setTransparent();
        return val.addMany(c);
    }
    public Blox addMany(Component... c) {
        // null entries are skipped. Notes take effect in argument order, so a later note overrides
        // an earlier one.
        for(Component comp : c) if(comp!=null) add(comp);
        return this;
    }
    public Blox setTransparent() {setOpaque(false); return this;}
    public Blox setOpaque() {setOpaque(true); return this;}
    //-------------------------------------------------------------------------
    // Notes decide for themselves whether they are added.  Only a BloxLayout
    // (or a subclass of it) may be installed as the layout manager.
    //-------------------------------------------------------------------------

    @Override
    protected void addImpl(Component comp, Object constraints, int index) {
        // A note configures the parent in wantAdd. When it returns false the note never becomes a
        // child and the add is silently dropped.
        if(comp instanceof Note) {
            if(!((Note) comp).wantAdd(this, index)) return;
            }
        super.addImpl(comp, constraints, index);
     }

    @Override
    public void setLayout(LayoutManager lm) {
       // null is accepted; getBaseline then returns -1.
       if(lm==null || lm instanceof BloxLayout) super.setLayout(lm);
       else throw new AWTError("proposed layout manager is not a "
                                                  +"subclass of BloxLayout");
    }
    /** Get the vertical baseline of this object.
      *
    * @param width ignored and not used.
    * @param height the containers actual height.
      *
    * @return the baseline calculated by the layout, or -1 if there is
    *         no BloxLayout.
     */
    @Override
    public int getBaseline(int width, int height) {
        LayoutManager lm=getLayout();
        if(lm!=null && lm instanceof BloxLayout) {
            return ((BloxLayout) lm).getBaseline(height);
        }
        return -1;
    }
    //-------------------------------------------------------------------------
    // If the component has a UI, allow the UI to paint the component.
    // Otherwise paint manually if opaque is true.
    //-------------------------------------------------------------------------

    @Override
    protected void paintComponent(Graphics g) {
        // Without a UI delegate, only an opaque Blox fills its background; a transparent one
        // paints nothing.
        if (ui != null) super.paintComponent(g);
        else if (isOpaque()) {g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());}
    }
    /** A no-operation component.
      *
    * This object has a minimum, preferred, and maximum geometry
    * as expected for a component, but it doesn't paint anything
    * unless it is opaque.  Sizes that are not set default to zero.
    */
    public static class Filler extends JComponent
                                implements Accessible {
        public static Filler create(Dimension min, Dimension pref, Dimension max) {
            return (new Filler()).changeShape(min,pref,max);
        }
        /**
         * revalidate makes the parent lay out again with the new sizes.
         */
        public Filler changeShape(Dimension min, Dimension pref, Dimension max) {
            setMinimumSize(min);
            setPreferredSize(pref);
            setMaximumSize(max);
            revalidate();
            return this;
        }
        public static Dimension transposeSizes(Dimension dim) {
            return new Dimension(dim.height,dim.width);
        }
        /** A variant of the standard applyComponentOrientation routine that
         * corrects the geometry details for new orientation.
         * @param orientation the new orientation
         */
        @Override
        public void applyComponentOrientation(ComponentOrientation orientation) {
            // Must be computed before super changes the orientation, since afterwards both sides
            // would match. Only a switch between horizontal and vertical swaps the sizes.
            boolean transpose=getComponentOrientation().isHorizontal()
                               != orientation.isHorizontal();
            super.applyComponentOrientation(orientation);
            if(transpose) {
                // A strut of (10,0),(10,0),(10,1) becomes (0,10),(0,10),(1,10). Afterwards all
                // three sizes count as set, so zero defaults become explicit zeros.
                changeShape(transposeSizes(getMinimumSize()),
                            transposeSizes(getPreferredSize()),
                            transposeSizes(getMaximumSize())
                            );
            }
        }
        //---------------------------------------------------------------------
        // Sizes that have not been set are zero.
        //---------------------------------------------------------------------
        @Override
        public Dimension getMinimumSize() {
            // The shared DIM_ZERO instance is returned, so callers must not modify the Dimension
            // they get back.
            return isMinimumSizeSet()?super.getMinimumSize():Blox.DIM_ZERO;
            }
        
        @Override
        public Dimension getPreferredSize() {
            return isPreferredSizeSet()?super.getPreferredSize():Blox.DIM_ZERO;
            }
        
        @Override
        public Dimension getMaximumSize() {
            return isMaximumSizeSet()?super.getMaximumSize():Blox.DIM_ZERO;
            }
        /** Name the component to a given string.
          *
        * This method is added to allow cascade assignments.
         *
         * @param name the name to be assigned
         * @return this component
        */
         public Filler assignName(String name) {
             setName(name);
             return this;
         }
        //---------------------------------------------------------------------
        // Paint the component, including that the background will be painted
        // as requested (if it is).
        //---------------------------------------------------------------------
        
       @Override
        protected void paintComponent(Graphics g) {
            if (ui != null) super.paintComponent(g);
            else if (isOpaque()) {g.setColor(getBackground());
                g.fillRect(0, 0, getWidth(), getHeight());}
        }
       
        /** Accessible context for the filler object.
         */
        @Override
        public AccessibleContext getAccessibleContext() {
            // Created on first request and reused afterwards.
            if (accessibleContext == null) {
                accessibleContext = new AccessibleBloxFiller();
            }
            return accessibleContext;
        }

        /** This class implements accessibility support for the Filler.
         * It reports the role of the filler as FILLER.
         */
        protected class AccessibleBloxFiller extends AccessibleAWTComponent {
            protected AccessibleBloxFiller() {
            }
            @Override
            public AccessibleRole getAccessibleRole() {
                return AccessibleRole.FILLER;
            }
        }
    } // end of Filler class
        
   // rigid area is a fixed sized object. 
   public static Component createRigidArea(Dimension d) {
       return Filler.create(d,d,d);
   }
   /** Create a horizontal strut.
    * @param width the width,
    * @return a Filler feature trued for horizontal strut.
    */
   public static Component createHorizontalStrut(int width) {
       return Filler.create(new Dimension(width,0)
                 ,new Dimension(width,0),new Dimension(width,1));
   }
   /** Create a vertical strut.
   * @param height the height,
   * @return a Filler feature trued for vertical strut.
   */
  public static Component createVerticalStrut(int height) {
      return Filler.create(new Dimension(0,height)
                ,new Dimension(0,height),new Dimension(1,height));
  }
  //---------------------------------------------------------------------
  // Glue fillers: zero minimum and preferred size, large maximum size.
  //---------------------------------------------------------------------
        
  protected static Component createGlue() {
      // Short.MAX_VALUE (32767) serves as the unbounded size, which lets the glue absorb extra
      // space on both axes.
      return Filler.create(DIM_ZERO,DIM_ZERO,new Dimension(Short.MAX_VALUE
                                              ,Short.MAX_VALUE));
  }
  protected static Component createHorizontalGlue() {
      return Filler.create(DIM_ZERO,DIM_ZERO,new Dimension(Short.MAX_VALUE,0));
  }
  protected static Component createVerticalGlue() {
      return Filler.create(DIM_ZERO,DIM_ZERO,new Dimension(0,Short.MAX_VALUE));
  }
 //=========================================================================
 //
 // Notes: fillers that configure their parent Blox when they are added.
 //
 //=========================================================================
 public static class Note extends Filler {
    protected BloxLayout layout=null;
    /**
     * The parent's BloxLayout is recorded before readyToAdd so subclasses can read
     * tiledHorizontal. With any other layout manager the field stays null.
     */
    boolean wantAdd(Container parent, int index) {
        LayoutManager lm=parent.getLayout();
        if(lm instanceof BloxLayout) layout=((BloxLayout) lm);
        return readyToAdd(parent,index);
        }
    public boolean readyToAdd(Container parent, int index) {return true;}
    public void layoutPrep() { }
    }
  // Struts....
 public static class StrutNote extends Note {
            private int length;
            Dimension prefDim,maxDim;
            public StrutNote(int len) {length=len;}
            @Override
            public boolean readyToAdd(Container parent,int index) {
                // Without a BloxLayout the strut's direction is unknown, so it is not added.
                if(layout==null) return false;
                // strut(10) in a horizontal Blox gets preferred (10,0) and maximum (10,1). In a
                // vertical one it gets (0,10) and (1,10).
                if(layout.tiledHorizontal) {
                    prefDim=new Dimension(length,0);
                    maxDim=new Dimension(length,1);
                }
                else { prefDim=new Dimension(0,length);
                     maxDim=new Dimension(1,length);
                     }
                return true;
            }
            //---------------------------------------------------------------------
            // Unset sizes: minimum is zero, preferred and maximum come from
            // the dimensions computed when the note was added.
            //---------------------------------------------------------------------
            @Override
            public Dimension getMinimumSize() {
                return isMinimumSizeSet()?super.getMinimumSize():Blox.DIM_ZERO;
                }
            
            @Override
            public Dimension getPreferredSize() {
                // prefDim and maxDim are filled only by readyToAdd, so they are null until the
                // note has been added to a Blox.
                return isPreferredSizeSet()?super.getPreferredSize():prefDim;
                }
            
            @Override
            public Dimension getMaximumSize() {
                return isMaximumSizeSet()?super.getMaximumSize():maxDim;
                }
            public int getLength() {return length;}
            public void setLength(int length) {this.length = length;
                // Requires the note to have a parent. The sizes are worked out again, and the
                // invalidate makes the next layout pass see them.
                readyToAdd(getParent(), 0);
                getParent().invalidate();
            }
        }
        public static class GlueNote extends Note {
            //==================================================================
            //
            // Glue note for non-space holding glue.
            //
            //==================================================================

           Dimension maxDim;
           @Override
            public boolean readyToAdd(Container parent, int index) {
                if(layout==null) return false;
                maxDim=layout.tiledHorizontal?
                            new Dimension(Short.MAX_VALUE,0):
                            new Dimension(0,Short.MAX_VALUE);
                return true;
            }
            //---------------------------------------------------------------------
            // Unset sizes: minimum and preferred are zero, maximum comes from
            // the dimension computed when the note was added.
            //---------------------------------------------------------------------
            @Override
            public Dimension getMinimumSize() {
                return isMinimumSizeSet()?super.getMinimumSize():Blox.DIM_ZERO;
                }
            @Override
            public Dimension getPreferredSize() {
                return isPreferredSizeSet()?super.getPreferredSize():Blox.DIM_ZERO;
                }
            @Override
            public Dimension getMaximumSize() {
                return isMaximumSizeSet()?super.getMaximumSize():maxDim;
                }
        }
        /**
         * readyToAdd is inherited and returns true, so this note stays in the parent as a
         * zero-size child.
         */
        public static class CrossSizeFull extends Note {
           private boolean crossFull=false;
           public CrossSizeFull(boolean tForFull) {crossFull=tForFull;}
            public boolean isCrossFull() {
                return crossFull;
            }
            public void setCrossFull(boolean cf) {
                crossFull = cf;
                getParent().invalidate();
            }
        }
        public static class BaseAlignNote extends Note {
          private boolean alignBaselines=true;
          public BaseAlignNote(boolean yesorno) {alignBaselines=yesorno;}
           public boolean isAlignBaselines() {
               return alignBaselines;
           }
           public void setAlignBaselines(boolean alignBaselines) {
               this.alignBaselines = alignBaselines;
               getParent().invalidate();
           }
        }
        public static class NameNote extends Note {
          String containerName;
           public NameNote(String name) {containerName=name;}
           @Override
           public boolean readyToAdd(Container parent, int index) {
               parent.setName(containerName);
               // Returning false keeps the note out of the parent. Adding several name notes
               // leaves the last name.
               return false;
           }
        }
        
        public static class BkgdColorNote extends Note {
          Color col;
           public BkgdColorNote(Color c) {col=c;}
           @Override
           public boolean readyToAdd(Container parent, int index) {
               // Coloring also makes the parent opaque, overriding the transparency set by the
               // factory methods.
               parent.setBackground(col);
               if(parent instanceof JComponent) ((JComponent) parent)
                                                                .setOpaque(true);
               return false;
           }
        }
        public static class DebugNote extends Note {
           private boolean on;
           public DebugNote(boolean tForDebug) {on=tForDebug;}
           @Override
           public boolean readyToAdd(Container parent, int index) {
                // Switching off installs a null stream. setOn after adding has no effect, because
                // this runs once and the note is not kept as a child.
                if(layout!=null) layout.setDebugPrintStream(on?System.err:null);
                return false;
           }
            public boolean isOn() {
                return on;
            }
            public void setOn(boolean on) {
                this.on = on;
            }
        }
        //==================================================================
        //
        // Builder shorthands, useful for letting code look simpler.
        //
        //==================================================================
        public static StrutNote strut(int n) {return new StrutNote(n);}
        public static GlueNote glue() {return new GlueNote();}
        public static CrossSizeFull crossSizeFull(boolean tForFull)
                                        {return new CrossSizeFull(tForFull);}
        public static BaseAlignNote baseAlign(boolean tForAlign)
                                         {return new BaseAlignNote(tForAlign);}
        public static NameNote name(String nm) {return new NameNote(nm);}
        public static BkgdColorNote color(Color col)
                                             {return new BkgdColorNote(col);}
        public static DebugNote debug(boolean tForDebug)
                                             {return new DebugNote(tForDebug);}
        //=========================================================================
        //
        // Blox holding a component inside a scroll pane
        //
        //=========================================================================
        public static final int DEFAULT_WIDTH=pointsToPixels(400),
                                DEFAULT_HEIGHT=pointsToPixels(300);
       public static class Scroller extends Blox {
            JScrollPane scrollPane;
            /**
             * Private so that create is the only way in, which guarantees the scroll pane is built
             * and added.
             */
            private Scroller() {super(true,true);}
            public static Scroller create(JComponent body) {
                return create(body,DEFAULT_WIDTH,DEFAULT_HEIGHT);
            }
            public static Scroller create(JComponent body, int width, int height) {
                Scroller sc=new Scroller();
                sc.scrollPane=new JScrollPane(body);
                // The preferred size goes on the scroll pane, not the body, so a larger body
                // scrolls inside it.
                sc.scrollPane.setPreferredSize(new Dimension(width,height));
                sc.add(sc.scrollPane);
                return sc;
            }
          public JScrollPane getScroller() {return scrollPane;}
        }
//=============================================================================
//
// Class and instance declarations for Blox component.
//
//=============================================================================
 
public static final Dimension DIM_ZERO=new Dimension(0,0);
//=============================================================================
//
// Static Reflection for tools
//
//=============================================================================
public static ComponentOrientation componentOrientationFactory(boolean ltr,
                                                               boolean hor) {
    try { Class<ComponentOrientation> coClass=ComponentOrientation.class;
          Constructor<ComponentOrientation> conint
                                    =coClass.getDeclaredConstructor(int.class);
             // ComponentOrientation exposes no public constructor taking direction bits, so its
             // private int constructor is opened by reflection. Any listed failure yields
             // LEFT_TO_RIGHT whatever ltr and hor were.
             conint.setAccessible(true); // brute force, be it!
        // ltr and hor both true give 4+2=6; ltr alone gives 4; hor alone gives 2; neither gives 0.
        final int HORIZ_BIT=1<<1,LTR_BIT=1<<2;
        int dir=(ltr?LTR_BIT:0)+(hor?HORIZ_BIT:0);
        return conint.newInstance(dir);
        }
    catch(NoSuchMethodException|InstantiationException
          |IllegalAccessException|IllegalArgumentException
          |InvocationTargetException|NullPointerException|InaccessibleObjectException ex) {
            return ComponentOrientation.LEFT_TO_RIGHT;
    }
} 
//=============================================================================
//
// Optional frame holding this Blox.
//
//=============================================================================
JFrame frame=null;
public JFrame wrapFrame(JFrame fr,String title) {
    // A supplied frame replaces any earlier one. Adding this Blox to a second frame removes it
    // from the first.
    if(fr!=null) frame=fr;
    else frame=getFrame(); 
    frame.add(this);
    if(title!=null) frame.setTitle(title);
    return frame;
}

/**
 * Shared by all Blox instances and never reset. The first new frame opens at (25,35), the second
 * at (50,70).
 */
static int xOff=0,yOff=0;
public JFrame getFrame() {
    if(frame==null) {frame=new JFrame();
                     frame.setLocation(xOff+=25, yOff+=35);
           frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    }
    return frame;
}
public JFrame openWindow(String title) {
    // The title is applied here because the following call passes a null title down to wrapFrame.
    wrapFrame(null,title);
    return openWindow(null,title);
}
public JFrame openWindow(JFrame f,String title) {
    Dimension bSize=getPreferredSize();
    // Adds a 20-pixel margin to each dimension; a preferred 300 by 200 becomes 320 by 220.
    openWindow(f,bSize.width+20,bSize.height+20);
    if(title!=null) frame.setTitle(title);
    return frame;
}
public JFrame openWindow(JFrame f,int width, int height) {
        final JFrame jfr=wrapFrame(f,null);
        // The frame is attached at once on the calling thread. Resizing, pack and showing run
        // later on the event dispatch thread, and the Blox keeps the forced preferred size
        // afterwards.
        SwingUtilities.invokeLater(() -> {
        setPreferredSize(new Dimension(width,height));
        jfr.pack();
        jfr.setVisible(true);
        });
        return frame;
    } 
/** Return the associated AccessibleContext instance.
     *
     * @return an AccessibleBlox that serves as the
     *         AccessibleContext of the Blox comonent 
     */
    @Override
    public AccessibleContext getAccessibleContext() {
        if (accessibleContext == null) {
            accessibleContext = new AccessibleBlox();
        }
        return accessibleContext;
    }
    /**
     * This class implements accessibility support for the Blox.
     * It provides an implementation of the Java Accessibility API
     * appropriate to Blox user-interface elements.
     */
    protected class AccessibleBlox extends AccessibleAWTContainer
    {
        protected AccessibleBlox()
        {
        }

        /**
         * Get the role of this object.
         *
         * @return an instance of AccessibleRole describing the role of the
         * object
         * @see AccessibleRole
         */
        @Override
        public AccessibleRole getAccessibleRole()
        {
            // A Blox reports the same FILLER role as its fillers.
            return AccessibleRole.FILLER;
        }


    }
    
}
