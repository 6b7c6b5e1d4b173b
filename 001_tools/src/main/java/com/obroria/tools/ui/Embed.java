package com.obroria.tools.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerListModel;
import javax.swing.SpinnerModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.ComponentView;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.View;

/**
 * Superclass for components embedded in an HTML-displaying JEditorPane,
 * with the JEditorPane based on an {@link HTMLKit}.
 * Each Embed is created by the {@link HTMLKit.Factory} for an element with an "embed" attribute,
 * and is registered with its {@link HTMLPage} under the element's "id".
 * An example:
 * <pre>
&lt;embed embed=JList text="-2,-1,1" id="topicsList"&gt;
</pre>
 * The selected value can then be extracted from the registered EList with
 * {@link Embed.EList#getSelectedString()}.
 * Actions on the components are forwarded to the page's action listeners.
 */
public abstract class Embed{
	/**
	 * The factory fills elt, attrs and view only after the subclass constructor returns, so they
	 * are still null while any constructor here runs.
	 */
	Element elt;
	AttributeSet attrs;
	ComponentView view;
	public ComponentView getView(){return view;}
	/**
	 * Being private, this constructor can only be reached by the classes nested in Embed, so no
	 * other subclasses can exist.
	 */
	private Embed(){};
	public abstract JComponent getComponent();
	public void enable(){getComponent().setEnabled(true);}
	public void disable(){getComponent().setEnabled(false);}
	public AttributeSet getAttributes(){return attrs;}
	public Element getElt(){return elt;}
	/**
	 * Discover if the embedded object is hidden,
	 * which it is if its nearest enclosing {@link HTMLKit.BlockViewPlus} is hidden.
	 * @return	True if the item associated with the embedded Swing object is currently hidden
	 */
	public boolean isHidden(){
		// Walks up the view tree to the nearest BlockViewPlus. An embed with no such ancestor, or
		// whose view is not yet set, counts as visible.
		View parent = this.view;
		while(parent != null && !(parent instanceof HTMLKit.BlockViewPlus))parent = parent.getParent();
		HTMLKit.BlockViewPlus bvp = (HTMLKit.BlockViewPlus)parent;
		return bvp != null && bvp.isHidden();
	}
	/**
	 * Ship the given event to the registered {@link HTMLPage}'s 
	 * {@link HTMLPage#fireActionListeners(ActionEvent)}.
	 * @param em	Managed embedded component, like the Embed subclass which would have actually called this method
	 * @param aev	Original event
	 */
	protected void forwardAction(Embed em, ActionEvent aev){
		// The forwarded event names the Embed, not the Swing component, as its source, so page
		// listeners can tell which registered Embed fired. ID, command, time and modifiers are
		// copied unchanged.
		ActionEvent fwd = new ActionEvent(em, aev.getID(), aev.getActionCommand(), aev.getWhen(), aev.getModifiers());
		((HTMLPage)elt.getDocument()).fireActionListeners(fwd);
	}
	
	/**
	 * Managed embedded JLabel component
	 */
	public static class ELabel extends Embed{
		JLabel thisLabel = new JLabel(){
			public void paint(Graphics g){
				// The label paints nothing while its enclosing block is hidden.
				if (isHidden()) return;
				super.paint(g);
			}
		};
		public ELabel(String text, AttributeSet attrs){
			if (text != null)
				thisLabel.setText(text);
		}
		public void setIcon(Icon i){
			thisLabel.setIcon(i);
		}
		public JLabel getComponent(){return thisLabel;}
	}

