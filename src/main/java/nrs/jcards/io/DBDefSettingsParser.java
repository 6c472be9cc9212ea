/*
 * Reads a settings XML document through SAX callbacks and turns it into card-database settings.
 * startElement clears a shared text buffer and, for a sort field, records its direction;
 * characters fills the buffer; endElement reads the buffer by element name. Display flags and
 * visible fields go straight into the DBDef instance, while date format, date prepopulation and
 * sort column are kept for the caller's getters once parsing ends.
 */
package nrs.jcards.io;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SortOrder;

import nrs.jcards.DBDef;
import nrs.jcards.gui.SortDirective;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DBDefSettingsParser extends DefaultHandler
{
	/**
	 * Display flags and visible fields are written into this instance during parsing, not held
	 * here.
	 */
	private DBDef dbDef = DBDef.getInstance();

	/**
	 * Holds only the text seen since the most recent start tag, because startElement empties it.
	 */
	private StringBuilder sb = new StringBuilder();
	
	private String defaultDateFormat;
	private boolean defaultPrepopDate = false;
	private SortOrder sortOrder = SortOrder.UNSORTED;
	/**
	 * Stays null unless a sortField element is read.
	 */
	private SortDirective sortedColumn = null;
	
	private static final Logger log = Logger.getLogger(DBDefSettingsParser.class.getName());
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		// SAX may deliver one element's text in several chunks, so each chunk is appended rather
		// than stored.
		sb.append(ch, start, length);
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		log.entering("DBDefSettingsParser", "endElement", qName);
		// Names are compared ignoring case, and any element not listed here is ignored.
		if (qName.equalsIgnoreCase(Elements.DATE_FORMAT))
		{
			defaultDateFormat = sb.toString();
		}
		else if (qName.equalsIgnoreCase(Elements.PREPOPULATE_DATE))
		{
			// parseBoolean gives true only for "true" in any case, so any other text, including
			// empty, gives false.
			defaultPrepopDate = Boolean.parseBoolean(sb.toString());
		}
		else if (qName.equalsIgnoreCase(Elements.DISPLAY_FIELD_NAMES))
		{
			dbDef.setDisplayFieldNames(Boolean.parseBoolean(sb.toString()));
		}
		else if (qName.equalsIgnoreCase(Elements.DISPLAY_COLONS))
		{
			dbDef.setDisplayColons(Boolean.parseBoolean(sb.toString()));
		}
		else if (qName.equalsIgnoreCase(Elements.SORT_FIELD))
		{
			log.log(Level.FINEST, "Sort field={0}", sb);
			// sortOrder still holds the direction read from this element's attribute, since no
			// other start tag came in between.
			sortedColumn = new SortDirective(sb.toString(), sortOrder);
		}
		else if (qName.equalsIgnoreCase(Elements.VIS_FIELD))
		{
			dbDef.addVisibleField(sb.toString(), false);
		}
		log.exiting("DBDefSettingsParser", "endElement");
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		log.entering("DBDefSettingsParser", "startElement", qName);
		// Resetting for every element means a sortField without a sortDirection attribute is
		// unsorted.
		sortOrder = SortOrder.UNSORTED;
		sb.setLength(0);
		
		if (qName.equalsIgnoreCase(Elements.SORT_FIELD))
		{
			for (int i = 0; i < attributes.getLength(); i++)
			{
				if (attributes.getQName(i).equalsIgnoreCase(Elements.SORT_DIR))
				{
					// If the attribute occurs more than once, the last match sets the direction.
					sortOrder = JCardsSortOrder.getValue(attributes.getValue(i));
				}
			}
		}
		log.exiting("DBDefSettingsParser", "startElement");
	}

	/**
	 * @return the defaultDateFormat
	 */
	public String getDefaultDateFormat() {
		return defaultDateFormat;
	}

	/**
	 * @return defaultPrepopDate flag
	 */
	public boolean isDefaultPrepopDate() {
		return defaultPrepopDate;
	}
	
	public SortDirective getSortedColumn()
	{
		return sortedColumn;
	}
}
