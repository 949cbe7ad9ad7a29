/*
 * Indexes a product category tree for lookup by id, by parent/child id or sku path, by barcode and
 * by category. The constructor stores the categories and records each category that lists a
 * product. It then fills the product maps from top-level categories with id 0 first and those with
 * positive ids second. A product in both therefore ends with map entries and category id and name
 * from the later pass. The PDV catalog is built on first request and kept.
 */
package com.selnolia.core.product;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ProductCache {

	private List<ProductCategory> categories;
	private Catalog  root;
	/**
	 * Product id to every category, at any depth, whose direct items include it; a product listed
	 * twice in one category gets that category twice.
	 */
	private Map<Integer, List<ProductCategory>> mapProductCategories = new HashMap<>();
	private Map<Integer, Product> mapProductsSimple = new HashMap<Integer, Product>();
	/**
	 * Keys are the product id, or 'parentId_childId' for a product inside a variation.
	 */
	private Map<String, Product> mapProductsWithHierarchy = new HashMap<String, Product>();
	/**
	 * Same keying as above but built from skus: 'sku' or 'parentSku_childSku'.
	 */
	private Map<String, Product> mapProductsSkuWithHierarchy = new HashMap<String, Product>();
	/**
	 * Published top-level products map by their own barcode; variation products map their barcode
	 * to the parent product, with no published check.
	 */
	private Map<String, Product> mapProductsBarCode = new HashMap<String, Product>();
	private int publishedVersion = 1;
	public ProductCache(List<ProductCategory> categories, int publishedVersion) {
		this.publishedVersion = publishedVersion;
		setCategories(categories);
		buildMapProductsCategories2(categories);

		// Top-level categories with negative ids match neither filter, so their products stay out
		// of the product maps though they were indexed by category above.
		buildMapProducts(categories.stream().filter(c -> c.getId() == 0).collect(Collectors.toList()));

		buildMapProducts(categories.stream().filter(c -> c.getId() > 0).collect(Collectors.toList()));
	}

	private void buildMapProductsCategories2(List<ProductCategory> categories) {
		for (ProductCategory catChild : categories) {
			List<Product> prods = catChild.getItems();

			for (Product prod : prods) {
				List<ProductCategory> list = mapProductCategories.get(prod.getId());
				if (list == null) {
					list = new ArrayList<>();
				}
				list.add(catChild);

				mapProductCategories.put(prod.getId(), list);
			}
			if (!catChild.getCategories().isEmpty()) {
				buildMapProductsCategories2(catChild.getCategories());
			}
		}
	}

	private void buildProduct(Product prod) {

		// Variations with a null or empty product list are removed from the product itself, so
		// later readers of getItems no longer see them.
		if (prod.getItems() != null) {
			prod.setItems(prod.getItems().stream().filter(v -> v.getItems() != null && !v.getItems().isEmpty())
					.collect(Collectors.toList()));
		}

		mapProductsSimple.put(prod.getId(), prod);
		mapProductsWithHierarchy.put(String.valueOf(prod.getId()), prod);

		mapProductsSkuWithHierarchy.put(prod.getSku(), prod);

		if (prod.getBarcode() != null && prod.isPublishedPDV()) {
			mapProductsBarCode.put(prod.getBarcode(), prod);
		}

		if (prod.getItems() != null) {

			for (ProductVariation var : prod.getItems()) {
				if (var.getItems() != null) {
					for (Product varProd : var.getItems()) {
						// Variation products share the id map with top-level products, so a
						// repeated id keeps whichever was stored last.
						mapProductsSimple.put(varProd.getId(), varProd);
						mapProductsWithHierarchy.put(prod.getId() + "_" + varProd.getId(), varProd);
						mapProductsSkuWithHierarchy.put(prod.getSku() + "_" + varProd.getSku(), varProd);

						if (varProd.getBarcode() != null) {
							mapProductsBarCode.put(varProd.getBarcode(), prod);
						}
					}
				}
			}
		}
	}

	private void buildMapProducts(List<ProductCategory> categories) {
		for (ProductCategory catChild : categories) {
			List<Product> prods = catChild.getItems();
			for (Product product : prods) {
				product.setCategoryId(catChild.getId());
				product.setCategoryName(catChild.getName());
				buildProduct(product);
			}

			if (!catChild.getCategories().isEmpty()) {
				buildMapProducts(catChild.getCategories());
			}
		}
	}


	public List<ProductCategory> getCategories() {
		return categories;
	}

	public void setCategories(List<ProductCategory> categories) {
		this.categories = categories;
	}

	/**
	 * Built once; later calls return the same Catalog even after setCategories replaces the list.
	 */
	public Catalog getRootPDV() {
		if (root == null) {
			root = new Catalog();
			root.setName("Produtos");
			root.setItems(new ProductsSeacher().listCatalogPDV(getCategories()));
		}
		return root;
	}

	/**
	 * Unknown ids get a fresh empty list; known ids get the cache's own list, so changes by the
	 * caller alter the index.
	 */
	public List<ProductCategory> getCategoriesByProductId(int productId) {
		List<ProductCategory> list = mapProductCategories.get(productId);
		if (list == null) {
			return new ArrayList<ProductCategory>();
		}

		return list;
	}

	public Product getProductById(int productId) {
		return mapProductsSimple.get(productId);
	}

	/**
	 * Linear scan over all id-mapped products, comparing case-insensitively against the trimmed
	 * name; the first match in HashMap order wins.
	 */
	public Product getProductByName(String name) {
		for (Product p : mapProductsSimple.values()) {
			if (p.getName().equalsIgnoreCase(name.trim())) {
				return p;
			}
		}
		return null;
	}

	/**
	 * A null child looks up the plain id key; (12, 40) looks up '12_40'.
	 */
	public Product getProductWithHierarchyById(Integer productId, Integer childProductId) {
		String productKey = String.valueOf(productId);
		if (childProductId != null) {
			productKey = productId + "_" + childProductId;
		}
		System.out.println("ProductCache.getProductById() " + productKey);
		return mapProductsWithHierarchy.get(productKey);
	}

	/**
	 * A null childSku looks up the plain sku; otherwise the key is 'sku_childSku'.
	 */
	public Product getProductWithHierarchyBySku(String sku, String childSku) {
		String productKey = sku;
		if (childSku != null) {
			productKey = sku + "_" + childSku;
		}

		System.out.println("ProductCache.mapProductsSkuWithHierarchy() " + productKey);
		return mapProductsSkuWithHierarchy.get(productKey);
	}

	public Product getProductByBarcode(String barCode) {
		return mapProductsBarCode.get(barCode);
	}

	public int getPublishedVersion() {
		return publishedVersion;
	}

	public void setPublishedVersion(int publishedVersion) {
		this.publishedVersion = publishedVersion;
	}

}
