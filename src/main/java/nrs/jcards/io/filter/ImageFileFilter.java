/*
 * File-chooser filter that shows every directory and every file whose lower-cased extension, as
 * split off by JCAReader.splitFilename, is in a fixed list of image types. Its description comes
 * from the localized label table.
 */
package nrs.jcards.io.filter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.filechooser.FileFilter;

import nrs.jcards.JCards;
import nrs.jcards.io.JCAReader;

public class ImageFileFilter extends FileFilter
{
  public ImageFileFilter()
  {
    String[] array = { "bmp", "gif", "jpg", "jpeg", "png" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
    Collections.addAll(exts, array);
  }
  
  /**
   * Shared by all instances but filled by the constructor, so it stays empty until a filter has
   * been built.
   */
  private static final List<String> exts = new ArrayList<String>(5);

  /**
   * @see javax.swing.filechooser.FileFilter#accept(java.io.File)
   */
  @Override
  public boolean accept(final File f)
  {
    boolean accept = false;
    if (f.isDirectory())
    {
      accept = true;
    }
    else
    {
      String name = f.getName().toLowerCase();

      JCAReader.SplitFilename sf = JCAReader.splitFilename(name);

      // A name with no extension is rejected. Matching runs on the lower-cased name, so
      // "PHOTO.JPG" is judged as "photo.jpg".
      accept = (sf.extension == null) ? false : exts.contains(sf.extension);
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
    return JCards.getLabelString("img.files"); //$NON-NLS-1$
  }
}
