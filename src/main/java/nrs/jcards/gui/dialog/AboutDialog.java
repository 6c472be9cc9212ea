/*
 * Builds a modal dialog with four tabs: a logo, a contributors page in HTML and a plain-text
 * licence (both read from classpath resources), and a grid of runtime facts such as version,
 * operating system, JVM, locale, directories and memory. The constructor first calls
 * initComponents to create and lay out every component. It then derives the tab mnemonics from the
 * tab titles and loads the two resources into the panes built there, so that order must be kept.
 * The memory figure is filled by freeMemory once while the grid is built, and again on each click
 * of its label.
 */
package nrs.jcards.gui.dialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import nrs.jcards.JCards;

/**
 * Extends BaseDialog, so the Escape key disposes the dialog just as the window close button does.
 */
public class AboutDialog extends BaseDialog {

    /**
     * Used only to report a failed resource load in the constructor.
     */
    private static final Logger log = Logger.getLogger(AboutDialog.class.getName());

    /**
     * The constructor fills aboutTabs, contribPane and licenceText after initComponents has built
     * them, and freeMemory rewrites memValue; the other components here are only used inside
     * initComponents.
     */
    private JTabbedPane aboutTabs;
    private JTextPane contribPane;
    private JPanel contribPanel;
    private JPanel detailsPanel;
    private JPanel homePanel;
    private JLabel javaHomeValue;
    private JPanel licencePanel;
    private JScrollPane licenceScroll;
    private JTextArea licenceText;
    /**
     * Holds text of the form "free / total bytes", set by freeMemory.
     */
    private JLabel memValue;

