package nrs.jcards.fields;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

import nrs.jcards.JCards;

/**
 * Defines a generic numeric database field. Can be set to output the number as
 * a regular number, a currency value or a percentage. This field allows the user
 * to set more or less decimal places as required. The maximum number of decimal places
 * allowed by this component depends on the double data type in Java.
 */
public class NumberFieldDef extends StringFieldDef {

    /**
     * Used internally to determine how the number is to be represented.
     */
    public static enum NUMBER_TYPE {

        NUMBER,
        INTEGER,
        CURRENCY,
        PERCENTAGE
    };
    
    private NUMBER_TYPE numType = NUMBER_TYPE.NUMBER;
    
    /**
     * Formatter for formatting numbers. The number of decimal places is set to whatever is
     * appropriate.
     */
    protected NumberFormat numFormat;

    /**
     * Locale used to format and parse the number.
     */
    protected Locale locale;

    /**
     * String used to identify a number parsing error.
     */
    protected final static String ERROR = "<ERROR>";

    /**
     * Value used to represent an invalid number.
     */
    public final static double ERROR_NUM = -99999.0;
    
    /**
     * Constructor to create a new number field.
     * @param name the name of the field.
     */
    public NumberFieldDef(String name) {
        super(name);
        type = FieldType.NUMBER;
        numFormat = NumberFormat.getNumberInstance();
        locale = Locale.getDefault();
    }

    /**
     * Sets the default value for this field.
     * @param value the default value.
     * @return true if the value provided is a valid number, false otherwise.
     */
    public boolean setDefaultValue(String value) {
        log.entering("NumberFieldDef", "setDefaultValue", value);
        boolean set = false;

        if (value != null) {
            // Only checks that the text parses as editing reads it, a plain number without
            // currency or percent signs; the stored default stays the raw string, so a later
            // change of locale can make it unparseable.
            if (parseValue(value) != null) {
                defaultValue = value;
                set = true;
            }
            // A rejected value leaves any earlier default in place rather than clearing it.
        }

        log.exiting("NumberFieldDef", "setDefaultValue", defaultValue);
        return set;
    }

    /**
     * Formats the provided value into a string.
     * @param value the number to format.
     * @return the formatted number string
     */
    @Override
    public String formatValue(Object value) {
        // NumberFormat.format(Object) accepts only Number instances; passing a String or null
        // throws IllegalArgumentException.
        return numFormat.format(value);
    }

    /**
     * Formats a number for editing: a plain number in the field's locale, without grouping,
     * currency or percent symbols, so that parseValue reads it back to the same number.
     * @param value the number to format.
     * @return the text to edit.
     */
    public String formatEditValue(Object value) {
        NumberFormat editFormat = NumberFormat.getNumberInstance(locale);
        editFormat.setGroupingUsed(false);
        editFormat.setMaximumFractionDigits(340);
        return editFormat.format(value);
    }

    /**
     * Attempts to parse the provided value into
     * a number.
     * @param value the string to parse into a number.
     * @return the parsed number or null if the number could not be parsed.
     */
    public Object parseValue(String value) {
        return parseValue(value, locale);
    }

    /**
     * Attempts to parse the provided value, written for a locale, into a number.
     * @param value the string to parse into a number.
     * @param locale the locale of the value; Locale.ROOT for the unformatted form toString gives.
     * @return the parsed number or null if the number could not be parsed.
     */
    public Object parseValue(String value, Locale locale) {
        log.entering("NumberFieldDef", "parseValue", value);
        Object parsedValue = null;
        if (value != null && value.trim().length() > 0) {
            try {
                switch(numType) {
                    case INTEGER:
                        // Integer fields parse with an integer formatter for the locale, so
                        // integer-style grouping applies and any fractional part is dropped by
                        // intValue, e.g. "12.7" gives 12.
                        parsedValue = NumberFormat.getIntegerInstance(locale).parse(value).intValue();
                        break;
                    default:
                        // Other types parse with a plain number format for the locale, not the
                        // currency or percent formatter, so edited text is expected without a
                        // currency sign or percent sign; "12.5" stays 12.5 rather than becoming
                        // 0.125.
                        parsedValue = NumberFormat.getNumberInstance(locale).parse(value).doubleValue();
                        break;
                }
            } catch (ParseException pex) {
                // A parse failure is logged and null is returned; callers treat null on non-blank
                // input as invalid.
                log.log(Level.WARNING, "NumType is {0}", numType.toString());
                log.log(Level.WARNING, "Invalid double value " + value, pex);
            }
        }
        
        log.exiting("NumberFieldDef", "parseValue", parsedValue);
        return parsedValue;
    }
 
