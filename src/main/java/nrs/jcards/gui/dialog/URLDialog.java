/*
 * Builds a dialog that collects a URL and, optionally, HTTP and FTP proxy hosts and ports, and
 * reports whether OK or Cancel ended it. The constructor lays out every component once through
 * initComponents. Callers may fill the fields through the setters, call showURLDialog, and then
 * read the fields back through the getters. The proxy fields start disabled and are switched on or
 * off together whenever the checkbox changes state. Ports are kept and returned as plain text,
 * with no parsing.
 */
package nrs.jcards.gui.dialog;

import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import nrs.jcards.JCards;
import nrs.jcards.gui.JCardsFrame;
import nrs.jcards.gui.action.JCardsAction;

/**
 * URLDialog
 *
 * The dialog for entering a url and proxy settings.
 *
 */
public class URLDialog extends BaseDialog
{
	// 0 = ok pressed, 1 = cancel pressed
	private int returnCode = 1;

	// Fields
	private JPanel buttonPanel;
	private JButton cancelButton;
	private JPanel contentPanel;
	private JTextField ftpPort;
	private JTextField ftpProxy;
	private JTextField httpPort;
	private JTextField httpProxy;
	private JLabel urlLabel;
	private JLabel useProxyLabel;
	private JLabel httpProxyLabel;
	private JLabel httpPortLabel;
	private JLabel ftpProxyLabel;
	private JLabel ftpPortLabel;
	private JButton okButton;
	private JTextField url;
	private JCheckBox useProxy;

	/** Constructor */
	public URLDialog(JFrame frame)
	{
		super(frame, true);
		// initComponents ends with pack(), so the dialog already has its final size when
		// setLocationRelativeTo centres it on the frame; swapping these two lines would centre a
		// zero-sized window.
		initComponents();
		setLocationRelativeTo(frame);
	}

	/**
	 * Returns 0 after OK, and 1 after Cancel or after the window is closed directly, since closing
	 * only disposes and returnCode starts at 1.
	 */
	public int showURLDialog()
	{
		// returnCode is read as soon as this call returns, so it reflects the pressed button only
		// when setVisible blocks until dispose().
		setVisible(true);
		return returnCode;
	} // showURLDialog

