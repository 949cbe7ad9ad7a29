/*
 * Builds a panel that reports an exception. A message label with details and copy buttons sits on
 * top, a hidden text area in the middle holds the exception message and stack trace, and a confirm
 * bar with a single close button sits at the bottom. show() creates the panel, fills it with
 * setValue(), prints the trace to standard error and hands it to a new JODialog. Closing hides
 * whichever window holds the panel.
 */
package com.selnolia.view2.components;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public class JOExceptionDialog extends JPanel implements JOConfirmPanel.ConfirmBarListener {
	private JOConfirmPanel pnConfirm;
	private JPanel pnCenter;
	private JLabel lblLbmessage;
	private JScrollPane scrollPane;
	private JTextArea txException;
	private JPanel panel;
	private JButton btnShowError;
	private JPanel pnBotaoDetails;
	private JButton btnCopy;

	public JOExceptionDialog() {
		setPreferredSize(new Dimension(500, 400));
		setLayout(new BorderLayout(0, 0));
		add(getPnConfirm(), BorderLayout.SOUTH);
		add(getScrollPane(), BorderLayout.CENTER);
		add(getPanel(), BorderLayout.NORTH);
	}

	public static void show(String messageToUser, Exception e) {
		// Each call makes its own dialog and panel, so nothing is shared between reports.
		JODialog dialog = new JODialog();
		JOExceptionDialog exceptionPanel = new JOExceptionDialog();
		exceptionPanel.setValue(messageToUser, e);
		e.printStackTrace();
		dialog.show(exceptionPanel);
	}

	public void setValue(String messageToUser, Exception e) {
		// The text is the exception message on the first line, then one line per stack frame, so
		// three frames yield four lines; a null message shows as "null".
		StringBuilder st = new StringBuilder();
		st.append(e.getMessage()).append("\n");
		StackTraceElement[] stackTrace = e.getStackTrace();
		for (int i = 0; i < stackTrace.length; i++) {
			st.append(stackTrace[i].toString()).append("\n");
		}
		getTextArea().setText(st.toString());
		// HTML wrapping lets a long user message break across lines in the label.
		getLblLbmessage().setText(new StringBuilder("<html>").append(messageToUser).append("</html>").toString());
	}

	private JOConfirmPanel getPnConfirm() {
		if (pnConfirm == null) {
			pnConfirm = new JOConfirmPanel(this);
			pnConfirm.setTextConfirm("Fechar");
			// Only the close button is shown; cancel() would hide the window the same way.
			pnConfirm.setVisibleCancel(false);
		}
		return pnConfirm;
	}

	private JLabel getLblLbmessage() {
		if (lblLbmessage == null) {
			lblLbmessage = new JLabel("lbMessage");
			lblLbmessage.setVerticalAlignment(SwingConstants.TOP);
		}
		return lblLbmessage;
	}

	private JScrollPane getScrollPane() {
		if (scrollPane == null) {
			scrollPane = new JScrollPane();
			scrollPane.setPreferredSize(new Dimension(300, 250));
			scrollPane.setViewportView(getTextArea());
		}
		return scrollPane;
	}

	private JTextArea getTextArea() {
		if (txException == null) {
			txException = new JTextArea();
			txException.setWrapStyleWord(true);
			txException.setLineWrap(true);
			// Starts hidden; the details button toggles it while the scroll pane keeps its 300 by
			// 250 slot.
			txException.setVisible(false);
		}
		return txException;
	}

	@Override
	public void confirm() {
		// The panel's focus cycle root is the window it sits in, so this hides the whole dialog
		// rather than just the panel.
		getFocusCycleRootAncestor().setVisible(false);

	}

	@Override
	public void cancel() {
		getFocusCycleRootAncestor().setVisible(false);
	}

	private JPanel getPanel() {
		if (panel == null) {
			panel = new JPanel();
			panel.setLayout(new BorderLayout(0, 0));
			panel.setPreferredSize(new Dimension(100, 80));
			panel.add(getLblLbmessage(), BorderLayout.CENTER);
			panel.add(getPnDetails(), BorderLayout.EAST);
		}
		return panel;
	}

	private JPanel getPnDetails() {
		if (pnBotaoDetails == null) {
			pnBotaoDetails = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			pnBotaoDetails.setPreferredSize(new Dimension(130, 10));
			pnBotaoDetails.add(getBtnShowError());
			pnBotaoDetails.add(getBtCopy());
		}
		return pnBotaoDetails;
	}

	private JButton getBtnShowError() {
		if (btnShowError == null) {
			btnShowError = new JButton("Mostrar Detalhes");
			btnShowError.addActionListener(e -> {
				// The copy button follows the text area, shown while details are visible and
				// hidden otherwise.
				getTextArea().setVisible(!getTextArea().isVisible());
				getBtCopy().setVisible(getTextArea().isVisible());

			});
		}
		return btnShowError;
	}

	private JButton getBtCopy() {
		if (btnCopy == null) {
			btnCopy = new JButton("Copiar erro");
			btnCopy.addActionListener(e -> {
				// Copies the whole trace text to the system clipboard, even while the area is
				// hidden, with no ownership callback.
				StringSelection stringSelection = new StringSelection(getTextArea().getText());
				Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
				clipboard.setContents(stringSelection, null);
			});
		}
		return btnCopy;
	}
}
