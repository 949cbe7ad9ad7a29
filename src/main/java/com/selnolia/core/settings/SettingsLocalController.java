package com.selnolia.core.settings;

import com.google.gson.reflect.TypeToken;
import com.selnolia.core.utils.GsonFactory;
import com.selnolia.core.utils.files.FilesUtil;
import com.selnolia.core.utils.files.PdvFiles;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Settings of this computer only (screens shown, SAT, TEF, scale), kept as a JSON object of
 * key/value strings in PdvFiles.getLocalSettingsFile(). Like SettingsController, setSetting only
 * changes memory; save() writes the whole map.
 */
public class SettingsLocalController {

	/**
	 * Screen settings put in the map when the file lacks them, so the configuration panel shows
	 * the same state the screens use. WhatsApp stays off: it opens its own connection.
	 */
	private static final Map<String, String> SCREEN_DEFAULTS = new LinkedHashMap<>();

	static {
		SCREEN_DEFAULTS.put("LOCAL_CONFIG_SHOW_SCREEN_FINANCIAL_BUTTON", "true");
		SCREEN_DEFAULTS.put("LOCAL_CONFIG_SHOW_SCREEN_NEW_ORDER", "true");
		SCREEN_DEFAULTS.put("LOCAL_CONFIG_SHOW_SCREEN_ORDERS", "true");
		SCREEN_DEFAULTS.put("LOCAL_CONFIG_SHOW_SCREEN_TABLES", "true");
		SCREEN_DEFAULTS.put("LOCAL_CONFIG_SHOW_SCREEN_ORDERS_SCHEDULED", "true");
		SCREEN_DEFAULTS.put("LOCAL_CONFIG_SHOW_SCREEN_NEW_ORDER_DESK", "true");
		SCREEN_DEFAULTS.put("LOCAL_CONFIG_SHOW_SCREEN_NEW_ORDER_DELIVERY", "true");
		SCREEN_DEFAULTS.put("LOCAL_CONFIG_SHOW_SCREEN_WHATS", "false");
	}

	private Map<String, String> settings;

	public SettingsLocalController() {
		settings = new TreeMap<>(SCREEN_DEFAULTS);
	}

	/**
	 * A missing file leaves the defaults. A file that cannot be read or parsed throws, so startup
	 * stops instead of running with the SAT or TEF settings lost.
	 */
	public void load() throws IOException {
		File file = PdvFiles.getLocalSettingsFile();
		if (!file.exists())
			return;

		try {
			FilesUtil exFile = new FilesUtil(file);
			exFile.setCharset(StandardCharsets.UTF_8);
			String json = exFile.readAsText();
			Map<String, String> stored = GsonFactory.createGson().fromJson(json, new TypeToken<Map<String, String>>() {}.getType());
			if (stored != null) {
				for (Map.Entry<String, String> e : stored.entrySet()) {
					if (e.getValue() != null)
						settings.put(e.getKey(), e.getValue());
				}
			}
		} catch (Exception e) {
			throw new IOException("Falha ao carregar as configurações locais do arquivo " + file.getAbsolutePath(), e);
		}
	}