    /**
     * Returns the class object this value represents.
     */
    public Class getFieldClass() {
        // Parsed values are Integer or Double, so the common supertype Number is reported.
        return Number.class;
    }


    /**
     * Sets a value in the component based on the values parsed. The component may
     * be a text component or label, depending on whether or not the data is being
     * edited.
     * @param comp the component whose value is to be set.
     * @param value the value being assigned to this component.
     * @param editing true if the component is being edited, false otherwise.
     * @param newCard true if a new card has been loaded.
     */
    @Override
    public void setGUIValue(JComponent comp, Object value, boolean editing, boolean newCard) {

        log.entering("NumberFieldDef", "setGUIValue", value);

        // Only a text component takes raw text while editing; any other component falls through to
        // the label branch and must then be a JLabel.
        if (editing && comp instanceof JTextComponent) {
            JTextComponent text = (JTextComponent) comp;
            if (value != null) {
                text.setText(formatEditValue(value));
            } else if (newCard && defaultValue != null) {
                text.setText(defaultValue);
            }
            // Keeps the start of long text visible after setText moved the caret to the end.
            text.setCaretPosition(0);
        } else if (value != null) {
            JLabel label = (JLabel) comp;
            // The value must be a Number here; anything else throws ClassCastException.
            Number num = (Number) value;
            label.setText(numFormat.format(num));
        }

        log.exiting("NumberFieldDef", "setGUIValue");
    }

    /**
     * Checks if the value of the provided text field is valid, i.e. can be parsed into a number.
     * @param comp the component whose value is to be checked.
     * @return valid if the value in the text field can be parsed into a number, invalid otherwise.
     */
    @Override
    public InputCheck checkInputValue(JComponent comp) {
        log.entering("NumberFieldDef", "checkInputValue", comp);
        
        // The string check runs first so a mandatory empty field is reported before any number
        // parsing.
        InputCheck ic = super.checkInputValue(comp);
        if (ic.isValid()) {
            JTextComponent text = (JTextComponent) comp;
            String textVal = text.getText().trim();
            Object obj = parseValue(textVal);

            // Blank optional input yields a valid check with a null value; only non-blank text
            // that fails to parse is rejected.
            if (obj == null && (textVal != null && textVal.length() > 0)) {
                text.requestFocus();
                ic = InputCheck.invalidInputCheck(JCards.getFormattedMessage("incorrect.value.double", textVal));
            } else {
                ic = InputCheck.validInputCheck(obj);
            }
        }
        return ic;
    }
    
    /**
     * Obtains the number of decimal places to be used internally to represent
     * the actual number. Only the value to the number of decimal places is used
     * to calculate the total.
     * @return the number of decimal places.
     */
    public int getDecimalPlaces() {
        return numFormat.getMaximumFractionDigits();
    }

    /**
     * Sets the number of decimal places to be used internally to represent
     * the actual number. Only the value to the number of decimal places is used
     * to calculate the total.
     * @param decimalPlaces the number of decimal places.
     */
    public void setDecimalPlaces(int decimalPlaces) {
        // Only the maximum is set; NumberFormat lowers the minimum fraction digits when it would
        // exceed the new maximum.
        numFormat.setMaximumFractionDigits(decimalPlaces);
    }
    
