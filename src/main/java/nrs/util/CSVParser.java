package nrs.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.logging.Logger;

/**
 * An object that parses delimited files, such as comma-separated-values (CSVs)
 * or tab-separated-values (TSVs) into various data pieces.
 * <p>
 * The parser should have a {@link BufferedReader} that holds the content to be
 * parsed and a {@link CSVListener} object. It calls the listener when it
 * encounters a delimited value. Calling code is then expected to do something
 * appropriate with this value.
 * <p>
 * The parser is thus not aware of the data it is parsing or how the calling
 * code is designed - apart from the {@link CSVListener} interface.
 * <p>
 * The parser allows the setting of the field delimiter, i.e. the character
 * that delimits each value and also allows the setting of the text delimiter,
 * i.e. the character that delimits text values containing field delimiters.
 */
public class CSVParser implements CSVListener {
	private CSVListener listener;
	private BufferedReader reader;
	private char fieldDelimiter = ',';
	private char textDelimiter = '\"';
	private boolean stop = false;
	private boolean readAll = false;
	private boolean textField = false;
	private int lineNum;
	private StringBuilder sb = new StringBuilder();
	private boolean noTextDelimiter = false;
	private boolean pauseOnValue = false;
	private BufferedReader console;

	private static final char NEWLINE = '\n';
	private static final String COMMENT = "#";
	private static final char SPACE = ' ';
	private static final char QUOTES = '\"';
	private static final char BACKSLASH = '\\';
	private static final Logger log = 
		Logger.getLogger(CSVParser.class.getName());

	/**
	 * Create uninitialized CSV parser
	 */
	public CSVParser() {
	}

	/**
	 * Create CSV parser with all configurable settings
	 * @param reader     the BufferedReader pointing to the content to parse
	 * @param fDelim     the field delimiter for separating each CSV value
	 * @param tDelim     the text delimiter for enclosing text values
	 * @param listener   the CSVListener that is notified of new CSV values
	 */
	public CSVParser(BufferedReader reader, char fDelim, char tDelim, 
					 CSVListener listener) {
		this.reader = reader;
		this.listener = listener;
		this.fieldDelimiter = fDelim;
		this.textDelimiter = tDelim;
	}

	/**
	 * Set the BufferedReader - if not set in the constructor
	 * @param reader the BufferedReader with the content to be read
	 */
	public void setReader(BufferedReader reader) {
		this.reader = reader;
	}
	
	/**
	 * The BufferedReader being used by the CSV parser
	 * @return the BufferedReader
	 */
	public BufferedReader getReader() {
		return this.reader;
	}

	/**
	 * Set the CSV listener 
	 * @param listener the CSV value listener
	 */
	public void setListener(CSVListener listener) {
		this.listener = listener;
	}
	
	/**
	 * If you want to change the field delimiter from , to something else
	 * you can do so using this method
	 * @param fDelim the field delimiter
	 */
	public void setFieldDelimiter(char fDelim) {
		log.entering("CSVParser", "setFieldDelimiter", 
					 Character.valueOf(fDelim));
		this.fieldDelimiter = fDelim;
	}
	
	/**
	 * The field delimiter in use by the parser
	 * @return the field delimeter
	 */
	public char getFieldDelimiter() {
		return this.fieldDelimiter;
	}
	
	/**
	 * If you want to change the text delimiter from " to something else
	 * you can do so using this method
	 * @param tDelim the text delimiter
	 */
	public void setTextDelimiter(char tDelim) {
		log.entering("CSVParser", "setTextDelimiter");
		this.textDelimiter = tDelim;
	}
	
	/**
	 * The text delimiter in use by the parser
	 * @return the text delimiter
	 */
	public char getTextDelimiter() {
		return this.textDelimiter;
	}

	/**
	 * Whether this parser is not using text delimiters
	 * @return true if the parser is not using text delimiters
	 */
	public boolean isNoTextDelimiter() {
		return noTextDelimiter;
	}

	/**
	 * You can allow this parser to read CSV content that doesn't enclose text
	 * values in text quotes - or where they should be ignored
	 * @param noTextDelimiter true if the parser not use text quotes
	 */
	public void setNoTextDelimiter(boolean noTextDelimiter) {
		log.entering("CSVParser", "setNoTextDelimiter");
		this.noTextDelimiter = noTextDelimiter;
	}

