/*
 * Modal, fixed-size dialog that wraps a FindPanel for either a find or a replace, as chosen by
 * FindReplaceDetails.replaceOp. replaceOp selects both the title and the label of the main button.
 * That button is also the default button. It reads the details back from the panel, checks that a
 * replace targets a text field, and asks the frame to run findCards. The dialog then closes unless
 * the user chooses to search again after nothing was found. getDetails and setTextFields pass
 * straight through to the panel.
 */
package nrs.jcards.gui.dialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import nrs.jcards.DBDef;
import nrs.jcards.FindReplaceDetails;
import nrs.jcards.JCards;
import nrs.jcards.fields.FieldDef;
import nrs.jcards.gui.FindPanel;
import nrs.jcards.gui.JCardsFrame;
import nrs.jcards.gui.action.ActionEnum;
import nrs.jcards.gui.action.CancelAction;
import nrs.jcards.gui.action.ContextHelpAction;

/**
 * Dialog for specifying find or replace operation.
 */
public class FindDialog extends BaseDialog implements ActionListener {
    private JCardsFrame jcardsFrame;
    private FindPanel fPanel;

    public FindDialog(JCardsFrame jcardsFrame, FindReplaceDetails frDetails, List<String> fields, boolean findSubset) {
        super(jcardsFrame, true);
        this.jcardsFrame = jcardsFrame;
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        String titleKey = (frDetails.replaceOp) ? "replace" : "find";
        setTitle(JCards.getLabelString(titleKey));
        setResizable(false);
        getContentPane().setLayout(new BorderLayout(2, 5));

        fPanel = new FindPanel(fields);
        // The panel is filled from the given details; findSubset is passed along to FindPanel
        // unchanged.
        fPanel.setFindReplaceDetails(frDetails, findSubset);
        
        JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        ContextHelpAction help = (ContextHelpAction)jcardsFrame.getAction(ActionEnum.CONTEXT_HELP);
        help.setFragment("search");
        JButton helpButton = new JButton(help);
        toolbar.add(helpButton);		

        JButton cancel = new JButton(new CancelAction(this));
        toolbar.add(cancel);
        String buttonKey = (frDetails.replaceOp) ? "replace" : "search";
        JButton search = new JButton(JCards.getButtonString(buttonKey),
                JCardsFrame.getImage("/pics/find.png"));
        search.setActionCommand("search");
        search.addActionListener(this);
        toolbar.add(search);
        getRootPane().setDefaultButton(search);
        
        getContentPane().add(fPanel, BorderLayout.CENTER);
        getContentPane().add(toolbar, BorderLayout.SOUTH);
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        FindReplaceDetails frDetails = fPanel.getFindReplaceDetails();
        // A null search text closes the dialog without searching.
        if (frDetails.searchText == null) {
            dispose();
            return;
        }
        // A replace restricted to one named field is allowed only on STRING or MEMO fields. Any
        // other type shows an error and leaves the dialog open. A null field skips this check.
        if (frDetails.replaceOp && frDetails.field != null) {
            FieldDef fd = DBDef.getInstance().getFieldDef(frDetails.field);
            switch (fd.getType()) {
                case STRING:
                case MEMO:
                break;
                default:
                JOptionPane.showMessageDialog(jcardsFrame, 
                        JCards.getMessage("not.text.field"), 
                        JCards.getMessage("error"),						
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        int foundCount = jcardsFrame.findCards(frDetails);
        if (foundCount == 0) {
            // With zero matches, Yes keeps the dialog open so the criteria can be changed; No or
            // closing the prompt falls through and closes the dialog.
            int ret = JOptionPane.showConfirmDialog(jcardsFrame, 
                    JCards.getMessage("repeat.search"),
                    JCards.getMessage("no.cards.found"), JOptionPane.YES_NO_OPTION);
            if (ret == JOptionPane.YES_OPTION) {
                return;
            }
        }
        dispose();
    }

    public FindReplaceDetails getDetails() {
        return fPanel.getFindReplaceDetails();
    }
    
    public void setTextFields(List<String> fields) {
        fPanel.setTextFields(fields);
    }
}
