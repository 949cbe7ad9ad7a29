/*
 * Runs expense operations for the point-of-sale client, each on a newly created single-thread
 * executor, and reports results only through the caller's ActionClientListener. Loading fetches a
 * store's expenses from the web client, wraps each DTO and keeps them in the list field, highest
 * id first. Confirming stamps the expense, sends it to the server, prints it, and for withdrawals
 * then records a cash-desk debit.
 */
package com.selnolia.core.expenses;

import com.selnolia.application.Pdv;
import com.selnolia.core.cashdesk.EntryType;
import com.selnolia.core.exception.CashDeskClosedException;
import com.selnolia.core.printing.PrintingController;
import com.selnolia.core.sync.dtos.ExpenseDTO;
import com.selnolia.core.sync.dtos.VoucherDTO;
import com.selnolia.server.actions.ActionClientListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class ExpenseController {

	Logger log = Logger.getLogger(getClass().getName());

	private List<Expense> list;

	public void load(final Integer storeId, final ActionClientListener<List<Expense>> listener) {
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					List<ExpenseDTO> listDTO =	Pdv.getInstance().getWebClient().listExpenses(storeId);
					// The field is replaced rather than cleared, so each load starts from only the
					// DTOs just fetched.
					list = new ArrayList<Expense>();
					for(ExpenseDTO dto: listDTO) {
						list.add(new Expense(dto));
					}
					// Descending by id: ids 3, 7, 5 come out as 7, 5, 3.
					list = list.stream()
							.sorted((o1, o2)->(o2.getId() - o1.getId()))
							.collect(Collectors.toList());

					listener.onSucessHandler("Pedido carregado com sucesso",list);
				} catch (Exception e) {
					log.error(e.getMessage(),e);
					listener.onExceptionToUser(e.getMessage(),e);
				}

			}
		});
	}

	public void confirm(final Expense expense, final ActionClientListener<ExpenseDTO> listenerExpense) {
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// The date and creator are set here, just before sending, so the server
					// receives the time and user of confirmation.
					expense.setExpenseDate(new Date());
					// Needs a logged-in user; without one this throws and ends in the outer catch.
					expense.setUserCreatedId(Pdv.getInstance().getLoginController().getLoggedUser().getId());
					boolean confirm = Pdv.getInstance().getWebClient().confirmExpense(expense.toDTO());
					if(!confirm){
						// A refused save returns before printing or any cash-desk entry.
						listenerExpense.onExceptionToUser("Não foi possivel salvar a despesa. Verifique sua conexão com a internet e tente novamente.", null); return;
					}
					// Printing happens only after the server accepts the expense; a print failure
					// is logged and does not stop the cash-desk entry below.
					try {
						PrintingController.getInstance().printExpense(expense);
					} catch (Exception printException) {
						log.error(printException.getMessage(), printException);
					}
					if(expense.isWithdrawal()) {
						log.info("despesa com sangria....vai criar sangria");

						// The final outcome for withdrawals is reported from this callback, not
						// from this method.
						Pdv.getInstance().getCashDeskController().createUserEntry(EntryType.DEBIT, expense.getValue(), expense.getObs(), expense.getWithdrawalType(), new ActionClientListener<Void>() {

							@Override
							public void onSucess(String message, Void item) {
								listenerExpense.onSucessHandler("Despesa salva e sangria realizada.", null);
							}

							@Override
							public void onExceptionToUser(String message, Exception e) {
								// The expense is already saved on the server here, so a closed
								// cash desk gets its own message.
								if(e instanceof CashDeskClosedException){
									listenerExpense.onExceptionToUser("<html>A despesa foi salva com sucesso, mas a sangria NÃO foi realizada, o caixa está fechado. <br/>Lançe a sangria manualmente.</html>", e);
								}else{
									listenerExpense.onExceptionToUser(message, e);
								}

							}

							@Override
							public void onFinish() {

							}
						});
					} else {
						log.info("despesa sem sangria.");
						listenerExpense.onSucessHandler("Despesa salva com sucesso.", null);
					}

				} catch (Exception e) {
					log.error(e.getMessage(),e);
					listenerExpense.onExceptionToUser(e.getMessage(),e);
				}
			}
		});
	}

	/**
	 * Sends the given expense straight to the printer, with no server call; success reports a null
	 * item.
	 */
	public void print(Expense voucher, final ActionClientListener<VoucherDTO> listener) {
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					PrintingController.getInstance().printExpense(voucher);
					listener.onSucess("Enviado para a impressora.", null);
				} catch (Exception e) {
					log.error(e.getMessage(),e);
					listener.onExceptionToUser(e.getMessage(),e);
				}

			}
		});

	}

}
