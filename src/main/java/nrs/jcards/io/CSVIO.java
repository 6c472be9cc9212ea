package nrs.jcards.io;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;

import nrs.jcards.Card;
import nrs.jcards.Cards;
import nrs.jcards.DBDef;
import nrs.jcards.JCards;
import nrs.jcards.fields.FieldDef;
import nrs.jcards.fields.FieldType;
import nrs.jcards.fields.NumberFieldDef;
import nrs.jcards.fields.StringFieldDef;
import nrs.jcards.gui.dialog.CSVDialog;
import nrs.util.CSVListener;
import nrs.util.CSVParser;

/**
 * Imports cards from a CSV file and exports them to one. The import hears each value from a
 * CSVParser and builds the cards from them.
 */
public class CSVIO implements CSVListener {
	private static final Logger log = Logger.getLogger(CSVIO.class.getName());

	private Cards cards;
	/** The dialog that reports values their field cannot read. */
	private CSVDialog dialog;
	private DBDef dbDef = DBDef.getInstance();
	private CSVParser parser;
	/** Whether the first line names the fields, and whether to make String fields from it. */
	private boolean hasHeader, makeFields;
	/** A card takes as many values as there are fields, instead of one line. */
	private boolean multiLineValues;
	/** Field names in the order of the values on a line. */
	private List<String> columns = new ArrayList<String>();
	/** Line of the header; -1 until it is read. */
	private int headerLine = -1;
	/** Card being filled, the line it started on and the number of values it has had. */
	private Card card;
	private int cardLine;
	private int valueCount;
	/** Set when the file cannot be imported; parsing stops. */
	private CSVException error;

	/**
	 * Create a CSV importer and exporter for the cards.
	 * 
	 * @param cards  the cards to add to or export
	 * @param dialog the dialog asking for the import or export
	 */
	public CSVIO(Cards cards, CSVDialog dialog) {
		// An object serves one import; columns, headerLine and card are never reset.
		this.cards = cards;
		this.dialog = dialog;
	}

