/*
 * Modal dialog that collects a deck password and hands it to JCards.setPassword. When verify is
 * false it shows one field, and the entry must pass JCAReader.checkPassword against the given
 * file. When verify is true it shows two fields and a Clear button, and the entries only have to
 * match each other. An empty entry is passed on as null. A rejected entry keeps the dialog open
 * for another try.
 */
package nrs.jcards.gui.dialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import nrs.jcards.JCards;
import nrs.jcards.gui.JCardsLabel;
import nrs.jcards.gui.action.ActionEnum;
import nrs.jcards.gui.action.CancelAction;
import nrs.jcards.gui.action.ContextHelpAction;
import nrs.jcards.gui.action.OKAction;
import nrs.jcards.gui.action.OKActionI;
import nrs.jcards.io.JCAException;
import nrs.jcards.io.JCAReader;

/**
 * Dialog to set password key for a deck.
 * Allow an optional re-entry field for verification
 */
public class PasswordDialog extends BaseDialog implements OKActionI {
    private JCards jcards;
    private JPasswordField passTF1;
    private JPasswordField passTF2;
    /**
     * Overwritten by the constructor argument; it decides both the layout and which check
     * okClicked applies.
     */
    private boolean verify = true;
    /**
     * The file whose password is checked when verify is false.
     */
    private File jcaFile;
    
    public PasswordDialog(JCards jcards, File openFile, String currentPassword, boolean verify) {
        super(jcards.getFrame(), true);
        this.jcards = jcards;
        this.verify = verify;
        jcaFile = openFile;
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        if (openFile != null) {
            // The title is the file name when a file is given and the localised "enter password"
            // text otherwise.
            setTitle(openFile.getName());
        }
        else {
            setTitle(JCards.getLabelString("enter.password"));
        }
        
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
        JPanel inputPanel = new JPanel();
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 5));
        if (verify) {
            // The grid row count matches the number of label and field pairs: two with re-entry,
            // one without.
            inputPanel.setLayout(new GridLayout(2, 2, 4, 10));
        }
        else {
            inputPanel.setLayout(new GridLayout(1, 2, 4, 10));
        }
        
        JLabel label = new JCardsLabel("enter.password", true);
        inputPanel.add(label);
        passTF1 = new JPasswordField(10);
        // Both fields are prefilled only with a non-empty current password, so null and "" leave
        // them blank.
        if (currentPassword != null && currentPassword.length() > 0) {
            passTF1.setText(currentPassword);
        }
        label.setLabelFor(passTF1);
        inputPanel.add(passTF1);
        
        // create tool bar and Help button
        //
        ContextHelpAction help = (ContextHelpAction)jcards.getFrame().getAction(ActionEnum.CONTEXT_HELP);
        // Points the context-help action returned by the frame at the encryption topic.
        help.setFragment("encryption");
        JButton helpButton = new JButton(help);
        buttonPanel.add(helpButton);		
        
        if (verify) {
            label = new JCardsLabel("reenter.password", true);
            inputPanel.add(label);
            passTF2 = new JPasswordField(10);
            if (currentPassword != null && currentPassword.length() > 0) {
                passTF2.setText(currentPassword);
            }
            label.setLabelFor(passTF2);
            inputPanel.add(passTF2);
            JButton clearButton = new JButton(JCards.getButtonString("clear"));
            clearButton.setMnemonic(KeyEvent.VK_C);
            clearButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    passTF1.setText(null);
                    // passTF2 is created only in verify mode, so this check keeps the clear action
                    // from touching a field that does not exist.
                    if (PasswordDialog.this.verify) {
                        passTF2.setText(null);
                    }
                    passTF1.requestFocus();
                }
            });
            buttonPanel.add(clearButton);
        }
        
        JButton cancelButton = new JButton(new CancelAction(this));
        buttonPanel.add(cancelButton);
        JButton okButton = new JButton(new OKAction(this));
        // The OK button is the root pane's default button, so Enter in a password field submits
        // the form.
        getRootPane().setDefaultButton(okButton);
        buttonPanel.add(okButton);
        
        panel.add(inputPanel, BorderLayout.CENTER);
        panel.add(buttonPanel, BorderLayout.SOUTH);
        getContentPane().add(panel);
    }

    @Override
    public void setVisible(boolean show) {
        if (show) {
            super.setVisible(show);
            passTF1.requestFocus();
        }
    }
    
    // From OKActionI
    //
    @Override
    public void okClicked() {
        String password = null;
        // getPassword returns a char array, which is copied into a String for the comparison and
        // checks below.
        String pass1 = new String(passTF1.getPassword());
        if (!verify) {
            password = pass1;
            try {
                if (!JCAReader.checkPassword(jcaFile, password)) {
                    JOptionPane.showMessageDialog(this, JCards.getMessage("incorrect.password"), 
                            JCards.getMessage("error"), JOptionPane.ERROR_MESSAGE);
                    return;
                }
            } catch (JCAException je) {
                // A failed check is no accepted password: the dialog stays open, as for a wrong one.
                JOptionPane.showMessageDialog(this, je.getMessage(), 
                        JCards.getMessage("incorrect.password"), JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        else {
            String pass2 = new String(passTF2.getPassword());
            // Mismatched entries show an error and return, leaving both fields as typed.
            if (!pass1.equals(pass2)) {
                JOptionPane.showMessageDialog(this, JCards.getMessage("pass.no.match"), 
                        JCards.getMessage("incorrect.password"), JOptionPane.ERROR_MESSAGE);
                return;
            }
            else {
                password = pass1;
            }
        }
        // An empty entry becomes null. For example, both fields blank in verify mode leads to
        // setPassword(null).
        if (password != null && password.length() == 0) {
            password = null;
        }
        jcards.setPassword(password);
        dispose();
    }
}