	/**
	 * Creates every component first and then configures each one and adds it in row order.
	 * GridBagConstraints.REMAINDER ends each row, giving four rows: URL, use-proxy, HTTP proxy and
	 * port, FTP proxy and port.
	 */
	private void initComponents()
	{
		contentPanel = new JPanel();
		urlLabel = new JLabel();
		url = new JTextField();
		useProxyLabel = new JLabel();
		useProxy = new JCheckBox();
		httpProxyLabel = new JLabel();
		httpProxy = new JTextField();
		httpPortLabel = new JLabel();
		httpPort = new JTextField();
		ftpProxyLabel = new JLabel();
		ftpProxy = new JTextField();
		ftpPortLabel = new JLabel();
		ftpPort = new JTextField();
		buttonPanel = new JPanel();
		cancelButton = new JButton();
		okButton = new JButton();
		// Closing the window through the title bar leaves returnCode untouched.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle(JCards.getLabelString("url.dialog"));
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		contentPanel.setLayout(new GridBagLayout());
		// The mnemonic character and its underline index both come from the label text fetched
		// with the flag set to true. setLabelFor makes the mnemonic move focus to the paired
		// component.
		urlLabel.setDisplayedMnemonic(getMnemonic("url"));
		urlLabel.setLabelFor(url);
		urlLabel.setText(JCards.getLabelString("url") + ":");
		urlLabel.setDisplayedMnemonicIndex(getMnemonicIndex("url"));
		// A new constraints object is created for each component, so settings such as gridwidth,
		// weight or anchor never carry over to the next cell.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(10, 10, 20, 0);
		contentPanel.add(urlLabel, gridBagConstraints);

		url.setColumns(50);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		// The URL field has weightx 1.0 and horizontal fill, so it takes most of any extra width
		// when the dialog is widened.
		gridBagConstraints.insets = new Insets(10, 20, 20, 10);
		contentPanel.add(url, gridBagConstraints);

		useProxyLabel.setDisplayedMnemonic(getMnemonic("use.proxy"));
		useProxyLabel.setLabelFor(useProxy);
		useProxyLabel.setText(JCards.getLabelString("use.proxy") + ":");
		useProxyLabel.setDisplayedMnemonicIndex(getMnemonicIndex("use.proxy"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 10, 10, 0);
		contentPanel.add(useProxyLabel, gridBagConstraints);

		// Every change to the checkbox state, whether made by a click or by setUseProxy, goes
		// through useProxyHandler.
		useProxy.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent evt)
			{
				useProxyHandler(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 20, 10, 10);
		contentPanel.add(useProxy, gridBagConstraints);

		httpProxyLabel.setDisplayedMnemonic(getMnemonic("http.proxy"));
		httpProxyLabel.setLabelFor(httpProxy);
		httpProxyLabel.setText(JCards.getLabelString("http.proxy") + ":");
		httpProxyLabel.setDisplayedMnemonicIndex(getMnemonicIndex("http.proxy"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(0, 10, 10, 0);
		contentPanel.add(httpProxyLabel, gridBagConstraints);

		httpProxy.setColumns(30);
		// Starts disabled to match the unchecked checkbox; the proxy and port fields below do the
		// same.
		httpProxy.setEnabled(false);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.insets = new Insets(0, 20, 10, 10);
		contentPanel.add(httpProxy, gridBagConstraints);

		httpPortLabel.setDisplayedMnemonic(getMnemonic("http.port"));
		httpPortLabel.setLabelFor(httpPort);
		httpPortLabel.setText(JCards.getLabelString("http.port") + ":");
		httpPortLabel.setDisplayedMnemonicIndex(getMnemonicIndex("http.port"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 10, 10, 0);
		contentPanel.add(httpPortLabel, gridBagConstraints);

		httpPort.setColumns(10);
		// The default port is stored as text, so getHttpPort returns "80" unless the user or
		// setHttpPort changes it.
		httpPort.setText("80");
		httpPort.setEnabled(false);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.2;
		gridBagConstraints.insets = new Insets(0, 20, 10, 10);
		contentPanel.add(httpPort, gridBagConstraints);

		ftpProxyLabel.setDisplayedMnemonic(getMnemonic("ftp.proxy"));
		ftpProxyLabel.setLabelFor(ftpProxy);
		ftpProxyLabel.setText(JCards.getLabelString("ftp.proxy") + ":");
		ftpProxyLabel.setDisplayedMnemonicIndex(getMnemonicIndex("ftp.proxy"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		// weighty 1.0 on every cell of this last row gives it all extra vertical space. NORTHWEST
		// keeps the FTP components at the top of that space instead of letting them float to the
		// middle.
		gridBagConstraints.weighty = 1.0;
		// The top inset of 5, against 0 on the field, lowers the label text to line up with the
		// field's text.
		gridBagConstraints.insets = new Insets(5, 10, 10, 0);
		contentPanel.add(ftpProxyLabel, gridBagConstraints);

		ftpProxy.setColumns(30);
		ftpProxy.setEnabled(false);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(0, 20, 10, 10);
		contentPanel.add(ftpProxy, gridBagConstraints);

		ftpPortLabel.setDisplayedMnemonic(getMnemonic("ftp.port"));
		ftpPortLabel.setLabelFor(ftpPort);
		ftpPortLabel.setText(JCards.getLabelString("ftp.port") + ":");
		ftpPortLabel.setDisplayedMnemonicIndex(getMnemonicIndex("ftp.port"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(5, 10, 10, 0);
		contentPanel.add(ftpPortLabel, gridBagConstraints);

		ftpPort.setColumns(10);
		ftpPort.setText("22");
		ftpPort.setEnabled(false);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.2;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(0, 20, 10, 10);
		contentPanel.add(ftpPort, gridBagConstraints);

		getContentPane().add(contentPanel, java.awt.BorderLayout.CENTER);

		// Right-aligned flow with 10-pixel horizontal and 5-pixel vertical gaps. Cancel is added
		// first, so it sits to the left of OK.
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 5));
		cancelButton.setIcon(JCardsFrame.getImage("/pics/cancel.png"));
		cancelButton.setText(JCards.getButtonString("cancel"));
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				cancelButtonClicked(evt);
			}
		});

		buttonPanel.add(cancelButton);

		okButton.setIcon(JCardsFrame.getImage("/pics/ok.png"));
		okButton.setText(JCards.getButtonString("ok"));
		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				okButtonClicked(evt);
			}
		});

		buttonPanel.add(okButton);
		getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);
		// Sizes the dialog to the preferred sizes, which the 50-column URL field mostly sets.
		pack();
	} // initComponents

	private void cancelButtonClicked(ActionEvent evt)
	{
		// The code is set before dispose() so it is already in place when setVisible returns to
		// showURLDialog.
		returnCode = 1;
		dispose();
	} // cancelButtonClicked

	private void okButtonClicked(ActionEvent evt)
	{
		returnCode = 0;
		dispose();
	} // okButtonClicked

	/** action handler for use proxy checkbox */
	private void useProxyHandler(ItemEvent evt)
	{
		// All four fields always take the checkbox's current state, so the enabled state stays
		// consistent however the checkbox was changed.
		httpProxy.setEnabled(useProxy.isSelected());
		httpPort.setEnabled(useProxy.isSelected());
		ftpProxy.setEnabled(useProxy.isSelected());
		ftpPort.setEnabled(useProxy.isSelected());
	} // useProxyHandler

	// getMnemonic/getMnemonicIndex
	private char getMnemonic(String key)
	{
		// Both mnemonic helpers fetch the label text with the same flag and pass it to
		// JCardsAction, which works out the character or its index.
		return JCardsAction.getMnemonic(JCards.getLabelString(key, true));
	} // getMnemonic

	private int getMnemonicIndex(String key)
	{
		return JCardsAction.getMnemonicIndex(JCards.getLabelString(key, true));
	} // getMnemonicIndex

	// for testing - don't delete
	public static void main(String[] args)
	{
		// Builds and shows the dialog on the event dispatch thread, as Swing requires, using an
		// unseen placeholder frame as owner.
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				new URLDialog(new JFrame()).setVisible(true);
			}
		});
	} // main

	/** Getters and Setters for fields */
	
	public String getFtpPort()
	{
		// The getters return the raw field text even when the proxy fields are disabled, so
		// callers should check isUseProxy before using them.
		return ftpPort.getText();
	}

	public void setFtpPort(String ftpport)
	{
		 // Setters write the text whether or not the field is enabled, so values can be preloaded
		 // before the checkbox is ticked.
		 ftpPort.setText(ftpport);
	}

	public String getFtpProxy()
	{
		return ftpProxy.getText();
	}

	public void setFtpProxy(String ftpproxy)
	{
		ftpProxy.setText(ftpproxy);
	}

	public String getHttpPort()
	{
		return httpPort.getText();
	}

	public void setHttpPort(String httpport)
	{
		httpPort.setText(httpport);
	}

	public String getHttpProxy()
	{
		return httpProxy.getText();
	}

	public void setHttpProxy(String httpproxy)
	{
		httpProxy.setText(httpproxy);
	}

	public boolean isUseProxy()
	{
		return useProxy.isSelected();
	}

	public void setUseProxy(boolean setUseProxy)
	{
		// Changing the selection fires an item event, so the four proxy fields are enabled or
		// disabled here too.
		useProxy.setSelected(setUseProxy);
	}

	public String getURL()
	{
		// Returns the text exactly as typed, with no trimming or URL validation; an untouched
		// field yields an empty string.
		return url.getText();
	}

	public void setURL(String urlString)
	{
		url.setText(urlString);
	}
} // URLDialog
