/*
 * Keeps the program's key/value settings in memory, loaded from the settings action client, and
 * turns them into typed values for the rest of the application. Each getter reads a string and,
 * when the key is absent, falls back to a default before parsing it. Each setter changes the
 * in-memory entry and queues it in a pending list, and save pushes that list to the action client.
 * getStore and setStore map a whole Store and its Address onto individual keys. A few methods
 * first confirm a change with the web client, and two background tasks exchange the keys starting
 * with CONFIG_ with the server.
 */
package com.selnolia.core.settings;

import com.selnolia.application.Pdv;
import com.selnolia.core.address.Address;
import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.core.store.Store;
import com.selnolia.core.sync.dtos.SettingDTO;
import com.selnolia.nfce4.dto.StoreNFCeDTO;
import com.selnolia.server.ActionClientFactory;
import com.selnolia.server.actions.ActionClientListener;
import com.selnolia.server.settings.SettingsActionClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

public class SettingsController {

    /**
     * Keyed by each Settings' idSetting, holding the Settings object itself; read and written both
     * by the caller's thread and by the background tasks started in sendStoreSettingsToServer and
     * restoreConfigsFromServer.
     */
    private HashMap<String, Settings> settings;
    /**
     * Entries changed since the last successful save; the same Settings instance can appear here
     * more than once.
     */
    private List<Settings> modifiedSettings;

