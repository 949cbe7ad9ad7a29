/*
 * Maps a key/value table of application settings to a JPA entity, with one row per setting. The
 * row's primary key holds the setting name and a second text column holds its value. The many
 * string constants are the key names other code uses to find or write a row, and only each
 * constant's string literal reaches the database, never its Java name. Every value is kept as
 * plain text, so any number, flag or JSON a setting carries must be parsed by whoever reads it.
 * Equality and hashing depend only on the key, so two objects with the same key count as the same
 * setting whatever their values.
 */
package com.selnolia.core.settings;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Each instance is one row of the settings table. Implementing Serializable lets instances go
 * through standard Java serialization, which is why the serial id below is pinned.
 */
@Entity
@Table(name = "settings")
public class Settings implements Serializable {

	/**
	 * Changing this number makes objects serialized under the old number fail to deserialize with
	 * an InvalidClassException.
	 */
	private static final long serialVersionUID = 121375128375123L;

	/**
	 * Key names stored in the id column; this first group holds store registration and address
	 * data plus data-version markers. Renaming a constant is harmless, but changing its string
	 * leaves existing rows under the old key unreachable through it.
	 */
	public static final String DATABASE_VERSION = "database_version";
	public static final String ID_STORE = "id_store";
	public static final String CORPORATE_NAME = "corporate_name";
	public static final String IE = "ie";
	public static final String CNPJ = "cnpj";
	public static final String CRT = "crt";
	public static final String UF = "uf";
	public static final String CITY = "city";
	public static final String NEIGHBORHOOD = "neighborhood";
	public static final String STREET = "street";
	public static final String NUMBER = "number";
	public static final String COMPLEMENT = "complement";
	public static final String CEP = "cep";
	public static final String EMAIL = "email";
	public static final String PHONE = "phone";
	public static final String CASH_DESK = "cash_desk";
	public static final String IM = "im";
	public static final String CNAE = "cnae";
	public static final String FANTASY_NAME = "fantasy_name";
	public static final String IBGE = "ibge";
	public static final String PAYMENT_DATA_VERSION = "payment_data_version";	
	public static final String PRODUCTS_DATA_VERSION = "products_data_version";
	
	/**
	 * The string for the delivery forecast key orders its words differently from the constant
	 * name; rows are matched by the string, so any code writing this key must use that exact text.
	 */
	public static final String STORE_STATUS_ONLINE = "store_status_online";
	public static final String STORE_DELIVERY_FORECAST = "store_forecast_delivery";
	
	/**
	 * These two keys are camel case, unlike the snake case keys above, and equals in this class
	 * compares keys case-sensitively, so "merchantid" would not match.
	 */
	public static final String MERCHANT_ID = "merchantId";
	public static final String MERCHANT_NAME = "merchantName";

	// versao que o servidor publicou as alteracoes
	public static final String STORE_REGISTER_PUBLISHED_VERSION = "store_records_published_version";

	/* PARAMETROS CONFIGURAVEIS PELO PORTAL  */
	
	// Algumas configuracoes como somente permitir pedido com cliente cadastrado, somente mesmerizar 1x ou direto ao fechar
	public static final String CONFIG_OPEN_CLIENT_SCREEN_NEW_ORDER = "CONFIG_OPEN_CLIENT_SCREEN_NEW_ORDER";
	/**
	 * The stored key reads CASHDESK while the constant reads SERVICEDESK; rows carry the string,
	 * so the string is what must stay stable.
	 */
	public static final String CONFIG_CLIENT_REQUIRED_SERVICEDESK_ORDER = "CONFIG_CLIENT_REQUIRED_CASHDESK_ORDER";
	public static final String CONFIG_OPEN_SOURCE_LIST_SCREEN = "CONFIG_OPEN_SOURCE_LIST_SCREEN";
	public static final String CONFIG_PAY_WHEN_DELIVERED = "CONFIG_PAY_WHEN_DELIVERED";// quando escolhido pagar apenas na entrega
	public static final String CONFIG_DELIVERED_WHEN_PAY = "CONFIG_DELIVERED_WHEN_PAY"; // quando o pedido for para pagar, escolher automaticamente entregue
	
