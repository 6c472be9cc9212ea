package nrs.jcards.gui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.TransferHandler;

import nrs.jcards.JCards;

/**
 * The drop handler used to manage drop operations on a drag and drop of file
 * icons on the JCards application.  It simply checks for the kind of drop data
 * (DataFlavor), retrieves the data, and forwards the file path to the
 * <code>JCards.openFile(String)</code> method, which does the real job.
 *
 * The class is derived from the class <code>TransferHandler</code>.
 */
@SuppressWarnings("unchecked")
class JCardsDropHandler
                extends TransferHandler {
  private JCards jcards;

  private static final Logger log = Logger.getLogger(JCardsDropHandler.class.getName());
  /**
   * The only parameter is the top-level reference, that gives us access to all
   * JCards functionality, including the opening of new files.
   * @param jcards the top-level JCards object.
   */
  public JCardsDropHandler(JCards jcards) {
    this.jcards = jcards;
  }

  /**
   * Tests, if we have an applicable type of icon, or any other kind of a drop
   * element, and indicates the result as a boolean.
   *
   * @param support the <code>TransferSupport</code> object given by Swing to us.
   * @return <code>true</code>, if we are able to process the dropped data, <code>false</code> otherwise.
   */
  @Override
  public boolean canImport(TransferSupport support) {
    log.entering("JCardsDropHandler", "canImport"); // NOI18N
    boolean canImport = false;
    // If the user's gesture was a drop, we accept it, if the data flavor
    // either is a list of files or a string
    if (support.isDrop() && (support.isDataFlavorSupported(DataFlavor.stringFlavor)
                             || support.isDataFlavorSupported(DataFlavor.javaFileListFlavor))) {
      canImport = true;
    }
    log.exiting("JCardsDropHandler", "canImport", canImport); // NOI18N
    return canImport;
  }

  /**
   * This imports the dropped data, and forwards it to the <code>JCards</code>
   * class, that manages the loading of files.  We run through all returned
   * flavors, and handle each string or file list flavor found.
   *
   * @param support the <code>TransferSupport</code> object.
   * @return <code>true</code>, if we were able to import the data, e.g. open the
   * new JCA file, or <code>false</code> otherwise.
   */
  @Override
  public boolean importData(TransferSupport support) {
    log.entering("JCardsDropHandler", "importData"); // NOI18N
    boolean imported = false;
    // Checked again here, because importData can also be called for a paste.
    if (canImport(support)) {
      DataFlavor[] flavors = support.getTransferable().getTransferDataFlavors();
      try {
        // The first supported flavor offered that names a file is handled, so a drop offering
        // both opens the file once.
        for (DataFlavor flavor : flavors) {
          // First we try the String flavor.
          if (flavor.equals(DataFlavor.stringFlavor)) {
            // The String can hold more than one file name, separated by a line feed.
            // We completely ignore all the other dropped files, and just accept
            // the first file.
            String fileNameList = (String)support.getTransferable().getTransferData(DataFlavor.stringFlavor);
            // Only the first line is used. For example, "file:/a.jca\nfile:/b.jca" opens /a.jca.
            String[] fileNames = fileNameList.split("\n");
            // Correct file URL, just pass it over to JCards for the actual import.
            try {
              // The text must be a URL. A plain path without a scheme is logged and skipped, and
              // imported keeps its earlier value.
              URL url = new URL(fileNames[0]);
              imported = jcards.openFile(url.toURI().getPath());
              break;
            } catch (MalformedURLException | URISyntaxException mfex) {
              log.log(Level.WARNING, "Invalid file url specified", mfex); // NOI18N
            }
          } // Next we try, if we have a list of files.
          else if (flavor.equals (DataFlavor.javaFileListFlavor)) {
            List<File> fileList = (List<File>)support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
            // We accept the first file name in the list, and ignore all other
            // dropped file names.
            imported = jcards.openFile(fileList.get(0).getAbsolutePath());
            break;
          }
        }
      }
      catch (UnsupportedFlavorException e) {
        // An exception ends the loop, so no later flavors are tried.
        log.log(Level.WARNING, "Unsupported data import flavor", e); // NOI18N
      } catch (IOException e) {
        log.log(Level.WARNING, "Cannot read data", e); // NOI18N
      }
    }
    log.exiting("JCardsDropHandler", "importData", imported); // NOI18N
    return imported;
  }
}
