/*
 * Builds a form that edits one counter's name, value and increment, and writes the edited counter
 * back to the shared DBDef when the update button is pressed. The constructor stores the dialog
 * and counter, then initComponents lays out label and text-field pairs filled from the counter.
 * The button's listener runs updateButtonActionPerformed, which validates the text, replaces the
 * stored counter in DBDef and keeps the new one as the panel's current counter. That counter's
 * name is the key used to find the entry to replace on the next update.
 */
package nrs.jcards.gui;

import java.awt.Font;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

import nrs.jcards.Counter;
import nrs.jcards.DBDef;
import nrs.jcards.JCards;
import nrs.jcards.gui.dialog.DBDialog;

public class EditCounterPanel extends JPanel {
    
    private DBDialog dbDialog;
    /**
     * The counter as last saved; its name is the lookup key passed to updateCounter, so it is
     * replaced after each successful update.
     */
    private Counter counter;
    private Font labelFont;
    private javax.swing.JTextField incrementTF;
    private javax.swing.JLabel nameLabel;
    private javax.swing.JLabel valueLabel;
    private javax.swing.JLabel incrementLabel;
    private javax.swing.JTextField nameTF;
    private javax.swing.JButton updateButton;
    private javax.swing.JTextField valueTF;
    
    /**
     * Creates a new instance of EditCounterPanel
     * @param dbDialog The current <code>DBDialog</code>
     * @param counter The <code>Counter</code> instance containing the counter to be edited
     */
    public EditCounterPanel(DBDialog dbDialog, Counter counter) {
        // The counter and labelFont must be assigned before initComponents, which reads both to
        // fill the fields and style the labels.
        this.dbDialog=dbDialog;
        this.counter=counter;
        labelFont=UIManager.getFont("Label.font").deriveFont(Font.BOLD);
        initComponents();
        // Runs after initComponents because updateButton is null until then; as the dialog's
        // default button it lets Enter in a text field trigger an update.
        dbDialog.getRootPane().setDefaultButton(updateButton);
    }
    