	/**
	 * Managed embedded AbstractButton component.
	 * Doesn't do much yet, it is just a convenience superclass.
	 */
	public static abstract class  EAbstractButton extends Embed{
		AbstractButton thisButton;
		EAbstractButton(AbstractButton self, String legend, AttributeSet attrs){
			thisButton = self;
			if (legend != null)
				thisButton.setText(legend);
			thisButton.setMargin(new Insets(1, 3, 1, 3));
			// Manage size here based on page attributes
			int width = HTMLPage.getAttrInt(attrs, "width");
			int height = HTMLPage.getAttrInt(attrs, "height");
			// Size is fixed only when both width and height are given. A lone width or height is
			// ignored. The same size is used as preferred, minimum and maximum so that layout can
			// neither stretch nor shrink the button.
			if (width != -999 && height != -999){
				Dimension size = new Dimension(width, height);
				thisButton.setPreferredSize(size);
				thisButton.setMinimumSize(size);
				thisButton.setMaximumSize(size);
			}
			// Use "buttonbackground" as the button's background color, making it opaque
			int bg = HTMLPage.getAttrInt(attrs, "buttonbackground");
			if (bg != -999){
				// new Color(int) reads the low 24 bits as RGB with full alpha, so 16711680
				// (0xFF0000) gives red.
				thisButton.setBackground(new Color(bg));
				thisButton.setOpaque(true);
			}
			// Forward button actions to the page's action listeners
			this.addActionListener((ActionEvent aev)->{forwardAction(this, aev);});
		}
		public void addActionListener(ActionListener al){thisButton.addActionListener(al);}
		public void removeActionListener(ActionListener al){thisButton.removeActionListener(al);}
		public AbstractButton getComponent(){return thisButton;}
	}
	
	/**
	 * Embedded JButton.
	 * Subclass of AbstractButton.
	 * Useful properties in <tt>&lt;embed&gt;</tt>:
	 * <ul>
	 * <li>embed=JButton</li>
	 * <li>id={name under which the Embed is registered}</li>
	 * <li>text={button label}</li>
	 * <li>width={#pixels&gt;0}</li>
	 * <li>height={#pixels&gt;0}</li>
	 * <li>buttonbackground={color to register as the background color for the button}</li>
	 * </ul>
	 */
	public static class EButton extends EAbstractButton{
		public EButton(String legend, AttributeSet attrs){
			super(new JButton(), legend, attrs);
		}
		public JButton getComponent(){return (JButton)thisButton;}
	}
	
	/**
	 * Embedded JPanel.
	 * Feel free to add GUI content and interaction to the panel itself.
	 */
	public static class EPanel extends Embed{
		JPanel thisPanel = new JPanel(new BorderLayout());
		public EPanel(){}
		public JPanel getComponent(){return thisPanel;}
	}

	/**
	 * Embedded JCheckBox.
	 * The "text" attribute gives the label; the "selected" attribute gives the initial state.
	 */
	public static class ECheckBox extends EAbstractButton{
		public ECheckBox(String legend, AttributeSet attrs){
			super(new JCheckBox(), legend, attrs);
			JCheckBox box = (JCheckBox)thisButton;
			// This runs after the superclass constructor, so white replaces any "buttonbackground"
			// colour, while the opaque flag set there stays.
			box.setBackground(Color.white);
			if (legend != null)
				((JCheckBox)thisButton).setText(legend);
			String sel = HTMLPage.getAttrString(attrs, "selected");
			box.setSelected(PropertyPack.toBoolean(sel, false));
		}
		public JCheckBox getComponent(){return (JCheckBox)thisButton;}
		public boolean isChecked(){return ((JCheckBox)thisButton).getModel().isSelected();}
	}
	
	/**
	 * Embedded radiobutton.
	 * One for each button in the set.
	 * The "text" attribute gives the label; select="true" selects it initially.
	 */
	public static class ERadioButton extends EAbstractButton{
		public ERadioButton(String legend, AttributeSet attrs){
			super(new JRadioButton(), legend, attrs);
			if (legend != null)
				thisButton.setText(legend);
			String select = HTMLPage.getAttrString(attrs, "select");
			// Only the exact string "true" selects the button. Note that this attribute is
			// "select", where ECheckBox reads "selected".
			if (select != null && select.equals("true")) thisButton.setSelected(true);
		}
		public JRadioButton getComponent(){return (JRadioButton)thisButton;}
		public boolean isChecked(){return thisButton.getModel().isSelected();}
	}

