package nrs.jcards.gui.dialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import nrs.jcards.Cards;
import nrs.jcards.JCards;
import nrs.jcards.gui.JCardsFrame;
import nrs.jcards.gui.JCardsLabel;
import nrs.jcards.gui.action.ActionEnum;
import nrs.jcards.gui.action.ContextHelpAction;
import nrs.jcards.io.CSVException;
import nrs.jcards.io.CSVIO;
import nrs.jcards.io.FileUtils;
import nrs.jcards.io.JCAReader;
import nrs.jcards.io.filter.CSVFileFilter;

/**
 * A dialog for entering CSV import and export preferences.
 */
public class CSVDialog extends BaseDialog implements ActionListener
{
   /**
    * Used only for fine-level progress messages and for warnings when an import or export fails.
    */
   private static final Logger log = Logger.getLogger(CSVDialog.class.getName());

   /**
    * Whether import or export
    */
   public enum TYPE { IMPORT, EXPORT }
   
   /**
    * Labels shown in the field delimiter box. The entries "<space>" and "<tab>" are mapped to real
    * characters by fieldDelimiter before being passed on, so any new placeholder entry needs a
    * matching mapping there.
    */
   final static String FIELD_DELIM[] = { ",", "^", "$", "!", "#", ";",
     ":", "?", "/", "*", "|", "<space>", "<tab>" };
   private final static String TEXT_DELIM[] = { "\"", "^", "$", ":", "?", "/", "*", "|", "<none>" };

   /**
    * The delimiter a label of FIELD_DELIM stands for.
    */
   static String fieldDelimiter(String label)
   {
      // Special case - replace <space> with one space character
      if (label.equals("<space>"))
         return " ";
      else if (label.equals("<tab>"))
         return "\t";
      return label;
   }

   // Character set names offered for selection
   final static String CHAR_SETS[] = { "UTF8", "ASCII", "ISO8859_1", "ISO8859_2", "ISO8859_3", "ISO8859_4", "ISO8859_5", "ISO8859_6", 
   "ISO8859_7", "ISO8859_8", "ISO8859_9", "ISO8859_15", "KOI8_R", "JIS0201", "JIS0208", "JIS0212", "SJIS", "ISO2022KR"};

   /**
    * Parent frame, used for owning message boxes and for reporting status and errors.
    */
   private JCardsFrame jcardsFrame;
   private Cards cards;


   /**
    * Chooses which option rows exist. mlValues is created only for IMPORT and concatNL only for
    * EXPORT, so each stays null in the other mode.
    */
   private TYPE type = TYPE.IMPORT;

   private JCheckBox headerRow, mlValues, concatNL;
   private JComboBox fieldDelimiter, textDelimiter, charSet;
   private JTextField csvFile;
   /**
    * Last file picked in the chooser, kept so that reopening the chooser starts from it. It is
    * null until the first browse.
    */
   private File saveFile;

