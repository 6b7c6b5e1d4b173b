package com.obroria.toys;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Window holding the game.
 *
 */
public class GameWindow extends JPanel {
    /** Outline color */
    static final Color ROYAL_PURPLE = new Color (0x6B3FA0);

    /** Frame thingie */
    static final Stroke STROKE5 = new BasicStroke (5f);

    /** Font for my label */
    static final Font FONT14 = new Font (Font.SERIF, Font.BOLD, 14);

    /** Frame extra around the button */
    static final int FUDGE = 7;
    
    
    /** Happibutton */
    JButton clickme;
    
    
    /** Given name */
    String          name;
    
    
    /** May as well anticipate this ... */
    JLabel          nameLabel = new JLabel ();
    
    
    private void init ()
    {
        // Elements to be placed
        clickme = new JButton ("Click Me");
        add (clickme, BorderLayout.CENTER);
        add (nameLabel);
        // The button has not been laid out yet, so its preferred size gives the room it needs.
        Dimension button = clickme.getPreferredSize ();
        setPreferredSize (new Dimension (
            button.width + 2 * FUDGE + 6,
            button.height + 2 * FUDGE + 36));
        
        
        clickme.addActionListener (e -> {
            name = JOptionPane.showInputDialog (null,
                "What is your name?");
            // A cancelled dialog gives null, which the label shows as no text.
            nameLabel.setText (name);
        });
    }
    
    
    public GameWindow ()
    {
        init ();
    }

    
    @Override
    public void paintComponent (Graphics g)
    {
        super.paintComponent (g);
        Graphics2D g2 = (Graphics2D) g;
        
        int     w = clickme.getWidth ();
        int     h = clickme.getHeight ();
        
        // The outline is 8 pixels larger than the button, centered, then raised by FUDGE. For
        // example, with a 200x100 panel and an 80x26 button: x=(200-80-8)/2=56,
        // y=(100-26-8)/2-7=26.
        RoundRectangle2D.Double r2d2 = new RoundRectangle2D.Double (
            (getWidth () - w - 8) / 2
            ,(getHeight () - h - 8) / 2 - FUDGE
            ,w + 8
            ,h + 8
            ,10.0, 10.0);
        
        
        // Only the outline is drawn; the button paints itself.
        g2.setStroke (STROKE5);
        
        g2.setColor (ROYAL_PURPLE);
        g2.draw (r2d2);
    }

    
    /**
     * Test frame extension
     *
     */
    public static class TestFrame extends JFrame {

        /**
         * @param tester
         *            body for the test window
         * @return outer frame
         */
        public static TestFrame create (JComponent tester)
        {
            TestFrame f = new TestFrame ();
            
            // Closing disposes this window only.
            f.setDefaultCloseOperation (WindowConstants.DISPOSE_ON_CLOSE);
            f.setLocation (100, 20);
            
            BorderLayout    lo = new BorderLayout ();
            f.getContentPane ().setLayout (lo);
            f.add (BorderLayout.CENTER, tester);
            
            f.pack ();
            
            return f;
        }
    }
    
    
    /**
     * @return a list of the JFrame generated
     */
    public static JFrame[] openWindows ()
    {
        GameWindow    frameContents = new GameWindow ();
        TestFrame   outer = TestFrame.create (frameContents);

        // Shown later on the event thread; the frame is returned before it is visible.
        EventQueue.invokeLater (() -> outer.setVisible (true));
        
        return new JFrame[] { outer };
    }
    

    /**
     * Just some Swing GUIs.
     * 
     * @param args  not used
     */
    public static void main (String[] args)
    {
        openWindows ();
    }
}
