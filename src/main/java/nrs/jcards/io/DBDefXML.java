/*
 * Builds a JDOM element tree for a card database definition, in either an older layout (version5)
 * or the newer one. getXML creates the root with Settings first, then adds Categories and Counters
 * through the two helpers, then Fields. Layouts differ in which settings are written and how each
 * field is shaped: the older one puts every field detail into attributes after
 * filterV5FieldDefinition retypes and trims it, while the newer one uses child elements.
 */
package nrs.jcards.io;

import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import nrs.jcards.Counter;
import nrs.jcards.DBDef;
import nrs.jcards.fields.DateFieldDef;
import nrs.jcards.fields.FieldDef;
import nrs.jcards.fields.FieldType;
import nrs.jcards.gui.SortDirective;

import org.jdom.Element;

public class DBDefXML
{
	private static final Logger log = Logger.getLogger(DBDefXML.class.getName());
	
	/**
	 * Writes each counter as an element carrying only attributes; Double.toString turns a value of
	 * 1 into "1.0".
	 */
	private static void addCounters(final DBDef def, final Element dbdEl)
	{
		log.entering("DBDefXML", "addCounters");
		// With no counters, no Counters element is written at all.
		if (def.getCounters().size() > 0)
		{
			Element countersEl = new Element(Elements.COUNTERS);
			dbdEl.addContent(countersEl);
			Map<String, Counter> counters = def.getCounters();
			Iterator<String> it = counters.keySet().iterator(); 
			while (it.hasNext())
			{
				Element countEl = new Element(Elements.COUNTER);
				Counter c = counters.get(it.next());
				countEl.setAttribute(Elements.NAME, c.getName());
				countEl.setAttribute(Elements.VALUE, Double.toString(c.getValue()));
				countEl.setAttribute(Elements.INCREMENT, Double.toString(c.getIncrement()));
				countersEl.addContent(countEl);
			}
		}
		log.exiting("DBDefXML", "addCounters");
	}
	
	/**
	 * Each map key becomes a Category element named by attribute, with one categoryItem child per
	 * list entry in list order.
	 */
	private static void addCategories(final DBDef def, final Element dbdEl)
	{
		log.entering("DBDefXML", "addCategories");
		if (def.getCategories().size() > 0)
		{
			Element catsEl = new Element(Elements.CATEGORIES);
			dbdEl.addContent(catsEl);
			for (String catName : def.getCategories().keySet())
			{
				Element catEl = new Element(Elements.CATEGORY);
				catEl.setAttribute(Elements.NAME, catName);
				List<String> catItems = def.getCategory(catName);
				Iterator<String> cit = catItems.iterator();
				while (cit.hasNext())
				{
					String catVal = cit.next();
					Element catItemEl = new Element(Elements.CAT_ITEM);
					catItemEl.setText(catVal);
					catEl.addContent(catItemEl);
				}
				catsEl.addContent(catEl);
			}
		}
		log.exiting("DBDefXML", "addCategories");
	}

