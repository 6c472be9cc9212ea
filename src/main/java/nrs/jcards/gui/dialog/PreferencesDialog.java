/*
 * Lets the user edit the application settings, the two display flags kept with the open database
 * and the toolbar icons, holding every choice in its own widgets and fields until OK. The
 * constructor builds three tabs from the values in use: check boxes and text fields from
 * UserSettings, the two display check boxes from DBDef, and two list models that split the icons
 * into those off and on the toolbar. Only okClicked writes the choices back, then disposes the
 * dialog, asks the frame to apply the settings and saves them. The dispose override re-applies the
 * stored look and feel, so a preview from the look and feel list lasts only until the dialog
 * closes, unless OK stored it first.
 */
package nrs.jcards.gui.dialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import nrs.jcards.DBDef;
import nrs.jcards.JCards;
import nrs.jcards.UserSettings;
import nrs.jcards.gui.FontChooser;
import nrs.jcards.gui.I18NIcon;
import nrs.jcards.gui.JCardsButton;
import nrs.jcards.gui.JCardsLabel;
import nrs.jcards.gui.LnFComboBox;
import nrs.jcards.gui.action.CancelAction;
import nrs.jcards.gui.action.JCardsAction;
import nrs.jcards.gui.action.OKAction;
import nrs.jcards.gui.action.OKActionI;

/**
 * The preferences: global settings, the display settings kept in the database file and the
 * toolbar icons. OK applies them, refreshes the window and saves the settings; Cancel leaves
 * them as they were.
 */
public class PreferencesDialog extends BaseDialog implements OKActionI {
    private static final Logger log = Logger.getLogger(PreferencesDialog.class.getName());
    private JCards jcards;
    private JCheckBox loadLast;
    private JCheckBox autoEdit;
    private JCheckBox tableEdit;
    private JCheckBox wordWrap;
    private JCheckBox showWelcome;
    private JCheckBox systemBrowser;
    private JTextField browser;
    private JTextField imageEditor;
    /** The font chosen, shown in fontSample */
    private Font font;
    private JLabel fontSample;
    private LnFComboBox lnf;
    private JCheckBox showLabels;
    private JCheckBox showColon;
    /** Icons not on the toolbar, and those on it in their order */
    private DefaultListModel<I18NIcon> iconsModel = new DefaultListModel<>();
    private DefaultListModel<I18NIcon> selectedModel = new DefaultListModel<>();

