package nrs.jcards.fields;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import nrs.jcards.JCards;
import nrs.jcards.gui.JCardsFrame;

/**
 * Represents a string field that is saved into the database.
 */
public class StringFieldDef extends FieldDef {

    /**
     * Indicates the main JCardsFrame.
     */
    private JCardsFrame jcardsFrame;

    /**
     * Creates a label that can show a URL. If a user clicks on the URL this opens up
     * a browser with the current URL.
     * If the label does not begin with http or ftp, then it is not treated as a URL.
     */
    private class URLLabel extends JLabel implements MouseListener {

        /**
         * The underlying URL represented by this URL label.
         */
        private URL url;

        /**
         * Sets the URL used by this URL label.
         * @param url the new URL.
         */
        public void setURL(URL url) {
            assert url != null : "Cannot set url to null";
            this.url = url;
            // Calls the JLabel setter directly; the overridden setText would check the text again
            // and register a second mouse listener.
            super.setText("<html><u>" + getText() + "</u></html>");
            setForeground(Color.blue);
            setToolTipText(JCards.getLabelString("url.tt"));
            setCursor(new Cursor(Cursor.HAND_CURSOR));
            // Each successful URL adds another listener, so a label given a URL several times
            // opens the link once per listener.
            addMouseListener(this);
        }

        /**
         * Returns the current URL for this URL label.
         * @return the URL.
         */
        public URL getURL() {
            return url;
        }

        /**
         * Sets the text for this label and if the label has a URL protocol, then
         * this causes the URL to be set.
         * @param text the new text for the label, including the URL itself.
         */
        @Override
        public void setText(String text) {
            super.setText(text);
            // The check is a cheap prefix test; text such as "httpfoo" passes it and is then
            // rejected by the URL constructor and logged.
            String lval = text.toLowerCase();
            if (lval.startsWith("http") || lval.startsWith("ftp")) {
                try {
                    setURL(new URL(text));
                } catch (MalformedURLException mfex) {
                    FieldDef.log.log(Level.WARNING, "Invalid URL", mfex);
                }
            }
        }

        /**
         * Triggered when the use clicks on the label. This opens a browser
         * at the current URL.
         * @param e the event that triggered this action.
         */
        public void mousePressed(MouseEvent e) {
            if (url != null) {
                // jcardsFrame is set only when a view label is built in getGUIComponent, which is
                // the only place a URLLabel is created.
                jcardsFrame.displayURL(url);
            }
        }

        /**
         * Not implemented
         * @param e the event that triggered this action.
         */
        public void mouseReleased(MouseEvent e) {
        }

        /**
         * Not implemented.
         * @param e the event that triggered this action.
         */
        public void mouseExited(MouseEvent e) {
        }

        /**
         * Not implemented
         * @param e the event that triggered this action.
         */
        public void mouseEntered(MouseEvent e) {
        }

        /**
         * Not implemented.
         * @param e the event that triggered this action.
         */
        public void mouseClicked(MouseEvent e) {
        }
    }

    /**
     * Creates a new String field. This represents
     * a standard String type in the database.
     * @param name the name of the field.
     */
    public StringFieldDef(String name) {
        setName(name);
        type = FieldType.STRING;
    }

    /**
     * Sets the value of the default value for this field. This value
     * is used only when a new card is created.
     * @param value the default value.
     * @return true if the value provided is a valid string value, false otherwise.
     */
    @Override
    public boolean setDefaultValue(String value) {
        defaultValue = value;
        return true;
    }

    /**
     * Returns the value unchanged, since the field is already a string.
     * @param value the string value.
     * @return the provided value.
     */
    @Override
    public Object parseValue(String value) {
        return value;
    }

    /**
     * Checks the value in the provided text component, ensuring that a
     * mandatory field is not left empty.
     * @param comp the component whose value is to be checked.
     * @return the valid input check object for the field.
     */
    public InputCheck checkInputValue(JComponent comp) {
        
        log.entering("StringFieldDef", "checkInputValue");

        InputCheck ic = null;
        JTextComponent text = (JTextComponent) comp;
        String val = text.getText();
        // Only an empty string counts as missing; whitespace-only text passes the mandatory check.
        if (mandatory && (val == null || val.length() == 0)) {
            text.requestFocus();
            ic = InputCheck.mandatoryInputCheck(name);
        } else {
            // Empty optional input is stored as null rather than an empty string.
            if(val.length() == 0) val = null;
            ic = InputCheck.validInputCheck(val);
        }

        log.exiting("StringFieldDef", "checkInputValue", ic);
        return ic;
    }
    
    /**
     * Sets a value in the component based on the values parsed. The component may
     * be a text component or label, depending on whether or not the data is being
     * edited.
     * @param comp the component whose value is to be set.
     * @param value the string value being assigned to this component.
     * @param editing true if the component is being edited, false otherwise.
     * @param newCard true if a new card has been loaded
     */
    public void setGUIValue(JComponent comp, Object value, boolean editing, boolean newCard) {

        log.entering("StringFieldDef", "setGUIValue");

        if (editing) {
            // Assumes getGUIComponent built this component with the same editing flag; mismatched
            // components throw ClassCastException.
            JTextComponent text = (JTextComponent) comp;
            if (value != null) {
                text.setText(value.toString());
            } else if (newCard && defaultValue != null) {
                text.setText(defaultValue);
            }
            text.setCaretPosition(0);
        } else if (value != null) {
            // The display branch requires the URLLabel made by getGUIComponent, so URL text
            // becomes clickable.
            URLLabel label = (URLLabel) comp;
            label.setText(value.toString());
        }

        log.exiting("StringFieldDef", "setGUIValue");
    }

    @Override
    public JComponent getGUIComponent(boolean newCard, boolean editCard, boolean copyCard, JCardsFrame frame) {
        log.entering("StringFieldDef", "getGUIComponent");
        JComponent comp;
        if (editCard) {
            JTextField tf = new JTextField(10);
            tf.setDragEnabled(true);
            comp = tf;
        } else {
            URLLabel label = new URLLabel();
            // The frame is kept so a click on a URL label can ask it to show the link.
            jcardsFrame = frame;
            addCopyDnD(label);
            comp = label;
        }

        // Added for both kinds of component so copy is always available; the name lets the
        // component be found by field name.
        addCopyPopupMenu(comp, editCard);
        comp.setName(name);

        log.exiting("StringFieldDef", "getGUIComponent");
        return comp;
    }    
}
