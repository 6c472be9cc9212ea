/*
 * Writes the current cards to an HTML file using the htmlcards stylesheet. It refuses to run on an
 * empty collection. It then builds the option check boxes through XMLExportAction, proposes a file
 * name, lets the user choose through FileUtils.getFile, derives a document title and hands
 * everything to HTMLExporter. The chosen file is kept in saveFile across invocations, so the next
 * export offers it again.
 */
package nrs.jcards.gui.action;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import nrs.jcards.JCards;
import nrs.jcards.io.FileUtils;
import nrs.jcards.io.HTMLExporter;

/**
 * Action that puts up the HTML cards dialog.
 */
public class HTMLCardsAction extends JCardsAction {
   
   /** Style sheet */
   private static final String STYLESHEET = "/nrs/jcards/xml/htmlcards.xsl";
   
   /** Save file of this export */
   private File saveFile;

   /**
    * Constructor
    * @param jcards the JCards object
    * @param action this action
    */
   public HTMLCardsAction(JCards jcards, ActionEnum action) {
      super(jcards, action);
      // Stays disabled until ActionManager sees cards loaded or added.
      setEnabled(false);
   }
   
   /**
    * Invoked when an action occurs.
    */
   @Override
  public void actionPerformed(ActionEvent e) {
      if (jcards.getCards().size() == 0) {
         JOptionPane.showMessageDialog(jcards.getFrame(), 
              JCards.getMessage("no.data.save"),
              JCards.getMessage("no.data"),
              JOptionPane.INFORMATION_MESSAGE);
         return;
      }

      // fill accessories panel
      JPanel accPanel = new JPanel();
      // The returned map is later read with the keys "OnlyVisFields", "IncludeComments" and
      // "OpenInBrowser".
      Map<String,JCheckBox> accComps = XMLExportAction.fillAccessoriesPanel(accPanel, false);

      // find the export file name, if supplied use that
      if (saveFile == null) {
         if (jcards.getCardFile() != null) {
            String cFile = jcards.getCardFile().getAbsolutePath();
            if (cFile.lastIndexOf('.') > -1) {
               // The extension of the card file is replaced, so "/data/cards.jca" becomes
               // "/data/cards.html"; a path without a dot leaves saveFile null.
               saveFile = new File(cFile.substring(0, cFile.lastIndexOf('.')) + ".html");
            }
         }
      }

      // open the dialog
      saveFile = FileUtils.getFile(JCards.getLabelString("html.card"),
                                   jcards.getFrame(), saveFile, accPanel);
      // A null result means the user cancelled; saveFile is now null as well, so the next call
      // proposes a name again.
      if (saveFile == null) {
         return;
      }

      // document title
      String title = "JCards";
      if (jcards.getCardFile() != null) {
         // The title is the file name without extension, e.g. "cards.jca" gives "cards"; with no
         // card file it stays "JCards".
         title = jcards.getCardFile().getName();
         if (title.lastIndexOf('.') != -1) {
            title = title.substring(0, title.lastIndexOf('.'));
         }
      }

      try {
         // Any failure here, including from the browser step, is logged and shown as a warning;
         // the status line is not updated.
         HTMLExporter.export(jcards.getCards(), saveFile, 
              STYLESHEET, title, 
              accComps.get("OnlyVisFields").isSelected(), 
              accComps.get("IncludeComments").isSelected());
         jcards.getFrame().setStatus(JCards.getFormattedMessage("exported.to", 
                                                      saveFile.getAbsolutePath()));
         // open in browser
         if (accComps.get("OpenInBrowser").isSelected()) {
            // The file is turned into a file: URL for the frame's URL display.
            jcards.getFrame().displayURL(saveFile.toURI().toURL());
         }
      } catch (Exception exc) {
         log.log(Level.WARNING, "Cannot export file", exc);
			jcards.getFrame().showError(JCards.getMessage("error"),
			    JCards.getMessage("cannot.export.html"),
			    "HTMLCardsAction", exc, Level.WARNING);
      }
   }
}
