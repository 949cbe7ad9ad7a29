/*
 * Opens the desktop's default browser, either on a Google Maps search built from an address or on
 * a given URL. Both methods do nothing when the argument is null or the platform cannot browse,
 * and print browse or URI errors instead of throwing.
 */
package com.selnolia.core.utils;

import com.selnolia.core.address.Address;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

public class BrowserUtil {

	public static void showMap(Address address) {

		if (address == null)
			return;

		Desktop localDesktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
		if ((localDesktop != null) && (localDesktop.isSupported(Desktop.Action.BROWSE))) {
			// Terms are joined with '+' from broad to narrow, so state SP and city Campinas give
			// .../search/Brasil+SP+Campinas; any part that StringsUtil.isValid rejects is skipped.
			StringBuilder st = new StringBuilder("https://google.com/maps/search/");
			st.append("Brasil");
			if(StringsUtil.isValid(address.getState())){
				st.append("+");
				st.append(address.getState());
			}
			
			if(StringsUtil.isValid(address.getCity())){
				st.append("+");
				st.append(address.getCity());
			}
			
			if(StringsUtil.isValid(address.getNeighborhood())){
				st.append("+");
				st.append(address.getNeighborhood());
			}
			
			if(StringsUtil.isValid(address.getStreet())){
				st.append("+");
				st.append(address.getStreet());
				
				// The number is added only when a street is present.
				if(StringsUtil.isValid(address.getNumber())){
					st.append("+");
					st.append(address.getNumber());
				}
			}
			
			try {
				// Spaces become %20 first, because the URI constructor throws URISyntaxException
				// on a raw space.
				localDesktop.browse(new URI(StringsUtil.removeSpecialCharacters(st.toString().replaceAll(" ", "%20"))));
			} catch (IOException | URISyntaxException e) {
				e.printStackTrace();
			}
		}
	}

	public static void showUrl(String url) {

		if (url == null)
			return;

		Desktop localDesktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
		if ((localDesktop != null) && (localDesktop.isSupported(Desktop.Action.BROWSE))) {
			try {
				localDesktop.browse(new URI(StringsUtil.removeSpecialCharacters(url.toString().replaceAll(" ", "%20"))));
			} catch (IOException | URISyntaxException e) {
				e.printStackTrace();
			}
		}
	}
}
