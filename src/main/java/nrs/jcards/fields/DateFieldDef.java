package nrs.jcards.fields;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.JComponent;
import javax.swing.JLabel;

import nrs.jcards.UserSettings;
import nrs.jcards.gui.JCardsFrame;

import org.jdesktop.swingx.JXDatePicker;
import org.jdesktop.swingx.calendar.SingleDaySelectionModel;

/**
 * Implements a date field definition.
 */

public class DateFieldDef extends FieldDef {

	/**
	 * The format string and sdf must stay in step; both setters change dateFormat only after
	 * applyPattern accepts the pattern.
	 */
	private String dateFormat = UserSettings.DATE_FORMATS[0];

	/**
	 * A shared SimpleDateFormat is not thread-safe, so formatting and parsing must stay on one
	 * thread.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);

	private boolean prepopulateDate = false;

	/**
	 * Create a DateFieldDef.
	 * 
	 * @param name
	 *            name for the date field
	 */
	public DateFieldDef(String name) {
		this.setName(name);
		this.type = FieldType.DATE;
	}

	@Override
	public boolean setDefaultValue(String value) {
		boolean setDefValue = false;
		if (value != null) {
			try {
				// A default is accepted only if it parses with the current format, so the format
				// must be set first.
				parseDate(value);
				defaultValue = value;
				setDefValue = true;
			} catch (ParseException pex) {
				log.log(Level.FINER,
						"Cannot set default date value: " + value, pex);
				setDefValue = false;
			}
		}
		return setDefValue;
	}

	@Override
	public String formatValue(Object value) {
		String formatted = null;
		if (value != null) {
			formatted = formatDate((Date) value);
		}
		return formatted;
	}

	@Override
	public Object parseValue(String value) {
		// Both a null string and an unparsable one give null.
		try {
			return parseDate(value);
		} catch (ParseException pex) {
			log.log(Level.FINER, "Incorrect date value " + value, pex);
			return null;
		}
	}

	/**
	 * Load data field definition according to the fieldDetails argument.
	 * 
	 * @param fieldDetails
	 *            Map containing the field details.
	 */
	@Override
	public void setFieldDetails(Map<String, String> fieldDetails) {
		log.entering("DateFieldDef", "setFieldDetails");
		try {
			String df = fieldDetails.get("dateFormat");
			if (df != null) {
				// An invalid pattern leaves the old format in place and is only logged.
				sdf.applyPattern(df);
				dateFormat = df;
			}
		} catch (IllegalArgumentException ex) {
			log.log(Level.WARNING, "Invalid date format", ex);
		}
		// The default value is parsed with the field's date format
		super.setFieldDetails(fieldDetails);
		// A missing key parses to false.
		prepopulateDate = Boolean
				.parseBoolean(fieldDetails.get("prepopulateDate"));
		log.exiting("DateFieldDef", "setFieldDetails");
	}

	/**
	 * Generate a map containing the field definitions (useful for saving the
	 * definitions).
	 * 
	 * @return Map containing the field details.
	 */
	@Override
	public Map<String, String> getFieldDetails() {
		Map<String, String> def = super.getFieldDetails();
		def.put("dateFormat", dateFormat);
		def.put("prepopulateDate", Boolean.toString(prepopulateDate));
		return def;
	}

	public Class getFieldClass() {
		return java.util.Date.class;
	}

	/**
	 * Set the date format used in this field.
	 * 
	 * @param newDateFormat
	 *            new date format to be used in this field
	 * @return true if date format was set successfully, false if the format is
	 *         invalid (according to SimpleDateFormat).
	 */
	public boolean setDateFormat(String newDateFormat) {
		log.entering("DateFieldDef", "setDateFormat", newDateFormat);
		boolean setPattern = false;
		// Null or empty patterns are rejected without touching the current format.
		if (newDateFormat != null && newDateFormat.length() > 0) {
			try {
				sdf.applyPattern(newDateFormat);
				dateFormat = newDateFormat;
				setPattern = true;
				log.fine("Set date format to " + dateFormat);
			} catch (IllegalArgumentException ex) {
				log.log(Level.WARNING, "Incorrect date format: "
						+ newDateFormat, ex);
			}
		}
		log.exiting("DateFieldDef", "setDateFormat", setPattern);
		return setPattern;
	}

