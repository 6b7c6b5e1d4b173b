/*
 * Builds a titled menu listing four demo programs by class name, then shows it.
 */
package com.obroria.toys;

import com.obroria.tools.RunDemos;

public class ToysMenu extends RunDemos {

   public static void main(String[] args) {
      ToysMenu demo = new ToysMenu();
      demo.setTitle("Toys Menu");
      // Class names are plain strings, so the compiler cannot check that these classes exist.
      demo.addDemo("com.obroria.toys.SpeedsConverge");
      demo.addDemo("com.obroria.toys.PrimeFactors");
      demo.addDemo("com.obroria.toys.ColorRange");
      demo.addDemo("com.obroria.toys.Brachiosaurus");
      demo.showMenu();
   }

}
