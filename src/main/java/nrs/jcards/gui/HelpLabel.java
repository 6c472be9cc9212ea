package nrs.jcards.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.logging.Logger;

import javax.swing.JLabel;

import nrs.jcards.JCards;
import nrs.jcards.gui.action.HelpAction;

/**
 * This class provides a help label that displays a part of the help
 * text to the user.  It also takes reference to the <code>JCardsFrame</code>
 * to be able to use the <code>displayURL()</code> method.
 * The icon and the tool tip are set in the constructor.
 */
public class HelpLabel
                   extends JLabel {
  private String fragment;
  private JCardsFrame jcardsFrame;
  private static final Logger log = Logger.getLogger(HelpLabel.class.getName());

  /**
   * The constructor takes the help fragment, that later should be displayed,
   * and a reference to the <code>JCardsFrame</code>, that is the actual
   * class responsible for displaying help.
   * @param jcardsFrame the <code>JCardsFrame</code>.
   * @param fragment the help fragment.
   */
  public HelpLabel(JCardsFrame jcardsFrame, String fragment) {
    // The icon comes from JCardsFrame. The text is left empty, so the label shows only the icon
    // and its tool tip.
    super(JCardsFrame.getImage("/pics/help.png")); // NOI18N
    this.fragment = fragment;
    this.jcardsFrame = jcardsFrame;
    setToolTipText(JCards.getLabelString("display.help")); // NOI18N
    // Add the listener.
    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        showHelp();
      }
    });
  }

  /**
   * Calls the <code>displayURL()</code> method of the <code>JCardsFrame</code>
   * object, and passes an URL for the corresponding help fragment.
   */
  private void showHelp() {
    log.entering("HelpLabel", "showHelp");
    // The help URL is resolved on each click, not cached from the constructor.
    URL helpURL = HelpAction.getHelpFile(fragment);
    jcardsFrame.displayURL(helpURL);
    log.exiting("HelpLabel", "showHelp");
  }
}
