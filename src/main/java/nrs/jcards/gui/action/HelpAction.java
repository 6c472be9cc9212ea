package nrs.jcards.gui.action;

import java.awt.event.ActionEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import nrs.jcards.JCards;

/**
 * Action for the Help menu: shows the help page in the web browser.
 */
public class HelpAction extends JCardsAction {

   /** The help page on the class path */
   private static final String HELP_PAGE = "/nrs/jcards/help/help.html";

   /**
    * Create a new action object for a frame.
    */
   public HelpAction(JCards jcards, ActionEnum action) {
      super(jcards, action);
   }

   /**
    * The URL of the help page, at a section of it when a fragment is given.
    * @param fragment the id of the section, or null for the top of the page
    * @return the URL of the page, ending in #fragment when one is given
    */
   public static URL getHelpFile(String fragment) {
      // The page is looked up next to this class on the class path.
      URL helpURL = HelpAction.class.getResource(HELP_PAGE);
      if (fragment != null) {
         try {
            // "#" + fragment is resolved against the page and replaces only its reference, so
            // "cards" gives .../help.html#cards.
            helpURL = new URL(helpURL, "#" + fragment);
         } catch (MalformedURLException mfex) {
            // A fragment that cannot form a URL is logged, and the plain page is returned.
            Logger.getLogger(HelpAction.class.getName()).log(Level.WARNING, "Bad help fragment " + fragment, mfex);
         }
      }
      return helpURL;
   }

   /**
    * Invoked when an action occurs; the event may be null.
    */
   @Override
   public void actionPerformed(ActionEvent e) {
      jcards.getFrame().setStatus(JCards.getMessage("show.help"));
      jcards.getFrame().displayURL(getHelpFile(null));
   }
}