	//auto finalizar pedidos de delivery com status Entregue e com mais de X minutos
	public static final String CONFIG_FINISH_AUTO_ORDERS = "CONFIG_FINISH_AUTO_ORDERS";
	/**
	 * Pairs with the flag above, which its comment says covers orders older than a number of
	 * minutes. That number is stored as text like every other value, so a value of "30" must be
	 * parsed by the reader before use.
	 */
	public static final String CONFIG_FINISH_AUTO_ORDERS_TIME = "CONFIG_FINISH_AUTO_ORDERS_TIME";
	
	//NFC-e: Ao finalizar o pedido emite nota automaticamente.
	public static final String CONFIG_NFCE_WHEN_RECEIVED_ORDER = "CONFIG_NFCE_WHEN_RECEIVED_ORDER";	
	
	/**
	 * Flag read alongside the automatic emission key above; it only names a key and has no effect
	 * on its own.
	 */
	public static final String CONFIG_NFCE_ON_CREATE_PHONE_ORDER = "CONFIG_NFCE_ON_CREATE_PHONE_ORDER";
	
	// Usuario manualmente tera que emitir as notas fiscais, nao realiza emissao automatico.
	public static final String CONFIG_NFCE_MANUAL_EMIT = "CONFIG_NFCE_MANUAL_EMIT";
	
	//Ao trocar o tipo de pagamento, sera impresso o pedido caso a confiugracao seja TRUE
	public static final String CONFIG_PRINT_ON_PAYMENT_CHANGE = "CONFIG_PRINT_ON_CHANGE_PAYMENT";
	
	/**
	 * Printing options; each is a separate row whose text the printing code must interpret, such
	 * as the extra font size key below, which holds a number as text.
	 */
	public static final String CONFIG_PRINT_CUT = "CONFIG_PRINT_CUT";
	public static final String CONFIG_PRINT_NFCE_ALWAYS = "CONFIG_PRINT_NFCE_ALWAYS";
	public static final String CONFIG_PRINT_ON_ORDER_CHANGED = "CONFIG_PRINT_ON_ORDER_CHANGED";
	
	//impressora de producao,  apenas um item por via ou quantidade multiplicada dentro dos subitens
	public static final String CONFIG_PRINT_PRODUCTION_VIA_GROUP_ITEMS = "CONFIG_PRINT_PRODUCTION_VIA_GROUP_ITEMS";
	public static final String CONFIG_PRINT_PRODUCTION_FONT_EXTRA_SIZE = "CONFIG_PRINT_PRODUCTION_FONT_EXTRA_SIZE";
	//imprimir quantidade do item antes do item na via do cliente
	public static final String CONFIG_PRINT_CLIENT_QTD_BEFORE_ITEM = "CONFIG_PRINT_CLIENT_QTD_BEFORE_ITEM";
	public static final String CONFIG_PRINT_STORE_ADDRESS = "CONFIG_PRINT_STORE_ADDRESS";
	
	public static final String CONFIG_PRINT_PRODUCTION_MULTIPLY_IN_SUBITENS = "CONFIG_PRINT_PRODUCTION_MULTIPLY_IN_SUBITENS";
	public static final String CONFIG_PRINT_CLIENT_MULTIPLY_IN_SUBITENS = "CONFIG_PRINT_CLIENT_MULTIPLY_IN_SUBITENS";
	
