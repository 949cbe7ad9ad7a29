/*
 * Supplies images for a point-of-sale UI: icons for order sources loaded from classpath resources,
 * and catalog images read from local files that are downloaded from an image server when missing.
 * The constructor maps each order source value to a resource path, and getImageByOrderSource
 * passes that path to getImageResource, which caches icons by path. Catalog reads share one weak
 * cache keyed by image name. updateCatalogImages walks the category tree and calls
 * downloadIfNotExists for each image, building the URL from the mode and a merchant id that
 * getMerchantId loads lazily from settings.
 */
package com.selnolia.core.utils;

import com.selnolia.application.Pdv;
import com.selnolia.core.order.OrderSourceEnum;
import com.selnolia.core.product.CatalogItem;
import com.selnolia.core.product.Product;
import com.selnolia.core.product.ProductCategory;
import com.selnolia.core.product.ProductVariation;
import com.selnolia.core.product.ProductVariationOption;
import com.selnolia.core.utils.files.PdvFiles;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class OpImage {
	
	/**
	 * Keys are held weakly, so an entry can vanish once its key string is no longer referenced
	 * elsewhere; every lookup therefore treats a miss as normal and reloads.
	 */
	private WeakHashMap<String, ImageIcon> imagesCacheResources = new WeakHashMap<>();
	private WeakHashMap<String, Image> imagesCacheCatalog = new WeakHashMap<>();
	
	private final String URL_IMAGES = "https://images.example/";
	private final String LOCAL_URL_IMAGES = "http://127.0.0.1:3000/images/";
	/**
	 * Zero means not yet known; getMerchantId keeps retrying the settings lookup while it stays
	 * zero.
	 */
	private int merchantId = 0;
	
	
	/**
	 * Keyed by the order source's integer value; GOOMER_GO and GOOMER_FAST point to the same icon
	 * path.
	 */
	private HashMap<Integer, String> map = new HashMap<>();
		
	private static OpImage instance;
	/**
	 * Creates the shared instance on first call; the constructor is public too, so other instances
	 * with their own caches can exist.
	 */
	public static OpImage getInstance(){
		if(instance == null){
			instance = new OpImage();
		}
		return instance;
	}
	
	public OpImage(){
		map.put(OrderSourceEnum.SERVICEDESK.getValue(), "/images/order_cashdesk.png");
		map.put(OrderSourceEnum.PHONE.getValue(), "/images/order_phone.png");
		map.put(OrderSourceEnum.IFOOD.getValue(), "/images/order_ifood.png");
		map.put(OrderSourceEnum.ECOMMERCE.getValue(), "/images/order_ecommerce.png");
		map.put(OrderSourceEnum.UBEREATS.getValue(), "/images/order_uber.png");
		map.put(OrderSourceEnum.TABLE.getValue(), "/images/order_table.png");
		map.put(OrderSourceEnum.APP.getValue(), "/images/order_app.png");
		map.put(OrderSourceEnum.RAPPI.getValue(), "/images/order_rappi.png");
		map.put(OrderSourceEnum.FOOD99.getValue(), "/images/order_99food.png");
		map.put(OrderSourceEnum.ZEDELIVERY.getValue(), "/images/order_zedelivery.png");
		map.put(OrderSourceEnum.WHATS.getValue(), "/images/order_whatsapp.png");
		map.put(OrderSourceEnum.ANOTAAI.getValue(), "/images/order_anotaai.png");
		map.put(OrderSourceEnum.AMERICANAS.getValue(), "/images/order_americanas.png");
		map.put(OrderSourceEnum.GOTOTEM.getValue(), "/images/order_gototem.png");	
		map.put(OrderSourceEnum.GOOMER_GO.getValue(), "/images/order_goomer.png");
		map.put(OrderSourceEnum.GOOMER_FAST.getValue(), "/images/order_goomer.png");
		map.put(OrderSourceEnum.AIQFOME.getValue(), "/images/order_aiqfome.png");
		map.put(OrderSourceEnum.UAIRANGO.getValue(), "/images/order_uairango.png");
		map.put(OrderSourceEnum.DELIVERYDIRETO.getValue(), "/images/order_dd.png");
	}
	
	public ImageIcon getImageByOrderSource(OrderSourceEnum value){
		// The argument must be non-null; a source with no entry in the map yields a null icon.
		String imageResource = map.get(value.getValue());
		if(imageResource != null){
			return getImageResource(imageResource);
		}
		return null;
	}
	
	public ImageIcon getImageResource(String name){    
		ImageIcon image = imagesCacheResources.get(name);
		if(image == null){
			URL resource = this.getClass().getResource(name);
			if(resource!=null){
				image = new ImageIcon(resource);
			}
			// A missing resource stores null, which get cannot tell from an absent key, so the
			// resource lookup repeats on every call for that name.
			imagesCacheResources.put(name, image);
		}
		return image;
	}
	
	/**
	 * Reads the prepared "pdv_" copy when present and returns it as stored; otherwise reads the
	 * original, scales it, caches it and writes the "pdv_" copy so later calls take the first
	 * branch.
	 */
	public Image getImageByCatalogItem(CatalogItem<?> item, int preferredWidth, int preferredHeight) {
		if(!StringsUtil.isValid(item.getImage())){
			return null;
		}
		Image im = imagesCacheCatalog.get(item.getImage());
		if(im == null){
			File file = PdvFiles.getCatalogImageFile("pdv_"+item.getImage());
			if(file.exists()){
				try {
					im = ImageIO.read(file);
					imagesCacheCatalog.put(item.getImage(), im);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else {
				System.out.println("nao achou com pdv, vai tentar a que tem.....");
				file = PdvFiles.getCatalogImageFile(item.getImage());
				if(file.exists()){
					try {
						im = ImageIO.read(file);
						if(im != null) {
							System.out.println("achou com normal....");
							// redimensiona e grava uma cópia "pdv_" para as próximas leituras
							im = im.getScaledInstance(-1, preferredHeight, Image.SCALE_SMOOTH);
							imagesCacheCatalog.put(item.getImage(), im);
							// The scaled result is not necessarily a BufferedImage, so it is drawn
							// into a new ARGB buffer that ImageIO can write.
							BufferedImage newImage = new BufferedImage(im.getWidth(null), im.getHeight(null), BufferedImage.TYPE_INT_ARGB);
							Graphics g = newImage.getGraphics();
							g.drawImage(im, 0, 0, null);
							g.dispose();	
							File newFile = new File(PdvFiles.getCatalogImagesDirectory(), "pdv_"+item.getImage());
							// Always written as PNG, whatever extension the item's image name
							// carries.
							ImageIO.write(newImage, "png", newFile);
							System.out.println("vai gravar nova..... "+newFile);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return im;
	}

	public Image getImageByImageName(String imageName, int preferredWidth, int preferredHeight) {
		if(!StringsUtil.isValid(imageName)){
			return null;
		}
		// Reads the shared catalog cache but never adds to it, so each miss reads and scales the
		// file again.
		Image im = imagesCacheCatalog.get(imageName);
		if(im == null){
			File file = PdvFiles.getCatalogImageFile(imageName);
			if(file.exists()){
				try {
					// ImageIO.read returns null for an unreadable format, and that null is
					// returned unscaled.
					im = ImageIO.read(file);
					if(im != null) {
						im = im.getScaledInstance(-1, preferredHeight, Image.SCALE_SMOOTH);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return im;
	}
	
	/**
	 * Subcategories are visited even when their parent is not published, and variation option
	 * images are fetched without a published check; the product list of a published category is
	 * iterated without a null check.
	 */
	public void updateCatalogImages(List<ProductCategory> categories) {
		for(ProductCategory cat:categories){			
			if(cat.isPublishedPDV()) {
				downloadIfNotExists(cat.getImage(), cat.getName());
				for(Product prod:cat.getItems()){
					if(prod.isPublishedPDV()) {
						downloadIfNotExists(prod.getImage(), prod.getName());
						if(prod.getItems()!=null){
							for(ProductVariation var:prod.getItems()){
								if(var.getItems()!=null){
									for(ProductVariationOption option:var.getItems()){
										downloadIfNotExists(option.getImage(), option.getName());
									}
								}
							}
						}
					}
				}
			}
			if(cat.getCategories()!=null){
				updateCatalogImages(cat.getCategories());
			}
		}
	}

	private void downloadIfNotExists(String imageName, String itemName) {
		if(!StringsUtil.isValid(imageName)){
			return;
		}
		File file = PdvFiles.getCatalogImageFile(imageName);
		if(!file.exists()){
			try {
				// For example, outside local mode with merchant id 42 and image "a.png" the path
				// is URL_IMAGES followed by "42/a.png".
				String imagePath = (Pdv.getInstance().isLocalMode() ? LOCAL_URL_IMAGES : URL_IMAGES)+getMerchantId()+"/"+imageName;
				Pdv.getInstance().getWebClient().downloadImage(imagePath, file);
			}catch(Exception e){
				e.printStackTrace();
			}

		}
	}

	public int getMerchantId() {
		// If settings are not yet available this returns 0 and the lookup is tried again on the
		// next call.
		if(merchantId==0 && Pdv.getInstance().getSettingsController()!=null) {
			merchantId = Pdv.getInstance().getSettingsController().getStore().getMerchantId();
		}
		return merchantId;
	}

	/**
	 * A nonzero value skips the settings lookup; setting 0 makes getMerchantId consult settings
	 * again.
	 */
	public void setMerchantId(int merchantId) {
		this.merchantId = merchantId;
	}
}