	/**
	 * Children end up in the order Settings, Categories, Counters, Fields, because the Settings
	 * element is attached before the helpers run.
	 */
	public static Element getXML(final DBDef def, final SortDirective sortedColumn, final boolean version5)
	{
		log.entering("DBDefXML", "getXML");

		Element dbdEl = new Element(Elements.DBDEF);
		Element setEl = new Element(Elements.SETTINGS);
		
		if (version5)
		{
			Element mlEl = new Element(Elements.MEMO_LINES);
			// The older layout always gets memoLines 5 and prepopulateDate true, whatever the
			// definition holds.
			mlEl.setText("5");
			setEl.addContent(mlEl);
			
			Element dfEl = new Element(Elements.DATE_FORMAT);
			// The older layout has one date format for the whole file: that of the first date
			// field, in which the cards write their dates, else the default locale's pattern.
			String dateFormat = new SimpleDateFormat().toPattern();
			// The first date field in getFieldNames order decides the pattern; the loop stops
			// there.
			for (String fieldName : def.getFieldNames())
			{
				if (def.getFieldDef(fieldName) instanceof DateFieldDef)
				{
					dateFormat = ((DateFieldDef) def.getFieldDef(fieldName)).getDateFormat();
					break;
				}
			}
			dfEl.setText(dateFormat);
			setEl.addContent(dfEl);

			Element pdEl = new Element(Elements.PREPOPULATE_DATE);
			pdEl.setText(Boolean.TRUE.toString());
			setEl.addContent(pdEl);
			
			Element dfnEl = new Element(Elements.DISPLAY_FIELD_NAMES);
			// Both layouts write displayFieldNames, but only the newer one also writes
			// displayColons.
			dfnEl.setText(Boolean.toString(def.displayFieldNames()));
			setEl.addContent(dfnEl);
			
			Element sfEl = new Element(Elements.SORT_FIELD);
			sfEl.setAttribute(Elements.SORT_DIR, JCardsSortOrder.JUNSORTED.getValue());
			sfEl.setText(def.getFieldDef(0).getName());
		}
		else
		{
			Element dfnEl = new Element(Elements.DISPLAY_FIELD_NAMES);
			dfnEl.setText(Boolean.toString(def.displayFieldNames()));
			setEl.addContent(dfnEl);

			Element dcEl = new Element(Elements.DISPLAY_COLONS);
			dcEl.setText(Boolean.toString(def.displayColons()));
			setEl.addContent(dcEl);
		}
		
		// A sort field is written only when a directive is given, in either layout, with its
		// direction as the sortDirection attribute.
		if (sortedColumn != null)
		{
			Element sortEl = new Element(Elements.SORT_FIELD);
			sortEl.setText(sortedColumn.colName);
			sortEl.setAttribute(Elements.SORT_DIR, JCardsSortOrder.getValue(sortedColumn.sortOrder));
			setEl.addContent(sortEl);
		}

		// VisibleFields is attached inside Settings after the sort field, listing names in
		// getVisibleFields order.
		Element visEl = new Element(Elements.VIS_FIELDS);
		dbdEl.addContent(setEl);
		
		for (String fieldName : def.getVisibleFields())
		{
			Element vfEl = new Element(Elements.VIS_FIELD);
			vfEl.setText(fieldName);
			visEl.addContent(vfEl);
		}

		setEl.addContent(visEl);
		
		addCategories(def, dbdEl);
		addCounters(def, dbdEl);

		Element fieldsEl = new Element(Elements.FIELDS);
		dbdEl.addContent(fieldsEl);
		
		for (String fieldName : def.getFieldNames())
		{
			FieldDef fd = def.getFieldDef(fieldName);
			// filterV5FieldDefinition changes this same map before its entries are written.
			Map<String, String> details = fd.getFieldDetails();
			Element fieldEl = new Element(Elements.FIELD);
			// In the older layout every detail, type included, becomes an attribute of the field
			// element.
			if (version5)
			{
				filterV5FieldDefinition(fd, details);
				for (String key : details.keySet())
				{
					fieldEl.setAttribute(key, details.get(key));
				}
			}
			else
			{
				// In the newer layout only name stays an attribute, and each other key becomes a
				// child element holding its value as text.
				fieldEl.setAttribute(Elements.NAME, details.get(Elements.NAME));
				for (String key : details.keySet())
				{
					if (!key.equals(Elements.NAME))
					{
						Element fdEl = new Element(key).addContent(details.get(key));
						fieldEl.addContent(fdEl);
					}
				}
			}
			fieldsEl.addContent(fieldEl);
		}

		log.exiting("DBDefXML", "getXML");
		
		return dbdEl;
	}

	/**
	 * Types the older layout lacks (image, calculated, counter, number) are written as string, and
	 * the keys the older layout lacks are removed, from memo and date fields too. Other types pass
	 * through unchanged.
	 */
	private static void filterV5FieldDefinition(FieldDef fd,
			Map<String, String> fieldDefinition) {
		switch (fd.getType())
		{
		case IMAGE:
			fieldDefinition.put(Elements.TYPE, FieldType.STRING.getName());
			fieldDefinition.remove(Elements.AUTO_FOLD);			
			break;
		case MEMO:
			fieldDefinition.remove(Elements.DISPLAY_AS_HTML);
			fieldDefinition.remove(Elements.AUTO_FOLD);
			break;
		case CALCULATED:
		case COUNTER:
		case NUMBER:
			fieldDefinition.put(Elements.TYPE, FieldType.STRING.getName());
			fieldDefinition.remove(Elements.DECIMAL_PLACES);			
			fieldDefinition.remove(Elements.NUM_TYPE);			
			break;
		// The older layout keeps one date format and prepopulation flag in Settings, so the
		// per-field values are dropped.
		case DATE:
			fieldDefinition.remove(Elements.DATE_FORMAT);			
			fieldDefinition.remove(Elements.PREPOPULATE_DATE);
			break;
		default:
			//Do Nothing
			break;
		}
	}
	
}