	/**
	 * Reads the BufferedReader supplied and notifies the CSV listener of 
	 * any CSV values found. Throws an IOException if a reader or listener
	 * hasn't been set.
	 * @exception IOException thrown if the BufferedReader or listener 
	 *                        haven't been set
	 */
	public void parse() throws IOException {
		log.entering("CSVParser", "parse");
		if (reader == null || listener == null) {
			throw new IOException("Either the BufferedReader or "+
				"a CSVListener has not been set");
		}
		// reset from last call
		lineNum = 0;
		String line = null;
		// The stop flag is tested only after readLine, so one more line is read but not parsed
		// once stop() has been called; stop is never cleared, so a stopped parser ends every later
		// parse() at once.
		while ((line = reader.readLine()) != null && !stop) {
			// Blank lines and lines starting with # are skipped, unless inside a text value, but
			// lineNum still counts them, so reported line numbers match the file's zero-based line
			// positions.
			if (textField || (line.trim().length() > 0 && !line.startsWith(COMMENT))) {
				parseLine(line, lineNum);
			}
			lineNum++;
		}
		// any leftover data?
		if (sb.length() > 0) {
			listener.newCSVValue(sb.toString(), lineNum++,  0);
		}
		listener.noMoreCSVValues();
		readAll = true;
		log.exiting("CSVParser", "parse");
		return;
	}

	// a line is just a String of text - read the BufferedReader a line or more
	// at a time.
	private void parseLine(String line, int lineNum) {
		char c;
		char nextc;
		int fieldNum = 0;
		log.entering("CSVParser", "parseLine", Integer.valueOf(lineNum));
		// if we're between text delimiters, just add to StringBuilder - this
		// is for embedded newlines in text values from CSVs
		if (textField && line.length() == 0) {
			sb.append(NEWLINE);
			return;
		}
		for (int i = 0; i < line.length(); i++) {
			c = line.charAt(i);
			// this is from CSVs where text values are between quotes and 
			// other quotes in the text values must be escaped by being double
			// quoted
			nextc = i < line.length() - 1 ? line.charAt(i + 1) : '_'; 
			// a text delimiter is not added to the value - it either escapes
			// a quote or starts or ends some text; a backslash is left out
			// only where it escapes a text delimiter in some text; with no
			// text delimiter in use every character is treated as data
			if (noTextDelimiter) {
				// NOP - add anything
			} else if (c == textDelimiter
					|| (c == BACKSLASH && textField && nextc == textDelimiter)) {
				// if we're in a text field and encounter a quote, but the
				// next char is also a quote, we're escaping a quote
				if (textField && nextc == textDelimiter) {
					// add the quote character
					sb.append(nextc);
					i++;
					continue;
				}
				// toggle the text field status
				textField = !textField;
				// a text delimiter alone on a line opens a value starting
				// with a newline
				if (textField && line.length() == 1) {
					sb.append(NEWLINE);
				}
				continue;
			}
			// if a field delimiter, add to the list
			if (c == fieldDelimiter && !textField) {
				// An empty field, as in a,,b, still reports an empty string and advances fieldNum,
				// so positions stay aligned.
				listener.newCSVValue(sb.toString(), lineNum, fieldNum++);
				sb = new StringBuilder();
			// all spaces are excluded, unless in a text field
			} else if (c == SPACE) {
				if (textField || noTextDelimiter) {
					sb.append(c);
				}
			// else, just add this character to the String buffer
			} else {
				sb.append(c);
			}
			if (stop) break;
		}

		// we don't wish to end just because we found a text delimiter - we may
		// have newlines that are part of an embedded value in our CSV; after a field delimiter
		// an empty last value is reported too
		if (sb.length() > 0 || fieldNum > 0) {
			// While text is still open the value continues on the next line, joined by a newline,
			// and fieldNum restarts at 0 for the next line.
			if (textField) {
				sb.append(NEWLINE);
			} else {
				listener.newCSVValue(sb.toString(), lineNum, fieldNum++);
				sb = new StringBuilder();
			}
		}

		log.exiting("CSVParser", "parseLine");
	}

	/**
	 * If whilst parsing the caller would like the parser to stop processing
	 * it may call this method.
	 */
	public void stop() {
		this.stop = true;
	}
	
	/**
	 * Determines whether all the underlying BufferedReader has been read
	 * @return true if all data has been read from the BufferedReader
	 */
	public boolean hasReadAll() {
		return readAll;
	}

	/**
	 * If this is set to true, the console will prompt the user
	 * after each found value. If exit character is entered, the program
	 * will terminate.
	 * @param pauseOnValue true if the program should pause on each value
	 */
	private void setPauseOnValue(boolean pauseOnValue) {
		this.pauseOnValue = pauseOnValue;
	}

