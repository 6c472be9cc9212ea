package nrs.jcards.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import nrs.encryption.Encryptor;
import nrs.jcards.Cards;
import nrs.jcards.DBDef;
import nrs.jcards.JCards;
import nrs.jcards.fields.ImageFieldDef;
import nrs.jcards.gui.SortDirective;

import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Writes JCards files, the inverse of JCAReader: a ZIP holding the header, the data and, in the
 * v6 layout, the images kept in the file.
 */
public class JCAWriter
{
	/** The version written in the header of the older layout */
	private static final String VERSION5 = "5.1";

	private static final Logger log = Logger.getLogger(JCAWriter.class.getName());

	/**
	 * Write the definition and the cards to a file.
	 * @param source the file the open database was read from, holding its images; may be null
	 * @param sourcePassword the password of the source file
	 * @param password the password to encrypt the file with, null for none
	 * @param sort the sort column, or null
	 * @param version5 true for the older v5 layout, which holds no images
	 */
	public static void write(File file, File source, String sourcePassword, String password, Cards cards,
			SortDirective sort, boolean version5) throws IOException
	{
		log.entering("JCAWriter", "write", file);
		// Image references are set on the cards before their data is written.
		Map<String, String> images = new HashMap<String, String>();
		// The v5 layout holds no images, so the map stays empty and no image entries are written.
		if (!version5)
		{
			for (ImageFieldDef ifd : DBDef.getInstance().getImages())
			{
				if (ifd.isStoreInDB())
				{
					// A later field's map overrides an earlier one on the same entry name. A value
					// is a file on disk to read, and null means the image is copied from the
					// source.
					images.putAll(cards.setDBImageFileNamesBeforeSave(ifd.getName()));
				}
			}
		}

		String now = Long.toString(new Date().getTime());
		Properties header = new Properties();
		header.setProperty("Version", version5 ? VERSION5 : JCards.VERSION);
		// A resave keeps the creation time of the file it was read from. A new database gets now,
		// so Created and Modified match on its first save.
		String created = (source == null) ? null : JCAReader.readHeader(source).get("Created");
		header.setProperty("Created", (created == null) ? now : created);
		header.setProperty("Modified", now);
		header.setProperty("Encrypted", Boolean.toString(password != null));

		ByteArrayOutputStream data = new ByteArrayOutputStream();
		Writer writer = new OutputStreamWriter(data, "UTF-8");
		XMLOutputter xmlOut = new XMLOutputter(Format.getPrettyFormat());
		writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + JCAReader.ROOT + ">\n");
		xmlOut.output(DBDefXML.getXML(DBDef.getInstance(), sort, version5), writer);
		cards.writeCardsToWriter(xmlOut, writer, false, false);
		writer.write("</" + JCAReader.ROOT + ">\n");
		// Closing flushes the UTF-8 encoder, so data holds every byte before it is zipped.
		writer.close();

		// The source may be the file being written, so the new file replaces it only at the end.
		File temp = File.createTempFile("jcards", ".tmp", file.getAbsoluteFile().getParentFile());
		try
		{
			try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(temp)))
			{
				zos.putNextEntry(new ZipEntry(JCAReader.HEADER));
				// The header is never encrypted, which lets readHeader at the top read Created
				// without a password.
				header.store(zos, null);
				putEntry(zos, JCAReader.DATA, data.toByteArray(), password);
				for (Map.Entry<String, String> image : images.entrySet())
				{
					byte[] bytes = null;
					if (image.getValue() != null)
					{
						bytes = Files.readAllBytes(new File(image.getValue()).toPath());
					}
					else if (source != null)
					{
						try (InputStream is = JCAReader.readImage(source, sourcePassword, image.getKey()))
						{
							// A missing image gives null here and is only logged below, so one
							// lost image does not stop the save.
							bytes = (is == null) ? null : is.readAllBytes();
						}
						catch (JCAException jex)
						{
							// JCAException is wrapped so that callers see only IOException.
							throw new IOException(jex);
						}
					}
					if (bytes == null)
					{
						log.log(Level.WARNING, "Image {0} not found", image.getKey());
					}
					else
					{
						putEntry(zos, image.getKey(), bytes, password);
					}
				}
			}
			// This runs after the ZIP stream is closed, so the file moved into place is complete.
			Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		finally
		{
			// After a successful move there is nothing left to delete; after a failure this
			// removes the partial file.
			temp.delete();
		}
		log.exiting("JCAWriter", "write");
	}

	/**
	 * Add an entry holding the bytes, encrypted when a password is given.
	 */
	private static void putEntry(ZipOutputStream zos, String name, byte[] bytes, String password)
			throws IOException
	{
		zos.putNextEntry(new ZipEntry(name));
		if (password != null)
		{
			// Closing the encryptor closes its stream, so it writes to a buffer, not to the ZIP.
			ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
			// The key comes from a digest of the password's UTF-8 bytes, made anew for each entry.
			Encryptor enc = new Encryptor(Encryptor.getDigest(password.getBytes("UTF-8")), true);
			enc.setOutputStream(encrypted);
			enc.write(bytes);
			enc.close();
			bytes = encrypted.toByteArray();
		}
		// Each entry is encrypted on its own, so an image can be read without the data entry.
		zos.write(bytes);
	}
}
