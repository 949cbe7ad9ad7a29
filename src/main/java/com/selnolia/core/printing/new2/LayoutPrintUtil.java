/*
 * Static helpers append 40-column receipt sections to a StringBuilder owned by the caller,
 * centring or padding each line through StringsUtil. A receipt is assembled by calling them in
 * sequence on the same builder: store header, status and modification banners, origin, items,
 * delivery slip, then footer. Most sections end with a newline, but the store header and the
 * origin block do not, so whatever follows must start its own line. Printer control sequences from
 * the public char arrays are appended inline. Several sections read the Pdv settings singleton to
 * decide whether to add the store address, a paper cut or a drawer-open code.
 */
package com.selnolia.core.printing.new2;

import com.selnolia.application.Pdv;
import com.selnolia.application.VersionDescriptor;
import com.selnolia.core.address.Address;
import com.selnolia.core.cashdesk.OrderSourceTotals;
import com.selnolia.core.deliveryman.DeliveryManTotalDeliveries;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderItem;
import com.selnolia.core.order.OrderStatusEnum;
import com.selnolia.core.printing.PrinterManufactoryEnum;
import com.selnolia.core.product.VariationType;
import com.selnolia.core.store.Store;
import com.selnolia.core.utils.StringsUtil;
import com.selnolia.core.utils.math.DoubleUtil;

