package com.obroria.tools.ui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.SizeRequirements;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.ComponentView;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.BlockView;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.ImageView;
import javax.swing.text.html.StyleSheet;

/**
 * An HTML Editor Kit which creates the various
 * {@link View}s implied by the customized HTML tags and attributes
 * which can be utilized in the HTML source pages, in addition to the usual kinds of HTML tags.
 */
public class HTMLKit extends HTMLEditorKit{
	ViewFactory factory = new Factory();
	public HTMLKit(){super();}
	/**
	 * Generate and return a Document with the following attributes:<ul>
	 * <li> new HTMLPage class
	 * <li> asynchronous load priority = 4
	 * <li> token threshold = 500
	 * </ul>
	 * @return the HTMLPage created
	 */
	public Document createDefaultDocument(){
		// the page's sheet is built on the kit's, as HTMLEditorKit builds each document's
		StyleSheet ss = new StyleSheet();
		ss.addStyleSheet(getStyleSheet());
		HTMLDocument doc = new HTMLPage(ss);
		doc.setParser(getParser());
		// A priority of 0 or more makes the document load on a separate thread. Embeds may
		// therefore be created while loading continues.
		doc.setAsynchronousLoadPriority(4);
		// 500 tokens are buffered before each insertion into the document.
		doc.setTokenThreshold(500);
		return doc;
	}
	/**
	 * Returns my factory.
	 * @return	the factory for me
	 */
	public ViewFactory getViewFactory(){
		return factory;
	}
	/**
	 * This extends HTMLFactory to extend the set of views 
	 * possible in the HTML.
	 */
	public class Factory extends HTMLFactory implements ViewFactory{
		Factory(){}
		/**
		 * Should create whatever HTMLFactory would create, except for elements
		 * having an "embed" attribute, IMG elements and DIV elements
		 */
		public View create(Element elem){
			AttributeSet attrs = elem.getAttributes();
			String embed = HTMLPage.getAttrString(attrs, "embed");
			ComponentView newView = null;
			if (embed != null)
				newView = maybeCreateEmbed(elem, attrs, embed);
			// An unrecognised "embed" value yields null here, so the element falls through to
			// normal tag handling.
			if (newView != null) return newView;	// Keep the embed-specified component if it conforms
			Object o = attrs.getAttribute(StyleConstants.NameAttribute);
			if (o instanceof HTML.Tag){
				HTML.Tag kind = (HTML.Tag)o;
				if (kind == HTML.Tag.IMG)
					return new ImageViewPlus(elem);
				if (kind == HTML.Tag.DIV){
					return divView(elem);
				}
				if (kind == HTML.Tag.TABLE){
					return super.create(elem);
				}

			}
			return super.create(elem);
		}
		
		protected ComponentView maybeCreateEmbed(Element elem, AttributeSet attrs, String embed){
			Embed emb = null;
			// Without an "id", the Embed is registered under null and its component is named
			// "nullEmbed".
			String id = HTMLPage.getAttrString(attrs, "id");
			String text = HTMLPage.getAttrString(attrs, "text");

			// Embed kinds match case-sensitively. A value such as "jbutton" is unknown.
			switch (embed){
				case "JLabel":
					emb = new Embed.ELabel(text, attrs);
					break;
				case "JButton":
					emb = new Embed.EButton(text, attrs);
					break;
				case "JTextField":
				case "JTextArea":
					emb = Embed.ETextComponent.create(text, attrs);
					break;
				case "JList":
					emb = Embed.EList.create(text, attrs);
					break;
				case "JFileChooser":
					emb = Embed.EFilename.create(text, attrs);
					break;
				case "JPanel":
					emb = new Embed.EPanel();
					break;
				case "JComboBox":
					emb = new Embed.EComboBox(text, attrs);
					break;
				case "JCheckBox":
					emb = new Embed.ECheckBox(text, attrs);
					break;
				case "JRadioButton":
					emb = new Embed.ERadioButton(text, attrs);
					break;
				case "JSpinner":
					emb = new Embed.ESpinner(text, attrs);
					break;
			}
			if (emb == null) return null;		// Unknown embed kind
			// Register the entry in the page-based set of Embeds
			JComponent comp = emb.getComponent();
			// These are set only after construction, so subclass constructors cannot use attrs or
			// elt.
			emb.attrs = attrs;
			emb.elt = elem;
			comp.setName(id+"Embed");
			// Special case of aligny: set vertical alignment if specified
			String alignY = HTMLPage.getAttrString(attrs, "aligny");
			if (alignY != null){
				try{
					// Swing alignment runs from 0 (top) to 1 (bottom), with 0.5 centred.
					// Unparseable text leaves the default.
					float f = Float.parseFloat(alignY);
					comp.setAlignmentY(f);
				}
				catch(NumberFormatException nfe){}	// If bad alignment number, just ignore it in this application rather than raise a fuss
			}
			final Embed femb = emb;
			((HTMLPage)elem.getDocument()).registerEmbed(id, emb);
			// The view shows the Embed's existing component rather than building a new one, so the
			// registered Embed and the displayed component are the same object.
			ComponentView v = new ComponentView(elem){
				protected Component createComponent(){
					return femb.getComponent();
				}
			};
			emb.view = v;
			return v;
		}
		
