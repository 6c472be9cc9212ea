package nrs.jcards.gui;

import java.awt.GridBagConstraints;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

import nrs.jcards.JCards;
import nrs.jcards.io.JCAReader;

/**
 * A simple panel that we put on the right-hand side of the FileDialogs
 * used by JCards for opening and saving files.  It displays information
 * about the selecting files:
 *
 * <ul>
 * <li>The version of the JCA file</li>
 * <li>The creation date of the JCA file</li>
 * <li>The date of the last modification of the JCA file</li>
 * <li>The encryption status of the file (Encrypted yes/no)</li>
 * </ul>
 */
public class JCAPreviewPanel
                extends JPanel
                implements PropertyChangeListener {
  // Set to true by the constructor, if the panel is used with
  // a save file dialog.
  private boolean saveMode;
  // The date format used to display the date info.
  private DateFormat df;

  private static final Logger log = Logger.getLogger(JCAPreviewPanel.class.getName());

  private javax.swing.JLabel createDate;
  private javax.swing.JCheckBox encrypted;
  private javax.swing.JLabel versionLabel;
  private javax.swing.JLabel encryptedLabel;
  private javax.swing.JLabel createdLabel;
  private javax.swing.JLabel modifiedLabel;
  private javax.swing.JLabel modDate;
  private javax.swing.JLabel version;

  /**
   * Construct the panel.
   * @param saveMode <code>true</code>, if the panel is used with a save file dialog.
   */
  public JCAPreviewPanel(boolean saveMode) {
    // A date format, used to display the date info.
    df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
    // saveMode only decides whether file filter changes are handled in propertyChange.
    this.saveMode = saveMode;
    initComponents();
  }

  /** This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents()
  {
    versionLabel = new javax.swing.JLabel();
    version = new javax.swing.JLabel();
    createdLabel = new javax.swing.JLabel();
    createDate = new javax.swing.JLabel();
    modifiedLabel = new javax.swing.JLabel();
    modDate = new javax.swing.JLabel();
    encryptedLabel = new javax.swing.JLabel();
    encrypted = new javax.swing.JCheckBox();

    setLayout(new java.awt.GridBagLayout());

    // Fixes the accessory width that the file dialog reserves for this panel.
    setPreferredSize(new java.awt.Dimension(180, 80));
    versionLabel.setFont(new java.awt.Font("SansSerif", java.awt.Font.BOLD, 10)); // NOI18N
    versionLabel.setText(JCards.getLabelString("version") + ":"); // NOI18N
    GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 10);
    add(versionLabel, gridBagConstraints);

    version.setFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 10)); // NOI18N
    gridBagConstraints = new java.awt.GridBagConstraints();
    // REMAINDER ends the row, so each caption and its value share a row.
    gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 10);
    add(version, gridBagConstraints);

    createdLabel.setFont(new java.awt.Font("SansSerif", java.awt.Font.BOLD, 10)); // NOI18N
    createdLabel.setText(JCards.getLabelString("created") + ":"); // NOI18N
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new java.awt.Insets(0, 10, 10, 10);
    add(createdLabel, gridBagConstraints);

    createDate.setFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 10)); // NOI18N
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(0, 10, 10, 10);
    add(createDate, gridBagConstraints);

    modifiedLabel.setFont(new java.awt.Font("SansSerif", java.awt.Font.BOLD, 10)); // NOI18N
    modifiedLabel.setText(JCards.getLabelString("modified") + ":"); // NOI18N
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new java.awt.Insets(0, 10, 10, 10);
    add(modifiedLabel, gridBagConstraints);

    modDate.setFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 10)); // NOI18N
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(0, 10, 10, 10);
    add(modDate, gridBagConstraints);

    encryptedLabel.setFont(new java.awt.Font("SansSerif", java.awt.Font.BOLD, 10)); // NOI18N
    encryptedLabel.setText(JCards.getLabelString("encrypted") + ":"); // NOI18N
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
    // The vertical weight on the last row keeps all rows at the top of the panel.
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(0, 10, 10, 10);
    add(encryptedLabel, gridBagConstraints);

    encrypted.setFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 10)); // NOI18N
    // Removing the border and margin lines the check box up with the labels above it.
    encrypted.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    encrypted.setMargin(new java.awt.Insets(0, 0, 0, 0));
    // Any user click is undone by the handler, so the box only displays a state.
    encrypted.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        encryptedActionPerformed(evt);
      }
    });

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(0, 10, 10, 10);
    add(encrypted, gridBagConstraints);

  }

  /**
   * Reverts the selection change, so the user can't change the check box.
   * @param evt the event generated.
   */
  private void encryptedActionPerformed(java.awt.event.ActionEvent evt)
  {
    // setSelected does not fire an ActionEvent, so undoing the click does not loop.
    encrypted.setSelected(!encrypted.isSelected());
  }

  /**
   * Clears out the content of this panel.  This is useful, if this panel
   * is reused for new file dialogs.
   */
  private void reset() {
    // Called on every file selection, so data from the previously selected file never remains.
    version.setText(null);
    createDate.setText(null);
    modDate.setText(null);
    encrypted.setSelected(false);
  }

  /**
   * Sets the version info string.
   * @param ver the version to set.
   */
  public void setVersion(String ver) {
    version.setText(ver);
  }

  /**
   * Set the creation date of the JCA file, typically read from the
   * creation property or the file attributes.
   * @param cDate the creation date.
   */
  public void setCreateDate(Date cDate) {
    createDate.setText(df.format(cDate));
  }

  /**
   * Set the modification date of the JCA file, typically read from the
   * last modified property or the file attributes.
   * @param mDate the last modified date.
   */
  public void setModifiedDate(Date mDate) {
    modDate.setText(df.format(mDate));
  }

  /**
   * Sets the encryption status of the JCA file.
   * @param enc the flag.
   */
  public void setEncrypted(boolean enc) {
    encrypted.setSelected(enc);
  }

  /**
   * The implementation of the <code>PropertyChangeListener</code>.  When the
   * selected file changes, the JCA header data is read and displayed to the
   * user.  In save mode, a change of the file filter updates the version info.
   * All other property change events are ignored.
   * @param evt the property change event
   */
  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    log.entering("JCAPreviewPanel", "propertyChange", evt); // NOI18N
    String prop = evt.getPropertyName();
    if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(prop)) {
      reset();
      File file = (File) evt.getNewValue();
      // Null when the selection is cleared. The panel has already been reset.
      if (file == null) {
        return;
      }
      // Get the jca header, if we are able to open the file.
      String fileName = file.getName();
      // The suffix check is case-sensitive. Other files leave the panel empty.
      if (fileName.endsWith(".jca") || fileName.endsWith(".jc5")) { // NOI18N
        Map<String, String> props = JCAReader.readHeader(file);
        // An empty map leaves the panel cleared.
        if (!props.isEmpty()) {
          // We got it.  If a date property is missing, we use the file date.
          try {
            // Header dates are millisecond counts written as decimal text, the same unit as
            // File.lastModified. That is why the file date can serve as the fallback.
            String fileModDate = Long.toString(file.lastModified());
            String create = (props.get("Created") == null) ? fileModDate : props.get("Created"); // NOI18N
            Date date = new Date(Long.parseLong(create));
            createDate.setText(df.format(date));

            String mod = (props.get("Modified") == null) ? fileModDate : props.get("Modified"); // NOI18N
            date = new Date(Long.parseLong(mod));
            modDate.setText(df.format(date));
          } catch (NumberFormatException nfex) {
            log.log(Level.SEVERE, "Incorrect date format in JCA header", nfex);
          }

          // A missing key or any value other than "true" shows as not encrypted.
          encrypted.setSelected(Boolean.parseBoolean(props.get("Encrypted"))); // NOI18N
          // A missing Version clears the label.
          version.setText(props.get("Version")); // NOI18N
        }
      }
    }// In save mode we update the version info based on the selected
     // file filter type.
    else if (saveMode && JFileChooser.FILE_FILTER_CHANGED_PROPERTY.equals(prop)) {
      // The panel must be registered as a listener on a JFileChooser.
      JFileChooser chooser = (JFileChooser)evt.getSource();
      FileFilter filter = chooser.getFileFilter();
      String description = filter.getDescription();
      // The version follows the filter description. Any filter other than the JCards files filter
      // gives 5.1.
      String versionS = "5.1"; // NOI18N
      if (description.equals(JCards.getLabelString("jcards.files"))) { // NOI18N
        versionS = JCards.VERSION;
      }
      version.setText(versionS);
    }
    log.exiting("JCAPreviewPanel", "propertyChange"); // NOI18N
  }
}
