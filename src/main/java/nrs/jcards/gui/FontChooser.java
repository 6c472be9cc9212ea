package nrs.jcards.gui;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.TextAttribute;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import nrs.jcards.JCards;
import nrs.jcards.gui.action.CancelAction;
import nrs.jcards.gui.action.OKAction;
import nrs.jcards.gui.action.OKActionI;
import nrs.jcards.gui.dialog.BaseDialog;

/**
 * Implements a font selection panel similar to the <code>JColorChooser</code>.
 */
public class FontChooser
                 extends JPanel {
  // This is the font, initially specified.  We keep it here, so that
  // the reset button can reset the selections to the initial font.
  private Font initialFont;

  /**
   * Preview text area; its font is replaced on every change of name, style or size.
   */
  private JTextArea fontExample;
  private JComboBox fontNameCB;
  private JComboBox fontStyleCB;
  private JSpinner fontSizeSpinner;
  /**
   * The font name model, which shows all font family names available
   * in the local graphics environment.
   */
  private class FontCBModel
                 extends DefaultComboBoxModel {
    /**
     * Filled once in the constructor. The overridden methods below read only this list, while
     * selection is still handled by the inherited model.
     */
    private List<String> fontNames = new ArrayList<String>(20);

    /**
     * Default constructor.  It copies the supported font family names from
     * the environment, so we don't have to do it repeatedly.
     */
    private FontCBModel() {
      // Get the font family names of our environment.
      String[] fontNamesArray = GraphicsEnvironment.getLocalGraphicsEnvironment()
                                                   .getAvailableFontFamilyNames();
      Collections.addAll(fontNames, fontNamesArray);
    }

    @Override
    public int getSize() {
      return fontNames.size();
    }

    @Override
    public Object getElementAt(int index) {
      return fontNames.get(index);
    }

    @Override
    public int getIndexOf(Object anObject) {
      // Returns -1 for a family that is not in the list.
      return fontNames.indexOf(anObject);
    }
  }
  /**
   * The font style model.  The content is constant, so we don't need to
   * track any changes.
   */
  private class FontStyleCBModel
                 extends DefaultComboBoxModel {
    /**
     * The order of these labels fixes the style indices used in setUserFont and getUserFont: 0
     * plain, 1 bold, 2 italic, 3 bold+italic.
     */
    private List<String> fontStyles = new ArrayList<String>(4);

    /**
     * Default constructor.  It copies the font styles from the message bundle.
     */
    private FontStyleCBModel() {
      // Reordering these entries would change the meaning of every index in the two switch
      // statements.
      Collections.addAll(fontStyles, new String[]{
                                       JCards.getLabelString("font.plain"),
                                       JCards.getLabelString("font.bold"),
                                       JCards.getLabelString("font.italic"),
                                       JCards.getLabelString("font.bold.italic")
                                     });
    }

    @Override
    public int getSize() {
      return fontStyles.size();
    }

    @Override
    public Object getElementAt(int index) {
      return fontStyles.get(index);
    }

    @Override
    public int getIndexOf(Object anObject) {
      return fontStyles.indexOf(anObject);
    }
  }
  /**
   * Internal class of the dialog.
   */
  private static class OKDialog
                   extends BaseDialog
                   implements OKActionI {
    /**
     * Implements OKActionI so the OKAction of createDialog can call okClicked.
     */
    public OKDialog(Dialog parent, String title, boolean modal) {
      super(parent, title, modal);
    }

    @Override
    public void okClicked() {
      // Only hides the dialog, so the caller can still read the chooser's font after OK.
      setVisible(false);
    }
  }

  /**
   * Default constructor.
   */
  public FontChooser() {
    // initComponents must run first, because setUserFont writes to the combo boxes and the spinner
    // it creates.
    initComponents();
    // The default font also becomes the font that the reset button restores.
    setUserFont(new Font(Font.MONOSPACED, Font.PLAIN, 13));
  }

  /**
   * Constructor taking the initial user font.
   * @param initialFont the initial user font to use.
   */
  public FontChooser(Font initialFont) {
    initComponents();
    setUserFont(initialFont);
  }

  /**
   * A static helper method, similar to the <code>JColorChooser.createDialog()</code> methods.
   *
   * @param parent the parent dialog.
   * @param title the dialog title.
   * @param modal <code>true</code> if the dialog should be modal.
   * @param fontChooser the font chooser itself.
   * @param okListener the ok listener.
   * @param cancelListener the cancel listener.
   * @return the fully-configured dialog.
   */
  public static JDialog createDialog(Dialog parent, String title, boolean modal,
                                     final FontChooser fontChooser,
                                     ActionListener okListener, ActionListener cancelListener) {

    // The chooser panel is shared, not copied, so a second dialog built with the same chooser
    // shows the same selection.
    final JDialog fontDialog = new OKDialog(parent, title, modal);
    // Closing from the window frame disposes the dialog without calling either listener, because
    // they are attached only to the buttons.
    fontDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    fontDialog.setLayout(new BorderLayout(5, 5));
    fontDialog.add(fontChooser, BorderLayout.CENTER);
    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    fontDialog.add(buttonPanel, BorderLayout.SOUTH);
    JButton resetButton = new JCardsButton("reset", JCardsFrame.getImage("/pics/reset.png")); // NOI18N
    resetButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Restores the font of the last setUserFont call, not the font the dialog was opened with.
        fontChooser.setUserFont(fontChooser.getInitialFont());
      }
    });
    buttonPanel.add(resetButton);
    JButton cancelButton = new JButton(new CancelAction(fontDialog));
    // Register the passed cancel listener, if any.
    if (cancelListener != null) {
      cancelButton.addActionListener(cancelListener);
    }
    buttonPanel.add(cancelButton);
    // The cast is valid because fontDialog is always an OKDialog.
    JButton okButton = new JButton(new OKAction((OKActionI)fontDialog));
    // Enter presses OK.
    fontDialog.getRootPane().setDefaultButton(okButton); // NOI18N
    okButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        fontDialog.setVisible(false);
      }
    });
    // The ok listener is mandatory.
    if (okListener == null) {
      // Thrown only after the dialog and its buttons are built. That dialog is then never
      // returned.
      throw new NullPointerException("Missing ok listener");
    }
    okButton.addActionListener(okListener);
    buttonPanel.add(okButton);
    return fontDialog;
  }

  /**
   * Sets the initial user font.  This font should be set, before the first
   * call of the <code>getUserFont()</code> method.
   *
   * @param font the initial user font.
   */
  public final void setUserFont(Font font) {
    // Only if the font is not empty.
    if (font != null) {
      // Every non-null call replaces the reset target, so setUserFont also sets what reset goes
      // back to.
      initialFont = font;
      // Set on the model directly, so this family becomes the selection even if it is not in the
      // installed list.
      fontNameCB.getModel().setSelectedItem(font.getFamily());
      // Each of these three setters fires a listener and rebuilds the preview from the selection
      // so far. The last call, the style, produces the final preview.
      fontSizeSpinner.getModel().setValue(font.getSize());
      switch (font.getStyle()) {
        case Font.PLAIN:
          fontStyleCB.setSelectedIndex(0);
          break;
        case Font.BOLD:
          fontStyleCB.setSelectedIndex(1);
          break;
        case Font.ITALIC:
          fontStyleCB.setSelectedIndex(2);
          break;
        case Font.BOLD | Font.ITALIC:
          fontStyleCB.setSelectedIndex(3);
          break;
        // Any other style value leaves the previous style selection in place.
        default:
          break;
      }
    }
  }

  /**
   * Gets the initial font, that was set by the caller.  This method is
   * useful, if the user made some wrong selections, and now wants to
   * go back to the initial settings.  Hence this method is not a typical
   * getter.
   * @return the initial font.
   */
  public Font getInitialFont() {
    return initialFont;
  }

  /**
   * Gets the selected user font.  At least one of the <code>setUserFont()</code>
   * methods should be called, before the first call of this method.
   *
   * @return the selected user font.
   */
  public Font getUserFont() {
    Map<TextAttribute, Object> attrs = new HashMap<TextAttribute, Object>(4);
    attrs.put(TextAttribute.FAMILY, fontNameCB.getSelectedItem());
    // -1 when nothing is selected, which falls through to the default case.
    int styleIndex = fontStyleCB.getSelectedIndex();
    // The index of the style is expected to be plain=0, bold=1, italic=2, bold+italic=3.
    switch (styleIndex) {
      case 0:
        attrs.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_REGULAR);
        break;
      case 1:
        attrs.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD); // That's bold
        break;
      case 2:
        // Italic is expressed as an oblique posture. Weight is left unset, so the font is regular.
        attrs.put(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE); // That's italic
        break;
      case 3:
        attrs.put(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE); // That's bold...
        attrs.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD); // ...italic
        break;
      // A default case, just in case someone changes the labels and we forget
      // this method.
      default:
        attrs.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_REGULAR);

    }

    // The size spinner on the model side holds all sizes allowed.
    SpinnerNumberModel snm = (SpinnerNumberModel) fontSizeSpinner.getModel();
    // The spinner holds Integer values, and SIZE needs a Float. For example, 10 becomes 10.0f.
    attrs.put(TextAttribute.SIZE, (snm.getNumber().floatValue()));

    return new Font(attrs);
  }

  /**
   * This method should be called whenever the style, font name, or size
   * are changed, to display the selection to the user.
  */
  private void updateFontExample() {
    // Reads all three selectors, so it relies on each of them already having a model.
    Font font = getUserFont();
    fontExample.setFont(font);
    // Scroll to top.
    fontExample.setCaretPosition(0);
  }

  /** This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents()
  {
    fontNameCB = new javax.swing.JComboBox<String>();
    fontExample = new javax.swing.JTextArea();
    fontStyleCB = new javax.swing.JComboBox<String>();
    fontSizeSpinner = new javax.swing.JSpinner();

    setLayout(new java.awt.GridBagLayout());

    // Font name goes to row 0.
    javax.swing.JLabel fontNameLabel = new JCardsLabel("font.name");
    fontNameLabel.setLabelFor(fontNameCB);
    GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new java.awt.Insets(15, 5, 5, 5);
    add(fontNameLabel, gridBagConstraints);

    // The model is installed before the listener, so installing it does not trigger a preview.
    fontNameCB.setModel(new FontCBModel());
    fontNameCB.addItemListener(new java.awt.event.ItemListener() {
      @Override
      public void itemStateChanged(java.awt.event.ItemEvent evt) {
        updateFontExample();
      }
    });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new java.awt.Insets(15, 5, 5, 5);
    add(fontNameCB, gridBagConstraints);

    fontExample.setColumns(35);
    fontExample.setEditable(false);
    fontExample.setRows(6);
    fontExample.setTabSize(4);
    // Fixed sample lines. The area is read-only, so the text cannot be edited.
    fontExample.setText("abcdefghijklmnopqrstuvwxyz\nABCDEFGHIJKLMNOPQRSTUVWXYZ\n0123456789\n\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u00df\u00c7\u00c8\u00c9\u00ca\u00cb\u00cc\u00cd\u00ce\u00cf\u00d0\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d8\u00d9\u00da\u00db\u00dc\u00dd\n\u00e0\u00e1\u00e2\u00e3\u00e4\u00e5\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f0\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u00f8\u00f9\u00fa\u00fb\u00fc\u00fd\n\u20ac!\\\"\u00a3$%^&*()-=_+{}[]:@~;'#|\\\\<>?,./");
    JScrollPane fontExampleScroll = new JScrollPane(fontExample);
    fontExampleScroll.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
            JCards.getLabelString("example"), TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION));
    gridBagConstraints = new java.awt.GridBagConstraints();
    // Column 2 puts the example to the right of the label column (0) and the selector column (1).
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
    // Example spans over three rows, right beside the selection components.
    gridBagConstraints.gridheight = 3;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
    add(fontExampleScroll, gridBagConstraints);

    // Style goes to row 1.
    javax.swing.JLabel fontStyleLabel = new JCardsLabel("font.style");
    fontStyleLabel.setLabelFor(fontStyleCB);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
    add(fontStyleLabel, gridBagConstraints);

    fontStyleCB.setModel(new FontStyleCBModel());
    fontStyleCB.addItemListener(new java.awt.event.ItemListener() {
      @Override
      public void itemStateChanged(java.awt.event.ItemEvent evt) {
        updateFontExample();
      }
    });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
    add(fontStyleCB, gridBagConstraints);

    // Size goes to row 2.
    javax.swing.JLabel fontSizeLabel = new JCardsLabel("font.size");
    fontSizeLabel.setLabelFor(fontSizeSpinner);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
    // The vertical weight on the last row pushes all rows to the top, with NORTHWEST anchoring.
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
    add(fontSizeLabel, gridBagConstraints);

    // Start 10, minimum 8, maximum 30, step 1. Both constructors replace the start value through
    // setUserFont.
    fontSizeSpinner.setModel(new SpinnerNumberModel(10, 8, 30, 1));
    fontSizeSpinner.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent evt) {
        updateFontExample();
      }
    });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.gridwidth = java.awt.GridBagConstraints.RELATIVE;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
    add(fontSizeSpinner, gridBagConstraints);

  }

}
