/*
 * Keeps one order under edit for a table or account, applies item and customer edits to it, and
 * sends it to the server. createNewOrder builds that order from the default order for the
 * logged-in user and binds it to the selected table or account. The item methods change it and
 * recompute its totals. addItems and confirmRemoveItems send it on a background thread, put the
 * server's reply in its place and report to a listener. Most methods dereference editedOrder, so
 * createNewOrder or setEditedOrder must run first; unload sets it back to null.
 */
package com.selnolia.core.order;

import com.selnolia.application.Pdv;
import com.selnolia.core.customer.Customer;
import com.selnolia.core.exception.OrderAccountRequired;
import com.selnolia.core.exception.OrderInvalidInfosException;
import com.selnolia.core.printing.PrintingController;
import com.selnolia.core.printing.new2.LayoutOrderPrintEnum;
import com.selnolia.core.tables.Account;
import com.selnolia.core.user.User;
import com.selnolia.server.ActionClientFactory;
import com.selnolia.server.actions.ActionClientListener;
import com.selnolia.server.order.OrderActionClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class OrderControllerTables {

	Logger log = Logger.getLogger(this.getClass().getName());

	/**
	 * Replaced as a whole by setSelectedEntity and setSelectedOrders, never appended to; unload
	 * resets it to an empty list.
	 */
	private List<Order> selectedEntities;
	/**
	 * Also reassigned from the worker threads started by addItems and confirmRemoveItems, so after
	 * a send it holds the server's returned order.
	 */
	private Order editedOrder;
	/**
	 * Created on the first call to getOrderActions and reused afterwards.
	 */
	private OrderActionClient orderActions;

	
	public void createNewOrder() {
        User user = Pdv.getInstance().getLoginController().getLoggedUser();
        editedOrder = Pdv.getInstance().getOrderController().getNewOrderDefault(OrderSourceEnum.TABLE, user.getId());
        Account account = Pdv.getInstance().getTableAccountController().getSelected();
        // Only one of setTable or setAccount runs, so the new order gets either a table id or an
        // account id from the selection, not both.
        if ( account.isTable() ) {
        	setTable(account);
        } else {
        	setAccount(account);
        }
	}
    
	/**
	 * Gives the new item a uuid built from the store id and the order's source id, then assigns
	 * fresh uuids to the sub-items of every item in the order, not only the new one. The sequence
	 * numbers and totals are then rebuilt.
	 */
	public void addItem(OrderItem item) {
		int storeId = Pdv.getInstance().getSettingsController().getStore().getId();
		item.setUuid(OrderUUID.generateItemUuid(storeId, editedOrder.getSourceId()));
		editedOrder.getItems().add(item);
    	editedOrder.getItems().forEach(i -> {
    		i.getSubItems().forEach(s -> {
    			s.setUuid(OrderUUID.generateItemUuid(storeId, editedOrder.getSourceId()));	
    		});
    	});
    	editedOrder.updateSequenceItems();
		editedOrder.calculateTotals();
	}

    public List<OrderItem> getItems() {
		return this.editedOrder.getItems();
	}
    
    /**
     * Builds a new list in which every item whose uuid equals the given item's uuid is swapped for
     * the given item. A null uuid matches every item that has a null uuid. If nothing matches, the
     * content stays the same but the order still receives a new list.
     */
    public void updateItem(OrderItem item) {
    	List<OrderItem> itemsNew = editedOrder.getItems().stream()
    			.map(i -> {
    				// The uuids are compared by value, so two items match when their uuids are equal.
    				if ( Objects.equals(i.getUuid(), item.getUuid()) ) {
    					return item;
    				}
    				return i;
    			}).collect(Collectors.toList());
    	editedOrder.setItems(itemsNew);
    	editedOrder.calculateTotals();
    }
    
    /**
     * Takes one unit off each item whose uuid matches, up to and including the first one that
     * drops to zero or below. Then all items with that uuid are removed and renumbered. Example:
     * quantity 2 becomes 1 and the item stays; quantity 1 becomes 0 and the item is removed.
     */
    public void removeItem(OrderItem item) {
    	boolean removeItem = false;
    	for (OrderItem oi : editedOrder.getItems()) {
    		if ( !Objects.equals(oi.getUuid(), item.getUuid()) ){
    			continue;
    		}
    		oi.setQuantity(oi.getQuantity() - 1);
    		if (  oi.getQuantity() <= 0 ) {
    			removeItem = true;
    			break;
    		}
    	}
    	if ( removeItem ) {
        	editedOrder.getItems().removeIf(i -> {
        		return Objects.equals(i.getUuid(), item.getUuid());
        	});
        	editedOrder.updateSequenceItems();
        }
    	editedOrder.calculateTotals();
    }
    
    public Integer getTableId() {
    	return editedOrder.getTableId();
    }
    
    public void setObservation(String observation) {
    	this.editedOrder.setObservation(observation);
    }
    
    public void setAccount(Account account) {
    	editedOrder.setAccount(account);
    	editedOrder.setAccountId(account.getId());
    }
    
    public void setAccountCustomerName(String customerName) {
    	editedOrder.setAccountCustomerName(customerName);
    }
    
    /**
     * A null customer clears the customer and its id but leaves the account customer name. A
     * non-null customer overwrites that name with the customer's name.
     */
    public void setCustomer(Customer customer) {
    	if (customer == null) {
    		editedOrder.setCustomer(null);
    		editedOrder.setCustomerId(null);
    		return;
    	}
    	editedOrder.setAccountCustomerName(customer.getName());
    	editedOrder.setCustomer(customer);
    	editedOrder.setCustomerId(customer.getId());
    }
    
    public void setTable(Account table) {
    	editedOrder.setTable(table);
    	editedOrder.setTableId(table.getId());
    }
    
	/**
	 * Only an empty item list is rejected; OrderAccountRequired is declared but not thrown by this
	 * body.
	 */
	public void validateOrder() throws OrderInvalidInfosException, OrderAccountRequired {
        if ( editedOrder.getItems().size() == 0 ) {
			throw new OrderInvalidInfosException("O pedido deve conter pelo menos um produto. " +
        			"Adicione os produtos desejados e confirme novamente.");
		}
	}

	/**
	 * Each call creates a new single-thread executor and returns before the request completes. On
	 * success the listener hears of it before printing starts. If printing then fails, the same
	 * listener also gets onExceptionHandler. If the request itself fails, editedOrder is left
	 * unchanged.
	 */
	public void addItems(boolean print, ActionClientListener<Order> listener)  {
		log.info("addItems() "  +editedOrder.getId() + " print: " + print);
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            public void run() {
                try {
                	editedOrder = getOrderActions().addItems(editedOrder);
                	listener.onSucessHandler("Itens enviados com sucesso.", editedOrder);
                	if ( print ) {
                		try {
                			PrintingController.getInstance().print(editedOrder, LayoutOrderPrintEnum.ORDER_PRODUCTION);
                		} catch (Exception e) {
							e.printStackTrace();
							listener.onExceptionHandler(e); 
                		}
                	}
                } catch (Exception e) {
                	log.error(e.getMessage(), e);
                    listener.onExceptionHandler(e);
                }
            }
        });
	}
	
	/**
	 * Same background pattern as addItems, without printing. On failure editedOrder keeps the
	 * local state.
	 */
	public void confirmRemoveItems(ActionClientListener<Order> listener) {
		log.info("save() orderId: " + editedOrder.getId());
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            public void run() {
                try {
                	editedOrder = getOrderActions().confirmRemoveItems(editedOrder);
                	listener.onSucessHandler("Itens removidos com sucesso.", editedOrder);
                } catch (Exception e) {
                	log.error(e.getMessage(), e);
                    listener.onExceptionHandler(e);
                }
            }
        });
    }


	public void unload() {
		selectedEntities = new ArrayList<>();
		editedOrder = null;
	}

	/**
	 * A null entity clears the selection with an empty list; any other entity becomes a new
	 * one-element list.
	 */
	public void setSelectedEntity(Order entity) {
		if (entity == null) {
			this.setSelectedOrders(new ArrayList<>());
		} else {
			List<Order> entities = new ArrayList<>();
			entities.add(entity);
			this.setSelectedOrders(entities);
		}
	}
	
	public void setSelectedOrders(List<Order> selectedEntities) {
		this.selectedEntities = selectedEntities;
	}

	public Order getEditedOrder() {
		return editedOrder;
	}

	public void setEditedOrder(Order editedOrder) {
		this.editedOrder = editedOrder;
	}

	public OrderActionClient getOrderActions() {
		if ( orderActions == null ) {
			orderActions = ActionClientFactory.getOrderActions();
		}
		return orderActions;
	}
	
	
}