	/**
	 * Cash drawer keys, one for before printing the fiscal receipt and one for after the customer
	 * copy, are independent rows, so both can be set at once.
	 */
	public static final String CONFIG_OPEN_CASH_DRAWER_BEFORE_PRINT_NFCE = "CONFIG_OPEN_CASH_DRAWER_BEFORE_PRINT_NFCE";
	public static final String CONFIG_OPEN_CASH_DRAWER_AFTER_PRINT_CLIENT = "CONFIG_OPEN_CASH_DRAWER_AFTER_PRINT_CLIENT";
	
	public static final String CONFIG_DELIVERYMAN_PRINT = "CONFIG_DELIVERYMAN_PRINT";

	public static final String CONFIG_ORDER_TYPE_SCREEN_DELIVERY = "CONFIG_ORDER_TYPE_SCREEN_DELIVERY";
	public static final String CONFIG_ORDER_TYPE_SCREEN_CASHDESK = "CONFIG_ORDER_TYPE_SCREEN_CASHDESK";	
	
	/**
	 * The constant name says ASK but the stored string does not; lookups succeed only with
	 * "CONFIG_REGISTER_ON_NEW_ORDER".
	 */
	public static final String CONFIG_ASK_REGISTER_ON_NEW_ORDER = "CONFIG_REGISTER_ON_NEW_ORDER";
	public static final String CONFIG_CASHDESK_ORDER_FINISH_ON_CREATE = "CONFIG_CASHDESK_ORDER_FINISH_ON_CREATE";
	public static final String CONFIG_ORDER_READY_NFCE = "CONFIG_ORDER_READY_NFCE";

	//ring sound on order received
	public static final String CONFIG_ORDER_SOUND_ON_RECEIVED = "CONFIG_ORDER_SOUND_ON_RECEIVED";
	//loop sound on order received
	public static final String CONFIG_ORDER_SOUND_ON_RECEIVED_LOOP = "CONFIG_ORDER_SOUND_ON_RECEIVED_TIME";
	/**
	 * Search and discount keys; the EAN code type key holds a choice as text next to the on/off
	 * EAN search flag above it.
	 */
	public static final String CONFIG_ORDER_DISCOUNT_OBS_REQUIRED = "CONFIG_ORDER_DISCOUNT_OBS_REQUIRED";
	public static final String CONFIG_SEARCH_PRODUCT_ALL_TEXT = "CONFIG_SEARCH_PRODUCT_ALL_TEXT";
	public static final String CONFIG_SEARCH_PRODUCT_BY_EANCODE = "CONFIG_SEARCH_PRODUCT_BY_EANCODE";
	public static final String CONFIG_SEARCH_PRODUCT_BY_EANCODE_TYPE = "CONFIG_SEARCH_PRODUCT_BY_EANCODE_TYPE";
	/**
	 * The timezone is held as a plain string like any other value; this class does not check that
	 * it names a real zone.
	 */
	public static final String CONFIG_DEFAULT_TIMEZONE = "CONFIG_DEFAULT_TIMEZONE";
	
	// INTEGRACAO HENRY
	public static final String INTEGRATION_HENRY_ENABLED = "INTEGRATION_HENRY_ENABLED";
	/**
	 * The address for the integration above is kept as text beside its enabled flag; nothing here
	 * links the two rows.
	 */
	public static final String INTEGRATION_HENRY_IP = "INTEGRATION_HENRY_IP";
	
	// NFC-e
	public static final String NFCE_NUMBER = "NFCE_NUMBER";
	/**
	 * Fiscal document keys. Number and series are stored as text, so incrementing the number means
	 * reading, parsing and writing the row back.
	 */
	public static final String NFCE_SERIE = "NFCE_SERIE";
	public static final String NFCE_TOKEN = "NFCE_TOKEN";
	public static final String NFCE_TOKEN_ID = "NFCE_TOKEN_ID";
	public static final String NFCE_CSC = "NFCE_CSC";
	public static final String NFCE_PASSWORD = "NFCE_PASSWORD";
	public static final String NFCE_TAX_TYPE = "NFCE_TAX_TYPE";
	public static final String NFCE_HOMOLOG = "NFCE_HOMOLOG";
	public static final String NFCE_REMOVE_DELIVERY_FEE = "NFCE_REMOVE_DELIVERY_FEE";
	public static final String NFCE_REMOVE_SERVICE_TAX = "NFCE_REMOVE_SERVICE_TAX";
	/**
	 * Validity flag and message keys; this class gives no link between them, so any code that sets
	 * one must set the other itself.
	 */
	public static final String NFCE_CONFIGS_VALID = "NFCE_CONFIGS_VALID";
	public static final String NFCE_CONFIGS_MESSAGE = "NFCE_CONFIGS_MESSAGE";
	public static final String NFCE_VALIDATY_CERTIFICATE = "NFCE_VALIDATY_CERTIFICATE";
	
