/*
 * Tests drive the database dialog the way a user does and then check the shared DBDef and the
 * cards. Each test opens the dialog through the frame's action, picks a tab, and clicks buttons
 * found by their resource-bundle text. It fills the field form through the components its labels
 * point to and answers the option panes that follow. Some fields, categories, counters and cards
 * are set up directly on def first. setUp must run before openDialog, and openDialog before any
 * helper that reads the dialog field.
 */
package nrs.jcards.gui;

import static nrs.jcards.GuiSupport.button;
import static nrs.jcards.GuiSupport.call;
import static nrs.jcards.GuiSupport.click;
import static nrs.jcards.GuiSupport.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import nrs.jcards.Card;
import nrs.jcards.Counter;
import nrs.jcards.DBDef;
import nrs.jcards.GuiSupport;
import nrs.jcards.JCards;
import nrs.jcards.fields.CalculatedFieldDef;
import nrs.jcards.fields.CategoryFieldDef;
import nrs.jcards.fields.CounterFieldDef;
import nrs.jcards.fields.DateFieldDef;
import nrs.jcards.fields.FieldDef;
import nrs.jcards.fields.FieldType;
import nrs.jcards.fields.ImageFieldDef;
import nrs.jcards.fields.ListFieldDef;
import nrs.jcards.fields.MemoFieldDef;
import nrs.jcards.fields.NumberFieldDef;
import nrs.jcards.gui.action.ActionEnum;
import nrs.jcards.gui.dialog.DBDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Fields, categories and counters defined in the database dialog, as a user does it.
 */
public class EditFieldPanelTest {

    /**
     * Set by setUp for each test; openDialog reaches the frame's actions through it, and card adds
     * cards to its collection.
     */
    private JCards jcards;
    /**
     * Null until openDialog runs; tab, select, add and delete all search inside it.
     */
    private DBDialog dialog;
    /**
     * Fetched when the test instance is built, before setUp runs; tests both change and check
     * their data through this one reference.
     */
    private DBDef def = DBDef.getInstance();

    /**
     * newHome is called before start, so the application is started only after the new home is set
     * up.
     */
    @Before
    public void setUp() throws Exception {
        GuiSupport.newHome();
        jcards = GuiSupport.start();
    }

    /**
     * Closes every window left open, including a dialog a failed test did not close.
     */
    @After
    public void tearDown() {
        GuiSupport.closeAll();
    }

    /**
     * The action is fired through later rather than onEdt, and the dialog is then found by
     * waitForWindow. The test thread therefore does not wait on the action call itself.
     */
    private void openDialog() {
        GuiSupport.later(() -> jcards.getFrame().getAction(ActionEnum.DB_DIALOG).actionPerformed(null));
        dialog = GuiSupport.waitForWindow(DBDialog.class, null);
    }

    /**
     * Polls up to 100 times with sleep(50) between tries and returns the first showing component
     * of the type. When none appears, it fails with an AssertionError such as "No EditFieldPanel".
     */
    private <T extends JComponent> T waitFor(Container root, Class<T> type) {
        for (int i = 0; i < 100; i++) {
            T found = call(() -> GuiSupport.find(root, type, c -> c.isShowing()));
            if (found != null) {
                return found;
            }
            GuiSupport.sleep(50);
        }
        throw new AssertionError("No " + type.getSimpleName());
    }

    /**
     * Index 0 is the fields tab, 1 the categories tab and 2 the counters tab, as the tests below
     * use them.
     */
    private void tab(int index) {
        onEdt(() -> GuiSupport.find(dialog, JTabbedPane.class, null).setSelectedIndex(index));
    }

    /** Selects a row of the list of the open tab, as a click on it does. */
    private void select(String value) {
        // Only a showing list is searched, so the list of the selected tab is the one changed;
        // true also scrolls to the row.
        onEdt(() -> GuiSupport.find(dialog, JList.class, l -> l.isShowing()).setSelectedValue(value, true));
    }

    /** Clicks Add in the fields tab and returns the new field's form. */
    private EditFieldPanel add() {
        // The Add button is found by its localised text, and the form that appears is waited for.
        click(button(dialog, JCards.getButtonString("add")));
        return waitFor(dialog, EditFieldPanel.class);
    }

