package com.obroria.toys;

/**
 * Says hi.
 *
 */
public class Hello {
    /**
     * Directly to stdout.
     * 
     * @param args (arguments)
     */
    public static void main (String[] args)
    {
        // Prints one fixed line; arguments are ignored.
        System.out.println ("hi");
    }
}