	/**
	 * Further fiscal keys for version choice, connection mode and an extra message printed text.
	 */
	public static final String NFCE_4_0 = "NFCE_4_0";
	public static final String NFCE_DIRECT_CONNECTION_SEFAZ = "NFCE_DIRECT_CONNECTION_SEFAZ";
	public static final String NFCE_ADDITIONAL_INFO_MESSAGE = "NFCE_ADDITIONAL_INFO_MESSAGE";
	
	/**
	 * Promotion, payment and delivery-service keys; the message key below pairs with the
	 * promotional code key by name only.
	 */
	public static final String PROMOTIONAL_CODE = "PROMOTIONAL_CODE";
	public static final String PIX_PAYMENT = "PIX_PAYMENT";
	
	public static final String IFOOD_ENTREGA_FACIL = "IFOOD_ENTREGA_FACIL";
	public static final String PROMOTIONAL_CODE_MESSAGE = "PROMOTIONAL_CODE_MESSAGE";
	
	public static final String CONFIG_TABLETS = "CONFIG_TABLETS";
	
	/**
	 * Cash desk options, including the opening float amount, which is stored as text.
	 */
	public static final String CONFIG_CASHDESK_WITH_ONLINE_PAYMENTS = "CONFIG_CASHDESK_WITH_ONLINE_PAYMENTS";
	public static final String CONFIG_CASHDESK_AUTOCREATE_ON_RECEIVE_ORDER = "CONFIG_CASHDESK_AUTOCREATE_ON_RECEIVE_ORDER";
	public static final String CONFIG_CASHDESK_PRINT_DELIVERYMAN_RESUME_ORDER = "CONFIG_CASHDESK_PRINT_DELIVERYMAN_RESUME_ORDER";
	public static final String CONFIG_CASHDESK_PRINT_OPEN = "CONFIG_CASHDESK_PRINT_OPEN";
	public static final String CONFIG_CASHDESK_OPEN_WHEN_OPEN_WORKSHIFT = "CONFIG_CASHDESK_OPEN_WHEN_OPEN_WORKSHIFT";		
	public static final String CONFIG_CASHDESK_HIDDEN_TOTALS = "CONFIG_CASHDESK_HIDDEN_TOTALS";
	public static final String CONFIG_CASHDESK_FUNDO_CAIXA = "CONFIG_CASHDESK_FUNDO_CAIXA";
	public static final String CONFIG_CASHDESK_PRINT_SALES_RESUME = "CONFIG_CASHDESK_PRINT_SALES_RESUME";
	
	public static final String CONFIG_WORKSHIFT_ITEMS_SALES = "CONFIG_WORKSHIFT_ITEMS_SALES"; //resumo para imprimir no fechamento do turno
	public static final String CONFIG_WORKSHIFT_DELIVERYMAN_RESUME = "CONFIG_WORKSHIFT_DELIVERYMAN_RESUME"; //resumo por entregador na impressao do turno
	public static final String CONFIG_WORKSHIFT_OPENCLOSE_ONLY_SERVER = "CONFIG_WORKSHIFT_OPENCLOSE_ONLY_SERVER"; //abertura/fechamento turno apenas server, desabilitar local
	/**
	 * Flag and value pair: the second row holds the hour as text and only matters when the first
	 * is set.
	 */
	public static final String CONFIG_WORKSHIFT_FORCE_CLOSE_AT_HOUR = "CONFIG_WORKSHIFT_FORCE_CLOSE_AT_HOUR";
	public static final String CONFIG_WORKSHIFT_FORCE_CLOSE_AT_HOUR_VALUE = "CONFIG_WORKSHIFT_FORCE_CLOSE_AT_HOUR_VALUE";
	