    /** The component a label of the form names. */
    @SuppressWarnings("unchecked")
    private static <T> T comp(Container form, String labelKey) {
        // A label's text is the bundle's label string plus a colon, so "name" matches the label
        // that reads getLabelString("name") + ":".
        String text = JCards.getLabelString(labelKey) + ":";
        JLabel label = call(() -> GuiSupport.find(form, JLabel.class, l -> text.equals(l.getText())));
        assertNotNull(labelKey, label);
        // The cast is unchecked, so a wrong guess of the type only fails at the caller's own cast.
        return (T) label.getLabelFor();
    }

    /** Fills name, type and default (when given) and the options given as label key, value. */
    private void fill(EditFieldPanel form, String name, FieldType type, Object... options) {
        // Everything runs in one onEdt call. Name and type are set first, and the options are
        // looked up only after the type is chosen.
        onEdt(() -> {
            ((JTextField) comp(form, "name")).setText(name);
            ((JComboBox<?>) comp(form, "type")).setSelectedItem(type);
            // Options come in key/value pairs, so an odd count runs past the array. For example,
            // "num.type", CURRENCY, "default", "5" selects CURRENCY in a combo box at i = 0 and
            // types "5" at i = 2.
            for (int i = 0; i < options.length; i += 2) {
                Object c = comp(form, (String) options[i]);
                Object value = options[i + 1];
                // The setter is chosen by the component's class, and anything not a text, combo or
                // spinner component is taken to be a check box.
                if (c instanceof JTextComponent) {
                    ((JTextComponent) c).setText((String) value);
                } else if (c instanceof JComboBox) {
                    ((JComboBox<?>) c).setSelectedItem(value);
                } else if (c instanceof JSpinner) {
                    ((JSpinner) c).setValue(value);
                } else {
                    ((JCheckBox) c).setSelected((Boolean) value);
                }
            }
        });
    }

    /**
     * Clicks the OK of the form itself, not of the dialog.
     */
    private void ok(EditFieldPanel form) {
        click(button(form, JCards.getButtonString("ok")));
    }

    /** Adds a field through a new form. */
    private void define(String name, FieldType type, Object... options) {
        // No message is answered afterwards, so this helper only fits forms that are expected to
        // be accepted.
        EditFieldPanel form = add();
        fill(form, name, type, options);
        ok(form);
    }

    /** Types into a question box and presses its OK. */
    private void input(String text) {
        // Only the first text field of the pane is filled, and the button is found by the literal
        // text "OK".
        JOptionPane pane = GuiSupport.waitForOptionPane();
        onEdt(() -> GuiSupport.find(pane, JTextField.class, null).setText(text));
        click(button(pane, "OK"));
    }

    /** Clicks Delete in the dialog, says yes, and returns the message that follows, if any. */
    private String delete(boolean message) {
        // The confirmation is answered yes. When message is true, the pane that follows is
        // answered too, and the text answer returns is handed back for comparison.
        click(button(dialog, JCards.getButtonString("delete")));
        GuiSupport.answer(JOptionPane.YES_OPTION);
        return message ? GuiSupport.answer(JOptionPane.OK_OPTION) : null;
    }

    /**
     * Adds the field straight to def, bypassing the dialog, so a test can start from a known set
     * of fields.
     */
    private void addField(FieldDef fd) {
        onEdt(() -> def.addFieldDef(fd));
    }

    /**
     * Values are set before the card is added to the collection, so the card arrives already
     * filled.
     */
    private Card card(Object... nameValues) {
        Card card = new Card();
        for (int i = 0; i < nameValues.length; i += 2) {
            card.setValue((String) nameValues[i], nameValues[i + 1]);
        }
        onEdt(() -> jcards.getCards().addCard(card));
        return card;
    }

