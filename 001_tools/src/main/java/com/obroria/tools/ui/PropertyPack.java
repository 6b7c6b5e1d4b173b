package com.obroria.tools.ui;

import com.obroria.tools.IOUtils;
import com.obroria.tools.Message;
import com.obroria.tools.OneShotTimer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 
 * Manage A set of properties that all refer to a common application.
 ** A PropertyPack specifies a set of files (and locations) where
 ** properties may be found.  As a convenience, it also includes statics
 ** that convert property strings to ints, booleans and arrays.
 ** <p>
 ** Properties are searched cluster by cluster, in the order the clusters
 ** were added; within a cluster, file names are built from a stem,
 ** a locale variant and an extension.
 ** 
 * @see PropertyPack.PropNode
 * @see PropertyPack.Cluster
 * 
 */
public class PropertyPack
  {
  // -- |static| constants
  static final String SYSPROPS_NAME	= "System.properties";
  static final String OSENV_NAME	= "System.getenv";
  
 /** File extensions that are searched, in order.  */
  static final String EXTENSIONS[] = {".properties", ".xml"};

  /** when saving properties, we use a default node for the assigned 
			name, with this added as a suffix.  */
  static final String SAVENODE_FILENAME_APPENDAGE	= ".savenode"; // in save directory

  /** when we are requested to store property values, we wait this long
	   for additional modifications, so that a single store operation
	might handle several modifications. */
  static final int WAIT_FOR_MORE_CHANGES  = 5;	// seconds


  static final Pattern SUFFIXES = Pattern.compile ("([-_][a-zA-Z0-9*]+)*(\\.[a-zA-Z0-9]+)?$");
  static final URL NOWHERE;
  static {
    URL url = null;
    try
      { url = new URL ("file:///Java"); }
    catch (MalformedURLException ex)
      {}
    // If the URL could not be built, NOWHERE stays null. It is the URL given to the system and
    // environment clusters, which have no files.
    NOWHERE = url;
    }

  // -- |Basic| model elements


 /** The user and developer divide their data into files with similar names
	{@code foo.properties}, {@code foo_up.properties}, etc.
     <p>
   * The name includes a ''stem'' (here {@code foo}) followed by zero
   * or more ''suffixes''.  These suffixes
   * are used to select files applicable to the current application scenario.
   * <p>
   * 
   * The most major choice is Locale--i.e. the language of the user.
   */
  private String		packStem;
  public final String	getPackStem()	{return packStem;}


 /** The {@code appClass} is normally specified in the creation
   * of this object:
   * <pre>
   *         PropertyPack props = new PropertyPack (this.getClass());  </pre>
   */
  private Class appClass;
  public final Class getAppClass()	{return appClass;}

 /** When set, report each property file that is tried or opened.   */
  private boolean verbose = false;
  public boolean isVerbose()  {return verbose;}
  public void setVerbose(boolean verbose) {this.verbose = verbose;}


 /** A CacheEntry remembers the most recent 'hit' for getting a named property value
   */
  protected static class CacheEntry
    {
    public PropNode node;
    public String   value;
    private CacheEntry (PropNode nd, String val) {node=nd; value=val;}
    }


 /** The entries maps the property names to their values.  The values are
   * cached to provide greater speed.  Any property value hit (or miss) during
   * lookup is added to this cache.
   */
  protected HashMap<String, CacheEntry>	entrys = new HashMap<>();

  protected Locale theLocale;
  public Locale getTheLocale()  {return theLocale;}

  /** The set of file-name suffixes that will be searched, from
   ** specific to general */
  protected String[]      variants = null;

  /** Each cluster represents a directory or a jar or other single unit.  */
  protected ArrayList<Cluster>  clusters = new ArrayList<> ();
  public Iterator<Cluster> iterateClusters() {return clusters.listIterator();}

 /** As user code uses the {@code getProperty} method,
   this variable remembers which node provided the value.
   * @see PropertyPack.PropNode
   */
  PropNode  mostRecentSource = null;
  public PropNode getMostRecentSource() {return mostRecentSource;}
 /** If an client Method is interested, it may ask for the name of the most recent
     * file opened.
  */
  String  mostRecentFile = null;
  public String getMostRecentFile() {return mostRecentFile;}

  // -- |dynamic| members
 /** The property saving node in the external file system
   If the property saving is not established, this will be null
   Note:  suffixing {@code .savenode} to the 'real' file name (the
   cluster reference) behaves properly with {@code extension(...)}.
   * @see PropNode
   */
  SaveNode saveNode = null;

 /** Warn only once about no Save Node existing.  @see #setProperty  */
  boolean warnedAboutNoSave = false;

 /** Timer that delays writing the save file.  @see #setProperty  */
  protected OneShotTimer  storeProps = null;

  // -- |access| routines




  public SaveNode   getSaveNode()	{return saveNode;}


  // ==| constructor(s) |======================================================
  /** Create a PropertyPack named after the simple name of the class
    */
  public PropertyPack (Class<?> app)
    {this (app.getSimpleName(), app);
    }


  public PropertyPack (String name, Class<?> app)
    {packStem    = name.startsWith ("/")? name.substring(1) : name;
    appClass = app;
     // the locale is set lazily, when the first cluster is added
    }
  // ==| addCluster () |=======================================================

  public Cluster addCluster (Cluster clu)
    {if (!clu.valid)
        return null;
    // contains uses Cluster.equals: same class, URL and stem. Re-adding an equal cluster returns
    // it without building nodes again.
    if (clusters.contains (clu))
        return clu;
    // Nodes are found by locale variant, so a default locale is set before the first cluster
    // builds its nodes.
    if (variants == null)
        setLocale ("default");
    // A cluster that yields no nodes is not listed, and the caller gets null.
    if (clu.addPropNodes() > 0)
        {clusters.add (clu);
        return clu;
        }
    else
        return null;
    }


  // ==| isMutable () |========================================================
  public boolean isMutable()  {return saveNode!=null;}


  // ==| openFile () |=========================================================
 /** This method opens a File from the current set of Files.
   * <p>
   * This Method will be useful in obtaining HELP message text, resource
   * files, etc.  However, Properties can be more easily opened via other methods.
   *
   * @return  the first file with that name found in any cluster, or null
   */
  public InputStream openFile (String relativeName)
    {mostRecentFile = null;
    for (Cluster clu : clusters)
      {try
        {InputStream instr = clu.openFile (relativeName);
        if (instr == null) continue;
        // The name reported is the cluster URL with the relative name appended.
        mostRecentFile = clu.getURL() + relativeName;
        return instr;
        }
      catch (IOException ex)
        {/** next, please  */}
      }
    return null;
    }


  /** Provide an iterator of all matching property files that satify our
   ** current set of parameters.
   * @param name 
   */
  public Iterator<InputStream> openPropertyFiles (String name)
    {return new OpenFile_Iterator (name);
    }

  public class OpenFile_Iterator
        implements Iterator<InputStream>
    {String stem;
    int nextToTry = 0;
    int nextVar = 0;
    int nextExt = 0;
    String name;

    InputStream pendingStream = null;


    public OpenFile_Iterator()
      {stem = packStem;}

    public OpenFile_Iterator(String name)
      {stem = name;}

    @Override
    public boolean hasNext()
      {while (nextToTry<clusters.size())
            {while (nextVar<variants.length)
                {while (nextExt<EXTENSIONS.length)
                    {name = stem + variants[nextVar] + EXTENSIONS[nextExt];
                    try
                      {Cluster clu = clusters.get(nextToTry);
                      if (isVerbose())
                            {String fullName = "" + clu.getURL() + " : " + name;
                            System.out.println ("Try to open: " + fullName);
                            }
                       // Missing files come back as null from JarCluster and URLCluster, and as an
                       // IOException from DirCluster. Both just move on to the next name.
                       pendingStream = clu.openFile (name);
                       if (pendingStream != null)
                            {nextExt ++;
                            return true;
                            }
                      }
                    catch (IOException ex)
                      {}
                    nextExt ++;
                    }
                nextExt = 0;
                nextVar ++;
                }
            nextVar = 0;
            nextToTry ++;
            }
      return false;
      }

    @Override
    public InputStream next()
      {final InputStream val = pendingStream;
      pendingStream = null;
      return val;
      }

    } // OpenFile_Iterator
 /** Perform the sink operation once for each known property. 
  * @param sink a method that will deal with the keys
  */
  public void forEachProperty (Consumer<String> sink)
    {if (clusters == null) return;
    // A key defined in several nodes is passed to sink once per node.
    clusters.forEach (clus -> clus.forEachProperty (k -> sink.accept(k)));
    }


  // ==| setLocale () |========================================================

  public void setLocale (String name)
    {setLocale (name2Locale(name));
    }


  public void setLocale (Locale loc)
    {
      // Our old queries have been resolved in terms of the current locale.
    if (theLocale!= null && theLocale.equals(loc))
        return;
    theLocale = loc;

   // get the System-recognized sequence of suffixes implied by our
   // Locale.
    ResourceBundle.Control control
    = ResourceBundle.Control.getControl (ResourceBundle.Control.FORMAT_PROPERTIES);
    // Candidate locales run from most to least specific and end with Locale.ROOT. ROOT prints as
    // "", so the last variant is the bare stem. For example, en_US gives variants "_en_US", "_en",
    // "".
    final List<Locale> candidates
    = control.getCandidateLocales ("base", theLocale);
    variants = new String [candidates.size()];
    int i=0;
    for (Locale cand: candidates)
      {String cs = cand.toString();
      if (!cs.isEmpty()) cs = "_" + cs;
      variants [i++] = cs;
      }
    }

  /** Convert a locale name (a language tag) to a Locale;
   ** null, empty or "default" give the default Locale.
  */
  public static Locale name2Locale (String localeName)
    {if (localeName==null || localeName.isEmpty() || localeName.equals("default"))
		    localeName = null;
    final Locale loc = (localeName==null)? 
          Locale.getDefault()
        : Locale.forLanguageTag (localeName);
    return loc;
    }


  public static String stripSuffixes (String s)
    {if (s == null) return "";
    // find() always succeeds, because the pattern can match an empty string at the end. A null
    // input gives "".
    final Matcher m = SUFFIXES.matcher (s);
    if (m.find())
        s = s.substring(0, m.start());
    return s;
    }


  static ClassLoader toClassLoader (Object obj)
    {if (obj==null) return null;
    final Class cls = toClass(obj);
    return cls.getClassLoader();
    }
  static Class<?> toClass (Object obj)
    {if (obj==null)	return null;
    else if (obj instanceof Class)      
                    return (Class) obj;
    else return obj.getClass();
    }

 
  /**
   * A cluster is a grouping of property files that make sense
   * together.  A cluster will occur in one place.  
   */
  public abstract class Cluster
    {URL theURL;	// URL is the fundamental identification of a jar; thus  pass the URL along, not just the jar.File
    boolean valid = false;
    String memberStem;
    public ArrayList<PropNode>  propNodeList = new ArrayList<> ();

    public void forEachProperty (Consumer<String> sink)
      {propNodeList.forEach (node -> node.forEach (k -> sink.accept(k)));
      }


    public void forEachPropNode (Consumer<PropNode> sink)
      {propNodeList.forEach (node -> sink.accept(node));
      }

    public int countPropNodes()
      {return propNodeList.size();
      }
    
    protected Cluster () {this (packStem);}
    /** 
      * @param stem for use in addressing for 'load files'
      */
    public Cluster (String stem)
      {memberStem = stem;
      }

    public URL  getURL()    {return theURL;}
    // ------
    /** Open a file relative to this cluster.
     * The file name should NOT begin with a '/'.
     * @return the opened stream, or null if this cluster has no such file
     */

    public abstract InputStream openFile (String relName) throws IOException;


    public int addPropNodes ()
    // The first hit is the primary Props file.
    // More may be added as we locate the mate files.
      {if (propNodeList.size()>1)
          return propNodeList.size();
      propNodeList = new ArrayList();
      // One node per variant at most. Extensions are tried in EXTENSIONS order, so
      // foo_en.properties hides foo_en.xml.
      for (String cand : variants)
        for (String ext : EXTENSIONS)
          {final String nodeFileName = memberStem + cand + ext;
          final PropNode pn = createPropNode (nodeFileName);
          if (pn != null)
            {propNodeList.add (pn);
            break; // try with next variant
            }
          }
        return propNodeList.size();
      }



    /**
     * The file's extension picks the node type. A ".savenode" name builds a SaveNode for the real
     * file name without that suffix. Open or load failures, including a null stream, give null.
     */
    PropNode createPropNode (String fileName)
      {try (InputStream instr = openFile (fileName);
           BufferedInputStream bufin = new BufferedInputStream (instr))
          {if (instr == null) return null;
          final PropNode pn;
          switch (IOUtils.extension(fileName))
            {case "savenode":
                pn = new SaveNode (this, fileName.replace(SAVENODE_FILENAME_APPENDAGE, ""));
                break;
            case "properties":
            case "xml":
                pn = new PropertyPropNode (this, fileName);
                break;
            default:
               assert false;
               return null;
            }

         if (pn.loadPropertiesFromInputStream (bufin))
            return pn;
         else
            return null;
          }
      catch (IOException | NullPointerException ex)           {return null;}
      }


    @Override
    public boolean equals (Object o)
      {if (o.getClass() != this.getClass())   return false;
      Cluster oCluster = (Cluster) o;
      return    this.theURL.equals (oCluster.theURL)
             && this.memberStem.equals (oCluster.memberStem);
      }

    @Override
    public int hashCode()
      {int hash = 7;
      hash = 23 * hash + theURL.hashCode();
      return hash;
      }


    @Override
    public abstract String toString();
    } // Cluster



 /** A Directory Cluster is a set of file names (with extensions) that
    share a common name and properties file coordinates.
   * ... (described completely in the Cluster comment).
   */
  public class DirCluster
        extends Cluster
    {File dir;


    public DirCluster(String fnm)
      {this (new File (fnm));}

    /**
     * Given a file rather than a directory, its parent is searched and its name, passed through
     * stripSuffixes, becomes the stem.
     */
    public DirCluster(File f)
      {this (f.isDirectory()?  f :  f.getParentFile(), 
             f.isDirectory()? packStem : stripSuffixes(f.getName())
            )
	  ;
      }

    public DirCluster(File d, String stem)
      {super (stem);
      // Only an absolute, readable directory makes the cluster valid. The URL is still computed
      // for display in either case.
      if (d==null || !d.isAbsolute() || !d.canRead())
          {Message.beep("PropertyPack given invalid directory " + d);
          }
      else
          valid = true;
      dir = d;
      try
        {theURL = dir.getCanonicalFile().toURI().toURL();}
      catch (IOException ex)
        {System.out.println ("No URL for " + dir.getAbsolutePath());}
      }


    @Override
    public InputStream openFile (String relName) throws IOException
      {final File fullFName = new File (dir, relName);
      final InputStream istr = new FileInputStream (fullFName);
      if (isVerbose()) System.out.println ("opening DirCluster file " + fullFName.getAbsolutePath());
      return istr;
      }

  
    @Override
    public String toString()
        {return "DirCluster: " + dir + " : " + memberStem;}

    } // DirCluster




 /** {@code SaveCluster} is a variant on a {@code DirCluster}.  It uses the same
   directory and stem coords; but only the save node is
   put on the search list.
   * @see PropertyPack#store
   */
  public class SaveCluster
        extends DirCluster
    {String extension;
    

    // -- |access| routines
    boolean modified = false;  // any change since last save?

    // -- |substances| all together
    public SaveCluster (File sink)
      {super (sink);
      // The extension is kept with its dot. getSaveFile rebuilds the file from stem plus
      // extension, and store picks the output format from it.
      extension = "." + IOUtils.extension(sink);
      if (!extension.equals(".xml")
           &&
          !extension.equals(".properties"))
          {System.out.println ("SaveCluster extension must be .xml or .properties; but destination is " + sink.getAbsolutePath());
          System.out.println ("    Property changes will not be saved.");
          }
      }

    protected void createSaveNode ()
      {if (saveNode != null) return;
      // The name ends in .savenode so that createPropNode builds a SaveNode. openFile strips that
      // suffix again before opening the real file.
      saveNode = (SaveNode) createPropNode (memberStem + extension + SAVENODE_FILENAME_APPENDAGE);
      if (saveNode == null)
          saveNode = new SaveNode (this, memberStem);
      // The timer is made only after saveNode is set, because createSaveTimer checks isMutable.
      createSaveTimer();
      }

    @Override
    public int addPropNodes()
      {if (!propNodeList.isEmpty()) return 1;
      propNodeList = new ArrayList();
      createSaveNode();
      propNodeList.add (saveNode);
      return 1;
      }

    // ------
    /** Open a file in the save directory; a trailing {@code .savenode}
     * is dropped from the name first.
     */
    @Override
    public InputStream openFile (String relName) throws IOException
      {if (relName.endsWith (SAVENODE_FILENAME_APPENDAGE))
          relName = relName.substring (0, relName.length() - SAVENODE_FILENAME_APPENDAGE.length());
      return new FileInputStream (new File (dir, relName));
      }


    @Override
    public String toString()
      {return "SaveCluster: " + dir + " : " + memberStem + extension;}
    } // SaveCluster


 /** Validate the save node: would the existing directory and name suffice
   * for our save file?  If not, the save node is dropped.
   *
   * @return true if we are golden
   * @see PropertyPack.SaveCluster#SaveCluster (File)
   */
  public boolean verifySaveNode()
    {if (saveNode==null || !(saveNode.parent instanceof SaveCluster))
      {Message.beep ("No property save file has been specified.");
      return false;}
    final SaveCluster clus = (SaveCluster) saveNode.parent;
    final File dest = saveNode.getSaveFile();
    String error = null;
    // A missing file needs a writable directory, and an existing file must itself be writable. On
    // failure the save node is dropped, so isMutable turns false and setProperty warns once.
    if (!   dest.exists()   && !clus.dir.canWrite()) error = "cannot be created";
    else if (dest.exists()  && !dest.canWrite())     error = "is not writable";
    if (error!=null)
      {System.out.println ("Property save file (" + dest.getPath() + ") " + error);
      saveNode = null;
      }
    else
      System.out.println ("Saving properties to " + dest.getPath());
    return error==null;
    }



  /** If a change has been requested, and the save will be occuring soon,
   * this command will accelerate that immediate event.
   */
  public void flushSave ()
    {if (storeProps!=null)
        storeProps.flush();
    }


 /** A Jar Cluster is a set of file names that
   * share a common name and properties file coordinates.
   * ... (described completely in the Cluster comment).
   */
  public class JarCluster
        extends Cluster
    {ClassLoader cldr;


    /** the properties are found via the class loader of the
      designated object   
      * @param obj
      * @param stemPath
      */
    public JarCluster (Object obj, String stemPath)	//  stem is actually a pathname within the Jar
      {this (obj, stemPath, toClassLoader(obj));
      }

    /** Create a Cluster that will find property files
      * @param obj
      * @param stem
      * @param load
      */ 
    public JarCluster (Object obj, String stem, ClassLoader load)
      {super (stem);
      // Without an object or a loader the cluster stays invalid.
      if (obj==null || load==null)
          {valid = false;
          return;
          }
      Class<?> cls = (obj instanceof Class)?  (Class) obj :  obj.getClass();

      theURL   = IOUtils.getJarURL (cls);
      cldr = load;
      valid = true;
      }


    /** Open a property file using the cluster's class loader.
     */
    @Override
    public InputStream openFile (String relName)
      {return cldr.getResourceAsStream (relName);
      }


    @Override
    public String toString()
         {return "JarCluster: " + theURL.toExternalForm() + " : " + memberStem;}
    } // JarCluster

  /** A BundleCluster is taken from an existing ResourceBundle.  
   * <p>
   * Its single node is a {@code BundlePropNode}.
   */
  public class BundleCluster
        extends Cluster
    {ResourceBundle bundle;

    /** create a cluster from a ResourceBundle.
     *  @param bndl
     */
    public BundleCluster (ResourceBundle bndl)
      {super (bndl.getBaseBundleName());
      bundle = bndl;
      valid = true;
      }

    @Override
    public int addPropNodes ()
      {final int size = propNodeList.size();
      if (size > 0) return size;
      // The single node comes from the bundle itself. openFile is never needed, so it returns
      // null.
      propNodeList.add (new BundlePropNode (this));
      return propNodeList.size();
      }
    

    // ------
    /** A ResourceBundle is looked up by key, not by file name,
     ** so there is no file to open.
     */
    @Override
    public InputStream openFile (String relName) throws IOException
      {return null;}

    @Override
    public String toString()
      {return bundle.getClass().getName();}

    } // BundleCluster




 /** A URL Cluster is a set of file names that
   * share a common name and properties file coordinates.
   * ... (described completely in the Cluster comment).
   */
  public class URLCluster
        extends Cluster
    {/** group1: base location, group2: stem, group3: extension, group4: fragment
      */
    Pattern urlPat = Pattern.compile ("(.*/)([^/#]*?)(\\.[^/.#]*)?(#.*)?");


    /** The URL names an existing property file.   
      * <p>
      * The part through the last '/' becomes the base location and
      * the last path component, less its extension, becomes the stem;
      * the base is used to open alternative files.
      * @param u
      */
    public URLCluster (URL u)
      {super();
      final String ustr = u.toExternalForm();
      final Matcher m = urlPat.matcher (ustr);
      // A URL that does not fit the pattern leaves the cluster invalid, and addCluster rejects it.
      if (!m.matches())
          {theURL  = null;
          return;
          }
      try
        {theURL = new URL (m.group(1));
        valid = true;
        }
      catch (MalformedURLException ex)
        {theURL  = null;}
      memberStem = m.group(2);
      }


    /** The URL names an existing directory.
      * <p>
      * Property files are opened relative to it, using the given stem.
      * @param location
      * @param stem
      */
    public URLCluster (URL location, String stem)
      {super();
      String urlText = location.toExternalForm();
      if (!urlText.endsWith ("/"))
          urlText = urlText + "/";
      try
        {theURL = new URL (urlText);
        valid = true;
        }
      catch (MalformedURLException ex)
        {theURL  = null;}
      // A leading '/' would resolve the stem from the host root instead of this location.
      if (stem.startsWith ("/"))  stem=stem.substring(1);
      memberStem = stem;
      }

    @Override
    public InputStream openFile (String relName)
      {try
        {final URL kid = new URL (theURL, relName);
        return kid.openStream();
        }
      catch (IOException ex)
        {Message.exception ("opening URL", ex);
        return null;}
      }
    
    @Override
    public String toString()
        {return "URLCluster: " + theURL.toExternalForm() + " : " + memberStem;}

  } // URLCluster

 /** {@code System Properties} are treated like another {@code Cluster}.
  */
  public  class SystemCluster
        extends Cluster
    {
    /** {@code System Properties} are treated like another {@code Cluster}.
    */
    public SystemCluster()
      {super (SYSPROPS_NAME);
      // These clusters never open files. The URL only serves equals, hashCode and kidURL.
      theURL = NOWHERE;
      this.valid = true;
      }


    @Override
    public int addPropNodes ()
      {final int size = propNodeList.size();
      if (size > 0) return size;
      propNodeList.add (new SystemPropNode (this));
      return propNodeList.size();
      }

    @Override
    public InputStream openFile (String relName) throws IOException
      {return null;}


    @Override
    public String toString()
        {return getClass().getSimpleName();}

    } // SystemCluster

 /** The OS environment is treated like another {@code Cluster}.
  */
  public  class OSEnvCluster
        extends Cluster
    {
    /** The OS environment is treated like another {@code Cluster}.
    */
    public OSEnvCluster()
      {super (OSENV_NAME);
      theURL = NOWHERE;
      this.valid = true;
      }


    @Override
    public int addPropNodes ()
      {final int size = propNodeList.size();
      if (size > 0) return size;
      propNodeList.add (new OSEnvNode (this));
      return propNodeList.size();
      }

    @Override
    public InputStream openFile(String relName) throws IOException
      {return null;}


    @Override
    public String toString()
        {return getClass().getSimpleName();}

    } // OSEnvCluster



  // ==| PropNode |============================================================
 /** Each {@code PropNode} describes a source of property values, and 
  * ''knows''  how to find names/values within that source. This may entail opening
  * a property file, for example. 
  */
  public  abstract class PropNode
    {Cluster    parent;
    String     fileName;

    protected Properties props = null;

    protected PropNode (Cluster home, String fnm)
      {parent = home;
      fileName = fnm;
      }


    public Cluster getCluster() { return parent;}

    /** Get the '''basic''' property string--before any substitutions.
      * May return null if no such string value exists.
      * @param key
      * @return 
      */
    public String getLocalString (String key)
      {return getProps().getProperty(key);
      }

    protected Properties getProps()
      {if (props == null)	 
        props = new Properties();
      return props;
      }

    /** After the node's file has been opened, this method
     * may be used to load and parse its properties.
     * @param instr The input stream derived from the property file
     * @return true if it succeeds
     * @throws IOException  if reading fails
     */
    protected abstract boolean loadPropertiesFromInputStream (InputStream instr)
      throws IOException;

    public void forEach (Consumer<String> sink)
      {getProps().forEach ((k, v) -> sink.accept((String) k));
      }


    public URL kidURL()
        // the node's file resolved against the cluster's URL
      {try
        {final URL   pURL = parent.getURL();
        final URI    pURI = pURL.toURI();
        final URI    resolved = pURI.resolve (fileName);
        return       resolved.toURL();
        }
      catch (URISyntaxException | MalformedURLException | NullPointerException ex)
        {return parent.getURL();}
      }

    @Override
    public String toString()
        {return getClass().getSimpleName() + ": " + parent.toString() + " :: " + fileName;}

    } // class PropNode



 /** A {@code PropertyPropNode} looks over an existing properties file
  */
  public class PropertyPropNode
        extends PropNode
    {

    protected PropertyPropNode(Cluster home, String fnm)
      {super (home, fnm);}


    @Override
    protected boolean loadPropertiesFromInputStream (InputStream instr)
      {final Properties ourProps = getProps();	
      try {
      if (fileName.endsWith (".xml"))
          ourProps.loadFromXML (instr);
      else
          {final Reader rdr = new InputStreamReader (instr);
          try (rdr)
            {ourProps.load (rdr);}
          }
      return true;
      }
    catch (IOException | NullPointerException ex)
      {if (!(parent instanceof SaveCluster))
          Message.exception ("loading properties from " + fileName, ex);
      return false;
      }
    }

    } // PropertyPropNode


 /** A {@code BundlePropNode} looks over an existing BundleNode.
  * A Bundle is like a Properties node: it has multiple string values
  * accessible via key lookup.  Most of the values may be taken in bulk.
  * @see  java.util.ResourceBundle
  */
  public class BundlePropNode
        extends PropNode
    {

    public BundlePropNode(BundleCluster clus)
      {super (clus, clus.bundle.getBaseBundleName());
      props = new Properties();
      // Every bundle entry is copied into props at construction, so forEach and lookups see the
      // whole bundle.
      for (Enumeration<String> keys = clus.bundle.getKeys(); keys.hasMoreElements();)
        {String key = keys.nextElement();
        String val  = clus.bundle.getString(key);
        props.put (key, val);
        }
      }


    @Override
    protected boolean loadPropertiesFromInputStream (InputStream instr)
      {return true;
      }

    @Override
    public String getLocalString (String key)
      {String val = props.getProperty(key);
      if (val!=null)
        return val;
      ResourceBundle bundle = ((BundleCluster) parent).bundle;
      val = bundle.containsKey(key) ? bundle.getString(key) : null;
      if (val==null)
          return null;
      props.put (key, val);
      return val;
      }



    @Override
    public URL kidURL()
      {return IOUtils.classURL (((BundleCluster) parent).bundle);
      }

    @Override
    public String toString()
      {return getClass().getSimpleName() + ": " + kidURL();}


    } // BundlePropNode


 /** A {@code SaveNode} looks over an existing {@code .properties} file
  ** in the file system where the 'save-properties' are to be output.
  * <p>
  * After a user decides to set or reset a property, the property
  * exists in this {@code Properties} object.
  */
  public class SaveNode
        extends PropertyPropNode
    {
    public SaveNode(Cluster home, String fnm)
      {super (home, fnm);}

    public File getSaveFile()
      {SaveCluster dad = (SaveCluster) parent;
      return new File (dad.dir, dad.memberStem + dad.extension);
      }

    } // SaveNode


 /** A {@code SystemPropNode} presents the Java system properties.
  * @see  java.lang.System#getProperties
  */
  public class SystemPropNode
        extends PropNode
    {public SystemPropNode (Cluster dad)
      {super (dad, SYSPROPS_NAME);
      // This is the live system properties object, so later System.setProperty calls are seen by
      // lookups not yet cached.
      props = System.getProperties();
      }


    @Override
    protected boolean loadPropertiesFromInputStream (InputStream instr)
      {return true;
      }

    @Override
    public String toString()
      {return SYSPROPS_NAME;}

    } // SystemPropNode


  public class OSEnvNode extends PropNode
    {public OSEnvNode (Cluster dad)
      {super (dad, OSENV_NAME);
      props = new Properties();
      // The environment is copied once at construction. Later changes are not seen.
      props.putAll (System.getenv());
      }

    @Override
    protected boolean loadPropertiesFromInputStream (InputStream instr)
      {return true;
      }

    @Override
    public String toString()
      {return "OSEnvNode";
      }

    } // OSEnvNode






  // =| Static methods that are shareable with other users of the
  //   notational convention for arrays |=====================================

  /** parse a string as an array of strings.  The values must be separated by commas.
    * Use brackets '[...]' to bound the entire list.
    * <p>
    * Whitespace at the leading and trailing ends of an entry
    * is trimmed.
    * Use backslash to 'quote' any character, such as whitespace, comma, close-bracket.
    * @param s essentially a properties value
    * @return the list of entries
    */
  public static ArrayList<String> parseAsArray (String s)
    {if (s==null) return null;
    final ArrayList<String> val = new ArrayList<> ()	;
    s = s.trim();
    if (s.startsWith ("[") && s.endsWith("]"))
      // surrounded by [...]
        {final int endX = s.length()-1;
        final StringBuilder sb = new StringBuilder();
        // -1 means nothing but whitespace has been seen in the current entry. This drops leading
        // whitespace. Otherwise it is the length up to the last non-whitespace character, which
        // trims trailing whitespace at a comma or at the end.
        int lastNonwhiteLen = -1;
        for (int sx=1; sx<endX; ++sx)
          {final char c = s.charAt (sx);
            if (Character.isWhitespace(c)) {
                if (lastNonwhiteLen>=0)
                  sb.append(c);
            } else if
            (c=='\\' && sx < endX - 1)
            {
                sb.append(s.charAt(++sx));
                lastNonwhiteLen = sb.length();
            } else
            if (c==',') {
                if (lastNonwhiteLen>=0)   sb.setLength(lastNonwhiteLen);
                val.add (sb.toString());  sb.setLength (0);
                lastNonwhiteLen=-1;
            } else {
                sb.append (c);
                lastNonwhiteLen = sb.length();
            }
         }
        if (lastNonwhiteLen>=0)   sb.setLength(lastNonwhiteLen);
        // The last entry is always added, so "[]" yields one empty string. For example, "[ a ,
        // b\,c ]" yields "a" and "b,c".
        val.add (sb.toString());		
      } 
    else //(!s.startsWith ("["))
    // a single string; backslashes are removed, except doubled ones
    if (s.isEmpty())
        ;	// just an empty
    else
        val.add (s.replace ("\\\\", "\uff00")
                  .replace ("\\", "")
                  .replace ("\uff00", "\\")
                );
    return val;
    }


  public static String unparseStringArray (ArrayList<String> a)
    {if (a==null)  return null;
    final StringBuilder v = new StringBuilder ("[");
      a.stream().map((s) -> {for (int cx=0; cx< s.length(); ++cx)
                                { final char c = s.charAt(cx);
                                // Escapes exactly what parseAsArray treats as special inside
                                // brackets. For example, ["a b", "c"] becomes "[a\ b,c]".
                                if (Character.isWhitespace(c) || c==',' || c==']' || c=='\\')
                                  v.append('\\');
                                v.append(c);
                                }
                             return s;})
                .forEachOrdered((_item) -> {v.append(",");
                                });
    // Removes the comma left after the final entry. An empty list gives "[]".
    if (!a.isEmpty())
        v.setLength (v.length()-1);	// cut the last ,
    v.append ("]");
    return v.toString();
    }
  public static String unparseStringArray (String[] a)
    {final ArrayList<String> val = new ArrayList<> ();
    val.addAll (Arrays.asList (a));
    return unparseStringArray (val);
    }




  // =| GEt/setting the values of a Property  |==============================



  public String getProperty (String key)
    {flushSave();
    // Entries cache misses as well as hits. A miss is stored as an entry whose node and value are
    // null, so it returns null with no source. A null map value, as left by setProperty after a
    // removal, is not an entry, so the key is searched again.
    final CacheEntry entry = entrys.get (key);
    // Cleared before the lookup, so after a miss getMostRecentSource reports null rather than the
    // source of an earlier key.
    mostRecentSource = null;
    if (entry!=null)
        {mostRecentSource = entry.node;
        return entry.value;
        }
    // Search order is clusters in the order they were added, then each cluster's nodes from the
    // most specific locale variant to the bare stem. The first non-null value wins.
    for (Cluster cl : clusters)
      {
      for (PropNode pn: cl.propNodeList)
            {String val	= pn.getLocalString (key);
            if (val != null)
                {mostRecentSource = pn;
                entrys.put (key, new CacheEntry (pn, val));
                return val;
                }
            }
      }
    // nothing found; remember the miss
    entrys.put (key, new CacheEntry (null, null));
    return null;
    }

  public String getProperty (String key, String defawlt)
    {final String tProp = getProperty(key);
    return (tProp==null)?  defawlt : tProp;
    }



  /**	Find the node that knows this property.
    *  @param	 key the property name
    * @return the node, or null if the property has no value
    */
  public  PropNode  getNode (String key)
    {final String tVal = getProperty (key);
    if (tVal == null) return null;
    // getProperty has just cached a hit for this key, so the entry is present.
    return this.entrys.get (key).node;
    }


/**
 * Coerce some string into an integer.
 * @param s a string expression
 * @return the value, or {@code defaultVal} if it is not a number
 */
  public static int toInt (String s, int defaultVal)
    {INumber num = INumber.parseNumb (s);
    // A null result or format 'u' counts as not a number, and the default is returned.
    if (num==null || num.getFormat()=='u')
        return defaultVal;
    else
        return num.getVal();
    }

  /** Get the integer value of a property, or -999 if it has none.
      * @see #toInt(String, int)
      * @param  key
      * @return
      */
  public int getInt (String key)    {return getInt (key, -999);}

  /**	Get the numeric value associated with some string.
      * @param  key				the property name
      */
  public int getInt (String key, int defVal)
    {String sVal = getProperty (key);
    if (sVal==null)  return defVal;
    return toInt (sVal, defVal);
    }


 /** interpret a string as a boolean
  * @return what this is, or the default value
  */
  public static boolean toBoolean (String s, boolean defVal)
    {if (s==null)
      return defVal;
    // Matching ignores case and surrounding whitespace. Unrecognized text gives the default.
    s = s.trim().toLowerCase();

    switch (s)
      {case "1":
      case "true":
      case "on":
      case "yes":
        case "t":
      case "ok":
      case "okay":
        return true;
         
      case "f":
    case "0":
      case "false":
      case "off":
      case "no":
      case "nil":
      case "null":
        return false;

      default:
        return defVal;
      }
    }

  public static boolean toBoolean (String s, String defVal)
    {if (s==null)
      return toBoolean (defVal, false);
    s = s.trim().toLowerCase();

    switch (s)
      {case "1":
      case "true":
      case "on":
      case "yes":
        case "t":
      case "ok":
      case "okay":
        return true;
      case "f":
      case "0":
      case "false":
      case "off":
      case "no":
      case "nil":
      case "null":
        return false;
        default:
        // Here the default is itself parsed, and if it is not recognized either, the result is
        // false.
        return toBoolean (defVal, false);
      }
    }

  public boolean getBoolean (String key)    {return getBoolean (key, false);}

  public boolean getBoolean (String key, boolean defVal)
    {String sVal = getProperty (key);
    if (sVal==null)  return defVal;
    return toBoolean (sVal, defVal);
    }


  public String getString (String key)    {return getProperty (key);}

  public String getString (String key, String defVal)
    {String val = getProperty (key);
     if (val==null)  return defVal;
    return val;
    }

  public ArrayList<String> getArray (String key)  {return parseAsArray (getProperty (key));}


  // ---

  public String setProperty (String key, String value)
    {// Write out the file as a lazy background task.
    // With no save node, changes are dropped. The warning is given once, and null is returned
    // rather than the old value.
    if (saveNode == null)
      {if (!warnedAboutNoSave)
          {Message.beep ("WARNING: Properties are not being saved");
          warnedAboutNoSave = true;
          }
      return null;
      }
    final Properties props = saveNode.getProps();
    final String oldVal = getProperty (key);
    boolean changed = false;
    if (value==null)
      {if (oldVal != null)
          {props.remove (key);
          entrys.remove (key);
          // the property may also be defined someplace else
          final String newVal = getProperty(key);
          if (newVal != null)
            System.out.println ("Deleted '" + key + "' but it still has a value in " + entrys.get(key).node.toString());
          // The lookup above may have cached the other cluster's value. Putting null here means
          // the next getProperty searches again rather than using that entry.
          entrys.put (key, null);
          changed = true;
          }
      }
    else
      {props.setProperty (key, value);
      entrys.put (key, new CacheEntry (saveNode, value));
      // Only a real change marks the cluster modified and restarts the save timer. Setting a key
      // to its current value, from any cluster, writes nothing.
      changed = !value.equals(oldVal);
      }
    if (changed)
      {((SaveCluster) saveNode.parent).modified = true;
      // The timer waits WAIT_FOR_MORE_CHANGES seconds (5000 ms), so several quick changes end in
      // one write by store().
      storeProps.enqueue();
      }
    return oldVal;
    }


  // --- performance time
 /** delay requested writing to the save File.
 */
  private void createSaveTimer ()
    {if (storeProps!=null) return;
    //  storeProps is never removed.
    if (isMutable())
        storeProps = OneShotTimer.create (WAIT_FOR_MORE_CHANGES*1000, () -> this.store());
    }

  public void store()
    {final SaveCluster dad = (SaveCluster) saveNode.parent;
    // The flag is cleared before writing. A change made during the write sets it again and gets
    // its own store.
    if (!dad.modified) return;
    dad.modified = false;

    final File dest = saveNode.getSaveFile();
    // The format follows the save file's extension: .xml is written with storeToXML, anything else
    // in .properties form. FileWriter uses the platform default charset.
    if (dest.getPath().endsWith(".xml"))
      {try (OutputStream osw = new BufferedOutputStream (new FileOutputStream(dest)))
        {saveNode.getProps().storeToXML (osw, "from " + this.getClass().getCanonicalName());}
      catch (IOException ex)
        {Message.fileException ("saving properties to XML", ex);}
      }
    else
      {try (Writer w = new FileWriter (dest))
        {saveNode.getProps().store (w, "from " + dest.getPath());}
      catch (IOException ex)
        {Message.fileException ("saving properties", ex);}
      }
    }

  public void dumpInfo ()
    {System.out.println ("Properties.dumpInfo: PropertyPack for " + packStem
        + "    in Locale " + theLocale);

    clusters.forEach (
    cl -> {System.out.println ("    " + cl);
          if (cl.propNodeList != null)
          cl.propNodeList.forEach (
            (PropNode pn) -> {String propInfo = "        " + pn.getClass().getSimpleName();
                        propInfo += " @ " + (pn.kidURL());
                         if (mostRecentSource == pn)
                                propInfo += "  (mostRecentSource)";
                        System.out.println (propInfo);
                       });
          }
    );
    }


  public static void dumpStrings (String what, String[] ss)
    {System.out.println (what);
    for (String s: ss)
      System.out.println ("     " + s);
    }
  } // PropertyPack.java
