/*
 * Reads and writes point-of-sale orders with their items, sub-items, payments, address and logs,
 * using JPQL or native SQL queries created from the inherited persistence session. Full saves
 * detach the child lists from the order and persist the header first. They then recreate every
 * child row under the order's id and append an OrderLog; partial updates instead issue single
 * UPDATE statements. Most of those updates clear syncDate and set syncType to HEADER or FULL,
 * which puts the order back into what listPendingToSend returns, and updateSyncDate later stamps
 * syncDate and clears syncType. Reads that return whole orders attach items and payments
 * afterwards through populateDetails.
 */
package com.selnolia.core.order;

import com.selnolia.core.customer.Customer;
import com.selnolia.core.exception.ServiceException;
import com.selnolia.core.exception.persistence.SaveException;
import com.selnolia.core.orderscheduled.OrderPaymentAdvance;
import com.selnolia.core.tables.Account;
import com.selnolia.core.utils.persistence.PersistenceSession;
import com.selnolia.core.utils.persistence.SQLQuery;
import com.selnolia.core.utils.persistence.Type;
import com.selnolia.core.workshift.WorkShift;
import com.selnolia.persistence.PdvService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.NoResultException;

import org.apache.log4j.Logger;

/**
 * Inherits the session, the transaction helpers and removeAndWhereInQuery from PdvService, typed
 * for Order entities with Integer ids. Every query here is created from getSession(), so all
 * methods share the session passed to the constructor.
 */