    @Test
    public void fieldsOfEveryListedTypeAreAdded() {
        // The category and the counter are made first because the CATEGORY, LIST and COUNTER
        // fields below have to name them.
        openDialog();
        tab(1);
        click(button(dialog, JCards.getButtonString("add")));
        input("Colours");
        EditCategoryPanel ecp = waitFor(dialog, EditCategoryPanel.class);
        for (String item : Arrays.asList("Red", "Green", "Blue")) {
            // Each item is added through the category panel's button and a question box, so the
            // order of the list is the order of the clicks.
            click(button(ecp, JCards.getButtonString("cat.add.tt")));
            input(item);
        }
        assertEquals(Arrays.asList("Red", "Green", "Blue"), def.getCategory("Colours"));
        tab(2);
        click(button(dialog, JCards.getButtonString("add")));
        input("Numbers");
        assertNotNull(def.getCounter("Numbers"));
        tab(0);

        define("Title", FieldType.STRING, "default", "none");
        define("Price", FieldType.NUMBER, "num.type", NumberFieldDef.NUMBER_TYPE.CURRENCY, "default", "5");
        define("Qty", FieldType.NUMBER, "num.type", NumberFieldDef.NUMBER_TYPE.INTEGER, "default", "1");
        define("When", FieldType.DATE, "date.format", "yyyy-MM-dd", "use.today", true);
        define("Done", FieldType.BOOLEAN);
        define("Colour", FieldType.CATEGORY, "category", "Colours", "default", "Green");
        define("Colour list", FieldType.LIST, "category", "Colours");
        define("No", FieldType.COUNTER, "counter", "Numbers");
        define("Notes", FieldType.MEMO, "memo.lines", 5, "memo.display.as.html", true);
        EditFieldPanel form = add();
        fill(form, "Pic", FieldType.IMAGE, "image.store.in.db", true, "image.resize", true);
        // The resize spinner is the second child of the resize check box's parent. Only this first
        // size is set here, so the 200 in the later check is not entered by this test.
        onEdt(() -> ((JSpinner) ((Container) comp(form, "image.resize")).getParent().getComponent(1)).setValue(80));
        ok(form);
        define("Total", FieldType.CALCULATED, "calculation", "'Price' 'Qty' *");

        // Fields keep the order in which they were added.
        assertEquals(Arrays.asList("Title", "Price", "Qty", "When", "Done", "Colour", "Colour list", "No", "Notes",
                "Pic", "Total"), def.getFieldNames());
        assertEquals("none", def.getFieldDef("Title").getDefaultValue());
        NumberFieldDef price = (NumberFieldDef) def.getFieldDef("Price");
        assertEquals(NumberFieldDef.NUMBER_TYPE.CURRENCY, price.getNumType());
        // No decimal places were entered, so the 2 comes from choosing CURRENCY.
        assertEquals(2, price.getDecimalPlaces());
        assertEquals("5", price.getDefaultValue());
        assertEquals(NumberFieldDef.NUMBER_TYPE.INTEGER, ((NumberFieldDef) def.getFieldDef("Qty")).getNumType());
        DateFieldDef when = (DateFieldDef) def.getFieldDef("When");
        assertEquals("yyyy-MM-dd", when.getDateFormat());
        assertTrue(when.isDatePrepopulated());
        assertEquals(FieldType.BOOLEAN, def.getFieldDef("Done").getType());
        assertEquals("Colours", ((CategoryFieldDef) def.getFieldDef("Colour")).getCategory());
        assertEquals("Green", def.getFieldDef("Colour").getDefaultValue());
        assertEquals(FieldType.LIST, def.getFieldDef("Colour list").getType());
        assertEquals("Colours", ((CategoryFieldDef) def.getFieldDef("Colour list")).getCategory());
        assertEquals("Numbers", ((CounterFieldDef) def.getFieldDef("No")).getCounter());
        MemoFieldDef notes = (MemoFieldDef) def.getFieldDef("Notes");
        assertEquals(5, notes.getMemoLines());
        assertTrue(notes.isDisplayAsHTML());
        ImageFieldDef pic = (ImageFieldDef) def.getFieldDef("Pic");
        assertTrue(pic.isStoreInDB());
        assertEquals(new Dimension(80, 200), pic.getResizeDimension());
        assertEquals("'Price' 'Qty' *", ((CalculatedFieldDef) def.getFieldDef("Total")).getCalculation());
        // None of the options set Title as mandatory, yet the field is expected to come out
        // mandatory.
        assertTrue(def.getFieldDef("Title").isMandatory());
    }

