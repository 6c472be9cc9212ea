/*
 * Tests the card jobs of the main window against a small database built before each test: eight
 * fields of the common types, a category list, a counter whose value starts at 3, and three cards,
 * with in-place table editing turned on. Each test runs a frame action with later, since most open
 * a modal dialog, finds that dialog through GuiSupport and presses its buttons by action command,
 * then checks both the Cards model and what the table shows. Helpers look components up by action
 * command, by the label that names them or by component name.
 */
package nrs.jcards.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.print.PrintServiceLookup;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import nrs.jcards.Card;
import nrs.jcards.Cards;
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
import nrs.jcards.fields.MemoFieldDef;
import nrs.jcards.fields.NumberFieldDef;
import nrs.jcards.gui.action.ActionEnum;
import nrs.jcards.gui.dialog.CardDialog;
import nrs.jcards.gui.dialog.CommentDialog;
import nrs.jcards.gui.dialog.FindDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The card jobs of the main window: new, view, edit, copy, delete, table edit, sort, find, replace,
 * clipboard, statistics, comments and printing, on a database of every common field type.
 */
public class CardJobsTest {

    private JCards jcards;
    private JCardsFrame frame;
    private Cards cards;
    /**
     * Kept to parse dates for the cards and to give the date format that the refusal message
     * quotes.
     */
    private DateFieldDef when;

    @Before
    public void setUp() throws Exception {
        // tableEdit=true lets table cells be edited in place, which the cell-edit tests need.
        GuiSupport.newHome("tableEdit=true");
        jcards = GuiSupport.start();
        frame = jcards.getFrame();
        cards = jcards.getCards();
        // The whole database is built in one event-thread task, so no other event sees it half
        // made.
        GuiSupport.onEdt(() -> {
            DBDef def = DBDef.getInstance();
            def.setCategory("Kinds", Arrays.asList("fruit", "cake"));
            def.addCounter(new Counter("Nums", 3, 1));
            def.addFieldDef(FieldDef.createFieldDef("Name", FieldType.STRING));
            def.addFieldDef(FieldDef.createFieldDef("Qty", FieldType.NUMBER));
            def.addFieldDef(FieldDef.createFieldDef("Price", FieldType.NUMBER));
            CalculatedFieldDef total = (CalculatedFieldDef) FieldDef.createFieldDef("Total", FieldType.CALCULATED);
            // Total is Qty times Price, written in postfix order; a card with Qty 3 and Price 2.5
            // gets 7.5, as the new-card test checks.
            total.setCalculation("'Qty' 'Price' *");
            def.addFieldDef(total);
            when = (DateFieldDef) FieldDef.createFieldDef("When", FieldType.DATE);
            def.addFieldDef(when);
            def.addFieldDef(FieldDef.createFieldDef("Done", FieldType.BOOLEAN));
            CategoryFieldDef kind = (CategoryFieldDef) FieldDef.createFieldDef("Kind", FieldType.CATEGORY);
            kind.setCategory("Kinds");
            def.addFieldDef(kind);
            def.addFieldDef(new CounterFieldDef("No", "Nums"));
            // Only Name and Qty are columns, so table column 0 is Name and column 1 is Qty.
            def.setVisibleFields(Arrays.asList("Name", "Qty"));
            // Three cards: red apple (Qty 2), Green Pear (Qty 1) and apple pie (Qty 4, no date);
            // none is given a Price.
            addCard("red apple", 2.0, "01/02/2020");
            addCard("Green Pear", 1.0, "01/01/2021");
            addCard("apple pie", 4.0, null);
            cards.finishedLoad();
        });
    }

    /**
     * Only Name, Qty and When are set; the date string goes through the When field's own parser.
     */
    private void addCard(String name, double qty, String date) {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("Name", name);
        values.put("Qty", qty);
        values.put("When", when.parseValue(date));
        cards.addCardSilently(new Card(values));
    }

