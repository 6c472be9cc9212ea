package nrs.jcards.io;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.logging.Logger;

import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import nrs.jcards.Cards;
import nrs.jcards.JCards;

import org.jdom.output.XMLOutputter;

/** <code>HTMLExporter</code> is responsible for generating output HTML from a Cards card set. */
public class HTMLExporter {

	/**
	 * Creates a HTML file for the Cards set.
	 * 
	 * @param cards       The set of cards to output
	 * @param outputFile  the file the HTML is written to
	 * @param stylesheetName name of the stylesheet resource used to transform the card data into HTML
	 * @param title   the title of the card set
	 * @param onlyVisibleFields flag to indicate whether only fields designated as visible should be output
	 * @param comments  flag to indicate whether comments should be output
	 * 
	 * @throws IOException if the temporary file holding the unconverted card set can't be created, or the outputFile cannot be written to.
	 * @throws TransformerConfigurationException if the factory cannot create Transformers with the configuration requested
	 * @throws TransformerException if the transformation fails
	 */
	public static void export(Cards cards, File outputFile, String stylesheetName, String title,
			boolean onlyVisibleFields, boolean comments) throws IOException,
			TransformerConfigurationException, TransformerException {
		// First create XML file to a temporary file.
		File tempFile = File.createTempFile("htmloutput", "xml");
		// An export that fails before the delete below leaves no temporary file once the program ends
		tempFile.deleteOnExit();
		// The cards are first written as XML to a temporary file, which the stylesheet then turns
		// into the output file.
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(tempFile));
		XMLOutputter xmlOut = new XMLOutputter();
		try {
			// The UTF-8 declaration is written ahead of the cards so the transformer reads the
			// temporary file as UTF-8.
			bos.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\n".getBytes("UTF-8"));
			cards.writeCardsToOutputStream(xmlOut, bos, true, onlyVisibleFields, comments);
		} finally {
			// Closed before the transform so all buffered bytes are on disk when the file is read
			// back, and closed too when writing fails.
			bos.close();
		}
		xmlOut = null;
		
		TransformerFactory factory = TransformerFactory.newInstance();
		// The stylesheet is loaded as a resource relative to the JCards class.
		Templates stylesheet = factory.newTemplates(new StreamSource(JCards.class.getResourceAsStream(stylesheetName)));
		Transformer processor = stylesheet.newTransformer();
		// The title and date parameters are available to the stylesheet. The date is the export
		// time in the default locale's format.
		processor.setParameter("title", title);
		DateFormat df = DateFormat.getDateTimeInstance();
		processor.setParameter("date", df.format(new Date()));
		processor.transform(new StreamSource(tempFile), new StreamResult(outputFile));
	
		// A failed delete is only logged and the temporary file is left until the program ends.
		if (!tempFile.delete()) {
			Logger log = Logger.getLogger(HTMLExporter.class.getName());
			log.warning("Cannot delete temporary file " + tempFile.getAbsolutePath());
		}		
	}
}