	/**
	 * Add the cards of a CSV file. The values follow the header's field names, or else the fields
	 * in their order; with no fields defined, String fields are made from the header. Cards read
	 * before an error stay added.
	 * 
	 * @param file            the CSV file
	 * @param fieldDelim      the field delimiter
	 * @param textDelim       the text delimiter, empty for none
	 * @param charset         the file's character set
	 * @param hasHeader       the first line holds the field names
	 * @param multiLineValues values may hold new lines: a card ends after one value a field
	 * @throws CSVException when there are no fields, too many values on a line or the file cannot
	 *                      be read
	 */
	public void importCSV(File file, String fieldDelim, String textDelim, String charset, boolean hasHeader,
			boolean multiLineValues) throws CSVException {
		log.entering("CSVIO", "importCSV", file);
		// With no fields defined, the fields come from the header, so a header is required.
		makeFields = dbDef.getNumberOfFields() == 0;
		if (makeFields && !hasHeader) {
			throw new CSVException(JCards.getMessage("no.fields.def.msg"));
		}
		this.hasHeader = hasHeader;
		this.multiLineValues = multiLineValues;
		if (!hasHeader) {
			// Without a header, the values on a line map to the fields in definition order.
			columns.addAll(dbDef.getFieldNames());
		}
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset))) {
			// Only the first character of each delimiter is used; an empty field delimiter throws.
			// The quote passed when no text delimiter is given only fills the argument, since
			// setNoTextDelimiter turns quoting off.
			parser = new CSVParser(reader, fieldDelim.charAt(0),
					textDelim.length() > 0 ? textDelim.charAt(0) : '"', this);
			parser.setNoTextDelimiter(textDelim.length() == 0);
			parser.parse();
		} catch (IOException ioex) {
			throw new CSVException(JCards.getMessage("csv.read.failed"), ioex);
		}
		// Set by the callbacks during parsing, and thrown only after the reader is closed; cards
		// added before the error stay.
		if (error != null) {
			throw error;
		}
		log.exiting("CSVIO", "importCSV");
	}

	/**
	 * Takes a header name, or a value for the card being filled, starting a new card at a new line
	 * or, with multi-line values, when the card has a value for each column.
	 */
	@Override
	public void newCSVValue(String value, int lineNum, int fieldNum) {
		if (error != null) {
			return;
		}
		// Every value on the first reported line belongs to the header; that line is fixed by its
		// first value.
		if (hasHeader && (headerLine < 0 || lineNum == headerLine)) {
			headerLine = lineNum;
			columns.add(value);
			if (makeFields) {
				// Each header name becomes a String field, in header order.
				dbDef.addFieldDef(new StringFieldDef(value));
			}
			return;
		}
		// A new card starts at the first value, at each new line, or with multi-line values once
		// all columns are filled. For example, with 3 columns, values 4 to 6 make the second card
		// whatever lines they are on.
		if (card == null || (multiLineValues ? valueCount == columns.size() : lineNum != cardLine)) {
			if (card != null) {
				addCard();
			}
			card = new Card();
			cardLine = lineNum;
			valueCount = 0;
		}
		if (valueCount == columns.size()) {
			// Only a line with more values than columns gets here. lineNum counts from 0, so the
			// message adds 1.
			error = new CSVException(JCards.getFormattedMessage("csv.too.many.fields", lineNum + 1));
			// The overfull card is dropped, so noMoreCSVValues does not add it.
			card = null;
			parser.stop();
			return;
		}
		String name = columns.get(valueCount++);
		FieldDef fd = dbDef.getFieldDef(name);
		// An empty value leaves the field empty; a column no field has is left out; a value its
		// field cannot read is reported and left out. Numbers are read unformatted, as the export
		// writes them (toString), whatever the locale.
		if (fd != null && value.length() > 0) {
			Object parsed = fd instanceof NumberFieldDef ? ((NumberFieldDef) fd).parseValue(value, Locale.ROOT)
					: fd.parseValue(value);
			// A value of only spaces is left empty without a report; only a non-blank value that
			// fails to parse is reported.
			if (parsed == null && value.trim().length() > 0) {
				dialog.showError(JCards.getFormattedMessage("csv.parse.error", lineNum + 1, name));
			}
			card.setValue(name, parsed);
		}
	}

	/**
	 * Adds the last card and tells the observers the cards are loaded.
	 */
	@Override
	public void noMoreCSVValues() {
		if (card != null) {
			addCard();
		}
		// Observers are told once here, since addCardSilently does not notify them.
		cards.finishedLoad();
	}

	/**
	 * Adds the card read, its calculated fields worked out from its own values.
	 */
	private void addCard() {
		// Calculations run after all values are set, so each one sees the card's complete values.
		for (String name : dbDef.getFieldNames()) {
			FieldDef fd = dbDef.getFieldDef(name);
			if (fd.getType() == FieldType.CALCULATED) {
				card.setValue(name, dbDef.updateCalculation(fd, card.getValues()));
			}
		}
		cards.addCardSilently(card);
	}

	/**
	 * Write the cards to a CSV file, after a line of field names when asked.
	 * 
	 * @param file           the CSV file
	 * @param fieldDelim     the field delimiter
	 * @param textDelim      the text delimiter put around text values, empty for none
	 * @param charset        the file's character set
	 * @param concatNewlines replace new lines in text values with spaces
	 * @param hasHeader      write the field names first
	 * @throws CSVException when the file cannot be written
	 */
	public void exportCSV(File file, String fieldDelim, String textDelim, String charset, boolean concatNewlines,
			boolean hasHeader) throws CSVException {
		log.entering("CSVIO", "exportCSV", file);
		try (Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), charset))) {
			if (hasHeader) {
				writer.write(dbDef.getCSV(fieldDelim));
				writer.write('\n');
			}
			writer.write(cards.getCSV(fieldDelim, textDelim, concatNewlines));
		} catch (IOException ioex) {
			// The I/O message goes to the user as it is.
			throw new CSVException(ioex.getMessage(), ioex);
		}
		log.exiting("CSVIO", "exportCSV");
	}
}
