package nrs.jcards.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

import nrs.jcards.Card;
import nrs.jcards.CardUpdate;
import nrs.jcards.Cards;
import nrs.jcards.DBDef;
import nrs.jcards.FindReplaceDetails;
import nrs.jcards.JCards;
import nrs.jcards.UserSettings;
import nrs.jcards.fields.DateFieldDef;
import nrs.jcards.fields.FieldDef;
import nrs.jcards.fields.FieldType;
import nrs.jcards.fields.InputCheck;
import nrs.jcards.fields.NumberFieldDef;
import nrs.jcards.gui.action.ActionEnum;
import nrs.jcards.gui.action.ActionManager;
import nrs.jcards.gui.action.JCardsAction;
import nrs.jcards.gui.dialog.CardDialog;
import nrs.jcards.gui.dialog.CommentDialog;
import nrs.jcards.io.JCAReader;

/**
 * The main window: menus, toolbar, the table of cards and the status bar. The table shows the
 * visible fields of the cards, or of the cards found by the last find.
 */
public class JCardsFrame extends JFrame implements Observer {

    private static final Logger log = Logger.getLogger(JCardsFrame.class.getName());

    /** The menu keys of the table resize modes, in the order of the JTable constants */
    private static final String[] RESIZE_MODES = {
        "resize.off", "resize.next", "resize.subsequent", "resize.last", "resize.all"
    };

    private JCards jcards;
    private Cards cards;
    private ActionManager actionManager;
    private CardsTableModel tableModel;
    private JTable table;
    private TableRowSorter<CardsTableModel> sorter;
    private JToolBar toolbar;
    private StatusBar statusBar;
    private JMenu recentMenu;
    private JMenu viewMenu;
    /** Size and position of the last card dialog closed, for the next one */
    private Dimension cardDialogSize;
    private Point cardDialogPosition;
    /** True while the sort column and the View menu wait for the other observers of a DBDef change */
    private boolean refreshPending;
    /** The sort column to keep over a change of the fields */
    private SortDirective pendingSort;

    /**
     * The table model over the cards: one row a card, one column a visible field.
     */
    private class CardsTableModel extends AbstractTableModel {

        @Override
        public int getRowCount() {
            // Counts the rows Cards reports, which after a find are only the cards found.
            return cards.getRowCount();
        }

        @Override
        public int getColumnCount() {
            return cards.getColumnCount();
        }

        @Override
        public String getColumnName(int column) {
            // The column index is a model index into the visible fields, so cards.getColumnCount
            // must agree with the size of that list.
            return DBDef.getInstance().getVisibleFields().get(column);
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            return cards.getValueAt(rowIndex, columnIndex);
        }

        /**
         * Cells are edited as text when table edit is set, except calculations and images.
         */
        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            FieldType type = DBDef.getInstance().getVisibleFieldDef(columnIndex).getType();
            return JCards.getUserSettings().isTableEdit() && type != FieldType.CALCULATED
                    && type != FieldType.IMAGE;
        }