	public void save() throws IOException {
		String json = GsonFactory.createGson().toJson(settings);
		FilesUtil exFile = new FilesUtil(PdvFiles.getLocalSettingsFile());
		try {
			exFile.writeFully(json.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IOException("Falha ao salvar as configurações locais", e);
		}
	}

	/**
	 * Returns defaultValue when the key has no value.
	 */
	public String getSetting(String key, String defaultValue) {
		String value = settings.get(key);
		return value == null ? defaultValue : value;
	}

	/**
	 * A null value removes the key, so the getters fall back to their defaults.
	 */
	public void setSetting(String key, String value) {
		if (value == null)
			settings.remove(key);
		else
			settings.put(key, value);
	}

	private boolean getBoolean(String key, boolean defaultValue) {
		return Boolean.parseBoolean(getSetting(key, String.valueOf(defaultValue)));
	}

	/*
	 * Screens
	 */
	public boolean getConfigLocalShowFinancialButton() {
		return getBoolean("LOCAL_CONFIG_SHOW_SCREEN_FINANCIAL_BUTTON", true);
	}

	public boolean getConfigLocalShowScreenNewOrder() {
		return getBoolean("LOCAL_CONFIG_SHOW_SCREEN_NEW_ORDER", true);
	}

	public boolean getConfigLocalShowScreenOrders() {
		return getBoolean("LOCAL_CONFIG_SHOW_SCREEN_ORDERS", true);
	}

	public boolean getConfigLocalShowScreenTables() {
		return getBoolean("LOCAL_CONFIG_SHOW_SCREEN_TABLES", true);
	}

	public boolean getConfigLocalShowScreenOrdersScheduled() {
		return getBoolean("LOCAL_CONFIG_SHOW_SCREEN_ORDERS_SCHEDULED", true);
	}

	public boolean getConfigLocalShowScreenNewOrderCashdesk() {
		return getBoolean("LOCAL_CONFIG_SHOW_SCREEN_NEW_ORDER_DESK", true);
	}

	public boolean getConfigLocalShowScreenNewOrderDelivery() {
		return getBoolean("LOCAL_CONFIG_SHOW_SCREEN_NEW_ORDER_DELIVERY", true);
	}

	public boolean getConfigLocalShowScreenWhats() {
		return getBoolean("LOCAL_CONFIG_SHOW_SCREEN_WHATS", false);
	}

	/*
	 * SAT
	 */
	public boolean isSatLocalEnabled() {
		return getBoolean("LOCAL_CONFIG_SAT_ENABLED", false);
	}

	public boolean isSatServerEnabled() {
		return getBoolean("LOCAL_CONFIG_SAT_SERVER_ENABLED", false);
	}

	public String getSatCode() {
		return getSetting("LOCAL_CONFIG_SAT_CODIGO", "");
	}

	public String getSatSign() {
		return getSetting("LOCAL_CONFIG_SAT_SIGN", "");
	}

	/**
	 * Layout version of the CF-e XML, "0.07" or "0.08".
	 */
	public String getSatXMLVersion() {
		return getSetting("LOCAL_CONFIG_SAT_VERSION", "0.08");
	}

	/**
	 * Three digits, as ConfigSatPanel stores it (e.g. "001").
	 */
	public String getSatCashierNumber() {
		return getSetting("LOCAL_CONFIG_SAT_CASHIER_NUMBER", "001");
	}

	/*
	 * TEF SiTef
	 */
	public boolean isTefSitef() {
		return getBoolean("LOCAL_CONFIG_TEF_SITEF_ENABLED", false);
	}

	public String getTefSitefIp() {
		return getSetting("LOCAL_CONFIG_TEF_SITEF_IP", "");
	}

	public String getTefSitefStoreCode() {
		return getSetting("LOCAL_CONFIG_TEF_SITEF_STORE", "");
	}

	public String getTefSitefTerminal() {
		return getSetting("LOCAL_CONFIG_TEF_SITEF_TERMINAL", "");
	}

	public String getTefSitefCnpj() {
		return getSetting("LOCAL_CONFIG_TEF_SITEF_CNPJ", "");
	}

	/**
	 * Supervisor code answered to SiTef's prompt in a cancellation; null when not set, and then
	 * SiTef asks the operator.
	 */
	public String getTefSitefAdmCode() {
		return getSetting("LOCAL_CONFIG_TEF_SITEF_ADM_CODE", null);
	}

	/*
	 * TEF PayGo
	 */
	public boolean isTefPayGo() {
		return getBoolean("CONFIG_TEF_PAYGO_ENABLED", false);
	}

	public String getTefPayGoIp() {
		return getSetting("CONFIG_TEF_PAYGO_IP", "");
	}

	/**
	 * "0" means automatic: PayGoTEF then sends no acquirer.
	 */
	public String getTefPayGoAdquirente() {
		return getSetting("CONFIG_TEF_PAYGO_ADQUIRENTE", "0");
	}

	/**
	 * "0" means automatic port search.
	 */
	public String getTefPayGoPinPadCom() {
		return getSetting("CONFIG_TEF_PAYGO_PINPAD_PORT", "0");
	}

	public String getTefPdv() {
		return getSetting("CONFIG_TEF_PDV", "");
	}

	public String getTefCnpj() {
		return getSetting("CONFIG_TEF_CNPJ", "");
	}

	/*
	 * Scale
	 */
	public boolean isBalancaEnabled() {
		return getBoolean("LOCAL_CONFIG_BALANCA_ENABLED", false);
	}
}
