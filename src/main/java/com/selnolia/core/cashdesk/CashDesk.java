/*
 * Holds one cash desk session and computes its totals from its entries. calculateTotals resets and
 * recomputes user sales, system sales, deposits, withdrawals and cancellations from the entry
 * list, then derives finalBalance from them. Several fields are JPA transient and are filled by
 * callers for reports rather than loaded from the table. The work shift appears both as an id
 * column and as a related entity that shares that column.
 */
package com.selnolia.core.cashdesk;

import com.google.gson.Gson;
import com.selnolia.core.deliveryman.DeliveryManTotalDeliveries;
import com.selnolia.core.user.User;
import com.selnolia.core.workshift.WorkShift;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

@Entity
@Table(name = "cash_desk")
public class CashDesk implements Serializable {

	private static final long serialVersionUID = 1L;

	@GeneratedValue(strategy = GenerationType.IDENTITY)
    @Id
    @Basic(optional = false)
    @Column(name = "id")
    private int id;

    @Column(name = "uuid")
    private String uuid;

    /**
     * This int is the value written to the database; the workShift relation below reads the same
     * column but has insertable and updatable set to false.
     */
    @Column(name = "workShiftId")
    private int workShiftId;
    
    @Column(name = "openedAt")
    @Temporal(TemporalType.TIMESTAMP)
    private Date openedAt;

    @Column(name = "userId")
    private int userId;
    
    /**
     * All money amounts are plain ints; the sums in calculateTotals use Math.addExact and
     * Math.subtractExact, so an int overflow there throws ArithmeticException instead of wrapping.
     */
    @Column(name = "startBalance")
    private int startBalance;
    
    @Column(name = "closedAt")
    @Temporal(TemporalType.TIMESTAMP)
    private Date closedAt;
    
    @Column(name = "finalBalance")
    private int finalBalance;
    
    @Column(name = "terminalId")
    private String terminalId;
    
    @Column(name = "totalWithDrawal")
    private int totalWithDrawal;
    
    @Column(name = "totalDeposit")
    private int totalDeposit;
    
    @Column(name = "totalSalesUser")
    private int totalSalesUser;
    
    //vendas em dinheiro calculadas pelo sistema
    @Column(name = "totalSalesSystem")
    private int totalSalesSystem;
    
    @Column(name = "totalSalesCancelation")
    private int totalSalesCancelation;
    
    @Column(name = "totalSalesCancelationNumber")
    private int totalSalesCancelationNumber;
    
    @Column(name = "textPrinted")
    private String textPrinted;
    
    @Column(name = "totalService")
    private int totalService;
    
    @Column(name = "totalMoneySales")
    private int totalMoneySales;
    
    @Column(name = "syncAt")
    @Temporal(TemporalType.TIMESTAMP)
    private Date syncAt;
    
    @Column(name = "ids")
    private int ids;

    /**
     * Read-only lazy relation: entries are written through their own cashDeskId rather than
     * through this list.
     */
    @JoinColumn(name = "cashDeskId", referencedColumnName = "id", insertable = false, updatable = false)
    @OneToMany(fetch = FetchType.LAZY)
    private List<CashDeskEntry> entries;

    /**
     * Persisting this cash desk also persists a new work shift set here, although the join column
     * itself is never written from this side.
     */
    @JoinColumn(name = "workShiftId", referencedColumnName = "id", insertable = false, updatable = false)
    @OneToOne(fetch = FetchType.EAGER, cascade = CascadeType.PERSIST)
    private WorkShift workShift;
    
	/**
	 * The transient fields are not stored in the table; they stay null or zero unless a caller
	 * sets them.
	 */
	@Transient
	private User user;
	
	@Transient
	private int totalSales;
	
	@Transient
	private List<DeliveryManTotalDeliveries> deliveryMen;
    
    @Transient
    private List<OrderSourceTotals.Total> orderSourceTotals;

    /**
     * Returns totalSalesUser; the getter name differs from the field and from its setter,
     * setTotalSalesUser.
     */
    public int getTotalCashUser() {
        return totalSalesUser;
    }

    public void setTotalSalesUser(int totalSalesUser) {
        this.totalSalesUser = totalSalesUser;
    }

    /**
     * Returns totalSalesSystem, the counterpart of setTotalSalesSystem.
     */
    public int getTotalCashSystem() {
        return totalSalesSystem;
    }

