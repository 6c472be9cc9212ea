package nrs.jcards.gui;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import nrs.jcards.DBDef;
import nrs.jcards.JCards;
import nrs.jcards.gui.dialog.DBDialog;

/**
 * Panel showing the categories in the database. This panel is used
 * by the {@link DBDialog} class and shows a list of categories in the database.
 * The user can click on a category to change the items in the category. This class
 * implements the {@link DBDialogActionsI} interface to handle the creation of new
 * categories and deleting existing categories.
 */
public class CategoryPanel extends JPanel implements DBDialogActionsI, ListSelectionListener {

    /** Main database dialog. */
    private DBDialog dbDialog;
    
    /* List of category names in the database. */
    private JList catNameList;
    
    /* The model defining the list of category names. */
    private CategoryListModel catListModel;
    
    /** The edit panel for the currently selected category. */
    private EditCategoryPanel ecp;
    
    private final static Logger log = Logger.getLogger(CategoryPanel.class.getName());
    
    /**
     * Creates the category panel for viewing the categories in the
     * database.
     */
    public CategoryPanel(DBDialog dbDialog) {
        
        this.dbDialog = dbDialog;
        
        setLayout(new BorderLayout());

        catListModel = new CategoryListModel();
        catNameList = new JList(catListModel);
        catNameList.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        catNameList.addListSelectionListener(this);
        // The model observes DBDef from here; cleanup must remove it or the model keeps getting
        // updates after the panel closes.
        DBDef.getInstance().addObserver(catListModel);
        JScrollPane scroll = new JScrollPane(catNameList);
        add(scroll, BorderLayout.CENTER);

    }

    /**
     * Detects a change in the select category and displays the
     * content panel for the new category.
     * @param e the event that caused this to be called.
     */
    public void valueChanged(ListSelectionEvent e) {
        log.entering("CategoryPanel", "valueChanged");
        
        String catName = (String) catNameList.getSelectedValue();
        if (catName != null) {
            // A fresh edit panel is built on every selection change.
            ecp = new EditCategoryPanel(catName, dbDialog);
            dbDialog.setContentPanel(ecp);
            ecp.focusCategoryName();
        }

        log.exiting("CategoryPanel", "valueChanged");
    }

    /**
     * Creates a new category in the database. The user
     * is prompted to enter the new category name and this
     * category is then added to the database, but is initially
     * empty.
     */
    public void newItem() {
        log.entering("CategoryPanel", "newItem");
 
        String catName = JOptionPane.showInputDialog(dbDialog,
                JCards.getLabelString("name"),
                JCards.getMessage("new.category"),
                JOptionPane.QUESTION_MESSAGE);
        if (catName != null) {
            catName = catName.trim();
            if (catName.length() > 0) {
                // An existing name keeps its category and items; it is only selected.
                if (DBDef.getInstance().getCategory(catName) == null) {
                    DBDef.getInstance().setCategory(catName, new ArrayList<String>());
                }
                // Selecting the new name triggers valueChanged and opens its edit panel; this
                // relies on the model having already appended it from the DBDef notification.
                catNameList.setSelectedValue(catName, true);            
            }
        }

        log.exiting("CategoryPanel", "newItem");
    }

    /**
     * Called to delete a selected category from the database.
     * If the category is used in a field definition, then an error
     * is displayed and the category is not removed.
     * @return true if the category has been deleted, false otherwise.
     */
    public boolean deleteItem() {
        log.entering("CategoryPanel", "deleteItem");
        boolean deleted = false;
        String catName = (String) catNameList.getSelectedValue();
        if (catName != null) {
            // A non-null result names the field that uses the category, and the category is then
            // not removed.
            String field = DBDef.getInstance().removeCategory(catName);
            if (field == null) {
                deleted = true;
            } else {
                JOptionPane.showMessageDialog(dbDialog,
                        JCards.getFormattedMessage("category.in.use", field),
                        JCards.getMessage("cannot.delete"),
                        JOptionPane.WARNING_MESSAGE);
            }
        }

        log.exiting("CategoryPanel", "deleteItem", Boolean.valueOf(deleted));
        return deleted;
    }

    /**
     * Checks if a category is selected in the list of categories.
     * If an item is selected, then true is returned.
     * @return true if a category is selected, false otherwise.
     */
    public boolean isItemSelected() {
        return !catNameList.isSelectionEmpty();
    }

    /**
     * Clears the selection in the category panel, if any.
     */
    public void clearSelection() {
        catNameList.clearSelection();
    }

    /**
     * Stops the category list model from observing the database definition.
     */
    public void cleanup() {
        DBDef.getInstance().deleteObserver(catListModel);
    }

}
