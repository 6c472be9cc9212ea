package nrs.jcards.io;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import nrs.encryption.Decryptor;
import nrs.encryption.Encryptor;
import nrs.jcards.Card;
import nrs.jcards.Cards;
import nrs.jcards.Counter;
import nrs.jcards.DBDef;
import nrs.jcards.InvalidFieldTypeException;
import nrs.jcards.JCards;
import nrs.jcards.fields.FieldDef;
import nrs.jcards.fields.FieldType;
import nrs.jcards.fields.NumberFieldDef;
import nrs.jcards.gui.SortDirective;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.SAXOutputter;

/**
 * Reads JCards files: a ZIP holding a <code>header</code> (Properties), the <code>data</code>
 * (XML, encrypted with a password) and the images kept in the file, named by their pic:
 * reference. Reads both the v6 and the older v5 layout.
 */
public class JCAReader
{
	/** The entry holding the header properties */
	static final String HEADER = "header";
	/** The entry holding the XML of the definition and the cards */
	static final String DATA = "data";
	/** The root element of the data */
	static final String ROOT = "JCards";

	private static final Logger log = Logger.getLogger(JCAReader.class.getName());

	/**
	 * A file name split at the dot of its extension.
	 */
	public static class SplitFilename
	{
		/** The path without the extension */
		public String name;
		/** The extension without the dot; null when there is none */
		public String extension;
	}

	/**
	 * Split a file name into the path without its extension and the extension.
	 */
	public static SplitFilename splitFilename(String fileName)
	{
		SplitFilename sf = new SplitFilename();
		// "/home/u/cards.jca" gives name "/home/u/cards" and extension "jca". "/home/u.d/cards"
		// has its dot before the separator, so the name is the whole string and the extension is
		// null.
		int dot = fileName.lastIndexOf('.');
		// A dot before the last separator belongs to a folder name.
		if (dot > fileName.lastIndexOf(File.separatorChar) && dot > fileName.lastIndexOf('/'))
		{
			sf.name = fileName.substring(0, dot);
			sf.extension = fileName.substring(dot + 1);
		}
		else
		{
			sf.name = fileName;
		}
		return sf;
	}

	/**
	 * The header properties of a file.
	 * @return the header, empty when the file is not readable as a JCards file
	 */
	public static Map<String, String> readHeader(File file)
	{
		log.entering("JCAReader", "readHeader", file);
		// Any I/O failure or missing header entry gives an empty map, not an exception.
		Map<String, String> header = new HashMap<String, String>();
		try (ZipFile zip = new ZipFile(file))
		{
			ZipEntry entry = zip.getEntry(HEADER);
			if (entry != null)
			{
				Properties props = new Properties();
				try (InputStream is = zip.getInputStream(entry))
				{
					// Properties.load reads ISO 8859-1 with escapes.
					props.load(is);
				}
				for (String key : props.stringPropertyNames())
				{
					header.put(key, props.getProperty(key));
				}
			}
		}
		catch (IOException ioex)
		{
			log.log(Level.FINE, "Not a JCards file: " + file, ioex);
		}
		log.exiting("JCAReader", "readHeader", header);
		return header;
	}

	/**
	 * Check a password against an encrypted file.
	 * @return true when the password decrypts the file's data
	 * @throws JCAException when the file cannot be read
	 */
	public static boolean checkPassword(File file, String password) throws JCAException
	{
		log.entering("JCAReader", "checkPassword", file);
		boolean correct;
		// Failing to open the file is an exception; failing to read or decrypt the data only means
		// a wrong password.
		try (ZipFile zip = openZip(file))
		{
			try
			{
				// Math.min keeps data shorter than 5 bytes from throwing. The check relies on the
				// data starting with the XML declaration.
				byte[] data = readData(zip, password);
				// A wrong key mostly fails on the padding; else the text is not XML.
				correct = new String(data, 0, Math.min(5, data.length), "UTF-8").equals("<?xml");
			}
			catch (IOException ioex)
			{
				log.log(Level.FINE, "Wrong password", ioex);
				correct = false;
			}
		}
		catch (IOException ioex)
		{
			throw new JCAException(JCards.getFormattedMessage("cannot.open.file", file.getName()), ioex);
		}
		log.exiting("JCAReader", "checkPassword", correct);
		return correct;
	}