public class OrderServiceImp extends PdvService<Order, Integer> implements
	OrderService {

    private Logger log = Logger.getLogger(getClass().getName());

    public OrderServiceImp(PersistenceSession session) {
	super(Order.class, session);
    }

    /**
     * Builds the JPQL WHERE clause one optional filter at a time, binding each parameter as its
     * clause is appended so the text and the bindings stay in step. Every clause ends in AND, and
     * with no filter at all the text ends in a bare WHERE; that text is handed to
     * removeAndWhereInQuery before ORDER BY is added.
     */
    @Override
    public List<Order> list(OrderFilters filters) {
	final StringBuilder builder = new StringBuilder(
		"SELECT o FROM Order o WHERE ");

	final SQLQuery query = getSession().createQuery(Type.JPQL);

	// Zero or a negative id means no shift filter, and the same holds for cashDeskId below; the
	// other filters are skipped only when null.
	if (filters.getWorkShiftId() > 0) {
	    builder.append(" o.workShiftId = :workShiftId AND ");
	    query.putParameter("workShiftId", filters.getWorkShiftId());
	}
	if (filters.getInitDate() != null) {
	    builder.append(" o.createdDate >= :firstDate AND ");
	    query.putParameter("firstDate", filters.getInitDate());
	}

	if (filters.getEndDate() != null) {
	    builder.append(" o.createdDate <= :endDate AND ");
	    query.putParameter("endDate", filters.getEndDate());
	}

	// Enum filters are bound by their integer code from getValue(), since the query compares the
	// stored codes.
	if (filters.getPaymentStatus() != null) {
	    builder.append(" o.paymentStatus = :paymentStatus AND ");
	    query.putParameter("paymentStatus", filters.getPaymentStatus()
		    .getValue());
	}

	if (filters.getPaidOnline() != null) {
	    builder.append(" o.paidOnline = :paidOnline AND ");
	    query.putParameter("paidOnline", filters.getPaidOnline().getValue());
	}

	if (filters.getTypeDelivered() != null) {
	    builder.append(" o.type = :type AND ");
	    query.putParameter("type", filters.getTypeDelivered().getValue());
	}

	// Only the delivery man's id is compared, so a DeliveryMan object with just its id set is
	// enough.
	if (filters.getDeliveryMan() != null) {
	    builder.append(" o.deliveryManId = :deliveryManId AND ");
	    query.putParameter("deliveryManId", filters.getDeliveryMan()
		    .getId());
	}
	if (filters.getVirtualStoreId() != null) {
	    builder.append(" o.virtualStoreId = :virtualStoreId AND ");
	    query.putParameter("virtualStoreId", filters.getVirtualStoreId());
	}
	if (filters.getCashDeskId() > 0) {
	    builder.append(" o.cashDeskId = :cashDeskId AND ");
	    query.putParameter("cashDeskId", filters.getCashDeskId());
	}
	// The inclusive invoice-number range is added only when the initial number, the final number
	// and the invoice status are all non-null; if any of them is missing, no invoice condition is
	// added.
	if (filters.getInvoiceNumberInitial() != null
		&& filters.getInvoiceNumberFinal() != null
		&& filters.getInvoiceStatus() != null) {
	    builder.append(" o.invoiceNumber >= :invoiceNumberInitial AND o.invoiceNumber <= :invoiceNumberFinal AND ");
	    query.putParameter("invoiceNumberInitial",
		    filters.getInvoiceNumberInitial());
	    query.putParameter("invoiceNumberFinal",
		    filters.getInvoiceNumberFinal());
	}

	// Empty lists are skipped just like null, so IN never receives an empty collection. Each enum
	// is turned into its integer code before binding.
	if (filters.getSources() != null && !filters.getSources().isEmpty()) {
	    builder.append("o.sourceId IN :sources AND ");
	    List<Integer> sources = new ArrayList<>();
	    for (OrderSourceEnum source : filters.getSources()) {
		sources.add(source.getValue());
	    }
	    query.putParameter("sources", sources);
	}

	if (filters.getStatus() != null && !filters.getStatus().isEmpty()) {
	    builder.append("o.status IN :statusList AND ");
	    List<Integer> statusList = new ArrayList<>();
	    for (OrderStatusEnum s : filters.getStatus()) {
		statusList.add(s.getValue());
	    }
	    query.putParameter("statusList", statusList);
	}

	String trimQuery = removeAndWhereInQuery(builder);

	// Results are always ordered by order id, ascending by default and descending when isInverse
	// is set.
	String stOrdering = " ";
	if (filters.isInverse()) {
	    stOrdering = " DESC ";
	}
	trimQuery += " ORDER BY o.id " + stOrdering;
	query.setQuery(trimQuery);

	// There are three load levels. withPayments alone attaches only payments, at one extra query
	// per order. orderComplete attaches items and payments through populateDetails whatever
	// withPayments says. With neither flag set, the orders come back without either list filled
	// here.
	if (filters.isWithPayments() && !filters.isOrderComplete()) {
	    List<Order> orders = query.getResultList();
	    for (Order order : orders) {
		order.setPayments(listPayments(order.getId()));
	    }
	    return orders;
	} else if (filters.isOrderComplete()) {
	    List<Order> orders = query.getResultList();
	    for (Order order : orders) {
		populateDetails(order);
	    }
	    return orders;
	}
	return query.getResultList();

    }

    /**
     * Pending orders are those whose syncDate is still null, and each is returned with its items
     * and payments loaded.
     */
    @Override
    public List<Order> listPendingToSend() {
	log.info("listPendingToSend  ");
	final StringBuilder builder = new StringBuilder(
		"SELECT o FROM Order o WHERE o.syncDate IS NULL ");

	final SQLQuery query = getSession().createQuery(Type.JPQL);
	query.setQuery(removeAndWhereInQuery(builder));
	List<Order> pendingOrders = query.getResultList();
	for (Order order : pendingOrders) {
	    populateDetails(order);
	}
	return pendingOrders;
    }

    /**
     * Unlike findByAccountId and findByTableId, this lookup fills items and payments. A missing id
     * gives null without any further queries.
     */
    @Override
    public Order find(Integer id) {
	Order order = super.find(id);
	if (order == null) {
	    return null;
	}
	return populateDetails(order);
    }

    /**
     * Returns null when no order has the uuid; a match is returned with its items and payments
     * attached.
     */
    @Override
    public Order findByUuid(String uuid) {
	final StringBuilder builder = new StringBuilder(
		"SELECT o FROM Order o WHERE o.uuid = :uuid ");

	final SQLQuery query = getSession().createQuery(Type.JPQL);

	query.putParameter("uuid", uuid);

	query.setQuery(removeAndWhereInQuery(builder));
	Order order;
	try {
	    order = (Order) query.getSingleResult();
	} catch (NoResultException e) {
	    return null;
	}
	return populateDetails(order);
    }

    /**
     * Open orders here are those with a status below 80 and not 200, coming from either of the two
     * listed sources, within the given shift. accountId and tableId narrow the result only when
     * non-null, and each result is loaded with items and payments.
     */
    @Override
    public List<Order> listOpen(Integer workShiftId, Integer accountId,
	    Integer tableId) {
	final SQLQuery query = getSession().createQuery(Type.JPQL);
	final StringBuilder builder = new StringBuilder(
		"SELECT o FROM Order o WHERE ");
	builder.append(" o.status < 80 AND o.status <> 200 AND ");
	// The source codes come from the enum and are concatenated into the query text as constants;
	// only caller values are bound as parameters.
	builder.append(" ( o.sourceId = " + OrderSourceEnum.TABLE.getValue()
		+ " OR ");
	builder.append(" o.sourceId = "
		+ OrderSourceEnum.GOOMER_FAST.getValue() + ") AND ");
	builder.append(" o.workShiftId = :workShiftId AND ");
	query.putParameter("workShiftId", workShiftId);

	if (accountId != null) {
	    builder.append(" o.accountId = :accountId AND ");
	    query.putParameter("accountId", accountId);
	}
	if (tableId != null) {
	    builder.append(" o.tableId = :tableId AND ");
	    query.putParameter("tableId", tableId);
	}

	query.setQuery(removeAndWhereInQuery(builder));
	List<Order> orders = query.getResultList();
	for (Order order : orders) {
	    populateDetails(order);
	}
	return orders;
    }

    /**
     * Id 0 marks a new order, which createEntity inserts; any other id is treated as existing and
     * rewritten by editEntity. Any exception is logged and passed to rollback, and the method then
     * returns null, so a null result is how callers see a failed save. The entity's lists are
     * still put back by the finally blocks of those methods.
     */
    @Override
    public Order save(Order entity, boolean autocommit) throws ServiceException {
	try {
	    if (entity.getId() == 0) {
		createEntity(entity, autocommit);
	    } else {
		editEntity(entity, autocommit);
	    }
	    return entity;
	} catch (Exception e) {
	    log.error(e.getMessage(), e);
	    rollback(e);
	    return null;
	}
    }

    /**
     * Delegates with autocommit true, so the save runs in its own transaction.
     */
    @Override
    public Order save(Order entity) throws ServiceException {
	return save(entity, true);
    }

    /**
     * Writes only the payment header fields and flags a HEADER resend by clearing syncDate; item
     * and payment rows are untouched. A failure is logged, passed to rollback and returned as
     * false, and the commit runs only after a successful execute.
     */
    @Override
    public Boolean updateStatusPayment(Order entity) throws ServiceException {
	transactionInit();
	try {
	    final SQLQuery query = getSession().createQuery(Type.JPQL);
	    query.setQuery("UPDATE Order o SET o.paymentStatus = :st, o.cashDeskId =:cashDeskId, o.totalChange = :totalChange, o.totalPayment = :totalPayment, o.syncDate = :syncDate, o.syncType = :syncType WHERE o.id = :id");
	    query.putParameter("st", entity.getPaymentStatus().getValue());
	    query.putParameter("cashDeskId", entity.getCashDeskId());
	    query.putParameter("totalPayment", entity.getTotalPayment());
	    query.putParameter("totalChange", entity.getTotalChange());
	    query.putParameter("syncDate", null);
	    query.putParameter("syncType", OrderSyncTypeEnum.HEADER.getValue());
	    query.putParameter("id", entity.getId());
	    query.execute();
	} catch (Exception e) {
	    log.error(e.getMessage(), e);
	    rollback(e);
	    return false;
	}
	transactionCommit();
	return true;
    }

    /**
     * Rewrites status, payment status, cash desk and delivery man in one UPDATE, stamps statusDate
     * with the current time and flags a HEADER resend.
     */
    @Override
    public Boolean updateStatus(Order entity) throws ServiceException {
	transactionInit();
	try {
	    String stQuery = "UPDATE Order o SET o.status = :st, o.statusDate = :dt , o.statusUserId = :statusUserId , o.observationCancel = :observationCancel , o.deliveryManId = :deliveryManId  "
		    + ", o.paymentStatus = :paymentStatus , o.deliveryManName = :deliveryManName , o.cashDeskId = "
		    + ":cashDeskId, o.syncDate = :syncDate, o.syncType = :syncType " + " WHERE o.id = :id ";
	    final SQLQuery query = getSession().createQuery(Type.JPQL);
	    query.setQuery(stQuery);
	    query.putParameter("st", entity.getStatus().getValue());
	    query.putParameter("statusUserId", entity.getStatusUserId());
	    query.putParameter("dt", new Date());
	    query.putParameter("observationCancel",
		    entity.getObservationCancel());
	    query.putParameter("paymentStatus", entity.getPaymentStatus()
		    .getValue());
	    query.putParameter("cashDeskId", entity.getCashDeskId());

	    // A delivery man id of 0 clears the assignment, so both id and name are stored as null.
	    // Any other id, null included, is stored as given. When the entity has no name, the name
	    // falls back to the attached DeliveryMan's getName(): id 7 with no name and an attached
	    // DeliveryMan stores 7 and that object's name.
	    if (entity.getDeliveryManId() != null && entity.getDeliveryManId() == 0) {
		query.putParameter("deliveryManId", null);
		query.putParameter("deliveryManName", null);
	    } else {
		query.putParameter("deliveryManId", entity.getDeliveryManId());
		String deliveryManName = entity.getDeliveryManName();
		if (deliveryManName == null && entity.getDeliveryMan() != null) {
		    deliveryManName = entity.getDeliveryMan().getName();
		}
		query.putParameter("deliveryManName", deliveryManName);
	    }

	    query.putParameter("syncDate", null);
	    query.putParameter("syncType", OrderSyncTypeEnum.HEADER.getValue());
	    query.putParameter("id", entity.getId());
	    query.execute();
	} catch (Exception e) {
	    log.error(e.getMessage(), e);
	    rollback(e);
	    return false;
	}
	transactionCommit();
	return true;
    }

    /**
     * Both updates run in one transaction: the invoice fields first, then a conditional sync
     * reset.
     */
    @Override
    public Boolean updateStatusInvoice(Order entity) throws ServiceException {
	transactionInit();
	try {
	    final SQLQuery query = getSession().createQuery(Type.JPQL);
	    query.setQuery(
		    "UPDATE Order o SET o.invoiceStatus = :invoiceStatus, o.invoiceId =:invoiceId, "
			    + "o.invoiceNumber =:invoiceNumber, o.invoiceObservation = :invoiceObservation, "
			    + "o.invoiceContigencyId = :invoiceContigencyId, o.invoiceDate = :invoiceDate WHERE o.id = :id");
	    query.putParameter("invoiceStatus", entity.getInvoiceStatus()
		    .getValue());
	    query.putParameter("invoiceId", entity.getInvoiceId());
	    query.putParameter("invoiceNumber", entity.getInvoiceNumber());
	    query.putParameter("invoiceObservation",
		    entity.getInvoiceObservation());
	    query.putParameter("invoiceContigencyId",
		    entity.getInvoiceContigencyId());
	    query.putParameter("invoiceDate", entity.getInvoiceDate());
	    query.putParameter("id", entity.getId());
	    query.execute();

	    // The sync reset applies only to an order that was already sent (syncDate set) and has no
	    // syncType pending. An order still waiting to be sent keeps its current syncType, so a
	    // pending FULL is not narrowed to HEADER.
	    final SQLQuery querySync = getSession().createQuery(Type.JPQL);
	    querySync
		    .setQuery("UPDATE Order o SET o.syncDate = :syncDate, o.syncType = :syncType "
			    + "WHERE o.id = :id AND o.syncDate IS NOT NULL and o.syncType IS NULL");
	    querySync.putParameter("syncDate", null);
	    querySync.putParameter("syncType", OrderSyncTypeEnum.HEADER.getValue());
	    querySync.putParameter("id", entity.getId());
	    querySync.execute();
	} catch (Exception e) {
	    log.error(e.getMessage(), e);
	    rollback(e);
	    return false;
	}
	transactionCommit();
	return true;
    }

    /**
     * Marks an order as sent. It stores the entity's ids value, stamps syncDate with now and
     * clears syncType, which takes the order out of listPendingToSend.
     */
    @Override
    public Boolean updateSyncDate(Order entity) throws ServiceException {
	transactionInit();
	try {
	    final SQLQuery query = getSession().createQuery(Type.JPQL);
	    query.setQuery("UPDATE Order o SET o.ids = :ids, o.syncDate = :syncDate, o.syncType = NULL WHERE o.id = :id");
	    query.putParameter("id", entity.getId());
	    query.putParameter("ids", entity.getIds());
	    query.putParameter("syncDate", new Date());
	    query.execute();
	} catch (Exception e) {
	    log.error(e.getMessage(), e);
	    rollback(e);
	    return false;
	}
	transactionCommit();
	return true;
    }

    /**
     * Fills the given order in place with two extra queries and returns the same instance.
     */
    private Order populateDetails(Order order) {
	order.setItems(listItems(order.getId()));
	order.setPayments(listPayments(order.getId()));
	return order;
    }

    /**
     * Rebuilds the two-level item tree from flat rows ordered by sequence, then parentId. A row
     * with a null parentId starts a new top-level item. Any other row is attached to the last
     * top-level item seen, not matched by its parentId, so the ordering must put each sub-item
     * after its parent. Example: A (seq 1, no parent), B (seq 1, parent A), C (seq 2, no parent)
     * yield [A with sub-item B, C]. A sub-item that comes before any top-level row is dropped.
     */
    private List<OrderItem> listItems(Integer orderId) {

	final StringBuilder builder = new StringBuilder(
		"SELECT o FROM OrderItem o WHERE o.orderId = :orderId  ORDER BY o.sequence, o.parentId ");

	final SQLQuery query = getSession().createQuery(Type.JPQL);

	query.putParameter("orderId", orderId);

	query.setQuery(removeAndWhereInQuery(builder));
	final List<OrderItem> itemsResult = new ArrayList<>();
	final List<OrderItem> items = query.getResultList();

	OrderItem lastItem = null;
	for (OrderItem item : items) {
	    if (item.getParentId() == null) {
		itemsResult.add(item);
		lastItem = item;
	    } else {
		if (lastItem != null) {
		    lastItem.addSubItem(item, false);
		}
	    }
	}
	return itemsResult;
    }

    /**
     * Returns the payment rows of one order, with no ordering clause.
     */
    @Override
    public List<OrderPayment> listPayments(Integer orderId) {

	final StringBuilder builder = new StringBuilder(
		"SELECT o FROM OrderPayment o WHERE o.orderId = :orderId ");

	final SQLQuery query = getSession().createQuery(Type.JPQL);

	query.putParameter("orderId", orderId);

	query.setQuery(removeAndWhereInQuery(builder));

	return query.getResultList();
    }

    /**
     * Produces the per-shift running order number. The counter is incremented in the database
     * first and then read back on the same session: a countTotal of 41 becomes 42, and 42 is
     * returned. Inside createEntity this runs within the same transaction as the insert.
     */
    private Integer nextOrderCount(PersistenceSession session, int workShiftId) {
	SQLQuery query = session.createQuery(Type.JPQL);
	query.setQuery("UPDATE WorkShift o SET o.countTotal = (o.countTotal + 1) WHERE o.id = :id");
	query.putParameter("id", workShiftId);
	query.execute();
	query = session.createQuery(Type.JPQL);
	query.putParameter("id", workShiftId);
	query.setQuery("SELECT o.countTotal FROM WorkShift o WHERE o.id = :id ");
	query.putParameter("id", workShiftId);
	return (Integer) query.getSingleResult();
    }

    /**
     * Inserts a new order and all its children. Payments, items, customer and workShift are taken
     * off the entity before the header insert, so it writes only the order's own columns, and the
     * child lists are inserted afterwards as separate rows. A non-null WorkShift is required,
     * since its id is copied into workShiftId. With autocommit false no transaction is opened or
     * committed here.
     */
    private Order createEntity(Order entity, boolean autocommit)
	    throws ServiceException, SaveException {
	log.info("createEntity uuid: " + entity.getUuid());
	List<OrderPayment> payments = entity.getPayments();
	entity.setPayments(null);
	List<OrderItem> items = entity.getItems();
	entity.setItems(null);
	// A creation date supplied by the caller is kept; only a missing one is set to now.
	if (entity.getCreatedDate() == null) {
	    entity.setCreatedDate(new Date());
	}
	OrderAddress address = entity.getAddress();
	WorkShift workShift = entity.getWorkShift();
	Customer customer = entity.getCustomer();
	entity.setCustomer(null);
	entity.setWorkShiftId(entity.getWorkShift().getId());
	entity.setWorkShift(null);
	entity.setStatusDate(new Date());
	entity.setSyncType(OrderSyncTypeEnum.FULL);

	try {

	    if (autocommit) {
		transactionInit();
	    }
	    PersistenceSession session = getSession();
	    // The shift count is taken before the insert, so the new row already carries its
	    // workShiftCount.
	    final Integer count = nextOrderCount(session,
		    entity.getWorkShiftId());
	    entity.setWorkShiftCount(count);
	    // The header is created and flushed before any child, so entity.getId() yields the id that
	    // address, payments and items store as orderId.
	    session.create(entity);
	    session.flush();
	    if (address != null) {
		address.setOrderId(entity.getId());
		session.create(address);
		session.flush();
	    }

	    if (payments != null) {
		for (OrderPayment payment : payments) {
		    payment.setOrderId(entity.getId());
		    session.create(payment);
		    session.flush();
		}
	    }

	    // items must not be null here. Unlike payments, this list is not null-checked. Items moved
	    // in from another order (transfer, split payment) still carry their old ids, so ids are reset
	    // here too.
	    for (OrderItem item : items) {
		item.setId(0);
		item.setOrderId(entity.getId());
		// A userCreatedId of 0 falls back to the order's statusUserId; the same rule is applied to
		// sub-items.
		if (item.getUserCreatedId() == 0) {
		    item.setUserCreatedId(entity.getStatusUserId());
		}
		session.create(item);
		session.flush();
		if (item.getSubItems() != null) {
		    for (OrderItem subItem : item.getSubItems()) {
			subItem.setId(0);
			// Sub-items are created only after their parent has been flushed, so item.getId()
			// holds the parent's new id for parentId.
			subItem.setParentId(item.getId());
			subItem.setOrderId(entity.getId());
			if (subItem.getUserCreatedId() == 0) {
			    subItem.setUserCreatedId(entity.getStatusUserId());
			}
			session.create(subItem);
			session.flush();
		    }
		}
	    }

	    // One ORDER_CREATED log row records the status at creation time, written on the same
	    // session as the order.
	    OrderLog orderLog = new OrderLog(entity.getId(), entity
		    .getStatusUserId(), OrderLogTypeEnum.ORDER_CREATED);
	    orderLog.setOrderStatus(entity.getStatus());
	    session.create(orderLog);

	    if (autocommit) {
		transactionCommit();
	    }
	    return entity;
	} finally {
	    if (autocommit) {
		entity.setWorkShift(workShift);
		entity.setCustomer(customer);
		entity.setAddress(address);
	    }
	    entity.setPayments(payments);
	    entity.setItems(items);
	}
    }

    /**
     * Deletes every item, payment and address row of the order so that editEntity can insert the
     * current lists from scratch. Sub-items go too, because they carry the same orderId.
     */
    private void deletePaymentsAndItemsAndAddress(Order order,
	    PersistenceSession session) {

	SQLQuery queryItems = session.createQuery(Type.JPQL);
	queryItems
		.setQuery("DELETE FROM OrderItem o WHERE o.orderId = :orderId");
	queryItems.putParameter("orderId", order.getId());
	queryItems.execute();

	SQLQuery queryPayments = session.createQuery(Type.JPQL);
	queryPayments
		.setQuery("DELETE FROM OrderPayment o WHERE o.orderId = :orderId");
	queryPayments.putParameter("orderId", order.getId());
	queryPayments.execute();

	SQLQuery queryAddress = session.createQuery(Type.JPQL);
	queryAddress
		.setQuery("DELETE FROM OrderAddress o WHERE o.orderId = :orderId");
	queryAddress.putParameter("orderId", order.getId());
	queryAddress.execute();
    }

    /**
     * Updates an existing order by editing the header and then replacing all child rows. Existing
     * items, payments and address are deleted, and the in-memory ones are inserted again with ids
     * reset to 0, so row ids change on every edit. Unlike createEntity, the finally block restores
     * every detached field whatever autocommit is, and no new shift count is taken.
     */
    private Order editEntity(Order entity, boolean autocommit)
	    throws SaveException, ServiceException {
	List<OrderPayment> payments = entity.getPayments();
	entity.setPayments(null);
	List<OrderItem> items = entity.getItems();
	entity.setItems(null);
	WorkShift workShift = entity.getWorkShift();
	OrderAddress address = entity.getAddress();
	Customer customer = entity.getCustomer();
	entity.setCustomer(null);
	entity.setWorkShiftId(entity.getWorkShift().getId());
	entity.setWorkShift(null);
	entity.setSyncType(OrderSyncTypeEnum.FULL);

	try {

	    if (autocommit) {
		transactionInit();
	    }
	    PersistenceSession session = getSession();
	    session.edit(entity);
	    session.flush();
	    deletePaymentsAndItemsAndAddress(entity, session);

	    if (address != null) {
		// Ids are reset because the rows with the old ids were just deleted; creating with id 0
		// gives each row a new id.
		address.setId(0);
		address.setOrderId(entity.getId());
		session.create(address);
		session.flush();
	    }

	    if (payments != null) {
		for (OrderPayment payment : payments) {
		    payment.setId(0);
		    payment.setOrderId(entity.getId());
		    session.create(payment);
		    session.flush();
		}
	    }

	    for (OrderItem item : items) {
		item.setId(0);
		if (item.getUserCreatedId() == 0) {
		    item.setUserCreatedId(entity.getStatusUserId());
		}
		item.setOrderId(entity.getId());
		session.create(item);
		session.flush();

		if (item.getSubItems() != null) {
		    for (OrderItem subItem : item.getSubItems()) {
			subItem.setId(0);
			if (subItem.getUserCreatedId() == 0) {
			    subItem.setUserCreatedId(entity.getStatusUserId());
			}
			subItem.setParentId(item.getId());
			subItem.setOrderId(entity.getId());
			session.create(subItem);
			session.flush();
		    }
		}
	    }

	    // Each edit appends an ORDER_EDITED log holding the status at that moment.
	    OrderLog orderLog = new OrderLog(entity.getId(), entity
		    .getStatusUserId(), OrderLogTypeEnum.ORDER_EDITED);
	    orderLog.setOrderStatus(entity.getStatus());
	    session.create(orderLog);

	    if (autocommit) {
		transactionCommit();
	    }
	    return entity;
	} finally {
	    entity.setAddress(address);
	    entity.setPayments(payments);
	    entity.setItems(items);
	    entity.setCustomer(customer);
	    entity.setWorkShift(workShift);
	}
    }

    /**
     * Replaces an order's payments: it deletes all of its payment rows, flags a FULL resend, then
     * inserts order.getPayments() with fresh ids. It opens no transaction of its own and catches
     * nothing, so exceptions reach the caller. The payment list must not be null.
     */
    @Override
    public Boolean updatePayments(Order order) throws SaveException {
	PersistenceSession session = getSession();
	SQLQuery queryPayments = session.createQuery(Type.JPQL);
	queryPayments
		.setQuery("DELETE FROM OrderPayment o WHERE o.orderId = :orderId");
	queryPayments.putParameter("orderId", order.getId());
	queryPayments.execute();

	SQLQuery query = getSession().createQuery(Type.JPQL);
	query.setQuery("UPDATE Order o SET o.syncDate = :syncDate, o.syncType = :syncType WHERE o.id = :id");
	query.putParameter("id", order.getId());
	query.putParameter("syncDate", null);
	query.putParameter("syncType", OrderSyncTypeEnum.FULL.getValue());
	query.execute();

	for (OrderPayment payment : order.getPayments()) {
	    payment.setId(0);
	    payment.setOrderId(order.getId());
	    session.create(payment);
	    session.flush();
	}
	return true;
    }

    /**
     * Closes an order in one UPDATE: payment status DONE, status DELIVERED, totals, discount and
     * the getNfceCpfCnpj value, with statusDate set to now and a FULL resend flagged. No
     * transaction is opened here and exceptions are not caught.
     */
    @Override
    public Boolean finishOrder(Order entity) throws ServiceException {
	log.info("finishOrder() orderId: " + entity.getId());
	SQLQuery query = getSession().createQuery(Type.JPQL);
	query.setQuery("UPDATE Order o SET o.paymentStatus = :st, o.cashDeskId =:cashDeskId, "
		+ "o.totalChange = :totalChange, o.totalPayment = :totalPayment, o.totalService = :totalService,"
		+ "o.discount = :discount,o.discountId = :discountId,o.discountObservation = :discountObservation,"
	    + " o.status = :status, o.statusUserId = :statusUserId, o.statusDate = :dt, o.syncDate = :syncDate, "
			+ "o.total = :total, o.nfceCpfCnpj = :nfcecpfcnpj, o.syncType = :syncType WHERE o.id = :id");

	query.putParameter("st", OrderPaymentStatusEnum.DONE.getValue());
	query.putParameter("dt", new Date());
	query.putParameter("cashDeskId", entity.getCashDeskId());
	query.putParameter("totalPayment", entity.getTotalPayment());
	query.putParameter("totalService", entity.getTotalService());
	query.putParameter("discount", entity.getDiscount());
	query.putParameter("discountId", entity.getDiscountId());
	// The discount observation is kept only when discountId is -1; for any other id, such as 5,
	// null is stored.
	query.putParameter("discountObservation", entity.getDiscountId() == -1 ? entity.getDiscountObservation() : null);
	query.putParameter("totalChange", entity.getTotalChange());
	query.putParameter("status", OrderStatusEnum.DELIVERED.getValue());
	query.putParameter("statusUserId", entity.getStatusUserId());
	query.putParameter("syncDate", null);
	query.putParameter("syncType", OrderSyncTypeEnum.FULL.getValue());
	query.putParameter("total", entity.getTotal());
	query.putParameter("nfcecpfcnpj", entity.getNfceCpfCnpj());
	query.putParameter("id", entity.getId());
	query.execute();

	// Atualizando todos os item com o percentual de desconto
	if (entity.getDiscount() > 0) {
	    for (OrderItem item : entity.getItems()) {
			log.info("order item: " + item.getDiscount() + " item: " + item.getProductName() + " total: " + item.getTotal() + " discountId: " + item.getDiscountId());
	    	SQLQuery queryItem = getSession().createQuery(Type.JPQL);
		    queryItem.setQuery("UPDATE OrderItem o SET o.discount = :discount, o.discountId = :discountId, o.subTotal = :subTotal, " +
			    "o.total = :total WHERE o.id = :id");
		queryItem.putParameter("discount", item.getDiscount());
		queryItem.putParameter("discountId", item.getDiscountId());
		    queryItem.putParameter("subTotal", item.getSubTotal());
		    queryItem.putParameter("total", item.getTotal());
		queryItem.putParameter("id", item.getId());
		queryItem.execute();
	    }
	}

	return true;
    }

    /**
     * Runs the same query as listOrderLogs, but the text goes to setQuery directly. The logs come
     * back with no ordering clause.
     */
    @SuppressWarnings("unchecked")
    public List<OrderLog> listLogs(int orderId) {
	StringBuilder builder = new StringBuilder(
		"SELECT o FROM OrderLog o WHERE o.orderId = :orderId ");
	SQLQuery query = getSession().createQuery(Type.JPQL);
	query.setQuery(builder.toString());
	query.putParameter("orderId", orderId);
	return query.getResultList();
    }

    /**
     * Inserts one log row in its own transaction; a failure is logged, passed to rollback and
     * returned as false.
     */
    @Override
    public Boolean createLog(OrderLog logOrder) throws ServiceException {
	log.info("createLog " + logOrder.getOrderId());
	final PersistenceSession session = getSession();
	try {
	    transactionInit();
	    session.create(logOrder);
	    transactionCommit();
	    return true;
	} catch (Exception e) {
	    log.error(e.getMessage(), e);
	    rollback(e);
	    return false;
	}
    }

    /**
     * All logs are created inside one transaction, and an exception on any of them sends the whole
     * batch to rollback and returns false. An empty list just opens and commits a transaction and
     * returns true.
     */
    @Override
    public Boolean createLogs(List<OrderLog> logOrders) throws ServiceException {
	log.info("createLogs " + logOrders.size());
	final PersistenceSession session = getSession();
	try {
	    transactionInit();
	    for (OrderLog orderLog : logOrders) {
		session.create(orderLog);
	    }
	    transactionCommit();
	    return true;
	} catch (Exception e) {
	    log.error(e.getMessage(), e);
	    rollback(e);
	    return false;
	}
    }

    @Override
    public List<OrderLog> listOrderLogs(int orderId) {
	final StringBuilder builder = new StringBuilder(
		"SELECT o FROM OrderLog o WHERE o.orderId = :orderId ");
	final SQLQuery query = getSession().createQuery(Type.JPQL);
	query.putParameter("orderId", orderId);
	query.setQuery(removeAndWhereInQuery(builder));
	return query.getResultList();
    }

    /**
     * Moves every order of one table in the shift whose status is below 80 to tableIdDest, and
     * flags each for a HEADER resend. Returns true even when no row matched.
     */
    @Override
    public Boolean updateTableId(int tableId, int tableIdDest, int workshiftId)
	    throws ServiceException {
	try {
	    transactionInit();
	    final SQLQuery query = getSession().createQuery(Type.JPQL);
	    query.setQuery(" UPDATE Order o SET o.tableId = :tableIdDest, o.syncDate = :syncDate, o.syncType = :syncType WHERE o.tableId = :tableId and o.status < 80 and o.workShiftId =:work");
	    query.putParameter("tableIdDest", tableIdDest);
	    //Limpando syncDate e atualiza o syncType para atualizar o cabeacalho no servidor
	    query.putParameter("syncDate", null);
	    query.putParameter("syncType",OrderSyncTypeEnum.HEADER.getValue());
	    query.putParameter("tableId", tableId);
	    query.putParameter("work", workshiftId);
	    query.execute();
	} catch (Exception e) {
	    log.error(e.getMessage(), e);
	    rollback(e);
	    return false;
	}
	transactionCommit();
	return true;
    }

    /**
     * Works like updateTableId but selects orders by account, so all orders of the account with a
     * status below 80 in the shift are moved to tableId.
     */
    @Override
    public Boolean updateTableIdByAccount(int accountId, int tableId,
						 int workshiftId) throws ServiceException {
	try {
	    transactionInit();
	    final SQLQuery query = getSession().createQuery(Type.JPQL);
	    query.setQuery(" UPDATE Order o SET o.tableId = :tableId, o.syncDate = :syncDate, o.syncType = :syncType WHERE o.accountId = :accountId and o.status < 80 and o.workShiftId =:work");
	    query.putParameter("tableId", tableId);
	    query.putParameter("syncDate", null);
	    query.putParameter("syncType",OrderSyncTypeEnum.HEADER.getValue());
	    query.putParameter("accountId", accountId);
	    query.putParameter("work", workshiftId);
	    query.execute();
	} catch (Exception e) {
	    log.error(e.getMessage(), e);
	    rollback(e);
	    return false;
	}
	transactionCommit();
	return true;
    }

    /**
     * Native SQL over ORDER_ENTITY that lists the distinct open tables of a shift as Account
     * objects. Because status and customer name are part of the DISTINCT, a table with orders in
     * two statuses appears once per combination. Columns map as 0 to id, 1 to status and 2 to
     * customer name, or null.
     */
    @Override
    public List<Account> listOpenTables2(Integer workShiftId) {
    	log.info("listOpenTables2....");
	final SQLQuery query = getSession().createQuery(Type.SQL);
	final StringBuilder builder = new StringBuilder(
		"SELECT DISTINCT o.tableId id, o.status, o.accountCustomerName FROM ORDER_ENTITY o WHERE ");
	builder.append(" o.status < 80 AND o.status <> 200 AND ");
	builder.append(" ( o.sourceId = " + OrderSourceEnum.TABLE.getValue()
		+ " OR ");
	builder.append(" o.sourceId = "
		+ OrderSourceEnum.GOOMER_FAST.getValue() + ") AND ");
	// Native queries use positional ? placeholders; the shift id is bound after setQuery for the
	// single placeholder.
	builder.append(" o.workShiftId = ? AND ");
	builder.append(" o.tableId IS NOT NULL");
	query.setQuery(removeAndWhereInQuery(builder));
	query.putParameter("", workShiftId);

	final List<Object[]> resultList = query.getResultList();
	final List<Account> openTables = new ArrayList<Account>();
	for (Object[] object : resultList) {
	    final Account account = new Account();
	    account.setId((Integer) object[0]);
	    account.setStatus((int) object[1]);
	    account.setCustomerName(object[2] != null ? object[2].toString(): null);
	    openTables.add(account);
	}
	return openTables;
    }

    /**
     * Lists tables with open orders created inside the date range, across all shifts, as Account
     * id and status pairs; each distinct table and status combination gives one entry.
     */
    @Override
    public List<Account> listPendingTablesFromAnotherWorkshift(Date iniDate,
	    Date endDate) {
	log.info("listPendingTablesFromAnotherWorkshift....");
	final SQLQuery query = getSession().createQuery(Type.SQL);
	final StringBuilder builder = new StringBuilder(
		"SELECT DISTINCT o.tableId id, o.status status FROM ORDER_ENTITY o WHERE ");
	builder.append(" o.status < 80 AND o.status <> 200 AND ");
	builder.append(" ( o.sourceId = " + OrderSourceEnum.TABLE.getValue()
		+ " OR ");
	builder.append(" o.sourceId = "
		+ OrderSourceEnum.GOOMER_FAST.getValue() + ") AND ");
	builder.append(" o.createdDate >= ? AND ");
	builder.append(" o.createdDate <= ? AND ");
	builder.append(" o.tableId IS NOT NULL");
	query.setQuery(removeAndWhereInQuery(builder));
	query.putParameter("", iniDate);
	query.putParameter("", endDate);

	final List<Object[]> resultList = query.getResultList();
	final List<Account> openTables = new ArrayList<Account>();
	for (Object[] object : resultList) {
	    final Account account = new Account();
	    account.setId((Integer) object[0]);
	    account.setStatus((int) object[1]);
	    openTables.add(account);
	}
	return openTables;
    }

    /**
     * The account counterpart of listOpenTables2: the distinct accountId, status and customer name
     * of the shift's open orders.
     */
    @Override
    public List<Account> listOpenAccounts2(Integer workShiftId) {
	final SQLQuery query = getSession().createQuery(Type.SQL);
	final StringBuilder builder = new StringBuilder(
		"SELECT DISTINCT o.accountId, o.status, o.accountCustomerName FROM ORDER_ENTITY o WHERE ");
	builder.append(" o.status < 80 AND o.status <> 200 AND ");
	builder.append(" ( o.sourceId = " + OrderSourceEnum.TABLE.getValue()
		+ " OR ");
	builder.append(" o.sourceId = "
		+ OrderSourceEnum.GOOMER_FAST.getValue() + ") AND ");
	builder.append(" o.workShiftId = ? AND ");
	builder.append(" o.accountId IS NOT NULL");
	query.setQuery(removeAndWhereInQuery(builder));
	query.putParameter("", workShiftId);

	final List<Object[]> resultList = query.getResultList();
	final List<Account> openAccounts = new ArrayList<Account>();
	for (Object[] object : resultList) {
	    final Account account = new Account();
	    account.setId((Integer) object[0]);
	    account.setStatus((int) object[1]);
	    account.setCustomerName(object[2] != null ? object[2].toString(): null);
	    openAccounts.add(account);
	}
	return openAccounts;
    }

    /**
     * The account counterpart of listPendingTablesFromAnotherWorkshift, but it matches only orders
     * from the TABLE source, not the second source that the table queries accept.
     */
    @Override
    public List<Account> listPendingAccountsFromAnotherWorkshift(Date iniDate,
	    Date endDate) {
	log.info("listPendingAccountsFromAnotherWorkshift....");
	final SQLQuery query = getSession().createQuery(Type.SQL);
	final StringBuilder builder = new StringBuilder(
		"SELECT DISTINCT o.accountId id, o.status status FROM ORDER_ENTITY o WHERE ");
	builder.append(" o.status < 80 AND o.status <> 200 AND ");
	builder.append(" o.sourceId = " + OrderSourceEnum.TABLE.getValue()
		+ " AND ");
	builder.append(" o.createdDate >= ? AND ");
	builder.append(" o.createdDate <= ? AND ");
	builder.append(" o.accountId IS NOT NULL");
	query.setQuery(removeAndWhereInQuery(builder));
	query.putParameter("", iniDate);
	query.putParameter("", endDate);

	final List<Object[]> resultList = query.getResultList();
	final List<Account> openAccounts = new ArrayList<Account>();
	for (Object[] object : resultList) {
	    final Account account = new Account();
	    account.setId((Integer) object[0]);
	    account.setStatus((int) object[1]);
	    openAccounts.add(account);
	}
	return openAccounts;
    }

    /**
     * A convenience overload that passes a null observation, so any earlier observationCancel text
     * is overwritten with null.
     */
    @Override
    public Boolean updateStatusOnlyTrx(int orderId, int status, int statusUserId)
	    throws ServiceException {
	return updateStatusOnlyTrx(orderId, status, statusUserId, null);
    }

    /**
     * Sets status, status user and statusDate and flags a HEADER resend without opening or
     * committing a transaction. observationCancel is always written, so a null obs clears it. An
     * exception is only logged, and false is returned.
     */
    @Override
    public Boolean updateStatusOnlyTrx(int orderId, int status,
	    int statusUserId, String obs) throws ServiceException {
	try {
	    String stQuery = "UPDATE Order o SET o.status = :st, o.statusDate = :dt , o.statusUserId = :statusUserId, o.syncDate = :syncDate, o.observationCancel = :observationCancel, o.syncType = :syncType "
		    + " WHERE o.id = :id ";
	    final SQLQuery query = getSession().createQuery(Type.JPQL);
	    query.setQuery(stQuery);
	    query.putParameter("st", status);
	    query.putParameter("statusUserId", statusUserId);
	    query.putParameter("dt", new Date());
	    query.putParameter("syncDate",null);
	    query.putParameter("syncType", OrderSyncTypeEnum.HEADER.getValue());
	    query.putParameter("observationCancel", obs);
	    query.putParameter("id", orderId);
	    query.execute();
	} catch (Exception e) {
	    log.error(e.getMessage(), e);
	    return false;
	}
	return true;
    }

    /**
     * Lists logs joined to their orders by orderId. workshiftId filters on the order's shift and
     * type on the log's type, each only when non-null, and results are ordered by log id,
     * descending when isInverse is set.
     */
    @Override
    public List<OrderLog> listOrderLogsByFilters(Integer workshiftId,
	    OrderLogTypeEnum type, boolean isInverse) {
	log.info("listOrderLogsByFilters workshiftId: " + workshiftId
		+ " type: " + type + " ");

	final StringBuilder builder = new StringBuilder(
		"SELECT o FROM OrderLog o, Order o1 WHERE o.orderId = o1.id AND ");

	final SQLQuery query = getSession().createQuery(Type.JPQL);

	if (workshiftId != null) {
	    builder.append(" o1.workShiftId = :workShiftId AND ");
	    query.putParameter("workShiftId", workshiftId);
	}
	if (type != null) {
	    builder.append(" o.type = :type AND ");
	    query.putParameter("type", type.getValue());
	}

	String trimQuery = removeAndWhereInQuery(builder);

	String stOrdering = " ";
	if (isInverse) {
	    stOrdering = " DESC ";
	}
	trimQuery += " ORDER BY o.id " + stOrdering;

	query.setQuery(trimQuery);

	return query.getResultList();
    }

    /**
     * Looks up the single order for an account in a shift with the given payment status, returning
     * null when none matches. Items and payments are not loaded, and payStatus must not be null.
     */
    @Override
    public Order findByAccountId(int workShiftId, int accountId,
	    OrderPaymentStatusEnum payStatus) {
	final StringBuilder builder = new StringBuilder(
		"SELECT o FROM Order o WHERE o.workShiftId = :workShiftId AND o.accountId = :accountId AND o.paymentStatus = :paymentStatus ");

	final SQLQuery query = getSession().createQuery(Type.JPQL);

	query.putParameter("workShiftId", workShiftId);
	query.putParameter("accountId", accountId);
	query.putParameter("paymentStatus", payStatus.getValue());

	query.setQuery(removeAndWhereInQuery(builder));
	try {
	    return (Order) query.getSingleResult();
	} catch (NoResultException e) {
	    return null;
	}
    }

    /**
     * The table counterpart of findByAccountId: it matches on tableId instead of accountId and
     * does not load items or payments either.
     */
    @Override
    public Order findByTableId(int workShiftId, int tableId,
	    OrderPaymentStatusEnum payStatus) {
	final StringBuilder builder = new StringBuilder(
		"SELECT o FROM Order o WHERE o.workShiftId = :workShiftId AND o.tableId = :tableId AND o.paymentStatus = :paymentStatus ");

	final SQLQuery query = getSession().createQuery(Type.JPQL);

	query.putParameter("workShiftId", workShiftId);
	query.putParameter("tableId", tableId);
	query.putParameter("paymentStatus", payStatus.getValue());

	query.setQuery(removeAndWhereInQuery(builder));
	try {
	    return (Order) query.getSingleResult();
	} catch (NoResultException e) {
	    return null;
	}
    }

    /**
     * Deletes every order created before the day of the given date, together with its items,
     * payments, addresses and logs. The date is formatted as yyyy-MM-dd, so its time of day is
     * dropped: a date at 15:00 keeps every order created from midnight of that day on.
     */
    @Override
    public void removeOrdersBeforeAt(Date date) throws ServiceException {
	log.info("removeOrdersBeforeAt: " + date);
	final String stDate = new SimpleDateFormat("yyyy-MM-dd").format(date);

	transactionInit();
	try {
	    log.info("removing order items... ");
	    // Child rows are deleted first because their subqueries find the orders in order_entity;
	    // deleting the order_entity rows first would leave the child rows unmatched.
	    SQLQuery query = getSession().createQuery(Type.SQL);
	    query.setQuery("delete from order_item where orderId in (select id from order_entity where createdDate < ?)");
	    query.putParameter("", stDate);
	    query.execute();

	    log.info("removing order payments... ");
	    query = getSession().createQuery(Type.SQL);
	    query.setQuery("delete from order_payment where orderId in (select id from order_entity where createdDate < ?)");
	    query.putParameter("", stDate);
	    query.execute();

	    log.info("removing order address... ");
	    query = getSession().createQuery(Type.SQL);
	    query.setQuery("delete from order_address where orderId in (select id from order_entity where createdDate < ?)");
	    query.putParameter("", stDate);
	    query.execute();

	    log.info("removing order log... ");
	    query = getSession().createQuery(Type.SQL);
	    query.setQuery("delete from order_log where orderId in (select id from order_entity where createdDate < ?)");
	    query.putParameter("", stDate);
	    query.execute();

	    log.info("removing orders... ");
	    query = getSession().createQuery(Type.SQL);
	    query.setQuery("delete from order_entity where createdDate < ?");
	    query.putParameter("", stDate);
	    query.execute();

	} catch (Exception e) {
	    log.error(e.getMessage(), e);
	    rollback(e);
	}
	transactionCommit();

    }

    /**
     * Inserts one advance payment in its own transaction; a failure is logged, passed to rollback
     * and returned as false.
     */
    @Override
    public Boolean createPaymentAdvance(OrderPaymentAdvance paymentAdvance)
	    throws ServiceException {
	log.info("createPaymentAdvance " + paymentAdvance);
	final PersistenceSession session = getSession();
	try {
	    transactionInit();
	    session.create(paymentAdvance);
	    transactionCommit();
	    return true;
	} catch (Exception e) {
	    log.error(e.getMessage(), e);
	    rollback(e);
	    return false;
	}
    }

    /**
     * Returns the advance payments recorded for one cash desk.
     */
    @Override
    public List<OrderPaymentAdvance> listPaymentAdvance(int cashDeskId) {
	final StringBuilder builder = new StringBuilder(
		"SELECT o FROM OrderPaymentAdvance o WHERE o.cashDeskId = :cashDeskId");
	final SQLQuery query = getSession().createQuery(Type.JPQL);
	query.putParameter("cashDeskId", cashDeskId);
	query.setQuery(removeAndWhereInQuery(builder));
	try {
	    return query.getResultList();
	} catch (NoResultException e) {
	    return new ArrayList<OrderPaymentAdvance>();
	}
    }

    /**
     * Returns true only when the order has invoiceStatus 1 or 2 and an invoice number above 0. For
     * example, status 1 with number 0 gives false, as does an order with another status or an
     * unknown id.
     */
    @Override
    public Boolean isInvoiceCreated(int orderId) {
	final StringBuilder builder = new StringBuilder(
		"SELECT o.invoiceStatus,o.invoiceNumber FROM Order o WHERE o.id = :id AND (o.invoiceStatus = 1 OR o.invoiceStatus = 2) ");

	final SQLQuery query = getSession().createQuery(Type.JPQL);

	query.putParameter("id", orderId);

	query.setQuery(removeAndWhereInQuery(builder));
	try {
		Object[] singleResult = (Object[]) query.getSingleResult();
	    log.info("((int) singleResult[1]) " + ((int) singleResult[1]));
	    if(((int) singleResult[1]) > 0){
	    	return true;
	    }
	} catch (NoResultException e) {
	    return false;
	}
	return false;
    }

    /**
     * Stores the external logistic id and the code from getLogistic(), which must be non-null, and
     * flags a HEADER resend; failures are logged, passed to rollback and returned as false.
     */
    @Override
    public Boolean updateLogistic(Order entity) throws ServiceException {
	System.out.println("OrderServiceImp.updateLogistic() " + entity);
	transactionInit();
	try {
	    final SQLQuery query = getSession().createQuery(Type.JPQL);
	    query.setQuery(
		    "UPDATE Order o SET o.logisticExternalId = :logisticExternalId, o.logisticId =:logisticId, o.syncDate = :syncDate, o.syncType = :syncType WHERE o.id = :id");
	    query.putParameter("logisticExternalId", entity.getLogisticExternalId());
	    query.putParameter("logisticId", entity.getLogistic().getValue());
	    query.putParameter("syncDate", null);
	    query.putParameter("syncType", OrderSyncTypeEnum.HEADER.getValue());
	    query.putParameter("id", entity.getId());
	    query.execute();
	} catch (Exception e) {
	    log.error(e.getMessage(), e);
	    rollback(e);
	    return false;
	}
	transactionCommit();
	return true;
    }
}
