/*
 * Turns AWT and Swing objects, events, text elements, exceptions and file-watch events into short
 * debug strings, and writes indented trees of components, document elements, arrays and style
 * sheets. object() is the central dispatcher: it tests the runtime type in a fixed order and hands
 * the value to a specialised formatter. Anything it does not recognise falls back to its class
 * name plus a numeric id. That id comes from a static map shared by every caller. The dump methods
 * recurse through children and write one line per node to a Writer, adding indentation at each
 * level. Objects that are not arrays, elements or components first go to the registered handlers.
 */
package com.obroria.tools.debug;

import com.obroria.tools.Message;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.MenuItem;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ContainerEvent;
import java.awt.event.FocusEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.InputEvent;
import java.awt.event.InputMethodEvent;
import java.awt.event.InvocationEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.PaintEvent;
import java.awt.event.TextEvent;
import java.awt.event.WindowEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.InaccessibleObjectException;
import java.net.URI;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.WatchEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.AncestorEvent;
import javax.swing.event.InternalFrameEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.StyleSheet;

@SuppressWarnings("this-escape")
public class ObjectName extends JPanel
{
	
	private static final long serialVersionUID = 1L;
	/**
	 * A private constructor leaves only the static methods usable from outside.
	 */
	private ObjectName() {
		
	}
	
	/**
	 * convert the given awt event id to its name
	 * @param id the id of the event (from AWTEvent.getID())
	 */
	public static String eventID(int id) {
		switch(id){
		case AncestorEvent.ANCESTOR_ADDED: return "ANCESTOR_ADDED";
		case AncestorEvent.ANCESTOR_REMOVED: return "ANCESTOR_REMOVED";
		case AncestorEvent.ANCESTOR_MOVED: return "ANCESTOR_MOVED";
		case ComponentEvent.COMPONENT_MOVED: return "COMPONENT_MOVED";
		case ComponentEvent.COMPONENT_RESIZED: return "COMPONENT_RESIZED";
		case ComponentEvent.COMPONENT_SHOWN: return "COMPONENT_SHOWN";
		case ComponentEvent.COMPONENT_HIDDEN: return "COMPONENT_HIDDEN";
		case WindowEvent.WINDOW_ACTIVATED: return "WINDOW_ACTIVATED";
		case WindowEvent.WINDOW_CLOSED: return "WINDOW_CLOSED";
		case WindowEvent.WINDOW_CLOSING: return "WINDOW_CLOSING";
		case WindowEvent.WINDOW_DEACTIVATED: return "WINDOW_DEACTIVATED";
		case WindowEvent.WINDOW_DEICONIFIED: return "WINDOW_DEICONIFIED";
		case WindowEvent.WINDOW_GAINED_FOCUS: return "WINDOW_GAINED_FOCUS";
		case WindowEvent.WINDOW_ICONIFIED: return "WINDOW_ICONIFIED";
		case WindowEvent.WINDOW_LOST_FOCUS: return "WINDOW_LOST_FOCUS";
		case WindowEvent.WINDOW_OPENED: return "WINDOW_OPENED";
		case WindowEvent.WINDOW_STATE_CHANGED: return "WINDOW_STATE_CHANGED";
		case ContainerEvent.COMPONENT_ADDED: return "COMPONENT_ADDED";
		case ContainerEvent.COMPONENT_REMOVED: return "COMPONENT_REMOVED";
		case KeyEvent.KEY_TYPED: return "KEY_TYPED";
		case KeyEvent.KEY_PRESSED: return "KEY_PRESSED";
		case KeyEvent.KEY_RELEASED: return "KEY_RELEASED";
		case MouseEvent.MOUSE_CLICKED: return "MOUSE_CLICKED";
		case MouseEvent.MOUSE_PRESSED: return "MOUSE_PRESSED";
		case MouseEvent.MOUSE_RELEASED: return "MOUSE_RELEASED";
		case MouseEvent.MOUSE_MOVED: return "MOUSE_MOVED";
		case MouseEvent.MOUSE_ENTERED: return "MOUSE_ENTERED";
		case MouseEvent.MOUSE_EXITED: return "MOUSE_EXITED";
		case MouseEvent.MOUSE_DRAGGED: return "MOUSE_DRAGGED";
		case MouseEvent.MOUSE_WHEEL: return "MOUSE_WHEEL";
		case AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED: return "ADJUSTMENT_VALUE_CHANGED";
		case ItemEvent.ITEM_STATE_CHANGED: return "ITEM_STATE_CHANGED";
		case PaintEvent.PAINT: return "PAINT";
		case PaintEvent.UPDATE: return "UPDATE";
		case TextEvent.TEXT_VALUE_CHANGED: return "TEXT_VALUE_CHANGED";
		case ActionEvent.ACTION_PERFORMED: return "ACTION_PERFORMED";
		case FocusEvent.FOCUS_GAINED: return "FOCUS_GAINED";
		case FocusEvent.FOCUS_LOST: return "FOCUS_LOST";
		case InputMethodEvent.INPUT_METHOD_TEXT_CHANGED: return "INPUT_METHOD_TEXT_CHANGED";
		case InputMethodEvent.CARET_POSITION_CHANGED: return "CARET_POSITION_CHANGED";
		case InvocationEvent.INVOCATION_DEFAULT: return "INVOCATION_DEFAULT";
		case HierarchyEvent.HIERARCHY_CHANGED: return "HIERARCHY_CHANGED";
		case HierarchyEvent.ANCESTOR_MOVED: return "ANCESTOR_MOVED";
		case HierarchyEvent.ANCESTOR_RESIZED: return "ANCESTOR_RESIZED";
		case InternalFrameEvent.INTERNAL_FRAME_ACTIVATED: return "INTERNAL_FRAME_ACTIVATED";
		case InternalFrameEvent.INTERNAL_FRAME_CLOSED: return "INTERNAL_FRAME_CLOSED";
		case InternalFrameEvent.INTERNAL_FRAME_CLOSING: return "INTERNAL_FRAME_CLOSING";
		case InternalFrameEvent.INTERNAL_FRAME_DEACTIVATED: return "INTERNAL_FRAME_DEACTIVATED";
		case InternalFrameEvent.INTERNAL_FRAME_DEICONIFIED: return "INTERNAL_FRAME_DEICONIFIED";
		case InternalFrameEvent.INTERNAL_FRAME_ICONIFIED: return "INTERNAL_FRAME_ICONIFIED";
		case InternalFrameEvent.INTERNAL_FRAME_OPENED: return "INTERNAL_FRAME_OPENED";
		}
		// IDs with no case fall through to angle brackets, so an unknown id of 1234 becomes
		// "<1234>".
		return "<" + id + ">";
	}
	