	public static final String CONFIG_TABLE_ONLY_TABLES = "CONFIG_TABLE_ONLY_TABLES"; //mostrar apenas mesas (botao ocultar telas)
	public static final String CONFIG_TABLE_SERVICE_TAX = "CONFIG_TABLE_SERVICE_TAX"; //habilitar ou desabilitar taxa servico	
	public static final String CONFIG_TABLE_SERVICE_TAX_VALUE = "CONFIG_TABLE_SERVICE_TAX_VALUE"; //se habilitado o valor da taxa utilizado pelo app
	public static final String CONFIG_FILTER_TABLES_SELECTED = "CONFIG_FILTER_TABLES_SELECTED"; //mostrar apenas mesas selecionadas, salva em um json
	
	public static final String CONFIG_TEF_ENABLED = "CONFIG_TEF_ENABLED"; //tef tecnorede ativado
	public static final String CONFIG_TEF_PDV = "CONFIG_TEF_PDV"; //terminal tef tecnorede ou pdv do paygo
	public static final String CONFIG_TEF_CNPJ = "CONFIG_TEF_CNPJ"; //cnpj do tef paygo
	public static final String CONFIG_TEF_PRINT_RECEIPTSHORT = "CONFIG_TEF_PRINT_RECEIPTSHORT"; //apenas vias do tef diferente do cliente
	public static final String CONFIG_TEF_CANCEL_PASSWORD = "CONFIG_TEF_CANCEL_PASSWORD"; //solicitar senha para cancelar
	
	//Quando existir pedidos pendentes para o turno do caixa (entrega nao setado), nao permitir fechar o caixa (impressao consolidada ou Z)
	public static final String CONFIG_WORKSHIFT_CLOSED_BLOCKED_PENDING_ORDERS = "CONFIG_WORKSHIFT_CLOSED_BLOCKED_PENDING_ORDERS";
	
	/**
	 * Key for handling cancellation requests from the delivery service named in it.
	 */
	public static final String CONFIG_IFOOD_CANCELLATION_REQUEST = "CONFIG_IFOOD_CANCELLATION_REQUEST";
	
	//valida a cobertura do endereco no servidor
	public static final String CONFIG_VALIDATE_COVERAGE_IN_SERVER = "CONFIG_VALIDATE_COVERAGE_IN_SERVER";
	
	//realiza apenas pesquisa de clientes online.
	public static final String CONFIG_CUSTOMER_SEARCH_ONLY_IN_SERVER = "CONFIG_CUSTOMER_SEARCH_ONLY_IN_SERVER";
	
	//tabels to request consumername and/or consumer on tab/table customer view
	public static final String CONFIG_TABLES_REQUEST_CONSUMERNAME = "CONFIG_TABLES_REQUEST_CONSUMERNAME";
	public static final String CONFIG_TABLES_REQUEST_CONSUMER = "CONFIG_TABLES_REQUEST_CONSUMER";
	/**
	 * Keys for choosing a user or store when a sale finishes and for the sync mode flag.
	 */
	public static final String CONFIG_SELECT_USER_ON_SALE_FINISH = "CONFIG_SELECT_USER_ON_SALE_FINISH";
	public static final String CONFIG_SELECT_STORE_ON_SALE_FINISH = "CONFIG_SELECT_STORE_ON_SALE_FINISH";
	public static final String CONFIG_SYNC_NEW = "CONFIG_SYNC_NEW";
	