import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class LayoutPrintUtil {

	/**
	 * Control sequences appended verbatim into the text; the voucher and withdrawal layouts put
	 * their title between TEXTO_NEGRITO and TEXTO_NORMAL.
	 */
	public static char[] TEXTO_EXP = new char[] { 0x1B, 0x21, 0x20 };
	public static char[] TEXTO_NORMAL = new char[] { 0x1B, 0x21, 0x00 };
	public static char[] TEXTO_NEGRITO = new char[] { 0x1B, 0x21, 0x08 };
	/**
	 * Appended only as the last thing in a footer, after two extra newlines, when the paper-cut
	 * setting is on.
	 */
	public static char[] CUT_PAPPER = new char[] { 0x1B, 0x6D };

	/**
	 * Prints the order's own store name when it is valid and falls back to the store's name
	 * otherwise. The CNPJ/IE text follows on the next line, and the block ends without a trailing
	 * newline.
	 */
	public static void writeStoreData(StringBuilder builder, Store store,
			Order order) {

		if (StringsUtil.isValid(order.getStoreName())) {
			builder.append(
					StringsUtil.fillCenter(order.getStoreName().toUpperCase(),
							40, " ")).append("\n");
		} else {
			builder.append(
					StringsUtil.fillCenter(store.getName().toUpperCase(), 40,
							" ")).append("\n");
		}
		writeCnpjIE(store, builder);
		if (StringsUtil.isValid(store.getPhone())) {
			builder.append("\nFONE: ").append(store.getPhone(true));
		}
		// The address is added only when the setting is on and the address is not empty;
		// getAddress must not return null, because isEmpty is called on it directly.
		if (Pdv.getInstance().getSettingsController()
				.isPrintStoreAddress()) {
			Address address = store.getAddress();
			if (!address.isEmpty()) {
				builder.append("\n").append(address.toTwoLineAddress());
			}
		}
	}

	/**
	 * Writes a '#'-framed banner only for CANCELED orders, with the cancel observation centred
	 * under a dotted 'Motivo' caption. The operator block appears only when a status user is set,
	 * and any other status appends nothing.
	 */
	public static void writeOrderStatusWarnings(StringBuilder builder, Order order) {
		
		if (order.getStatus().equals(OrderStatusEnum.CANCELED)) {
			builder.append(StringsUtil.replicate('#', 40)).append("\n");
			builder.append(StringsUtil.fillCenter("PEDIDO CANCELADO", 40, " "));
			builder.append("\n");

			builder.append(StringsUtil.fillCenter("Motivo", 40, "."));
			builder.append("\n");
			builder.append(StringsUtil.fillCenter(
					order.getObservationCancel(), 40, " "));
			builder.append("\n");
			
			if (order.getStatusUser() != null) {
				builder.append(StringsUtil.fillCenter("Operador", 40, "."));
				builder.append("\n");
				builder.append(StringsUtil.fillCenter(order.getStatusUser()
						.getName(), 40, " "));
				builder.append("\n");
			}
			builder.append(StringsUtil.replicate('#', 40)).append("\n");
		}
	}
	
	
	/**
	 * Uses the same layout as the cancellation banner but framed with '*' and driven by
	 * isModified; the two checks are independent, so both banners can print for one order.
	 */
	public static void writeOrderModificationWarnings(StringBuilder builder, Order order) {
		System.out.println("LayoutPrintUtil.writeOrderModificationWarnings() " + order.isModified());
		if (order.isModified()) {
			builder.append(StringsUtil.replicate('*', 40)).append("\n");
			builder.append(StringsUtil.fillCenter("ATENCAO", 40, " "));
			builder.append("\n");
			builder.append(StringsUtil.fillCenter("Pedido Modificado", 40, " "));
			builder.append("\n");
			if (order.getStatusUser() != null) {
				builder.append(StringsUtil.fillCenter("Operador", 40, "."));
				builder.append("\n");
				builder.append(StringsUtil.fillCenter(order.getStatusUser()
						.getName(), 40, " "));
				builder.append("\n");
			}
			builder.append(StringsUtil.replicate('*', 40)).append("\n");
		
		}
	}
	

	/**
	 * Each part is optional: with both present the text is 'CNPJ: <formatted> IE: <ie>', with only
	 * IE it starts with a space, and with neither nothing is appended.
	 */
	private static void writeCnpjIE(Store branch, StringBuilder builder) {
		StringBuilder cnpjBuilder = new StringBuilder();
		if (StringsUtil.isValid(branch.getCnpj())) {
			cnpjBuilder.append("CNPJ: ");
			cnpjBuilder.append(branch.getCnpj(true));
		}
		if (StringsUtil.isValid(branch.getIe())) {
			cnpjBuilder.append(" IE: ").append(branch.getIe());
		}
		builder.append(cnpjBuilder.toString());
	}

	/**
	 * The reprinted flag only changes the caption in front of the timestamp, which is the time the
	 * footer is written, not an order time.
	 */
	public static void writeFooterData(StringBuilder builder, Store store, boolean reprinted) {
		builder.append(StringsUtil.replicate('=', 40)).append("\n");
		if (!reprinted) {
			builder.append(StringsUtil.fillCenter(
					"Impresso em "
							+ new SimpleDateFormat("HH:mm:ss dd/MM/yyyy")
									.format(new Date()), 40, " ")).append("\n");
		} else {
			builder.append(StringsUtil.fillCenter("REIMPRESSO em "
					+ new SimpleDateFormat("HH:mm:ss dd/MM/yyyy")
					.format(new Date()), 40, " ")).append("\n");	
		}

		builder.append(StringsUtil.fillCenter("Nao e documento fiscal", 40, " "));
		builder.append("\n");

		builder.append(StringsUtil.replicate('-', 40)).append("\n");
		
		StringBuilder strBuilder = new StringBuilder("OPDV | caixa-sistema.example |");
		
		strBuilder.append(" ").append(VersionDescriptor.getFullApplicationVersion());

		builder.append(StringsUtil.fillCenter(strBuilder.toString(), 40, " ")).append("\n");
		builder.append(StringsUtil.replicate('-', 40));
		builder.append("\n");
		builder.append("\n");
		
		if (Pdv.getInstance().getSettingsController().isConfigPrintPapperCut()) {
			builder.append("\n");
			builder.append("\n");
			builder.append(CUT_PAPPER);	
		}

		// The drawer-open code always comes from one fixed PrinterManufactoryEnum entry, whichever
		// printer is in use.
		if(Pdv.getInstance().getSettingsController().isConfigOpenDrawerAfterClientPrint()){
			builder.append("\n");
			builder.append(PrinterManufactoryEnum.ELGIN_I9.getOpenCashrdrawerCode());
		}

	}
	
	
	/**
	 * Writes a separate slip for the delivery person, preceded by two blank lines. 'Horario' is
	 * the print time, and the IDS line appears only when getIds() is positive.
	 */
	public static void writeDeliveryManReceipt(StringBuilder builder, Order order, Store store) {
		builder.append("\n");
		builder.append("\n");
		builder.append(StringsUtil.replicate('=', 40)).append("\n");
		
		if(order.getIds() > 0) {
			builder.append(StringsUtil.fillCenter("ID Único do Pedido (IDS): "+ order.getIds(), 40, " ")).append("\n");
		}
		builder.append(StringsUtil.fillCenter("Loja: "+ store.getName(), 40, " ")).append("\n");
		builder.append(StringsUtil.fillCenter("Pedido: "+ order.getWorkShiftCount(), 40, " ")).append("\n");
		builder.append(StringsUtil.fillCenter("Horario: "+ new SimpleDateFormat("HH:mm dd/MM/yyyy").format(new Date()), 40, " ")).append("\n");
		builder.append("Total:").append(DoubleUtil.toString(order.getTotal()))
			   .append("   Tx Ent.: ").append(DoubleUtil.toString(order.getDeliveryFee()))
			   .append("\n");
		if(order.getAddress() != null){
		builder.append("Bairro: ").append(order.getAddress().getNeighborhood())
		.append("/").append(order.getAddress().getCity())
		.append("\n");
		}
		
		builder.append(StringsUtil.replicate('=', 40)).append("\n");
		builder.append("\n");
	}

	/**
	 * The string passed to fillCenter holds two lines: the caption and the upper-cased source id,
	 * so getSourceId must not be null. The block ends with a '-' rule and no newline.
	 */
	public static void writeOrigin(StringBuilder builder, Order order) {

		StringBuilder originBuilder = new StringBuilder("PEDIDO TIPO ");
		
		originBuilder.append("\n");
		originBuilder.append(order.getSourceId().toString().toUpperCase());
		originBuilder.append("\n");
		
		builder.append(StringsUtil.replicate('=', 40)).append("\n");
		builder.append(StringsUtil.fillCenter(originBuilder.toString(), 40, " "));
		builder.append("\n");
		builder.append(StringsUtil.replicate('-', 40));

	}

	/**
	 * Uses the item's own quantity, always includes observations and starts with a flavor count of
	 * zero.
	 */
	public static void writeItem(StringBuilder builder, OrderItem item,
			String padding, boolean withSKU, boolean printQtdBeforeItem, boolean multiplyQtdSubitem) {
		writeItem(builder, item, item.getQuantity(), padding, withSKU, true, 0, printQtdBeforeItem, multiplyQtdSubitem);
	}

	/**
	 * Writes one item on a new line, then recurses into its sub-items, indenting each level by
	 * padding plus '  -> '. After the children, a root item adds its observation and a 'qty x
	 * price = total' line built from getQuantity, not from the quantity argument.
	 */
	public static void writeItem(StringBuilder builder, OrderItem item, double quantity, String padding,
			boolean withSKU, boolean withObs, int flavorsSize, boolean printQtdBeforeItem, boolean multiplyQtdSubitem) {
		builder.append("\n");

		if (item.isRoot()) {
			if (withSKU) {
				builder.append(StringsUtil.fillLeft(item.getProduct().getSku(), 5)).append(" ")
						.append(item.getProductName());
			} else {
				if (printQtdBeforeItem) {
					builder.append(StringsUtil.fillRight(DoubleUtil.toString(quantity) + " x ", 4));
				}
				builder.append(item.getProductName());
			}
		} else {
			builder.append("").append(padding);
			// Quantity is truncated to two decimals so that thirds match: 0.3333 becomes 0.33 and
			// prints '1/3 '. Exactly 1 prints no prefix and values above 1 print '<n> x '.
			// Fractions below 1 that are not listed, such as 0.66, print nothing before the name.
			double amount = DoubleUtil.round(quantity, 2, RoundingMode.DOWN);

			if (amount < 1) {
				if (amount == 0.5) {
					// flavorsSize is the parent's count of FLAVOR sub-items; when it is 3, a 0.5
					// share prints as '2/4 ' instead of '1/2 '.
					if (flavorsSize == 3) {
						builder.append("2/4 ");
					} else {
						builder.append("1/2 ");	
					}
				} else if (amount == 0.33 || amount == 0.34) {
					builder.append("1/3 ");
				} else if (amount == 0.25) {
					builder.append("1/4 ");
				} else if (amount == 0.2) {
					builder.append("1/5 ");
				} else if (amount == 0.75) {
					builder.append("3/4 ");
				} else if (amount == 0.8) {
					builder.append("4/5 ");
				}

			} else if (amount > 1) {
				builder.append(DoubleUtil.toString(amount) + " x ");
			}
			builder.append(item.getProductName());
		}

		List<OrderItem> subItems = item.getSubItems();
		if (subItems != null) {

			// Filter flavors
			List<OrderItem> flavors = subItems.stream()
					.filter(e -> e.getType() == VariationType.FLAVOR.getValue()).collect(Collectors.toList());

			for (OrderItem subItem : subItems) {
				double subItemQtd = subItem.getQuantity();
				// With multiplication requested and no flavors, each child quantity is scaled by
				// the parent's, so a child of 1 under a parent of 2 prints '2 x '. Children
				// recurse with both flags false, so the scaling applies to one level only.
				if (multiplyQtdSubitem && flavors.size() == 0) {
					subItemQtd *= quantity;
				}

				writeItem(builder, subItem, subItemQtd, padding + "  -> ", true, withObs, flavors.size(), false, false);
			}
		}
		if (item.isRoot()) {
			if (StringsUtil.isValid(item.getObservation()) && withObs) {
				builder.append("\n").append("(").append(item.getObservation()).append(")");
			}
			// 16 spaces plus fields of 4, 8 and 6 joined by ' x ' and ' = ' add up to 40 columns
			// when the values fit their widths.
			builder.append("\n").append(StringsUtil.replicate(' ', 16));

			builder.append(StringsUtil.fillLeft(DoubleUtil.toString(item.getQuantity()), 4));
			builder.append(" x ").append(StringsUtil.fillLeft(DoubleUtil.toString(item.getPrice()), 8));
			builder.append(" = ").append(StringsUtil.fillLeft(DoubleUtil.toString(item.getTotal()), 6));
		}
	}

	/**
	 * Header widths of 24, 8 and 8 fill 40 columns. The person's name occupies the first column of
	 * its first row, and each Delivery adds a value/count row ending in a newline.
	 */
	public static void writeDeliveryManResume(List<DeliveryManTotalDeliveries> deliveryMen, StringBuilder st) {
		st.append(StringsUtil.fillCenter("--- Entregas Realizadas ---", 40, "-")).append("\n");

		st.append(StringsUtil.fillRight("Entregador", 24));
		st.append(StringsUtil.fillRight("Valor", 8));
		st.append(StringsUtil.fillLeft("Entregas", 8));
		st.append("\n");
		st.append(StringsUtil.replicate('-', 40)).append("\n");
		for (DeliveryManTotalDeliveries deliveryMandeliveries : deliveryMen) {

			st.append(StringsUtil.fillRight(
					deliveryMandeliveries.getDeliveryMan() != null ? deliveryMandeliveries.getDeliveryMan().getName()
							: "Não encontrou o entregador", 24));

			for (DeliveryManTotalDeliveries.Delivery delivery : deliveryMandeliveries.getDeliveries()) {
				st.append(StringsUtil.fillRight(DoubleUtil.toCurrency(delivery.getValue()), 8));
				st.append(StringsUtil.fillLeft(String.valueOf(delivery.getCount()), 8));
				st.append("\n");
			}

		}
	}

	/**
	 * Uses the same three-column layout as the delivery summary, with one row per source total;
	 * getSource must not be null.
	 */
	public static void writeOrderSourceResume(List<OrderSourceTotals.Total> totals, StringBuilder st) {
		st.append(StringsUtil.fillCenter("--- Canais de venda  ---", 40, "-")).append("\n");

		st.append(StringsUtil.fillRight("Canal", 24));
		st.append(StringsUtil.fillRight("Total", 8));
		st.append(StringsUtil.fillLeft("Pedidos", 8));
		st.append("\n");
		st.append(StringsUtil.replicate('-', 40)).append("\n");
		for (OrderSourceTotals.Total total : totals) {

			st.append(StringsUtil.fillRight(total.getSource().getDescription(), 24));
			st.append(StringsUtil.fillRight(DoubleUtil.toCurrency(total.getValue()), 8));
			st.append(StringsUtil.fillLeft(String.valueOf(total.getCount()), 8));

			st.append("\n");

		}
	}
}
