package nrs.jcards.fields;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

import nrs.jcards.DBDef;
import nrs.jcards.gui.JCardsFrame;

import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;

/**
 * Implements a category field definition.
 */

public class CategoryFieldDef extends FieldDef {

	protected String catName;

	/**
	 * Create a CategoryFieldDef.
	 * 
	 * @param name
	 *            name for this field
	 */
	public CategoryFieldDef(String name) {
		this.setName(name);
		this.type = FieldType.CATEGORY;
	}

	/**
	 * Set this field to use the category newCat.
	 * 
	 * @param newCat
	 *            name of the category used for this field
	 */
	public void setCategory(String newCat) {
		catName = newCat;
	}

	/**
	 * Get the name of the category used for this field.
	 * 
	 * @return Name of the category used for this field.
	 */
	public String getCategory() {
		return catName;
	}

	/**
	 * Check whether the provided string is a valid default for this field.
	 * Must be an item in the attached category.
	 * 
	 * @return true if value is an item in the category.
	 */
	@Override
	public boolean setDefaultValue(String value) {
		log.entering("CategoryFieldDef", "setDefaultValue", value);
		boolean ret = false;
		// With no category set or a null value nothing changes and false is returned.
		if (catName != null && value != null) {
			List<String> cats = DBDef.getInstance().getCategory(catName);
			// A value is accepted only if it is already an item of the category; a deleted
			// category (null list) rejects every default.
			if (cats != null && cats.contains(value)) {
				defaultValue = value;
				ret = true;
			} else {
				ret = false;
			}
		}
		log.exiting("CategoryFieldDef", "setDefaultValue", ret);
		return ret;
	}

	/**
	 * Load category field definition according to the
	 * fieldDetails argument.
	 * @param fieldDetails	Map containing the field details.
	 */
	@Override
	public void setFieldDetails(Map<String, String> fieldDetails) {
		// The category must be set before the superclass applies the default, because
		// setDefaultValue checks the value against this category.
		catName = fieldDetails.get("category");
		super.setFieldDetails(fieldDetails);
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(super.toString());
		sb.append(",");
		sb.append(catName);
		return sb.toString();
	}

	/**
	 * Generate a map containing the field definitions
	 * (useful for saving the definitions).
	 * @return Map containing the field details.
	 */
	@Override
	public Map<String, String> getFieldDetails() {
		Map<String, String> def = super.getFieldDetails();
		def.put("category", catName);
		return def;
	}

	@Override
	public Object parseValue(String value) {
		log.entering("CategoryFieldDef", "parseValue", value);
		// Blank or whitespace-only text is treated as no value.
		if (value != null && value.trim().length() == 0)
			value = null;
		log.exiting("CategoryFieldDef", "parseValue", value);
		return value;
	}

	public Class getFieldClass() {
		return JComboBox.class;
	}

	public void setGUIValue(JComponent comp, Object value, boolean editing,
			boolean newCard) {
		log.entering("CategoryFieldDef", "setGUIValue", value);
		if (editing) {
			JComboBox cb = (JComboBox) comp;
			if (value != null)
				cb.setSelectedItem(value);
			else if (newCard && defaultValue != null)
				cb.setSelectedItem(defaultValue);
		} else if (value != null) {
			JLabel label = (JLabel) comp;
			label.setText(value.toString());
		}
		log.exiting("CategoryFieldDef", "setGUIValue");
	}
	
	private void addComboItems(final JComboBox combo) {
		log.entering("CategoryFieldDef", "addComboItems");
		// An optional field gets a leading empty entry so the user can leave it unset.
		if (!isMandatory())
			combo.addItem("");
		List<String> catItems = DBDef.getInstance().getCategory(catName);
		if (catItems != null) {
			for (String item : catItems) {
				combo.addItem(item);
			}
		}
		else
			log.log(Level.WARNING, "User has deleted category {0}", name);
		log.exiting("CategoryFieldDef", "addComboItems");
	}

	@Override
	public JComponent getGUIComponent(boolean newCard, boolean editCard,
			boolean copyCard, JCardsFrame frame) {
		log.entering("CategoryFieldDef", "getGUIComponent");
		JComponent jcomp;
		if (editCard) {
			JComboBox combo = new JComboBox();
			// Editable so the user can type a new item, which checkInputValue then adds to the
			// category.
			combo.setEditable(true);
			combo.setName(name);
			addComboItems(combo);
			AutoCompleteDecorator.decorate(combo);
			jcomp  = combo;
		} else {
			JLabel label = new JLabel();
			label.setName(name);
			addCopyPopupMenu(label, editCard);
			addCopyDnD(label);
			jcomp = label;
		}
		log.exiting("CategoryFieldDef", "getGUIComponent");
		return jcomp;
	}

	@Override
	public InputCheck checkInputValue(JComponent comp) {
		log.entering("CategoryFieldDef", "checkInputValue", comp);
		JComboBox cb = (JComboBox) comp;
		String val = (String) cb.getSelectedItem();
		InputCheck ic;
		// For a mandatory field, whitespace-only text counts as missing.
		if (mandatory && (val == null || val.trim().length() == 0)) {
			cb.requestFocus();
			ic = InputCheck.mandatoryInputCheck(name);
		} else {
			// Blank input on an optional field is stored as null, matching parseValue.
			if (val != null && val.trim().length() == 0)
				val = null;
			ic = InputCheck.validInputCheck(val);

			// Add value to category if not already there
			if (val != null) {
				List<String> catItems = DBDef.getInstance().getCategory(catName);
				assert catItems != null : "Cannot get category items for category " + catName;
				// A typed value that is not in the category yet is added to it, so later cards
				// offer it in the list.
				if (catItems.contains(cb.getSelectedItem()) == false) {
					DBDef.getInstance().addCategoryItem(catName, cb.getSelectedItem().toString());
				}
			}
		}
		log.exiting("CategoryFieldDef", "checkInputValue", ic);
		return ic;
	}
}
