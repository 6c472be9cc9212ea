package nrs.jcards.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import nrs.jcards.Cards;
import nrs.jcards.DBDef;
import nrs.jcards.JCards;
import nrs.jcards.UserSettings;
import nrs.jcards.fields.CalculatedFieldDef;
import nrs.jcards.fields.CategoryFieldDef;
import nrs.jcards.fields.CounterFieldDef;
import nrs.jcards.fields.DateFieldDef;
import nrs.jcards.fields.FieldDef;
import nrs.jcards.fields.FieldType;
import nrs.jcards.fields.ImageFieldDef;
import nrs.jcards.fields.MemoFieldDef;
import nrs.jcards.fields.NumberFieldDef;
import nrs.jcards.gui.action.OKAction;
import nrs.jcards.gui.action.OKActionI;
import nrs.jcards.gui.dialog.DBDialog;
import nrs.util.PostfixCalculator;

/**
 * Form for defining a new field or changing an existing one: name, type, mandatory, default and
 * the options of the chosen type. OK checks the form and adds the field to DBDef or replaces the
 * old definition, whose card values Cards then converts.
 */
public class EditFieldPanel extends JPanel implements OKActionI {

    private static final Logger log = Logger.getLogger(EditFieldPanel.class.getName());

    private DBDialog dbDialog;
    private Cards cards;
    /** Position of the field being edited, -1 for a new field. */
    private int fieldIndex;
    private GridBagConstraints gbc = new GridBagConstraints();
    /** The label of each row, keyed by the row's component, so both show or hide together. */
    private Map<JComponent, JLabel> rows = new HashMap<>();
    private JTextField nameTF = new JTextField(15);
    private JComboBox typeCB = new JComboBox();
    private JCheckBox mandatoryCB = new JCheckBox();
    private JCardsLabel defaultLabel;
    private JTextField defaultTF = new JTextField(15);
    private JComboBox categoryCB = new JComboBox();
    private JComboBox counterCB = new JComboBox();
    private JComboBox dateFormatCB = new JComboBox(UserSettings.DATE_FORMATS);
    private JCheckBox useTodayCB = new JCheckBox();
    private JComboBox numTypeCB = new JComboBox(NumberFieldDef.NUMBER_TYPE.values());
    private JSpinner decimalSpinner = new JSpinner(new SpinnerNumberModel(3, 0, 15, 1));
    private JSpinner memoLinesSpinner = new JSpinner(new SpinnerNumberModel(3, 1, 50, 1));
    private JCheckBox htmlCB = new JCheckBox();
    private JCheckBox storeInDBCB = new JCheckBox();
    private JPanel resizePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    private JCheckBox resizeCB = new JCheckBox();
    private JSpinner widthSpinner = new JSpinner(new SpinnerNumberModel(200, 1, 10000, 10));
    private JSpinner heightSpinner = new JSpinner(new SpinnerNumberModel(200, 1, 10000, 10));
    private JCheckBox aspectCB = new JCheckBox();
    private JCheckBox autoFoldCB = new JCheckBox();

