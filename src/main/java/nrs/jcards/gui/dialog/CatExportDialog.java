/*
 * Modal dialog that writes every category held by DBDef to a text file, one line per category, in
 * the form name=item, delimiter, item and so on. The user picks a delimiter, a target file and a
 * character set. The constructor lays these out in a three-row grid above a right-aligned button
 * row. The Browse, Cancel and OK buttons all report to actionPerformed, which dispatches on the
 * action command. Browse fills the file field from a save chooser. OK runs the export, then either
 * closes after a success message or stays open showing the error.
 */
package nrs.jcards.gui.dialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import nrs.jcards.DBDef;
import nrs.jcards.JCards;
import nrs.jcards.gui.JCardsFrame;
import nrs.jcards.gui.JCardsLabel;
import nrs.jcards.gui.action.ActionEnum;
import nrs.jcards.gui.action.ContextHelpAction;

/**
 * Allows export of categories to a text file
 */
public class CatExportDialog extends BaseDialog implements ActionListener {
    /**
     * Used as the parent for the file chooser and as the target of error reports.
     */
    private JCardsFrame jcardsFrame;
    private JTextField fileName;	
    private JComboBox<String> charSet;
    private JComboBox<String> fieldDelimiter;

    public CatExportDialog(JCardsFrame jcardsFrame) {
        super(jcardsFrame, true);
        this.jcardsFrame = jcardsFrame;
        setTitle(JCards.getLabelString("cat.export"));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        JPanel inputPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(5, 5, 5, 5);

        JLabel label = new JCardsLabel("field.delimiter");
        inputPanel.add(label, gbc);
        fieldDelimiter = new JComboBox<>();
        // The delimiter and charset lists share their entries with CSVDialog, so both export
        // dialogs offer the same choices.
        for (String delim : CSVDialog.FIELD_DELIM) {
            fieldDelimiter.addItem(delim);
        }
        label.setLabelFor(fieldDelimiter);
        // REMAINDER ends the grid row after this component; each following row resets gridwidth to
        // 1 for its label.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        inputPanel.add(fieldDelimiter, gbc);
        
        label = new JCardsLabel("file");
        gbc.gridwidth = 1;
        inputPanel.add(label, gbc);
        fileName = new JTextField(20);
        label.setLabelFor(fileName);
        // Only the file field stretches with the dialog; fill and weight are reset before the
        // Browse button so it keeps its natural size.
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        inputPanel.add(fileName, gbc);
        JButton select = new JButton(JCards.getButtonString("browse"));
        select.setActionCommand("browse");
        select.addActionListener(this);
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        inputPanel.add(select, gbc);

        label = new JCardsLabel("charset");
        gbc.gridwidth = 1;
        inputPanel.add(label, gbc);
        charSet = new JComboBox<>();
        for (int i = 0; i < CSVDialog.CHAR_SETS.length; i++) {
            charSet.addItem(CSVDialog.CHAR_SETS[i]);
        }
        label.setLabelFor(charSet);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        inputPanel.add(charSet, gbc);

        JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
        ContextHelpAction help = (ContextHelpAction)jcardsFrame.getAction(ActionEnum.CONTEXT_HELP);
        // Points the context-help action returned by the frame at the import/export topic before
        // wrapping it in a button.
        help.setFragment("import.export");
        JButton helpButton = new JButton(help);
        toolbar.add(helpButton);
        
        JButton cancelButton = new JButton(JCards.getButtonString("cancel"), 
                JCardsFrame.getImage("/pics/cancel.png"));
        cancelButton.setActionCommand("cancel");
        cancelButton.addActionListener(this);
        toolbar.add(cancelButton);		
        JButton okButton = new JButton(JCards.getButtonString("ok"),
                    JCardsFrame.getImage("/pics/ok.png"));
        okButton.setActionCommand("ok");
        okButton.addActionListener(this);
        toolbar.add(okButton);		

        getContentPane().setLayout(new BorderLayout(5, 10));
        getContentPane().add(inputPanel, BorderLayout.CENTER);
        getContentPane().add(toolbar, BorderLayout.SOUTH);		
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String ac = e.getActionCommand();
        if (ac.equals("cancel")) {
            dispose();
        }
        else if (ac.equals("browse")) {
            selectFile();
        }
        else if (ac.equals("ok")) {
            exportCategories();
        }
    }

    private void exportCategories() {
        String file = fileName.getText();
        String cs = (String)charSet.getSelectedItem();
        String fd = (String)fieldDelimiter.getSelectedItem();
        // The selected entry is passed through CSVDialog.fieldDelimiter, and the string it returns
        // is what gets written between items.
        fd = CSVDialog.fieldDelimiter(fd);
        // An empty file name writes nothing and shows a "no file" error, leaving the dialog open.
        if (file.length() > 0) {
            File f = new File(file);
            try {
                Map<String, List<String>> cats = DBDef.getInstance().getCategories();
                PrintWriter print = new PrintWriter(
                    new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f), cs)));
                // Lines come out in the map's key iteration order. For example, category colour
                // with items red and blue and delimiter "," gives "colour=red,blue", and an empty
                // category gives "colour=".
                for (String catName : cats.keySet()) {
                    StringBuilder sb = new StringBuilder(catName);
                    sb.append("=");
                    for (String item : cats.get(catName)) {
                        sb.append(item);
                        sb.append(fd);
                    }
                    // Drops the delimiter left after the last item; a category with no items has none.
                    sb.setLength(sb.length() - (cats.get(catName).isEmpty() ? 0 : fd.length()));
                    print.println(sb.toString());
                }
                // PrintWriter swallows write errors; checkError reports them after the close.
                print.close();
                if (print.checkError()) {
                    // Turning the silent write failure into an IOException sends it through the
                    // same error report as an open failure.
                    throw new IOException(f.getPath());
                }
                JOptionPane.showMessageDialog(this, JCards.getMessage("exported"), 
                    JCards.getMessage("exported"), JOptionPane.INFORMATION_MESSAGE);
                // The dialog closes only after a successful write, so a failed export can be
                // retried with other settings.
                dispose();
            } catch (IOException ioex) {
                    jcardsFrame.showError(JCards.getMessage("error"),
                            JCards.getMessage("cannot.export.cats"), 
                            "CatExportDialog.exportCategories", ioex, Level.WARNING);
                }
        }
        else {
            JOptionPane.showMessageDialog(this, JCards.getMessage("no.file"), 
                    JCards.getMessage("error"), JOptionPane.ERROR_MESSAGE);
        }
    }
    
    private void selectFile() {
        JFileChooser fDialog = new JFileChooser();
        fDialog.setDialogTitle(JCards.getMessage("file.select"));
        fDialog.setDialogType(JFileChooser.SAVE_DIALOG);
        fDialog.setVisible(true);
        // The chooser runs modally over the main frame, and only an approved choice changes the
        // file field.
        int status = fDialog.showSaveDialog(jcardsFrame);
        if (status == JFileChooser.APPROVE_OPTION) {
            File file = fDialog.getSelectedFile();
            if (file != null) {
                fileName.setText(file.getAbsolutePath());
                // Moves the caret toward the end of the path so that its last part stays in view
                // in the 20-column field.
                fileName.setCaretPosition(fileName.getText().length() - 1);
            }
        }
    }
}