    /**
     * Build the dialog from the settings in use and the database's display settings.
     */
    public PreferencesDialog(JCards jcards) {
        super(jcards.getFrame(), JCards.getLabelString("prefs"), true);
        this.jcards = jcards;
        // With DISPOSE_ON_CLOSE the window's close box calls the overridden dispose, so closing
        // that way also undoes a look and feel preview.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JTabbedPane tabs = new JTabbedPane();
        addTab(tabs, "tab.global", createGlobalPanel());
        addTab(tabs, "tab.db", createDBPanel());
        addTab(tabs, "tab.icons", createIconsPanel());

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
        buttons.add(new JButton(new CancelAction(this)));
        JButton okButton = new JButton(new OKAction(this));
        buttons.add(okButton);
        // Enter anywhere in the dialog triggers OK.
        getRootPane().setDefaultButton(okButton);

        getContentPane().setLayout(new BorderLayout(5, 5));
        getContentPane().add(tabs, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
    }

    private static void addTab(JTabbedPane tabs, String key, JPanel panel) {
        // The label text may carry a mnemonic marker. The tab title gets the text without it, and
        // the mnemonic goes on the tab just added, whose index is getTabCount() - 1.
        String text = JCards.getLabelString(key, true);
        tabs.addTab(JCardsAction.getTextWithoutMnemonic(text), null, panel, JCards.getLabelString(key + ".tt"));
        if (JCardsAction.getMnemonicIndex(text) > -1) {
            tabs.setMnemonicAt(tabs.getTabCount() - 1, JCardsAction.getMnemonic(text));
        }
    }

    /**
     * A check box with the text and tool tip of a label key, on a row of its own.
     */
    private static JCheckBox addCheckBox(JPanel panel, String key, boolean selected) {
        // The text and mnemonic come from the label key, and the tool tip from the same key plus
        // ".tt", the same pattern addTab uses.
        JCheckBox cb = new JCheckBox();
        JCardsAction.setButtonProperties(JCards.getLabelString(key, true), cb);
        cb.setToolTipText(JCards.getLabelString(key + ".tt"));
        cb.setSelected(selected);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        // REMAINDER makes the box end its row, so no other component shares the row.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(2, 5, 2, 5);
        panel.add(cb, gbc);
        return cb;
    }

    /**
     * A row of a label and a component, with a button after it when one is given.
     */
    private static void addRow(JPanel panel, String key, JComponent comp, JButton button) {
        // The label sits in column 0, the component in column 1, where weightx 1.0 gives it all
        // extra width, and the button in column 2 at its natural size.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(2, 5, 2, 5);
        JLabel label = new JCardsLabel(key);
        label.setLabelFor(comp);
        panel.add(label, gbc);
        gbc.gridx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        panel.add(comp, gbc);
        // The look and feel row passes no button, so it has only two cells.
        if (button != null) {
            gbc.gridx = 2;
            gbc.fill = GridBagConstraints.NONE;
            gbc.weightx = 0.0;
            panel.add(button, gbc);
        }
    }

    private JPanel createGlobalPanel() {
        UserSettings settings = JCards.getUserSettings();
        JPanel panel = new JPanel(new GridBagLayout());
        loadLast = addCheckBox(panel, "load.last", settings.isOpenLastFile());
        autoEdit = addCheckBox(panel, "auto.edit", settings.isAutoEdit());
        tableEdit = addCheckBox(panel, "table.edit", settings.isTableEdit());
        wordWrap = addCheckBox(panel, "word.wrap", settings.isWordWrap());
        showWelcome = addCheckBox(panel, "jcards.show", settings.isShowWelcome());
        systemBrowser = addCheckBox(panel, "browser.system", settings.isUseSystemBrowser());

        // 25 columns sets the preferred width. Blank text is stored as null by okClicked.
        browser = new JTextField(settings.getBrowserLocation(), 25);
        browser.setToolTipText(JCards.getLabelString("browser.tt"));
        addRow(panel, "browser", browser, createBrowseButton(browser));
        imageEditor = new JTextField(settings.getImageEditor(), 25);
        imageEditor.setToolTipText(JCards.getLabelString("image.editor.tt"));
        addRow(panel, "image.editor", imageEditor, createBrowseButton(imageEditor));

        // The font stays in this field while the dialog is open. The chooser replaces it, and only
        // okClicked stores it in the settings.
        font = settings.getFont();
        fontSample = new JLabel();
        showFont();
        JButton fontButton = new JCardsButton("font");
        fontButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                chooseFont();
            }
        });
        addRow(panel, "font", fontSample, fontButton);

        // The list shows the look and feel chosen in this dialog at once.
        lnf = new LnFComboBox(this);
        addRow(panel, "lnf", lnf, null);
        return panel;
    }

    private JPanel createDBPanel() {
        DBDef def = DBDef.getInstance();
        JPanel panel = new JPanel(new GridBagLayout());
        // These come from DBDef rather than UserSettings, so they belong to the open database, and
        // okClicked marks the file modified when they change.
        showLabels = addCheckBox(panel, "show.labels", def.displayFieldNames());
        showColon = addCheckBox(panel, "show.colon", def.displayColons());
        // Keeps the boxes at the top.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weighty = 1.0;
        panel.add(new JLabel(), gbc);
        return panel;
    }

    /**
     * The icons to choose from on the left, those on the toolbar on the right.
     */
    private JPanel createIconsPanel() {
        // Keys of the icons on the toolbar, so the left list can leave them out. The match is by
        // key, not by object identity.
        List<String> userKeys = new ArrayList<>();
        for (I18NIcon icon : JCards.getUserSettings().getUserIcons()) {
            userKeys.add(icon.getKey());
            selectedModel.addElement(icon);
        }
        // Copying into a TreeMap orders the left list by the map's keys.
        for (I18NIcon icon : new TreeMap<>(JCards.getUserSettings().getAllIcons(true)).values()) {
            if (!userKeys.contains(icon.getKey())) {
                iconsModel.addElement(icon);
            }
        }
        final JList<I18NIcon> iconsList = new JList<>(iconsModel);
        final JList<I18NIcon> selectedList = new JList<>(selectedModel);
        JButton select = new JCardsButton("select");
        select.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Select appends the chosen icons to the end of the toolbar list. Remove appends
                // them to the end of the left list, so that list is no longer in key order
                // afterwards.
                moveIcons(iconsList, selectedModel);
            }
        });
        JButton remove = new JCardsButton("remove");
        remove.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                moveIcons(selectedList, iconsModel);
            }
        });

        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(5, 5, 5, 5);
        gbc.anchor = GridBagConstraints.WEST;
        // Row 0 has the two titles in columns 0 and 2. In row 1, gridx RELATIVE places the left
        // list, the button column and the right list one after another.
        gbc.gridy = 0;
        panel.add(new JCardsLabel("icons"), gbc);
        gbc.gridx = 2;
        panel.add(new JCardsLabel("selected"), gbc);
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        panel.add(new JScrollPane(iconsList), gbc);
        JPanel moveButtons = new JPanel(new GridBagLayout());
        GridBagConstraints bgbc = new GridBagConstraints();
        bgbc.gridx = 0;
        bgbc.fill = GridBagConstraints.HORIZONTAL;
        bgbc.insets = new Insets(2, 0, 2, 0);
        moveButtons.add(select, bgbc);
        moveButtons.add(remove, bgbc);
        // The button column keeps its natural size, and the two lists, both with weightx 1.0,
        // share the extra width.
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        gbc.anchor = GridBagConstraints.CENTER;
        panel.add(moveButtons, gbc);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        panel.add(new JScrollPane(selectedList), gbc);
        return panel;
    }

    /**
     * Move the icons selected in a list to the end of the other list.
     */
    private static void moveIcons(JList<I18NIcon> from, DefaultListModel<I18NIcon> to) {
        // getSelectedValuesList returns a list apart from the model, so removing elements inside
        // the loop does not disturb the iteration. Icons keep their order in the source list. The
        // cast holds because both JLists are built on DefaultListModel.
        for (I18NIcon icon : from.getSelectedValuesList()) {
            ((DefaultListModel<I18NIcon>) from.getModel()).removeElement(icon);
            to.addElement(icon);
        }
    }

    private JButton createBrowseButton(final JTextField field) {
        JButton button = new JCardsButton("browse");
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A new chooser each time, so it opens in the default directory. Cancelling leaves
                // the field's text as it was.
                JFileChooser chooser = new JFileChooser();
                chooser.setDialogTitle(JCards.getMessage("file.select"));
                if (chooser.showOpenDialog(PreferencesDialog.this) == JFileChooser.APPROVE_OPTION) {
                    field.setText(chooser.getSelectedFile().getAbsolutePath());
                }
            }
        });
        return button;
    }

    /**
     * Let the user pick a font in the font chooser; OK there makes it the font of this dialog.
     */
    private void chooseFont() {
        // The chooser starts from the font now shown, not the saved one, so a second pick builds
        // on the first.
        final FontChooser chooser = new FontChooser(font);
        JDialog fontDialog = FontChooser.createDialog(this, JCards.getLabelString("font.set"), true, chooser,
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        font = chooser.getUserFont();
                        showFont();
                    }
                }, null);
        fontDialog.pack();
        fontDialog.setLocationRelativeTo(this);
        fontDialog.setVisible(true);
        // Frees the font dialog once setVisible returns.
        fontDialog.dispose();
    }

    private void showFont() {
        // For a 12-point Serif font the sample reads "Serif 12", drawn in that font.
        fontSample.setText(font.getFamily() + " " + font.getSize());
        fontSample.setFont(font);
    }

    private static String textOrNull(JTextField field) {
        // Surrounding spaces are dropped, so a field holding only spaces is stored as null, not as
        // an empty path.
        String text = field.getText().trim();
        return text.length() == 0 ? null : text;
    }

    /**
     * Apply the settings, refresh the window and save the settings. The field-name and colon
     * display are kept in the database file, so changing them marks the file modified.
     */
    @Override
    public void okClicked() {
        log.entering("PreferencesDialog", "okClicked");
        UserSettings settings = JCards.getUserSettings();
        settings.setOpenLastFile(loadLast.isSelected());
        settings.setAutoEdit(autoEdit.isSelected());
        settings.setTableEdit(tableEdit.isSelected());
        settings.setWordWrap(wordWrap.isSelected());
        settings.setShowWelcome(showWelcome.isSelected());
        settings.setUseSystemBrowser(systemBrowser.isSelected());
        settings.setBrowserLocation(textOrNull(browser));
        settings.setImageEditor(textOrNull(imageEditor));
        settings.setFont(font);
        // The theme is stored before dispose below, so the dispose override re-applies this new
        // theme instead of the old one.
        settings.setTheme(lnf.getThemeClassName());
        // The toolbar list's display order becomes the toolbar's icon order.
        List<I18NIcon> icons = new ArrayList<>();
        for (int i = 0; i < selectedModel.size(); i++) {
            icons.add(selectedModel.get(i));
        }
        settings.setUserIcons(icons);
        DBDef def = DBDef.getInstance();
        // Only a real change marks the file modified. Ticking a box and unticking it again before
        // OK leaves the file unmodified.
        if (def.displayFieldNames() != showLabels.isSelected() || def.displayColons() != showColon.isSelected()) {
            def.setDisplayFieldNames(showLabels.isSelected());
            def.setDisplayColons(showColon.isSelected());
            jcards.setModified(true);
        }
        // Dispose runs before the frame applies the settings, so the dialog is gone before the
        // window refreshes, and the settings are saved only after both steps.
        dispose();
        jcards.getFrame().applySettings();
        jcards.saveSettings();
        log.exiting("PreferencesDialog", "okClicked");
    }

    /**
     * Closing by any way puts back the look and feel of the settings, which the look and feel
     * list may have changed for a preview.
     */
    @Override
    public void dispose() {
        UserSettings settings = JCards.getUserSettings();
        // Setting the theme to its own stored value re-applies it. After okClicked that value is
        // the new choice; otherwise it is the one in use when the dialog opened.
        settings.setTheme(settings.getTheme());
        super.dispose();
    }
}
