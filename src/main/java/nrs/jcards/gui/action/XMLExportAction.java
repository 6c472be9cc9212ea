package nrs.jcards.gui.action;

import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import nrs.jcards.JCards;
import nrs.jcards.io.FileUtils;
import nrs.jcards.io.JCAReader;

import org.jdom.output.XMLOutputter;

/**
 * Action that exports the cards to an XML file.
 */
public class XMLExportAction extends JCardsAction {

   /** Extension */
   private static final String EXT = ".xml";

   /** Save file of this export */
   private File saveFile;

   /**
    * Constructor
    * @param jcards the JCards object
    * @param action this action
    */
   public XMLExportAction(JCards jcards, ActionEnum action) {
      super(jcards, action);
      // Starts disabled; nothing in this class enables it.
      setEnabled(false);
   }

   /**
    * Fill the panel shown beside the export file chooser with the export options.
    * @param panel the panel to fill
    * @param xml whether the export is XML, which may include empty fields
    * @return the check boxes keyed OnlyVisFields, IncludeComments, IncludeEmptyFields (XML only)
    * and OpenInBrowser
    */
   public static Map<String, JCheckBox> fillAccessoriesPanel(JPanel panel, boolean xml) {
      // actionPerformed looks the boxes up by these names, so renaming a key here means renaming
      // it there too.
      Map<String, JCheckBox> comps = new HashMap<String, JCheckBox>();
      panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
      addCheckBox(panel, comps, "OnlyVisFields", "visible.fields.only");
      addCheckBox(panel, comps, "IncludeComments", "include.comments");
      if (xml) {
         // Only the XML export gets this box; with xml false, get("IncludeEmptyFields") returns
         // null.
         addCheckBox(panel, comps, "IncludeEmptyFields", "include.empty.fields");
      }
      // The returned box is the one just added, so the tool tip lands on the browser option.
      addCheckBox(panel, comps, "OpenInBrowser", "open.in.browser")
           .setToolTipText(JCards.getLabelString("open.in.browser.tt"));
      return comps;
   }

   /** Add a check box with the label of the key to the panel and, by its name, to the map. */
   private static JCheckBox addCheckBox(JPanel panel, Map<String, JCheckBox> comps, String name,
        String labelKey) {
      JCheckBox box = new JCheckBox(JCards.getLabelString(labelKey));
      panel.add(box);
      comps.put(name, box);
      return box;
   }

   /**
    * Invoked when an action occurs.
    */
   @Override
   public void actionPerformed(ActionEvent e) {
      log.entering("XMLExportAction", "actionPerformed");
      // As in the HTML exports, an empty card list stops the export.
      if (jcards.getCards().size() == 0) {
         JOptionPane.showMessageDialog(jcards.getFrame(),
              JCards.getMessage("no.data.save"),
              JCards.getMessage("no.data"),
              JOptionPane.INFORMATION_MESSAGE);
         return;
      }

      JPanel accPanel = new JPanel();
      Map<String, JCheckBox> accComps = fillAccessoriesPanel(accPanel, true);

      // Suggest the card file's name with the XML extension (else jcards.xml), then the file last
      // chosen.
      if (saveFile == null && jcards.getCardFile() != null) {
         // Keeps the card file's folder and base name, e.g. /home/u/cards.jca gives
         // /home/u/cards.xml.
         JCAReader.SplitFilename sf = JCAReader.splitFilename(jcards.getCardFile().getAbsolutePath());
         saveFile = new File(sf.name + EXT);
      } else if (saveFile == null) {
         saveFile = new File(FileUtils.getHomeDir(), "jcards" + EXT);
      }
      saveFile = FileUtils.getFile(JCards.getLabelString("xml.export"), jcards.getFrame(), saveFile, accPanel);
      // Null on cancel, which also clears saveFile, so the next export suggests from the card file
      // again.
      if (saveFile == null) {
         return;
      }

      try {
         OutputStream os = new BufferedOutputStream(new FileOutputStream(saveFile));
         try {
            // The declaration names UTF-8, so it is written as UTF-8 bytes ahead of the cards.
            os.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n".getBytes("UTF-8"));
            jcards.getCards().writeCardsToOutputStream(new XMLOutputter(), os,
                 accComps.get("IncludeEmptyFields").isSelected(),
                 accComps.get("OnlyVisFields").isSelected(),
                 accComps.get("IncludeComments").isSelected());
         } finally {
            // Closed even when writing fails; status and browser are only reached after a
            // successful write and close.
            os.close();
         }
         jcards.getFrame().setStatus(JCards.getFormattedMessage("exported.to", saveFile.getAbsolutePath()));
         if (accComps.get("OpenInBrowser").isSelected()) {
            jcards.getFrame().displayURL(saveFile.toURI().toURL());
         }
      } catch (IOException exc) {
         // A partly written file is left on disk.
         log.log(Level.WARNING, "Cannot export file", exc);
         jcards.getFrame().showError(JCards.getMessage("error"),
              JCards.getMessage("cannot.export.xml"), "XMLExportAction", exc, Level.WARNING);
      }
      log.exiting("XMLExportAction", "actionPerformed");
   }
}
