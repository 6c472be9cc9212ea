package nrs.jcards.io;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import nrs.jcards.JCards;

/**
 * Directories are always accepted so the user can move between folders.
 */
public class HTMLFileFilter extends FileFilter {
	
	@Override
	public boolean accept(File f) 
	{
		boolean accept = false;
		
		if (f.isDirectory())
			accept = true;
		else
		{
			String ext = f.getName().toLowerCase();
			// The lower-cased name is checked, so htm and html endings match in any case.
			if (ext.endsWith("htm") || ext.endsWith("html"))
				accept = true;
		}
		
		return accept;
	}

	@Override
	public String getDescription() {
		return JCards.getLabelString("html.files");
	}
	
}
