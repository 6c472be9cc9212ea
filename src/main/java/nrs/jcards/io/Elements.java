/*
 * Holds the element and attribute names shared by the XML readers and writers, as string constants
 * in a class that cannot be instantiated. Some names, such as dateFormat and prepopulateDate,
 * serve both as settings elements and as keys in a field's details map. Writers use the exact case
 * shown, while the settings parser matches names ignoring case.
 */
package nrs.jcards.io;

/**
 * Class containing static string variables with XML element names.
 */
public class Elements
{
	/**
	 * Removed from image and memo field details when the older layout is written.
	 */
	public static final String AUTO_FOLD = "autoFold";
	public static final String CALC = "calculation";
	public static final String CARD = "Card";
	public static final String CARDS = "Cards";
	public static final String CATEGORIES = "Categories";
	public static final String CATEGORY = "Category";
	public static final String CAT_ITEM = "categoryItem";
	public static final String COL_WIDTHS = "ColWidths";
	public static final String COUNTER = "counter";
	public static final String COUNTERS = "Counters";
	/**
	 * Used as a Settings element and as a date field detail key, which the older layout drops per
	 * field.
	 */
	public static final String DATE_FORMAT = "dateFormat";
	public static final String DBDEF = "DBDef";
	public static final String DECIMAL_PLACES = "decimalPlaces";
	public static final String DEFAULT = "default";
	public static final String DISPLAY_AS_HTML = "displayAsHTML";
	public static final String DISPLAY_COLONS = "displayColons";
	public static final String DISPLAY_FIELD_NAMES = "displayFieldNames";
	public static final String FIELD = "field";
	public static final String FIELD_CAT = "category";
	public static final String FIELD_DEF = "fielddef";
	public static final String FIELDS = "Fields";
	public static final String IMAGE_MAINTAIN_ASPECT_RATIO = "maintainAspectRatio";
	public static final String IMAGE_RESIZE_DIM = "imageResizeDim";
	public static final String IMAGE_STORE_IN_DB = "imageStoreInDB";
	public static final String INCREMENT = "increment";
	public static final String INFO = "info";
	public static final String LOCALE = "locale";
	public static final String MANDATORY = "mandatory";
	public static final String MEMO_LINES = "memoLines";
	/**
	 * Used as an attribute of counter, Category and field elements rather than as an element of
	 * its own.
	 */
	public static final String NAME = "name";
	public static final String NUM_TYPE = "numType";
	public static final String PREPOPULATE_DATE = "prepopulateDate";
	public static final String SETTINGS = "Settings";
	/**
	 * An attribute of sortField, not an element, holding the sort direction.
	 */
	public static final String SORT_DIR = "sortDirection";
	/**
	 * Its text is the name of the column the cards are sorted by.
	 */
	public static final String SORT_FIELD = "sortField";
	public static final String TYPE = "type";
	public static final String VALUE = "value";
	/**
	 * Each one's text is a single visible field name, nested under VisibleFields.
	 */
	public static final String VIS_FIELD = "visibleField";
	public static final String VIS_FIELDS = "VisibleFields";
	public static final String WIDTH = "width";

	private Elements()
	{
		/* Private constructor to prevent this class from being instantiated. */
	}

}
