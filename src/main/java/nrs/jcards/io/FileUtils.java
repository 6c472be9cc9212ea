package nrs.jcards.io;

import java.io.File;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import nrs.jcards.JCards;
import nrs.jcards.io.filter.HTMLFileFilter;
import nrs.jcards.io.filter.XMLFileFilter;

/**
 * Provides methods for managing files, allowing the user to select the file to save to
 * and checking that the user wants to overwrite it, if it exists.
 */
public class FileUtils {

	/**
	 * Offered in the user's documents folder when the caller gives no file.
	 */
	private static final String DEFAULT_FILENAME = "jcards.html";
	
	/**
	 * Used to find the user's Home or Documents directory.
	 * 
	 * @return a File representing the directory in which the user's documents are stored, or the home directory if
	 * that cannot be found.
	 */
	public static File getHomeDir()
	{
		// Tries Documents, then My Documents, then the home folder. It only checks that the path
		// exists, not that it is a directory.
		File homeDir = new File(System.getProperty("user.home"));
		File homeDocs = new File(homeDir, "Documents");
		if (homeDocs.exists())
		{
			return homeDocs;
		}
		homeDocs = new File(homeDir, "My Documents");
		if (homeDocs.exists())
		{
			return homeDocs;
		}
		
		return homeDir;
	}
	
	public static File getFile(String title, JFrame parent, File saveFile, JComponent accessoryComp)
	{
		JFileChooser choose = new JFileChooser();
		choose.setDialogTitle(title);
		if (saveFile == null)
			saveFile = new File(getHomeDir(), DEFAULT_FILENAME);
		choose.setSelectedFile(saveFile);
		FileFilter htmlFilter = new HTMLFileFilter();
		choose.addChoosableFileFilter(htmlFilter);
		choose.addChoosableFileFilter(new XMLFileFilter());
		// The HTML filter starts selected. Filters only change what is listed, so the name the
		// user types is returned as typed.
		choose.setFileFilter(htmlFilter);
		if (accessoryComp != null)
		{
			choose.setAccessory(accessoryComp);
		}
		// Stays null if the user cancels or declines to overwrite.
		File newFile = null;
		if (choose.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION)
		{
			newFile = choose.getSelectedFile();
			if (newFile.exists())
			{
				final String title1 = JCards.getMessage("overwrite.existing");
				final String msg = JCards.getFormattedMessage("overwrite", newFile.getName());
				int ret = JOptionPane.showConfirmDialog(parent, msg, title1, JOptionPane.YES_NO_OPTION);
				// Only an explicit Yes keeps the file. No or closing the dialog drops it.
				if (ret != JOptionPane.YES_OPTION)
				{
					newFile = null;
				}
			}
		}
		return newFile;
	}
}
