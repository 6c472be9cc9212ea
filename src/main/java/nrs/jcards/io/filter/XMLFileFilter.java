package nrs.jcards.io.filter;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import nrs.jcards.JCards;

/**
 * A file chooser filter for XML files.
 */
public class XMLFileFilter extends FileFilter
{
  /**
   * Accept directories and files ending in .xml, in any case.
   * 
   * @param f
   *          selected file
   */
  @Override
  public boolean accept(final File f)
  {
    // Directories are accepted so that the chooser can still open folders.
    return f.isDirectory() || f.getName().toLowerCase().endsWith(".xml"); //$NON-NLS-1$
  }

  /**
   * Gets the description of this filter.
   * 
   * @return locallized description
   */
  @Override
  public String getDescription()
  {
    return JCards.getLabelString("xml.files"); //$NON-NLS-1$
  }

}
