package nrs.jcards.gui;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import nrs.jcards.DBDef;
import nrs.jcards.JCards;
import nrs.jcards.gui.dialog.DBDialog;

/**
 * This class allows us to act on a specific category by deleting
 * some of its values, adding new ones, renaming existing values, and reordering
 * the values according to either an ascending or a descending sort. It loads
 * the category to a JList, which is the component to modify, but it also allows
 * to modify the actual category name.
 *
 */
public class EditCategoryPanel extends JPanel implements AncestorListener
{
    /**
     * When we press a key, we act upon the actual selected item. In particular:
     * F2 means rename the item, Delete means remove it, Insert means add a new
     * item.
     */
    private class KeyboardActionListener extends KeyAdapter
    {

        /**
         * These keys act on the list's current selection. Any other key is ignored.
         */
        @Override
        public void keyPressed(KeyEvent e)
        {
            switch (e.getKeyCode())
            {
            case KeyEvent.VK_F2:
                renameItem();
                break;
            case KeyEvent.VK_DELETE:
                deleteItem();
                break;
            case KeyEvent.VK_INSERT:
                addItem();
                break;
            }
        }
    }

    private String catName;
    private DBDialog dbDialog;
    private JList catItemList;
    private JTextField catNameTF;
    private CategoryItemsListModel cilm;

