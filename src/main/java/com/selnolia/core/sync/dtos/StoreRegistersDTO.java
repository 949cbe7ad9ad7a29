/*
 * Bundle of every store record the backend publishes, read and written by default Gson and kept
 * locally. It holds a version number, an updated flag, one delivery area and lists of users,
 * payment groups, discounts, delivery men, taxes, withdrawals, tables and accounts, printing
 * filters, employees, financial categories, providers, stores and virtual stores. Every list is
 * null when the JSON leaves it out, so readers must check before use. Unlike the other DTOs here,
 * it has no toString override.
 */
package com.selnolia.core.sync.dtos;

import com.selnolia.core.deliveryarea.DeliveryArea;
import com.selnolia.core.deliveryman.DeliveryMan;
import com.selnolia.core.discount.Discount;
import com.selnolia.core.employees.Employee;
import com.selnolia.core.financialcategory.FinancialCategory;
import com.selnolia.core.payment.PaymentGroup;
import com.selnolia.core.printing.PrintingFilter;
import com.selnolia.core.providers.Provider;
import com.selnolia.core.store.Store;
import com.selnolia.core.tables.Account;
import com.selnolia.core.taxes.TaxCategory;
import com.selnolia.core.user.User;
import com.selnolia.core.withdrawal.Withdrawal;

import java.io.Serializable;
import java.util.List;

/**
 * Store records from the backend (default Gson), kept in the local StoreRecords file: users,
 * payments, discounts, delivery men and area, taxes, tables and accounts, printing filters, stores...
 */
public class StoreRegistersDTO implements Serializable {

	/**
	 * Java serialization of this bundle also needs each list element type to be Serializable;
	 * Account, shown here, is.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * A primitive, so a missing value reads 0.
	 */
	private int publishedVersion;
	/**
	 * A primitive, so JSON without this flag reads false.
	 */
	private boolean updated;
	private List<User> users;
	private List<PaymentGroup> paymentGroups;
	private List<Discount> discounts;
	private List<DeliveryMan> deliveryMen;
	/**
	 * A single object, not a list, unlike the other records; it is null when absent.
	 */
	private DeliveryArea deliveryArea;
	private List<TaxCategory> taxCategories;
	private List<Withdrawal> withdrawals;
	private List<Account> accounts;
	private List<PrintingFilter> printingFilters;
	private List<Employee> employees;
	private List<FinancialCategory> financialCategories;
	private List<Provider> providers;
	private List<Store> stores;
	/**
	 * Same element type as stores, kept in a separate list so the two groups stay apart.
	 */
	private List<Store> virtualStores;

	public int getPublishedVersion() {
		return publishedVersion;
	}

	public void setPublishedVersion(int publishedVersion) {
		this.publishedVersion = publishedVersion;
	}

	public boolean isUpdated() {
		return updated;
	}

	public void setUpdated(boolean updated) {
		this.updated = updated;
	}

	public List<User> getUsers() {
		return users;
	}

	public void setUsers(List<User> users) {
		this.users = users;
	}

	public List<PaymentGroup> getPaymentGroups() {
		return paymentGroups;
	}

	public void setPaymentGroups(List<PaymentGroup> paymentGroups) {
		this.paymentGroups = paymentGroups;
	}

	public List<Discount> getDiscounts() {
		return discounts;
	}

	public void setDiscounts(List<Discount> discounts) {
		this.discounts = discounts;
	}

	public List<DeliveryMan> getDeliveryMen() {
		return deliveryMen;
	}

	public void setDeliveryMen(List<DeliveryMan> deliveryMen) {
		this.deliveryMen = deliveryMen;
	}

	public DeliveryArea getDeliveryArea() {
		return deliveryArea;
	}

	public void setDeliveryArea(DeliveryArea deliveryArea) {
		this.deliveryArea = deliveryArea;
	}

	public List<TaxCategory> getTaxCategories() {
		return taxCategories;
	}

	public void setTaxCategories(List<TaxCategory> taxCategories) {
		this.taxCategories = taxCategories;
	}

	public List<Withdrawal> getWithdrawals() {
		return withdrawals;
	}

	public void setWithdrawals(List<Withdrawal> withdrawals) {
		this.withdrawals = withdrawals;
	}

	public List<Account> getAccounts() {
		return accounts;
	}

	public void setAccounts(List<Account> accounts) {
		this.accounts = accounts;
	}

	public List<PrintingFilter> getPrintingFilters() {
		return printingFilters;
	}

	public void setPrintingFilters(List<PrintingFilter> printingFilters) {
		this.printingFilters = printingFilters;
	}

	public List<Employee> getEmployees() {
		return employees;
	}

	public void setEmployees(List<Employee> employees) {
		this.employees = employees;
	}

	public List<FinancialCategory> getFinancialCategories() {
		return financialCategories;
	}

	public void setFinancialCategories(List<FinancialCategory> financialCategories) {
		this.financialCategories = financialCategories;
	}

	public List<Provider> getProviders() {
		return providers;
	}

	public void setProviders(List<Provider> providers) {
		this.providers = providers;
	}

	public List<Store> getStores() {
		return stores;
	}

	public void setStores(List<Store> stores) {
		this.stores = stores;
	}

	public List<Store> getVirtualStores() {
		return virtualStores;
	}

	public void setVirtualStores(List<Store> virtualStores) {
		this.virtualStores = virtualStores;
	}
}
