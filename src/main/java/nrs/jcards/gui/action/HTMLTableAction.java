/*
 * Writes the current cards to an HTML file using the htmltable stylesheet. When there are no
 * cards, it shows a message and stops. Otherwise it shares the option check boxes built by
 * XMLExportAction, proposes a file name from the card file, and asks the user for the target
 * through FileUtils.getFile. It then exports with HTMLExporter and can open the result in a
 * browser. The last chosen file is kept in saveFile and offered on the next call.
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
import nrs.jcards.io.JCAReader;

/**
 * Action that puts up the HTML table dialog.
 */
public class HTMLTableAction extends JCardsAction {
   
   /** Style sheet */
   private static final String STYLESHEET = "/nrs/jcards/xml/htmltable.xsl";
   
   /** Extension */
   private static final String EXT = ".html";
   
   /** Save file of this export */
   private File saveFile;

   /**
    * Constructor
    * @param jcards the JCards object
    * @param action this action
    */
   public HTMLTableAction(JCards jcards, ActionEnum action) {
      super(jcards, action);
      // Enabled later by ActionManager once cards exist.
      setEnabled(false);  
   }
   
   /**
    * Invoked when an action occurs.
    */
   @Override
  public void actionPerformed(ActionEvent e) {
      // Exporting an empty collection is refused with an information message.
      if (jcards.getCards().size() == 0) {
         JOptionPane.showMessageDialog(jcards.getFrame(), 
              JCards.getMessage("no.data.save"),
              JCards.getMessage("no.data"),
              JOptionPane.INFORMATION_MESSAGE);
         return;
      }

      // fill accessories panel
      JPanel accPanel = new JPanel();
      // The map keys "OnlyVisFields", "IncludeComments" and "OpenInBrowser" are read after the
      // export file is chosen.
      Map<String,JCheckBox> accComps = XMLExportAction.fillAccessoriesPanel(accPanel, false); 

      // find the export file name, if supplied use that
      if (saveFile == null) {
         if (jcards.getCardFile() != null) {
           final  JCAReader.SplitFilename sf = 
              JCAReader.splitFilename(jcards.getCardFile().getAbsolutePath());
            // The default is the name part returned by JCAReader.splitFilename with ".html"
            // appended; it is only computed when no file was chosen before and a card file exists.
            saveFile = new File(sf.name + EXT);
         }
      }

      // open the dialog
      saveFile = FileUtils.getFile(JCards.getLabelString("html.table"),
                                   jcards.getFrame(), saveFile, accPanel);
      // Null means the dialog was cancelled; saveFile is reset, so the default name is computed
      // again on the next call.
      if (saveFile == null) {
         return;
      }
      // document title from file name, if supplied
      String title = "JCards";
      if (jcards.getCardFile() != null) {
         // For example "cards.jca" gives the title "cards"; a name without a dot is used whole.
         title = jcards.getCardFile().getName();
         if (title.lastIndexOf('.') != -1) {
            title = title.substring(0, title.lastIndexOf('.'));
         }
      }

      // Exceptions from the export or from building the URL are logged and reported through
      // showError at warning level.
      try {
         HTMLExporter.export(jcards.getCards(), saveFile, 
              STYLESHEET, title, 
              accComps.get("OnlyVisFields").isSelected(), 
              accComps.get("IncludeComments").isSelected());
         jcards.getFrame().setStatus(JCards.getFormattedMessage("exported.to", 
                                                      saveFile.getAbsolutePath()));
         // open in browser
         if (accComps.get("OpenInBrowser").isSelected()) {
            // Only opened when the user ticked the browser option in the file dialog.
            jcards.getFrame().displayURL(saveFile.toURI().toURL());
         }
      } catch (Exception exc) {
         log.log(Level.WARNING, "Cannot export file", exc);
			jcards.getFrame().showError(JCards.getMessage("error"),
			    JCards.getMessage("cannot.export.html"), "HTMLTableAction", 
			    exc, Level.WARNING);
      }
   }
}