    @Test
    public void fieldIsRenamedRetypedMovedAndDeleted() {
        addField(FieldType.STRING.createFieldDef("Title"));
        addField(FieldType.MEMO.createFieldDef("Notes"));
        addField(FieldType.NUMBER.createFieldDef("Price"));
        // Notes holds a value with a line break, which the change of type below turns into a
        // single line.
        Card card = card("Title", "a", "Notes", "one\ntwo");
        openDialog();
        select("Notes");
        EditFieldPanel form = waitFor(dialog, EditFieldPanel.class);
        fill(form, "Remarks", FieldType.STRING);
        ok(form);
        assertEquals(JCards.getMessage("field.updated"), GuiSupport.answer(JOptionPane.OK_OPTION));
        assertEquals(FieldType.STRING, def.getFieldDef("Remarks").getType());
        assertEquals(null, def.getFieldDef("Notes"));
        // Changing MEMO to STRING under a new name carries the value over, with the line break
        // turned into a space: "one\ntwo" becomes "one two".
        assertEquals("one two", card.getValue("Remarks"));

        // Remarks is still selected after the update, so Up moves it from index 1 to index 0.
        click(button(dialog, JCards.getButtonString("field.up.tt")));
        GuiSupport.idle();
        assertEquals(Arrays.asList("Remarks", "Title", "Price"), def.getFieldNames());
        select("Title");
        // Title is now at index 1, and Down moves it to the end.
        click(button(dialog, JCards.getButtonString("field.down.tt")));
        GuiSupport.idle();
        assertEquals(Arrays.asList("Remarks", "Price", "Title"), def.getFieldNames());

        select("Title");
        // No message is expected after a plain delete; the card's value for the deleted field goes
        // with it.
        delete(false);
        GuiSupport.idle();
        assertEquals(Arrays.asList("Remarks", "Price"), def.getFieldNames());
        assertEquals(null, card.getValue("Title"));
    }

    @Test
    public void escapeClosesTheDialogByItsOwnPath() {
        addField(FieldType.STRING.createFieldDef("Title"));
        // The observer count taken before the dialog opens must be the same once Escape has closed
        // it.
        int observers = def.countObservers();
        openDialog();
        select("Title");
        waitFor(dialog, EditFieldPanel.class);
        GuiSupport.pressEscape(dialog);
        assertFalse(dialog.isShowing());
        assertEquals(observers, def.countObservers());
    }

    @Test
    public void imageNoLongerKeptInTheFileLosesItsReferences() {
        ImageFieldDef pic = new ImageFieldDef("Pic");
        pic.setStoreInDB(true);
        addField(pic);
        // A value with the "pic:" form stands for an image kept in the file; a plain path, as on
        // the next card, does not.
        Card kept = card("Pic", "pic:1.png");
        Card path = card("Pic", "/tmp/a.png");
        openDialog();
        select("Pic");
        EditFieldPanel form = waitFor(dialog, EditFieldPanel.class);
        fill(form, "Pic", FieldType.IMAGE, "image.store.in.db", false);
        ok(form);
        assertEquals(JCards.getMessage("field.updated"), GuiSupport.answer(JOptionPane.OK_OPTION));
        // Turning off store-in-DB clears only the reference kept in the file, and the path on the
        // other card is left as it was.
        assertEquals(null, kept.getValue("Pic"));
        assertEquals("/tmp/a.png", path.getValue("Pic"));
    }

    @Test
    public void addedOrChangedCalculationGivesEveryCardItsValue() {
        addField(FieldType.NUMBER.createFieldDef("Price"));
        Card cheap = card("Price", 3.0);
        Card dear = card("Price", 12.5);
        openDialog();
        // Adding the calculation fills the new field on every card: 3.0 × 2 = 6.0 and 12.5 × 2 =
        // 25.0.
        define("Double", FieldType.CALCULATED, "calculation", "'Price' 2 *");
        GuiSupport.idle();
        assertEquals(6.0, cheap.getValue("Double"));
        assertEquals(25.0, dear.getValue("Double"));
        select("Double");
        EditFieldPanel form = waitFor(dialog, EditFieldPanel.class);
        fill(form, "Triple", FieldType.CALCULATED, "calculation", "'Price' 3 *");
        ok(form);
        assertEquals(JCards.getMessage("field.updated"), GuiSupport.answer(JOptionPane.OK_OPTION));
        // Renaming and changing the formula recomputes the values under the new name: 12.5 × 3 =
        // 37.5.
        assertEquals(37.5, dear.getValue("Triple"));
    }

    @Test
    public void fieldInCalculationIsNotDeletedOrRenamed() {
        addField(FieldType.NUMBER.createFieldDef("A"));
        addField(FieldType.NUMBER.createFieldDef("B"));
        CalculatedFieldDef sum = new CalculatedFieldDef("Sum");
        sum.setCalculation("'A' 'B' +");
        addField(sum);
        openDialog();
        select("B");
        // B is used by Sum, so delete is refused with a message naming Sum, and all 3 fields stay.
        assertEquals(JCards.getFormattedMessage("field.in.calc", "Sum"), delete(true));
        assertEquals(3, def.getNumberOfFields());
        // The form for B is still showing, so it is renamed next, which the same rule refuses.
        EditFieldPanel form = waitFor(dialog, EditFieldPanel.class);
        fill(form, "C", FieldType.NUMBER);
        ok(form);
        assertEquals(JCards.getFormattedMessage("field.in.calc", "Sum"), GuiSupport.answer(JOptionPane.OK_OPTION));
        assertEquals(Arrays.asList("A", "B", "Sum"), def.getFieldNames());
    }