		/**
		 * Create the appropriate {@link BlockView} -- either 
		 * a plain BlockView, or a {@link BlockViewPlus} when the DIV has a
		 * "footnotemark", "hidden" or "choicegroup" attribute.
		 * A BlockViewPlus is also registered with the page.
		 * @param elt The DIV element
		 * @return the newly created view
		 **/
		BlockView divView(Element elt){
			AttributeSet attrs = elt.getAttributes();
			// The mere presence of any one of these attributes, whatever its value, gives a
			// BlockViewPlus. So hidden="false" still yields one whose hiding follows the
			// attribute.
			if (   attrs.getAttribute("footnotemark") == null
				&& attrs.getAttribute("hidden") == null
				&& attrs.getAttribute("choicegroup") == null
				)
				return new BlockView(elt, View.Y_AXIS);
			BlockViewPlus newView = new BlockViewPlus(elt);
			((HTMLPage)elt.getDocument()).managedDIVviews.add(newView);
			return newView;
		}
		/** This extension of the native java ImageView resolves the image source against the document base.
		 * */
		public class ImageViewPlus extends ImageView{
			public ImageViewPlus(Element elem){super(elem);}
			/**
			 * Return the image URL, the SRC attribute resolved against the document base
			 */
			public URL getImageURL(){
				Element elm = getElement();
				String src = (String)elm.getAttributes().getAttribute(HTML.Attribute.SRC);
				if (src == null)
					return null;
				URL reference = ((HTMLDocument)elm.getDocument()).getBase();
				if (reference == null){
					System.out.println("HTMLKit.ImageViewPlus: no base");
					return null;
				}
				try{
					// A relative src resolves against the base: base ".../docs/page.html" with
					// "pics/a.png" gives ".../docs/pics/a.png". An absolute src ignores the base.
					return new URL(reference, src);
				} catch (MalformedURLException e){
				}
				// A null URL leaves the ImageView without an image.
				return null;
			}
		}
	}
	
	/**
	 * A BlockView which can be individually hidden.
	 * When its element's "hidden" attribute is "true", it takes no space and paints nothing.
	 */
	public class BlockViewPlus extends BlockView{
		/**
		 * Determine from a BlockViewPlus instance's associated page element
		 * whether it is hidden.
		 * @return True if hidden according to the attribute value
		 */
		boolean isHidden(){
			AttributeSet attrs = getElement().getAttributes();
			Object o = attrs.getAttribute("hidden");
			// Only the exact string "true" hides the block.
			return (o != null && o.equals("true"));
		}
		void printinfo(String where){
			Element elt = getElement();
			System.out.println(where+"  "+elt.getName()+"  "+elt.getStartOffset()+'-'+elt.getEndOffset()+(isHidden()? "(hidden)": ""));
		}
		BlockViewPlus(Element elem){super(elem, View.Y_AXIS);}
		/**
		 * Zero the given size requirements.
		 * @param r	SizeRequirements provided by super
		 * @return	zero sizeRequirements
		 */
		SizeRequirements zeroSizeRequirements(SizeRequirements r) {
			// A fresh SizeRequirements already has zero sizes and 0.5 alignment, the same values
			// the other branch sets.
			if (r == null){
				r = new SizeRequirements();
			}
			else{
				r.alignment = .5f;
				r.preferred = 0;
				r.minimum = 0;
				r.maximum = 0;
			}
			return r;
		}

		protected SizeRequirements baselineRequirements(int axis, SizeRequirements r) {
			// All three requirement paths report zero, so a hidden block collapses on both axes.
			if (isHidden()) {
				return zeroSizeRequirements(r);
			}
			return super.baselineRequirements(axis, r);
		}

		protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements r) {
			if (isHidden()) {
				return zeroSizeRequirements(r);
			}
			return super.calculateMinorAxisRequirements(axis, r);
		}

		protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements r) {
			if (isHidden()) {
				return zeroSizeRequirements(r);
			}
			return super.calculateMajorAxisRequirements(axis, r);
		}
		protected void layout(int width, int height) {
			if (isHidden()) {
				// Laying out at 0 by 0, rather than skipping the call, still gives the children a
				// zero-size allocation.
				super.layout(0, 0);
				return;
			}
			super.layout(width, height);
		}
		public void paint(Graphics g, Shape allocation) {
			if (isHidden()) {
				return;
			}
			super.paint(g, allocation);
		}
		protected void paintChild(Graphics g, Rectangle alloc, int index) {
			if (isHidden()) {
				return;
			}
			super.paintChild(g, alloc, index);
		}
	}
	
	/**
	 * Dredge up the text associated with some element.
	 * @param elt	Element whose text is to be dredged up.
	 * @return		the text.
	 */
	public static String getElementText(Element elt){
		int start = elt.getStartOffset();
		int end = elt.getEndOffset();
		Document doc = elt.getDocument();
		try{
			// The range includes the element's trailing newline. A BadLocationException, as when
			// an end offset passes the document's length, yields "".
			return doc.getText(start, end - start);
		} catch (BadLocationException ex){}
		return "";
	}

	/**
	 * Get the tag which is associated with the element concerned.
	 * @param elt	Element in concern
	 * @return		the tag for the element
	 */
	public static String getElementTag(Element elt){
		if (elt == null) return null;
		AttributeSet attrs = elt.getAttributes();
		if (attrs == null) return null;
		// Returns the tag name, such as "div" for a DIV element.
		return attrs.getAttribute(StyleConstants.NameAttribute).toString();
	}
}