	/**
	 * Order and table keys; the editable flag below applies to orders from the delivery service
	 * named in the key.
	 */
	public static final String CONFIG_ORDER_TABLE = "CONFIG_ORDER_TABLE";
	
	public static final String CONFIG_IFOOD_ORDER_EDITABLE = "CONFIG_IFOOD_ORDER_EDITABLE";
	
	/********************************/
	/* CONFIGURACOES LOCAIS DO APP */
	/********************************/
	
	//Configuracoes de telas locais
	public static final String LOCAL_CONFIG_SHOW_SCREEN_ORDERS = "LOCAL_CONFIG_SHOW_SCREEN_ORDERS";
	/**
	 * Local app keys share the same table and id column as the portal keys above; here only the
	 * LOCAL_CONFIG prefix tells them apart.
	 */
	public static final String LOCAL_CONFIG_SHOW_SCREEN_TABLES = "LOCAL_CONFIG_SHOW_SCREEN_TABLES";
	public static final String LOCAL_CONFIG_SHOW_SCREEN_NEW_ORDER = "LOCAL_CONFIG_SHOW_SCREEN_NEW_ORDER";
	public static final String LOCAL_CONFIG_SHOW_SCREEN_FINANCIAL_BUTTON = "LOCAL_CONFIG_SHOW_SCREEN_FINANCIAL_BUTTON";

	/**
	 * The cash desk key's string ends in DESK rather than CASHDESK, so the string, not the
	 * constant name, must be used in stored rows.
	 */
	public static final String LOCAL_CONFIG_SHOW_SCREEN_NEW_ORDER_DELIVERY = "LOCAL_CONFIG_SHOW_SCREEN_NEW_ORDER_DELIVERY";
	public static final String LOCAL_CONFIG_SHOW_SCREEN_NEW_ORDER_CASHDESK = "LOCAL_CONFIG_SHOW_SCREEN_NEW_ORDER_DESK";
	public static final String LOCAL_CONFIG_SHOW_SCREEN_ORDERS_SCHEDULED = "LOCAL_CONFIG_SHOW_SCREEN_ORDERS_SCHEDULED";
	public static final String LOCAL_CONFIG_SHOW_SCREEN_WHATS = "LOCAL_CONFIG_SHOW_SCREEN_WHATS";
	
	//configuracoes de balanca local
	public static final String LOCAL_CONFIG_BALANCA_DRIVER = "LOCAL_CONFIG_BALANCA_TYPE";
	/**
	 * Scale settings; the driver constant's string says TYPE, and that string is the stored key.
	 */
	public static final String LOCAL_CONFIG_BALANCA_ENABLED = "LOCAL_CONFIG_BALANCA_ENABLED";
	public static final String LOCAL_CONFIG_BALANCA_COMPORT = "LOCAL_CONFIG_BALANCA_COMPORT";
	
	//configuracoes de TEF
	public static final String LOCAL_CONFIG_TEF_PAYGO_IP = "CONFIG_TEF_PAYGO_IP";
	/**
	 * Although grouped as local, these payment terminal keys' strings start with CONFIG_, the same
	 * prefix used by the portal keys, not LOCAL_CONFIG.
	 */
	public static final String LOCAL_CONFIG_TEF_PAYGO_ADQUIRENTE = "CONFIG_TEF_PAYGO_ADQUIRENTE";
	public static final String LOCAL_CONFIG_TEF_PAYGO_FINTYPE = "CONFIG_TEF_PAYGO_FINTYPE";
	public static final String LOCAL_CONFIG_TEF_PAYGO_PINPAD_PORT = "CONFIG_TEF_PAYGO_PINPAD_PORT";
	public static final String LOCAL_CONFIG_TEF_PAYGO_ENABLED = "CONFIG_TEF_PAYGO_ENABLED";
	
