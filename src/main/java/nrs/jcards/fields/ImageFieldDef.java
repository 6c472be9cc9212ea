/*
 * Defines image card fields whose value is a string, either a file path or a name starting with
 * "pic:" that is loaded through the frame's database loader. Editing shows a read-only path box
 * filled by a file chooser with a thumbnail preview, or emptied by a clear button. Viewing shows a
 * ScrollablePicture inside a FoldComponent. getGUIComponent stores the frame and the edit text
 * field, so it must run before actionPerformed and before setGUIValue shows a "pic:" image. The
 * fold, storage, aspect and resize settings round-trip as strings through getFieldDetails and
 * setFieldDetails.
 */
package nrs.jcards.fields;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.Map;
import java.util.logging.Level;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import nrs.jcards.JCards;
import nrs.jcards.gui.FoldComponent;
import nrs.jcards.gui.JCardsButton;
import nrs.jcards.gui.JCardsFrame;
import nrs.jcards.gui.ScrollablePicture;
import nrs.jcards.io.JCAReader;
import nrs.jcards.io.filter.ImageFileFilter;

public class ImageFieldDef extends FieldDef implements ActionListener {
	
	/**
	 * File chooser accessory that shows a thumbnail of the selected image.
	 */
	private class ImagePreviewPanel extends JLabel implements PropertyChangeListener {
		private String[] imgSuffixes = ImageIO.getReaderFileSuffixes();
		/**
		 * Largest thumbnail side in pixels; the preferred size adds 20 to each side.
		 */
		private int SIZE = 200;
		
		public ImagePreviewPanel() {
			// The array must be sorted because propertyChange looks extensions up with
			// Arrays.binarySearch.
			Arrays.sort(imgSuffixes);
			setBackground(Color.WHITE);
			setBorder(new EmptyBorder(5, 20, 5, 20));
		}
		
		@Override public Dimension getPreferredSize() {
			return (new Dimension(SIZE + 20, SIZE + 20));
		}
		
		@Override public Dimension getMinimumSize() {
			return (new Dimension(SIZE, SIZE));
		}
		
		@Override public void propertyChange(PropertyChangeEvent evt) {
			String prop = evt.getPropertyName();
			if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(prop)) {
				// Clearing first means a directory, a null selection or a non-image file leaves an
				// empty preview instead of the previous thumbnail.
				reset();
				File file = (File)evt.getNewValue();
				if ((file == null) || file.isDirectory()) {
					return;
				}
				JCAReader.SplitFilename sf = JCAReader.splitFilename(file.getName());
				// binarySearch gives a negative result when absent, so only extensions that
				// ImageIO can read get a preview.
				if (Arrays.binarySearch(imgSuffixes, sf.extension) > -1) {
					showImage(file);
				}
			}
		}
		
		private void reset() {
			setIcon(null);
		}
		
