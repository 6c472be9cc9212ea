/*
 * A number field whose defaultValue slot holds a calculation formula instead of a default. The
 * formula is saved and loaded under the "calculation" key, with "default" dropped. Editing shows a
 * CalculatedLabel that carries both text and value; viewing shows a plain label formatted with
 * numFormat. checkInputValue reports the field invalid when the label shows ERROR.
 */
package nrs.jcards.fields;

import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;

import nrs.jcards.gui.CalculatedLabel;
import nrs.jcards.gui.JCardsFrame;

/**
 * Implements a calculated field definition.
 */

public class CalculatedFieldDef extends NumberFieldDef {

	public CalculatedFieldDef(String name) {
		super(name);
		this.type = FieldType.CALCULATED;
	}

	@Override
	public Map<String, String> getFieldDetails() {
		Map<String, String> def = super.getFieldDetails();
		// Calculation is put even when null, and the "default" key that super may have added for
		// the same string is removed.
		def.put("calculation", defaultValue);
		def.remove("default");
		return def;
	}

	@Override
	public void setFieldDetails(Map<String, String> fieldDetails) {
		log.entering("CalculatedFieldDef", "setFieldDetails", fieldDetails);
		// super runs first because it may set defaultValue from "default"; the assignment after it
		// makes the formula win.
		super.setFieldDetails(fieldDetails);
		defaultValue = fieldDetails.get("calculation");
		log.exiting("CalculatedFieldDef", "setFieldDetails");
	}

	public void setCalculation(String calculation) {
		defaultValue = calculation;
	}

	@Override
	public String getCalculation() {
		return defaultValue;
	}

	@Override
	public JComponent getGUIComponent(boolean newCard, boolean editCard,
			boolean copyCard, JCardsFrame frame) {
		log.entering("CalculatedFieldDef", "getGUIComponent");
		CalculatedLabel calcLabel = new CalculatedLabel();
		calcLabel.setName(name);
		addCopyPopupMenu(calcLabel, editCard);
		addCopyDnD(calcLabel);
		log.exiting("CalculatedFieldDef", "getGUIComponent");
		return calcLabel;
	}

	@Override
	public void setGUIValue(JComponent comp, Object value, boolean editing,
			boolean newCard) {
		log.entering("CalculatedFieldDef", "setGUIValue", value);
		if (editing) {
			CalculatedLabel calcLabel = (CalculatedLabel) comp;
			if (value != null)
				calcLabel.setText(value.toString());

			// Runs even when value is null, so the label's value is cleared while its text is
			// kept. A non-null value must be a Double.
			calcLabel.setValue((Double) value);
		} else if (value != null) {
			JLabel calcLabel = (JLabel) comp;
			Number num = (Number) value;
			// Outside editing, any Number is accepted and shown with the shared number format.
			calcLabel.setText(numFormat.format(num));
		}
		log.exiting("CalculatedFieldDef", "setGUIValue");
	}

	@Override
	public InputCheck checkInputValue(JComponent comp) {
		log.entering("CalculatedFieldDef", "checkInputValue", comp);
		CalculatedLabel label = (CalculatedLabel) comp;
		String text = label.getText();
		InputCheck ic;
		// The label shows ERROR when the calculation fails; the message passed on is the text
		// of ERROR_NUM.
		if (ERROR.equals(text)) {
			ic = InputCheck.invalidInputCheck(Double.toString(ERROR_NUM));
			comp.requestFocus();
		} else {
			// The accepted value is the label's stored Double, not its displayed text.
			ic = InputCheck.validInputCheck(label.getValue());
		}
		log.exiting("CalculatedFieldDef", "checkInputValue");
		return ic;
	}
}