    @Test
    public void wrongFormsGiveTheirMessages() {
        openDialog();
        // A new BOOLEAN field from the Add form is refused with cannot.create.msg.
        EditFieldPanel form = add();
        fill(form, "Flag", FieldType.BOOLEAN);
        ok(form);
        assertEquals(JCards.getMessage("cannot.create.msg"), GuiSupport.answer(JOptionPane.OK_OPTION));
        onEdt(() -> {
            def.setCategory("Colours", new ArrayList<>(Arrays.asList("Red")));
            def.addCounter(new Counter("Numbers", 0, 1));
        });
        addField(FieldType.NUMBER.createFieldDef("A"));
        addField(FieldType.STRING.createFieldDef("Title"));
        form = add();
        // Each row holds the name, the type, one option key and value, the expected message key,
        // and any arguments for that message.
        String[][] cases = {
            {"", "STRING", "default", "", "field.name.null"},
            {"A", "STRING", "default", "", "not.unique"},
            {"B", "NUMBER", "default", "abc", "incorrect.default"},
            {"B", "DATE", "date.format", "yyyy-MM-dd qq", "invalid.date.format"},
            {"B", "CATEGORY", "default", "", "null.category"},
            {"B", "COUNTER", "name", "B", "null.counter"},
            {"B", "CALCULATED", "calculation", "", "no.calc"},
            {"B", "CALCULATED", "calculation", "'A' +", "incorrect.calc"},
            {"B", "CALCULATED", "calculation", "'Nope' 2 *", "field.no.exist", "Nope"},
            {"B", "CALCULATED", "calculation", "'Title' 2 *", "field.no.num", "Title"},
            {"B", "CALCULATED", "calculation", "'A' 2 x", "field.unknown", "x"},
        };
        // The same form is reused for every row, since each refused OK leaves it open.
        for (String[] c : cases) {
            fill(form, c[0], FieldType.valueOf(c[1]), c[2], c[3]);
            ok(form);
            // The message key doubles as the assertion's failure text. The arguments are the row's
            // entries after index 4, for example {"Nope"}, and most rows have none.
            assertEquals(c[4], JCards.getFormattedMessage(c[4], (Object[]) Arrays.copyOfRange(c, 5, c.length)),
                    GuiSupport.answer(JOptionPane.OK_OPTION));
        }
        // Only A and Title are left, so no row added field B.
        assertEquals(2, def.getNumberOfFields());
    }

    @Test
    public void renamedCategoryItemChangesOnlyCardsHoldingItAlsoInLists() {
        onEdt(() -> def.setCategory("Colours", new ArrayList<>(Arrays.asList("Red", "Green", "Blue"))));
        CategoryFieldDef colour = new CategoryFieldDef("Colour");
        colour.setCategory("Colours");
        addField(colour);
        ListFieldDef shades = new ListFieldDef("Shades");
        shades.setCategory("Colours");
        addField(shades);
        // Red is held by the first card alone, while Green appears on both cards.
        Card red = card("Colour", "Red", "Shades", "Red,Green");
        Card green = card("Colour", "Green", "Shades", "Green,Blue");
        openDialog();
        tab(1);
        select("Colours");
        EditCategoryPanel ecp = waitFor(dialog, EditCategoryPanel.class);
        onEdt(() -> GuiSupport.find(ecp, JList.class, null).setSelectedValue("Red", true));
        click(button(ecp, JCards.getButtonString("cat.rename.tt")));
        input("Crimson");
        GuiSupport.idle();
        assertEquals(Arrays.asList("Crimson", "Green", "Blue"), def.getCategory("Colours"));
        assertEquals("Crimson", red.getValue("Colour"));
        assertEquals("Green", green.getValue("Colour"));
        // The rename reaches into list values too: "Red,Green" becomes "Crimson,Green", and
        // "Green,Blue" has no Red, so it is left as it is.
        assertEquals("Crimson,Green", red.getValue("Shades"));
        assertEquals("Green,Blue", green.getValue("Shades"));
    }

