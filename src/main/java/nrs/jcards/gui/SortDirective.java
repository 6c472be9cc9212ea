package nrs.jcards.gui;

import javax.swing.SortOrder;

/** A wrapper class to hold the column name to sort by
 * and the order in which to sort the records by this column's
 * entries.
 */
public class SortDirective {
    /** the column to sort by
     */
    public String colName; 
    
    /** whether to sort the values in the column
     * ascending, descending or unsorted (ie, 
     * default or original order is maintained).
     */
    public SortOrder sortOrder;
    
    /**
     * Construct a new SortDirective object
     * @param colName the column to sort
     * @param sortOrder the sort order of the records by the entries
     * in this column
     */
    public SortDirective( String colName, SortOrder sortOrder) {
        // Fields are public and mutable; sortOrder UNSORTED means the records keep their original
        // order.
        this.colName = colName;
        this.sortOrder = sortOrder;
    }
}
