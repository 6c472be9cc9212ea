package nrs.jcards.gui;

import java.io.Serializable;

import javax.swing.Icon;
import javax.swing.JLabel;

import nrs.jcards.JCards;
import nrs.jcards.gui.action.JCardsAction;

/** Uses {@link JCards#getLabelString(String, boolean)} 
 * to find the text and mnemonic for this label.
 * The mnemonic will be introduced by placing an
 * '_' before a letter in the label text.
 * <p/>
 * Eg, to set the mnemonic as 'f' for the label "File",
 * you must add the key "file" in the JCards_locale.properties
 * as "_File". 
 * @see nrs.jcards.gui.action.JCardsAction
 */
public class JCardsLabel extends JLabel implements Serializable {
    private static final String COLON = ":";

    private String key;
    
    private boolean displayColon = true;
    
    /** Create new JLabel
     * @param key the label text key
     */
    public JCardsLabel( String key) {
        this( key, true);
    }

    /** Create new JLabel with displayColon as given.
     * @param key the label text key
     * @param displayColon if this is <code>true</code> then "_File" becomes "File:"
     * otherwise it is <code>File</code>.
     */
    public JCardsLabel( String key, boolean displayColon) {
        this.key = key;
        this.displayColon = displayColon;
        // setText is overridden to treat its argument as a bundle key, and it reads displayColon,
        // so the field must be assigned before this call or the colon setting would be ignored.
        setText( key);
    }

    /**
     * Create a new JLabel with an Icon.
     * @param key the label text key
     * @param displayColon whether a colon should appear after the text
     * @param icon the Icon
     */
    public JCardsLabel(String key, boolean displayColon, Icon icon) {
        super(icon);
        this.key = key;
        this.displayColon = displayColon;
        setText( key);
    }

    /** Whether a colon should displayed after the label text.
     * 
     * @param displayColon whether a colon should be appear after the text.
     */
    public void setDisplayColon( boolean displayColon) {
        // Changing the flag does not redraw the text; it only takes effect on the next setText
        // call.
        this.displayColon = displayColon;
    }

    /**
     * @return Returns the displayColon.
     */
    public boolean isDisplayColon() {
        return displayColon;
    }

    /** Sets the text on this label by looking up 
     * the key parameter in JCards_locale.properties,
     * and setting the mnemonic if '_' is found in the
     * bundle string.
     * @param key the label text key
     */
    @Override
    public final void setText( String key) {
        // A null or empty key leaves the text, mnemonic and colon unchanged rather than clearing
        // the label.
        if ( key != null && key.length() > 0) {
            String value = JCards.getLabelString( key, true);
            String text = JCardsAction.getTextWithoutMnemonic( value);
            // With displayColon true, a bundle value of "_File" shows as "File:"; the colon is
            // appended after the underscore is stripped, so the mnemonic index still points at
            // 'F'.
            if ( displayColon)
                text += COLON;
            super.setText( text);
            int index = JCardsAction.getMnemonicIndex( value);
            // A value with no '_' gives index -1 and leaves any previously displayed mnemonic in
            // place.
            if ( index > -1) {
                setDisplayedMnemonic( JCardsAction.getMnemonic( value));
                setDisplayedMnemonicIndex( index);
            }
        }
    }
    
    public String getKey() {
        return key;
    }
}