    @Test
    public void categoryPanelsKeepToTheirOwnCategoryAndATakenNameChangesNoOther() {
        onEdt(() -> {
            def.setCategory("Colours", new ArrayList<>(Arrays.asList("Red", "Green", "Blue")));
            def.setCategory("Sizes", new ArrayList<>(Arrays.asList("S", "M")));
        });
        openDialog();
        tab(1);
        click(button(dialog, JCards.getButtonString("add")));
        // Sizes already exists, so this add must leave its items S and M as they were.
        input("Sizes");
        GuiSupport.idle();
        assertEquals(Arrays.asList("S", "M"), def.getCategory("Sizes"));
        onEdt(() -> GuiSupport.find(GuiSupport.find(dialog, CategoryPanel.class, null), JList.class, null)
                .setSelectedValue("Colours", true));
        EditCategoryPanel ecp = waitFor(dialog, EditCategoryPanel.class);
        JList<?> items = GuiSupport.find(ecp, JList.class, null);
        // Another category changed while this one is edited
        onEdt(() -> {
            items.setSelectedValue("Blue", true);
            def.removeCategoryItem("Sizes", "S");
            def.addCategoryItem("Sizes", "L");
            // After S is removed and L is added, moving L by -1 puts it ahead of M, giving L, M.
            def.moveCategoryItem("Sizes", "L", -1);
            def.setCategory("Hats", new ArrayList<>());
        });
        assertEquals("Blue", items.getSelectedValue());
        assertEquals(3, items.getModel().getSize());
        click(button(ecp, JCards.getButtonString("sort.asc.tt")));
        GuiSupport.idle();
        assertEquals(Arrays.asList("Blue", "Green", "Red"), def.getCategory("Colours"));
        assertEquals(Arrays.asList("L", "M"), def.getCategory("Sizes"));
        // Renamed to a taken name: refused, and the panel's items stay those of its category
        onEdt(() -> GuiSupport.find(ecp, JTextField.class, null).setText("Sizes"));
        click(button(ecp, JCards.getButtonString("cat.update.tt")));
        GuiSupport.idle();
        assertEquals(Arrays.asList("L", "M"), def.getCategory("Sizes"));
        onEdt(() -> items.setSelectedValue("Green", true));
        click(button(ecp, JCards.getButtonString("cat.del.tt")));
        GuiSupport.idle();
        assertEquals(Arrays.asList("Blue", "Red"), def.getCategory("Colours"));
        // Renamed, then sorted: the items stay in the one renamed category
        onEdt(() -> GuiSupport.find(ecp, JTextField.class, null).setText("Shades"));
        click(button(ecp, JCards.getButtonString("cat.update.tt")));
        assertEquals(JCards.getMessage("category.updated"), GuiSupport.answer(JOptionPane.OK_OPTION));
        // After the rename the panel works on Shades, so the descending sort changes it, and no
        // Colours remains.
        click(button(ecp, JCards.getButtonString("sort.dsc.tt")));
        GuiSupport.idle();
        assertEquals(null, def.getCategory("Colours"));
        assertEquals(Arrays.asList("Red", "Blue"), def.getCategory("Shades"));
    }

    @Test
    public void listFieldFollowsItsCategory() {
        onEdt(() -> def.setCategory("Tags", new ArrayList<>(Arrays.asList("Red", "Green"))));
        ListFieldDef shades = new ListFieldDef("Shades");
        shades.setCategory("Tags");
        addField(shades);
        Card card = card("Shades", "Red");
        onEdt(() -> {
            // removeCategory returns the name of the field using the category, here Shades. The
            // category is still there afterwards, since the rename that follows works on it.
            assertEquals("Shades", def.removeCategory("Tags"));
            def.renameCategory("Tags", "Labels");
            def.renameCategoryItem("Labels", "Red", "Crimson");
        });
        // The rename is carried into the list field's own setting, and the item rename into the
        // card's value.
        assertEquals("Labels", shades.getCategory());
        assertEquals("Crimson", card.getValue("Shades"));
    }

    @Test
    public void counterUsedByFieldIsNotDeleted() {
        onEdt(() -> def.addCounter(new Counter("Numbers", 0, 1)));
        addField(new CounterFieldDef("No", "Numbers"));
        openDialog();
        tab(2);
        select("Numbers");
        waitFor(dialog, EditCounterPanel.class);
        // A counter used by a field is not deleted; the message names the field using it, here No.
        assertEquals(JCards.getFormattedMessage("counter.in.use", "No"), delete(true));
        assertNotNull(def.getCounter("Numbers"));
        assertFalse(def.getCounters().isEmpty());
    }
}