	/**
	 * Embedded JSpinner.
	 * Create a managed JSpinner inline to the HTML page, initialized to list a list of values, and to have the given initial value.
	 */
	public static class ESpinner extends Embed{
		JSpinner spinner;
		/**
		 * Construct and initialize spinner.
		 * @param text	Initially selected value
		 * @param attrs	Attributes for the spinner; "choices" is a comma delimited list of Strings to display
		 */
		public ESpinner(String text, AttributeSet attrs){
			super();
			spinner = new JSpinner();
			String choicesList = HTMLPage.getAttrString(attrs, "choices");
			// Choices are not trimmed: "a, b" yields "a" and " b", and trailing empty entries are
			// dropped, so "a,b," yields two choices.
			String[] options = choicesList.split(",");
			SpinnerModel model = new SpinnerListModel(options);
			spinner.setModel(model);	// Basically tell the view what to display, the Strings contained in the selection list
			// SpinnerListModel rejects a value that is not one of the choices, so text must match
			// a choice exactly, spaces included.
			model.setValue(text);		// Select what display string to pull from the Spinner
		}
		public JSpinner getComponent(){return spinner;}
		/**
		 * The cast holds because the model was built only from Strings.
		 */
		public String getSelection(){return (String)spinner.getModel().getValue();}
	}

	/**
	 * Embedded JTextComponent.
	 * with or without initial hint text (which will be erased when the component gains focus).
	 */
	public static class ETextComponent extends Embed implements FocusListener{
		JTextComponent thisText;
		/**
		 * While true, the component shows the grey hint rather than user text, and getText reports
		 * "".
		 */
		boolean hasNote = false;
		String emptyNote;
		/**
		 * Create the ETextComponent.
		 * @param initial	Initial text. Hint text comes from the "note" attribute.
		 * @param attrs		html attributes, which can explain the nature of the component
		 * @return	Created Embed
		 */
		public static ETextComponent create(String initial, AttributeSet attrs){
			ETextComponent etc = new ETextComponent(attrs);
			// The initial text is set before checkContents, so the hint appears only when the
			// initial text is null or empty.
			etc.thisText.setText(initial);
			etc.checkContents();
			etc.thisText.addFocusListener(etc);
			if (etc.thisText instanceof JTextField){
				JTextField tf = (JTextField)etc.thisText;
				int w = HTMLPage.getAttrInt(attrs, "width");
				// For a text field, "width" is a column count, not pixels. A text area ignores it.
				if (w != -999) tf.setColumns(w);
			}
			return etc;
		}
		/**
		 * Construct and initialize the Embed (subclass) item.
		 * @param attrs	AttributeSet for accompanying information
		 */
		private ETextComponent(AttributeSet attrs){
			Object embed = attrs.getAttribute("embed");
			// Only embed="JTextArea" gives a text area. Any other value gives a text field.
			thisText = "JTextArea".equals(embed)? new JTextArea(): new JTextField();
			String note = (String)attrs.getAttribute("note");
			emptyNote = note;
		}
			
		public JTextComponent getComponent(){return thisText;}
		String getText(){
			return hasNote? "": thisText.getText();
		}
		void setText(String contents){
			// Unlike checkContents and focusGained, this leaves hasNote and the foreground colour
			// as they are.
			thisText.setText(contents);
		}
		/**
		 * Checks the text field for emptiness ;-). If empty and hint text is available, place the hint text into the field.
		 */
		void checkContents(){
			if (emptyNote != null && !hasNote && thisText.getText().length() == 0){
				hasNote = true;
				thisText.setForeground(Color.GRAY);
				thisText.setText(emptyNote);
			}
		}
		/**
		 * Called when the text component gains focus. If the app is showing hint text, clear it and restore full forecolor
		 */
		public void focusGained(FocusEvent e){
			// Clearing happens only when the hint is showing, so real text survives a change of
			// focus.
			if (hasNote){
				thisText.setForeground(Color.BLACK);
				thisText.setText("");
				hasNote = false;
			}
		}
		/**
		 * Called when the text component loses focus
		 */
		public void focusLost(FocusEvent e){
			checkContents();
		}
	}
	