    /**
     * Returns the locale for this number.
     * @return the current locale.
     */
    public Locale getLocale() {
        return locale;
    }
    
    /**
     * Returns the type of number represented by this component.
     * @return the number type.
     */
    public NUMBER_TYPE getNumType() {
        return numType;
    }
    
    /**
     * Sets the number type for the number represented by this component. The
     * system local is used to set the number format.
     * @param numType the number type.
     */
    public void setNumType(NUMBER_TYPE numType) {
        // Resets the locale to the system default, discarding any locale set before.
        setNumType(numType, Locale.getDefault());
    }

    /**
     * Sets the number type for the number represented by this component for the
     * locale provided.
     * @param numType the number type.
     * @param locale the locale used to format the number.
     */
    public void setNumType(NUMBER_TYPE numType, Locale locale) {
        
        log.entering("NumberFieldDef", "setNumType", numType);
        
        this.numType = numType;
        this.locale = locale;
        
        switch(numType) {
            case INTEGER:
                // Each branch creates a fresh formatter, so decimal places set earlier are lost;
                // setFieldDetails applies decimalPlaces after the type for this reason.
                numFormat = NumberFormat.getIntegerInstance(locale);
                setDecimalPlaces(0);
                break;
            case CURRENCY:
                numFormat = NumberFormat.getCurrencyInstance(locale);
                setDecimalPlaces(2);
                break;
            case PERCENTAGE:
                // Percent formatting multiplies by 100 on output, e.g. 0.25 shows as 25%.
                numFormat = NumberFormat.getPercentInstance(locale);
                break;
            default:
                numFormat = NumberFormat.getNumberInstance(locale);
                break;
        }
        
        log.exiting("NumberFieldDef", "setNumType");
    }

    /**
     * Sets the field details of this number field to those provided.
     * @param fieldDetails the details of this number field.
     */
    @Override
    public void setFieldDetails(Map<String, String> fieldDetails) {

        log.entering("NumberFieldDef", "setFieldDetails");

        super.setFieldDetails(fieldDetails);

        if (fieldDetails.containsKey("numType")) {
            
            // A locale entry is only honoured alongside numType, and only in the two-part
            // language_country form such as en_GB; anything else falls back to the default locale.
            Locale l = Locale.getDefault();
            if(fieldDetails.containsKey("locale")) {
                String[] languageCountry = fieldDetails.get("locale").split("_");
                if(languageCountry.length == 2) {
                    l = new Locale(languageCountry[0], languageCountry[1]);
                }
            }
            // An unknown type name makes valueOf throw IllegalArgumentException, which is not
            // caught here.
            setNumType(NUMBER_TYPE.valueOf(fieldDetails.get("numType").toUpperCase()), l);
        }

        if (fieldDetails.containsKey("decimalPlaces")) {
            try {
                // A non-integer value is logged and ignored, leaving the decimal places chosen by
                // the number type.
                int decimalPlaces = Integer.parseInt(fieldDetails.get("decimalPlaces"));
                setDecimalPlaces(decimalPlaces);
            } catch (NumberFormatException nfex) {
                log.log(Level.SEVERE, "Incorrect value specified for decimal places", nfex);
            }
        }

        log.exiting("NumberFieldDef", "setFieldDetails");
    }

    /**
     * Returns the field details for this number field.
     * @return the field details.
     */
    @Override
    public Map<String, String> getFieldDetails() {
        log.entering("NumberFieldDef", "getFieldDetails");

        Map<String, String> def = super.getFieldDetails();
        // Written alongside numType and locale so setFieldDetails can rebuild the same formatter,
        // type first then decimal places.
        def.put("decimalPlaces", Integer.toString(numFormat.getMaximumFractionDigits()));
        def.put("numType", numType.toString());
        def.put("locale", locale.toString());

        log.exiting("NumberFieldDef", "getFieldDetails");
        return def;
    }
}