    public EditCategoryPanel(String catName, DBDialog dbDialog)
    {
        this.catName = catName;
        this.dbDialog = dbDialog;
        setBorder(BorderFactory.createTitledBorder(BorderFactory
            .createEtchedBorder(), JCards.getLabelString("edit.category"),
            TitledBorder.CENTER, TitledBorder.TOP));
        // The list model is registered as an observer of DBDef and is removed again in
        // ancestorRemoved. List changes come from the model, not from direct edits to the list.
        cilm = new CategoryItemsListModel(catName);
        catItemList = new JList(cilm);
        catItemList.addKeyListener(new KeyboardActionListener());
        JScrollPane catScroll = new JScrollPane(catItemList);
        addAncestorListener(this);
        // Create the tool bar with the item buttons
        JToolBar rToolBar =
            new JToolBar(SwingConstants.VERTICAL);
        rToolBar.setRollover(true);
        rToolBar.setFloatable(false);
        rToolBar.setBorderPainted(false);
        JButton upButton =
            new JCardsButton("cat.move.up", JCardsFrame.getImage("/pics/up.png"));
        // The buttons show only their icons, and the text is cleared after construction. The up
        // and down buttons also get arrow mnemonics.
        upButton.setText(null);
        upButton.setMnemonic(KeyEvent.VK_UP);
        upButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                moveItemUp();
            }
        });
        rToolBar.add(upButton);
        JButton downButton =
            new JCardsButton("cat.move.down", JCardsFrame
                .getImage("/pics/down.png"));
        downButton.setText(null);
        downButton.setMnemonic(KeyEvent.VK_DOWN);
        downButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                moveItemDown();
            }
        });
        rToolBar.add(downButton);
        JButton addButton =
            new JCardsButton("cat.add", JCardsFrame.getImage("/pics/add.png"));
        addButton.setText(null);
        addButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                addItem();
            }
        });
        rToolBar.add(addButton);
        JButton delButton =
            new JCardsButton("cat.del", JCardsFrame
                .getImage("/pics/remove.png"));
        delButton.setText(null);
        delButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                deleteItem();
            }
        });
        rToolBar.add(delButton);
        JButton renameButton =
            new JCardsButton("cat.rename", JCardsFrame
                .getImage("/pics/edit.png"));
        renameButton.setText(null);
        renameButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                renameItem();
            }
        });
        rToolBar.add(renameButton);
        JButton sortAscButton =
            new JCardsButton("sort.asc", JCardsFrame
                .getImage("/pics/sort_asc.png"));
        sortAscButton.setText(null);
        sortAscButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                cilm.sortAscending();
                catItemList.requestFocusInWindow();
            }
        });
        rToolBar.add(sortAscButton);
        JButton sortDscButton =
            new JCardsButton("sort.dsc", JCardsFrame
                .getImage("/pics/sort_dsc.png"));
        sortDscButton.setText(null);
        sortDscButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                cilm.sortDescending();
                catItemList.requestFocusInWindow();
            }
        });
        rToolBar.add(sortDscButton);
        setLayout(new BorderLayout(5, 5));
        // This titled border replaces the etched one set earlier in the constructor.
        setBorder(BorderFactory.createTitledBorder(BorderFactory
            .createEmptyBorder(), JCards.getLabelString("category.edit"),
            TitledBorder.CENTER, TitledBorder.TOP));
        add(rToolBar, BorderLayout.EAST);
        add(catScroll, BorderLayout.CENTER);
        add(createCatPanel(dbDialog), BorderLayout.NORTH);
    }
    
    /**
     * Sets focus to the Category name in the top area of the component, so 
     * that it can be easily renamed setting this panel visible.
     */
    public void focusCategoryName()
    {
        catNameTF.requestFocus();
    }

    /**
     * Builds the category showing panel, used to edit the name of the category
     * whose values will be modified, and to update it. This method receives 
     * the owner DBDialog to make the update button its default button.
     */
    private JPanel createCatPanel(DBDialog dbDialog)
    {
        // Create the upper panel holding the category name.
        JPanel catPanel = new JPanel(new BorderLayout(10, 5));
        catPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        JLabel label = new JCardsLabel("category");
        label.setFont(UIManager.getFont("Label.font").deriveFont(Font.BOLD));
        catPanel.add(label, BorderLayout.WEST);
        catNameTF = new JTextField(catName, 10);
        label.setLabelFor(catNameTF);
        catPanel.add(catNameTF, BorderLayout.CENTER);
        JButton updateButton =
            new JCardsButton("update", JCardsFrame.getImage("/pics/save.png"));
        updateButton.setToolTipText(JCards.getButtonString("cat.update.tt"));
        updateButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                updateCategoryName();
            }
        });
        catPanel.add(updateButton, BorderLayout.EAST);
        // Set this button the default button of the category dialog.
        dbDialog.getRootPane().setDefaultButton(updateButton);
        return catPanel;
    }

    /**
     * When the update button is pressed, the category name is updated, along
     * with its occurrences.
     */
    private void updateCategoryName()
    {
        // If the user has changed the category name, update all its occurrences
        if (catNameTF.getText() != null && catNameTF.getText().length() > 0)
        {
            // A refused rename (e.g. to a name in use) keeps this panel on its category
            if (DBDef.getInstance().renameCategory(catName, catNameTF.getText()))
            {
                JOptionPane.showMessageDialog(dbDialog, JCards
                    .getMessage("category.updated"), JCards
                    .getMessage("saved"), JOptionPane.INFORMATION_MESSAGE);
                catName = catNameTF.getText();
            }
        }
        catNameTF.requestFocusInWindow();
    }

    /**
     * Deletes the selected item from the category string list, and from the DB
     * as well.
     */
    private void deleteItem()
    {
        int index = catItemList.getSelectedIndex();
        if (index > -1)
        {
            String item = (String) catItemList.getSelectedValue();
            // Removing the item from DBDef updates the list through its model. The size checks
            // below see the list after the removal.
            DBDef.getInstance().removeCategoryItem(catName, item);
            // Select the item that took the deleted one's place, or the last
            // one if the deleted item was at the end.
            if (index >= catItemList.getModel().getSize())
                index--;
            if (index < catItemList.getModel().getSize())
                catItemList.setSelectedIndex(index);
        }
        catItemList.requestFocusInWindow();
    }

    /**
     * Adds a new item to the category, then selects it in the list.
     */
    private void addItem()
    {
        String item =
            JOptionPane.showInputDialog(dbDialog, JCards
                .getMessage("item.new"), JCards.getLabelString("item"),
                JOptionPane.QUESTION_MESSAGE);
        // Cancel returns null and adds nothing. An empty string is still added as an item.
        if (item != null)
        {
            DBDef.getInstance().addCategoryItem(catName, item);
            catItemList.setSelectedValue(item, true);
        }
        catItemList.requestFocusInWindow();
    }

    /**
     * Renames the currently selected item in both the list and the database.
     * The new name of the item is selected on exit.
     */
    private void renameItem()
    {
        if (catItemList.getSelectedIndex() > -1)
        {
            String oldItem = catItemList.getSelectedValue().toString();
            String newItem =
                (String) JOptionPane.showInputDialog(dbDialog, JCards
                    .getFormattedMessage("item.rename", oldItem), JCards
                    .getLabelString("item"), JOptionPane.QUESTION_MESSAGE, null,
                    null, oldItem);
            if (newItem != null)
            {
                DBDef.getInstance().renameCategoryItem(catName, oldItem,
                    newItem);
                catItemList.setSelectedValue(newItem, true);
            }
        }
        catItemList.requestFocusInWindow();
    }

    /**
     * Allows the user to manually move a category item up.
     */
    private void moveItemUp()
    {
        int index = catItemList.getSelectedIndex();
        // The first item cannot move up. moveItemDown has no matching check at the end of the
        // list.
        if (index > 0)
        {
            String item = (String) catItemList.getSelectedValue();
            DBDef.getInstance().moveCategoryItem(catName, item, -1);
            catItemList.setSelectedValue(item, true);
        }
        catItemList.requestFocusInWindow();
    }

    /**
     * Allows the user to manually move a category item down.
     */
    private void moveItemDown()
    {
        int index = catItemList.getSelectedIndex();
        if (index > -1)
        {
            String item = (String) catItemList.getSelectedValue();
            DBDef.getInstance().moveCategoryItem(catName, item, 1);
            catItemList.setSelectedValue(item, true);
        }
        catItemList.requestFocusInWindow();
    }

    // For the moment, this method does nothing.
    /* (non-Javadoc)
     * @see javax.swing.event.AncestorListener#ancestorAdded(javax.swing.event.AncestorEvent)
     */
    public void ancestorAdded(AncestorEvent event)
    {
    }

    /* (non-Javadoc)
     * @see javax.swing.event.AncestorListener#ancestorMoved(javax.swing.event.AncestorEvent)
     */
    public void ancestorMoved(AncestorEvent event)
    {
    }

    /* (non-Javadoc)
     * @see javax.swing.event.AncestorListener#ancestorRemoved(javax.swing.event.AncestorEvent)
     */
    public void ancestorRemoved(AncestorEvent event)
    {
        // The model is unregistered from DBDef when the panel leaves its hierarchy, so it no
        // longer receives updates afterwards.
        DBDef.getInstance().deleteObserver(cilm);
    }
}
