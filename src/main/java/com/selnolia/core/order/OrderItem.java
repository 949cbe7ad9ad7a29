/*
 * Models one order line as a JPA entity whose price, subtotal, discount and total are int amounts,
 * with a fractional quantity and an in-memory tree of sub-items that is not persisted. Adding or
 * removing a sub-item resets flavor sub-items to equal shares of one and reruns calculateTotals,
 * which computes price, then subtotal, then total. A parent's price is its product price plus each
 * non-flavor sub-item's subtotal plus the average price of its flavor sub-items, so sub-items are
 * priced before their parent. getQuantityString turns those shares back into fraction labels such
 * as 1/3.
 */
package com.selnolia.core.order;

import com.google.gson.Gson;
import com.selnolia.core.product.Product;
import com.selnolia.core.product.VariationType;
import com.selnolia.core.user.User;
import com.selnolia.core.utils.math.DoubleUtil;
import com.selnolia.core.utils.math.MathCalculate;
import com.selnolia.core.utils.math.MathObject;

import java.io.Serializable;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * 
 * Item de um pedido
 * 
 *
 */
@Entity
@Table(name = "order_item")
public class OrderItem implements Serializable{

	private static final long serialVersionUID = 1L;

	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Id
	@Basic(optional = false)
	@Column(name = "id")
	private int id;

	@Column(name = "sequence")
	private int sequence;
	
	@Column(name = "orderId")
	private Integer orderId;
	
	@Column(name = "uuid")
	private String uuid;

	/**
	 * Fractional for flavor sub-items, which calculateFlavorQuantity sets to 1/n when there are n
	 * flavors.
	 */
	@Column(name = "quantity")
	private double quantity;

	/**
	 * Unit price; calculatePrice rebuilds it from the product and sub-items, and getPrice
	 * refreshes it from the product whenever there are no sub-items.
	 */
	@Column(name = "price")
	private int price;
	
	@Column(name = "subTotal")
	private int subTotal;
	
	@Column(name = "discountId")
	private int discountId;
	
	@Column(name = "discount")
	private int discount;
	
	@Column(name = "total")
	private int total;
	
	@Column(name = "observation")
	private String observation;

	@Column(name = "status")
	private Integer status;

	/**
	 * Null marks a root item, as isRoot checks.
	 */
	@Column(name = "parentId")
	private Integer parentId;

	/**
	 * Compared with VariationType.FLAVOR's value to separate flavor sub-items, which are averaged,
	 * from the rest, which are added.
	 */
	@Column(name = "type")
	private int type = 0;
	
	@Column(name = "userCreatedId")
	private int userCreatedId = 0;

	/**
	 * Defaults to 0, but the catalog constructor stores null when the catalog category id is 0.
	 */
	@Column(name = "categoryId")
	private Integer categoryId = 0;
	
	@Column(name = "categoryName")
	private String categoryName;
	
	//Aux
	@Transient
	private boolean reedemProduct = false;
	
	//Aux
	@Transient
	private List<OrderItem> subItems;
	
	/**
	 * getPrice, calculatePrice, getProductId and getProductName dereference this without a null
	 * check, so it must be set before any of them runs.
	 */
	@Embedded
	private OrderProduct product;
	
	@Transient
	private User userCreated;
	
	public OrderItem() {
	}
	
	/**
	 * Copies the catalog product; its delivery price replaces the normal price only when it is
	 * above 0 and the order source asks for delivery pricing.
	 */
	public OrderItem(Product productCatalog, double qtd, OrderSourceEnum orderSource) {
		this.quantity = qtd;
		this.product = new OrderProduct(productCatalog);
		if(productCatalog.getPriceDelivery() > 0 && orderSource.isPriceDelivery()){
			this.product.setPrice(productCatalog.getPriceDelivery());
		}
		this.categoryId = (productCatalog.getCategoryId()!=0)?Integer.valueOf(productCatalog.getCategoryId()):null;
		this.categoryName = productCatalog.getCategoryName();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}
	
	/**
	 * Without sub-items the stored price is overwritten by the product price on every call, so a
	 * value from setPrice survives only on items with sub-items. The getSubItems call also creates
	 * an empty list if none exists.
	 */
	public int getPrice() {
		if(getSubItems().size()==0){
			price = this.getProduct().getPrice();
		}
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}
    
	public int getDiscountId() {
		return discountId;
	}
	
	public void setDiscountId(int discountId) {
		this.discountId = discountId;
	}
	
