package com.selnolia.integrations;

import com.selnolia.application.PdvTestSupport;
import com.selnolia.core.order.OrderPayment;
import com.selnolia.view2.payment.OrderPaymentListener;
import com.selnolia.view2.payment.OrderPaymentPanel3;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The payment screen (OrderPaymentPanel3) in its own window for a sale of a given total, with an
 * in-memory list of payments in place of the order's, for the TEF and Pix tests.
 */
public class PaymentScreen implements OrderPaymentListener {

	private final int total;
	private final List<OrderPayment> payments = new ArrayList<>();
	private OrderPaymentPanel3 panel;
	private JDialog window;

	public PaymentScreen(int total) throws Exception {
		this.total = total;
		SwingUtilities.invokeAndWait(() -> {
			panel = new OrderPaymentPanel3(this);
			window = new JDialog();
			window.add(panel);
			window.pack();
			window.setVisible(true);
		});
	}

	/**
	 * Types the customer's CPF/CNPJ in the screen's document field.
	 */
	public void document(String cpfCnpj) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (JTextField field : PdvTestSupport.findAll(panel, JTextField.class)) {
				for (Component c : field.getParent().getComponents()) {
					if (c instanceof JLabel && ((JLabel) c).getText().startsWith("CPF/CNPJ")) {
						field.setText(cpfCnpj);
					}
				}
			}
		});
	}

	/**
	 * Presses the button of a payment group or method (the value it carries), on the event thread
	 * without waiting: the screen may open modal dialogs.
	 */
	public <T> void press(Class<T> type, Predicate<T> which) throws Exception {
		JButton button = PdvTestSupport.waitFor(() -> {
			for (JButton b : PdvTestSupport.findAll(panel, JButton.class)) {
				Object value = b.getClientProperty("value");
				if (type.isInstance(value) && which.test(type.cast(value))) {
					return b;
				}
			}
			return null;
		}, null);
		if (button == null) {
			throw new AssertionError("no such button");
		}
		SwingUtilities.invokeLater(button::doClick);
	}

	/**
	 * Waits until the screen has closed itself (payments confirmed).
	 */
	public void awaitClosed() throws Exception {
		if (PdvTestSupport.waitFor(() -> window.isVisible() ? null : true, null) == null) {
			throw new AssertionError("the payment screen did not close; payments " + payments);
		}
	}

	public void close() throws Exception {
		SwingUtilities.invokeAndWait(window::dispose);
	}

	public boolean isOpen() {
		return window.isVisible();
	}

	public boolean isConfirm() {
		return panel.isConfirm();
	}

	public OrderPaymentPanel3 panel() {
		return panel;
	}

	/**
	 * Polls until the value is not null, up to 30 seconds.
	 */
	public static <T> T await(Callable<T> value) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			T v = value.call();
			if (v != null) {
				return v;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/**
	 * All the components of the type under the container, shown or not.
	 */
	public static <T extends Component> List<T> all(Container container, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(all((Container) c, type));
			}
		}
		return found;
	}

	@Override
	public void removePayment(OrderPayment orderPayment) {
		payments.remove(orderPayment);
	}

	@Override
	public void addPayment(OrderPayment orderPayment) {
		payments.add(orderPayment);
	}

	@Override
	public List<OrderPayment> getPayments() {
		return payments;
	}

	@Override
	public int getTotal() {
		return total;
	}

	@Override
	public int getTotalPayment() {
		return payments.stream().mapToInt(OrderPayment::getValue).sum();
	}

	@Override
	public void clearPayments() {
		payments.clear();
	}

	@Override
	public boolean isTefPayment() {
		return payments.stream().anyMatch(OrderPayment::isTef);
	}

	@Override
	public boolean isChangePermited() {
		return false;
	}

	@Override
	public boolean isScheduledOrder() {
		return false;
	}
}
