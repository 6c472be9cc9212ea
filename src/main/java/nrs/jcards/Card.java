package nrs.jcards;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import nrs.jcards.fields.FieldDef;
import nrs.jcards.fields.FieldType;

/** Container class for a card
* 
*/
public class Card implements Cloneable, Transferable
{
    // Map of fieldname to value objects
    private Map<String,Object> values;

    /** Creates a new instance of Card */
    public Card()
    {
        values = new HashMap<String,Object>();
    }

    /** Creates a new instance of Card */
    public Card(Map<String,Object> newValues)
    {
        // The given map is used as it is, so changes through either reference are seen by the
        // other.
        values = newValues;
    }

    /** Set the values on this card
     * @param newValues The new values
     */
    public void setValues(Map<String,Object> newValues)
    {
        values = newValues;
    }

    /** Set the value of a field
     * @param name The name of the field
     * @param val The value of the field
     */
    public void setValue(String name, Object val)
    {
        // Setting null removes the field rather than storing a null value.
        if (val==null)
        {
            values.remove(name);
        }
        else
        {
            values.put(name,val);
        }
    }

    /** Get the value of a field
     * @param fieldName The name of the required field
     * @return The value of the field
     */
    public Object getValue(String fieldName)
    {
        return values.get(fieldName);
    }

    /** Get the value of one or two fields
     * Will combine the value of both fields if there are two entries
     * @param firstField The name of the first field
     * @param secondField The optional name of the second field
     * @return The value of the field or a combination of both fields
     */
    public Object getValue(String firstField, String secondField)
    {
        String sval = null;
        Object val1 = getValue(firstField);
        // The two values are joined without a separator, so "Jo" and "hn" give "John". The result
        // is null only when neither field has a value.
        if (val1!=null)
        {
            sval = val1.toString();
        }
        if (secondField!=null)
        {
            Object val2 = getValue(secondField);
            if (val2!=null)
            {
                if (sval==null)
                {
                    sval = val2.toString();
                }
                else
                {
                    sval += val2.toString();
                }
            }
        }

        return sval;
    }

    /** Get a formatted string representing the value of the field
     * @param fieldName The name of the field
     * @return The string representation of the field
     */
    public String getStringValue(String fieldName)
    {
        String val = null;
        Object obj = values.get(fieldName);
        if (obj!=null)
        {
            // The field definition decides the format. A field without a value gives null and is
            // not formatted.
            DBDef def = DBDef.getInstance();
            FieldDef fd = def.getFieldDef(fieldName);
            val = fd.formatValue(obj);
        }

        return val;
    }


    /** Get all values of this card
     * @return A map of fieldnames to values
     */
    public Map<String,Object> getValues()
    {
        return values;
    }

    /** Get the number of fields that have values in this card
     * @return The number of fields that have values in this card
     */
    public int getNumberOfValues()
    {
        // A null map, as passed to the constructor or to setValues, counts as zero values.
        return (values==null?0:values.size());
    }

    /** Deletes a field and its value from this card
     * @param fieldName The name of the field to delete
     */
    public void removeValue(String fieldName)
    {
        values.remove(fieldName);
    }

    /** Changes the name of a field on this card
     * @param oldName The old name of the field
     * @param newName The new name of the field
     */
    public void changeFieldName(String oldName, String newName)
    {
        // Renaming a field that has no value changes nothing. A value already under newName is
        // overwritten.
        Object val = values.remove(oldName);
        if (val!=null)
        {
            values.put(newName,val);
        }
    }

    /** Change the type of a field. Will convert the value if necessary
     * @param fieldName The name of the field
     * @param oldType The old type of the field
     * @param newType The new type of the field
     */
    public void changeFieldType(String fieldName, FieldType oldType, FieldType newType)
    {
        // no need to convert when the type stays the same!
        if (oldType==newType)
            return;

        // convert the value to something the new type can handle
        String val = getStringValue(fieldName);
        // Memo values can span several lines, so newlines become spaces for the new type.
        if (oldType==FieldType.MEMO && val!=null)
        {
            val = val.replace('\n',' ');
        }

        // The value is stored as the formatted string, not as the original object.
        values.put(fieldName,val);
    }

    /** String representation of this card
     * @return The string representation of this card
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();

        // The order follows the map's iteration order, which for a HashMap is not insertion order.
        Iterator it = values.keySet().iterator();
        while (it.hasNext())
        {
            String fieldName = it.next().toString();
            sb.append(fieldName).
                   append("=").
                   append(values.get(fieldName)).
                   append("\n");
        }

        return sb.toString();
    }
    /** Get the card as transferable data.
     *  @param flavor The requested flavor, only the string flavor is supported
     *  @throws UnsupportedFlavorException if the flavor is not the string flavor
     *  @throws IOException never thrown here
     *  @return The string representation of this card
     */
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
    {
        // Only the plain string flavor is accepted. The data is the same text as toString.
        if (!flavor.equals(DataFlavor.stringFlavor))
        {
            throw new UnsupportedFlavorException(flavor);
        }

        return this.toString();
    }
    /** Get the supported transfer flavors.
     *
     *  @return An array holding only the string flavor.
     */
    public DataFlavor[] getTransferDataFlavors()
    {
        DataFlavor [] dfs = {DataFlavor.stringFlavor};

        return dfs;
    }
    /** Check whether a transfer flavor is supported.
     *  @param flavor The flavor to check
     *  @return true for the string flavor
     */
    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
        return flavor.equals(DataFlavor.stringFlavor);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException
    {
        // This is a shallow copy: the clone shares the same values map.
        return super.clone();
    }

}