	public int getDiscount() {
		return discount;
	}
	
	public void setDiscount(int discount) {
		this.discount = discount;
	}
	
	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
	
	/**
	 * A null status is replaced with CREATED's value and kept, so later reads and saves see that
	 * code.
	 */
	public Integer getStatus() {
		if(this.status==null){
			this.status = OrderItemStatusEnum.CREATED.getValue();
		}
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}
	
	public Integer getParentId() {
		return parentId;
	}
	
	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}
	
	public List<OrderItem> getSubItems() {
		if(this.subItems == null){
			subItems = new ArrayList<OrderItem>();
		}
		return subItems;
	}

	public void setSubItems(List<OrderItem> subItems) {
		this.subItems = subItems;
	}
	
	/**
	 * After removal the remaining flavors are re-split, so dropping one of three leaves two at 0.5
	 * each, and totals are recomputed.
	 */
	public void removeSubItem(OrderItem orderItem){
		List<OrderItem> list = new ArrayList<OrderItem>();
		// Matches are gathered first and removed afterwards, because removing from the list while
		// iterating it throws ConcurrentModificationException. OrderItem does not override equals,
		// so only the same instance matches.
		for(OrderItem item:subItems){
			if(item.equals(orderItem)){
				list.add(item);
			}
		}
		subItems.removeAll(list);
		this.calculateFlavorQuantity();
		this.calculateTotals();
	}
	
	public void addSubItem(OrderItem subItem){
		this.addSubItem(subItem, true);
	}

	/**
	 * Passing false keeps the quantities the sub-items already carry; totals are recalculated
	 * either way.
	 */
	public void addSubItem(OrderItem subItem, boolean calculateFlavors){
		if(this.subItems == null){
			subItems = new ArrayList<OrderItem>();
		}
		this.subItems.add(subItem);
		if(calculateFlavors){
			this.calculateFlavorQuantity();
		}
		
		this.calculateTotals();
	}

	public String getObservation() {
		return observation;
	}

	public void setObservation(String observation) {
		this.observation = observation;
	}
	
	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}
	
	public boolean isRoot(){
		if(this.parentId == null){
			return true;
		}
		return false;
	}

	/**
	 * Order matters: subtotal reads the freshly computed price, and total reads the subtotal.
	 */
	public void calculateTotals() {
		this.calculatePrice();
		this.calculateSubtotal();
		this.calculateTotal();
	}
	
	/**
	 * True when at least one sub-item is of the flavor type; null or empty sub-items give false.
	 */
	public boolean isPizza() {
		if (this.subItems == null || this.subItems.isEmpty()) {
			return false;
		}
		for (OrderItem item : this.subItems) {
			if (item.getType() == VariationType.FLAVOR.getValue()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Recursive: each sub-item first recomputes its own price and subtotal. Example: product price
	 * 0 with three flavor sub-items priced 4400, 5000 and 4400 gives 0 + 13800 / 3 = 4600; a
	 * non-flavor add-on with subtotal 300 would make it 4900.
	 */
	public void calculatePrice(){
		this.price = this.getProduct().getPrice();
		if(subItems != null && !subItems.isEmpty()){
			int priceNew = this.price;
			int countFlavors = 0;
			double totalFlavors = 0;
			for (OrderItem itemSub : subItems) {
				itemSub.calculatePrice();
				itemSub.calculateSubtotal();
				if(itemSub.getType() == VariationType.FLAVOR.getValue()) {
					countFlavors++;
					totalFlavors += itemSub.getPrice();
				}else {
					// addExact throws ArithmeticException instead of wrapping when the int sum
					// overflows.
					priceNew = Math.addExact(priceNew, itemSub.getSubTotal());
				}
			}
			// The average is cast to int, which truncates: flavors of 4400 and 5001 average 4700.5
			// and add 4700.
			if (countFlavors>0) {
				// flavors add the average of their prices
				priceNew = (int) (priceNew + totalFlavors / countFlavors);
			}
			this.price = priceNew;
		}
	}
	
	/**
	 * Multiplies the unit price by the fractional quantity through MathCalculate, with a
	 * MathObject built using HALF_EVEN and 0, and keeps the int result; e.g. price 4600 at
	 * quantity 0.5 gives 2300.
	 */
	public int calculateSubtotal(){
		this.subTotal = MathCalculate.multiply(new MathObject(this.price, RoundingMode.HALF_EVEN, 0), this.quantity).getIntValue();
		return this.subTotal;
	}
	
	/**
	 * Recomputes the subtotal before subtracting, so a stale subTotal is never used; a discount
	 * larger than the subtotal yields a negative total, and int overflow throws
	 * ArithmeticException.
	 */
	public void calculateTotal(){
		this.total = Math.subtractExact(this.calculateSubtotal(), this.discount);
	}
	
	/**
	 * Only quantities below 1 get fraction labels; 1/3 is matched by the open range 0.33 to 0.34
	 * because 1D/3 is not exactly representable, while the other labels use exact equality, which
	 * holds for values like 1D/4. With three flavors a half becomes "2/4". Any other value goes to
	 * DoubleUtil.toString.
	 */
	public static String getQuantityString(double qtd, int sizeFlavors) {
		String out = "";
		if (qtd < 1) {

			if (qtd == 0.5) {
				out = "1/2";
				if (sizeFlavors == 3) {
					out = "2/4";
				}
			} else if (qtd > 0.33 && qtd < 0.34) {
				out = "1/3";
			} else if (qtd == 0.25) {
				out = "1/4";
			} else if (qtd == 0.2) {
				out = "1/5";
			} else if (qtd == 0.75) {
				out = "3/4";
			} else if (qtd == 0.8) {
				out = "4/5 ";
			} else {
				return DoubleUtil.toString(qtd);
			}
		} else {
			return DoubleUtil.toString(qtd);
		}
		return out;

	}
	
	/**
	 * Gives every flavor sub-item an equal share, e.g. three flavors each get 1D/3; non-flavor
	 * sub-items keep their quantity, and with no flavors nothing changes.
	 */
	private void calculateFlavorQuantity() {
		int flavors = 0;
		for(OrderItem i:subItems){
			if(i.getType() == VariationType.FLAVOR.getValue()){
				flavors++;
			}
		}
		if(flavors>0){
			double qtd = 1D/flavors;
			for(OrderItem i:subItems){
				if(i.getType() == VariationType.FLAVOR.getValue()){
					i.setQuantity(qtd);
				}
			}
		}
	}

	@Override
	public String toString() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}

	public int getSubTotal() {
		return subTotal;
	}

	public void setSubTotal(int subTotal) {
		this.subTotal = subTotal;
	}

	public Integer getOrderId() {
		return orderId;
	}

	public void setOrderId(Integer orderId) {
		this.orderId = orderId;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public OrderProduct getProduct() {
		return product;
	}

	public void setProduct(OrderProduct product) {
		this.product = product;
	}
	
	public int getProductId() {
		return this.product.getId();
	}

	public String getProductName(){
		return this.product.getName();
	}
	
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}

	public int getUserCreatedId() {
		return userCreatedId;
	}

	public void setUserCreatedId(int userCreatedId) {
		this.userCreatedId = userCreatedId;
	}
	
	/**
	 * Builds a parent with price 0 and three sub-items of type 2 priced 4400, 5000 and 4400, then
	 * prints the total that calculateTotals produces.
	 */
	public static void main(String[] args) {
		
		OrderItem i1 = new OrderItem();
		Product p1 = new Product();
		p1.setPrice(0);
		i1.setProduct(new OrderProduct(p1));
		i1.setQuantity(1);
		
		OrderItem i = new OrderItem();
		Product p = new Product();
		p.setPrice(4400);
		i.setProduct(new OrderProduct(p));
		i.setType(2);
		i1.addSubItem(i);
		
		i = new OrderItem();
		p = new Product();
		p.setPrice(5000);
		i.setProduct(new OrderProduct(p));
		i.setType(2);
		i1.addSubItem(i);
		
		i = new OrderItem();
		p = new Product();
		p.setPrice(4400);
		i.setProduct(new OrderProduct(p));
		i.setType(2);
		i1.addSubItem(i);
		
		i1.calculateTotals();
		
		System.out.println("total: " + i1.getTotal());
		
		int value = 4600;
		System.out.println("value " + value);
	}
    
	public boolean isReedemProduct() {
		return reedemProduct;
	}
	
	public void setReedemProduct(boolean reedemProduct) {
		this.reedemProduct = reedemProduct;
	}
	
	public Integer getCategoryId() {
		return categoryId;
	}
	
	public void setCategoryId(Integer categoryId) {
		this.categoryId = categoryId;
	}
	
	public String getCategoryName() {
		return categoryName;
	}
	
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	
}