    /**
     * This method is called from within the constructor to
     * initialize the panel. 
     */
    private void initComponents() {
        nameLabel = new javax.swing.JLabel();
        nameTF = new javax.swing.JTextField();
        valueLabel = new javax.swing.JLabel();
        valueTF = new javax.swing.JTextField();
        incrementLabel = new javax.swing.JLabel();
        incrementTF = new javax.swing.JTextField();
        updateButton = new javax.swing.JButton();

        setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(), nrs.jcards.JCards.getLabelString("edit.counter"), javax.swing.border.TitledBorder.CENTER, javax.swing.border.TitledBorder.ABOVE_TOP));
        setLayout(new java.awt.GridBagLayout());

        // The mnemonic character and its index come from the mnemonic form of the label string
        // (second argument true), while the visible text is the plain form plus a colon.
        nameLabel.setDisplayedMnemonic(nrs.jcards.gui.action.JCardsAction.getMnemonic(nrs.jcards.JCards.getLabelString("name", true)));
        nameLabel.setFont(labelFont);
        nameLabel.setLabelFor(nameTF);
        nameLabel.setText(nrs.jcards.JCards.getLabelString("name")+":");
        nameLabel.setDisplayedMnemonicIndex(nrs.jcards.gui.action.JCardsAction.getMnemonicIndex(nrs.jcards.JCards.getLabelString("name", true)));
        // Each row pairs a label of default width with a field of REMAINDER width, so the field
        // ends the row and the next add starts a new one; the first row gets a 20-pixel top inset,
        // later rows 10.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(20, 10, 0, 10);
        add(nameLabel, gridBagConstraints);

        nameTF.setColumns(10);
        nameTF.setText(counter.getName());
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(20, 0, 0, 10);
        add(nameTF, gridBagConstraints);

        valueLabel.setDisplayedMnemonic(nrs.jcards.gui.action.JCardsAction.getMnemonic(nrs.jcards.JCards.getLabelString("value", true)));
        valueLabel.setFont(labelFont);
        valueLabel.setLabelFor(valueTF);
        valueLabel.setText(nrs.jcards.JCards.getLabelString("value")+":");
        valueLabel.setDisplayedMnemonicIndex(nrs.jcards.gui.action.JCardsAction.getMnemonicIndex(nrs.jcards.JCards.getLabelString("value", true)));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 10);
        add(valueLabel, gridBagConstraints);

        valueTF.setColumns(10);
        // Shown through Double.toString, so a stored value of 5 appears as 5.0.
        valueTF.setText(Double.toString(counter.getValue()));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 10);
        add(valueTF, gridBagConstraints);

        incrementLabel.setDisplayedMnemonic(nrs.jcards.gui.action.JCardsAction.getMnemonic(nrs.jcards.JCards.getLabelString("increment", true)));
        incrementLabel.setFont(labelFont);
        incrementLabel.setLabelFor(incrementTF);
        incrementLabel.setText(nrs.jcards.JCards.getLabelString("increment")+":");
        incrementLabel.setDisplayedMnemonicIndex(nrs.jcards.gui.action.JCardsAction.getMnemonicIndex(nrs.jcards.JCards.getLabelString("increment", true)));
        // Only this row has weighty 1.0, so spare vertical space goes to it; with NORTHWEST
        // anchors the increment label and field stay at its top and the button row is pushed down.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 10);
        add(incrementLabel, gridBagConstraints);

        incrementTF.setColumns(10);
        incrementTF.setText(Double.toString(counter.getIncrement()));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 10);
        add(incrementTF, gridBagConstraints);

        updateButton.setIcon(nrs.jcards.gui.JCardsFrame.getImage("/pics/save.png"));
        updateButton.setMnemonic(nrs.jcards.gui.action.JCardsAction.getMnemonic(nrs.jcards.JCards.getButtonString("update", true)));
        updateButton.setText(nrs.jcards.JCards.getButtonString("update"));
        updateButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                updateButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.insets = new java.awt.Insets(20, 20, 20, 20);
        add(updateButton, gridBagConstraints);

    }
    
    /**
     * Each failed check shows an error dialog and returns early, leaving DBDef and the stored
     * counter untouched; only when all checks pass is a new Counter written.
     */
    private void updateButtonActionPerformed(java.awt.event.ActionEvent evt) {
        String name=nameTF.getText();
        String val=valueTF.getText();
        String incr=incrementTF.getText();
        
        // Value is checked before increment, so with both empty only the value error appears and
        // focus goes to the value field.
        if (val.length()==0) {
            JOptionPane.showMessageDialog(dbDialog, JCards.getMessage("null.value"), JCards.getMessage("error"), JOptionPane.ERROR_MESSAGE);
            valueTF.requestFocus();
            return;
        }
        
        if (incr.length()==0) {
            JOptionPane.showMessageDialog(dbDialog, JCards.getMessage("null.increment"), JCards.getMessage("error"), JOptionPane.ERROR_MESSAGE);
            incrementTF.requestFocus();
            return;
        }
        
        double value;
        double increment;
        // Both parses share one try, so the message does not say which field failed and focus is
        // not moved; Double.valueOf trims surrounding whitespace, so " 2 " gives 2.0, while a
        // field of only spaces passes the length check and fails here.
        try {
            value=Double.valueOf(val).doubleValue();
            increment=Double.valueOf(incr).doubleValue();
        } catch (NumberFormatException nfex) {
            JOptionPane.showMessageDialog(dbDialog, JCards.getMessage("val.incr.num"), JCards.getMessage("error"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        // Exact comparison on the parsed double: 0, 0.0 and -0.0 are rejected, while 1e-9 is
        // accepted.
        if (increment==0.0) {
            JOptionPane.showMessageDialog(dbDialog, JCards.getMessage("zero.increment"), JCards.getMessage("error"), JOptionPane.ERROR_MESSAGE);
            incrementTF.requestFocus();
            return;
        }
        
        // The lookup uses the old name from the stored counter, so a renamed counter is found
        // under its previous name; renaming pages to sheets looks up pages, and after counter=c
        // the next click looks up sheets.
        Counter c=new Counter(name, value, increment);
        DBDef.getInstance().updateCounter(counter.getName(), c);
        counter=c;
        
        JOptionPane.showMessageDialog(dbDialog, JCards.getMessage("counter.updated"), JCards.getMessage("saved"), JOptionPane.INFORMATION_MESSAGE);
    }
    
    /**
     * Requests focus for the counter name field
     */
    public void focusCounterName() {
        nameTF.requestFocus();
    }
    
}