    @After
    public void tearDown() {
        GuiSupport.closeAll();
    }

    /** Run an action of the frame, which may open a modal dialog. */
    private void run(ActionEnum action) {
        // Runs later, not with onEdt, because a modal dialog the action opens would block the
        // event task and so the test.
        GuiSupport.later(() -> frame.getAction(action).actionPerformed(null));
    }

    /**
     * Buttons are matched by action command rather than by text, so the lookup does not rest on
     * the shown, localised label; null when none matches.
     */
    private static AbstractButton command(Container root, String command) {
        return GuiSupport.call(() -> GuiSupport.find(root, AbstractButton.class, b -> command.equals(b.getActionCommand())));
    }

    /** The component a label names, e.g. the search field of "Search:". */
    private static JComponent labelled(Container root, String key) {
        // The label's text is the resource string plus a colon; the component returned is the one
        // the label was set for, and a missing label throws NullPointerException.
        String text = JCards.getLabelString(key) + ":";
        return GuiSupport.call(() -> (JComponent) GuiSupport.find(root, JLabel.class, l -> text.equals(l.getText()))
                .getLabelFor());
    }

    private static JComponent field(Container root, String name) {
        // Matches the component's name, which for card dialog fields is the field name, as the
        // tests that use it rely on.
        return GuiSupport.call(() -> GuiSupport.find(root, JComponent.class, c -> name.equals(c.getName())));
    }

    private static void type(JComponent text, String value) {
        GuiSupport.onEdt(() -> ((JTextComponent) text).setText(value));
    }

    private void select(int row) {
        GuiSupport.onEdt(() -> frame.getTable().setRowSelectionInterval(row, row));
    }

    private int rows() {
        return GuiSupport.call(() -> frame.getTable().getRowCount());
    }

    /**
     * The counter's value is 3, so a new card offers No 4; OK then stores it with Total 3 * 2.5 =
     * 7.5 as the fourth card, index 3, and selects its row.
     */
    @Test
    public void newCardStepsCounterAndFillsCalculation() {
        run(ActionEnum.NEW_CARD);
        CardDialog dialog = GuiSupport.waitForWindow(CardDialog.class, null);
        assertEquals("4", GuiSupport.call(() -> ((JTextComponent) field(dialog, "No")).getText()));
        type(field(dialog, "Name"), "plum");
        type(field(dialog, "Qty"), "3");
        type(field(dialog, "Price"), "2.5");
        GuiSupport.click(command(dialog, "ok"));
        assertEquals(4, cards.size());
        Card card = cards.getCard(3);
        assertEquals(7.5, card.getValue("Total"));
        assertEquals(4.0, ((Number) card.getValue("No")).doubleValue(), 0);
        assertEquals("plum", frame.getTable().getValueAt(frame.getTable().getSelectedRow(), 0));
    }

    @Test
    public void mandatoryFieldLeftEmptyIsRefused() {
        run(ActionEnum.NEW_CARD);
        CardDialog dialog = GuiSupport.waitForWindow(CardDialog.class, null);
        GuiSupport.click(command(dialog, "ok"));
        // OK with Name empty is refused with a message naming Name, and the dialog stays open.
        assertEquals(JCards.getFormattedMessage("mandatory.field.msg", "Name"), GuiSupport.answer(JOptionPane.OK_OPTION));
        assertTrue(dialog.isShowing());
        GuiSupport.click(command(dialog, "cancel"));
        assertEquals(3, cards.size());
        // Cancelling after the refusal leaves the counter at 3, so the number offered was not used
        // up.
        assertEquals(3.0, DBDef.getInstance().getCounter("Nums").getValue(), 0);
    }

    @Test
    public void escapeOnNewCardGivesTheCounterBack() {
        run(ActionEnum.NEW_CARD);
        CardDialog dialog = GuiSupport.waitForWindow(CardDialog.class, null);
        // Escape runs the dialog's own key binding, closing it as Cancel would; the counter again
        // stays at 3.
        GuiSupport.pressEscape(dialog);
        assertFalse(dialog.isShowing());
        assertEquals(3.0, DBDef.getInstance().getCounter("Nums").getValue(), 0);
    }