        /**
         * Parse the text entered into the field's value and update the card. An emptied mandatory
         * field, or text that is not a value of the field's type, is refused with its message.
         */
        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            log.entering("CardsTableModel", "setValueAt", aValue);
            FieldDef fd = DBDef.getInstance().getVisibleFieldDef(columnIndex);
            // A null value is treated as empty text, and trimming makes text of only spaces count
            // as empty.
            String text = (aValue == null) ? "" : aValue.toString().trim();
            // Parsing comes first: a null value for non-empty text means the text is not a value
            // of the field's type.
            Object value = fd.parseValue(text);
            String msg = null;
            // The mandatory check goes first, so an emptied mandatory field gets that message
            // rather than a parse message.
            if (text.length() == 0 && fd.isMandatory()) {
                msg = InputCheck.mandatoryInputCheck(fd.getName()).getMessage();
            } else if (value == null && text.length() > 0 && fd instanceof DateFieldDef) {
                msg = JCards.getFormattedMessage("incorrect.value.date", text, ((DateFieldDef) fd).getDateFormat());
            } else if (value == null && text.length() > 0) {
                // Only integer number fields get the integer message; every other field that fails
                // to parse gets the decimal one.
                msg = JCards.getFormattedMessage(fd instanceof NumberFieldDef && ((NumberFieldDef) fd).getNumType()
                        == NumberFieldDef.NUMBER_TYPE.INTEGER ? "incorrect.value.int" : "incorrect.value.double", text);
            }
            if (msg != null) {
                JOptionPane.showMessageDialog(JCardsFrame.this, msg,
                        JCards.getMessage("incorrect.value"), JOptionPane.ERROR_MESSAGE);
                // Refused text leaves the card with its old value.
                return;
            }
            // The new card holds a copy of the values map, so the change and its calculations are
            // made on the copy before setCard stores it.
            Card card = new Card(new HashMap<String, Object>(cards.getCard(rowIndex).getValues()));
            card.setValue(fd.getName(), value);
            // Calculations that use the changed field are worked out on the new card before it is
            // stored.
            DBDef.getInstance().updateAllCalculations(fd.getName(), card);
            cards.setCard(rowIndex, card);
            setStatus(JCards.getMessage("table.entry.updated"));
        }
    }

    /**
     * Shows each value through the FieldDef of its column.
     */
    private class FieldCellRenderer extends DefaultTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            Object text = value;
            if (value != null) {
                // The renderer is given a view column, which differs from the model column once
                // columns are dragged; null values show as blank without formatting.
                text = DBDef.getInstance().getVisibleFieldDef(table.convertColumnIndexToModel(column))
                        .formatValue(value);
            }
            return super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
        }
    }

    /**
     * Build the window for the program.
     */
    public JCardsFrame(JCards jcards) {
        super("JCards");
        log.entering("JCardsFrame", "JCardsFrame");
        this.jcards = jcards;
        cards = jcards.getCards();
        UserSettings settings = JCards.getUserSettings();
        ImageIcon icon = getImage(UserSettings.ICON);
        if (icon != null) {
            setIconImage(icon.getImage());
        }
        actionManager = new ActionManager(jcards);

        tableModel = new CardsTableModel();
        table = new JTable(tableModel);
        sorter = new TableRowSorter<CardsTableModel>(tableModel);
        // Any change of sort order, including ones made in code through setSortKeys, marks the
        // file modified.
        sorter.addRowSorterListener(new RowSorterListener() {
            @Override
            public void sorterChanged(RowSorterEvent e) {
                if (e.getType() == RowSorterEvent.Type.SORT_ORDER_CHANGED) {
                    JCardsFrame.this.jcards.setModified(true);
                }
            }
        });
        table.setRowSorter(sorter);
        table.setDefaultRenderer(Object.class, new FieldCellRenderer());
        // Dates and numbers are put in the editor in their field's format, so the text setValueAt
        // parses back is the text the user saw.
        table.setDefaultEditor(Object.class, new DefaultCellEditor(new JTextField()) {
            @Override
            public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
                    int row, int column) {
                Object text = value;
                FieldDef fd = DBDef.getInstance().getVisibleFieldDef(table.convertColumnIndexToModel(column));
                if (value instanceof Date) {
                    text = fd.formatValue(value);
                } else if (value instanceof Number && fd instanceof NumberFieldDef) {
                    text = ((NumberFieldDef) fd).formatEditValue(value);
                }
                return super.getTableCellEditorComponent(table, text, isSelected, row, column);
            }
        });
        // The mode is a JTable resize constant, from 0 to 4, matching the order of RESIZE_MODES.
        table.setAutoResizeMode(settings.getTableAutoResizeMode());
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // With table edit on, a double click edits the cell instead of opening the card
                // dialog.
                if (e.getClickCount() == 2 && !JCards.getUserSettings().isTableEdit()) {
                    editCard(false, JCards.getUserSettings().isAutoEdit(), false);
                }
            }
        });
        JScrollPane tableScroll = new JScrollPane(table);

        statusBar = new StatusBar(this);
        cards.addObserver(statusBar);
        // The status bar starts with a LOAD update over all the cards, as if they had just been
        // read.
        statusBar.update(cards, new CardUpdate(CardUpdate.Event.LOAD, -1, cards.size(), 0));
        cards.addObserver(this);
        // The frame observes both Cards and DBDef; update tells the two apart by the class of the
        // Observable.
        DBDef.getInstance().addObserver(this);

        // The same handler is set on the frame, the table and its scroll pane, so a drop anywhere
        // in the window, including below the last row, reaches it.
        JCardsDropHandler dropHandler = new JCardsDropHandler(jcards);
        setTransferHandler(dropHandler);
        table.setTransferHandler(dropHandler);
        tableScroll.setTransferHandler(dropHandler);

        toolbar = new JToolBar();
        toolbar.setFloatable(false);
        // The menu bar must exist before applySettings, which fills the View menu it creates.
        setJMenuBar(createMenuBar());
        // Fills the toolbar and the View menu.
        applySettings();

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(toolbar, BorderLayout.NORTH);
        getContentPane().add(tableScroll, BorderLayout.CENTER);
        getContentPane().add(statusBar, BorderLayout.SOUTH);

        // The close button only calls jcards.exit; the frame does nothing itself when closed.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                JCardsFrame.this.jcards.exit();
            }
        });
        // Without a saved size the window is 800 by 600.
        setSize(settings.getOverrideSize() == null ? new Dimension(800, 600) : settings.getOverrideSize());
        if (settings.getInitLocation() == null) {
            // Without a saved location the window is centred on the screen.
            setLocationRelativeTo(null);
        } else {
            setLocation(settings.getInitLocation());
        }
        log.exiting("JCardsFrame", "JCardsFrame");
    }

    /* ------------------------------------------------------------------------
        Images, status, errors and URLs
       ------------------------------------------------------------------------- */

    /**
     * An image from the class path.
     * @param path the resource path, such as /pics/ok.png
     * @return the image, or null when there is none
     */
    public static ImageIcon getImage(String path) {
        // A path without a leading slash is read relative to this class's package; a missing image
        // gives null, which callers must check.
        URL url = JCardsFrame.class.getResource(path);
        if (url == null) {
            log.log(Level.WARNING, "Cannot find image {0}", path);
            return null;
        }
        return new ImageIcon(url);
    }

    /**
     * The bytes of an image kept in the open file.
     * @param imgName the image's reference, starting with pic:
     * @return the image's bytes, or null when it cannot be read
     */
    public InputStream loadImageFromDB(String imgName) {
        log.entering("JCardsFrame", "loadImageFromDB", imgName);
        InputStream is = null;
        // With no source file there is nothing to read, and null comes back.
        if (jcards.getSourceFile() != null) {
            try {
                is = JCAReader.readImage(jcards.getSourceFile(), jcards.getSourcePassword(), imgName);
            } catch (Exception ex) {
                // Any failure to read is logged and gives null rather than an exception.
                log.log(Level.WARNING, "Cannot read image " + imgName, ex);
            }
        }
        log.exiting("JCardsFrame", "loadImageFromDB", is);
        return is;
    }

    public StatusBar getStatusBar() {
        return statusBar;
    }

    public void setStatus(String text) {
        statusBar.setStatus(text);
    }

    /**
     * Log an error and show it to the user.
     * @param title the title of the message
     * @param msg the message
     * @param source where the error happened, for the log
     * @param ex the exception, may be null
     * @param level the level to log at
     */
    public void showError(String title, String msg, String source, Exception ex, Level level) {
        // The source is logged as the class, with an empty method name.
        log.logp(level, source, "", msg, ex);
        String text = msg;
        if (ex != null && ex.getMessage() != null) {
            // The exception's message, when it has one, goes on its own line below the message.
            text += "\n" + ex.getMessage();
        }
        JOptionPane.showMessageDialog(this, text, title, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Show a page in the system browser when set and possible, else in the browser of the
     * settings.
     */
    public void displayURL(URL url) {
        log.entering("JCardsFrame", "displayURL", url);
        UserSettings settings = JCards.getUserSettings();
        try {
            // The system browser is used only when the settings ask for it and the desktop
            // supports browsing; otherwise the browser of the settings is run.
            if (settings.isUseSystemBrowser() && Desktop.isDesktopSupported()
                    && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(url.toURI());
            } else {
                String browser = settings.getBrowserLocation();
                if (browser == null) {
                    // No browser set is told to the user without being logged.
                    JOptionPane.showMessageDialog(this, JCards.getMessage("no.browser"),
                            JCards.getMessage("error"), JOptionPane.ERROR_MESSAGE);
                } else {
                    // The browser is started with the URL as its one argument, and is not waited
                    // for.
                    new ProcessBuilder(browser, url.toString()).start();
                }
            }
        } catch (Exception ex) {
            showError(JCards.getMessage("error"), JCards.getFormattedMessage("cannot.display.url", url),
                    "JCardsFrame.displayURL", ex, Level.WARNING);
        }
        log.exiting("JCardsFrame", "displayURL");
    }

    /* ------------------------------------------------------------------------
        Menus, toolbar and settings
       ------------------------------------------------------------------------- */

    public JCardsAction getAction(ActionEnum action) {
        return actionManager.getAction(action);
    }

    private void addItems(JMenu menu, ActionEnum... actions) {
        for (ActionEnum action : actions) {
            // A null in the list stands for a separator.
            if (action == null) {
                menu.addSeparator();
            } else {
                menu.add(new JCardsMenuItem(getAction(action)));
            }
        }
    }

    private JMenuBar createMenuBar() {
        JMenuBar menuBar = new JMenuBar();
        JMenu file = new JCardsMenu("file");
        addItems(file, ActionEnum.NEW, ActionEnum.OPEN, ActionEnum.OPEN_URL);
        recentMenu = new JCardsMenu("recent");
        file.add(recentMenu);
        // The recent menu must be set before it is filled.
        updateRecentFiles();
        addItems(file, ActionEnum.SAVE, ActionEnum.SAVE_AS, null, ActionEnum.PASSWORD, ActionEnum.COMMENTS,
                null, ActionEnum.PRINT, null, ActionEnum.EXIT);
        menuBar.add(file);
        JMenu edit = new JCardsMenu("edit");
        addItems(edit, ActionEnum.NEW_CARD, ActionEnum.EDIT_CARD, ActionEnum.COPY_CARD, ActionEnum.DELETE_CARD,
                ActionEnum.UNDELETE, ActionEnum.COPY_CLIPBOARD, null, ActionEnum.FIND, ActionEnum.FIND_REPLACE,
                ActionEnum.FIND_RESET);
        menuBar.add(edit);
        viewMenu = new JCardsMenu("view");
        menuBar.add(viewMenu);
        JMenu tools = new JCardsMenu("tools");
        addItems(tools, ActionEnum.DB_DIALOG, ActionEnum.DB_STATS, ActionEnum.FIELD_STATS, null,
                ActionEnum.CSV_IMPORT, ActionEnum.CSV_EXPORT, ActionEnum.HTML_CARD, ActionEnum.HTML_TABLE,
                ActionEnum.XML_EXPORT, ActionEnum.CATEGORY_EXPORT, null, ActionEnum.PREFS);
        menuBar.add(tools);
        JMenu help = new JCardsMenu("help");
        addItems(help, ActionEnum.HELP, ActionEnum.TUTORIAL, ActionEnum.WELCOME, null, ActionEnum.ABOUT);
        menuBar.add(help);
        return menuBar;
    }

    /**
     * Rebuild the recent files menu from the settings.
     */
    public void updateRecentFiles() {
        recentMenu.removeAll();
        for (final String path : JCards.getUserSettings().getRecentFiles()) {
            JMenuItem item = new JMenuItem(path);
            item.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    jcards.openFile(path);
                }
            });
            recentMenu.add(item);
        }
        // An empty list of recent files leaves the menu disabled.
        recentMenu.setEnabled(recentMenu.getItemCount() > 0);
    }

    /**
     * Rebuild the View menu: a check item per field for the visible columns, show all, the
     * toolbar and the table resize modes.
     */
    public void updateViewMenu() {
        log.entering("JCardsFrame", "updateViewMenu");
        // The menu is built afresh on each call, so items and listeners never pile up.
        viewMenu.removeAll();
        final DBDef def = DBDef.getInstance();
        List<String> visible = def.getVisibleFields();
        for (final String name : def.getFieldNames()) {
            final JCheckBoxMenuItem item = new JCheckBoxMenuItem(name, visible.contains(name));
            item.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (item.isSelected()) {
                        def.addVisibleField(name);
                    } else {
                        // Unchecking sets the visible fields again without this one.
                        List<String> fields = def.getVisibleFields();
                        fields.remove(name);
                        def.setVisibleFields(fields);
                    }
                }
            });
            viewMenu.add(item);
        }
        addItems(viewMenu, ActionEnum.VIEW_ALL, null);
        JCheckBoxMenuItem toolbarItem = new JCheckBoxMenuItem(getAction(ActionEnum.TOOLBAR));
        toolbarItem.setSelected(JCards.getUserSettings().isViewToolbar());
        viewMenu.add(toolbarItem);
        JMenu resize = new JCardsMenu("table.resize");
        ButtonGroup group = new ButtonGroup();
        // The loop index is both the index into RESIZE_MODES and the JTable resize constant, so
        // the array order must match those constants.
        for (int mode = 0; mode < RESIZE_MODES.length; mode++) {
            final int resizeMode = mode;
            JRadioButtonMenuItem item = new JCardsRadioButtonMenuItem(RESIZE_MODES[mode]);
            item.setSelected(table.getAutoResizeMode() == mode);
            item.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The mode changes this table only; it is not written to the settings here.
                    table.setAutoResizeMode(resizeMode);
                }
            });
            group.add(item);
            resize.add(item);
        }
        viewMenu.add(resize);
        log.exiting("JCardsFrame", "updateViewMenu");
    }

    /**
     * Fill the toolbar with the user's icons and show it when the settings say so.
     */
    public void updateToolbar() {
        toolbar.removeAll();
        for (I18NIcon icon : JCards.getUserSettings().getUserIcons()) {
            JCardsAction action = actionManager.getAction(icon.getKey());
            if (action != null) {
                // Only the icon shows on the button; the action's text is hidden.
                toolbar.add(action).setHideActionText(true);
            }
        }
        toolbar.setVisible(JCards.getUserSettings().isViewToolbar());
        // The toolbar is laid out and painted again because its buttons were replaced while it may
        // be showing.
        toolbar.revalidate();
        toolbar.repaint();
    }

    /**
     * Apply changed settings: the look and feel, the table font and the toolbar.
     */
    public void applySettings() {
        // Applies the current look and feel to every component of the frame.
        SwingUtilities.updateComponentTreeUI(this);
        table.setFont(JCards.getUserSettings().getFont());
        // Rows are the font's height plus 2 pixels; a font 16 pixels high gives rows of 18.
        table.setRowHeight(table.getFontMetrics(table.getFont()).getHeight() + 2);
        updateToolbar();
        updateViewMenu();
        tableModel.fireTableDataChanged();
    }

    /**
     * Show the file's name and whether it has unsaved changes in the title.
     */
    public void updateTitle() {
        String title = "JCards";
        if (jcards.getCardFile() != null) {
            title += " - " + jcards.getCardFile().getName();
        }
        // An unsaved file gets a trailing star, as in "JCards - name *".
        setTitle(jcards.isModified() ? title + " *" : title);
    }

    /* ------------------------------------------------------------------------
        The table
       ------------------------------------------------------------------------- */

    public JTable getTable() {
        return table;
    }

    /**
     * The column the table is sorted by, or null when it is not sorted. The column is named as
     * the table shows it, which may be before a change of the fields reaches the table.
     */
    public SortDirective getSortDirective() {
        List<? extends RowSorter.SortKey> keys = sorter.getSortKeys();
        // Only the first sort key counts.
        if (!keys.isEmpty() && keys.get(0).getSortOrder() != SortOrder.UNSORTED) {
            // The model index of the key is matched to a table column, whose header gives the
            // name; no matching column gives null.
            for (TableColumn column : Collections.list(table.getColumnModel().getColumns())) {
                if (column.getModelIndex() == keys.get(0).getColumn()) {
                    return new SortDirective(String.valueOf(column.getHeaderValue()), keys.get(0).getSortOrder());
                }
            }
        }
        return null;
    }

    /**
     * Sort the table by a column, or unsort it with null.
     */
    public void setSortDirective(SortDirective sort) {
        // Recorded so that a refresh still waiting after a change of the fields sorts by this
        // column rather than the one it saved.
        pendingSort = sort;
        // A structure change makes the sorter drop its sort keys and comparators, so the
        // comparators are set again after it.
        tableModel.fireTableStructureChanged();
        setSorterComparators();
        // The column is found by name among the current visible fields; a field no longer visible
        // gives -1 and the table is left unsorted.
        int column = (sort == null) ? -1 : DBDef.getInstance().getVisibleFields().indexOf(sort.colName);
        // A null sort gives -1 above, so sort.sortOrder is never read on null.
        if (column < 0 || sort.sortOrder == SortOrder.UNSORTED) {
            sorter.setSortKeys(null);
        } else {
            // Setting keys fires a sort order change, which marks the file modified.
            sorter.setSortKeys(Collections.singletonList(new RowSorter.SortKey(column, sort.sortOrder)));
        }
    }

    /**
     * Numbers compare by value, other comparable values naturally, the rest as text.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void setSorterComparators() {
        Comparator<Object> comparator = new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                // Numbers of any class compare by value, so an Integer 2 sorts before a Double
                // 10.5.
                if (o1 instanceof Number && o2 instanceof Number) {
                    return Double.compare(((Number) o1).doubleValue(), ((Number) o2).doubleValue());
                }
                // Values of the same comparable class compare naturally; mixed classes fall back
                // to text ignoring case, so "apple" sorts before "Banana".
                if (o1 instanceof Comparable && o1.getClass() == o2.getClass()) {
                    return ((Comparable) o1).compareTo(o2);
                }
                return o1.toString().compareToIgnoreCase(o2.toString());
            }
        };
        // One comparator per current column; a change in the number of columns needs this run
        // again.
        for (int column = 0; column < tableModel.getColumnCount(); column++) {
            sorter.setComparator(column, comparator);
        }
    }

    /**
     * Cards and fields changed: refresh the table. The columns follow a change of the fields at
     * once; the sort column and the View menu follow once every observer, the cards among them,
     * has dealt with it.
     */
    @Override
    public void update(Observable o, Object arg) {
        // A change of cards leaves the columns alone; find reset is enabled only while a find
        // subset is shown.
        if (o instanceof Cards) {
            tableModel.fireTableDataChanged();
            getAction(ActionEnum.FIND_RESET).setEnabled(cards.isFindSubset());
            return;
        }
        // Several DBDef changes in one event make one later refresh; the sort column is saved from
        // the first, while the table still shows the old columns and names.
        if (!refreshPending) {
            refreshPending = true;
            pendingSort = getSortDirective();
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    refreshPending = false;
                    // Restoring the modified flag keeps the sort's own change event from marking
                    // the file modified.
                    boolean modified = jcards.isModified();
                    setSortDirective(pendingSort);
                    jcards.setModified(modified);
                    updateViewMenu();
                }
            });
        }
        // The columns follow the fields at once; the sort keys stay cleared until the later
        // refresh sets them.
        tableModel.fireTableStructureChanged();
    }

    /**
     * The index in Cards of the selected row, or -1 when none is selected.
     */
    private int getSelectedCardIndex() {
        int row = table.getSelectedRow();
        // The sorter reorders rows, so the view row is turned into the index in Cards.
        return (row < 0) ? -1 : table.convertRowIndexToModel(row);
    }

    private void selectCard(int index) {
        // The index is one of Cards; an index outside the rows selects nothing.
        if (index > -1 && index < tableModel.getRowCount()) {
            int row = table.convertRowIndexToView(index);
            table.setRowSelectionInterval(row, row);
            table.scrollRectToVisible(table.getCellRect(row, 0, true));
        }
    }

    /* ------------------------------------------------------------------------
        Cards
       ------------------------------------------------------------------------- */

    public void setCardDialogSize(Dimension size) {
        cardDialogSize = size;
    }

    public void setCardDialogPosition(Point position) {
        cardDialogPosition = position;
    }

    /**
     * Show the card dialog for a new card, or for the selected card (the first when none is
     * selected) to view, edit or copy.
     */
    public void editCard(boolean newCard, boolean editing, boolean copy) {
        log.entering("JCardsFrame", "editCard");
        Card card = null;
        int index = -1;
        if (!newCard) {
            // An empty table has no card to show.
            if (table.getRowCount() == 0) {
                return;
            }
            if (table.getSelectedRow() < 0) {
                // With no selection the first row, as sorted, is taken.
                table.setRowSelectionInterval(0, 0);
            }
            index = getSelectedCardIndex();
            card = cards.getCard(index);
        }
        // The dialog allows edits for a new card, or when editing is asked for.
        CardDialog dialog = new CardDialog(this, card, copy, editing || newCard, index);
        // The dialog takes the size and position of the last one closed, when there was one.
        if (cardDialogSize != null) {
            dialog.setPreferredSize(cardDialogSize);
        }
        dialog.pack();
        if (cardDialogPosition == null) {
            dialog.setLocationRelativeTo(this);
        } else {
            dialog.setLocation(cardDialogPosition);
        }
        dialog.setVisible(true);
        log.exiting("JCardsFrame", "editCard");
    }

    /**
     * Select the row delta rows from the selected one, staying within the table.
     * @return the card of the newly selected row
     */
    public Card editOtherCard(int delta) {
        // The row is kept within the table: with 5 rows and row 4 selected, a delta of 1 stays at
        // 4; with none selected, a delta of 1 gives row 0.
        int row = Math.max(0, Math.min(table.getRowCount() - 1, table.getSelectedRow() + delta));
        table.setRowSelectionInterval(row, row);
        table.scrollRectToVisible(table.getCellRect(row, 0, true));
        return cards.getCard(table.convertRowIndexToModel(row));
    }

    /**
     * Add a card and select it.
     */
    public void addCard(Card card) {
        // The index addCard returns is the one selected.
        selectCard(cards.addCard(card));
    }

    /**
     * Replace the values of the card at an index of Cards.
     */
    public void replaceCard(int index, Card card) {
        cards.setCard(index, card);
        selectCard(index);
    }

    /**
     * Delete the selected card, after asking.
     */
    public void deleteCard() {
        int index = getSelectedCardIndex();
        if (index < 0) {
            return;
        }
        int ret = JOptionPane.showConfirmDialog(this, JCards.getMessage("are.you.sure"),
                JCards.getMessage("confirm.delete"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (ret == JOptionPane.YES_OPTION) {
            cards.deleteCard(index);
        }
    }

    /**
     * Put the selected card's text on the clipboard.
     */
    public void copyToClipboard() {
        int index = getSelectedCardIndex();
        if (index < 0) {
            return;
        }
        try {
            // The card itself is put on the clipboard as its contents, with no owner; an
            // unavailable clipboard throws IllegalStateException.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(cards.getCard(index), null);
            setStatus(JCards.getMessage("copy.clip"));
        } catch (IllegalStateException isex) {
            showError(JCards.getMessage("error"), JCards.getMessage("copy.error"), "JCardsFrame.copyToClipboard",
                    isex, Level.WARNING);
        }
    }

    /**
     * Find, or replace, as the details say; the table then shows the cards found.
     * @return the number of cards found
     */
    public int findCards(FindReplaceDetails frDetails) {
        int found = cards.findCards(frDetails);
        if (found > 0) {
            setStatus(JCards.getFormattedMessage("found", found));
        } else {
            // No match drops the found cards without telling the observers: the table and the
            // status bar's count are refreshed here.
            CardUpdate all = new CardUpdate(CardUpdate.Event.FIND, -1, cards.size(), 0);
            update(cards, all);
            statusBar.update(cards, all);
        }
        return found;
    }

    /**
     * Show all the cards again after a find.
     */
    public void resetFind() {
        cards.resetFind();
        setStatus(JCards.getMessage("found.all"));
    }

    /**
     * Show the statistics of the database, or of a date or number field the user chooses.
     */
    public void showStatisticsDialog(boolean db) {
        DBDef def = DBDef.getInstance();
        String title;
        String text;
        if (db) {
            title = JCards.getMessage("stats.db");
            StringBuilder sb = new StringBuilder();
            sb.append(JCards.getFormattedMessage("db.fields", def.getNumberOfFields())).append('\n');
            sb.append(JCards.getFormattedMessage("db.recs", cards.size())).append('\n');
            File file = jcards.getSourceFile();
            // With no source file the header is empty and no dates are shown.
            Map<String, String> header = (file == null) ? new HashMap<String, String>() : JCAReader.readHeader(file);
            if (header.get("Created") != null) {
                // The header holds milliseconds since the epoch as text, so "0" would show the
                // epoch.
                sb.append(JCards.getFormattedMessage("db.created", new Date(Long.parseLong(header.get("Created")))))
                        .append('\n');
            }
            if (header.get("Modified") != null) {
                sb.append(JCards.getFormattedMessage("db.modified", new Date(Long.parseLong(header.get("Modified")))))
                        .append('\n');
            }
            // Whether the file is encrypted is told from whether a password is set.
            sb.append(JCards.getMessage(jcards.getPassword() == null ? "file.unenc" : "file.enc"));
            text = sb.toString();
        } else {
            List<String> fields = def.getDateOrNumericFields();
            // With no date or number field there is nothing to choose, and no statistics are
            // shown.
            if (fields.isEmpty()) {
                JOptionPane.showMessageDialog(this, JCards.getMessage("no.stat.fields"),
                        JCards.getMessage("error"), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            String field = (String) JOptionPane.showInputDialog(this, JCards.getLabelString("select.field"),
                    JCards.getLabelString("field"), JOptionPane.QUESTION_MESSAGE, null, fields.toArray(),
                    fields.get(0));
            // A cancelled choice gives null.
            if (field == null) {
                return;
            }
            title = JCards.getFormattedMessage("stats", field);
            // Rows counted here are only the cards found after a find.
            if (cards.getRowCount() == 0) {
                text = JCards.getMessage("no.data");
            } else if (def.getFieldDef(field).getType() == FieldType.DATE) {
                text = cards.getDateStatistics(field);
            } else {
                text = cards.getNumericStatistics(field);
            }
            // Empty statistics text is shown as no data.
            if (text.length() == 0) {
                text = JCards.getMessage("no.data");
            }
        }
        JOptionPane.showMessageDialog(this, text, title, JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Set or clear the file's password.
     */
    public void showPasswordDialog() {
        // The password action is run with a null event, so it must not rely on one.
        getAction(ActionEnum.PASSWORD).actionPerformed(null);
    }

    /**
     * Edit the file's info text.
     */
    public void showCommentDialog() {
        CommentDialog dialog = new CommentDialog(this, cards);
        dialog.pack();
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }
}
