/*
 * Contract for numeric field definitions: the number kind, set together with a locale, and the
 * decimal places.
 */
package nrs.jcards.fields;

import java.util.Locale;

public interface INumberField {

	void setNumType(NUMBER_TYPE numType, Locale locale);

	NUMBER_TYPE getNumType();

	void setDecimalPlaces(int decimalPlaces);

	int getDecimalPlaces();

	public enum NUMBER_TYPE {
		NUMBER, INTEGER, CURRENCY, PERCENTAGE;
	}
}