   /**
    * Create a new CSV dialog with the provided parent and the cards to operate on.
    * An optional file may be provided, this will be used as the basis for the csv filename.
    * The last parameter determines whether this dialog is for CSV import or export.
    */
   public CSVDialog(JCardsFrame jcardsFrame, Cards cards, File cardFile, TYPE type)
   {
      // Modal dialog, so the caller's code waits until the user has finished.
      super (jcardsFrame, true);

      this.jcardsFrame = jcardsFrame;
      this.cards = cards;
      this.type = type;

      if (type == TYPE.IMPORT)
         setTitle(JCards.getLabelString("csv.import"));
      else
         setTitle(JCards.getLabelString("csv.export"));

      // Closing by the window frame disposes the dialog without any import or export.
      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

      // Options
      JPanel selectionPanel = new JPanel(new GridBagLayout());
      // One constraints object is reused for every cell. Each label is added with gridwidth 1, and
      // its control with REMAINDER, which ends the row. Fill and weightx must be reset after the
      // file row.
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridwidth = 1; gbc.anchor = gbc.WEST;
      gbc.insets = new Insets (5, 5, 5, 5);

      // First row - choose field delimiter
      JLabel label = new JCardsLabel ("field.delimiter");
      selectionPanel.add(label, gbc);

      fieldDelimiter = new JComboBox();
      for (String delim : FIELD_DELIM)
         fieldDelimiter.addItem(delim);

      gbc.gridwidth = gbc.REMAINDER;
      label.setLabelFor(fieldDelimiter);
      selectionPanel.add(fieldDelimiter, gbc);

      // Second row - choose text delimiter
      label = new JCardsLabel ("text.delimiter");
      gbc.gridwidth = 1;
      selectionPanel.add(label, gbc);

      textDelimiter = new JComboBox();
      for (String delim : TEXT_DELIM)
         textDelimiter.addItem(delim);

      gbc.gridwidth = gbc.REMAINDER;
      label.setLabelFor(textDelimiter);
      selectionPanel.add(textDelimiter, gbc);

      // Third row - Choose file name
      label = new JCardsLabel ("file");
      gbc.gridwidth = 1;
      selectionPanel.add(label, gbc);

      csvFile = new JTextField (20);
      // Only the file text field stretches horizontally. The browse button after it resets fill
      // and weight so that later rows keep their natural width.
      gbc.fill = gbc.HORIZONTAL;
      gbc.weightx = 1.0;
      label.setLabelFor(csvFile);
      selectionPanel.add(csvFile, gbc);

      JButton browseButton = new JButton(JCards.getButtonString("browse"));
      browseButton.setActionCommand("browse");
      browseButton.addActionListener(this);
      gbc.gridwidth = gbc.REMAINDER;
      gbc.weightx = 0.0;
      gbc.fill = gbc.NONE;
      selectionPanel.add(browseButton, gbc);

      // Fourth row - character set
      label = new JCardsLabel ("charset");
      gbc.gridwidth = 1;
      selectionPanel.add(label, gbc);

      charSet = new JComboBox();
      for (String cs : CHAR_SETS)
         charSet.addItem(cs);

      gbc.gridwidth = GridBagConstraints.REMAINDER;
      label.setLabelFor(charSet);
      selectionPanel.add(charSet, gbc);

      // Fifth row - Header row
      gbc.gridwidth = 1;
      label = new JCardsLabel("header.row");
      label.setToolTipText(JCards.getLabelString("header.row.tt"));

      selectionPanel.add(label, gbc);
      headerRow = new JCheckBox();
      headerRow.setToolTipText(JCards.getLabelString("header.row.tt"));
      gbc.gridwidth = gbc.REMAINDER;
      label.setLabelFor(headerRow);
      selectionPanel.add(headerRow, gbc);

      // The sixth row differs by mode. Import asks about multi-line values; export asks whether to
      // remove newlines.
      if (type == TYPE.IMPORT)
      {
         // Sixth row - multi-line values
         gbc.gridwidth = 1;
         label = new JCardsLabel("multi.line.values");
         label.setToolTipText(JCards.getLabelString("multi.line.values.tt"));
         selectionPanel.add(label, gbc);
         mlValues = new JCheckBox();
         mlValues.setToolTipText(JCards.getLabelString("multi.line.values.tt"));
         gbc.gridwidth = gbc.REMAINDER;
         label.setLabelFor(mlValues);
         selectionPanel.add(mlValues, gbc);
      }
      else if (type == TYPE.EXPORT)
      {
         // Sixth row - concatenate newline characters
         label = new JCardsLabel ("remove.newlines");
         gbc.gridwidth = 1;
         selectionPanel.add(label, gbc);
         concatNL = new JCheckBox();
         gbc.gridwidth = gbc.REMAINDER;
         label.setLabelFor(concatNL);
         selectionPanel.add(concatNL, gbc);

         // Update the CSV file name
         if (cardFile != null)
         {
            String fileName = cardFile.getAbsolutePath();
            JCAReader.SplitFilename sf = JCAReader.splitFilename(fileName);
            csvFile.setText(sf.name + ".csv");
         }
      }

      getContentPane().add(selectionPanel, BorderLayout.CENTER);

      // Toolbar with OK and Cancel
      JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.RIGHT));

      // The shared help action is pointed at the import/export section. This changes that action
      // object for every other user of it as well.
      ContextHelpAction help = (ContextHelpAction)jcardsFrame.getAction(ActionEnum.CONTEXT_HELP);
      help.setFragment("import.export");
      JButton helpButton = new JButton(help);
      toolbar.add(helpButton);

      JButton cancelButton = new JButton(JCards.getButtonString("cancel"), JCardsFrame.getImage("/pics/cancel.png"));
      cancelButton.setActionCommand ("cancel");
      cancelButton.addActionListener (this);
      toolbar.add(cancelButton);

      JButton okButton = new JButton(JCards.getButtonString("ok"), JCardsFrame.getImage("/pics/ok.png"));
      okButton.setActionCommand ("ok");
      okButton.addActionListener (this);
      toolbar.add(okButton);

      getContentPane().add(toolbar, BorderLayout.SOUTH);
   }

   /**
    * Pack the dialog window, and focus the file name box
    */
   public void pack()
   {
      // The caret is moved to the end of the prefilled name so a long path shows its file name
      // part, and focus goes to the name so it can be typed over at once.
      super.pack();
      csvFile.setCaretPosition(csvFile.getText().length());
      csvFile.requestFocus();
   }

   /**
    * Common event handler for JComponents in this class.
    */
   public void actionPerformed(ActionEvent e)
   {
      // The commands match the setActionCommand values on the browse, cancel and ok buttons.
      String ac = e.getActionCommand();
      if (ac.equals("browse"))
         selectFile();
      else if (ac.equals("cancel"))
         dispose();
      else if (ac.equals("ok"))
         processCSV();
   }

   /**
    * Select the CSV file to import from or export to.
    */
   private void selectFile()
   {
      JFileChooser fDialog = new JFileChooser();
      fDialog.setDialogTitle(JCards.getMessage("csv.select"));

      // The first browse proposes "jcards.csv" in the user's home directory.
      if (saveFile == null)
         saveFile = new File (FileUtils.getHomeDir(), "jcards.csv");

      fDialog.setSelectedFile(saveFile);

      fDialog.addChoosableFileFilter(new CSVFileFilter());

      // The chooser's approve button reads Open or Save to match the direction of the transfer.
      String btnText = type == TYPE.IMPORT ? JCards.getButtonString("open") : JCards.getButtonString("save");

      // Cancel or error leaves the text field unchanged.
      if (fDialog.showDialog (jcardsFrame, btnText) != JFileChooser.APPROVE_OPTION)
         return;

      saveFile = fDialog.getSelectedFile();
      if (saveFile != null)
      {
         csvFile.setText (saveFile.getAbsolutePath());
         csvFile.setCaretPosition(csvFile.getText().length() - 1);
      }
   }

   /**
    * Get the user's input, then either import or export based on the type of the dialog.
    */
   private void processCSV()
   {
      String td = (String)textDelimiter.getSelectedItem();
      String fd = (String)fieldDelimiter.getSelectedItem();
      // An identical field and text delimiter would make quoted values impossible to tell from
      // field breaks, so the user is asked to choose again and the dialog stays open.
      if (td.equals(fd))
      {
         JOptionPane.showMessageDialog (jcardsFrame, JCards.getMessage("same.field.text.delim"),
                                      JCards.getMessage("error"), JOptionPane.INFORMATION_MESSAGE);
         return;
      }

      log.fine("Field delimiter=" + fd);
      log.fine("Character delimiter=" + td);


      // An empty name is reported as an error and the dialog stays open. Any non-empty text is
      // taken as a path, relative to the working directory unless absolute.
      String file = csvFile.getText();
      if (file.length() > 0)
      {
         File csv = new File (file);
         boolean hasHeader = headerRow.isSelected();
         String cs = (String)charSet.getSelectedItem();

         fd = fieldDelimiter(fd);

         // Special case - replace <none> with zero length string
         if (td.equals("<none>"))
            td = "";

         if (type == TYPE.EXPORT)
            exportCSV (csv, fd, td, hasHeader, cs);
         else
            importCSV (csv, fd, td, hasHeader, cs);
      }
      else
      {
         // No file name entered
         JOptionPane.showMessageDialog (jcardsFrame, JCards.getMessage("no.file"),
                                        JCards.getMessage("error"), JOptionPane.ERROR_MESSAGE);
      }
   }

   /**
    * Import the selected file.
    * Catch any <code>CSVException</code> and display an error using its message.
    */
   private void importCSV (File file, String fDelim, String tDelim, boolean hasHeader, String charset)
   {
      log.fine("Importing CSV");

      // A missing file is reported and the dialog stays open so the name can be corrected.
      if (!file.exists())
      {
         JOptionPane.showMessageDialog (jcardsFrame, JCards.getMessage("no.file"),
                                        JCards.getMessage("error"), JOptionPane.ERROR_MESSAGE);
         return;
      }

      CSVIO io = new CSVIO(cards, this);

      try
      {
         // mlValues exists only in IMPORT mode, which is the only mode that reaches this method.
         io.importCSV(file, fDelim, tDelim, charset, hasHeader, mlValues.isSelected());
         log.fine("Finished importing CSV");
      }
      catch (CSVException csex)
      {
         log.log(Level.WARNING, csex.getMessage(), csex.getCause());
         jcardsFrame.showError(JCards.getMessage("error"), JCards.getMessage("cannot.import.csv"),
                               "CSVDialog.importCSV", csex, Level.WARNING);
      }

      // Runs whether or not the import failed, since a partial import may still have added cards,
      // and the dialog closes either way.
      jcardsFrame.updateViewMenu();
      dispose();
   }

   /**
    * Export to the selected file.
    * Catch any <code>CSVException</code> and display an error using its message.
    */
   private void exportCSV (File file, String fDelim, String tDelim, boolean hasHeader, String charset)
   {
      log.fine("Exporting CSV");
      // The user is asked before overwriting; only Yes overwrites, No or closing the box does not.
      if (file.exists())
      {
         int ret = JOptionPane.showConfirmDialog(this, JCards.getMessage("file.exists"),
                                                 JCards.getMessage("confirm"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
         if (ret != JOptionPane.YES_OPTION)
            return;
      }

      // concatNL exists only in EXPORT mode, which is the only mode that reaches this method.
      boolean concat = concatNL.isSelected();

      CSVIO io = new CSVIO(cards, this);
      try
      {
         io.exportCSV(file, fDelim, tDelim, charset, concat, hasHeader);
         jcardsFrame.setStatus(JCards.getFormattedMessage("exported.to", file.getAbsolutePath()));
         log.fine("Finished exporting CSV");
      }
      catch (CSVException csex)
      {
         log.log(Level.WARNING, csex.getMessage(), csex.getCause());
         jcardsFrame.showError (JCards.getMessage("error"), JCards.getMessage("cannot.export.csv"),
                                "CSVDialog.exportCSV", csex, Level.WARNING);
      }
      // Closes after both success and failure. Failures have already been shown through the frame.
      dispose();
   }






   /**
    * Shows a plain error box owned by this dialog. It is public so that other code, such as the
    * CSVIO passed this dialog, can report problems over it.
    */
   public void showError (String message)
   {
      JOptionPane.showMessageDialog(this, message, JCards.getMessage("error"),
                                    JOptionPane.ERROR_MESSAGE);
   }

}
