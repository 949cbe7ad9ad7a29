/*
 * Stand-in for the cloud backend of the point-of-sale program (REST API and socket.io), not the
 * real backend. Started by hand or from tests; see CloudServer.
 */
package cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * GET catalog/{version} and the catalog image host
 * (/images/{merchantId}/{image}), which answers with a small PNG made in memory for every image name
 * the catalog holds.
 */
class CatalogRoutes implements CloudServer.Route {

	private final CloudState st;

	CatalogRoutes(CloudState st) {
		this.st = st;
	}

	@Override
	public void handle(Call c) throws Exception {
		synchronized (st) {
			if (c.is("GET", 2) && "catalog".equals(c.seg(0))) {
				int published = CloudState.num(st.catalog, "publishedVersion", 1);
				JsonObject o = new JsonObject();
				o.addProperty("updated", Integer.parseInt(c.seg(1)) != published);
				o.addProperty("publishedVersion", published);
				o.add("catalog", CloudState.arr(st.catalog, "catalog"));
				c.ok(o);
			} else if (c.is("GET", 2) && !"catalog".equals(c.seg(0))) {
				// the images root: seg = {merchantId, image}
				boolean merchant = c.seg(0).equals(String.valueOf(CloudState.num(st.store, "merchantId", 0)));
				if (merchant && hasImage(CloudState.arr(st.catalog, "catalog"), c.seg(1))) {
					c.bytes(200, "image/png", png(c.seg(1)));
				} else {
					c.error(404, "Imagem não encontrada");
				}
			}
		}
	}

	/** True when some category, product, variation or option of the tree names this image. */
	private static boolean hasImage(JsonArray nodes, String image) {
		for (JsonElement e : nodes) {
			if (!e.isJsonObject()) {
				continue;
			}
			JsonObject o = e.getAsJsonObject();
			if (image.equals(CloudState.str(o, "image")) || hasImage(CloudState.arr(o, "items"), image)
					|| hasImage(CloudState.arr(o, "categories"), image)) {
				return true;
			}
		}
		return false;
	}

	/** A 16x16 PNG of one colour taken from the name. */
	private static byte[] png(String name) throws IOException {
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
		for (int x = 0; x < 16; x++) {
			for (int y = 0; y < 16; y++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/**
	 * A product of the catalog tree by id (top-level products of any category, sub-categories
	 * included), copied with categoryId and categoryName of the category holding it; null if absent.
	 */
	static JsonObject findProduct(JsonArray categories, int id) {
		for (JsonElement e : categories) {
			JsonObject cat = e.getAsJsonObject();
			for (JsonElement p : CloudState.arr(cat, "items")) {
				if (CloudState.num(p.getAsJsonObject(), "id", -1) == id) {
					JsonObject copy = p.getAsJsonObject().deepCopy();
					copy.addProperty("categoryId", CloudState.num(cat, "id", 0));
					copy.addProperty("categoryName", CloudState.str(cat, "name"));
					return copy;
				}
			}
			JsonObject sub = findProduct(CloudState.arr(cat, "categories"), id);
			if (sub != null) {
				return sub;
			}
		}
		return null;
	}
}
