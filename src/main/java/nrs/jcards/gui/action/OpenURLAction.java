/*
 * Shows the URL dialog and, only when it returns 0, opens the entered address as a card file. If a
 * proxy is chosen, its hosts and ports are set as system properties before the URL is opened, so
 * they stay set for the whole JVM. A malformed address is logged and reported in an error box
 * instead of being opened.
 */
package nrs.jcards.gui.action;

import java.awt.event.ActionEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;

import javax.swing.JOptionPane;

import nrs.jcards.JCards;
import nrs.jcards.gui.dialog.URLDialog;

/**
 * Action for opening a file from a URL, through the proxies the user gives.
 */
public class OpenURLAction extends JCardsAction {

   /**
    * Create a new action object for a frame.
    */
   public OpenURLAction(JCards jcards, ActionEnum action) {
      super(jcards, action);
   }

   /**
    * Invoked when an action occurs.
    */
   @Override
  public void actionPerformed(ActionEvent e) {
      log.entering("OpenURLAction", "actionPerformed");
      URLDialog dialog = new URLDialog(jcards.getFrame());
      if (dialog.showURLDialog() == 0) {
         // Without the proxy option, proxy properties set by an earlier call stay in place.
         if (dialog.isUseProxy()) {
            System.setProperty("http.proxyHost", dialog.getHttpProxy());
            System.setProperty("http.proxyPort", dialog.getHttpPort());
            System.setProperty("ftp.proxyHost", dialog.getFtpProxy());
            System.setProperty("ftp.proxyPort", dialog.getFtpPort());
         }
         try {
            jcards.openFile(new URL(dialog.getURL()));
         } catch (MalformedURLException mfex) {
            log.log(Level.WARNING, "Bad URL " + dialog.getURL(), mfex);
            JOptionPane.showMessageDialog(jcards.getFrame(), JCards.getMessage("bad.url"),
                  JCards.getMessage("error"), JOptionPane.ERROR_MESSAGE);
         }
      }
      log.exiting("OpenURLAction", "actionPerformed");
   }
}