	/**
	 * Read a file into the definition and the cards, which are emptied first.
	 * @param password the file's password, null when it is not encrypted
	 * @return the sort column kept in the file, or null
	 */
	public static SortDirective read(File file, String password, Cards cards) throws JCAException,
			InvalidFieldTypeException
	{
		log.entering("JCAReader", "read", file);
		DBDef def = DBDef.getInstance();
		// Cards first, so the table shows no rows while its columns go.
		cards.reset();
		// Both are emptied before any check below, so a failed read leaves no cards and no
		// definition.
		def.reset();
		Element root;
		try (ZipFile zip = openZip(file))
		{
			// The whole data entry is decrypted into memory before parsing.
			root = new SAXBuilder().build(new ByteArrayInputStream(readData(zip, password))).getRootElement();
		}
		catch (IOException | JDOMException ex)
		{
			throw new JCAException(ex.getMessage(), ex);
		}
		if (!root.getName().equals(ROOT))
		{
			throw new JCAException(JCards.getMessage("not.jcards.file"));
		}
		Element dbdEl = root.getChild(Elements.DBDEF);
		if (dbdEl == null)
		{
			throw new JCAException(JCards.getMessage("no.dbdef"));
		}
		Element cardsEl = root.getChild(Elements.CARDS);
		if (cardsEl == null)
		{
			throw new JCAException(JCards.getMessage("no.cards"));
		}

		// Settings first, so the visible fields are known before the fields are added.
		DBDefSettingsParser settings = new DBDefSettingsParser();
		Element setEl = dbdEl.getChild(Elements.SETTINGS);
		if (setEl != null)
		{
			try
			{
				// The settings element is replayed as SAX events to the settings parser.
				new SAXOutputter(settings).output(setEl);
			}
			catch (JDOMException jex)
			{
				throw new JCAException(jex.getMessage(), jex);
			}
		}
		readCategories(def, dbdEl);
		readCounters(def, dbdEl);
		readFields(def, dbdEl, settings);

		Element infoEl = cardsEl.getChild(Elements.INFO);
		if (infoEl != null)
		{
			cards.setInfo(infoEl.getText());
		}
		for (Object cardObj : cardsEl.getChildren(Elements.CARD))
		{
			Map<String, Object> values = new HashMap<String, Object>();
			for (Object fieldObj : ((Element) cardObj).getChildren(Elements.FIELD))
			{
				Element fieldEl = (Element) fieldObj;
				FieldDef fd = def.getFieldDef(fieldEl.getAttributeValue(Elements.NAME));
				// Values of fields the definition lacks are left out.
				if (fd != null)
				{
					// Numbers are written unformatted (toString) and read in that form, whatever the locale.
					values.put(fd.getName(), fd instanceof NumberFieldDef
							? ((NumberFieldDef) fd).parseValue(fieldEl.getText(), Locale.ROOT)
							: fd.parseValue(fieldEl.getText()));
				}
			}
			// Silently, so the observers hear once, from finishedLoad, after all cards.
			cards.addCardSilently(new Card(values));
		}
		cards.finishedLoad();
		log.exiting("JCAReader", "read", cards.size());
		// Null when the file keeps no settings or no sort column.
		return settings.getSortedColumn();
	}

	private static void readCategories(DBDef def, Element dbdEl)
	{
		Element catsEl = dbdEl.getChild(Elements.CATEGORIES);
		if (catsEl != null)
		{
			for (Object catObj : catsEl.getChildren(Elements.CATEGORY))
			{
				Element catEl = (Element) catObj;
				List<String> items = new ArrayList<String>();
				for (Object itemObj : catEl.getChildren(Elements.CAT_ITEM))
				{
					items.add(((Element) itemObj).getText());
				}
				def.setCategory(catEl.getAttributeValue(Elements.NAME), items);
			}
		}
	}

	private static void readCounters(DBDef def, Element dbdEl)
	{
		Element countersEl = dbdEl.getChild(Elements.COUNTERS);
		if (countersEl != null)
		{
			for (Object countObj : countersEl.getChildren(Elements.COUNTER))
			{
				Element countEl = (Element) countObj;
				def.addCounter(new Counter(countEl.getAttributeValue(Elements.NAME),
						countEl.getAttributeValue(Elements.VALUE), countEl.getAttributeValue(Elements.INCREMENT)));
			}
		}
	}

