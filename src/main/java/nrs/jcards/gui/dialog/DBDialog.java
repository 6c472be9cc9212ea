/*
 * Modal editor for the database's fields, categories and counters. It shows three tabs on the left
 * of a split pane and a content area on the right. Each tab panel is cast to DBDialogActionsI, so
 * the toolbar's add and delete buttons act on whichever tab is selected. The right side shows help
 * text until a panel installs its own editor through setContentPanel. Each tab change or
 * successful delete clears the selection and brings the help text back. Window close, Escape and
 * OK all go through closeWindow, which calls cleanup on the three panels before disposing.
 */
package nrs.jcards.gui.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import nrs.jcards.Cards;
import nrs.jcards.JCards;
import nrs.jcards.gui.CategoryPanel;
import nrs.jcards.gui.CounterPanel;
import nrs.jcards.gui.DBDialogActionsI;
import nrs.jcards.gui.FieldsPanel;
import nrs.jcards.gui.JCardsButton;
import nrs.jcards.gui.JCardsFrame;
import nrs.jcards.gui.JCardsLabel;
import nrs.jcards.gui.action.JCardsAction;

/**
 * Tabbed pane which contains panels to add and remove fields, categories and counters
 */
public class DBDialog extends BaseDialog implements ChangeListener {
    private JTabbedPane tabs;
    private JSplitPane split;
    private FieldsPanel fieldsPanel;
    private CategoryPanel catPanel;
    private CounterPanel countPanel;
    private JPanel addHelpPanel;

    /**
     * Divider position in pixels from the left edge, applied at start-up and again whenever the
     * help panel is restored.
     */
    private static final int SPLIT_POS = 300;

