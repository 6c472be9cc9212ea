package nrs.jcards.fields;

import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JTextField;

import nrs.jcards.Counter;
import nrs.jcards.DBDef;
import nrs.jcards.gui.JCardsFrame;

/**
 * Implements a counter field definition.
 */
public class CounterFieldDef extends NumberFieldDef {

	private String counterName = null;

	/**
	 * Create a CounterFieldDef.
	 * 
	 * @param name
	 *            name for this field
	 */
	public CounterFieldDef(String name) {
		super(name);
		this.type = FieldType.COUNTER;
	}

	/**
	 * Create a CounterFieldDef using the given counter.
	 * 
	 * @param name
	 *            name for this field
	 * @param counterName
	 *            name of the counter for this field
	 */
	public CounterFieldDef(String name, String counterName) {
		this(name);
		this.counterName = counterName;
	}

	/**
	 * Define the counter field using the provided map.
	 * @param fieldDetails	Map containing the field details.
	 */
	@Override
	public void setFieldDetails(Map<String, String> fieldDetails) {
		log.entering("CounterFieldDef", "setFieldDetails");
		super.setFieldDetails(fieldDetails);
		counterName = fieldDetails.get("counter");
		log.exiting("CounterFieldDef", "setFieldDetails");
	}

	/**
	 * Set the counter used by this field to newCounterName.
	 * 
	 * @param newCounterName
	 *            name of counter for this field
	 */
	public void setCounter(String newCounterName) {
		counterName = newCounterName;
	}

	/**
	 * Get the name of the counter used in this field.
	 * 
	 * @return Name of counter used in this field.
	 */
	public String getCounter() {
		return counterName;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(super.toString());
		sb.append(",");
		sb.append(counterName);
		return sb.toString();
	}

	/**
	 * Generate a map containing the field definitions.
	 * 
	 * @return Map containing the field details.
	 */
	@Override
	public Map<String, String> getFieldDetails() {
		Map<String, String> def = super.getFieldDetails();
		def.put("counter", counterName);
		return def;
	}

	@Override
	public JComponent getGUIComponent(boolean newCard, boolean editCard,
			boolean copyCard, JCardsFrame frame) {
		log.entering("CounterFieldDef", "getGUIComponent");
		// The superclass component is assumed to be a JTextField; that cast relies on
		// NumberFieldDef's editable component.
		JComponent comp = super.getGUIComponent(newCard, editCard, copyCard, frame);
		// Every new or copied card consumes a counter value at creation time, even if the card is
		// then discarded.
		if (newCard || copyCard) {
			JTextField tf = (JTextField) comp;
			Counter counter = DBDef.getInstance().getCounter(getCounter());
			if (counter != null) {
				counter.increment();
				tf.setText(formatEditValue(counter.getValue()));
			} else {
				// A missing counter shows ERROR in place of a number.
				tf.setText(ERROR);
			}
		}
		log.exiting("CounterFieldDef", "getGUIComponent");
		return comp;
	}
}