    /**
     * Creates the form for a field.
     * @param dbDialog The <code>DBDialog</code> showing this panel; its owner is the main window
     * @param fieldIndex Position of the field to edit, or -1 for a new field
     * @param cards The cards of the database, whose values follow a changed field through DBDef
     */
    public EditFieldPanel(DBDialog dbDialog, int fieldIndex, Cards cards) {
        log.entering("EditFieldPanel", "EditFieldPanel", fieldIndex);
        this.dbDialog = dbDialog;
        this.fieldIndex = fieldIndex;
        this.cards = cards;
        DBDef dbdef = DBDef.getInstance();
        // Null when a new field is being defined.
        FieldDef fd = (fieldIndex > -1) ? dbdef.getFieldDef(fieldIndex) : null;

        setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                JCards.getLabelString(fd == null ? "add.field" : "edit.field"), TitledBorder.CENTER, TitledBorder.TOP));
        setLayout(new GridBagLayout());
        gbc.anchor = GridBagConstraints.WEST;

        // A new field may take any listed type (Category and List only once a category exists,
        // Counter once a counter exists, Calculated once a number field exists); an existing one
        // keeps its type or becomes String or Memo, the types every value converts to.
        for (FieldType type : FieldType.values()) {
            boolean offered;
            if (fd != null) {
                offered = type == fd.getType() || type == FieldType.STRING || type == FieldType.MEMO;
            } else if (type == FieldType.CATEGORY || type == FieldType.LIST) {
                offered = dbdef.areCategoriesDefined();
            } else if (type == FieldType.COUNTER) {
                offered = dbdef.areCountersDefined();
            } else if (type == FieldType.CALCULATED) {
                offered = dbdef.areCalculationsAllowed();
            } else {
                offered = true;
            }
            // Types not meant for the field list are never offered.
            if (offered && type.isShowInFieldList()) {
                typeCB.addItem(type);
            }
        }
        typeCB.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                    boolean cellHasFocus) {
                // The box holds FieldType values but shows their names.
                return super.getListCellRendererComponent(list, value == null ? null : ((FieldType) value).getName(),
                        index, isSelected, cellHasFocus);
            }
        });
        typeCB.setToolTipText(JCards.getButtonString("type.tt"));
        numTypeCB.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                    boolean cellHasFocus) {
                // The label key is the number type in lower case, e.g. INTEGER reads the label
                // "integer".
                return super.getListCellRendererComponent(list, value == null ? null
                        : JCards.getLabelString(value.toString().toLowerCase()), index, isSelected, cellHasFocus);
            }
        });
        for (String catName : dbdef.getCategories().keySet()) {
            categoryCB.addItem(catName);
        }
        for (String counterName : dbdef.getCounters().keySet()) {
            counterCB.addItem(counterName);
        }
        // Nothing is chosen until the user picks a category or counter.
        categoryCB.setSelectedIndex(-1);
        counterCB.setSelectedIndex(-1);
        dateFormatCB.setEditable(true);
        dateFormatCB.setToolTipText(JCards.getLabelString("date.format.tt"));
        htmlCB.setToolTipText(JCards.getLabelString("memo.display.as.html.tt"));
        autoFoldCB.setToolTipText(JCards.getLabelString("auto.fold.tt"));
        resizePanel.add(resizeCB);
        resizePanel.add(widthSpinner);
        resizePanel.add(heightSpinner);

        addRow("name", nameTF);
        addRow("type", typeCB);
        addRow("mandatory", mandatoryCB);
        defaultLabel = addRow("default", defaultTF);
        addRow("category", categoryCB);
        addRow("counter", counterCB);
        addRow("date.format", dateFormatCB);
        addRow("use.today", useTodayCB);
        addRow("num.type", numTypeCB);
        addRow("decimal.places", decimalSpinner);
        addRow("memo.lines", memoLinesSpinner);
        addRow("memo.display.as.html", htmlCB);
        addRow("image.store.in.db", storeInDBCB);
        // The label's mnemonic goes to the check box, while the whole panel with its spinners
        // shows or hides as one row.
        addRow("image.resize", resizeCB, resizePanel);
        addRow("image.aspect", aspectCB);
        addRow("auto.fold", autoFoldCB);

        JButton okButton = new JButton(new OKAction(this));
        gbc.gridwidth = 1;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(20, 10, 10, 10);
        // The dialog's owner must be the main window, or this cast fails.
        add(new HelpLabel((JCardsFrame) dbDialog.getOwner(), "fields"), gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.NORTH;
        add(okButton, gbc);
        // Enter in any box of the form presses OK.
        dbDialog.getRootPane().setDefaultButton(okButton);

        // The form is filled before the listeners are added, so filling it neither reruns
        // showOptions nor resets the field's decimal places to its number type's own.
        if (fd != null) {
            showField(fd);
        }
        // The first field must stay mandatory (DBDef makes the first field added mandatory).
        if (fieldIndex == 0 || (fd == null && dbdef.getNumberOfFields() == 0)) {
            mandatoryCB.setSelected(true);
            mandatoryCB.setEnabled(false);
        }
        typeCB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showOptions();
            }
        });
        numTypeCB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Each number type starts with its own decimal places, e.g. 2 for currency.
                NumberFieldDef sample = new NumberFieldDef("");
                sample.setNumType((NumberFieldDef.NUMBER_TYPE) numTypeCB.getSelectedItem());
                decimalSpinner.setValue(sample.getDecimalPlaces());
                decimalSpinner.setEnabled(sample.getNumType() != NumberFieldDef.NUMBER_TYPE.INTEGER);
            }
        });
        // Runs once here for the type selected, whether picked by showField or the box's first
        // item.
        showOptions();
        log.exiting("EditFieldPanel", "EditFieldPanel");
    }

    /**
     * Adds a row of a bold label, from the labels bundle, and its component.
     */
    private JCardsLabel addRow(String labelKey, JComponent comp) {
        return addRow(labelKey, comp, comp);
    }

    /**
     * Adds a row whose label gives its mnemonic to labelFor, a part of the row's component.
     */
    private JCardsLabel addRow(String labelKey, JComponent labelFor, JComponent comp) {
        JCardsLabel label = new JCardsLabel(labelKey);
        label.setLabelFor(labelFor);
        label.setFont(UIManager.getFont("Label.font").deriveFont(Font.BOLD));
        gbc.gridwidth = 1;
        gbc.weightx = 0.0;
        gbc.insets = new Insets(10, 10, 0, 10);
        add(label, gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1.0;
        gbc.insets = new Insets(10, 0, 0, 10);
        add(comp, gbc);
        rows.put(comp, label);
        return label;
    }

    /**
     * Fills the form from an existing field.
     */
    private void showField(FieldDef fd) {
        nameTF.setText(fd.getName());
        typeCB.setSelectedItem(fd.getType());
        mandatoryCB.setSelected(fd.isMandatory());
        defaultTF.setText(fd.getCalculation());
        if (fd instanceof CategoryFieldDef) {
            categoryCB.setSelectedItem(((CategoryFieldDef) fd).getCategory());
        }
        if (fd instanceof CounterFieldDef) {
            counterCB.setSelectedItem(((CounterFieldDef) fd).getCounter());
        }
        if (fd instanceof NumberFieldDef) {
            NumberFieldDef nfd = (NumberFieldDef) fd;
            numTypeCB.setSelectedItem(nfd.getNumType());
            decimalSpinner.setValue(nfd.getDecimalPlaces());
            decimalSpinner.setEnabled(nfd.getNumType() != NumberFieldDef.NUMBER_TYPE.INTEGER);
        }
        if (fd instanceof DateFieldDef) {
            dateFormatCB.setSelectedItem(((DateFieldDef) fd).getDateFormat());
            useTodayCB.setSelected(((DateFieldDef) fd).isDatePrepopulated());
        }
        if (fd instanceof MemoFieldDef) {
            MemoFieldDef mfd = (MemoFieldDef) fd;
            memoLinesSpinner.setValue(mfd.getMemoLines());
            htmlCB.setSelected(mfd.isDisplayAsHTML());
            autoFoldCB.setSelected(mfd.isAutoFold());
        }
        if (fd instanceof ImageFieldDef) {
            ImageFieldDef ifd = (ImageFieldDef) fd;
            storeInDBCB.setSelected(ifd.isStoreInDB());
            Dimension dim = ifd.getResizeDimension();
            // Without a kept size the check box is off and the spinners keep their starting size.
            resizeCB.setSelected(dim != null);
            if (dim != null) {
                widthSpinner.setValue(dim.width);
                heightSpinner.setValue(dim.height);
            }
            aspectCB.setSelected(ifd.isMaintainAspectRatio());
            autoFoldCB.setSelected(ifd.isAutoFold());
        }
    }

    /**
     * Shows the rows of the options of the chosen type and hides the others.
     */
    private void showOptions() {
        FieldType type = (FieldType) typeCB.getSelectedItem();
        // A throwaway definition of the chosen type decides the rows by its class, so a type whose
        // definition extends another also shows that type's rows.
        FieldDef fd = FieldDef.createFieldDef("", type);
        // A counter field takes no default, so its default row is hidden.
        showRow(defaultTF, type != FieldType.COUNTER);
        // A calculated field keeps its formula where other fields keep their default.
        defaultLabel.setText(type == FieldType.CALCULATED ? "calculation" : "default");
        defaultTF.setToolTipText(type == FieldType.CALCULATED ? JCards.getMessage("enter.calc") : null);
        showRow(categoryCB, fd instanceof CategoryFieldDef);
        showRow(counterCB, fd instanceof CounterFieldDef);
        showRow(dateFormatCB, fd instanceof DateFieldDef);
        showRow(useTodayCB, fd instanceof DateFieldDef);
        showRow(numTypeCB, fd instanceof NumberFieldDef);
        showRow(decimalSpinner, fd instanceof NumberFieldDef);
        showRow(memoLinesSpinner, fd instanceof MemoFieldDef);
        showRow(htmlCB, fd instanceof MemoFieldDef);
        showRow(storeInDBCB, fd instanceof ImageFieldDef);
        showRow(resizePanel, fd instanceof ImageFieldDef);
        showRow(aspectCB, fd instanceof ImageFieldDef);
        showRow(autoFoldCB, fd instanceof MemoFieldDef || fd instanceof ImageFieldDef);
        revalidate();
        repaint();
    }

    private void showRow(JComponent comp, boolean show) {
        comp.setVisible(show);
        // Every component shown or hidden must have been added with addRow, or there is no label
        // and this throws.
        rows.get(comp).setVisible(show);
    }

    /**
     * Requests focus for the field name.
     */
    public void focusFieldName() {
        nameTF.requestFocus();
    }

    /**
     * Checks the form, then adds the new field or replaces the edited one. Each failed check
     * shows its message and returns without a change.
     */
    @Override
    public void okClicked() {
        log.entering("EditFieldPanel", "okClicked");
        DBDef dbdef = DBDef.getInstance();
        FieldDef oldFD = (fieldIndex > -1) ? dbdef.getFieldDef(fieldIndex) : null;
        // Name and default are trimmed, so a name of spaces only counts as empty.
        String name = nameTF.getText().trim();
        FieldType type = (FieldType) typeCB.getSelectedItem();
        String defaultValue = defaultTF.getText().trim();

        if (name.length() == 0) {
            error("field.name.null", nameTF);
            return;
        }
        FieldDef sameName = dbdef.getFieldDef(name);
        // A name already in use is allowed only for the field being edited.
        if (sameName != null && sameName != oldFD) {
            error("not.unique", nameTF);
            return;
        }
        // A renamed field that a calculation uses is refused; calcName is the field whose
        // calculation uses it.
        String calcName = (oldFD == null || name.equals(oldFD.getName())) ? null : dbdef.isPartOfCalculation(oldFD);
        if (calcName != null) {
            error("field.in.calc", nameTF, calcName);
            return;
        }
        // A boolean field is never first.
        if (type == FieldType.BOOLEAN && (fieldIndex == 0 || (oldFD == null && dbdef.getNumberOfFields() == 0))) {
            JOptionPane.showMessageDialog(dbDialog, JCards.getMessage("cannot.create.msg"),
                    JCards.getMessage("cannot.create.field"), JOptionPane.ERROR_MESSAGE);
            typeCB.requestFocus();
            return;
        }

        // The form builds a new definition; the old one stays in DBDef until replaceFieldDef
        // below.
        FieldDef fd = FieldDef.createFieldDef(name, type);
        fd.setMandatory(mandatoryCB.isSelected());
        if (fd instanceof CategoryFieldDef) {
            if (categoryCB.getSelectedItem() == null) {
                error("null.category", categoryCB);
                return;
            }
            ((CategoryFieldDef) fd).setCategory(categoryCB.getSelectedItem().toString());
        }
        if (fd instanceof CounterFieldDef) {
            if (counterCB.getSelectedItem() == null) {
                error("null.counter", counterCB);
                return;
            }
            ((CounterFieldDef) fd).setCounter(counterCB.getSelectedItem().toString());
        }
        if (fd instanceof NumberFieldDef) {
            NumberFieldDef nfd = (NumberFieldDef) fd;
            nfd.setNumType((NumberFieldDef.NUMBER_TYPE) numTypeCB.getSelectedItem());
            // The spinners hold int models, so their values are Integers.
            nfd.setDecimalPlaces((Integer) decimalSpinner.getValue());
        }
        if (fd instanceof DateFieldDef) {
            DateFieldDef dfd = (DateFieldDef) fd;
            Object format = dateFormatCB.getSelectedItem();
            // setDateFormat returns false for a format it cannot use; an empty box passes null.
            if (!dfd.setDateFormat(format == null ? null : format.toString().trim())) {
                error("invalid.date.format", dateFormatCB);
                return;
            }
            dfd.setDatePrepopulated(useTodayCB.isSelected());
        }
        if (fd instanceof MemoFieldDef) {
            MemoFieldDef mfd = (MemoFieldDef) fd;
            mfd.setMemoLines((Integer) memoLinesSpinner.getValue());
            mfd.setDisplayAsHTML(htmlCB.isSelected());
            mfd.setAutoFold(autoFoldCB.isSelected());
        }
        if (fd instanceof ImageFieldDef) {
            ImageFieldDef ifd = (ImageFieldDef) fd;
            ifd.setStoreInDB(storeInDBCB.isSelected());
            // Left unchecked, the field keeps no resize size at all.
            if (resizeCB.isSelected()) {
                ifd.setResizeDimension(new Dimension((Integer) widthSpinner.getValue(),
                        (Integer) heightSpinner.getValue()));
            }
            ifd.setMaintainAspectRatio(aspectCB.isSelected());
            ifd.setAutoFold(autoFoldCB.isSelected());
        }
        if (fd instanceof CalculatedFieldDef) {
            if (defaultValue.length() == 0) {
                error("no.calc", defaultTF);
                return;
            }
            ((CalculatedFieldDef) fd).setCalculation(defaultValue);
            if (!isCalculationValid(fd)) {
                return;
            }
        } else if (defaultValue.length() > 0 && type != FieldType.COUNTER && !fd.setDefaultValue(defaultValue)) {
            error("incorrect.default", defaultTF);
            return;
        }

        if (oldFD == null) {
            // FieldsPanel selects the added field, which opens its own form in place of this one.
            dbdef.addFieldDef(fd);
        } else {
            // An image field no longer kept in the file keeps no references to images in it.
            if (fd instanceof ImageFieldDef && !((ImageFieldDef) fd).isStoreInDB()) {
                // Done before the replace, while the cards still hold the values under the old
                // name.
                cards.removeImageDBFileRefs(oldFD.getName());
            }
            // DBDef tells the cards of the new definition and they convert the field's values.
            dbdef.replaceFieldDef(fieldIndex, fd);
            JOptionPane.showMessageDialog(dbDialog, JCards.getMessage("field.updated"), JCards.getMessage("saved"),
                    JOptionPane.INFORMATION_MESSAGE);
        }
        log.exiting("EditFieldPanel", "okClicked");
    }

    /**
     * Checks that each quoted name is a number, counter or calculated field and each other token
     * is known to the calculator, then works the calculation out with 1 in every such field. A
     * failed check shows its message.
     */
    private boolean isCalculationValid(FieldDef fd) {
        DBDef dbdef = DBDef.getInstance();
        Map<String, Object> values = new HashMap<>();
        // Every number field counts as 1.0, e.g. "'Price' 'Copies' *" works out to 1.0.
        for (String fieldName : dbdef.getFieldNames()) {
            if (dbdef.getFieldDef(fieldName) instanceof NumberFieldDef) {
                values.put(fieldName, Double.valueOf(1.0));
            }
        }
        // A quoted name is group 1, quotes removed; anything else is one token between spaces.
        // "'Unit price' 2 *" gives the name Unit price, then 2 and *.
        Matcher token = Pattern.compile("'([^']*)'|\\S+").matcher(fd.getCalculation());
        while (token.find()) {
            String name = token.group(1);
            if (name != null && !values.containsKey(name)) {
                // A name that is no field is told apart from a field that is not a number.
                error(dbdef.getFieldDef(name) == null ? "field.no.exist" : "field.no.num", defaultTF, name);
                return false;
            } else if (name == null && !isCalculatorToken(token.group())) {
                error("field.unknown", defaultTF, token.group());
                return false;
            }
        }
        try {
            // Any RuntimeException while working it out counts as an incorrect calculation, e.g.
            // an operator short of operands.
            dbdef.updateCalculation(fd, values);
            return true;
        } catch (RuntimeException ex) {
            log.fine("Incorrect calculation " + fd.getCalculation() + ": " + ex);
            error("incorrect.calc", defaultTF);
            return false;
        }
    }

    /**
     * True when the calculator takes the token as a number, operand, constant or function.
     */
    private static boolean isCalculatorToken(String token) {
        try {
            // Double.valueOf also takes forms such as "1.5e3", "NaN" and "Infinity".
            Double.valueOf(token);
            return true;
        } catch (NumberFormatException ex) {
            return PostfixCalculator.isOperand(token) || PostfixCalculator.isConstant(token)
                    || PostfixCalculator.isMathFunction(token);
        }
    }

    private void error(String msgKey, JComponent focus, Object... args) {
        JOptionPane.showMessageDialog(dbDialog, JCards.getFormattedMessage(msgKey, args), JCards.getMessage("error"),
                JOptionPane.ERROR_MESSAGE);
        // Focus goes to the box to correct.
        focus.requestFocus();
    }
}
