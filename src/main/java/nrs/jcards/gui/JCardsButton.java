package nrs.jcards.gui;

import javax.swing.Icon;
import javax.swing.JButton;

import nrs.jcards.JCards;
import nrs.jcards.gui.action.JCardsAction;

/**
 * The JCardsButton is a <code>javax.swing.JButton</code> that loads up
 * its properties (text, mnemonic, tooltip) from the resource bundle.
 * It takes the <code>resourceBundleKey</code>, which determines the prefix
 * to use when searching for properties.
 */
public class JCardsButton
                 extends JButton {
  /**
   * A Cards Button that loads up its text and tool Tip from the
   * resource bundle.
   *
   * @param resourceBundleKey prefix for finding the text and tool tip in the
   * resource bundle
   */
  public JCardsButton(String resourceBundleKey) {
    this(resourceBundleKey, null);
  }

  /**
   * A Cards Button that loads up its text and tool Tip from the
   * resource bundle.
   *
   * @param resourceBundleKey prefix for finding the text and tool tip in the
   * resource bundle
   * @param icon the image icon.
   */
  public JCardsButton(String resourceBundleKey, Icon icon) {
    // The button text is read from the bundle, and JCardsAction applies it to this button.
    String text = JCards.getButtonString(resourceBundleKey, true);
    JCardsAction.setButtonProperties(text, this);
    // Set the icon, which may be null.
    this.setIcon(icon);
    // The tool tip key is the prefix plus ".tt", for example "reset.tt". If no text is found, the
    // button gets no tool tip.
    String tt = JCards.getButtonString(resourceBundleKey+".tt"); // NOI18N
    if (tt != null) {
      setToolTipText(tt);
    }
    // The action command is the bundle key, so a shared listener can tell buttons apart by key.
    setActionCommand(resourceBundleKey);
  }
}