	public static String watchEventInfo(WatchEvent<?> key)
	{
		// count() is above 1 when repeated events were merged, and only then is it shown.
		int cnt = key.count();
		
		WatchEvent.Kind<?> kind = key.kind();
		String name = kind.name();
		Class<?> clz = kind.type();
		
		Object context = key.context();
		
		// An example result is "ENTRY_MODIFY (Path)[3] notes.txt". The bracket is dropped for a
		// count of 0 or 1, and the path is dropped when the context is not a Path.
		String cntStr = (cnt < 2) ? "" : "[" + cnt + "]";
		String path = "";
		if(context instanceof Path)
			path = ((Path)context).toString();
		return name + " (" + clz.getSimpleName() + ")" + cntStr + " " + path;
	}

	static String stateToString(int state)
	{
		// Order matters here. An iconified window that is also maximized reports ICONIFIED.
		// MAXIMIZED_BOTH is the union of the vertical and horizontal bits, so the full mask must
		// be compared before either single bit.
		if(state == 0) return "NORMAL";
		if((state & Frame.ICONIFIED) != 0) return "ICONIFIED";
		if((state & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH) return "MAXIMIZED_BOTH";
		if((state & Frame.MAXIMIZED_VERT) != 0) return "MAXIMIZED_VERT";
		if((state & Frame.MAXIMIZED_HORIZ) != 0) return "MAXIMIZED_HORIZ";
		return "UNKNOWN";
	}
	
	
	
	private static final String DIGITS = "0123456789ABCDEF";
	private static char hexDigit(int ch)
	{
		// Masking with 0x000F keeps only the low four bits, which picks one character of DIGITS.
		return DIGITS.charAt(ch & 0x000F);
	}
	private static String getHexCode(char ch)
	{
		// The shifts by 12, 8, 4 and 0 bring each nibble of the 16-bit char down in turn, giving
		// four hex digits, most significant first. For example, 0x00E9 becomes "00E9".
		return new String(new char[] {
				hexDigit(ch >>> 12),
				hexDigit(ch >>> 8),
				hexDigit(ch >>> 4),
				hexDigit(ch)	
		});
	}
	
	public static String unicodeToString(char ch)
	{
		switch(ch)
		{
		case '\b': return "\\b";
		case '\t': return "\\t";
		case '\n': return "\\n";
		case '\f': return "\\f";
		case '\r': return "\\r";
		case '\"': return "\\\"";
		case '\'': return "\\'";	
		case ' ' : return "(space)";
		case '\\': return "\\\\";
		default:
			if(ch < ' ') return "^" + (char) ('@' + ch);
			if(ch > 126) return "\\u" + getHexCode(ch);
			else return String.valueOf(ch);
		}
	}
	
	public static String keyDescription(KeyEvent ke)
	{
		// KEY_TYPED events carry a character and no useful key code, so the character is shown.
		// Pressed and released events show the key name instead, with any modifier text joined by
		// "-".
		if(ke.getID() == KeyEvent.KEY_TYPED)
		{
			return unicodeToString(ke.getKeyChar());
		}
		String keyCode = KeyEvent.getKeyText(ke.getKeyCode());
		String mods = KeyEvent.getKeyModifiersText(ke.getModifiers());
		
		return ((mods.length() > 0) ? mods + "-" : "") + keyCode;
	}
	
	public static String awtEvent(AWTEvent e) 
	{
		if(e == null) return "null";
		// The source goes through object(), so a Component source is also renamed by component().
		String nm = eventID(e.getID());
		String src = "@" + object(e.getSource());
		// KeyEvent and MouseEvent are both InputEvents, so they must be tested before the general
		// InputEvent branch or their extra detail would be lost.
		if(e instanceof KeyEvent){
			return nm + src + ":" + keyDescription((KeyEvent)e);
		}
		if(e instanceof MouseEvent){
			MouseEvent me = (MouseEvent)e;
			// An example result is "MOUSE_PRESSED<12,40>(Button1) @..."; here the source comes
			// last instead of after the name.
			return nm + "<" + me.getX() + "," + me.getY() + ">("
			+ InputEvent.getModifiersExText(me.getModifiersEx()) + ") " + src;  
		}
		if(e instanceof InputEvent){
			return nm + src + "(" + InputEvent.getModifiersExText(((InputEvent)e).getModifiersEx()) + ")";
		}
		if(e instanceof WindowEvent){
			int oldS = ((WindowEvent)e).getOldState(); 
			int newS = ((WindowEvent)e).getNewState();
			return nm + src + "(was " + stateToString(oldS) + 
					" now " + stateToString(newS) + ")"; 
		}
		if(e instanceof HierarchyEvent){
			String s = "";
			long cflags = ((HierarchyEvent)e).getChangeFlags();
			// These masks are HierarchyEvent's PARENT_CHANGED (1), DISPLAYABILITY_CHANGED (2) and
			// SHOWING_CHANGED (4). Flags of 0x6 give "DISPLAYABILITY_CHANGED,SHOWING_CHANGED,"
			// before the trailing comma is cut.
			if(0L != (cflags & 0x2L)) s += "DISPLAYABILITY_CHANGED,"; 
			if(0L != (cflags & 0x1L)) s += "PARENT_CHANGED,";
			if(0L != (cflags & 0x4L)) s += "SHOWING_CHANGED,";
			// Math.max keeps substring from going negative when no flag matched, which leaves an
			// empty "[]".
			return nm + "[" +  s.substring(0, Math.max(0, s.length() - 1)) + "]" + src;
		}
		if(nm == null)
			return e.getClass().getSimpleName() + src;
		return nm + src;
	}

	public static String throwable(Throwable ex)
	{
		if(ex == null) return "null";
		String simpleName = ex.getClass().getSimpleName();
		String msg = ex.getLocalizedMessage();
		StackTraceElement [] trace = ex.getStackTrace();
		String where = "";
		// Only the top stack frame is shown, as file:line. An empty trace leaves the location out.
		if(trace.length > 0){
			where = "@" + trace[0].getFileName() + ":" + 
				trace[0].getLineNumber();
		}
		
		String sCause = "";
		Throwable cause = ex.getCause();
		if(cause != null)
			sCause = " (due to " + throwable(cause) + ")";
		return simpleName + where + " \"" + msg + "\"" + sCause;
	}
	
	/**
	 * The map is keyed by equals and hashCode, so equal objects share one id. Entries are never
	 * removed, so each object passed in stays referenced by the map.
	 */
	static HashMap<Object, Integer> objMap = new HashMap<Object, Integer>();
	private static int nextID = 0;
	public static String defaultName(Object o)
	{
		// Ids are handed out from 0 upward on first sight, so the first object seen becomes "-0",
		// and later calls with it return the same string.
		Integer id = objMap.get(o);
		if(id == null){
			id = Integer.valueOf(nextID++);
			objMap.put(o, id);
		}
		return "-" + id;
	}

	public static String className(Object o)
	{
		Class<?> currClass = o.getClass();
		String currName = "";
		// Anonymous and local classes have no canonical name. The loop climbs to the nearest
		// superclass that has one and adds ".?" per level climbed. An anonymous JPanel subclass
		// gives "javax.swing.JPanel.?".
		while(true) {
			String nm = currClass.getCanonicalName();
			if(nm != null) return nm + currName;
			currName = ".?" + currName;
			currClass = currClass.getSuperclass();
		}
	}
	
	public static String boundsString(Component comp)
	{
		return boundsString(comp.getWidth(), comp.getHeight(), comp.getX(), comp.getY());
	}

	public static String boundsString(Rectangle r)
	{
		return boundsString(r.width, r.height, r.x, r.y);
	}

	public static String boundsString(int w, int h, int x, int y)
	{
		// The arguments arrive as width, height, x, y but are printed position first: (w=30, h=40,
		// x=5, y=6) gives "@5,6(30x40)".
		return "@" + x + "," + y + "(" + w + "x" + h + ")";
	}
	
	public static String component(Component comp){
		if(comp == null) return "null Component";
		int w = comp.getWidth();
		int h = comp.getHeight();
		String dim = " (" + w + "x" + h + ")";
	
		String name = comp.getName();
		// A component named by an earlier call already holds a name starting with "-", so no colon
		// is added. Its second description uses the simple class name, for example "JButton-\"OK\"
		// (80x25)".
		if(name != null && name.length() > 0){
			return comp.getClass().getSimpleName() + 
					(name.startsWith("-") ? "" : ":") + 
					  name + dim;
		}

		String text = null;
		if(comp instanceof AbstractButton){
			text = ((AbstractButton) comp).getText();
			if(text == null || text.length() == 0){
				Icon ic = ((AbstractButton) comp).getIcon();
				if(ic == null)
					text = "null";
				else if(ic instanceof ImageIcon)
					text = ((ImageIcon)ic).getDescription();
				else if(ic instanceof Icon)
					text = "(" + ic.getIconWidth() + "x" + ic.getIconHeight() + ")";
				else text = object(ic); 
			}
		}
		else if(comp instanceof Label){
			text = ((Label)comp).getText();
		}
		else if(comp instanceof Button){
			text = ((Button)comp).getLabel();
		}
		else if(comp instanceof JLabel){
			text = ((JLabel)comp).getText();
			if(text == null || text.length() == 0){
				Icon ic = ((JLabel)comp).getIcon();
				if(ic instanceof ImageIcon)
					text = ((ImageIcon) ic).getDescription();
				else if(ic == null)
					text = "-no icon-";
				else
					text = "(" + ic.getIconWidth() + "x" + ic.getIconHeight() + ")";
			}
		}
		else if(comp instanceof Box.Filler){
			Box.Filler f = (Box.Filler)comp;
			text = "(" + f.getWidth() + "x" + f.getHeight() + ")";
		}
		else if(comp instanceof Frame){
			text = ((Frame)comp).getTitle();
		}
		else if(comp instanceof Dialog){
			text = ((Dialog)comp).getTitle();
		}
		else if(comp instanceof JTextComponent){
			
		}
		// Long text is cut to 22 characters plus "...", 25 characters in all.
		if(text != null && text.length() > 25){
			text = text.substring(0, 22) + "...";
		}
		if(text == null || text.length() == 0)
		{
			text = defaultName(comp);
		}else {
			text = "-\"" + text + "\"";
		}
		// The computed label is stored as the component's name. Later calls therefore take the
		// name branch above, and code that reads getName() will see this label.
		comp.setName(text);
		// A first call on a JButton labelled OK gives "javax.swing.JButton-\"OK\" (80x25)". With
		// no text, a numeric id such as "-4" is used instead.
		return className(comp) + text + dim;
	}
	
	public static String element(Element e) {
		if(e == null) return "null";
		// The leading colon plus the class name and numeric id tell apart elements that share a
		// class.
		String name = ":" + className(e) + defaultName(e);
		AttributeSet attrs = e.getAttributes();
		name += attributeSet(attrs);
		
		int start = e.getStartOffset();
		int end = e.getEndOffset();
			
		// Branch elements show only their offset range. Leaves also show their text, which is
		// fetched from the document.
		if(!e.isLeaf()) return name + "(" + start + "," + end + ")";
		
		String text;
		Document doc = e.getDocument();
		try {
			text = doc.getText(start, end - start);
		} catch (BadLocationException ex) {
			text = "<unfetchable>";
		}
		int len = text.length();
		// Text over 22 characters keeps its first 17 and last 5 around "...", so both ends stay
		// visible in 25 characters.
		if(len > 22) {
			text = text.substring(0, 17) + "..." + text.substring(len - 5);
		}
		
		return name + " \"" + text  + "\" (" + start + "," + end + ")";
	}

	public static String attributeSet(AttributeSet as)
	{
		Enumeration<?> attrNames = as.getAttributeNames();
		StringBuilder name = new StringBuilder();
		// An empty set gives an empty string with no brackets. Otherwise the output looks like "[
		// bold=true  size=12 ]".
		if(attrNames.hasMoreElements()){
			name.append("[");
			while(attrNames.hasMoreElements()){
				Object key = attrNames.nextElement();
				Object val = as.getAttribute(key);
				name.append(" ").append(key).append("=").append(val).append(" ");
			}
			name.append("]");
		}
		
		return name.toString();
	}
	/**
	 * This is for objects that use some sort of locator .... urls, files, uris ...
	 * the locator will be included in the resulting object name.
	 */
	public static String locator(Object o)
	{
		String name = o.getClass().getSimpleName();
		if(o instanceof File)
			name += "-" + ((File)o).getAbsolutePath();
		else if(o instanceof URL)
			name += "-" + ((URL)o).toExternalForm();
		else if(o instanceof URI)
			name += "-" + ((URI)o).toASCIIString();
		// An example result is "File-/tmp/a.txt-3". Other types keep only their simple class name
		// before the id.
		return name + defaultName(o);
	}
	
	public static String object(Object o) 
	{
		try {
			if(o == null) return "null";
			if(o instanceof String || o instanceof Number 
					|| o instanceof Character) return o.toString();
			if(o instanceof MenuItem) return ((MenuItem)o).getLabel();
			// A button with empty text falls through to the Component branch, which also renames
			// it.
			if(o instanceof AbstractButton){
				String t = ((AbstractButton)o).getText();
				if(t != null && t.length() > 0){
					return t;
				}
			}
			if(o instanceof Component) return component((Component)o);
			if(o instanceof AWTEvent) return awtEvent((AWTEvent)o);
			if(o instanceof java.awt.Rectangle){
				Rectangle r = (Rectangle)o;
				// An example result is "Rect-5@10,20(30x40)". Each rectangle gets its own id, so
				// it can be told apart from another with the same bounds.
				return "Rect" + defaultName(o) + "@" + r.x + "," + r.y + "(" + r.width + "x" + r.height + ")";
			}
			if(o instanceof java.awt.geom.Rectangle2D){
				Rectangle2D r = (Rectangle2D)o;
				// The double values are cast to int, which cuts off the fraction toward zero: 2.9
				// shows as 2.
				return "Rect2D" + defaultName(o) + "@" + (int)r.getX() + "," + (int)r.getY() + "(" + (int)r.getWidth() + "x" + (int)r.getHeight() + ")";
			}
			if(o instanceof StyleConstants) {
				// The readable key text sits in a private field, so reflection is used. If access
				// is refused, the exception is logged below and the generic name is used instead.
				Field rep = StyleConstants.class.getDeclaredField("representation");
				rep.setAccessible(true);
				return "Style-" + (String)rep.get(o);
			}
			if(o instanceof CSS.Attribute){
				return "" + o;
			}
			if(o instanceof Throwable) {
				return throwable((Throwable)o);
			}
			if(o instanceof Element) {
				return element((Element)o);
			}
			if(o instanceof View) {
				return className(o) + defaultName(o) + "(" + element(((View)o).getElement()) + ")";
			}
			
			if(o instanceof File || o instanceof URL || o instanceof URI) {
				return locator(o);
			}
			// CSS values keep their text in a private field of the hidden CssValue class
			for(Class<?> c: CSS.class.getDeclaredClasses()) {
				if("CssValue".equals(c.getSimpleName()) && c.isInstance(o)) {
					Field svField = c.getDeclaredField("svalue");
					svField.setAccessible(true);
					return "CSSv-" + svField.get(o);
				}
			}
		}catch(NoSuchFieldException | IllegalArgumentException | IllegalAccessException | InaccessibleObjectException ex) {
			// Reflection failures do not propagate. They are reported, and control falls through
			// to the generic class-and-id name.
			Message.exception("ObjectName.object", ex);
		}
		return className(o) + defaultName(o);
	}
	
	/**
	 * anyone who wants to register a special object handler can write stuff out
	 * for a special class of data. They have the opportunity to handle the object
	 * or pass on handling back to the standard routine. handlers are called in the
	 * order the handlers are added to the object list. A handler tells whether it has
	 * handled the object or not.
	 *
	 */
	public interface ObjectHandler
	{
		/**
		 * dump the tree of an object
		 * @param o the object to dump
		 * @param ow where the write the object. If this method handles the object, then it must
		 * flush ow before returning
		 * @param indent the indentation string to start the object
		 * @return a flag that is true if the object was handled
		 * @throws IOException
		 */
		public boolean dumpObject(Object o, Writer ow, String indent) throws IOException;
	}
	
	/**
	 * The list is consulted only by dumpTree(Object, Writer), for values that are not arrays,
	 * Elements or Components. It runs in insertion order and stops at the first handler that
	 * returns true. Adding a handler twice gives it two entries, and remove drops only the first
	 * match.
	 */
	protected static ArrayList<ObjectHandler> oHandlers = new ArrayList<ObjectHandler>();
	
	public static void addObjectHandler(ObjectHandler oh){
		oHandlers.add(oh);
	}
	
	public static void removeObjectHandler(ObjectHandler no){
		oHandlers.remove(no);
	}
	
	
	public static void dumpComponentTree(Component o, Writer ow, String indent) 
		throws IOException, BadLocationException {
		ow.write(indent);
		ow.write(component(o));
		ow.write("\n");
		
		// Only Containers have children. A non-container gets its single line and nothing more.
		if(!(o instanceof Container)) return;
		// A text component shows its document's first root element tree, marked with "|  ",
		// instead of its child components.
		if(o instanceof JTextComponent){
			Document doc = ((JTextComponent)o).getDocument();
			dumpElementTree(doc.getRootElements()[0], ow, indent + "|  ");
			return;
		}
		Container can = (Container)o;
		for(int i = 0; i < can.getComponentCount(); i++)
			dumpComponentTree(can.getComponent(i), ow, indent + "   ");
	}
	
	public static void dumpElementTree(Element e, Writer ow, String indent) 
		throws IOException, BadLocationException {
		dumpElementTree(e, null, ow, indent);
	}

	public static void dumpElementTree(Element e, JTextComponent jed, Writer ow,  String indent) 
			throws IOException, BadLocationException {
		ow.write(indent);
		ow.write(element(e));
		if(jed != null){
			ow.write("{");
			int startOff = e.getStartOffset();
			int endOff = e.getEndOffset();
			// Both ends of the element are mapped to screen rectangles, and the union of the two
			// gives a box spanning the element's text.
			Rectangle start = jed.modelToView(startOff);
			// An end offset at or past the document length is moved back one, so the position
			// passed to modelToView stays inside the document.
			if(endOff >= jed.getDocument().getLength())
				endOff--;
			Rectangle end = jed.modelToView(endOff);
			if(start == null || end == null){
				ow.write("---");
			}else{
				Rectangle all = end.union(start);
				ow.write(object(all));
				ow.write("/");
				// After the box comes the bottom edge, y plus height, for example "/57".
				ow.write(all.y + all.height + "");
			}
			ow.write("}");
		}
		ow.write("\n");
		// Leaves return before the flush, so only branch elements flush the writer, after their
		// whole subtree is written.
		if(e.isLeaf())
			return;
		int eltCnt = e.getElementCount();
		for(int i = 0; i < eltCnt; i++)
			dumpElementTree(e.getElement(i), jed, ow, indent + "   ");
		ow.flush();
	}
	
	protected static OutputStreamWriter osw = null;
	/**
	 * convenience method to get the standard output stream writer for dumpTree
	 * purposes.
	 * 
	 * @return an output stream writer for System.out
	 */
	public static Writer getOutputStreamWriter(){
		// A single writer around System.out is made on first use and then reused. It is never
		// closed; callers flush it.
		if(osw == null)
			osw = new OutputStreamWriter(System.out);
		return osw;
	}
	
	/**
	 * put the tree of an object into the standard output stream
	 * 
	 * @param o object to write
	 * @param indent indent string for first level
	 */
	public static void dumpTree(Object o, String indent){
		try {
			// The shared writer is flushed here because the tree methods do not all flush on their
			// own.
			dumpTree(o, getOutputStreamWriter(), indent);
			getOutputStreamWriter().flush();
		} catch (IOException | BadLocationException ex) {
			Message.exception("DumpTree failed writing to System.out", ex);
		}
	}

	public static void dumpTree(Object[]oa, Writer ow, String indent) 
		throws IOException, BadLocationException {
		// The array header uses object(), which falls back to the class name plus id, for example
		// "java.lang.String[]-7[3]:".
		ow.write(object(oa) + "[" + oa.length + "]:\n");
		switch(oa.length){
		case 0: break;
		case 1: ow.write(indent + "[0]:");
				dumpTree(oa[0], ow, indent + "    ");
				ow.write('\n');
				break;
		// Only the first and last elements are dumped, with " ..." standing in for all between. A
		// 100-element array shows [0] and [99].
		default: {
			ow.write(indent + "[0]:\n");
			dumpTree(oa[0], ow, indent + "    ");
			ow.write(" ...\n");
			int last = oa.length - 1;
			ow.write( indent + "[" + last + "]:\n");
			dumpTree(oa[last], ow, indent + "    ");
			ow.write('\n');
			}
		}
	}
	
	/**
	 * print the style sheet
	 * 
	 * @param ss the style sheet
	 * @param indent
	 */
	public static void dumpStyleSheet(StyleSheet ss, String indent){
		try {
			dumpStyleSheet(ss, getOutputStreamWriter(), indent);
			getOutputStreamWriter().flush();
		} catch (IOException ex) {
			Message.exception("", ex);
		}
	}
	
	/**
	 * Write a style sheet to the writer
	 * 
	 * @param ss the style sheet to write
	 * @param ow where to write the style sheet
	 * @param indent indentation from start of line
	 * @throws IOException
	 */
	public static void dumpStyleSheet(StyleSheet ss, Writer ow, String indent) throws IOException {
		// Each nesting level adds two characters of indent. Starting from "", sheets at indent
		// lengths 0 to 20 are written (11 levels), and the 22-character level returns at once.
		if(indent.length() > 21) return;
		ow.write(indent + object(ss) + "\n");
		indent += "  ";
		StyleSheet[] sss = ss.getStyleSheets();
		if(sss != null){
			// Linked sheets are written before this sheet's own styles, indented one level deeper.
			for(StyleSheet sub: sss){
				dumpStyleSheet(sub, ow, indent);
			}
		}
		Enumeration<?> snm = ss.getStyleNames();
		while(snm.hasMoreElements())
		{
			String name = (String)snm.nextElement();
			Style s = ss.getStyle(name);
			dumpStyle(name, s, ow, indent);
		}
	}

	public static void dumpStyle(String name, Style s, Writer ow, String indent) throws IOException {
		// A style with no name is still written, as a bare " {".
		if(name != null)
			ow.write(indent + name + " {");
		else
			ow.write(indent + " {");
		Enumeration<?> keys = s.getAttributeNames();
		while(keys.hasMoreElements())
		{
			Object key = keys.nextElement();
			// Each attribute prints as "key: value;" on the same line, with both sides formatted
			// by object().
			ow.write("  " + object(key) + 
					": " + object(s.getAttribute(key)) + ";  ");
		}
		ow.write("}\n");
	}
	
	public static void dumpTree(Object o, Writer ow, String indent) 
		throws IOException, BadLocationException {
		// The tests run in a fixed order: arrays, Elements, Components, then handlers. A type
		// caught by an earlier test never reaches the handlers.
		if(o instanceof Object[])
			dumpTree((Object[])o, ow, indent);
		else if(o instanceof Element)
			dumpElementTree((Element)o, ow, indent);
		else if(o instanceof Component)
			dumpComponentTree((Component)o, ow, indent);
		else {
			for(ObjectHandler oh : oHandlers){
				if(oh.dumpObject(o, ow, indent))
					return;
			}
			// The fallback writes no trailing newline, so the caller ends the line, as the array
			// branch does.
			ow.write(indent);
			ow.write(object(o));
		}
	}
	
	void printParents(Component kid){
		System.out.println("----------------");
		// The loop walks up from the given component to the top of the hierarchy, printing size
		// and simple class name at each step.
		while(kid != null){
			System.out.println(kid.getClass().getSimpleName() + " (" + kid.getWidth() + "x" + kid.getHeight() + ")");
			kid = kid.getParent();
		}
	}
	
	public static void dumpAccessibleTree(String prefix, Component comp)
	{
		AccessibleContext accCon = comp.getAccessibleContext();
		int nKids = accCon.getAccessibleChildrenCount();
		// Children come from the accessibility tree, not the component tree, so they can differ
		// from what getComponents() returns.
		for(int i = 0; i < nKids; i++) {
			Accessible kid = accCon.getAccessibleChild(i);
			System.out.print(prefix + "Accessible kid: " + kid.getClass().getSimpleName());
			if(kid instanceof JLabel) System.out.println("  \"" + ((JLabel)kid).getText() + "\"");
			else if(kid instanceof JTextField) System.out.println("  JTextField");
			else System.out.println("");
			// Only children that are also Components can be followed, and each level adds three
			// spaces to the prefix.
			if(kid instanceof Component) dumpAccessibleTree(prefix + "   ", (Component)kid);
				
		}
	}
}