	/**
	 * Embedded filename chooser: a text field plus a "Browse" button.
	 * By default the button opens the file chooser and puts the selected file into the field.
	 * The button listener can be replaced with {@link #setButtonListener(ActionListener)}.
	 */
	public static class EFilename extends Embed{
		Box thisBox;
		JTextField thisField;
		JButton thisButton;
		HelpfulFileChooser hfc = new HelpfulFileChooser();	// Can be adjusted after creation.
		boolean hasNote = false;
		String emptyNote;
		/**
		 * The default action listener, notifies listeners in {@link #ears} when the browse button is pushed and the user selects a file.
		 */
		ActionListener defaultButtonListener = new ActionListener(){
			public void actionPerformed(ActionEvent e){
				File typed = new File(thisField.getText());
				// The chooser starts in the parent of an existing file named in the field, and
				// otherwise at the field's text taken as a path. While the hint shows, that text
				// is the hint itself.
				if (typed.isFile()) hfc.setCurrentDirectory(typed.getParentFile());
				else hfc.setCurrentDirectory(typed);
				int retVal = hfc.showDialog(null, "Select");
				// Any return value other than APPROVE_OPTION leaves the field unchanged and fires
				// nothing.
				if (retVal != JFileChooser.APPROVE_OPTION) return;	// not approved
				thisField.setText(hfc.getSelectedFile().getAbsolutePath());
				// The chosen path replaces any hint, so the hint state and colour are reset here
				// directly.
				hasNote = false; thisField.setForeground(Color.BLACK);
				fireChange();
			}
		};
		/**
		 * The current action listener for the button
		 */
		ActionListener currentButtonListener = null;
		/**
		 * Create an EFilename subclass instance of an Embed
		 * @param hint			Hint text to display when the file field is empty
		 * @param attrs			html attributes, which can explain the nature of the component
		 * @return	Created Embed
		 */
		public static Embed.EFilename create(String hint, AttributeSet attrs){
			Embed.EFilename efnm = new EFilename(hint, attrs);
			efnm.checkContents();
			// Installing through setButtonListener keeps currentButtonListener in step, so a later
			// replacement removes the default.
			efnm.setButtonListener(efnm.defaultButtonListener);
			return efnm;
		}
		/**
		 * Construct and initialize the Embed (subclass) item.
		 * @param hint			Hint text to display when the file field is empty
		 * @param attrs			AttributeSet for accompanying information
		 */
		private EFilename(String hint, AttributeSet attrs){
			thisBox = Box.createHorizontalBox();
			thisField = new JTextField();
			thisButton = new JButton("Browse");
			thisButton.setMargin(new Insets(0, 2, 0, 2));
			thisBox.add(thisField);
			thisBox.add(new JLabel(" "));
			thisBox.add(thisButton);
			emptyNote = hint;
			thisField.addFocusListener(new FocusListener(){
				// This is captured after removeNote, so a hint is never compared as though it were
				// user text. Passing focus through without editing fires nothing.
				String focusGainValue = "";
				public void focusGained(FocusEvent e){
					removeNote();
					focusGainValue = thisField.getText();
				}
				public void focusLost(FocusEvent e){
					String newVal = thisField.getText();
					// The change fires before checkContents may put the hint back, so listeners
					// still see the real text.
					if (!focusGainValue.equals(newVal)) fireChange();	// Only signal filename change if it has changed since gaining focus
					checkContents();
				}
			});
			// ENTER does not update focusGainValue, so an edit confirmed with ENTER is signalled
			// again when focus leaves.
			thisField.addActionListener(e->fireChange());	// ENTER in the field signals a change
		}
		public Box getComponent(){return thisBox;}
		public JTextField getField(){return thisField;}
		public JButton getButton(){return thisButton;}
		public HelpfulFileChooser getFileChooser(){return hfc;}
		public ActionListener getDefaultButtonListener(){return defaultButtonListener;}
		public ActionListener getButtonListener(){return currentButtonListener;}
		/**
		 * Set a new listener for the button. Any previous listener is removed.
		 */
		public void setButtonListener(ActionListener ear){thisButton.removeActionListener(currentButtonListener); thisButton.addActionListener(ear); currentButtonListener = ear;}
		/**
		 * Set the file shown in the field.
		 * @param cdf	File to show, or null to clear the field
		 */
		public void setCurrentFile(File cdf){
			// Removing the note first lets checkContents restore the hint when the file is null.
			// No change event is fired.
			removeNote();
			if (cdf == null) thisField.setText("");
			else thisField.setText(cdf.getAbsolutePath());
			checkContents();
		}
		public String getFilename(){return hasNote? "": thisField.getText();}
		/**
		 * Checks the text field for emptiness ;-). If empty and hint text is available, place the hint text into the field.
		 */
		void checkContents(){
			if (emptyNote != null && !hasNote && thisField.getText().length() == 0){
				hasNote = true;
				thisField.setForeground(Color.GRAY);
				thisField.setText(emptyNote);
			}
		}
		void removeNote(){
			if (hasNote){
				thisField.setForeground(Color.BLACK);
				thisField.setText("");
				hasNote = false;
			}
		}
		/**
		 * Alternate listeners signaled when the filename changes.
		 */
		ArrayList<ActionListener> ears = new ArrayList<>();
		public void addActionListener(ActionListener al){ears.add(al);}
		public void removeActionListener(ActionListener al){ears.remove(al);}
		protected void fireChange(){
			// Page listeners are told first, through forwardAction, which re-wraps the event with
			// this Embed as its source. The listeners in ears follow, in the order they were
			// added.
			ActionEvent act = new ActionEvent(this, ActionEvent.ACTION_FIRST, "");
			forwardAction(this, act);
			for (ActionListener al: ears){
				al.actionPerformed(act);
			}
		}
		
