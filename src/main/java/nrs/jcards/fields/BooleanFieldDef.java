/*
 * Maps boolean card values to and from the localized yes/no strings and shows them as a checkbox.
 * The static block replaces YES and NO with label strings, and setDefaultValue, parseValue and
 * setGUIValue then compare against those. formatValue goes the other way, turning a true or false
 * object into YES or NO. checkInputValue reads the checkbox state as a Boolean.
 */
package nrs.jcards.fields;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

import nrs.jcards.JCards;
import nrs.jcards.gui.JCardsFrame;

/**
 * Implements a boolean field definition.
 */

public class BooleanFieldDef extends FieldDef {

	public static String YES = "Y";
	public static String NO = "N";

	static {
		// Runs once at class load, so every later comparison uses the localized strings rather
		// than "Y" and "N".
		YES = JCards.getLabelString("initial.yes");
		NO = JCards.getLabelString("initial.no");
	}

	public BooleanFieldDef(String name) {
		this.setName(name);
		this.type = FieldType.BOOLEAN;
	}

	@Override
	public boolean setDefaultValue(String value) {
		boolean set = false;
		if (value != null) {
			String uc = value.toUpperCase();
			// Accepts the localized yes, "Y", "1" or "true" in any case. The stored default is
			// always normalized to YES or NO; unrecognized input leaves it unchanged and returns
			// false.
			if (uc.equalsIgnoreCase(YES) || uc.equalsIgnoreCase("Y")
					|| uc.equals("1") || uc.equalsIgnoreCase("true")) {
				defaultValue = YES;
				set = true;
			} else if (uc.equalsIgnoreCase(NO) || uc.equalsIgnoreCase("N")
					|| uc.equals("0") || uc.equalsIgnoreCase("false")) {
				defaultValue = NO;
				set = true;
			}
		}
		return set;
	}

	@Override
	public String formatValue(Object obj) {
		String formattedVal = null;
		if (obj != null) {
			// Only a value whose text is "true" in any case gives YES. For example, Boolean.TRUE
			// gives YES, while the string "Y" gives NO.
			if (Boolean.parseBoolean(obj.toString()))
				formattedVal = YES;
			else
				formattedVal = NO;
		}
		return formattedVal;
	}

	@Override
	public Object parseValue(String value) {
		boolean parsedVal = false;
		// Null and any text outside the yes forms parse to false.
		if (value != null) {
			if (value.equalsIgnoreCase(YES) || value.equalsIgnoreCase("Y")
					|| value.equals("1") || value.equalsIgnoreCase("true"))
				parsedVal = true;
		}
		return parsedVal;
	}

	public Class getFieldClass() {
		return Boolean.class;
	}

	public void setGUIValue(JComponent comp, Object value, boolean editing,
			boolean newCard) {
		// A null value is only replaced on a new card whose default is YES; otherwise the checkbox
		// is left untouched.
		if (value == null) {
			if (newCard && YES.equals(getDefaultValue()))
				value = true;
			else
				return;
		}
		JCheckBox cb = (JCheckBox) comp;
		Boolean check = (Boolean) value;
		// Only ever selects the box; a false value never clears it.
		if (check)
			cb.setSelected(true);
	}

	@Override
	public JComponent getGUIComponent(boolean newCard, boolean editCard,
			boolean copyCard, JCardsFrame frame) {
		log.entering("BooleanFieldDef", "getGUIComponent");
		JCheckBox cb = new JCheckBox();
		// The same checkbox serves viewing and editing, and it is only enabled for editing.
		cb.setEnabled(editCard);
		cb.setName(name);
		log.exiting("BooleanFieldDef", "getGUIComponent");
		return cb;
	}

	@Override
	public InputCheck checkInputValue(JComponent comp) {
		JCheckBox cb = (JCheckBox) comp;
		return InputCheck.validInputCheck(cb.isSelected());
	}
}
