package nrs.jcards.io.filter;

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
    // Directories always pass so folders stay navigable in the chooser.
    if (f.isDirectory())
    {
      accept = true;
    }
    else
    {
      String name = f.getName().toLowerCase();

      // Case-insensitive suffix match, so "Cards.JC5" is accepted as well as "cards.jca".
      if (name.endsWith(".jca") || name.endsWith(".jc5")) //$NON-NLS-1$ //$NON-NLS-2$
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