	/**
	 * A second payment terminal's keys, each with the LOCAL_CONFIG prefix, held beside the group
	 * above with separate enabled flags.
	 */
	public static final String LOCAL_CONFIG_TEF_SITEF_IP = "LOCAL_CONFIG_TEF_SITEF_IP";
	public static final String LOCAL_CONFIG_TEF_SITEF_STORE = "LOCAL_CONFIG_TEF_SITEF_STORE";
	public static final String LOCAL_CONFIG_TEF_SITEF_TERMINAL = "LOCAL_CONFIG_TEF_SITEF_TERMINAL";
	public static final String LOCAL_CONFIG_TEF_SITEF_ENABLED = "LOCAL_CONFIG_TEF_SITEF_ENABLED";
	public static final String LOCAL_CONFIG_TEF_SITEF_CNPJ = "LOCAL_CONFIG_TEF_SITEF_CNPJ";	
	
	//configuracoes do SAT local
	public static final String LOCAL_CONFIG_SAT_LOCAL_ENABLED = "LOCAL_CONFIG_SAT_ENABLED";
	/**
	 * The stored string ends in CODIGO while the constant ends in CODE.
	 */
	public static final String LOCAL_CONFIG_SAT_CODE = "LOCAL_CONFIG_SAT_CODIGO";
	public static final String LOCAL_CONFIG_SAT_SERVER_ENABLED = "LOCAL_CONFIG_SAT_SERVER_ENABLED";
	public static final String LOCAL_CONFIG_SAT_SIGN = "LOCAL_CONFIG_SAT_SIGN";
	public static final String LOCAL_CONFIG_SAT_CASHIER_NUMBER = "LOCAL_CONFIG_SAT_CASHIER_NUMBER";
	public static final String LOCAL_CONFIG_SAT_VERSION = "LOCAL_CONFIG_SAT_VERSION";
	
	/**
	 * The setting name is the primary key, so each key can exist at most once in the table, and
	 * the column is marked non-optional.
	 */
	@Id
	@Basic(optional = false)
	@Column(name = "id_setting")
	private String idSetting;
	/**
	 * Holds every kind of setting as text; it can be null, as the one-argument constructor leaves
	 * it unset.
	 */
	@Column(name = "value")
	private String value;

	/**
	 * No-argument constructor needed by JPA to build instances when loading rows.
	 */
	public Settings() {
	}

	/**
	 * Builds an entity with only the key; value stays null until set.
	 */
	public Settings(String idSetting) {
		this.idSetting = idSetting;
	}

	/**
	 * Builds a complete row, e.g. new Settings(CITY, "x") to store "x" under the key "city".
	 */
	public Settings(String idSetting, String value) {
		this.idSetting = idSetting;
		this.value = value;
	}

	public String getIdSetting() {
		return idSetting;
	}

	/**
	 * Changing the key changes equals and hashCode, so an instance already held in a hash-based
	 * set or map cannot be found there afterward.
	 */
	public void setIdSetting(String idSetting) {
		this.idSetting = idSetting;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Compares only the key and ignores value, so Settings("a","1") equals Settings("a","2"). The
	 * instanceof test returns false for null and accepts subclasses.
	 */
	@Override
	public boolean equals(Object object) {
		if (!(object instanceof Settings)) {
			return false;
		}
		Settings other = (Settings) object;
		// Two objects with null keys count as equal; otherwise the keys must match by
		// String.equals.
		if ((this.idSetting == null && other.idSetting != null) || (this.idSetting != null && !this.idSetting.equals(other.idSetting))) {
			return false;
		}
		return true;
	}

	/**
	 * Uses only the key, matching equals, so equal objects always share a hash code.
	 */
	@Override
	public int hashCode() {
		// A null key yields 0; otherwise the result is simply the key's own String hash, since it
		// is added to 0.
		int hash = 0;
		hash += (idSetting != null ? idSetting.hashCode() : 0);
		return hash;
	}

}
