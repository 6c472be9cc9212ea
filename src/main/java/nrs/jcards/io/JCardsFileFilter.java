package nrs.jcards.io;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import nrs.jcards.JCards;

public class JCardsFileFilter extends FileFilter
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
    // Directories always pass so the user can still browse into folders.
    if (f.isDirectory())
    {
      accept = true;
    }
    else
    {
      // Lowercasing makes the match case-insensitive, so "DATA.JCA" passes too.
      String name = f.getName().toLowerCase();

      if (name.endsWith(".jca") || name.endsWith(".jc5"))
        accept = true;
      else
        accept = false;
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
    return JCards.getLabelString("jcards.files"); //$NON-NLS-1$
  }

}
