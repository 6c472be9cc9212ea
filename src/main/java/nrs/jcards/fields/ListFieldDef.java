/*
 * Defines list card fields whose choices come from the named category in DBDef; editing shows a
 * multi-select JList of five visible rows in a scroll pane, viewing shows a plain label. The value
 * is the selected items joined with commas, and setGUIValue splits it on commas and reselects
 * items by exact text.
 */
package nrs.jcards.fields;

import java.util.List;
import java.util.logging.Level;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import nrs.jcards.DBDef;
import nrs.jcards.gui.JCardsFrame;

public class ListFieldDef extends CategoryFieldDef {
	
	public ListFieldDef(String name) {
		super(name);
		type = FieldType.LIST;
	}
	
	@Override public InputCheck checkInputValue(JComponent comp) {
		log.entering("ListFieldDef", "checkInputValue", comp);
		JList l = (JList)comp;
		InputCheck ic;
		// getSelectedValues returns items in list order, so selecting "red" and "blue" gives
		// "red,blue" whichever was clicked first.
		Object[] ovals = l.getSelectedValues();
		if (mandatory && (ovals.length == 0)) {
			l.requestFocus();
			ic = InputCheck.mandatoryInputCheck(name);
		} else {
			StringBuilder sb = new StringBuilder();
			for (Object o : ovals) {
				sb.append(o.toString());
				sb.append(",");
			}
			// drop the trailing separator
			if (sb.length() > 0) {
				sb.setLength(sb.length() - 1);
			}
			// An optional list with nothing selected yields a valid empty string rather than null.
			ic = InputCheck.validInputCheck(sb.toString());
		}
		log.exiting("ListFieldDef", "checkInputValue", ic);
		return (ic);
	}
	
	@SuppressWarnings("unchecked")
	private void addListItems(JList list) {
		log.entering("ListFieldDef", "addListItems");
		DefaultListModel dlm = (DefaultListModel)list.getModel();
		// catName comes from CategoryFieldDef; a null result leaves the list empty and only logs a
		// warning.
		List<String> catItems = DBDef.getInstance().getCategory(catName);
		if (catItems != null) {
			for (String item : catItems) {
				dlm.addElement(item);
			}
		} else {
			log.log(Level.WARNING, "User has deleted category {0}", name);
		}
		log.exiting("ListFieldDef", "addListItems");
	}
	
	@SuppressWarnings({"rawtypes", "unchecked"})
	@Override public JComponent getGUIComponent(boolean newCard, boolean editCard, boolean copyCard, JCardsFrame frame) {
		JComponent jcomp;
		if (editCard) {
			JList list = new JList();
			list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			list.setName(name);
			list.setModel(new DefaultListModel());
			list.setVisibleRowCount(5);
			addListItems(list);
			jcomp = new JScrollPane(list);
		} else {
			JLabel label = new JLabel();
			label.setName(name);
			addCopyPopupMenu(label, editCard);
			addCopyDnD(label);
			jcomp = label;
		}
		log.exiting("ListFieldDef", "getGUIComponent");
		return (jcomp);
	}
	
	@SuppressWarnings({"rawtypes", "unchecked"})
	@Override public void setGUIValue(JComponent comp, Object value, boolean editing, boolean newCard) {
		log.entering("ListFieldDef", "setGUIValue", value);
		if (editing) {
			JList list = (JList)comp;
			if (value != null) {
				ListSelectionModel lsm = list.getSelectionModel();
				DefaultListModel dlm = (DefaultListModel)list.getModel();
				String[] split = value.toString().split(",");
				for (String s : split) {
					// Each stored item is found by exact text in the model and added to the
					// selection, keeping items selected earlier in the loop.
					int index = dlm.indexOf(s);
					lsm.addSelectionInterval(index, index);
				}
			} else if (newCard && (defaultValue != null)) {
				// The default is matched as one whole item, not split on commas, and is scrolled
				// into view.
				list.setSelectedValue(defaultValue, true);
			}
		} else {
			if (value != null) {
				JLabel label = (JLabel)comp;
				label.setText(value.toString());
			}
		}
		log.exiting("ListFieldDef", "setGUIValue");
	}
	
	/**
	 * Reports JList, the class built for editing, though getGUIComponent returns it inside a
	 * scroll pane.
	 */
	@Override public Class getFieldClass() {
		return (JList.class);
	}
}
