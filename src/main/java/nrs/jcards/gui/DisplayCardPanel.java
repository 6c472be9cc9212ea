package nrs.jcards.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import nrs.jcards.Card;
import nrs.jcards.Counter;
import nrs.jcards.DBDef;
import nrs.jcards.JCards;
import nrs.jcards.fields.CounterFieldDef;
import nrs.jcards.fields.FieldDef;
import nrs.jcards.fields.FieldType;
import nrs.jcards.gui.dialog.CardDialog;

/**
 * This panel displays an individual card, using the definition from the
 * database. It would normally be included within a CardDialog class.
 * 
 * 
 */
public class DisplayCardPanel extends JPanel
{
    private static final Logger log =
            Logger.getLogger(DisplayCardPanel.class.getName());

    private CardDialog cardDialog = null;
    
    // The original card, if any.
    private Card originalCard;
    
    // A map linking fields to components.
    private Map<String, JComponent> entries = null;

    // Whether this card is new, or it has to be displayed.
    private boolean newCard;

    // Whether we need to edit the card.
    private boolean editCard;

    // Whether the card shown is a copy of another one.
    private boolean copyCard;

    // The DBDef class.
    private DBDef def = null;
    
    private Font componentFont, optionalLabelFont, mandatoryLabelFont;

    /**
     * The panel starts with a placeholder label, and its fonts come from the look and feel's label
     * font. Bold marks mandatory fields and plain marks optional ones.
     */
    public DisplayCardPanel(CardDialog cardDialog, boolean newCard,
            boolean editCard)
    {
        this.cardDialog = cardDialog;
        this.newCard = newCard;
        this.editCard = editCard;
        // Just so there's something here, for the layout manager.
        add(new JLabel("NO SELECTION"));
        componentFont = UIManager.getFont("Label.font");
        optionalLabelFont = componentFont.deriveFont(Font.PLAIN);
        mandatoryLabelFont = componentFont.deriveFont(Font.BOLD);
        
        def = DBDef.getInstance();
        
        setBackground(Color.white);
    }

    /**
     * Displays the specified card, whether it's new, or to be edited or viewed.
     * @param card The Card object to display
     * @param jcardsFrame a reference to the parent frame, passed on to the
     *          field components.
     * @param cDialog The dialog (edit or view) holding this component.
     * @param copyCard Create a new document copying the fields of the given
     *                  one, instead of displaying the given card.
     */
    public void display(Card card, JCardsFrame jcardsFrame, CardDialog cDialog, 
            boolean copyCard)
    {
        log.entering("DisplayCardPanel", "display");
        
        originalCard = card;
        this.copyCard = copyCard;
        
        // Tells whether we need to print the field labels or not.
        boolean displayFieldLabels = def.displayFieldNames();
            
        // A hidden panel is not rebuilt, but originalCard is already replaced above, so a later
        // setValues reads from the new card.
        if (!isVisible())
            return;

        int numberOfFields = def.getNumberOfFields();
        // The map is rebuilt on every display, so getEntries only ever returns the components of
        // the last card shown.
        entries = new HashMap<String, JComponent>(numberOfFields);
        removeAll();
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        JPanel fieldPanel = new JPanel(gbl);
        fieldPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        gbc.insets = new Insets(2, 2, 2, 2);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.weightx = 0D;
        gbc.weighty = 0D;
        for (int i = 0; i < numberOfFields; i++)
        {
            FieldDef fd = def.getFieldDef(i);
            // A field is displayed only if:
            // - this is a new card: we are adding a new card, and it is 
            //      empty.
            // - the field contains some data.
            // - we are editing the card.
            if (newCard || card.getValue(fd.getName()) != null
                ||  editCard)
            {
                // Obtain the component corresponding to the field.
                JComponent c = fd.getGUIComponent(newCard, editCard, copyCard, 
                        jcardsFrame);
                // Show the field label only if requested by the user or if we
                // are editing, unless it is a folded component.
                if ((displayFieldLabels || editCard) && 
                    !(c instanceof FoldComponent))
                {
                    gbc.gridwidth = 1;
                    gbc.fill = GridBagConstraints.NONE;
                    gbc.weightx = 0;
                    gbc.anchor = GridBagConstraints.NORTHWEST;
                    String lname = fd.getName();
                    if (def.displayColons())
                        lname += ":";
                    JLabel l = new JLabel(lname);
                    // If the field is mandatory, always print it in bold face.
                    if (fd.isMandatory())
                        l.setFont(mandatoryLabelFont);
                    else
                        l.setFont(optionalLabelFont);
                    fieldPanel.add(l, gbc);
                }
                // A mandatory FoldComponent takes the bold label font because it never gets a
                // separate label. Every other component uses the plain component font.
                if (c instanceof FoldComponent && fd.isMandatory())
                {
                    c.setFont(mandatoryLabelFont);
                }
                else
                    c.setFont(componentFont);
                addComponent(fieldPanel, c);
                // In case we're dealing with a field managed by an underlying
                // Look and Feel, obtain the internal text field associated to
                // it, and use it to create the GUI fields - this allows us to 
                // manage the data without resorting to the lower controls
                c = getNamedGUIComponent(fd.getName(), c);
                    
                entries.put(fd.getName(), c);
            }
        }

        // Set values for all the displayed fields.
        setValues(false);
        
        // Fill the remaining space with an empty label.
        JLabel l = new JLabel();
        // A fresh constraints object with REMAINDER width and weight 1 makes this empty label take
        // all spare space. That keeps the fields packed at the top left.
        gbc = new GridBagConstraints();
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1D;
        gbc.weighty = 1D;
        fieldPanel.add(l, gbc);
        // Finally, create the scrollpane for the card in order
        // to allow vertical scrolling should the card be too large to fit on
        // the screen.
        JScrollPane scroll = new JScrollPane(fieldPanel);
        // The layout becomes BorderLayout here, after removeAll, replacing the panel's default
        // layout used for the initial placeholder label.
        setLayout(new BorderLayout());
        add(scroll, BorderLayout.CENTER);
        validate();
        log.exiting("DisplayCardPanel", "display");
    }

