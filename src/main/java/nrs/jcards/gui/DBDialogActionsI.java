package nrs.jcards.gui;

/**
 * Interface defining the actions available to a panel
 * displayed by the DBDialog class. The DBDialog
 * class sets up the buttons that appear in the button panel. The
 * functions available represent the behaour of these buttons.
 */
public interface DBDialogActionsI {

    /**
     * Called when the new button is pressed on the button panel.
     * Implementing classes should provide their own implementation of this
     * for new items of a given type, e.g. new category.
     * The other methods in this interface should then be able to handle
     * the new items accordingly.
     */
    void newItem();

    /**
     * Called when the delete button is pressed on the button panel,
     * implementing classes should implement this for their own
     * internal representation, e.g. deleting a selected category.
     * @return true if the item was deleted, false otherwise.
     */
    boolean deleteItem();

    /**
     * Clears whatever item is currently selected in the list.
     */
    void clearSelection();

    /**
     * Used to check if the current list implementation has a selected item, i.e.
     * if it is possible to carry out an action on the selected item.
     * @return true if there is a currently selected item, false otherwise.
     */
    boolean isItemSelected();

    /**
     * Cleans up any resources being used by the current panel displayed by the
     * DBDialog class.
     */
    void cleanup();
}
