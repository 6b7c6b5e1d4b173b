package com.obroria.tools;

import java.awt.Dimension;
import java.awt.Insets;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Method;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * RunDemos -- utility for providing buttons 
 * that run various routines,
 * typically in such a way as to show the 
 * performance of that component of an implementation.
 * Each button loads the named class, if it can be loaded,
 * otherwise beeps a message.
 * Demos that create graphic windows must have a method {@code
 * public static JFrame[] openWindows()}.
 * Demos that display text output must have a method
 * {@code public static void runForOutput()}.
 * (Demos that have neither get an error message.)
 */
public class RunDemos
{
  ArrayList<String> demos = new ArrayList<>(20);
  Box demoWindow;
  String title = "Run Demos" ;

  public void setTitle( String t ) { title=t ; }  
  public String getTitle() { return title ; }  
  
  public void addDemo( String s ) { demos.add(s) ; }
  
  public RunDemos()
  {
  	Message.setStdoutState(2);
  	try { Thread.sleep(200); } catch(InterruptedException ex) {}
  	System.out.println("RunDemos constructed");
  }
  
  public void readDemos( String locator )
  {
    Reader rdr = IOUtils.getReader(getClass(), locator);
    // If no reader is found, the demo list stays as it was.
    if( rdr != null )
      readReader(rdr) ;
  }
  
  public boolean readReader( Reader rdr )
  {
    // The try-with-resources closes the caller's Reader too.
    try(BufferedReader brdr = new BufferedReader(rdr))
    {
      String line ;
      while( (line=brdr.readLine()) != null )
        addDemo(line);
      return true;
    }
    catch (IOException ex)
    {
      Message.fileException("cannnot read demo names", ex);
      return false;
    }
    
  }// readReader
  
  Box buildWindow()
  {
    demoWindow = Box.createVerticalBox();
    demoWindow.add(Box.createHorizontalGlue());
    demos.forEach((String testName) -> demoWindow.add(demoButton(testName))) ;
    JButton killer = new JButton( "CLOSE ALL" );
    // Ends the whole JVM, including any demo windows still open.
    killer.addActionListener(e -> System.exit(0));      
    demoWindow.add(Box.createVerticalStrut(10));
    demoWindow.add(killer);
    demoWindow.add(Box.createVerticalGlue());
    return demoWindow;
  }// buildWindow
  
  /**
   * @param demo fully qualified class name
   * @return button 
   */
  JButton demoButton( String demo )
  {
    // The label is the simple name: "a.b.Demo" gives "Demo"; a name with no dot gives -1, so the
    // full name is used.
    int dotx = demo.lastIndexOf(".");
    JButton val = new JButton(demo.substring(dotx+1));
    val.addActionListener(e -> doDemo(demo));
    return val;
  }// demoButton

  /**
   * Runs the demo's openWindows or, failing that, its runForOutput.
   * @param demo fully qualified class name
   */
  void doDemo(String demo)
  {
    final Class<?>[] noargs = new Class[0];
    Class<?> demoClass;
    Method openMeth;

    try // to get loaded class instance
    {
      // The class is looked up again on every button press.
      demoClass = RunDemos.class.getClassLoader().loadClass(demo);
      openMeth = null;
    }
    catch(ClassNotFoundException ex)
    {
      Message.beep("can't find class " + demo);
      return;
    }

    try
    {
      // getMethod finds only public methods; they are invoked with a null receiver, so they must
      // be static.
      openMeth = demoClass.getMethod("openWindows");
    }
    catch(NoSuchMethodException | SecurityException e)
    {
    }// ignore

    if(openMeth != null)  // execute windows opener 
    {
      JFrame[] winds;
      try
      {
        winds = (JFrame[]) openMeth.invoke(null, (Object[]) noargs);
      }
      catch(Throwable ex)
      {
        Message.exception("Opening Windows", ex);
        return;
      }
      // Overrides whatever close operation the demo set, so closing a demo window doesn't end the
      // menu.
      for(JFrame f : winds)
        f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      return;
    }// openMeth

    Method runMeth = null;
    try
    {
      runMeth = demoClass.getMethod("runForOutput");
    }
    catch(NoSuchMethodException | SecurityException e)
    {
    }// ignore

    // Reached only when there is no openWindows method.
    if(runMeth != null)  // execute text-generating method
    {
      Message.show("");
      Message.show("------------- O U T P U T   F R O M  " + demo + "-------------");
      try
      {
        // Runs on the thread that delivered the button press, so the menu does not respond until
        // the demo returns.
        runMeth.invoke(null, (Object[]) noargs);
      }
      catch(Throwable ex)
      {
        Message.exception("Running runForOutput", ex);
      }
      Message.show("------------- D O N E  " + demo + " -------------");
      return;
    }

    Message.beep("no demo method in " + demo + " (has neither openWindows nor runForOutput)");
  }//doDemo

  /**
   * Builds and shows the window of demo buttons.
   * @return the frame holding the buttons
   */
  public JFrame showMenu()
  {
    Box comp = buildWindow();
    JFrame jfr = new JFrame();
    jfr.setTitle(title);
    jfr.add(comp);
    jfr.pack();
    jfr.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    Dimension bSize = comp.getPreferredSize();
    // Insets are only known once pack has made the frame displayable, so this must follow pack.
    Insets ins = jfr.getInsets();
    int w = bSize.width + ins.left + ins.right;
    int h = bSize.height + ins.top + ins.bottom;
    jfr.setPreferredSize(new Dimension(w, h));
    jfr.setLocation(350, 20);
    SwingUtilities.invokeLater(() -> jfr.setVisible(true));
    return jfr;
  }

  public static JFrame[] openWindows()
  {
    RunDemos rd = new RunDemos();
    rd.readDemos("defaultDemosList.txt");
    return new JFrame[] {rd.showMenu() };
  }

  /**
   * Opens the menu of the default demos.
   * @param args ignored
   */
  public static void main(String[] args)
  {
  	// The constructor sets state 2 again, which returns at once because the state is unchanged.
  	Message.setStdoutState(2) ;
    openWindows() ;
  }// main

}// RunDemos
