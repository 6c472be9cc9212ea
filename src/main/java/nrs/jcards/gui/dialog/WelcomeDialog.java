package nrs.jcards.gui.dialog;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import nrs.jcards.JCards;
import nrs.jcards.gui.JCardsLabel;
import nrs.jcards.gui.JCardsPanel;
import nrs.jcards.gui.action.ActionEnum;

/**
 * WelcomeDialog.java
 *
 * Welcome message with link to tutorial
 * and option of turning off when jcards program starts up
 */
public class WelcomeDialog extends BaseDialog implements ChangeListener
{
	/** JCards for opening files and tutorial */
	private JCards jcards;
	private static final String ONLINE_EXAMPLES =
		"http://www.cards-home.example/java/JCards/examples/";

    public WelcomeDialog(JCards jcards)
    {
		super(jcards.getFrame(), JCards.getLabelString("jcards.welcome"), true);
		this.jcards = jcards;
        JCardsPanel jcardsPanel = new JCardsPanel();
        setContentPane(jcardsPanel);
        jcardsPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
		// One constraints object is reused for every add. GridBagLayout keeps its own copy on each
		// add, so later changes do not affect components already added.
		gbc.insets = new Insets(20, 20, 40, 20);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 1.0;

		// jcards welcome label
		JLabel label = new JCardsLabel("jcards.welcome", false);
		// The welcome label is added with only these settings. The option labels below switch to
		// wider insets.
		label.setFont(new Font("LucidaBright",Font.BOLD, 22));
        jcardsPanel.add(label, gbc);

        // options in content panel
        gbc.insets = new Insets(10, 100, 10, 50);
		// use heading font for option labels
		Font labelFont = new Font("LucidaBright", Font.BOLD, 14);
		// Each key passed here must match a branch in labelClicked. Otherwise the click only
		// closes the dialog.
		jcardsPanel.add(createOption("jcards.open", labelFont), gbc);
		jcardsPanel.add(createOption("jcards.example", labelFont), gbc);
		jcardsPanel.add(createOption("jcards.online.examples", labelFont), gbc);
		jcardsPanel.add(createOption("jcards.tutorial", labelFont), gbc);
        jcardsPanel.add(createOption("jcards.help", labelFont), gbc);

        // show dialog checkbox label
        JCheckBox cb = new JCheckBox(JCards.getLabelString("jcards.show"));
		cb.setFont(new Font("Dialog", Font.PLAIN, 10));
        // put label on left side of check box
        cb.setHorizontalTextPosition(SwingConstants.LEFT);
        // don't change jcardaspanel background
        cb.setOpaque(false);
        // no border around check box
        cb.setBorder(null);
        cb.setForeground(Color.BLUE);
        // Set before the listener is attached, so loading the stored value does not write it back
        // to the settings.
        cb.setSelected(JCards.getUserSettings().isShowWelcome());
        cb.addChangeListener(this); // changelistener (stateChanged)
		gbc.anchor = GridBagConstraints.SOUTHEAST;
        gbc.weighty = 1.0;
		gbc.insets = new Insets(20, 20, 20, 5);
        jcardsPanel.add(cb, gbc);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    /**
     * create label with following characteristics
     * text is blue, and red and underlined when mouse over
     */
    private JLabel createOption(String labelKey, Font labelFont)
    {
        // create label
        JLabel label = new JCardsLabel(labelKey, false);
        label.setForeground(Color.BLUE);
        label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        label.setFont(labelFont);
        // name is used so event handler will know which one was clicked
        label.setName(labelKey);
        // if label clicked, the string names are matched in labelClicked() method.
        label.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                JLabel ml = (JLabel) e.getSource();
                labelClicked(ml.getName());
            }

			// change color if mouse over label
            public void mouseEntered(MouseEvent e)
            {
                JLabel ml = (JLabel) e.getSource();
                Font f = ml.getFont();
                // Font is immutable, so the underline is added by building a new font from a copy
                // of the current attributes.
                Map<TextAttribute, Object> attrs = new HashMap<TextAttribute, Object>();
                attrs.putAll(f.getAttributes());
                attrs.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
                ml.setFont(new Font(attrs));
                ml.setForeground(Color.RED);
            }

			// called when mouse part of text exits
            public void mouseExited(MouseEvent e)
            {
                JLabel ml = (JLabel) e.getSource();
                Font f = ml.getFont();
                // remove underline from attrs
                Map<TextAttribute, Object> attrs = new HashMap<TextAttribute, Object>();
                attrs.putAll(f.getAttributes());
                // Removing the attribute restores the original look. It is safe even when no
                // underline was set.
                attrs.remove(TextAttribute.UNDERLINE);
                ml.setFont(new Font(attrs));
                ml.setForeground(Color.BLUE);
            }
        });
        return label;
    } // createOption

	@Override
	public boolean isResizable()
	{
		// Always true, so any setResizable call on this dialog has no effect.
		return true;
	} // isResizable

	// setting checkbox button to show dialog when program starts up
	public void stateChanged(ChangeEvent e)
	{
		// ChangeListener also fires on rollover and press, not just on toggling. Each call stores
		// the current selection, so repeats write the same value.
		JCheckBox cb = (JCheckBox)e.getSource();
		JCards.getUserSettings().setShowWelcome(cb.isSelected());
	} // stateChanged

	/**
	 * labelClicked
	 *
	 * The label names have string values which are obtained
	 * in the mouse listener handler, and in this handler they
	 * are matched with the corresponding code to be executed.
	 */
	private void labelClicked(String labelName)
	{
		if (labelName.equals("jcards.open"))
		{
			// The null argument is cast to String to select that overload of openFile.
			jcards.openFile((String)null);
		}
		else if (labelName.equals("jcards.example"))
		{
			jcards.createExampleDB();
		}
		else if (labelName.equals("jcards.tutorial"))
		{
			Action action = jcards.getFrame().getAction(ActionEnum.TUTORIAL);
			// The action is invoked directly with no event. It has to cope with a null
			// ActionEvent.
			action.actionPerformed(null);
		}
		else if (labelName.equals("jcards.help"))
		{
			Action action = jcards.getFrame().getAction(ActionEnum.HELP);
			action.actionPerformed(null);
		}
		else if (labelName.equals("jcards.online.examples"))
		{
			try
			{
				URL url = new URL(ONLINE_EXAMPLES);
				jcards.getFrame().displayURL(url);
			}
			catch (MalformedURLException mfex)
			{
				Logger.getLogger(WelcomeDialog.class.getName());
			}
		}
		// Runs after every branch, so the dialog closes once any option has been clicked,
		// including unmatched names.
		dispose();
	} // labelClicked
} // WelcomeDialog