	/**
	 * This is called for every CSV value the CSV parser finds.
	 * <p>
	 * @param  value   The CSV value found
	 * @param  lineNum The line number on which the value was found
	 * @param  fieldNum The field number of the value (zero based) or position
	 *                       on the current line
	 */
	public void newCSVValue(String value, int lineNum, int fieldNum) {
		Object[] params = {value, lineNum, fieldNum};
		log.entering("CSVParser", "newCSVValue", params);
		System.out.println("CSV value on line "+lineNum+", field "+fieldNum+
			": '"+value+"'");
		// Pausing reads one line from the console per value; "q" ends the program and a read
		// failure, including end of input, exits with -1.
		if (this.pauseOnValue) {
			log.finest("CSV value on line "+lineNum+": '"+value+"'");
			// One reader of System.in serves every value, so no typed-ahead
			// line is lost in another reader's buffer; it is left open so
			// the next value can prompt again
			if (console == null) {
				console = new BufferedReader(new InputStreamReader(System.in));
			}
			try {
				String s = console.readLine();
				if (s.equalsIgnoreCase("q")) {
					System.exit(0);
				}
			} catch (Exception ex) {
				// console centric
				System.out.println(ex.getMessage());
				System.exit(-1);
			}
		}
		log.exiting("CSVParser", "newCSVValue");
	}

	/**
	 * This is called when the parser is exhausted and has found no further
	 * CSV values.
	 */
	public void noMoreCSVValues() {
	}

	// Usage
	private static void printHelp() {
		System.out.println("CSVParser <arguments>");
		System.out.println(" -h   print this help");
		System.out.println(" -csv CSV file to parse (required)");
		System.out.println(" -f   field delimiter (default ,)");
		System.out.println(" -p   pause on each found value");
		System.out.println(" -t   text delimiter (default \")");
		System.out.println(" -nt no text delimiter");
		System.out.println("Use t for tab, s for space.\n");
		System.exit(0);
	}

	// Command line
	public static void main(String[] args) {
		String filename = null;
		String fDelim = ",";
		String tDelim = "\"";
		boolean pause = false;
		boolean noTextDelimiter = false;

		try {
			for (int i = 0; i < args.length; i++) {
				String arg = args[i];
				if (arg.equals("-h") || arg.equals("--help")) {
					printHelp();
				} else if (arg.equals("-csv")) {
					// A flag at the end of args with no value makes args[++i] throw, which is
					// caught below and shown as help.
					filename = args[++i];
				} else if (arg.equals("-f")) {
					fDelim = args[++i];
					if (fDelim.length() > 1) {
						System.err.println(
							"Field delimiter must be one character");
						System.exit(-1);
					}
					// As the help says, "t" stands for tab and "s" for space.
					if (fDelim.equals("t")) {
						fDelim = "\t";
					} else if (fDelim.equals("s")) {
						fDelim = " ";
					}
				} else if (arg.equals("-nt")) {
					noTextDelimiter = true;
				} else if (arg.equals("-p")) {
					pause = true;
				} else if (arg.equals("-t")) {
					tDelim = args[++i];
					if (tDelim.length() > 1) {
						System.err.println("Text delimiter must be "+
							"one character");
						System.exit(-1);
					}
					if (tDelim.equals("s")) {
						tDelim = " ";
					} else if (tDelim.equals("t")) {
						tDelim = "\t";
					}
				}
			}
		} catch (IndexOutOfBoundsException iex) {
			System.err.println("Not enough arguments specified");
			printHelp();
		}

		if (filename == null) {
			System.err.println("Missing CSV filename");
			System.exit(-1);
		}
		
		try {
			File f = new File(filename);
			if (!f.exists()) {
				System.err.println("Cannot find "+filename);
				System.exit(-1);
			}
			BufferedReader reader = new BufferedReader(new FileReader(f));
			CSVParser parser = new CSVParser();
			parser.setReader(reader);
			// The parser is its own listener so its newCSVValue prints each value and can pause on
			// it.
			parser.setListener(parser); // for pause
			parser.setFieldDelimiter(fDelim.charAt(0));
			parser.setTextDelimiter(tDelim.charAt(0));
			parser.setNoTextDelimiter(noTextDelimiter);
			if (pause) {
				parser.setPauseOnValue(pause);
				System.out.println("Press enter to see each value. "
								   +"Type q to exit.");
			}
			parser.parse();
			reader.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
