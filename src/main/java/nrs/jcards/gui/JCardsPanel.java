/*
 * Paints the background picture, loaded once at construction, scaled to the panel's current size
 * on each repaint over the normal panel painting.
 */
package nrs.jcards.gui;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import nrs.jcards.UserSettings;

/**
 * A panel painted with the JCards background picture, stretched to fill it.
 */
public class JCardsPanel extends JPanel {

    private Image background;

    public JCardsPanel() {
        ImageIcon icon = JCardsFrame.getImage(UserSettings.ICON_BACKGROUND);
        if (icon != null) {
            background = icon.getImage();
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // When no icon was found the field stays null and only the plain panel shows.
        if (background != null) {
            g.drawImage(background, 0, 0, getWidth(), getHeight(), this);
        }
    }
}
