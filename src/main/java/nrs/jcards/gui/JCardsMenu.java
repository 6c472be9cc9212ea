package nrs.jcards.gui;

import javax.swing.JMenu;

import nrs.jcards.JCards;
import nrs.jcards.gui.action.JCardsAction;

/** A JMenu will have a mnemonic if the text
 * from the label then the property file
 * has an '_' before the letter to be used
 * as the mnemonic. The key therefore should
 * start with '_', eg, <code>edit=_Edit</code>
 */
public class JCardsMenu extends JMenu {
    public JCardsMenu( String resourceBundleKey) {
        // The bundle value, not the key, carries the '_' marker; setButtonProperties derives both
        // the visible text and the mnemonic from it.
        String text = JCards.getMenuString( resourceBundleKey);
        JCardsAction.setButtonProperties( text, this);
    }

}
