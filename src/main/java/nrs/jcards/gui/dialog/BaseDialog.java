/*
 * Provides a JDialog base whose three constructors each bind the Escape key to dispose, so every
 * subclass can be closed from the keyboard without wiring its own handler.
 */
package nrs.jcards.gui.dialog;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

public class BaseDialog extends JDialog {

    public BaseDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        addEscapeKeyListener();
    }

    public BaseDialog(Dialog parent, String title, boolean modal) {
        super(parent, title, modal);
        addEscapeKeyListener();
    }

    public BaseDialog(JFrame parent, String title, boolean modal) {
        super(parent, title, modal);
        addEscapeKeyListener();
    }
    
    private void addEscapeKeyListener() {
        // With the WHEN_ANCESTOR_OF_FOCUSED_COMPONENT map, Escape fires while any component inside
        // the dialog has focus. The shared key "cancel" links this keystroke to the action stored
        // below.
        InputMap map = getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
        ActionMap actionMap = getRootPane().getActionMap();
        Action close = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                dispose();
            }
        };
        actionMap.put("cancel", close);
    }
}
