/*
 * Modal editor for the deck's comment text. A scrolling text area is preloaded from
 * cards.getInfo() and sits above OK and Cancel buttons. OK stores the edited text with
 * cards.setInfo and closes the dialog. Cancel goes through CancelAction.
 */
package nrs.jcards.gui.dialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import nrs.jcards.Cards;
import nrs.jcards.JCards;
import nrs.jcards.gui.JCardsFrame;
import nrs.jcards.gui.action.CancelAction;
import nrs.jcards.gui.action.OKAction;
import nrs.jcards.gui.action.OKActionI;

public class CommentDialog extends BaseDialog implements OKActionI {
    private JTextArea comment;
    private Cards cards;

    public CommentDialog(JCardsFrame jcardsFrame, Cards cards) {
        super(jcardsFrame, true);
        this.cards = cards;
        setTitle(JCards.getLabelString("edit.comment"));

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        setLayout(gbl);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        // The 10 rows by 30 columns only set the preferred size; the scroll pane takes all extra
        // space because its weights are 1.0.
        comment = new JTextArea(cards.getInfo(), 10, 30);
        JScrollPane scroll = new JScrollPane(comment);
        gbc.insets = new Insets(5, 5, 5, 5);
        gbl.setConstraints(scroll, gbc);
        add(scroll);
        JButton okButton = new JButton(new OKAction(this));
        gbc.insets = new Insets(2, 2, 2, 2);
        gbc.gridwidth = 1;
        // Vertical weight drops to 0 for the buttons, so resizing the dialog grows only the text
        // area.
        gbc.weighty = 0.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbl.setConstraints(okButton, gbc);
        add(okButton);
        getRootPane().setDefaultButton(okButton);		
        JButton cancel = new JButton(new CancelAction(this));
        // OK uses gridwidth 1 and Cancel uses REMAINDER, which puts the two on one row sharing the
        // width.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbl.setConstraints(cancel, gbc);
        add(cancel);
    }		

    // From OKActionI
    //
    @Override
    public void okClicked() {
        cards.setInfo(comment.getText());
        dispose();
    }
}
