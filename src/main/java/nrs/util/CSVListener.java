package nrs.util;

/**
 * Allows the CSV parsers to notify you of new CSV values
 */
public interface CSVListener {
	/**
	 * This is called for every CSV value the CSV parser finds.
	 * <p>
	 * @param  value   The CSV value found
	 * @param  lineNum The line number on which the value was found
	 * @param  fieldNum The field number of the value (zero based) or position
	 *                       on the current line
	 */
	public void newCSVValue(String value, int lineNum, int fieldNum);
	
	/**
	 * This is called when there is no more data to be parsed.
	 */
	public void noMoreCSVValues();
}
