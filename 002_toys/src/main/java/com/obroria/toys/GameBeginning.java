package com.obroria.toys;

import javax.swing.JOptionPane;

/**
 * First lesson in game programmig, ask for a name and greet the user.
 *
 */
public class GameBeginning {
    /** Given name */
    String          name;
    
    
    void askForName ()
    {
        // Cancelling the dialog leaves name null, so the greeting prints "null".
        name = JOptionPane.showInputDialog (null, "What is your name?");
    }
    
    
    /**
     * Ask for a name and greet the user.
     *
     * @param args
     *            not used
     */
    public static void main (String[] args)
    {
        GameBeginning           gb = new GameBeginning ();
        gb.askForName ();
        System.out.println ("Your name is " + gb.name);
    }
}