	/**
	 * Get the date format used in this field.
	 * 
	 * @return Date format used in this field.
	 */
	public String getDateFormat() {
		return dateFormat;
	}

	/**
	 * Get the string representation of the date according to this field's date
	 * format.
	 * 
	 * @return String representation of the date according to this field's date
	 *         format.
	 */
	public String formatDate(Date d) {
		String formattedDate = null;
		if (d != null)
			formattedDate = sdf.format(d);
		return formattedDate;
	}

	/**
	 * Get the date for a string in this field's date format.
	 * 
	 * @param s
	 *            String containing the date (in the format used by this
	 *            field/pattern)
	 * @return The date corresponding to the provided string.
	 * @throws ParseException
	 *             s is not formatted properly (unexpected format).
	 */
	public Date parseDate(String s) throws ParseException {
		Date d = null;
		if (s != null)
			d = sdf.parse(s);
		return d;
	}

	/**
	 * Check whether new DatePicker's for this field are prepopulated with a
	 * date.
	 * 
	 * @return true if new DatePicker's for this field are prepopulated with a
	 *         date. Otherwise false.
	 */
	public boolean isDatePrepopulated() {
		return prepopulateDate;
	}

	/**
	 * Set whether new DatePickers created with this CardsField will be
	 * prepopulated with the current date.
	 * 
	 * @param prepopulate
	 *            Set to true to prepopulate new DatePicker's with the current
	 *            date.
	 */
	public void setDatePrepopulated(boolean prepopulate) {
		prepopulateDate = prepopulate;
	}

	@Override
	public void setGUIValue(JComponent comp, Object value, boolean editing,
			boolean newCard) {
		log.entering("DateFieldDef", "setGUIValue");
		if (editing) {
			JXDatePicker datePicker = (JXDatePicker) comp;
			if (value != null)
				datePicker.setDate((Date) value);
			else if (newCard) {
				// On a new card an explicit default wins over prepopulating with today's date.
				if (defaultValue != null) {
					try {
						datePicker.setDate(parseDate(getDefaultValue()));
					} catch (ParseException pex) {
						log.log(Level.WARNING,
								"Cannot set date to default value: "
										+ getDefaultValue(), pex);
					}
				} else if (isDatePrepopulated()) {
					datePicker.setDate(new Date());
				}
			}
		} else if (value != null) {
			setTextValue(comp, formatValue(value));
		}
		log.exiting("DateFieldDef", "setGUIValue");
	}

	@Override
	public JComponent getGUIComponent(boolean newCard, boolean editCard,
			boolean copyCard, JCardsFrame frame) {
		log.entering("DateFieldDef", "getGUIComponent");
		JComponent component;
		if (editCard) {
			Date d = null;
			if (prepopulateDate) {
				d = new Date();
			}
			// Prepopulating here gives today's date even for an existing card; setGUIValue then
			// overwrites it when a value is present.
			JXDatePicker datePicker = new JXDatePicker(d);
			datePicker.setFormats(new String[] { dateFormat });
			// Limits the picker to a single day.
			datePicker.getMonthView().setSelectionModel(
					new SingleDaySelectionModel());
			datePicker.setName(getName());
			component = datePicker;
		} else {
			JLabel l = new JLabel();
			l.setName(name);
			addCopyPopupMenu(l, editCard);
			addCopyDnD(l);
			component = l;
		}
		log.exiting("DateFieldDef", "getGUIComponent");
		return component;
	}

	@Override
	public InputCheck checkInputValue(JComponent comp) {
		log.entering("DateFieldDef", "checkInputValue");
		InputCheck ic = null;
		JXDatePicker datePicker = (JXDatePicker) comp;
		Date dateVal = datePicker.getDate();
		// Only mandatory fields reject an empty picker; otherwise null is returned as a valid
		// value.
		if (mandatory && dateVal == null) {
			datePicker.requestFocus();
			ic = InputCheck.mandatoryInputCheck(name);
		} else {
			ic = InputCheck.validInputCheck(dateVal);
		}
		log.exiting("DateFieldDef", "checkInputValue", ic);
		return ic;
	}
}
