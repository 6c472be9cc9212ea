package nrs.jcards.gui.action;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import nrs.jcards.JCards;
import nrs.jcards.gui.JCAPreviewPanel;
import nrs.jcards.io.JCAReader;
import nrs.jcards.io.filter.JCardsFileFilter;

/**
 * Action for saving to a file the user chooses, as v6 (.jca) or v5 (.jc5).
 */
public class SaveAsAction extends JCardsAction {

   /**
    * Create a new action object for a frame.
    */
   public SaveAsAction(JCards jcards, ActionEnum action) {
      super(jcards, action);
      // One of the field actions: enabled once a field exists.
      setEnabled(false);
   }

   /**
    * Invoked when an action occurs. The chosen filter sets the version and the extension a name
    * without one gets; v5 is saved only after its warning, an existing file only when confirmed.
    */
   @Override
  public void actionPerformed(ActionEvent e) {
      log.entering("SaveAsAction", "actionPerformed");
      FileFilter v6Filter = new JCardsFileFilter();
      FileFilter v5Filter = new FileFilter() {
         @Override
         public boolean accept(File f) {
            return f.isDirectory() || f.getName().toLowerCase().endsWith(".jc5");
         }

         @Override
         public String getDescription() {
            return JCards.getLabelString("jcards.v5.files");
         }
      };
      JFileChooser chooser = new JFileChooser();
      chooser.setDialogTitle((String) getValue(NAME));
      if (jcards.getCardFile() != null) {
         chooser.setSelectedFile(jcards.getCardFile());
      }
      JCAPreviewPanel preview = new JCAPreviewPanel(true);
      chooser.setAccessory(preview);
      // The preview listens to the chooser so that it follows the selected file.
      chooser.addPropertyChangeListener(preview);
      chooser.addChoosableFileFilter(v6Filter);
      chooser.addChoosableFileFilter(v5Filter);
      chooser.setFileFilter(v6Filter);
      if (chooser.showSaveDialog(jcards.getFrame()) != JFileChooser.APPROVE_OPTION) {
         return;
      }
      // The version comes from the filter object chosen, compared by identity, and not from the
      // file name.
      boolean version5 = chooser.getFileFilter() == v5Filter;
      File file = chooser.getSelectedFile();
      // An extension is added only when the name has none: "cards" becomes "cards.jca" or
      // "cards.jc5". A name that already has an extension keeps it.
      if (JCAReader.splitFilename(file.getName()).extension == null) {
         // The name is extended before the existence check, so the overwrite question is about the
         // file actually written.
         file = new File(file.getPath() + (version5 ? ".jc5" : ".jca"));
      }
      if (version5) {
         // The v5 warning and its confirmation come before the overwrite question, and declining
         // either one saves nothing.
         JOptionPane.showMessageDialog(jcards.getFrame(), JCards.getMessage("version5.file"),
               JCards.getMessage("warning"), JOptionPane.WARNING_MESSAGE);
         if (JOptionPane.showConfirmDialog(jcards.getFrame(), JCards.getMessage("continue.save"),
               JCards.getMessage("confirm"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
         }
      }
      if (file.exists() && JOptionPane.showConfirmDialog(jcards.getFrame(),
            JCards.getFormattedMessage("overwrite", file.getName()), JCards.getMessage("confirm"),
            JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
         return;
      }
      jcards.saveFile(file, version5);
      log.exiting("SaveAsAction", "actionPerformed");
   }
}