    @Test
    public void viewMovesWithNextAndPreviousThenEditChangesCard() {
        // With auto edit off, the edit action first shows the card read-only, its fields as
        // labels, with next, previous and edit buttons.
        JCards.getUserSettings().setAutoEdit(false);
        select(0);
        run(ActionEnum.EDIT_CARD);
        CardDialog view = GuiSupport.waitForWindow(CardDialog.class, null);
        // Next and previous move the table selection, and the view follows it to the card in that
        // row.
        GuiSupport.click(command(view, "next"));
        assertEquals(1, frame.getTable().getSelectedRow());
        assertEquals("Green Pear", GuiSupport.call(() -> ((JLabel) field(view, "Name")).getText()));
        GuiSupport.click(command(view, "previous"));
        assertEquals(0, frame.getTable().getSelectedRow());
        // edit opens an editing dialog on the same card; saving changes that card in place rather
        // than adding one.
        GuiSupport.click(command(view, "edit"));
        CardDialog edit = GuiSupport.waitForWindow(CardDialog.class, null);
        type(field(edit, "Name"), "red apples");
        GuiSupport.click(command(edit, "ok"));
        assertEquals("red apples", cards.getCard(0).getValue("Name"));
        assertEquals(3, cards.size());
    }

    @Test
    public void memoAreaShowsFoldedAsItsFieldSaysAndEachLabelClickTurnsIt() {
        // Two memo fields differ only in auto fold: Open starts shown, Folded starts hidden.
        GuiSupport.onEdt(() -> {
            for (String name : new String[] {"Open", "Folded"}) {
                MemoFieldDef memo = (MemoFieldDef) FieldDef.createFieldDef(name, FieldType.MEMO);
                memo.setAutoFold(name.equals("Folded"));
                DBDef.getInstance().addFieldDef(memo);
            }
        });
        run(ActionEnum.NEW_CARD);
        CardDialog dialog = GuiSupport.waitForWindow(CardDialog.class, null);
        for (String name : new String[] {"Open", "Folded"}) {
            // A fold component's first child is the label with the field's name, its second the
            // area whose visibility is checked.
            FoldComponent fold = GuiSupport.call(() -> GuiSupport.find(dialog, FoldComponent.class,
                    f -> name.equals(((JLabel) f.getComponent(0)).getText())));
            JLabel label = (JLabel) fold.getComponent(0);
            // The field name is the assert message; a click on the label must turn the area's
            // visibility, from shown to hidden for Open and from hidden to shown for Folded.
            assertEquals(name, name.equals("Open"), fold.getComponent(1).isVisible());
            GuiSupport.onEdt(() -> label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1,
                    false)));
            assertEquals(name, name.equals("Folded"), fold.getComponent(1).isVisible());
        }
    }

    @Test
    public void copyDeleteAndUndeleteCard() {
        // Green Pear gets No 2 first, so the copy's No 4 shows that a copy takes the next counter
        // value instead of copying the number.
        cards.getCard(1).setValue("No", 2.0);
        select(1);
        run(ActionEnum.COPY_CARD);
        CardDialog copy = GuiSupport.waitForWindow(CardDialog.class, null);
        GuiSupport.click(command(copy, "ok"));
        assertEquals(4, cards.size());
        assertEquals("Green Pear", cards.getCard(3).getValue("Name"));
        assertEquals(4.0, ((Number) cards.getCard(3).getValue("No")).doubleValue(), 0);
        select(0);
        // Delete asks for confirmation; after Yes, undelete is enabled and puts red apple back as
        // the last card, index 3.
        run(ActionEnum.DELETE_CARD);
        assertEquals(JCards.getMessage("are.you.sure"), GuiSupport.answer(JOptionPane.YES_OPTION));
        assertEquals(3, cards.size());
        assertTrue(frame.getAction(ActionEnum.UNDELETE).isEnabled());
        run(ActionEnum.UNDELETE);
        assertEquals(4, cards.size());
        assertEquals("red apple", cards.getCard(3).getValue("Name"));
    }

    @Test
    public void tableCellEditChangesCardAndCalculation() {
        GuiSupport.onEdt(() -> {
            // Price 2 is set on the model, then column 1, Qty, is edited to 6; stopping the edit
            // stores 6.0 and recalculates Total as 6 * 2 = 12.
            cards.getCard(0).setValue("Price", 2.0);
            JTable table = frame.getTable();
            table.editCellAt(0, 1);
            ((JTextComponent) table.getEditorComponent()).setText("6");
            table.getCellEditor().stopCellEditing();
        });
        assertEquals(6.0, cards.getCard(0).getValue("Qty"));
        assertEquals(12.0, cards.getCard(0).getValue("Total"));
    }

    /**
     * For each decimal-comma locale the number fields take that locale, then a card is opened and
     * saved with OK, a Price cell is edited and stopped, and a new card is added, all without
     * typing a number. Each round trip must give back the stored values: Qty stays the Integer 2,
     * since assertEquals compares it as an object, Price stays 12.5, and Total is 2 * 12.5 = 25.0.
     */
    @Test
    public void numbersShownForEditingReadBackUnchangedUnderDecimalCommaLocales() {
        double counter = 4.0;
        for (Locale locale : new Locale[] {Locale.GERMANY, new Locale("ru", "RU")}) {
            GuiSupport.onEdt(() -> {
                DBDef def = DBDef.getInstance();
                ((NumberFieldDef) def.getFieldDef("Qty")).setNumType(NumberFieldDef.NUMBER_TYPE.INTEGER, locale);
                ((NumberFieldDef) def.getFieldDef("Price")).setNumType(NumberFieldDef.NUMBER_TYPE.NUMBER, locale);
                ((NumberFieldDef) def.getFieldDef("No")).setNumType(NumberFieldDef.NUMBER_TYPE.NUMBER, locale);
                def.setVisibleFields(Arrays.asList("Name", "Price"));
                cards.getCard(0).setValue("Qty", 2);
                cards.getCard(0).setValue("Price", 12.5);
            });
            select(0);
            run(ActionEnum.EDIT_CARD);
            GuiSupport.click(command(GuiSupport.waitForWindow(CardDialog.class, null), "ok"));
            assertEquals(2, cards.getCard(0).getValue("Qty"));
            assertEquals(25.0, cards.getCard(0).getValue("Total"));
            // Visible fields are now Name and Price, so column 1 is Price; ending the edit
            // unchanged must keep 12.5.
            GuiSupport.onEdt(() -> {
                frame.getTable().editCellAt(0, 1);
                frame.getTable().getCellEditor().stopCellEditing();
            });
            assertEquals(12.5, cards.getCard(0).getValue("Price"));
            run(ActionEnum.NEW_CARD);
            CardDialog dialog = GuiSupport.waitForWindow(CardDialog.class, null);
            type(field(dialog, "Name"), "plum");
            GuiSupport.click(command(dialog, "ok"));
            // The new card's No is 4 in the first round and 5 in the second, so formatting in
            // either locale did not disturb the counter.
            assertEquals(counter++, ((Number) cards.getCard(cards.size() - 1).getValue("No")).doubleValue(), 0);
        }
    }

    @Test
    public void headerClickSortsAndTheSortIsKeptInTheFile() throws Exception {
        JComponent header = frame.getTable().getTableHeader();
        // A click at (5, 5) of the header lands on column 0, Name, and sorts the table by it.
        GuiSupport.onEdt(() -> header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1,
                false, MouseEvent.BUTTON1)));
        // Green Pear first is what an ascending comparison by character code gives, where capitals
        // come before lowercase letters.
        assertEquals("Green Pear", GuiSupport.call(() -> frame.getTable().getValueAt(0, 0)));
        File file = File.createTempFile("sorted", ".jca");
        file.deleteOnExit();
        // Saving and reopening the file must bring the sort back, as the file keeps the sort
        // column.
        assertTrue(GuiSupport.call(() -> jcards.saveFile(file, false)));
        assertTrue(GuiSupport.call(() -> jcards.openFile(file.getPath())));
        assertEquals("Green Pear", GuiSupport.call(() -> frame.getTable().getValueAt(0, 0)));
    }

    @Test
    public void tableCellEditRefusesBadValueWithItsTypesMessageAndEmptiedMandatoryField() {
        GuiSupport.onEdt(() -> {
            NumberFieldDef count = (NumberFieldDef) FieldDef.createFieldDef("Count", FieldType.NUMBER);
            count.setNumType(NumberFieldDef.NUMBER_TYPE.INTEGER);
            DBDef.getInstance().addFieldDef(count);
            DBDef.getInstance().setVisibleFields(Arrays.asList("Name", "When", "Count"));
        });
        // Lays the new columns out now, not while a message box shows.
        GuiSupport.onEdt(() -> frame.validate());
        // Each case is a column, the text typed into it and the message expected: Name emptied, a
        // date that does not parse, and a word in the integer field Count.
        Object[][] cases = {
            {0, "", JCards.getFormattedMessage("mandatory.field.msg", "Name")},
            {1, "soon", JCards.getFormattedMessage("incorrect.value.date", "soon", when.getDateFormat())},
            {2, "many", JCards.getFormattedMessage("incorrect.value.int", "many")},
        };
        for (Object[] c : cases) {
            // Editing runs later since a refused value opens a modal message; after OK on each,
            // the card's values are checked unchanged.
            GuiSupport.later(() -> {
                JTable table = frame.getTable();
                table.editCellAt(0, (Integer) c[0]);
                ((JTextComponent) table.getEditorComponent()).setText((String) c[1]);
                table.getCellEditor().stopCellEditing();
            });
            assertEquals(c[2], GuiSupport.answer(JOptionPane.OK_OPTION));
        }
        assertEquals("red apple", cards.getCard(0).getValue("Name"));
        assertEquals(when.parseValue("01/02/2020"), cards.getCard(0).getValue("When"));
    }

    @Test
    public void findWithMatchCaseAndWholeWordsThenReset() {
        run(ActionEnum.FIND);
        FindDialog find = GuiSupport.waitForWindow(FindDialog.class, null);
        // With match case and whole words, apple matches red apple and apple pie but not Green
        // Pear, so two rows remain and the status bar reports two found.
        type(labelled(find, "search"), "apple");
        GuiSupport.onEdt(() -> ((AbstractButton) labelled(find, "match.case")).setSelected(true));
        GuiSupport.onEdt(() -> ((AbstractButton) labelled(find, "whole.words")).setSelected(true));
        GuiSupport.click(command(find, "search"));
        assertEquals(2, rows());
        assertTrue(frame.getAction(ActionEnum.FIND_RESET).isEnabled());
        assertEquals(JCards.getFormattedMessage("found", 2), statusText());
        // Reset shows all three cards again and disables itself.
        run(ActionEnum.FIND_RESET);
        assertEquals(3, rows());
        assertFalse(frame.getAction(ActionEnum.FIND_RESET).isEnabled());
    }

    @Test
    public void findShowsFoundCardThenNoMatchShowsAllWithTheirCount() {
        // Without match case, pear finds Green Pear, which the table then shows first; the call
        // returns the cell read after the find.
        assertEquals("Green Pear", GuiSupport.call(() -> {
            frame.getTable().getValueAt(0, 0);
            frame.findCards(details("pear"));
            return frame.getTable().getValueAt(0, 0);
        }));
        // A search that matches nothing leaves all three cards shown, and the record count label
        // says 3.
        GuiSupport.onEdt(() -> frame.findCards(details("zebra")));
        assertEquals(3, rows());
        assertEquals("3", GuiSupport.call(() -> GuiSupport.find(frame.getStatusBar(), JLabel.class,
                l -> JCards.getLabelString("num.records").equals(l.getToolTipText())).getText()));
    }

    private String statusText() {
        // The status message is taken as the first JLabel found in the status bar, depth first.
        return GuiSupport.call(() -> GuiSupport.find(frame.getStatusBar(), JLabel.class, null).getText());
    }

    @Test
    public void replaceChangesTextAndRefusesNonTextField() {
        // Qty is a number field, so replacing in it is refused with a message and nothing changes.
        run(ActionEnum.FIND_REPLACE);
        FindDialog replace = GuiSupport.waitForWindow(FindDialog.class, null);
        type(labelled(replace, "search"), "apple");
        type(labelled(replace, "replace"), "plum");
        GuiSupport.onEdt(() -> ((javax.swing.JComboBox<?>) labelled(replace, "field")).setSelectedItem("Qty"));
        GuiSupport.click(command(replace, "search"));
        assertEquals(JCards.getMessage("not.text.field"), GuiSupport.answer(JOptionPane.OK_OPTION));
        GuiSupport.onEdt(() -> ((javax.swing.JComboBox<?>) labelled(replace, "field")).setSelectedItem("Name"));
        // Replacing apple with plum in Name changes red apple and apple pie, leaving Green Pear as
        // it was.
        GuiSupport.click(command(replace, "search"));
        assertEquals("red plum", cards.getCard(0).getValue("Name"));
        assertEquals("plum pie", cards.getCard(2).getValue("Name"));
        assertEquals("Green Pear", cards.getCard(1).getValue("Name"));
        // Replacing plum followed by a space with nothing turns plum pie into pie; red plum has no
        // space after plum and stays, and no card is removed.
        type(labelled(replace, "search"), "plum ");
        type(labelled(replace, "replace"), "");
        GuiSupport.click(command(replace, "search"));
        assertEquals("pie", cards.getCard(2).getValue("Name"));
        assertEquals(3, rows());
    }

    @Test
    public void copyToClipboardPutsCardText() throws Exception {
        select(1);
        // run waits for the event thread to go idle, so the clipboard already holds the copied
        // card when it is read.
        run(ActionEnum.COPY_CLIPBOARD);
        String text = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        assertTrue(text, text.contains("Name=Green Pear"));
        assertEquals(JCards.getMessage("copy.clip"), statusText());
    }

    @Test
    public void statisticsOfDatabaseAndFieldsAlsoDuringFind() {
        // Eight fields: Name, Qty, Price, Total, When, Done, Kind and No; three records.
        run(ActionEnum.DB_STATS);
        String db = GuiSupport.answer(JOptionPane.OK_OPTION);
        assertTrue(db, db.contains(JCards.getFormattedMessage("db.recs", 3)));
        assertTrue(db, db.contains(JCards.getFormattedMessage("db.fields", 8)));
        // Over all cards Qty ranges from 1 to 4; while the find for apple shows red apple and
        // apple pie, the range is 2 to 4 and, as only red apple has a date, earliest and latest
        // are both its date.
        assertStats(fieldStats("Qty"), "stats.min", 1.0, "stats.max", 4.0);
        GuiSupport.onEdt(() -> frame.findCards(details("apple")));
        assertStats(fieldStats("Qty"), "stats.min", 2.0, "stats.max", 4.0);
        assertStats(fieldStats("When"), "stats.earliest", "01/02/2020", "stats.latest", "01/02/2020");
    }

    private static void assertStats(String text, Object... expected) {
        // expected holds key and value pairs, so it steps by two; each formatted message must
        // appear in the text.
        for (int i = 0; i < expected.length; i += 2) {
            assertTrue(text, text.contains(JCards.getFormattedMessage((String) expected[i], expected[i + 1])));
        }
    }

    private static nrs.jcards.FindReplaceDetails details(String search) {
        // Only the search text is set; the other options keep their defaults.
        nrs.jcards.FindReplaceDetails details = new nrs.jcards.FindReplaceDetails();
        details.searchText = search;
        return details;
    }

    private String fieldStats(String field) {
        // The first message box asks which field: the field name is put as its input and OK closes
        // it, then the statistics box that follows is answered and its text returned.
        run(ActionEnum.FIELD_STATS);
        JOptionPane choose = GuiSupport.waitForOptionPane();
        GuiSupport.later(() -> {
            choose.setInputValue(field);
            choose.setValue(JOptionPane.OK_OPTION);
        });
        return GuiSupport.answer(JOptionPane.OK_OPTION);
    }

    @Test
    public void commentSetsInfoAndStatusBarShowsIt() {
        // The comment icon is the status bar label with the comment tool tip; it is disabled while
        // the database has no comment.
        JLabel commentIcon = GuiSupport.call(() -> GuiSupport.find(frame.getStatusBar(), JLabel.class,
                l -> JCards.getLabelString("comment").equals(l.getToolTipText())));
        assertFalse(commentIcon.isEnabled());
        run(ActionEnum.COMMENTS);
        CommentDialog dialog = GuiSupport.waitForWindow(CommentDialog.class, null);
        GuiSupport.onEdt(() -> GuiSupport.find(dialog, javax.swing.JTextArea.class, null).setText("My fruit"));
        // OK stores the text as the cards' info and enables the icon.
        GuiSupport.click(GuiSupport.button(dialog, JCards.getButtonString("ok")));
        assertEquals("My fruit", cards.getInfo());
        assertTrue(commentIcon.isEnabled());
    }

    /** Press Print in the JDK's print dialog. */
    private static void pressPrint() {
        // Polls the open windows every 50 ms, up to 200 times, for the JDK print dialog, whose
        // class name starts with sun.print, then clicks its Print button.
        java.awt.Window dialog = null;
        for (int i = 0; i < 200 && dialog == null; i++) {
            GuiSupport.sleep(50);
            dialog = GuiSupport.call(() -> Arrays.stream(java.awt.Window.getWindows())
                    .filter(w -> w.isShowing() && w.getClass().getName().startsWith("sun.print")).findFirst().orElse(null));
        }
        GuiSupport.click(GuiSupport.button(dialog, "Print"));
    }

    private void waitForStatus(String expected) {
        // Polls for up to 200 × 50 ms, then asserts, so a timeout fails showing the last status
        // text.
        for (int i = 0; i < 200 && !expected.equals(statusText()); i++) {
            GuiSupport.sleep(50);
        }
        assertEquals(expected, statusText());
    }

    @Test
    public void printTableAndCardReachPrintService() {
        run(ActionEnum.PRINT);
        // Without a default print service the JDK dialog only reports that none was found, and the
        // status must not claim the table printed.
        if (PrintServiceLookup.lookupDefaultPrintService() == null) {
            // The JDK's print dialog says it found no printer; the table is not reported printed.
            assertEquals("No print service found.", GuiSupport.answer(JOptionPane.OK_OPTION));
            assertFalse(JCards.getMessage("printed.table").equals(statusText()));
            return;
        }
        pressPrint();
        waitForStatus(JCards.getMessage("printed.table"));
        select(0);
        run(ActionEnum.EDIT_CARD);
        CardDialog card = GuiSupport.waitForWindow(CardDialog.class, null);
        // A card is printed from its dialog's print button, through the same JDK dialog.
        GuiSupport.click(command(card, "print"));
        pressPrint();
        waitForStatus(JCards.getMessage("printed.card"));
    }
}
