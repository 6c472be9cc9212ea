/*
 * Carries the result of checking one field's input: a valid flag plus either the accepted value or
 * a message for the user. Instances come only from the three static factories, so a valid check
 * has no message and an invalid one has no value.
 */
package nrs.jcards.fields;

import nrs.jcards.JCards;

public class InputCheck {
	
	private Object value;
	private boolean valid;
	private String message;
	
	private InputCheck(boolean valid) {
		this.valid = valid;
	}
	
	public static InputCheck mandatoryInputCheck(String name) {
		InputCheck ic = new InputCheck(false);
		ic.setMessage(JCards.getFormattedMessage("mandatory.field.msg", name));
		return (ic);
	}
	
	public static InputCheck invalidInputCheck(String message) {
		InputCheck ic = new InputCheck(false);
		ic.setMessage(message);
		return (ic);
	}
	
	public static InputCheck validInputCheck(Object value) {
		InputCheck ic = new InputCheck(true);
		ic.setValue(value);
		return (ic);
	}
	
	private void setMessage(String message) {
		this.message = message;
	}
	
	private void setValue(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return (value);
	}
	
	public boolean isValid() {
		return (valid);
	}

	public String getMessage() {
		return (message);
	}
}