    /**
     * Constructor for dialog when editing database or cards.
     */
    public DBDialog(JCardsFrame jcardsFrame, Cards cards, boolean showCategoriesTab) {
        super(jcardsFrame, true);
        setTitle(JCards.getLabelString("edit.fields"));
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent we) {
                closeWindow();
            }
        });
        // Escape, bound by BaseDialog, takes the same close path.
        getRootPane().getActionMap().put("cancel", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                closeWindow();
            }
        });

        tabs = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
        // Each panel receives this dialog, which it can use to place its editor on the right
        // through setContentPanel.
        fieldsPanel = new FieldsPanel(this, cards);
        tabs.addTab("Fields", fieldsPanel);
        JCardsLabel label = new JCardsLabel("fields", false, JCardsFrame.getImage("/pics/fields.png"));
        // The custom label component replaces the plain English title given to addTab, adding an
        // icon and a localised text.
        tabs.setTabComponentAt(0, label);
        // The mnemonic is taken from the localised label, so the shortcut key follows the language
        // in use.
        tabs.setMnemonicAt(0, JCardsAction.getMnemonic(JCards.getLabelString("fields", true)));
        catPanel = new CategoryPanel(this);
        tabs.addTab("Categories", catPanel);
        label = new JCardsLabel("categories", false, JCardsFrame.getImage("/pics/categories.png"));
        tabs.setTabComponentAt(1, label);
        tabs.setMnemonicAt(1, JCardsAction.getMnemonic(JCards.getLabelString("categories", true)));
        countPanel = new CounterPanel(this);
        tabs.addTab("Counters", countPanel);
        label = new JCardsLabel("counters", false, JCardsFrame.getImage("/pics/counter.png"));
        tabs.setTabComponentAt(2, label);
        tabs.setMnemonicAt(2, JCardsAction.getMnemonic(JCards.getLabelString("counters", true)));
        if (showCategoriesTab) {
            // The tab is selected before the change listener is added, so this initial switch does
            // not trigger stateChanged.
            tabs.setSelectedIndex(1);
        }
        tabs.addChangeListener(this);
        // When opened for categories, the tab strip is disabled so the user cannot leave the
        // categories tab.
        tabs.setEnabled(!showCategoriesTab);

        JPanel leftPanel = new JPanel(new BorderLayout());
        leftPanel.add(tabs, BorderLayout.CENTER);
        leftPanel.add(createControlsToolbar(), BorderLayout.SOUTH);

        // right panel is initially empty, displays help text
        //
        addHelpPanel = new JPanel(new BorderLayout(20, 20));
        JTextArea ta = new JTextArea(JCards.getLabelString("db.help"), 2, 20);
        ta.setEditable(false);
        addHelpPanel.add(ta, BorderLayout.CENTER);
        split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftPanel, addHelpPanel);
        split.setDividerLocation(SPLIT_POS);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(split);
    }

    public JToolBar createControlsToolbar() {
        // create tool bar
        JToolBar toolbar = new JToolBar();
        toolbar.setLayout(new BoxLayout(toolbar, BoxLayout.X_AXIS));
        toolbar.setFloatable(false);
        toolbar.setRollover(true);
        toolbar.setBorderPainted(false);
        // add button
        //
        JButton newField = new JCardsButton("add", JCardsFrame.getImage("/pics/add.png"));
        newField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The cast holds because all three tabs hold panels that implement
                // DBDialogActionsI. A tab of any other type would throw ClassCastException here.
                DBDialogActionsI dbPanel = (DBDialogActionsI)tabs.getSelectedComponent();
                dbPanel.newItem();
            }
        });
        // Struts of 55 pixels at both ends and 5 pixels between buttons centre the three buttons
        // under the tabs.
        toolbar.add(Box.createHorizontalStrut(55));
        toolbar.add(newField);
        
        // Delete button
        //
        JButton deleteField = new JCardsButton("delete", 
                JCardsFrame.getImage("/pics/remove.png"));
        deleteField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {	
                deleteItem();
            }
        });
        toolbar.add(Box.createHorizontalStrut(5));
        toolbar.add(deleteField);
        
        // Quit button
        //
        JButton okButton = new JCardsButton("ok", 
                JCardsFrame.getImage("/pics/ok.png"));
        okButton.setActionCommand("OK");
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                closeWindow();
            }
        });
        toolbar.add(Box.createHorizontalStrut(5));
        toolbar.add(okButton);
        toolbar.add(Box.createHorizontalStrut(55));
        return toolbar;
    }
    
    /**
     * Delete the item selected in the current tab, after confirmation
     */
    private void deleteItem() {
        DBDialogActionsI dbPanel = (DBDialogActionsI)tabs.getSelectedComponent();
        // Nothing happens when the current tab has no selection, so no confirmation is shown for
        // an empty selection.
        if (dbPanel.isItemSelected()) {
                int ret = JOptionPane.showConfirmDialog(this,
                        JCards.getMessage("are.you.sure"),
                        JCards.getMessage("confirm.delete"),
                        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);		
            if (ret == JOptionPane.YES_OPTION) {
                if (dbPanel.deleteItem()) {
                    // stateChanged ignores its event, so null is passed to reuse its reset. This
                    // removes the deleted item's editor from the right side.
                    stateChanged(null);
                }
            }
        }
    }		

    /**
     * Set component for right side of dialog
     * @param contentPanel Panel containing component to be displayed
     */
    public void setContentPanel(JComponent contentPanel) {
        // The divider is not moved here, so the new panel opens at whatever width the split
        // currently has.
        split.setRightComponent(contentPanel);
    }

    @Override
    public Dimension getPreferredSize() {
        // The preferred size is fixed at 800 by 350 whatever the content, so pack sizes the dialog
        // to this.
        return new Dimension(800, 350);
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        DBDialogActionsI dbPanel = (DBDialogActionsI)tabs.getSelectedComponent();
        // Clears the selection on the newly selected tab, so no item from it is shown as being
        // edited next to the help text.
        dbPanel.clearSelection();
        split.setRightComponent(addHelpPanel);
        // Restores the divider to SPLIT_POS whether a content panel or the user had moved it.
        split.setDividerLocation(SPLIT_POS);
    }
    
    public void closeWindow() {
		// Every panel gets cleanup before dispose, whichever of the three close paths led here.
		catPanel.cleanup();
        countPanel.cleanup();
		fieldsPanel.cleanup();
		dispose();
    }
}
