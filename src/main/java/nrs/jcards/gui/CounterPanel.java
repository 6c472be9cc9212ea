package nrs.jcards.gui;

import java.awt.BorderLayout;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import nrs.jcards.Counter;
import nrs.jcards.DBDef;
import nrs.jcards.JCards;
import nrs.jcards.gui.dialog.DBDialog;

/**
 * This panel shows the counters defined for a database and
 * is shown by the {@link DBDialog} class. It shows a list
 * of counters and lets the user update individual counters
 * or create/delete counters.
 */
public class CounterPanel extends JPanel implements DBDialogActionsI, ListSelectionListener {

    /** Main database dialog. */
    private DBDialog dbDialog;

    /** List of counters */
    private JList countersList;

    /** Model for the counters list. */
    private CounterListModel counterListModel;

    private final static Logger log = Logger.getLogger(CounterPanel.class.getName());

    /**
     * Creates the panel for editing counters in the database
     * dialog.
     */
    public CounterPanel(DBDialog dbDialog) {
        this.dbDialog = dbDialog;

        setLayout(new BorderLayout());

        counterListModel = new CounterListModel();
        countersList = new JList(counterListModel);
        countersList.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        countersList.addListSelectionListener(this);
        DBDef.getInstance().addObserver(counterListModel);
        JScrollPane scroll = new JScrollPane(countersList);
        add(scroll, BorderLayout.CENTER);

    }

    /**
     * Detects a change in the selected counter and shows the edit
     * panel for the counter.
     * @param e details of the selection.
     */
    public void valueChanged(ListSelectionEvent e) {
        log.entering("CounterPanel", "valueChanged");


        String counterName = (String) countersList.getSelectedValue();
        if (counterName != null) {
            Counter counter = DBDef.getInstance().getCounter(counterName);
            // Selection comes from the list of names, so DBDef is expected to hold a counter for
            // every listed name.
            assert counter != null : "CounterPanel.valueChanged cannot get counter for " + counterName;
            EditCounterPanel ecp = new EditCounterPanel(dbDialog, counter);
            // Wrapped in a scroll pane, unlike the category editor, so a tall counter form can
            // scroll.
            dbDialog.setContentPanel(new JScrollPane(ecp));
            ecp.focusCounterName();
        }
        log.exiting("CounterPanel", "valueChanged");
    }

    /**
     * Creates a new counter in the current database. The name for
     * the new counter is prompted to be entered and a default counter is created with
     * this name.
     */
    public void newItem() {
        log.entering("CounterPanel", "newItem");

        String newCounter = JOptionPane.showInputDialog(this, JCards.getMessage("new.counter.name"), JCards.getMessage("new.counter"), JOptionPane.QUESTION_MESSAGE);
        if (newCounter != null) {
            newCounter = newCounter.trim();
            if (newCounter.length() > 0) {
                // New counters start at 0 with an increment of 1.
                Counter c = new Counter(newCounter, 0.0, 1.0);
                DBDef.getInstance().addCounter(c);
                // Relies on the COUNTER_ADDED notification having already appended the name to the
                // model, so the selection can find it.
                countersList.setSelectedValue(newCounter, true);
            }
        }
        log.exiting("CounterPanel", "newItem");
    }

    /**
     * Deletes the counter selected in the list of counters. The
     * counter is only deleted if it is not being used in any field definition.
     * If the counter is being used then the user is prompted with an error message
     * and the counter is left intact.
     * @return true if the counter was deleted, false otherwise.
     */
    public boolean deleteItem() {

        log.entering("CounterPanel", "deleteItem");

        boolean deleted = false;
        String counterName = (String) countersList.getSelectedValue();
        if (counterName != null) {
            // A non-null result names the field using the counter, which then stays in the
            // database.
            String fName = DBDef.getInstance().removeCounter(counterName);
            if (fName != null) {
                JOptionPane.showMessageDialog(dbDialog,
                        JCards.getFormattedMessage("counter.in.use", fName),
                        JCards.getMessage("cannot.delete"),
                        JOptionPane.ERROR_MESSAGE);
            } else {
                deleted = true;
            }
        }

        log.exiting("CounterPanel", "deleteItem", Boolean.valueOf(deleted));
        return deleted;
    }

    /**
     * Checks to see if a counter in the list of counters has been selected.
     * @return true if an item is selected, false otherwise.
     */
    public boolean isItemSelected() {
        return !countersList.isSelectionEmpty();
    }

    /**
     * Clears the selected counter, if any.
     */
    public void clearSelection() {
        countersList.clearSelection();
    }

    /**
     * Cleans up any resources being used by this panel.
     */
    public void cleanup() {
        DBDef.getInstance().deleteObserver(counterListModel);
    }
}