		/**
		 * These are overridden because the component is the Box, and disabling a container does
		 * not disable its field and button.
		 */
		public void enable(){thisField.setEnabled(true); thisButton.setEnabled(true);}
		public void disable(){thisField.setEnabled(false); thisButton.setEnabled(false);}
	}
	
	/**
	 * Create an managed ComboBox
	 * legend: the items of the box, a comma delimited list of items,
	 * buttonbackground: transparent background by default
 	 */
	public static class EComboBox extends Embed{
		JComboBox<String> thisComboBox = new JComboBox<>();
		public EComboBox(String legend, AttributeSet attrs){
			// Use "buttonbackground" as the background color, making it opaque
			int bg = HTMLPage.getAttrInt(attrs, "buttonbackground");
			if (bg != -999){
				thisComboBox.setBackground(new Color(bg));
				thisComboBox.setOpaque(true);
			}
			// Add the items
			if (legend != null && !legend.isEmpty()){
				// "a,,b" gives the items "a", "" and "b". A null or empty legend leaves the box
				// empty.
				String[] items = legend.split(",");
				for (String s: items)
					thisComboBox.addItem(s);
			}
			// Forward actions to the page's action listeners
			thisComboBox.addActionListener((ActionEvent aev)->{forwardAction(this, aev);});
		}
		public JComboBox<String> getComponent(){return thisComboBox;}
	}
	
	/**
	 * Managed embedded JList component
	 */
	public static class EList extends Embed{
		JList<String> thisList = null;
		ListSelectionEvent latestLse;
		/**
		 * Use {@link #create(String, AttributeSet)} instead
		 */
		private EList(){}
		/**
		 * Create an EList with items given in elts
		 * @param elts	Comma delimited string to be split into list elements
		 * @param attrs	html attributes
		 * @return	Created Embed
		 */
		public static Embed.EList create(String elts, AttributeSet attrs){
			EList elist = new Embed.EList();
			elist.thisList = new JList<String>();
			// The data is set before the selection listener exists, so filling the list forwards
			// nothing.
			elist.setList(elts);
			elist.thisList.addListSelectionListener((ListSelectionEvent lse)->{
				elist.latestLse = lse;
				// Every selection event is forwarded, including those with getValueIsAdjusting
				// true. Listeners can inspect latestEvent() during the call to tell them apart.
				elist.forwardAction(elist, new ActionEvent(lse.getSource(), ActionEvent.ACTION_FIRST, ""));
				elist.latestLse = null;		// The event is only available while it is being forwarded
			});
			return elist;
		}
		public JList<String> getComponent(){return thisList;}
		public String getSelectedString(){
			// This uses the lead index, so when several items are selected only the one most
			// recently touched is returned; before any selection it is -1, and null is returned.
			int selinx = thisList.getSelectionModel().getLeadSelectionIndex();
			return selinx < 0 ? null : thisList.getModel().getElementAt(selinx);
		}
		public ListSelectionEvent latestEvent(){return latestLse;}
		/**
		 * Reset entries in the list.
		 * @param s	Comma delimited list of Strings; if null or empty, the list holds a single space.
		 */
		public void setList(String s){
			// The list is never left empty: null or "" becomes a single " " entry. The class
			// example "-2,-1,1" gives three entries.
			if (s != null && !s.isEmpty())
				setList(s.split(","));
			else{
				String[] onespace = new String[1];
				onespace[0] = " ";
				thisList.setListData(onespace);
			}
		}
		public void setList(String[] elts){thisList.setListData(elts);}
	}

}