		private void showImage(File imgFile) {
			ImageIcon icon = new ImageIcon(imgFile.getPath());
			float h = icon.getIconHeight();
			float w = icon.getIconWidth();
			// The longer side is scaled to SIZE and the other kept in proportion: a 400x300 image
			// becomes 200x150, a 100x300 image becomes about 66x200 after truncation, and images
			// within 200 on both sides stay as they are.
			if ((w > SIZE) && (w >= h)) {
				h = (SIZE / w) * h;
				w = SIZE;
			} else if ((h > SIZE) && (h >= w)) {
				w = (SIZE / h) * w;
				h = SIZE;
			}
			Image img = icon.getImage().getScaledInstance((int)w, (int)h, Image.SCALE_FAST);
			setIcon(new ImageIcon(img));
		}
	}
	
	/**
	 * Captured on each getGUIComponent call and used for loading "pic:" images, building the
	 * picture and parenting the file chooser.
	 */
	private JCardsFrame jcardsFrame;
	/**
	 * Replaced each time an edit component is built, so the buttons act on the most recently built
	 * text box.
	 */
	private JTextField imageTF;
	private boolean autoFold;
	private boolean storeInDB;
	private boolean maintainAspectRatio;
	private Dimension resizeDimension;
	/**
	 * Prefix marking a value that names an image held in the database rather than a file path.
	 */
	public static final String PIC = "pic:";
	private static final String BROWSE = "browse";
	private static final String CLEAR = "clear.image";
	
	public ImageFieldDef(String name) {
		setName(name);
		type = FieldType.IMAGE;
	}
	
	public void setAutoFold(boolean autoFold) {
		this.autoFold = autoFold;
	}
	
	public boolean isAutoFold() {
		return (autoFold);
	}
	
	/**
	 * Returns true only when the value names an existing regular file; null clears the default and
	 * returns false, and any other value leaves the previous default in place.
	 */
	@Override public boolean setDefaultValue(String value) {
		boolean set = false;
		if (value == null) {
			defaultValue = null;
		} else {
			File f = new File(value);
			if (f.exists() && f.isFile()) {
				defaultValue = value;
				set = true;
			}
		}
		return (set);
	}
		
	@Override public Object parseValue(String value) {
		return (value);
	}
	
	@Override public void setGUIValue(JComponent comp, Object value, boolean editing, boolean newCard) {
		log.entering("ImageFieldDef", "setGUIValue");
		// In edit mode a null value on an existing card leaves the text untouched; the default is
		// used only for new cards.
		if (editing) {
			JTextField tf = (JTextField)comp;
			if (value != null) {
				tf.setText((String)value);
			} else if (newCard && (defaultValue != null)) {
				tf.setText(defaultValue);
			}
		} else {
			// In view mode a null value leaves the picture as it was.
			if (value != null) {
				ScrollablePicture pic = (ScrollablePicture)comp;
				String imgName = value.toString();
				if (imgName.startsWith(ImageFieldDef.PIC)) {
					pic.setImage(jcardsFrame.loadImageFromDB(imgName), imgName);
				} else {
					// A missing file is logged and shown as an error in the picture instead of
					// being thrown.
					try {
						pic.setImage(new FileInputStream(value.toString()), value.toString());
					} catch (FileNotFoundException fnex) {
						log.log(Level.WARNING, "Cannot load image {0}", value.toString());
						pic.displayError();
					}
				}
			}
		}
		log.exiting("ImageFieldDef", "setGUIValue");
	}
	
	@Override public InputCheck checkInputValue(JComponent comp) {
		log.entering("ImageFieldDef", "checkInputValue");
		InputCheck ic = null;
		JTextField tf = (JTextField)comp;
		String text = tf.getText().trim();
		// Empty mandatory input fails, empty optional input is valid with a null value, and
		// anything else goes on to the checks below with its trimmed text.
		if (mandatory && (text.length() == 0)) {
			tf.requestFocus();
			ic = InputCheck.mandatoryInputCheck(name);
		} else if (text.length() == 0) {
			ic = InputCheck.validInputCheck(null);
		}
		if (ic == null) {
			// A "pic:" name is accepted as it stands without checking the database; any other text
			// must be an existing regular file, otherwise focus returns to the box and the check
			// fails.
			if (text.startsWith(ImageFieldDef.PIC)) {
				ic = InputCheck.validInputCheck(text);
			} else {
				File f = new File(text);
				if (f.exists() && f.isFile()) {
					ic = InputCheck.validInputCheck(text);
				} else {
					tf.requestFocus();
					ic = InputCheck.invalidInputCheck(JCards.getMessage("invalid.image"));
				}
			}
		}
		log.exiting("ImageFieldDef", "checkInputValue", ic);
		return (ic);
	}
	
	/**
	 * Edit mode gives a read-only text field with browse and clear buttons; view mode gives a
	 * foldable picture, folded only when autoFold is on.
	 */
	@Override public JComponent getGUIComponent(boolean newCard, boolean editCard, boolean copyCard, JCardsFrame frame) {
		log.entering("ImageFieldDef", "getGUIComponent");
		jcardsFrame = frame;
		JComponent comp;
		if (editCard) {
			JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
			imageTF = new JTextField(20);
			imageTF.setName(name);
			// Not editable, so the path can only come from the chooser or be emptied by the clear
			// button.
			imageTF.setEditable(false);
			panel.add(imageTF);
			JButton browse = new JCardsButton(ImageFieldDef.BROWSE);
			browse.addActionListener(this);
			panel.add(browse);
			JButton clear = new JCardsButton(ImageFieldDef.CLEAR, JCardsFrame.getImage("/pics/cancel.png"));
			// The clear button shows only its icon.
			clear.setText(null);
			clear.addActionListener(this);
			panel.add(clear);
			comp = panel;
		} else {
			// The aspect and resize settings are read here, so they must be set, for example by
			// setFieldDetails, before the view component is built.
			ScrollablePicture pic = new ScrollablePicture(maintainAspectRatio, resizeDimension, jcardsFrame);
			pic.setName(name);
			comp = new FoldComponent(name, pic, autoFold);
		}
		log.exiting("ImageFieldDef", "getGUIComponent");
		return (comp);
	}
	
	@Override public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (cmd.equals(ImageFieldDef.BROWSE)) {
			JFileChooser fc = new JFileChooser();
			fc.setDialogTitle(JCards.getLabelString("select.image"));
			fc.setApproveButtonText(JCards.getButtonString("select"));
			fc.setApproveButtonToolTipText(JCards.getLabelString("select.image"));
			fc.setApproveButtonMnemonic('S');
			fc.setFileFilter(new ImageFileFilter());
			String fileName = imageTF.getText();
			// A "pic:" name is not a file path, so the chooser is preselected only for real paths.
			if (!fileName.startsWith(ImageFieldDef.PIC)) {
				fc.setSelectedFile(new File(fileName));
			}
			// A fresh preview per dialog, registered as a listener so each selection change
			// redraws the thumbnail.
			ImagePreviewPanel ipp = new ImagePreviewPanel();
			fc.addPropertyChangeListener(ipp);
			fc.setAccessory(ipp);
			if (fc.showOpenDialog(jcardsFrame) == JFileChooser.APPROVE_OPTION) {
				File f = fc.getSelectedFile();
				// Cancelling, or picking something that is not an existing regular file, leaves
				// the text unchanged.
				if (f.exists() && f.isFile()) {
					imageTF.setText(f.getAbsolutePath());
				}
			}
		} else if (cmd.equals(ImageFieldDef.CLEAR)) {
			imageTF.setText(null);
		}
	}
	
	@Override public Map<String, String> getFieldDetails() {
		Map<String, String> def = super.getFieldDetails();
		def.put("autoFold", Boolean.toString(autoFold));
		def.put("imageStoreInDB", Boolean.toString(storeInDB));
		def.put("maintainAspectRatio", Boolean.toString(maintainAspectRatio));
		if (resizeDimension != null) {
			// Written as width "x" height, for example "640x480", the form setFieldDetails parses
			// back.
			def.put("imageResizeDim", resizeDimension.width + "x" +resizeDimension.height);
		}
		return (def);
	}
	
	@Override public void setFieldDetails(Map<String, String> fieldDetails) {
		log.entering("ImageFieldDef", "setFieldDetails");
		super.setFieldDetails(fieldDetails);
		// Boolean.parseBoolean gives false for a missing key, so absent settings reset to false.
		autoFold = Boolean.parseBoolean(fieldDetails.get("autoFold"));
		storeInDB = Boolean.parseBoolean(fieldDetails.get("imageStoreInDB"));
		maintainAspectRatio = Boolean.parseBoolean(fieldDetails.get("maintainAspectRatio"));
		String dim = fieldDetails.get("imageResizeDim");
		if (dim != null) {
			// "640x480" splits into two parts and gives a 640 by 480 Dimension; a wrong part count
			// is ignored silently and non-numbers are logged, and in both cases, as with a missing
			// key, the previous dimension stays.
			String[] dims = dim.split("x");
			if (dims.length == 2) {
				try {
					resizeDimension = new Dimension(Integer.parseInt(dims[0]), Integer.parseInt(dims[1]));
				} catch (NumberFormatException nfex) {
					log.log(Level.WARNING, "Invalid image resize dimension specified - {0}", dim);
				}
			}
		}
		log.exiting("ImageFieldDef", "setFieldDetails");
	}
	
	public boolean isStoreInDB() {
		return storeInDB;
	}

	public void setStoreInDB(boolean storeInDB) {
		this.storeInDB = storeInDB;
	}

	public Dimension getResizeDimension() {
		return resizeDimension;
	}

	public void setResizeDimension(Dimension resizeDimension) {
		this.resizeDimension = resizeDimension;
	}

	public boolean isMaintainAspectRatio() {
		return maintainAspectRatio;
	}

	public void setMaintainAspectRatio(boolean maintainAspectRatio) {
		this.maintainAspectRatio = maintainAspectRatio;
	}
}
