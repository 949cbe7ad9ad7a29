/*
 * Loads vouchers from the web client, keeps the last list for local text filtering, and confirms a
 * voucher on the server before printing it. Load and confirm each run on a fresh single-thread
 * executor, and they report back through the listener on that worker thread. Any exception is
 * logged and sent to the listener through onExceptionToUser.
 */
package com.selnolia.core.voucher;

import com.selnolia.application.Pdv;
import com.selnolia.core.printing.PrintingController;
import com.selnolia.core.sync.dtos.VoucherDTO;
import com.selnolia.core.sync.dtos.VoucherDTO.VoucherStatus;
import com.selnolia.server.actions.ActionClientListener;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class VoucherController {

	Logger log = Logger.getLogger(getClass().getName());
	private List<VoucherDTO> listVouchers;

	public void load(VoucherStatus status, Integer storeId, ActionClientListener<List<VoucherDTO>> listener) {
		Executors.newSingleThreadExecutor().execute(new Runnable() {

			@Override
			public void run() {
				try {
					String stStatus = status != null ? status.name() : null;
					// Caches the list for filter; a null status is sent as null.
					listVouchers = Pdv.getInstance().getWebClient().listVouchers(stStatus, storeId);
					listener.onSucessHandler("Pedido carregado com sucesso", listVouchers);

				} catch (Exception e) {
					log.error(e.getMessage(), e);
					listener.onExceptionToUser(e.getMessage(), e);
				}

			}
		});
	}

	/**
	 * Matches a case-sensitive substring in receipt or observation and needs a finished load,
	 * since listVouchers is null until then.
	 */
	public List<VoucherDTO> filter(String text) {

		return listVouchers.stream().filter(e -> (e.getReceipt().contains(text) || e.getObservation().contains(text))).collect(Collectors.toList());
	}

	public void confirm(VoucherDTO voucher, ActionClientListener<VoucherDTO> listener) {
		Executors.newSingleThreadExecutor().execute(new Runnable() {

			@Override
			public void run() {

				try {
					// The status is set on the passed object before the call, so it stays
					// CONFIRMED even when the server returns false.
					voucher.setStatus(VoucherStatus.CONFIRMED.name());
					boolean confirmVoucher = Pdv.getInstance().getWebClient().confirmVoucher(voucher);
					// Prints only after the server accepts; a false result sends a retry message
					// with a null exception.
					if (confirmVoucher) {
						PrintingController.getInstance().printVoucher(voucher);
						listener.onSucessHandler("Vale enviado para a impressora e confirmado.", voucher);
					} else {
						listener.onExceptionToUser("Não foi possivel confirmar o vale. Por favor, tente novamente", null);
					}

				} catch (Exception e) {
					log.error(e.getMessage(), e);
					listener.onExceptionToUser(e.getMessage(), e);
				}
			}
		});
	}

}