    SimpleDateFormat sd = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );

    private SettingsActionClient actionSettings;

    /**
     * Starts with an empty map and does not call load, so until load runs every getter returns its
     * default.
     */
    public SettingsController() {
        settings = new HashMap<>();
        modifiedSettings = new ArrayList<>();
        actionSettings = ActionClientFactory.getSettingActions();
    }

    /**
     * Adds or overwrites one entry per returned setting, and a later duplicate id replaces an
     * earlier one; entries missing from the result and the pending list are left untouched.
     */
    public void load() throws CommunicationException, OperationException{
        List<Settings> settings = actionSettings.findAll();
        for (Settings setting : settings) {
            this.settings.put(setting.getIdSetting(), setting);
        }
    }

    /**
     * The default applies only when no entry exists; an entry whose value is null returns null,
     * not defaultValue.
     */
    public String getSetting(String key, String defaultValue) {
        Settings settings = this.settings.get(key);
        return settings == null ? defaultValue : settings.getValue();
    }

    //Este metodo retorna apenas o valor vindo do banco, se ele não existir
    //deve voltar null
    private String getSetting(String key) {
        Settings settings = this.settings.get(key);
        return settings == null ? null : settings.getValue();
    }

    /**
     * Reuses the existing Settings instance when there is one, so any holder of that object sees
     * the new value; a new key gets a Settings carrying only its id and value.
     */
    public void setSetting(String key, String value) {
        Settings settings = this.settings.get(key);
        if (settings == null) {
            settings = new Settings();
            settings.setIdSetting(key);
        }

        settings.setValue(value);

        this.settings.put(key, settings);
        // Setting the same key twice before a save adds the same reference twice, and both entries
        // carry the latest value.
        modifiedSettings.add(settings);
    }

    /**
     * Returns without calling the action client when nothing is pending.
     */
    public void save() throws CommunicationException, OperationException{
        if (modifiedSettings.isEmpty()) {
            return;
        }
        actionSettings.save(modifiedSettings);
        // The list is replaced only after the action client returns; if it throws, the pending
        // changes stay and the next save sends them again.
        modifiedSettings = new ArrayList<Settings>();
    }

    /**
     * A missing key makes parseInt receive null and throw, so both an absent and a non-numeric
     * value give 0; for example "3" gives 3 and "abc" gives 0.
     */
    public int getCashDesk() {
        try {
            return Integer.parseInt(getSetting("cash_desk"));
        }
        catch (Exception e) {
        }
        return 0;
    }

    public void setCashDesk(int cashDesk) {
        setSetting("cash_desk", Integer.toString(cashDesk));
    }

    /**
     * Builds a new Store on every call, so changes to the returned object persist only if passed
     * back through setStore and then save.
     */
    public Store getStore() {
        Store store = new Store();

        // Parse failures for id and merchantId are swallowed, which leaves whatever the new Store
        // holds for those fields.
        try {
            store.setId(Integer.parseInt(getSetting("id_store")));
        } catch (Exception e) {}

        try {
            store.setMerchantId(Integer.parseInt(getSetting("merchantId")));
        } catch (Exception e) {}

        // These use the one-argument getSetting, so absent keys become null fields rather than
        // defaults.
        store.setCorporateName(getSetting("corporate_name"));

        store.setCnpj(getSetting("cnpj"));
        store.setIe(getSetting("ie"));
        store.setIm(getSetting("im"));
        store.setCnae(getSetting("cnae"));

        store.setPhone(getSetting("phone"));

        store.setName(getSetting("fantasy_name"));
        store.setMerchantName(getSetting("merchantName",""));
        store.setEmail(getSetting("email"));

        // Unlike the id parses above, these are not guarded: a stored non-numeric value such as
        // "abc" for store_forecast_delivery, or an entry with a null value, throws
        // NumberFormatException out of getStore.
        store.setDeliveryForecast(Integer.parseInt(getSetting("store_forecast_delivery", "60")));
        store.setOpen(Integer.parseInt(getSetting("store_status_online", "0")));

        store.setNfceToken(getSetting("NFCE_TOKEN"));
        store.setNfceTokenId(Integer.parseInt(getSetting("NFCE_TOKEN_ID", "0")));
        store.setNfceCSC(getSetting("NFCE_CSC"));
        store.setNfceValidityCertificate(getSetting("NFCE_VALIDATY_CERTIFICATE"));
        store.setNfcePassword(getSetting("NFCE_PASSWORD"));

        store.setIbgeCityId(Integer.parseInt(getSetting("ibge", "0")));

        store.setNfceTaxType(Integer.parseInt(getSetting("NFCE_TAX_TYPE", "1")));
        store.setNfceRemoveDeliveryFee(Integer.parseInt(getSetting("NFCE_REMOVE_DELIVERY_FEE", "1")));
        store.setNfceRemoveServiceTax(Integer.parseInt(getSetting("NFCE_REMOVE_SERVICE_TAX", "1")));

        store.setNfceHomolog(Integer.parseInt(getSetting("NFCE_HOMOLOG","1")));
        store.setNfceAdditionalInfoMessage(getSetting("NFCE_ADDITIONAL_INFO_MESSAGE", ""));

        store.setPromotionalCode(getSetting("PROMOTIONAL_CODE", "NO"));
        store.setPromotionalCodeMessage(getSetting("PROMOTIONAL_CODE_MESSAGE", ""));

        // parseBoolean gives true only for "true" in any letter case; any other stored text gives
        // false.
        store.setPixPayment(Boolean.parseBoolean(getSetting("PIX_PAYMENT","false")));
        store.setIfoodEntregaFacil(Boolean.parseBoolean(getSetting("IFOOD_ENTREGA_FACIL","false")));

        Address address = new Address();
        address.setUf(getSetting("uf"));
        address.setCity(getSetting("city"));
        address.setNeighborhood(getSetting("neighborhood"));
        address.setStreet(getSetting("street"));
        address.setNumber(getSetting("number"));
        address.setComplement(getSetting("complement"));
        // The zip is held as an int, so leading zeros are lost: "01310100" becomes 1310100, and
        // setStore later writes back "1310100".
        address.setZip(Integer.parseInt(getSetting("cep", "0")));

        store.setAddress(address);

        return store;
    }

    /**
     * Writes the NFCe fields from the DTO into pending settings without saving, so the caller must
     * call save afterwards.
     */
    public void setStoreNFCe(StoreNFCeDTO dto) {
        setSetting("NFCE_TOKEN_ID", dto.getToken() + "");
        setSetting("NFCE_CSC", dto.getCsc());
        setSetting("NFCE_PASSWORD", dto.getPassword());
        setSetting("ibge", "" + dto.getIdCity());
        setSetting("NFCE_TAX_TYPE", "" + dto.getCrt());
        setSetting("NFCE_VALIDATY_CERTIFICATE", dto.getCertificateValidity());
        setSetting("NFCE_SERIE", dto.getSerie() );
        setSetting("NFCE_ADDITIONAL_INFO_MESSAGE", dto.getAdditionalInfoMessage());
        // The number only moves forward: with 120 stored, a DTO number of 100 leaves 120 and 150
        // replaces it; a non-numeric stored value makes Integer.valueOf throw here after the
        // earlier keys are already set.
        int nfceActualNumber = Integer.valueOf(getSetting("NFCE_NUMBER", "1"));
        if(nfceActualNumber < dto.getCurrentNumber()) setSetting("NFCE_NUMBER", dto.getCurrentNumber() + "");
    }

    /**
     * Writes the keys that getStore reads, except the NFCe token id, CSC, password, tax type,
     * certificate validity and ibge keys, which setStoreNFCe writes. Nothing is saved until save
     * runs.
     */
    public void setStore(Store store) {
        System.out.println("SettingsController.setStore() " + store.getId());

        SimpleDateFormat sd = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );

        setSetting("corporate_name", store.getCorporateName());
        setSetting("fantasy_name", store.getName());
        setSetting("cnpj", store.getCnpj());
        setSetting("ie", store.getIe());
        setSetting("im", store.getIm());
        setSetting("cnae", store.getCnae());

        setSetting("phone", store.getPhone());
        setSetting("email", store.getEmail());

        setSetting("id_store", "" + store.getId());
        setSetting("merchantId", "" + store.getMerchantId());
        // String concatenation turns a null name into the text "null", which getStore then returns
        // as the merchant name.
        setSetting("merchantName", "" + store.getMerchantName());

        setSetting("store_status_online", "" + store.getOpen());
        setSetting("store_forecast_delivery", "" + store.getDeliveryForecast());

        // A null token is likewise stored as "null".
        setSetting("NFCE_TOKEN", "" + store.getNfceToken());

        setSetting("NFCE_REMOVE_DELIVERY_FEE", "" + store.getNfceRemoveDeliveryFee());
        setSetting("NFCE_REMOVE_SERVICE_TAX", "" + store.getNfceRemoveServiceTax());
        setSetting("NFCE_HOMOLOG", "" + store.getNfceHomolog());
        setSetting("PROMOTIONAL_CODE", store.getPromotionalCode());
        // Both branches store the message as it is; when it is null the key still exists, so
        // getSetting with a default returns null, not the "" default.
        if( store.getPromotionalCodeMessage() != null){
            setSetting("PROMOTIONAL_CODE_MESSAGE", store.getPromotionalCodeMessage());
        }
        else{
            setSetting("PROMOTIONAL_CODE_MESSAGE", null);
        }

        setSetting("PIX_PAYMENT", String.valueOf(store.isPixPayment()));
        setSetting("IFOOD_ENTREGA_FACIL", String.valueOf(store.isIfoodEntregaFacil()));

        // A null address throws here after all the store keys above are already changed in the map
        // and queued, so the update is partial.
        Address address = store.getAddress();

        setSetting("uf", address.getUf());
        setSetting("city", address.getCity());
        setSetting("neighborhood", address.getNeighborhood());
        setSetting("street", address.getStreet());
        setSetting("number", address.getNumber());
        setSetting("complement", address.getComplement());
        setSetting("cep", "" + address.getZip());
    }

    /**
     * When the key is absent a new random UUID is returned on each call and not stored, so two
     * calls give different values until setProductsDataVersion is called.
     */
    public String getProductsDataVersion() {
        String version = getSetting("products_data_version");
        return version != null ? version : UUID.randomUUID().toString();
    }

    public void setProductsDataVersion(String version) {
        setSetting("products_data_version", version);
    }
    /**
     * Reads the same products_data_version key with the same random fallback as
     * getProductsDataVersion.
     */
    public String getStroe(){
        String version = getSetting("products_data_version");
        return version != null ? version : UUID.randomUUID().toString();
    }
    /**
     * Changes only the local entry without contacting the server or saving, and always returns
     * true.
     */
    public Boolean setStoreStatusOnlineOnlyLocal(int status){
        setSetting("store_status_online", String.valueOf(status));
        return true;
    }

    /**
     * The server is told first and the local value changes only when it answers true; a
     * CommunicationException propagates before any local change. save then runs either way and
     * flushes every other pending change too.
     */
    public Boolean setStoreStatusOnline(int status, boolean autoAndManual) throws CommunicationException{
        Boolean sendStoreStatusOnline = Pdv.getInstance().getWebClient().sendStoreStatusOnline(status, autoAndManual);
        if(sendStoreStatusOnline)
            setSetting("store_status_online", String.valueOf(status));
        try {
            // A save failure is printed and swallowed, leaving the change pending; the server's
            // answer is still returned.
            save();
        } catch (OperationException e) {
            e.printStackTrace();
        }
        return sendStoreStatusOnline;
    }
    /**
     * Same sequence as setStoreStatusOnline: send, update locally only on a true answer, then save
     * everything that is pending.
     */
    public Boolean setStoreDeliveryForecast(int timeInMinutes) throws CommunicationException{
        Boolean sendStoreDeliveryForecast = Pdv.getInstance().getWebClient().sendStoreDeliveryForecast(timeInMinutes);
        if(sendStoreDeliveryForecast)
            setSetting("store_forecast_delivery", String.valueOf(timeInMinutes));
        try {
            save();
        } catch (OperationException e) {
            e.printStackTrace();
        }
        return sendStoreDeliveryForecast;
    }

    /**
     * This method tells if always is to wait to the delivered status to pay. It is always false.
     */
    public boolean isCheckPayOnDelivered() {
        return false;
    }

    public int getStoreRegisterPublishedVersion() {
        return Integer.valueOf(getSetting("store_records_published_version", "0"));
    }

    /**
     * The boolean setters store "true" or "false" through String.valueOf, which the matching
     * getters read back with Boolean.valueOf; none of them saves.
     */
    public void setConfigClientRequiredInServiceDeskOrder(boolean value) {
        setSetting("CONFIG_CLIENT_REQUIRED_CASHDESK_ORDER", String.valueOf(value));
    }

    public void setConfigOpenClienrScreen(boolean value) {
        setSetting("CONFIG_OPEN_CLIENT_SCREEN_NEW_ORDER", String.valueOf(value));
    }

    public void setConfigPayWhenDelivered(boolean value) {
        setSetting("CONFIG_PAY_WHEN_DELIVERED", String.valueOf(value));
    }

    public void setConfigPrintOnPaymentChange(boolean value) {
        setSetting("CONFIG_PRINT_ON_CHANGE_PAYMENT", String.valueOf(value));
    }

    public void setConfigDeliveredWhenPay(boolean value) {
        setSetting("CONFIG_DELIVERED_WHEN_PAY", String.valueOf(value));
    }

    public void setConfigDeliveryManPrint(boolean value) {
        setSetting("CONFIG_DELIVERYMAN_PRINT", String.valueOf(value));
    }

    public void setConfigTefEnabled(boolean value) {
        setSetting("CONFIG_TEF_ENABLED", String.valueOf(value));
    }

    /**
     * Boolean.valueOf gives true only for "true" ignoring case, so an existing entry with a null
     * value reads as false whatever the default is.
     */
    public Boolean isTefEnabled() {
        return Boolean.valueOf(getSetting("CONFIG_TEF_ENABLED", "false"));
    }

    public void setConfigWorkshiftClosedBlockedPendingOrders(boolean value) {
        setSetting("CONFIG_WORKSHIFT_CLOSED_BLOCKED_PENDING_ORDERS", String.valueOf(value));
    }

    /**
     * Defaults to true, so this flag is on until it is explicitly set to false.
     */
    public Boolean isConfigWorkshiftClosedBlockedPendingOrders() {
        return Boolean.valueOf(getSetting("CONFIG_WORKSHIFT_CLOSED_BLOCKED_PENDING_ORDERS", "true"));
    }

    public void setConfigTableRequestCustomerName(boolean value) {
        setSetting("CONFIG_TABLES_REQUEST_CONSUMERNAME", String.valueOf(value));
    }
    public Boolean isConfigTableRequestCustomerName() {
        return Boolean.valueOf(getSetting("CONFIG_TABLES_REQUEST_CONSUMERNAME", "false"));
    }
    public void setConfigTableRequestCustomer(boolean value) {
        setSetting("CONFIG_TABLES_REQUEST_CONSUMER", String.valueOf(value));
    }
    public Boolean isConfigTableRequestCustomer() {
        return Boolean.valueOf(getSetting("CONFIG_TABLES_REQUEST_CONSUMER", "false"));
    }

    public Boolean isIfoodCancellationRequest() {
        return Boolean.valueOf(getSetting("CONFIG_IFOOD_CANCELLATION_REQUEST", "true"));
    }

    /**
     * Returns true without reading any key.
     */
    public Boolean isNFCeDirectConnectionSefaz(){
        return new Boolean(true);
    }


    /**
     * String.valueOf turns a null argument into the text "null", so getTefCnpj then returns "null"
     * instead of null.
     */
    public void setConfigTefCnpj(String value) {
        setSetting("CONFIG_TEF_CNPJ", String.valueOf(value));
    }

    /**
     * Returns null when the key is absent.
     */
    public String getTefCnpj() {
        return getSetting("CONFIG_TEF_CNPJ", null);
    }

    public void setTefCancelPassword(String password) {
        setSetting("CONFIG_TEF_CANCEL_PASSWORD", password);
    }

    /**
     * Returns a fixed literal until a password has been stored.
     */
    public String getTefCancelPassword() {
        return getSetting("CONFIG_TEF_CANCEL_PASSWORD", "cappta");
    }

    public void setTefReceiptShort(Boolean b) {
        setSetting("CONFIG_TEF_PRINT_RECEIPTSHORT", String.valueOf(b));
    }

    public boolean isTefReceiptShort() {
        return Boolean.valueOf(getSetting("CONFIG_TEF_PRINT_RECEIPTSHORT", "false"));
    }

    public void setConfigAskRegisterOnNewOrder(boolean value) {
        setSetting("CONFIG_REGISTER_ON_NEW_ORDER", String.valueOf(value));
    }

    public void setConfigCashDeskOrderFinishOnCreate(boolean value) {
        setSetting("CONFIG_CASHDESK_ORDER_FINISH_ON_CREATE", String.valueOf(value));
    }

    public void setConfigSearchProductAllText(boolean b) {
        setSetting("CONFIG_SEARCH_PRODUCT_ALL_TEXT", String.valueOf(b));
    }

    public void setConfigOpenListSourceScreen(boolean b) {
        setSetting("CONFIG_OPEN_SOURCE_LIST_SCREEN", String.valueOf(b));
    }

    /**
     * Reads the key written by setConfigOpenClienrScreen and defaults to true.
     */
    public Boolean getConfigOpenClienrScreen() {
        return Boolean.valueOf(getSetting("CONFIG_OPEN_CLIENT_SCREEN_NEW_ORDER", "true"));
    }

    public void setConfigCashDeskWithOnliPayments(boolean b){
        setSetting("CONFIG_CASHDESK_WITH_ONLINE_PAYMENTS", String.valueOf(b));
    }
    public Boolean isConfigCashDeskWithOnliPayments(){
        return Boolean.valueOf(getSetting("CONFIG_CASHDESK_WITH_ONLINE_PAYMENTS", "false"));
    }

    public void setConfigCashDeskAutocreateOnReceiveOrder(boolean b){
        setSetting("CONFIG_CASHDESK_AUTOCREATE_ON_RECEIVE_ORDER", String.valueOf(b));
    }
    public Boolean isConfigCashDeskAutocreateOnReceiveOrder(){
        return Boolean.valueOf(getSetting("CONFIG_CASHDESK_AUTOCREATE_ON_RECEIVE_ORDER", "false"));
    }

    public void setCashdeskPrintDeliveryManAndResumeOrders(boolean b){
        setSetting("CONFIG_CASHDESK_PRINT_DELIVERYMAN_RESUME_ORDER", String.valueOf(b));
    }
    public Boolean isCashdeskPrintDeliveryManAndResumeOrders(){
        return Boolean.valueOf(getSetting("CONFIG_CASHDESK_PRINT_DELIVERYMAN_RESUME_ORDER", "false"));
    }

    public void setConfigPrintClientQtdBeforeItem(boolean b){
        setSetting("CONFIG_PRINT_CLIENT_QTD_BEFORE_ITEM", String.valueOf(b));
    }

    public Boolean isPrintClientQtdBeforeItem(){
        return Boolean.valueOf(getSetting("CONFIG_PRINT_CLIENT_QTD_BEFORE_ITEM", "false"));
    }


    /**
     * Reads the key written by setConfigClientRequiredInServiceDeskOrder.
     */
    public Boolean getConfigClientRequiredInServiceDeskOrder() {
        return Boolean.valueOf(getSetting("CONFIG_CLIENT_REQUIRED_CASHDESK_ORDER", "false"));
    }
    public Boolean getConfigOpenListSourceScreen() {
        return Boolean.valueOf(getSetting("CONFIG_OPEN_SOURCE_LIST_SCREEN", "true"));
    }

    public Boolean getConfigPayWhenDelivered() {
        return Boolean.valueOf(getSetting("CONFIG_PAY_WHEN_DELIVERED", "true"));
    }

    public Boolean getConfigDeliveredWhenPay() {
        return Boolean.valueOf(getSetting("CONFIG_DELIVERED_WHEN_PAY", "false"));
    }

    public Boolean getConfigPrintOnPaymentChange() {
        return Boolean.valueOf(getSetting("CONFIG_PRINT_ON_CHANGE_PAYMENT", "true"));
    }

    public Boolean getConfigCashDeskOrderFinishOnCreate() {
        return Boolean.valueOf(getSetting("CONFIG_CASHDESK_ORDER_FINISH_ON_CREATE", "true"));
    }

    /**
     * Reads CONFIG_REGISTER_ON_NEW_ORDER, the key written by setConfigAskRegisterOnNewOrder.
     */
    public Boolean getConfigAskCPForCNPJ() {
        return Boolean.valueOf(getSetting("CONFIG_REGISTER_ON_NEW_ORDER", "false"));
    }

    public Boolean getConfigSearchProductAllText() {
        return Boolean.valueOf(getSetting("CONFIG_SEARCH_PRODUCT_ALL_TEXT", "true"));
    }

    public void setConfigSearchProductEanCode(boolean b) {
        setSetting("CONFIG_SEARCH_PRODUCT_BY_EANCODE", String.valueOf(b));
    }

    public Boolean isConfigSearchProductEanCode() {
        return Boolean.valueOf(getSetting("CONFIG_SEARCH_PRODUCT_BY_EANCODE", "false"));
    }

    /**
     * No setter for this key appears here; the result is null while it is absent.
     */
    public String getConfigSearchProductEanCodeType() {
        return getSetting("CONFIG_SEARCH_PRODUCT_BY_EANCODE_TYPE", null);
    }


    public void setDefaultTimeZone(String timezone) {
        setSetting("CONFIG_DEFAULT_TIMEZONE", timezone);
    }

    /**
     * The default is a fixed time zone id used while no zone has been stored.
     */
    public String getDefaultTimeZone() {
        return getSetting("CONFIG_DEFAULT_TIMEZONE", "America/Bahia");
    }

    public Boolean isConfigOrderReadyEmitNFce() {
        return Boolean.valueOf(getSetting("CONFIG_ORDER_READY_NFCE", "true"));
    }

    public void setConfigOrderReadyNFce(boolean b) {
        setSetting("CONFIG_ORDER_READY_NFCE", String.valueOf(b));
    }

    /**
     * Reads the current number without changing it; a missing key gives 1.
     */
    public int getNFCeActualNumber() {
        return Integer.valueOf(getSetting("NFCE_NUMBER", "1"));
    }

    /**
     * Increments, stores and saves in one call: a stored "41" becomes "42" and 42 is returned,
     * while a missing key returns 2. save flushes all other pending changes too.
     */
    public int getNFCeNextNumber() throws CommunicationException, OperationException{
        int nextValue = Integer.valueOf(getSetting("NFCE_NUMBER", "1"));
        nextValue++;
        setSetting("NFCE_NUMBER", String.valueOf(nextValue));
        // If save throws, the exception reaches the caller, but the map already holds the
        // incremented number and it stays pending, so the next call increments again from there.
        save();
        return nextValue;
    }
    /**
     * Sets the number directly, so unlike setStoreNFCe it can move the number backwards.
     */
    public void setNFCeNumber(int number){
        setSetting("NFCE_NUMBER", String.valueOf(number));
    }

    /**
     * setStoreNFCe writes this same key from the DTO's serie.
     */
    public void setNFCeSerie(int number){
        setSetting("NFCE_SERIE", String.valueOf(number));
    }

    /**
     * parseInt throws on a stored value that is not numeric.
     */
    public Integer getNFCeSerie() {
        return Integer.parseInt(getSetting("NFCE_SERIE", "1"));
    }

    /**
     * Defaults to false until setNFCeValidConfiguration stores a value.
     */
    public Boolean isNFCeValidConfiguration() {
        return Boolean.valueOf(getSetting("NFCE_CONFIGS_VALID", "false"));
    }

    /**
     * Defaults to true and has no setter here.
     */
    public Boolean isNFCe40() {
        return Boolean.valueOf(getSetting("NFCE_4_0", "true"));
    }

    public void setNFCeValidConfiguration(Boolean valid) {
        setSetting("NFCE_CONFIGS_VALID", String.valueOf(valid));
    }

    public String getNFCeConfigurationMessage() {
        return getSetting("NFCE_CONFIGS_MESSAGE", "");
    }

    public void setNFCeConfigurationMessage(String message) {
        setSetting("NFCE_CONFIGS_MESSAGE", message);
    }

    public void setCashdeskHiddenTotals(Boolean hidden){
        setSetting("CONFIG_CASHDESK_HIDDEN_TOTALS", String.valueOf(hidden));
    }

    public Boolean isCashdeskHiddenTotals(){
        return Boolean.valueOf(getSetting("CONFIG_CASHDESK_HIDDEN_TOTALS","true"));
    }

    public void setCashdeskFundoCaixa(Boolean value){
        setSetting("CONFIG_CASHDESK_FUNDO_CAIXA", String.valueOf(value));
    }

    public Boolean isCashdeskFundoCaixa(){
        return Boolean.valueOf(getSetting("CONFIG_CASHDESK_FUNDO_CAIXA","false"));
    }

    public void setConfigNFCeWhenReceivedOrder(Boolean value) {
        setSetting("CONFIG_NFCE_WHEN_RECEIVED_ORDER", String.valueOf(value));
    }
    public Boolean isConfigNFCeWhenReceivedOrder() {
        return Boolean.valueOf(getSetting("CONFIG_NFCE_WHEN_RECEIVED_ORDER","false"));
    }
    public Boolean isConfigNFCeManualEmit(){
        return Boolean.valueOf(getSetting("CONFIG_NFCE_MANUAL_EMIT","false"));
    }

    public void setConfigNFCeManualEmit(Boolean value) {
        setSetting("CONFIG_NFCE_MANUAL_EMIT", String.valueOf(value));
    }

    public void setConfigNFCeOnCreateOrderPhone(Boolean value) {
        setSetting("CONFIG_NFCE_ON_CREATE_PHONE_ORDER", String.valueOf(value));
    }
    public Boolean isConfigNFCeOnCreateOrderPhone() {
        return Boolean.valueOf(getSetting("CONFIG_NFCE_ON_CREATE_PHONE_ORDER","false"));
    }

    public void setConfigOpenDrawerBeforePrintNFCe(Boolean value) {
        setSetting("CONFIG_OPEN_CASH_DRAWER_BEFORE_PRINT_NFCE", String.valueOf(value));
    }
    public Boolean isConfigOpenDrawerBeforePrintNFCe() {
        return Boolean.valueOf(getSetting("CONFIG_OPEN_CASH_DRAWER_BEFORE_PRINT_NFCE","false"));
    }

    public void setConfigOpenDrawerAfterClientPrint(Boolean value) {
        setSetting("CONFIG_OPEN_CASH_DRAWER_AFTER_PRINT_CLIENT", String.valueOf(value));
    }
    public Boolean isConfigOpenDrawerAfterClientPrint() {
        return Boolean.valueOf(getSetting("CONFIG_OPEN_CASH_DRAWER_AFTER_PRINT_CLIENT","false"));
    }

    public void setConfigFilterTablesSelected(Boolean value) {
        setSetting("CONFIG_FILTER_TABLES_SELECTED", String.valueOf(value));
    }
    public Boolean isConfigFilterTablesSelected() {
        return Boolean.valueOf(getSetting("CONFIG_FILTER_TABLES_SELECTED","false"));
    }

    public void setConfigPrintCut(Boolean value) {
        setSetting("CONFIG_PRINT_CUT", String.valueOf(value));
    }

    /**
     * Reads CONFIG_PRINT_CUT, the key written by setConfigPrintCut.
     */
    public Boolean isConfigPrintPapperCut() {
        return Boolean.valueOf(getSetting("CONFIG_PRINT_CUT","false"));
    }

    /**
     * Reads CONFIG_DELIVERYMAN_PRINT, the key written by setConfigDeliveryManPrint.
     */
    public Boolean isConfigPrintDeliveryManReceipt() {
        return Boolean.valueOf(getSetting("CONFIG_DELIVERYMAN_PRINT","false"));
    }

    public void setConfigFinishAutoOrders(Boolean value) {
        setSetting("CONFIG_FINISH_AUTO_ORDERS", String.valueOf(value));
    }

    public Boolean isConfigFinishAutoOrders() {
        return Boolean.valueOf(getSetting("CONFIG_FINISH_AUTO_ORDERS", "false"));
    }

    public void setConfigFinishAutoOrdersTime(int timeInMinutes) {
        setSetting("CONFIG_FINISH_AUTO_ORDERS_TIME", String.valueOf(timeInMinutes));
    }

    /**
     * Minutes, 30 when absent; a non-numeric stored value throws.
     */
    public Integer getConfigFinishAutoOrdersTime() {
        return Integer.valueOf(getSetting("CONFIG_FINISH_AUTO_ORDERS_TIME", "30"));
    }

    public void setCashDeskPrintResumeSales(Boolean value) {
        setSetting("CONFIG_CASHDESK_PRINT_SALES_RESUME", String.valueOf(value));
    }
    public Boolean isCashDeskPrintResumeSales() {
        return Boolean.valueOf(getSetting("CONFIG_CASHDESK_PRINT_SALES_RESUME", "false"));
    }

    public void setWorkShiftPrintSalesItems(Boolean value) {
        setSetting("CONFIG_WORKSHIFT_ITEMS_SALES", String.valueOf(value));
    }
    public Boolean isWorkShiftPrintSalesItems() {
        return Boolean.valueOf(getSetting("CONFIG_WORKSHIFT_ITEMS_SALES", "false"));
    }

    public void setWorkShiftPrintDeliveryManResume(Boolean value) {
        setSetting("CONFIG_WORKSHIFT_DELIVERYMAN_RESUME", String.valueOf(value));
    }
    public Boolean isWorkShiftPrintDeliveryManResume() {
        return Boolean.valueOf(getSetting("CONFIG_WORKSHIFT_DELIVERYMAN_RESUME", "false"));
    }

    public void setTablesOnlyTable(Boolean value) {
        setSetting("CONFIG_TABLE_ONLY_TABLES", String.valueOf(value));
    }
    public Boolean isTablesOnlyTables() {
        return Boolean.valueOf(getSetting("CONFIG_TABLE_ONLY_TABLES", "false"));
    }

    public void setTablesServiceTax(Boolean value) {
        setSetting("CONFIG_TABLE_SERVICE_TAX", String.valueOf(value));
    }
    public Boolean isTableServicetax() {
        return Boolean.valueOf(getSetting("CONFIG_TABLE_SERVICE_TAX", "true"));
    }

    public void setConfigOrderSoundOnReceived(Boolean value) {
        setSetting("CONFIG_ORDER_SOUND_ON_RECEIVED", String.valueOf(value));
    }
    public Boolean isConfigOrderSoundOnReceived() {
        return Boolean.valueOf(getSetting("CONFIG_ORDER_SOUND_ON_RECEIVED", "false"));
    }

    /**
     * The key ends in TIME but holds the loop count passed here; the getter defaults to 5.
     */
    public void setConfigOrderSoundOnReceivedNumberLoop(int loop) {
        setSetting("CONFIG_ORDER_SOUND_ON_RECEIVED_TIME", String.valueOf(loop));
    }

    public int getConfigOrderSoundOnReceivedNumberLoop() {
        return Integer.valueOf(getSetting("CONFIG_ORDER_SOUND_ON_RECEIVED_TIME", "5"));
    }

    public void setTableServiceTaxValue(double percent){
        setSetting("CONFIG_TABLE_SERVICE_TAX_VALUE", String.valueOf(percent));
    }

    /**
     * A fraction defaulting to 0.1; for example setTableServiceTaxValue(0.15) stores "0.15" and
     * this returns 0.15.
     */
    public double getTableServiceTaxValue(){
        return Double.valueOf(getSetting("CONFIG_TABLE_SERVICE_TAX_VALUE", "0.1"));
    }

    public void setOrderDiscountObsRequired(Boolean obsrequired) {
        setSetting("CONFIG_ORDER_DISCOUNT_OBS_REQUIRED", String.valueOf(obsrequired));
    }
    public boolean isOrderDiscountObsRequired() {
        return Boolean.valueOf(getSetting("CONFIG_ORDER_DISCOUNT_OBS_REQUIRED", "false"));
    }

    public void setSyncNew(Boolean syncNew) {
        setSetting("CONFIG_SYNC_NEW", String.valueOf(syncNew));
    }
    public boolean isSyncNew() {
        return Boolean.valueOf(getSetting("CONFIG_SYNC_NEW", "false"));
    }



    public void setOrderTable(Boolean orderTable) {
        setSetting("CONFIG_ORDER_TABLE", String.valueOf(orderTable));
    }
    public boolean isOrderTable() {
        return Boolean.valueOf(getSetting("CONFIG_ORDER_TABLE", "false"));
    }

    public void setIfoodOrderEditable(Boolean editable) {
        setSetting("CONFIG_IFOOD_ORDER_EDITABLE", String.valueOf(editable));
    }
    public boolean isIfoodOrderEditable() {
        return Boolean.valueOf(getSetting("CONFIG_IFOOD_ORDER_EDITABLE", "false"));
    }

    public void setIntegrationHenryIP(String ip) {
        setSetting("INTEGRATION_HENRY_IP", ip);
    }

    public String getIntegrationHenryIP() {
        return getSetting("INTEGRATION_HENRY_IP", null);
    }

    public void setIntegrationHenryEnabled(Boolean b) {
        setSetting("INTEGRATION_HENRY_ENABLED", String.valueOf(b));
    }
    public Boolean isIntegrationHenryEnabled() {
        return Boolean.valueOf(getSetting("INTEGRATION_HENRY_ENABLED", "false"));
    }

    public Boolean isPrintAlwaysPrintNFCe() {
        return Boolean.valueOf(getSetting("CONFIG_PRINT_NFCE_ALWAYS", "true"));
    }

    public void setPrintAlwaysPrintNFCe(Boolean b) {
        setSetting("CONFIG_PRINT_NFCE_ALWAYS", String.valueOf(b));
    }

    public Boolean isPrintOnChangeOrder() {
        return Boolean.valueOf(getSetting("CONFIG_PRINT_ON_ORDER_CHANGED", "true"));
    }
    public void setPrintOnChangeOrder(Boolean b) {
        setSetting("CONFIG_PRINT_ON_ORDER_CHANGED", String.valueOf(b));
    }

    public Boolean isPrintProductionViaGroupItems() {
        return Boolean.valueOf(getSetting("CONFIG_PRINT_PRODUCTION_VIA_GROUP_ITEMS", "false"));
    }
    public void setPrintProductionViaGroupItems(Boolean b) {
        setSetting("CONFIG_PRINT_PRODUCTION_VIA_GROUP_ITEMS", String.valueOf(b));
    }

    public void setPrintProductionViaFontExtraSize(Boolean b) {
        setSetting("CONFIG_PRINT_PRODUCTION_FONT_EXTRA_SIZE", String.valueOf(b));
    }
    public Boolean isPrintProductionViaFontExtraSize() {
        return Boolean.valueOf(getSetting("CONFIG_PRINT_PRODUCTION_FONT_EXTRA_SIZE", "false"));
    }

    public Boolean isCashdeskPrintOnOpen() {
        return Boolean.valueOf(getSetting("CONFIG_CASHDESK_PRINT_OPEN", "false"));
    }

    public Boolean isCashdeskOpenWhenOpenWorkshift() {
        return Boolean.valueOf(getSetting("CONFIG_CASHDESK_OPEN_WHEN_OPEN_WORKSHIFT", "false"));
    }

    public Boolean isWorkshiftOpenCloseOnlyServer() {
        return Boolean.valueOf(getSetting("CONFIG_WORKSHIFT_OPENCLOSE_ONLY_SERVER", "false"));
    }

    public Boolean isPrintStoreAddress() {
        return Boolean.valueOf(getSetting("CONFIG_PRINT_STORE_ADDRESS", "true"));
    }

    public void setPrintStoreAddress(Boolean b) {
        setSetting("CONFIG_PRINT_STORE_ADDRESS", String.valueOf(b));
    }

    public void setConfigValidadeCoverageInServer(Boolean value) {
        setSetting("CONFIG_VALIDATE_COVERAGE_IN_SERVER", String.valueOf(value));
    }

    public Boolean isConfigValidadeCoverageInServer() {
        return Boolean.valueOf(getSetting("CONFIG_VALIDATE_COVERAGE_IN_SERVER", "true"));
    }

    public void setConfigSelectStoreOnSaleFinish(Boolean b) {
        setSetting("CONFIG_SELECT_STORE_ON_SALE_FINISH", String.valueOf(b));
    }

    public boolean isConfigSelectStoreOnSaleFinish() {
        return Boolean.valueOf(getSetting("CONFIG_SELECT_STORE_ON_SALE_FINISH", "false"));
    }

    public void setConfigSelectUserOnSaleFinish(Boolean b) {
        setSetting("CONFIG_SELECT_USER_ON_SALE_FINISH", String.valueOf(b));
    }

    public boolean isConfigSelectUserOnSaleFinish() {
        return Boolean.valueOf(getSetting("CONFIG_SELECT_USER_ON_SALE_FINISH", "false"));
    }

    /**
     * Reads the same PIX_PAYMENT key that setStore writes from the store.
     */
    public boolean isPixPayment() {
        return Boolean.valueOf(getSetting("PIX_PAYMENT", "false"));
    }

    public Boolean isPrintProductionMultiplyQuantityInSubItens() {
        return Boolean.valueOf(getSetting("CONFIG_PRINT_PRODUCTION_MULTIPLY_IN_SUBITENS", "false"));
    }
    /**
     * Writes the key read by isPrintProductionMultiplyQuantityInSubItens.
     */
    public void serPrintProductionMultiplyQuantityInSubItens(Boolean b) {
        setSetting("CONFIG_PRINT_PRODUCTION_MULTIPLY_IN_SUBITENS", String.valueOf(b));
    }
    public Boolean isPrintClientMultiplyQuantityInSubItens() {
        return Boolean.valueOf(getSetting("CONFIG_PRINT_CLIENT_MULTIPLY_IN_SUBITENS", "false"));
    }
    /**
     * Writes the key read by isPrintClientMultiplyQuantityInSubItens.
     */
    public void serPrintClientMultiplyQuantityInSubItens(Boolean b) {
        setSetting("CONFIG_PRINT_CLIENT_MULTIPLY_IN_SUBITENS", String.valueOf(b));
    }
    public void setWorkshiftForceCloseAtHour(Boolean value) {
        setSetting("CONFIG_WORKSHIFT_FORCE_CLOSE_AT_HOUR", String.valueOf(value));
    }

    public Boolean isWorkshiftForceCloseAtHour() {
        return Boolean.valueOf(getSetting("CONFIG_WORKSHIFT_FORCE_CLOSE_AT_HOUR", "false"));
    }
    /**
     * Stored as given, but the getter parses it as an Integer, so a non-numeric value makes
     * getWorkshiftForceCloseAtHourValue throw.
     */
    public void setWorkshiftForceCloseAtHourValue(String value) {
        setSetting("CONFIG_WORKSHIFT_FORCE_CLOSE_AT_HOUR_VALUE", value );
    }

    public Integer getWorkshiftForceCloseAtHourValue() {
        // Defaults to 6 when the key is absent.
        return Integer.valueOf(getSetting("CONFIG_WORKSHIFT_FORCE_CLOSE_AT_HOUR_VALUE", "6"));
    }

    /**
     * Returns an empty string when absent; no setter for this key appears here.
     */
    public String getTefPdv() {
        return getSetting("CONFIG_TEF_PDV", "");
    }

    public void setConfigCustomerSearchOnlyInServer(Boolean value) {
        setSetting("CONFIG_CUSTOMER_SEARCH_ONLY_IN_SERVER", String.valueOf(value));
    }

    /**
     * Does not read the key written above. It builds a full Store through getStore, which can
     * throw, and returns false only for one fixed merchant id, true otherwise; getStore never
     * returns null, so the null check always passes.
     */
    public Boolean isConfigCustomerSearchOnlyInServer() {

        Store s = getStore();
        if(s != null && s.getMerchantId() == 114) return false;

        return true;
    }

    /**
     * Returns at once; a new single-thread executor created on each call does the work, so the
     * caller gets no result or error.
     */
    public void sendStoreSettingsToServer(){
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {

                try {

                    java.util.List<SettingDTO> dtos = new ArrayList<>();

                    for (Settings settings : SettingsController.this.settings.values()) {
                        // indexOf equal to 0 is a prefix test: "CONFIG_PRINT_CUT" is sent, while
                        // "NFCE_NUMBER" or "cash_desk" are not.
                        if(settings.getIdSetting().indexOf("CONFIG_")==0){
                            dtos.add(new SettingDTO(settings));
                        }
                    }

                    // A CommunicationException is only printed, and nothing is retried.
                    Pdv.getInstance().getWebClient().sendStoreSettings(dtos);
                } catch (CommunicationException e) {
                    e.printStackTrace();
                }


            }
        });
    }

    /**
     * Runs on a new single-thread executor and returns at once; the listener is how the caller
     * learns of success.
     */
    public void restoreConfigsFromServer(ActionClientListener<Void> actionClientListener) {

        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {

                try {
                    List<SettingDTO> storeSettings = Pdv.getInstance().getWebClient().getStoreSettings();

                    for (SettingDTO dto : storeSettings) {
                        // Only keys starting with CONFIG_ are applied; other keys from the server
                        // are ignored.
                        if(dto.getKey().indexOf("CONFIG_")==0){
                            System.out.println(" " + dto.getKey());
                            // Goes through setSetting, so each restored key is also queued for the
                            // save below.
                            setSetting(dto.getKey(), dto.getValue());
                        }
                    }

                    System.out.println("vai salvar as setings do server apos carregar");
                    try {
                        // A save failure is printed and does not stop the success callback.
                        save();
                    } catch (OperationException e) {
                        e.printStackTrace();
                    }

                    System.out.println(storeSettings);

                    // Reached only when the fetch succeeded; on a CommunicationException the
                    // listener is never called.
                    actionClientListener.onSucess("Configurações restauradas com sucesso!", null);
                } catch (CommunicationException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
