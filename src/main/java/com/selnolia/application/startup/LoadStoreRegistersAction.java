/*
 * Reads the store records JSON file from disk, parses it with Gson into a StoreRegistersDTO and
 * builds one cache per kind of record, each stored on the Pdv singleton. load() does the file read
 * and runTask does the conversion and distribution. Any failure is printed and recorded as an
 * ERROR result instead of propagating.
 */
package com.selnolia.application.startup;

import com.selnolia.application.Pdv;
import com.selnolia.core.deliveryarea.DeliveryAreaCache;
import com.selnolia.core.deliveryman.DeliveryManCache;
import com.selnolia.core.discount.DiscountCache;
import com.selnolia.core.employees.EmployeeCache;
import com.selnolia.core.exception.LoadRegistersStoreException;
import com.selnolia.core.financialcategory.FinancialCategoryCache;
import com.selnolia.core.payment.PaymentCache;
import com.selnolia.core.printing.PrintingFilterCache;
import com.selnolia.core.providers.ProviderCache;
import com.selnolia.core.store.StoreCache;
import com.selnolia.core.sync.dtos.StoreRegistersDTO;
import com.selnolia.core.tables.TableAccountCache;
import com.selnolia.core.taxes.TaxCategoriesCache;
import com.selnolia.core.user.UserCache;
import com.selnolia.core.utils.GsonFactory;
import com.selnolia.core.utils.actions.Action;
import com.selnolia.core.utils.actions.ActionManager;
import com.selnolia.core.utils.actions.ActionStatus;
import com.selnolia.core.utils.files.FilesUtil;
import com.selnolia.core.utils.files.PdvFiles;
import com.selnolia.core.withdrawal.WithdrawalCache;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class LoadStoreRegistersAction extends Action {

	private Logger log = Logger.getLogger(this.getClass().getName());

	public LoadStoreRegistersAction() {
		super("Carregando cadastros da loja.....");
	}

	@Override
	public void runTask(ActionManager actionManager) throws Exception {
		log.info("StoreRegistersLoadTask.runTask()");

		try {
			Pdv.getInstance();

			String json = load();

			// Gson returns null for an empty file, so the first getter call below throws and the
			// action ends in the catch block.
			StoreRegistersDTO storeRecords = GsonFactory.createGson().fromJson(json, StoreRegistersDTO.class);

			log.info("storeRecords " + storeRecords);

			// trabalhar com uma cópia
			Pdv.getInstance().setDiscountCache(new DiscountCache(new ArrayList<>(storeRecords.getDiscounts())));

			// The other lists are handed to their caches straight from the DTO; only the discount
			// list above is wrapped in a new ArrayList here. Caches are installed one at a time,
			// so if a later constructor throws, the earlier caches stay on Pdv while the action
			// reports ERROR.
			DeliveryManCache deliveryManCache = new DeliveryManCache(storeRecords.getDeliveryMen());
			Pdv.getInstance().setDeliveryManCache(deliveryManCache);

			DeliveryAreaCache deliveryAreaCache = new DeliveryAreaCache(storeRecords.getDeliveryArea());
			Pdv.getInstance().setDeliveryAreaCache(deliveryAreaCache);

			UserCache userCache = new UserCache(storeRecords.getUsers());
			Pdv.getInstance().setUserCache(userCache);

			PaymentCache paymentCache = new PaymentCache(storeRecords.getPaymentGroups());
			Pdv.getInstance().setPaymentCache(paymentCache);

			TaxCategoriesCache taxCategoriesCache = new TaxCategoriesCache(storeRecords.getTaxCategories());
			Pdv.getInstance().setTaxCategoriesCache(taxCategoriesCache);

			WithdrawalCache withdrawalCache = new WithdrawalCache(storeRecords.getWithdrawals());
			Pdv.getInstance().setWithdrawalCache(withdrawalCache);

			TableAccountCache accountsCache = new TableAccountCache(storeRecords.getAccounts());
			Pdv.getInstance().setTablesAccountsCache(accountsCache);

			PrintingFilterCache printingFiltersCache = new PrintingFilterCache(storeRecords.getPrintingFilters());
			Pdv.getInstance().setPrintingFiltersCache(printingFiltersCache);

			Pdv.getInstance().setEmployeeCache(new EmployeeCache(storeRecords.getEmployees()));

			Pdv.getInstance().setFinancialCategoryCache(new FinancialCategoryCache(storeRecords.getFinancialCategories()));

			Pdv.getInstance().setProviderCache(new ProviderCache(storeRecords.getProviders()));

			// StoreCache is the only cache built from two lists, the stores and the virtual
			// stores.
			Pdv.getInstance().setStoreCache(new StoreCache(storeRecords.getStores(), storeRecords.getVirtualStores()));

			log.info("carregou com sucesso todo o cadastro da loja.......");

		} catch (Exception ex) {
			ex.printStackTrace();
			setStatus(ActionStatus.ERROR);
			setResult(ex);
		}
	}

	/**
	 * Returns the whole records file decoded as UTF-8. Any IOException while locating or reading
	 * it is replaced by a LoadRegistersStoreException whose message tells the user an internet
	 * connection is needed at least once to download the records. Other exceptions pass through
	 * unchanged.
	 */
	public String load() throws Exception {
		try {
			File file = PdvFiles.getStoreRecordsFile();
			FilesUtil exFile = new FilesUtil(file);
			exFile.setCharset(StandardCharsets.UTF_8);
			return exFile.readAsText();
		} catch (IOException ex) {
			throw new LoadRegistersStoreException(
					"Falha ao carregar os cadastros da loja. É necessário conexão com a internet para baixar os cadastros pelo menos uma vez.");
		}
	}
}