    public void setTotalSalesSystem(int totalSalesSystem) {
        this.totalSalesSystem = totalSalesSystem;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getWorkShiftId() {
        return workShiftId;
    }

    public void setWorkShiftId(int workShiftId) {
        this.workShiftId = workShiftId;
    }

    public Date getOpenedAt() {
        return openedAt;
    }

    public void setOpenedAt(Date openedAt) {
        this.openedAt = openedAt;
    }

    public int getStartBalance() {
        return startBalance;
    }

    public void setStartBalance(int startBalance) {
        this.startBalance = startBalance;
    }

    public Date getClosedAt() {
        return closedAt;
    }

    public void setClosedAt(Date closedAt) {
        this.closedAt = closedAt;
    }

    /**
     * Replaces a null list with an empty one and keeps it, so the calculate methods loop over zero
     * entries instead of failing.
     */
    public List<CashDeskEntry> getEntries() {
        if (entries == null) {
            entries = new ArrayList<>();
        }
        return entries;
    }

    public void setEntries(List<CashDeskEntry> entries) {
        this.entries = entries;
    }

    public Date getSyncAt() {
        return syncAt;
    }

    public void setSyncAt(Date syncAt) {
        this.syncAt = syncAt;
    }
    
    @Override
		public String toString() {
			// Gson includes the JPA-transient fields too, because it skips only fields with Java's
			// transient modifier.
			return new Gson().toJson(this);
		}

		public int getIds() {
			return ids;
		}

		public void setIds(int ids) {
			this.ids = ids;
		}

		public WorkShift getWorkShift() {
			return workShift;
		}

		public void setWorkShift(WorkShift workShift) {
			this.workShift = workShift;
		}
	    
	    /**
	     * Resets the four counters first, so repeated calls do not double count. Entries of any
	     * other type are ignored, and an entry with a null operation type throws
	     * NullPointerException. For example, two cancellations of 150 and 50 give
	     * totalSalesCancelation 200 and totalSalesCancelationNumber 2.
	     */
	    public void calculateEntriesUser() {
	        totalWithDrawal = 0;
	        totalDeposit = 0;
	        totalSalesCancelation = 0;
	        totalSalesCancelationNumber = 0;
	        for (CashDeskEntry cashDeskEntry : getEntries()) {
	            if (cashDeskEntry.getOperationType().equals(OperationType.WITHDRAWAL)) {
	                totalWithDrawal += cashDeskEntry.getValue();
	            } else if (cashDeskEntry.getOperationType().equals(OperationType.DEPOSIT)) {
	                totalDeposit += cashDeskEntry.getValue();
	            } else if (cashDeskEntry.getOperationType().equals(OperationType.SALE_CANCELLATION)) {
	                totalSalesCancelation += cashDeskEntry.getValue();
	                totalSalesCancelationNumber++;
	            }
	        }
	    }

	    /**
	     * Sums the user-entered value of SALE entries only and prints every entry to standard
	     * output on the way.
	     */
	    public void calculateEntriesSalesUser() {
	        totalSalesUser = 0;
	        for (CashDeskEntry entry : getEntries()) {
	            System.out.println("entry: " + entry.getPaymentKey() + "   " + entry.getValueSystem());
	            if (entry.getOperationType().equals(OperationType.SALE)) {
	            	totalSalesUser = Math.addExact(totalSalesUser, entry.getValue());
	            }
	        }
	    }

	    /**
	     * Same loop as the user sum, but it reads getValueSystem, so the two totals can be
	     * compared for the same SALE entries.
	     */
	    public void calculateEntriesSalesSystem() {
	        totalSalesSystem = 0;
	        for (CashDeskEntry entry : getEntries()) {
	            if (entry.getOperationType().equals(OperationType.SALE)) {
	                totalSalesSystem = Math.addExact(totalSalesSystem, entry.getValueSystem());
	            }
	        }
	    }

	    //calculate all totals in this cash desk object
	    public void calculateTotals() {
	        // Each helper zeroes its own totals before summing, so running this again on the same
	        // entries gives the same result.
	        calculateEntriesSalesUser();
	        calculateEntriesSalesSystem();
	        calculateEntriesUser();
	        // finalBalance = startBalance + totalSalesUser + totalDeposit - totalWithDrawal; with
	        // 1000, 5000, 200 and 300 it is 5900. Cancellations and system sales do not affect it.
	        finalBalance = startBalance;
	        finalBalance = Math.addExact(finalBalance, totalSalesUser);
	        finalBalance = Math.addExact(finalBalance, totalDeposit);
	        finalBalance = Math.subtractExact(finalBalance, totalWithDrawal);
	        System.out.println("final balance: " + finalBalance);
	    }

	    public int getTotalWithDrawal() {
	        return totalWithDrawal;
	    }

	    public void setTotalWithDrawal(int totalWithDrawal) {
	        this.totalWithDrawal = totalWithDrawal;
	    }

	    public int getTotalDeposit() {
	        return totalDeposit;
	    }

	    public void setTotalDeposit(int totalDeposit) {
	        this.totalDeposit = totalDeposit;
	    }

	    public int getFinalBalance() {
	        return finalBalance;
	    }

	    public void setFinalBalance(int finalBalance) {
	        this.finalBalance = finalBalance;
	    }

		public int getUserId() {
			return userId;
		}

		public void setUserId(int userId) {
			this.userId = userId;
		}

		public User getUser() {
			return user;
		}

		public void setUser(User user) {
			this.user = user;
		}

		public String getTextPrinted() {
			return textPrinted;
		}

		public void setTextPrinted(String textPrinted) {
			this.textPrinted = textPrinted;
		}
		
		public void setTotalService(int totalService) {
			this.totalService = totalService;
		}
		
		public int getTotalService() {
			return this.totalService;
		}

		public int getTotalMoneySales() {
			return totalMoneySales;
		}

		public void setTotalMoneySales(int totalMoneySales) {
			this.totalMoneySales = totalMoneySales;
		}

		public int getTotalSales() {
			return totalSales;
		}

		public void setTotalSales(int totalSales) {
			this.totalSales = totalSales;
		}
		
		/**
		 * The setter requires an ArrayList, while the getter exposes a List.
		 */
		public void setDeliveryManDeliveries(ArrayList<DeliveryManTotalDeliveries> deliveryMen) {
			this.deliveryMen = deliveryMen;
		}
		
		/**
		 * Lazily creates and keeps an empty list, so callers can add to the result directly.
		 */
		public List<DeliveryManTotalDeliveries> getDeliveryMen() {
			if(this.deliveryMen == null)
				this.deliveryMen = new ArrayList<>();
			return this.deliveryMen;
		}
		
		/**
		 * Unlike the other list getters, this one can return null when nothing was set.
		 */
		public List<OrderSourceTotals.Total> getOrderSourceTotals() {
			return orderSourceTotals;
		}

		public void setOrderSourceTotals(List<OrderSourceTotals.Total> orderSourceTotals) {
			this.orderSourceTotals = orderSourceTotals;
		}
}