    public AboutDialog(JFrame parent) {
        // Modal, so input to the parent frame is blocked until this dialog is disposed.
        super(parent, true);
        initComponents();
        // Each tab title must be non-empty, or charAt(0) throws. Two tabs whose titles start with
        // the same letter get the same mnemonic.
        for (int tabIndex = 0; tabIndex < aboutTabs.getTabCount(); tabIndex++) {
            String title = aboutTabs.getTitleAt(tabIndex);
            char mnemonic = title.charAt(0);
            // Letter key codes equal the upper-case character values, so upper-casing is required:
            // 'c' is 99, which is VK_NUMPAD3, while 'C' is 67, which is VK_C.
            aboutTabs.setMnemonicAt(tabIndex, Character.toUpperCase(mnemonic));
        }
        // Both loads share one try, so an IOException from the contributors page skips the licence
        // as well and leaves its area empty. A failure is only logged, and the dialog still opens.
        try {
            contribPane.setPage(JCards.class.getResource("/nrs/jcards/xml/contrib.html"));
            BufferedReader reader = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("/nrs/jcards/props/licence.txt")));
            // The initial capacity of 18000 characters avoids regrowth for text up to that size;
            // longer text simply grows the buffer.
            StringBuilder sb = new StringBuilder(18000);
            String line;
            // readLine strips line terminators, so each line is re-terminated with "\n". This
            // turns CRLF endings into LF and always ends the text with a newline.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
            reader.close();
            licenceText.setText(sb.toString());
            // setText leaves the caret at the end of the text; moving it to 0 makes the scroll
            // pane show the top of the licence.
            licenceText.setCaretPosition(0);
        } catch (IOException ioex) {
            log.log(Level.WARNING, "Cannot load resource", ioex);
        }
    }

    /**
     * Adds the tabs in the order about, contributors, licence, details. The constructor's mnemonic
     * loop reads the titles back by index, so every tab must exist before it runs, and the final
     * pack fixes the window size.
     */
    private void initComponents() {
        aboutTabs = new JTabbedPane();
        homePanel = new JPanel();
        JLabel logoLabel = new JLabel();
        contribPanel = new JPanel();
        JScrollPane contribScroll = new JScrollPane();
        contribPane = new JTextPane();
        licencePanel = new JPanel();
        licenceScroll = new JScrollPane();
        licenceText = new JTextArea();
        detailsPanel = new JPanel();
        JLabel versionLabel = new JLabel();
        JLabel versionValue = new JLabel();
        JLabel osLabel = new JLabel();
        JLabel osValue = new JLabel();
        JLabel javaLabel = new JLabel();
        JLabel javaValue = new JLabel();
        JLabel javaHomeLabel = new JLabel();
        javaHomeValue = new JLabel();
        JLabel localeLabel = new JLabel();
        JLabel localeValue = new JLabel();
        JLabel homeDirLabel = new JLabel();
        JLabel homeDirValue = new JLabel();
        JLabel currentDirLabel = new JLabel();
        JLabel currentDirValue = new JLabel();
        JLabel userDirLabel = new JLabel();
        JLabel userDirValue = new JLabel();
        JLabel memLabel = new JLabel();
        memValue = new JLabel();
        // Closing from the title bar disposes the dialog instead of only hiding it.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(JCards.getLabelString("about"));
        // This font is set on the dialog and read back through getFont() for the contributors pane
        // and every details label, so changing it here restyles all of them.
        setFont(new Font("Verdana", Font.PLAIN, 11));
        // The dialog's own getPreferredSize override decides what pack produces, so this mainly
        // sizes the tab pane inside it.
        aboutTabs.setPreferredSize(new Dimension(550, 350));
        homePanel.setBackground(Color.WHITE);
        homePanel.setLayout(new BorderLayout());
        logoLabel.setHorizontalAlignment(SwingConstants.CENTER);
        logoLabel.setIcon(new ImageIcon(getClass().getResource("/pics/logo.png")));
        homePanel.add(logoLabel, BorderLayout.CENTER);
        aboutTabs.addTab(JCards.getLabelString("about"), homePanel);
        contribPanel.setLayout(new BorderLayout());
        contribPane.setEditable(false);
        contribPane.setFont(getFont());
        contribScroll.setViewportView(contribPane);
        contribPanel.add(contribScroll, BorderLayout.CENTER);
        aboutTabs.addTab(JCards.getLabelString("contrib"), contribPanel);
        licencePanel.setLayout(new BorderLayout());
        // The BorderLayout centre stretches the scroll pane over the whole tab, so these row and
        // column counts only set a small preferred size.
        licenceText.setColumns(20);
        licenceText.setEditable(false);
        licenceText.setRows(5);
        licenceScroll.setViewportView(licenceText);
        licencePanel.add(licenceScroll, BorderLayout.CENTER);
        aboutTabs.addTab(JCards.getLabelString("licence"), licencePanel);
        // Each row pairs a label anchored WEST with a value whose REMAINDER width ends the row.
        // Only the values have weightx 1, so all extra width goes to the value column.
        detailsPanel.setLayout(new GridBagLayout());
        versionLabel.setFont(getFont());
        versionLabel.setText(JCards.getLabelString("product.version"));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        // Only the first row gets a top inset of 20 (later rows use 5), which keeps a margin above
        // the grid.
        gridBagConstraints.insets = new Insets(20, 20, 5, 20);
        detailsPanel.add(versionLabel, gridBagConstraints);
        versionValue.setFont(getFont());
        versionValue.setText(JCards.VERSION);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(20, 5, 5, 20);
        detailsPanel.add(versionValue, gridBagConstraints);
        osLabel.setFont(getFont());
        osLabel.setText(JCards.getLabelString("os"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 20, 5, 20);
        detailsPanel.add(osLabel, gridBagConstraints);
        osValue.setFont(getFont());
        // Joins the operating system's name, architecture and version with single spaces.
        osValue.setText(System.getProperty("os.name") + " " + System.getProperty("os.arch") + " " + System.getProperty("os.version"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 20);
        detailsPanel.add(osValue, gridBagConstraints);
        javaLabel.setFont(getFont());
        javaLabel.setText(JCards.getLabelString("java"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 20, 5, 20);
        detailsPanel.add(javaLabel, gridBagConstraints);
        javaValue.setFont(getFont());
        javaValue.setText(System.getProperty("java.vm.vendor") + " " + System.getProperty("java.vm.name") + " " + System.getProperty("java.vm.version"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 20);
        detailsPanel.add(javaValue, gridBagConstraints);
        javaHomeLabel.setFont(getFont());
        javaHomeLabel.setText(JCards.getLabelString("java.home"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 20, 5, 20);
        detailsPanel.add(javaHomeLabel, gridBagConstraints);
        javaHomeValue.setFont(getFont());
        javaHomeValue.setText(System.getProperty("java.home"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 20);
        detailsPanel.add(javaHomeValue, gridBagConstraints);
        localeLabel.setFont(getFont());
        localeLabel.setText(JCards.getLabelString("system.locale"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 20, 5, 20);
        detailsPanel.add(localeLabel, gridBagConstraints);
        localeValue.setFont(getFont());
        // The display name is rendered in the default locale's own language.
        localeValue.setText(Locale.getDefault().getDisplayName());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 20);
        detailsPanel.add(localeValue, gridBagConstraints);
        homeDirLabel.setFont(getFont());
        homeDirLabel.setText(JCards.getLabelString("home.dir"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 20, 5, 20);
        detailsPanel.add(homeDirLabel, gridBagConstraints);
        homeDirValue.setFont(getFont());
        homeDirValue.setText(System.getProperty("user.home"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 20);
        detailsPanel.add(homeDirValue, gridBagConstraints);
        currentDirLabel.setFont(getFont());
        currentDirLabel.setText(JCards.getLabelString("current.dir"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 20, 5, 20);
        detailsPanel.add(currentDirLabel, gridBagConstraints);
        currentDirValue.setFont(getFont());
        currentDirValue.setText(System.getProperty("user.dir"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 20);
        detailsPanel.add(currentDirValue, gridBagConstraints);
        userDirLabel.setFont(getFont());
        userDirLabel.setText(JCards.getLabelString("user.dir"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 20, 5, 20);
        detailsPanel.add(userDirLabel, gridBagConstraints);
        userDirValue.setFont(getFont());
        userDirValue.setText(System.getProperty("user.dir"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 20);
        detailsPanel.add(userDirValue, gridBagConstraints);
        memLabel.setFont(getFont());
        memLabel.setText(JCards.getLabelString("memory"));
        gridBagConstraints = new GridBagConstraints();
        // RELATIVE makes the memory label the next-to-last cell of its row. Its weighty of 1,
        // NORTHWEST anchor and bottom inset of 20 let this last row take all leftover height, so
        // the rows above stay packed at the top.
        gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 20, 20, 20);
        detailsPanel.add(memLabel, gridBagConstraints);
        memValue.setFont(getFont());
        memValue.setToolTipText(JCards.getLabelString("click.gc"));
        // Filled before the label is added and before pack, so its text is already there when
        // sizes are measured; the event argument is unused, which is why null is fine.
        freeMemory(null);
        // clicking the memory value runs the garbage collector and refreshes the figures
        memValue.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                freeMemory(evt);
            }
        });
        // Like the memory label, the value takes the spare height and sits at the top-left of its
        // cell.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 20, 20);
        detailsPanel.add(memValue, gridBagConstraints);
        aboutTabs.addTab(JCards.getLabelString("details"), detailsPanel);
        getContentPane().add(aboutTabs, BorderLayout.CENTER);
        // Sizes the window from getPreferredSize, which this class overrides.
        pack();
    }

    private void freeMemory(MouseEvent evt) {
        // Only a request to the JVM, so the figures read next may or may not reflect a finished
        // collection.
        System.gc();
        Runtime rt = Runtime.getRuntime();
        // Uses the default locale's grouping, so 12345678 shows as "12,345,678" under an English
        // locale.
        NumberFormat nf = NumberFormat.getNumberInstance();
        // Free memory is measured against the heap currently allocated (totalMemory), not the
        // maximum heap, so both numbers can change between clicks.
        memValue.setText(nf.format(rt.freeMemory()) + " / " + nf.format(rt.totalMemory()) + " bytes");
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(550, 450);
    }

    /**
     * Opens the dialog on its own for a quick look, built on the event dispatch thread, with an
     * unseen frame as its parent.
     */
    public static void main(String args[]) {
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                new AboutDialog(new JFrame()).setVisible(true);
            }
        });
    }
}