    /**
     * Returns the component with the specified name. This seems a dummy
     * invocation, but it isn't, because some look and feels add a level
     * not necessary and potentially harmful - while the setName() method has
     * been invoked on the top component with the field name, getName() of this
     * top component may return null. So we have to extract the top component 
     * by name, then extract all its children - if any - and find the right
     * child.
     * @param fieldName the name of the field, which corresponds to the field
     *  the needed component is processing.
     * @param c the top level component. If it's the right one, return it; but
     *  if it isn't, we have to create a new recursion over its children to 
     *  find the right one. 
     * @return the component with the right name, or the last component
     *  examined (null if there was none) if we cannot find the right one.
     */
    private JComponent getNamedGUIComponent(String fieldName, JComponent c)
    {
        // When the search fails this returns the last JComponent examined, not null, and it
        // returns null only when c has no JComponent children.
        JComponent jcomp = null;
        if (fieldName.equals(c.getName()))
        {
            jcomp = c;
        }
        else
        {
            // Obtain the list of components of this component.
            for (Component comp: c.getComponents())
            {
                // Is it a Swing component?
                if (comp instanceof JComponent)
                {
                    jcomp = (JComponent)comp;
                    // Is it the right one?
                    if (fieldName.equals(jcomp.getName()))
                        return jcomp;
                    // Does it have children?
                    if (jcomp.getComponentCount() > 0)
                    {
                        // The search descends only into the first child that has children of its
                        // own, then stops. Later siblings are never examined.
                        jcomp = getNamedGUIComponent(fieldName, jcomp);
                        break;
                    }
                }
            }
        }
        return jcomp;
    }

    /**
     * Assigns the values of the selected card (if any) to all the display
     * components.
     * @param reset not used.
     */
    public void setValues(boolean reset)
    {
        log.entering("DisplayCardPanel", "setValues", reset);
        for (int i = 0; i < def.getNumberOfFields(); i++)
        {
            FieldDef fd = def.getFieldDef(i);
            JComponent comp = entries.get(fd.getName());
            if (comp != null)
            {
                // If the card is currently selected, use it to retrieve the
                // field value. Otherwise, use null to reset the component.
                Object value = originalCard == null ? null :
                        originalCard.getValue(fd.getName());
                // A CounterFieldDef field gets its value only when we are
                // viewing neither a new nor a copied card.
                if (fd instanceof CounterFieldDef)
                {
                    // A counter is not given a value on a new or copied card, so the value its
                    // component got when it was created stays in place.
                    if (!newCard && !copyCard)
                        fd.setGUIValue(comp, value, editCard, newCard);
                }
                else
                    fd.setGUIValue(comp, value, editCard, newCard);
            }
        }
        log.exiting("DisplayCardPanel", "setValues");
    }

