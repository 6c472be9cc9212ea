/*
 * Defines multi-line text fields built on string fields. Editing, or viewing without HTML, uses a
 * JTextArea of memoLines rows, while viewing with displayAsHTML uses a read-only HTML JEditorPane.
 * Either one sits in a scroll pane inside a FoldComponent, folded only when autoFold is on. The
 * line count, HTML and fold settings round-trip as strings through getFieldDetails and
 * setFieldDetails.
 */
package nrs.jcards.fields;

import java.util.Map;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

import nrs.jcards.JCards;
import nrs.jcards.gui.FoldComponent;
import nrs.jcards.gui.JCardsFrame;

public class MemoFieldDef extends StringFieldDef {

	/**
	 * Row count given to the JTextArea; 3 unless set by the constructor, the setter or field
	 * details.
	 */
	protected int memoLines = 3;
	protected boolean displayAsHTML;
	protected boolean autoFold = false;
	
	public MemoFieldDef(String name) {
		super(name);
		type = FieldType.MEMO;
	}
	
	public MemoFieldDef(String name, int memoLines) {
		this(name);
		this.memoLines = memoLines;
	}
	
	public void setMemoLines(int ml) {
		memoLines = ml;
	}
	
	public int getMemoLines() {
		return (memoLines);
	}
	
	public void setDisplayAsHTML(boolean displayAsHTML) {
		this.displayAsHTML = displayAsHTML;
	}
	
	public boolean isDisplayAsHTML() {
		return (displayAsHTML);
	}
	
	public void setAutoFold(boolean autoFold) {
		this.autoFold = autoFold;
	}
	
	public boolean isAutoFold() {
		return (autoFold);
	}
	
	@Override public void setFieldDetails(Map<String, String> fieldDetails) {
		log.entering("MemoFieldDef", "setFieldDetails");
		super.setFieldDetails(fieldDetails);
		// memoLines changes only when the key is present and parses; a bad number is logged and
		// the previous count stays.
		if (fieldDetails.containsKey("memoLines")) {
			try {
				memoLines = Integer.parseInt(fieldDetails.get("memoLines"));
			} catch (NumberFormatException nfex) {
				log.log(Level.WARNING, "Error setting memo lines {0}", nfex.getMessage());
			}
		}
		// Missing keys parse as false, so absent fold and HTML settings reset to false.
		autoFold = Boolean.parseBoolean(fieldDetails.get("autoFold"));
		displayAsHTML = Boolean.parseBoolean(fieldDetails.get("displayAsHTML"));
		log.exiting("MemoFieldDef", "setFieldDetails");
	}
	
	@Override public Map<String, String> getFieldDetails() {
		Map<String, String> def = super.getFieldDetails();
		def.put("memoLines", Integer.toString(memoLines));
		def.put("displayAsHTML", Boolean.toString(displayAsHTML));
		def.put("autoFold", Boolean.toString(autoFold));
		return (def);
	}
	
	@Override public JComponent getGUIComponent(boolean newCard, boolean editCard, boolean copyCard, JCardsFrame frame) {
		log.entering("MemoFieldDef", "getGUIComponent");
		JTextComponent textComp;		
		if (!editCard && displayAsHTML) {
			JEditorPane tp = new JEditorPane();
			tp.setContentType("text/html");
			tp.setEditable(false);
			tp.setName(name);
			textComp = tp;
		} else {
			JTextArea tc = new JTextArea(null, memoLines, 20);
			tc.setName(name);
			// Wrapping follows the user setting at build time; word-boundary wrapping matters only
			// when line wrap is on.
			tc.setLineWrap(JCards.getUserSettings().isWordWrap());
			tc.setWrapStyleWord(true);
			tc.setEditable(editCard);
			tc.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
			// no drop if you're viewing a card
			if (!editCard) {
				tc.setDropTarget(null);
			}
			textComp = tc;
		}
		addCopyPopupMenu(textComp, editCard);
		// Dragging is enabled in both modes so text can be dragged out of a viewed card.
		textComp.setDragEnabled(true);
		// The text sits in a scroll pane inside a fold, folded only when autoFold is on.
		FoldComponent foldComp = new FoldComponent(name, new JScrollPane(textComp), autoFold);
		log.exiting("MemoFieldDef", "getGUIComponent");
		return (foldComp);
	}
	
	@Override public void setGUIValue(JComponent comp, Object value, boolean editing, boolean newCard) {
		log.entering("MemoFieldDef", "setGUIValue");
		// comp must be a JTextComponent, such as the area or pane built inside the fold.
		JTextComponent textComp = (JTextComponent)comp;
		if (value != null) {
			textComp.setText(value.toString());
		} else if (newCard && (defaultValue != null)) {
			textComp.setText(defaultValue);
		}
		// Moving the caret to the start shows the top of the text; this also runs when the text
		// was left unchanged.
		textComp.setCaretPosition(0);
		log.exiting("MemoFieldDef", "setGUIValue");
	}
}
