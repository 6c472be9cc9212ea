package nrs.jcards.gui;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.ParseException;
import java.util.Date;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

import nrs.jcards.fields.DateFieldDef;

/**
 * A text field for dates that shows its date format, in dark gray, as a placeholder while it is
 * empty. Entered text is checked by the verifier before focus can leave the field.
 */
public class DateField extends JTextField implements FocusListener
{
	private DateFieldDef dfd;
	/**
	 * Inner class to verify the values entered in the DateField field.
	 */
	private class DateVerifier extends InputVerifier
	{
		@Override
		public boolean verify(JComponent input)
		{
			String text = getText();
			String dateFormat = dfd.getDateFormat();
			// Empty text and the untouched placeholder both count as valid, so a field the user
			// never filled in does not hold the focus.
			if (text.length() != 0 && !dateFormat.equals(getText()))
			{
				try
				{
					Date d = dfd.parseDate(getText());
					return d != null;
				}
				catch (ParseException pex)
				{
					// A parse failure beeps and returns false, which keeps focus in the field
					// until the text parses or is cleared.
					Toolkit.getDefaultToolkit().beep();
					return false;
				}
			}
			else
			{
				return true;
			}
		}		
	}
	
	public DateField(DateFieldDef dfd)
	{
		this.dfd = dfd;
		setText(dfd.getDateFormat());
		setForeground(Color.darkGray);
		setToolTipText(dfd.getDateFormat());
		addFocusListener(this);
		setInputVerifier(new DateVerifier());
	}
	
	public DateFieldDef getDateFieldDef()
	{
		return dfd;
	}
	
	/**
	 * FocusListener interface. Called when the focus is gained.
	 * NOTE: Even though the event argument is of class type ComponentEvent,
	 * component may be cast to a DateField object.
	 */
	@Override
	public void focusGained(FocusEvent e)
	{
		DateField df = (DateField)e.getComponent();
		// Only the placeholder is cleared on focus; real text the user typed is left as it is.
		if (df.getText().equals(df.getDateFieldDef().getDateFormat()))
		{
			df.setText(null);
			df.setForeground(Color.black);
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
	 */
	@Override
	public void focusLost(FocusEvent e)
	{
		DateField df = (DateField)e.getComponent();
		if (df.getText().length() == 0)
		{
			// Text left empty is refilled with today's date when the definition asks for
			// prepopulation, otherwise with the format placeholder.
			if (df.getDateFieldDef().isDatePrepopulated())
			{
				df.setText(df.getDateFieldDef().formatDate(new Date()));
			}
			else
			{
				df.setText(df.getDateFieldDef().getDateFormat());
			}
			df.setForeground(Color.darkGray);
		}
	}
}