	/**
	 * Fields hold their details as attributes (v5) or as a name attribute and child elements
	 * (v6); both are read into one map.
	 */
	private static void readFields(DBDef def, Element dbdEl, DBDefSettingsParser settings)
			throws InvalidFieldTypeException
	{
		Element fieldsEl = dbdEl.getChild(Elements.FIELDS);
		if (fieldsEl == null)
		{
			return;
		}
		for (Object fieldObj : fieldsEl.getChildren(Elements.FIELD))
		{
			Element fieldEl = (Element) fieldObj;
			Map<String, String> details = new HashMap<String, String>();
			for (Object attrObj : fieldEl.getAttributes())
			{
				Attribute attr = (Attribute) attrObj;
				details.put(attr.getName(), attr.getValue());
			}
			// Children are read after attributes, so a child element overrides an attribute of the
			// same name.
			for (Object detailObj : fieldEl.getChildren())
			{
				Element detailEl = (Element) detailObj;
				details.put(detailEl.getName(), detailEl.getText());
			}
			FieldType type = null;
			for (FieldType ft : FieldType.values())
			{
				if (ft.getName().equals(details.get(Elements.TYPE)))
				{
					type = ft;
					break;
				}
			}
			// A missing or unknown type ends the read with the definition partly filled.
			if (type == null)
			{
				throw new InvalidFieldTypeException(details.get(Elements.TYPE));
			}
			// Only the v5 layout keeps the date format in the settings, for every date field.
			if (type == FieldType.DATE && settings.getDefaultDateFormat() != null)
			{
				details.put(Elements.DATE_FORMAT, settings.getDefaultDateFormat());
				details.put(Elements.PREPOPULATE_DATE, Boolean.toString(settings.isDefaultPrepopDate()));
			}
			FieldDef fd = FieldDef.createFieldDef(details.get(Elements.NAME), type);
			fd.setFieldDetails(details);
			def.addFieldDef(fd);
		}
	}

	/**
	 * The bytes of an image kept in a file.
	 * @param imgName the image's pic: reference
	 * @return the image's bytes, or null when the file holds no such image
	 */
	public static InputStream readImage(File file, String password, String imgName) throws JCAException
	{
		log.entering("JCAReader", "readImage", imgName);
		InputStream is = null;
		try (ZipFile zip = openZip(file))
		{
			byte[] bytes = readEntry(zip, imgName, password);
			// The bytes are copied out, so the stream stays readable after the ZIP is closed.
			if (bytes != null)
			{
				is = new ByteArrayInputStream(bytes);
			}
		}
		catch (IOException ioex)
		{
			throw new JCAException(JCards.getFormattedMessage("cannot.open.file", imgName), ioex);
		}
		log.exiting("JCAReader", "readImage", is);
		return is;
	}

	private static ZipFile openZip(File file) throws JCAException
	{
		try
		{
			return new ZipFile(file);
		}
		catch (IOException ioex)
		{
			// Any open failure is reported as not being a JCards file.
			throw new JCAException(JCards.getMessage("not.jcards.file"), ioex);
		}
	}

	/**
	 * The bytes of the data entry, decrypted when a password is given.
	 * @throws JCAException when there is no data entry
	 */
	private static byte[] readData(ZipFile zip, String password) throws IOException, JCAException
	{
		byte[] data = readEntry(zip, DATA, password);
		if (data == null)
		{
			throw new JCAException(JCards.getMessage("not.jcards.file"));
		}
		return data;
	}

	/**
	 * The bytes of an entry, decrypted when a password is given; null when there is no such
	 * entry.
	 */
	private static byte[] readEntry(ZipFile zip, String name, String password) throws IOException
	{
		ZipEntry entry = zip.getEntry(name);
		if (entry == null)
		{
			return null;
		}
		InputStream is = zip.getInputStream(entry);
		// Images and data share the password; the key is a digest of its UTF-8 bytes.
		if (password != null)
		{
			is = new Decryptor(is, Encryptor.getDigest(password.getBytes("UTF-8")));
		}
		// Closing in closes the decrypting stream and the entry stream under it, even when reading
		// fails.
		try (InputStream in = is)
		{
			return in.readAllBytes();
		}
	}
}
