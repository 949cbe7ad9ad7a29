/*
 * Builds plain-text fragments of an order for display or printing. The fragments are a header with
 * the channel's external code, the creation and forecast times, the customer's name and phone, a
 * delivery line, and item text with sub-items and notes. Each method returns its own
 * newline-separated string. The SimpleDateFormat fields are static, so every caller shares the
 * same formatter objects.
 */
package com.selnolia.core.order;

import com.selnolia.core.customer.Customer;
import com.selnolia.core.product.VariationType;
import com.selnolia.core.utils.StringsUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.stream.Collectors;

public class OrderTextUtil {

	public static SimpleDateFormat sd = new SimpleDateFormat("HH:mm:SS dd/MM/yyyy");

	/**
	 * Short pattern of time plus day and month, such as 14:05 03/07, used for the created and
	 * forecast dates.
	 */
	public static SimpleDateFormat sdSimple = new SimpleDateFormat("HH:mm dd/MM");

	public static String getTextOrderDetailsHeader(Order o) {
		StringBuilder st = new StringBuilder();
		// With no valid label there is no header at all, and the result is an empty string.
		if (!StringsUtil.isValid(o.getLabel())) return st.toString();

		st.append("Código no ");
		// Adds the channel name for the listed marketplace channels; any other source leaves just
		// "Código no " before the label.
		if (o.getSourceId() == OrderSourceEnum.IFOOD) {
			st.append("iFood: ");
		}
		else if (o.getSourceId() == OrderSourceEnum.UBEREATS) {
			st.append("Uber Eats: ");
		}
		else if (o.getSourceId() == OrderSourceEnum.RAPPI) {
			st.append("Rappi: ");
		}
		else if (o.getSourceId() == OrderSourceEnum.AMERICANAS) {
			st.append("Americanas: ");
		}
		else if (o.getSourceId() == OrderSourceEnum.FOOD99) {
			st.append("99Food: ");
		}
		else if (o.getSourceId() == OrderSourceEnum.GOOMER_GO) {
			st.append("Goomer Go: ");
		}else if (o.getSourceId() == OrderSourceEnum.GOOMER_FAST) {
			st.append("Goomer Fast:");
		}else if(o.getSourceId() == OrderSourceEnum.GOTOTEM){
			st.append("GoTotem: ");
		}
		st.append(o.getLabel()).append("\n");

		return st.toString();
	}

	public static String getTextOrderDetailsDates(Order order) {
		StringBuilder st = new StringBuilder();
		// createdDate is formatted without a null check, while the forecast line appears only when
		// a forecast date exists.
		st.append("Criado: ").append(sdSimple.format(order.getCreatedDate())).append("\n");
		if (order.getDeliveryForecastDate() != null)
			st.append("Previs: ").append(sdSimple.format(order.getDeliveryForecastDate())).append("\n");

		return st.toString();
	}

	public static String getTextDetailsCustomer(Order order) {
		// A missing customer or name yields an empty string; the phone is appended without any
		// check.
		if (order.getCustomer() == null || order.getCustomer().getName() == null) return "";
		StringBuilder st = new StringBuilder();
		st.append(order.getCustomer().getName().toUpperCase()).append("\n");
		st.append(order.getCustomer().getMainPhone()).append("\n");
		return st.toString();
	}

	public static String getTextDetailsDelivery(Order order) {
		// Counter and take-away orders return a fixed pickup line with no trailing newline.
		// DELIVERY appends the address line, and any other type gives an empty string.
		if (order.getSourceId() == OrderSourceEnum.SERVICEDESK ||
						order.getType() == OrderDeliveryTypeEnum.TAKE_AWAY)
			return " RETIRADA NO BALCÃO";

		StringBuilder st = new StringBuilder();
		if (order.getType() == OrderDeliveryTypeEnum.DELIVERY) {
			st.append(order.getAddress()).append("\n");
		}
		return st.toString();
	}

	public static String getTextItem(OrderItem item, boolean withObservation) {
		StringBuilder st = new StringBuilder();
		st.append(item.getProduct().getName());

		List<OrderItem> subItems = item.getSubItems();
		// The flavor count is computed once and passed, with each sub-item's quantity, to
		// OrderItem.getQuantityString, which builds the quantity prefix. Every sub-item, flavor or
		// not, gets its own indented line.
		if (subItems != null) {
			List<OrderItem> flavors = subItems.stream().filter(e -> e.getType() == VariationType.FLAVOR.getValue())
							.collect(Collectors.toList());

			subItems.forEach(o -> st.append("\n   ").append(getSubItemDescription(o, flavors.size())));

		}

		// The observation goes in parentheses on its own line, but only when requested and valid.
		if (StringsUtil.isValid(item.getObservation()) && withObservation) {
			st.append("\n");
			st.append("(");
			st.append(item.getObservation());
			st.append(")");
		}

		return st.toString();
	}

	private static String getSubItemDescription(OrderItem item, int flavorSize) {
		StringBuilder builder = new StringBuilder();
		String amount = OrderItem.getQuantityString(item.getQuantity(), flavorSize);
		// When the quantity string is not valid, the line is just the product name with no " x "
		// prefix.
		if (StringsUtil.isValid(amount)) {
			builder.append(amount);
			builder.append(" x ");
		}
		builder.append(item.getProduct().getName());

		return builder.toString();
	}

	/**
	 * Three lines: name, main phone and CPF, each passed through StringsUtil.toString.
	 */
	public static String getTextCustomerOrder(Customer c) {
		StringBuilder st = new StringBuilder();
		st.append(StringsUtil.toString(c.getName())).append("\n");
		st.append(StringsUtil.toString(c.getMainPhone())).append("\n");
		st.append(StringsUtil.toString(c.getCpf())).append("\n");
		return st.toString();
	}
}
