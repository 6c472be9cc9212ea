package nrs.jcards.io.filter;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import nrs.jcards.JCards;

public class HTMLFileFilter extends FileFilter
{
  /**
   * Accept or not a selected file.
   * 
   * @param f
   *          selected file
   */
  @Override
  public boolean accept(final File f)
  {
    boolean accept = false;
    // Directories always pass so the user can browse into them.
    if (f.isDirectory())
    {
      accept = true;
    }
    else
    {
      String name = f.getName().toLowerCase();

      // Case-insensitive match on the end of the name; no dot is required before the suffix.
      if (name.endsWith("htm") || name.endsWith("html")) //$NON-NLS-1$ //$NON-NLS-2$
        accept = true;
    }

    return accept;
  }

  /**
   * Gets the description of this filter.
   * 
   * @return locallized description
   */
  @Override
  public String getDescription()
  {
    return JCards.getLabelString("html.files"); //$NON-NLS-1$
  }

}