    /**
     * Utility method to add a component (c) to a GridBagLayout (p).
     */
    private void addComponent(JPanel p, JComponent c)
    {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 1;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        // A FoldComponent fills both directions, other components only
        // the horizontal one.
        gbc.fill = (c instanceof FoldComponent) ? GridBagConstraints.BOTH
            : GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(2, 2, 2, 2);
        p.add(c, gbc);
    }

    /**
     * Updates the calculations of all CalculatedFieldDef fields. Each field
     * will consist of an expression whose variables are numeric field names
     */
    public void updateCalculations()
    {
        log.entering("DisplayCardPanel", "updateCalculations");
        // Fill in a Map with all the numeric fields (number, counter,
        // calculated)
        Map<String, Object> values = new HashMap<String, Object>(entries.size());
        // For each "plain" component, retrieve the text from the UI.
        for (int i = 0; i < def.getNumberOfFields(); i++)
        {
            FieldDef fd = def.getFieldDef(i);
            switch (fd.getType())
            {
            case NUMBER:
            case COUNTER:
                JTextComponent tcomp = (JTextComponent) entries.get(fd
                    .getName());
                String text = tcomp.getText();
                Object value = fd.parseValue(text);
                // Blank text parses to null and is kept as a null value. Only non-blank text that
                // fails to parse counts as an error.
                if (value == null && text.trim().length() > 0)
                {
                    JOptionPane.showMessageDialog(cardDialog,
                        JCards.getFormattedMessage(
                            "incorrect.value.double", fd.getName()),
                            JCards.getMessage("error"),
                            JOptionPane.ERROR_MESSAGE);
                    tcomp.requestFocus();
                    return;
                }
                values.put(fd.getName(), value);
                break;
            case CALCULATED:
                CalculatedLabel calcLabel = (CalculatedLabel) entries.get(fd
                    .getName());
                // Calculated fields add their current value, so a formula can refer to another
                // calculated field as it stood before this pass.
                values.put(fd.getName(), calcLabel.getValue());
                break;
            default:
            }
        }
        // Now create all the calculations.
        for (int i = 0; i < def.getNumberOfFields(); i++)
        {
            FieldDef fd = def.getFieldDef(i);
            if (fd.getType() == FieldType.CALCULATED)
            {
                CalculatedLabel calcLabel = (CalculatedLabel) entries.get(fd
                    .getName());
                assert calcLabel != null : "DisplayCardPanel.updateCalculations: Cannot get calcLabel for "
                    + fd.getName();
                try
                {
                    double result = def.updateCalculation(fd, values);
                    fd.setGUIValue(calcLabel, result, editCard, newCard);
                }
                catch (IllegalArgumentException iex)
                {
                    calcLabel.setText(JCards.getMessage("error").toUpperCase());
                    JOptionPane.showMessageDialog(cardDialog,
                        iex.getMessage(), JCards.getMessage("error"),
                        JOptionPane.ERROR_MESSAGE);
                }
            }
        }
        log.exiting("DisplayCardPanel", "updateCalculations");
    }

    /**
     * Sometimes, the user may decide to abort an edit/new operation; we need to
     * roll back any changes done to the counters, so we can reuse them again.
     */
    public void rollbackCounters()
    {
        log.entering("DisplayCardPanel", "rollbackCounters");
        // Every counter field in the definition is rolled back, whether or not this panel showed
        // it. A counter shared by two fields is rolled back once for each field.
        List<String> fds = def.getFieldNames();
        for (String fieldName: fds)
        {
            FieldDef fd = def.getFieldDef(fieldName);
            if (fd.getType() == FieldType.COUNTER)
            {
                CounterFieldDef cfd = (CounterFieldDef)fd;
                Counter c = def.getCounter(cfd.getCounter());
                c.rollback();
            }
        }
        log.exiting("DisplayCardPanel", "rollbackCounters");
    }
    
    public Map<String, JComponent> getEntries()
    {
    	return entries;
    }
}
