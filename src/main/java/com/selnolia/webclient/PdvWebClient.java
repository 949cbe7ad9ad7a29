/*
 * Wraps the application's HTTP calls to its remote services. Each public method builds a URL under
 * the base address fixed by the constructor (or under the separate NFCe XML or messaging address),
 * turns its DTO into JSON with a Gson from GsonFactory, and hands it to doGet, post, put or
 * doDownload, then parses the reply back into a DTO. Those four helpers all open the request
 * through openConnection, and most callers pass the headers built by getHeaders. Status 200
 * returns the body, 204 (and 201 for post and put) returns null, and other statuses become a
 * CommunicationException built by instantiateException; a 401 during a download instead shows a
 * dialog and ends the process. Every request opens and disconnects its own connection, so apart
 * from the logger the only state shared between calls is the three addresses.
 */
package com.selnolia.webclient;

import com.google.gson.JsonSyntaxException;
import com.selnolia.application.Pdv;
import com.selnolia.application.VersionDescriptor;
import com.selnolia.core.deliveryservices.DeliveryBudgetResponseDTO;
import com.selnolia.core.deliveryservices.DeliveryRequestDTO;
import com.selnolia.core.deliveryservices.DeliveryResponseDTO;
import com.selnolia.core.deliveryservices.LogisticSourceEnum;
import com.selnolia.core.exception.AuthenticateException;
import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.NoContenException;
import com.selnolia.core.loyalty.LoyaltyPointCustomer;
import com.selnolia.core.loyalty.LoyaltyPointRedeemValidadeResult;
import com.selnolia.core.loyalty.LoyaltyPromocodeValidadeResult;
import com.selnolia.core.order.OrderStatusEnum;
import com.selnolia.core.store.Store;
import com.selnolia.core.sync.dtos.AddressDTO;
import com.selnolia.core.sync.dtos.CashDeskDTO;
import com.selnolia.core.sync.dtos.CashDeskResultDTO;
import com.selnolia.core.sync.dtos.CatalogDTO;
import com.selnolia.core.sync.dtos.CustomerAnaliticsDTO;
import com.selnolia.core.sync.dtos.CustomerDTO;
import com.selnolia.core.sync.dtos.DeliveryCoverageDTO;
import com.selnolia.core.sync.dtos.ExpenseDTO;
import com.selnolia.core.sync.dtos.OrderDTO;
import com.selnolia.core.sync.dtos.OrderResultDTO;
import com.selnolia.core.sync.dtos.OrderReveivedDTO;
import com.selnolia.core.sync.dtos.PixPaymentCancelResponseDTO;
import com.selnolia.core.sync.dtos.PixPaymentCreateDTO;
import com.selnolia.core.sync.dtos.PixPaymentCreateResponseDTO;
import com.selnolia.core.sync.dtos.PixPaymentStatusResponseDTO;
import com.selnolia.core.sync.dtos.SettingDTO;
import com.selnolia.core.sync.dtos.StoreRegistersDTO;
import com.selnolia.core.sync.dtos.VoucherDTO;
import com.selnolia.core.sync.dtos.WorkShiftDTO;
import com.selnolia.core.sync.dtos.WorkShiftResultDTO;
import com.selnolia.core.systemproperties.SystemProperties;
import com.selnolia.core.user.User;
import com.selnolia.core.utils.GsonFactory;
import com.selnolia.core.utils.StringsUtil;
import com.selnolia.core.utils.files.PdvFiles;
import com.selnolia.core.utils.io.InOutUtil;
import com.selnolia.core.whats.WhatsChat;
import com.selnolia.core.whats.WhatsSendMessageDTO;
import com.selnolia.core.whats.WhatsTokenDTO;
import com.selnolia.integrations.tomticket.TomTicketTokenDTO;
import com.selnolia.nfce4.dto.AuthorizeNFCeDTO;
import com.selnolia.nfce4.dto.CancelNFCeDTO;
import com.selnolia.nfce4.dto.NFCeXmlDTO;
import com.selnolia.nfce4.dto.ResponseNFCeDTO;
import com.selnolia.nfce4.dto.StoreNFCeCertificateDTO;
import com.selnolia.nfce4.dto.StoreNFCeDTO;
import com.selnolia.view2.components.JOExceptionDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The target addresses are read from the mode flags only when the constructor runs, so a mode
 * change made later affects only clients created afterwards.
 */
public class PdvWebClient {

    private Logger log = Logger.getLogger(PdvWebClient.class.getName());
    
    /**
     * Patterns handed to GsonFactory.createGson for most DTOs; the trailing X is the ISO 8601
     * offset letter, which renders a zero offset as Z.
     */
    private static String UTC_TIMESTAMP_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSX";
    private static String UTC_DATE_FORMAT = "yyyy-MM-dd";
    private static String UTC_TIME_FORMAT = "HH:mm:ss";
    /**
     * Base addresses picked by the constructor; relative endpoints such as store/infos are
     * appended directly, so each base must end with a slash.
     */
    public static final String PRODUCTION = "https://api.pos-backend.example/v1/";
    public static final String HOMOLOG = "http://203.0.113.10:9002/v1/";
    public static final String LOCAL = "http://127.0.0.1:3000/api-pdv/v1/";
    
    /**
     * Separate addresses used by uploadNFCeXML and the Whats methods instead of baseAddress; they
     * change only in local mode.
     */
    public static final String NFCE_XML_URL = "http://203.0.113.20:4004/api-nfe/xml";
    public static final String WHATS_URL = "https://messaging.pos-backend.example";
    public static final String LOCAL_NFCE_XML_URL = "http://127.0.0.1:3000/api-nfe/xml";
    public static final String LOCAL_WHATS_URL = "http://127.0.0.1:3000/api-whats";
    
    public static final int GET_ORDER_TIME = 1440;
    /**
     * Start on the production values; the constructor may replace them.
     */
    private String baseAddress = PRODUCTION;
    private String nfceXmlUrl = NFCE_XML_URL;
    private String whatsUrl = WHATS_URL;

    
    public PdvWebClient() {
        // Homolog mode swaps only the main API address; the NFCe XML and messaging addresses keep
        // their production values.
        if (Pdv.getInstance().isHomoloMode()) {
            baseAddress = HOMOLOG;
            log.info("HOMOLOG MODE URL: " + baseAddress);
        }
        
        // Checked after homolog mode, so when both flags are set local mode wins and all three
        // addresses point to the local host.
        if (Pdv.getInstance().isLocalMode()) {
            baseAddress = LOCAL;
            nfceXmlUrl = LOCAL_NFCE_XML_URL;
            whatsUrl = LOCAL_WHATS_URL;
            log.info("LOCAL MODE URL: " + baseAddress);
        }
    }


    /**
     * Builds a fresh map on every call so callers such as downloadVersion can add their own
     * entries without affecting other requests. The userid header is added only while a user is
     * logged in; otherwise the request carries just the device token and the application version.
     */
    private Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("x-pdv-token", Pdv.getInstance().getPropertiesController().getUUID());
        headers.put("x-version", VersionDescriptor.getFullApplicationVersion());
        
        User user = Pdv.getInstance().getLoginController().getLoggedUser();
        if (user != null) {
            headers.put("userid", String.valueOf(user.getId()));
        }
        
        return headers;
    } 
    
    public Store getStoreData() throws CommunicationException {
        String result = doGet( baseAddress + "store/infos", getHeaders());
        
        // doGet returns null only on 204, so an empty answer from store/infos is reported as a
        // missing store instead of returning a null Store.
        if (result == null) {
            throw new CommunicationException("Loja não encontrada");
        }
        return GsonFactory.createGson().fromJson( result, Store.class);
    }

    /**
     * Passes null headers, so openConnection sets only the JSON content type; no device token,
     * version or user id is sent. This differs from reAuthenticate, which sends the current
     * headers along with the token.
     */
    public SystemProperties authenticate(String localIp, String macAddress, String storeToken) throws CommunicationException {
        Map<String, String> body = new HashMap<>();
        body.put("token", storeToken);
        body.put("ip", localIp);
        body.put("macAddress", macAddress);

        // The reply is parsed into SystemProperties as-is; a 201 or 204 leaves post with a null
        // body to parse.
        String result = post( baseAddress + "store/authenticate",  GsonFactory.createGson().toJson(body), null);        
        return GsonFactory.createGson().fromJson( result, SystemProperties.class);
    }
    
    public SystemProperties reAuthenticate(String token) throws CommunicationException {
        Map<String, String> body = new HashMap<>();
        body.put("token", token);

        String result = post( baseAddress + "store/reauthenticate",  GsonFactory.createGson().toJson(body), getHeaders());
        return GsonFactory.createGson().fromJson( result, SystemProperties.class);
    }    
    
    /**
     * Re-authenticates with the token held in the locally stored properties by delegating to
     * reAuthenticate(String).
     */
    public SystemProperties reAuthenticate() throws CommunicationException {
        return reAuthenticate(Pdv.getInstance().getPropertiesController().getProperties().getToken());
    }
    
    public List<User> downloadUsers() throws CommunicationException {
        String result = doGet( baseAddress + "store/users", getHeaders());
        // Arrays.asList gives a fixed-size list backed by the parsed array, so callers cannot add
        // or remove users from it.
        return Arrays.asList(GsonFactory.createGson().fromJson(result, User[].class));
    }
     
    
    /**
     * imageName is used as the complete request URL rather than as a path under baseAddress, and
     * the empty map means no authentication headers are sent.
     */
    public boolean downloadImage(String imageName, File destFile) throws Exception {
        return doDownload(imageName, destFile, new HashMap<String, String>()); 
    }
    
    public StoreRegistersDTO getStoreRegisters(int publishedVersion) throws Exception {
        // publishedVersion becomes the last path segment; for example, 12 requests
        // store/registers/12.
        String result = doGet( baseAddress + "store/registers/"+publishedVersion, getHeaders());
        return GsonFactory.createGson().fromJson(result, StoreRegistersDTO.class);
    }
    
    public StoreNFCeDTO getStoreRegisters2() throws Exception {
        String result = doGet( baseAddress + "store/registers2", getHeaders());
        System.out.println (" registers2 " + result);
        
        return GsonFactory.createGson().fromJson(result, StoreNFCeDTO.class);
    }
    
    public StoreNFCeCertificateDTO getStoreNFCeCertificate() throws Exception {
        String result = doGet( baseAddress + "store/certificate", getHeaders());
        // Prints only whether the certificate arrived, never its content.
        System.out.println (" certificate " + (result != null ? "recebido" : null));
        return GsonFactory.createGson().fromJson(result, StoreNFCeCertificateDTO.class);
    }
    
    /**
     * Overwrites the customer CSV file with the response body. The boolean from doDownload is not
     * checked, because the always mode either returns true or throws.
     */
    public void downloadCustomerCSV() throws Exception {
        Map<String, String> headers = getHeaders();
        doDownload(baseAddress + "store/customers", PdvFiles.getCustomerCSVFile(), headers);        
    }    
    
    /** false when the package in destFile is not older than the served one (304) */
    public boolean downloadVersion(File destFile) throws Exception {
        Map<String, String> headers = getHeaders();
        // The conditional header is sent only when a previous package exists. It is the file's
        // modification time, formatted as an RFC 1123 date in UTC; with no file the request is
        // unconditional and the full package is written.
        if (destFile.exists()) {
            headers.put("If-Modified-Since", DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(destFile.lastModified()).atZone(ZoneOffset.UTC)));
        }
        // In ifmodified mode a 304 makes doDownload return false before destFile is opened, so the
        // existing package stays untouched.
        return doDownload(baseAddress + "store/version", destFile, headers, "ifmodified");
    }
    
    public CatalogDTO getCatalog(int publishedVersion) throws CommunicationException {
        String result = doGet( baseAddress + "catalog/"+publishedVersion, getHeaders());
        return GsonFactory.createGson().fromJson(result, CatalogDTO.class);
    }
    
    public List<OrderDTO> downloadPendingOrders() throws CommunicationException {
        log.info("downloadPendingOrders() ");
        String url = baseAddress + "orders/pending";        
        String result = doGet(url, getHeaders());
        // A 204 means there are no pending orders, and it yields an empty list rather than null.
        if (result == null) {
            return new ArrayList<>();
        }
        
        // A malformed body is logged with its raw text and yields an empty list, so that poll
        // delivers no orders at all; transport failures still propagate as CommunicationException.
        // A successful parse returns a fixed-size list, while both fallbacks return a mutable
        // ArrayList.
        try{
            return Arrays.asList(GsonFactory.createGson(UTC_TIMESTAMP_FORMAT, UTC_DATE_FORMAT, UTC_TIME_FORMAT).fromJson(result, OrderDTO[].class));    
        }catch(JsonSyntaxException e){
            log.error(e);
            log.error(e.getCause());
            log.info("ERRO ao desserializar o JSON de Pedidos: "+ result);
        }        
        return new ArrayList<>();
    }
    
    /**
     * Reports a status change for the order identified by uuid with a PUT. The server's reply is
     * only printed and nothing is returned, so only an exception signals failure.
     */
    public void sendOrderStatus(String uuid, OrderStatusEnum status, int workShiftCount, int workShiftId, Date competenceDate) throws CommunicationException {
        log.info("sendOrderStatus() "+ uuid+" status: "+status +" wokshiftCount: "+workShiftCount+" workShiftId: "+workShiftId +" competenceDate: "+competenceDate);
        String url = baseAddress+"orders/"+uuid+"/received";
        
        OrderReveivedDTO dto = new OrderReveivedDTO();
        // The enum is sent through getValue() rather than its name.
        dto.setStatus(status.getValue());
        dto.setWorkShiftCount(workShiftCount);
        dto.setWorkShiftId(workShiftId);
        dto.setCompetenceDate(competenceDate);
        
        String json =  GsonFactory.createGson(UTC_TIMESTAMP_FORMAT, UTC_DATE_FORMAT, UTC_TIME_FORMAT).toJson(dto);
        String result = put(url,json, getHeaders());
        System.out.println("rsult: "+result);
    }   
    
    public ResponseNFCeDTO uploadNFCeXML(NFCeXmlDTO dto) throws CommunicationException {
        String url = nfceXmlUrl;
        log.info(">>>>> sendNFCeXML() "+ url);
        
        // Goes to nfceXmlUrl rather than baseAddress, with a 5000 ms read timeout.
        String result = post(url, GsonFactory.createGson(UTC_TIMESTAMP_FORMAT, UTC_DATE_FORMAT, UTC_TIME_FORMAT).toJson(dto), getHeaders(), 5000);
        // A 201 or 204 leaves no body, so "{}" is parsed instead and the caller gets an empty
        // ResponseNFCeDTO rather than null; status is then set to 1 on whatever was parsed.
        ResponseNFCeDTO r = GsonFactory.createGson().fromJson(result != null ? result : "{}", ResponseNFCeDTO.class);
        r.setStatus(1);
        return r;
    }
    
    public ResponseNFCeDTO authorizeNFCe(AuthorizeNFCeDTO dto) throws CommunicationException {
        String url = baseAddress + "nfce/api-nfe/nfce";
        log.info(">>>>> authorizeNFCe() "+ url);
        // Times the round trip so the log line below shows the elapsed milliseconds next to the
        // raw answer.
        long time = System.currentTimeMillis();
        String result = post(url, GsonFactory.createGson(UTC_TIMESTAMP_FORMAT, UTC_DATE_FORMAT, UTC_TIME_FORMAT).toJson(dto), getHeaders(), 5000);
        log.info(">>>>> RESULT NFE Server em "+ (System.currentTimeMillis() - time) + " ms  RESULT " +result);
        return GsonFactory.createGson().fromJson(result, ResponseNFCeDTO.class);
    }  
    
    public ResponseNFCeDTO cancelNFCe(CancelNFCeDTO dto) throws CommunicationException {
        String url = baseAddress + "nfce/api-nfe/cancel";
        log.info(">>>>> cancelNFCe() "+ url);
        
        String result = post(url, GsonFactory.createGson(UTC_TIMESTAMP_FORMAT, UTC_DATE_FORMAT, UTC_TIME_FORMAT).toJson(dto), getHeaders(), 5000);
        
        log.info(">>>>> RESULT:  "+ result);
        
        return null;
    }     
    
    public OrderResultDTO sendOrder(OrderDTO dto) throws CommunicationException {
        String url = baseAddress+"orders";
        // sendOrder, sendOrderFull and sendOrderHeader differ only in their endpoint (orders,
        // orders/full, orders/header). Each writes dates with the UTC patterns but reads the reply
        // with the default Gson.
        String result = post(url, GsonFactory.createGson(UTC_TIMESTAMP_FORMAT, UTC_DATE_FORMAT, UTC_TIME_FORMAT).toJson(dto), getHeaders());
        return GsonFactory.createGson().fromJson(result, OrderResultDTO.class);
    }    
    
    public OrderResultDTO sendOrderFull(OrderDTO dto) throws CommunicationException {
        String url = baseAddress+"orders/full";
        String result = post(url, GsonFactory.createGson(UTC_TIMESTAMP_FORMAT, UTC_DATE_FORMAT, UTC_TIME_FORMAT).toJson(dto), getHeaders());
        return GsonFactory.createGson().fromJson(result, OrderResultDTO.class);
    }    
    
    public OrderResultDTO sendOrderHeader(OrderDTO dto) throws CommunicationException {
        String url = baseAddress+"orders/header";
        String result = post(url, GsonFactory.createGson(UTC_TIMESTAMP_FORMAT, UTC_DATE_FORMAT, UTC_TIME_FORMAT).toJson(dto), getHeaders());
        return GsonFactory.createGson().fromJson(result, OrderResultDTO.class);
    }    
    
    public WorkShiftResultDTO sendWorkShift(WorkShiftDTO dto) throws CommunicationException {
        String url = baseAddress+"workshifts";
        // Work shifts and cash desks follow the same pattern: post the DTO as JSON, then parse the
        // result DTO with the default Gson.
        String result = post(url, GsonFactory.createGson(UTC_TIMESTAMP_FORMAT, UTC_DATE_FORMAT, UTC_TIME_FORMAT).toJson(dto), getHeaders());
        return GsonFactory.createGson().fromJson(result, WorkShiftResultDTO.class);
    }    
    
    public CashDeskResultDTO sendCashDesk(CashDeskDTO dto) throws CommunicationException {
        String url = baseAddress+"cashDesks";
        String result = post(url, GsonFactory.createGson(UTC_TIMESTAMP_FORMAT, UTC_DATE_FORMAT, UTC_TIME_FORMAT).toJson(dto), getHeaders());        
        return GsonFactory.createGson().fromJson(result, CashDeskResultDTO.class);
    }  
    
    public Boolean sendStoreDeliveryForecast(int timeInMinutes) throws CommunicationException {
        String url = baseAddress+"store/deliveryforecast";
        Map<String, Integer> map = new HashMap<>();
        // The forecast is sent as a one-entry JSON object; for example, 45 becomes
        // {"deliveryForecast":45}.
        map.put("deliveryForecast", timeInMinutes);
        
        String result = post(url, GsonFactory.createGson(UTC_TIMESTAMP_FORMAT, UTC_DATE_FORMAT, UTC_TIME_FORMAT).toJson(map), getHeaders());        
        return GsonFactory.createGson().fromJson(result, Boolean.class);
    }
    
    public Boolean sendStoreStatusOnline(int status, boolean enableAutoOpenClose) throws CommunicationException {
        String url = baseAddress+"store/statusonline";
        Map<String, Integer> map = new HashMap<>();
        map.put("status", status);
        // The map holds Integers, so the flag is sent as 1 or 0. For example, status 1 with auto
        // open and close enabled posts status 1 and enableAutoOpenClose 1, with HashMap deciding
        // the key order.
        map.put("enableAutoOpenClose", enableAutoOpenClose ? 1 :0);        
        
        String result = post(url, GsonFactory.createGson(UTC_TIMESTAMP_FORMAT, UTC_DATE_FORMAT, UTC_TIME_FORMAT).toJson(map), getHeaders());        
        return GsonFactory.createGson().fromJson(result, Boolean.class);
    }   
    

    public CustomerAnaliticsDTO downloadAnalitics(String customerUuid) throws CommunicationException {
        // customerUuid is inserted into the path as given, with no encoding.
        String url = baseAddress+"customers/"+customerUuid+"/analitics"; 
        String result = doGet(url, getHeaders());
        return GsonFactory.createGson(UTC_TIMESTAMP_FORMAT, UTC_DATE_FORMAT, UTC_TIME_FORMAT).fromJson(result, CustomerAnaliticsDTO.class);
    }
    
    
    public List<OrderDTO> downloadLastOrders(String customerUuid) throws CommunicationException {
        String url = baseAddress+"customers/"+customerUuid+"/lastOrders"; 
        String result = doGet(url, getHeaders());
        return Arrays.asList( GsonFactory.createGson(UTC_TIMESTAMP_FORMAT, UTC_DATE_FORMAT, UTC_TIME_FORMAT).fromJson(result, OrderDTO[].class));
    }

    /**
     * Overload for the always mode, which writes the body on every 200 and so never returns false.
     */
    public boolean doDownload(String pathGet, File destFile, Map<String, String> headers) throws Exception {
        return doDownload (pathGet, destFile, headers, "always"); 
    }

    public List<CustomerDTO> listCustomerByTextSearch(String textSearch, int limit) throws CommunicationException {
        // Only textSearch goes through StringsUtil.encodeQuery; limit is appended as a number, so
        // a limit of 20 ends the URL with &limit=20.
        String url = baseAddress+"customers/find?textSearch="+ StringsUtil.encodeQuery(textSearch)+"&limit="+limit; 
        String result = doGet(url, getHeaders());
        return Arrays.asList( GsonFactory.createGson(UTC_TIMESTAMP_FORMAT, UTC_DATE_FORMAT, UTC_TIME_FORMAT).fromJson(result, CustomerDTO[].class));
    }

    public List<VoucherDTO> listVouchers(String status, int storeId) throws CommunicationException {
        log.info("listVouchers status: "+status);
        String url = baseAddress+"vouchers?storeId="+storeId;

        // status is optional. For store 7, a null status gives vouchers?storeId=7, and status "A"
        // gives vouchers?storeId=7&status=A.
        if (status!=null) {
            url += "&status="+status;
        }
        
        String result = doGet(url, getHeaders());
        System.out.println("RESULT: "+result);
        return Arrays.asList( GsonFactory.createGson(UTC_TIMESTAMP_FORMAT, UTC_DATE_FORMAT, UTC_TIME_FORMAT).fromJson(result, VoucherDTO[].class));
    } 
    
    public boolean confirmVoucher(VoucherDTO voucher) throws CommunicationException {
        // The whole voucher is sent as the body of the PUT to its status endpoint.
        String url = baseAddress+"vouchers/"+voucher.getId()+"/status";
        String result = put(url, GsonFactory.createGson(UTC_TIMESTAMP_FORMAT, UTC_DATE_FORMAT, UTC_TIME_FORMAT).toJson(voucher), getHeaders());        
        // put returns a body only on status 200, so a 201 or 204 acknowledgement reports false
        // here, and any other status throws before this check.
        if (result!=null) {
            return true;
        }
        return false;
    }    
    
    public List<ExpenseDTO> listExpenses(int storeId) throws CommunicationException {
        log.info("listExpenses  ");
        String url = baseAddress+"expenses?storeId="+storeId;
        String result = doGet(url, getHeaders());
        System.out.println("RESULT: "+result);
        return Arrays.asList( GsonFactory.createGson(UTC_DATE_FORMAT, UTC_DATE_FORMAT, UTC_DATE_FORMAT).fromJson(result, ExpenseDTO[].class));
    }   
    
    
    public boolean confirmExpense(ExpenseDTO dto) throws CommunicationException {
        log.info("confirmExpense: "+dto);
        String url = baseAddress+"expenses";
        String result = post(url, GsonFactory.createGson(UTC_TIMESTAMP_FORMAT, UTC_DATE_FORMAT, UTC_TIME_FORMAT).toJson(dto), getHeaders());        
        // Same result rule as confirmVoucher: true only for a 200 with a body, false for 201 or
        // 204.
        if (result!=null) {
            return true;
        }
        return false;
    }    
    
    public LoyaltyPointCustomer getLoyaltyPoints(String customerUuid) throws CommunicationException {
        log.info("PdvWebClient.getLoyaltyPoints()");
        String url = baseAddress+"customers/"+customerUuid+"/loyaltyPoints"; 
        String result = doGet(url, getHeaders());
        log.info("result " +result);
        return GsonFactory.createGson(UTC_TIMESTAMP_FORMAT, UTC_DATE_FORMAT, UTC_TIME_FORMAT).fromJson(result, LoyaltyPointCustomer.class);
    }    
    
    public LoyaltyPointRedeemValidadeResult loyaltyPointsValidadeRedeem(String customerUuid, int redeemOptionId) throws CommunicationException {
        log.info("loyaltyPointsValidadeRedeem "+ redeemOptionId);
        // The redeem option travels as a query parameter on a GET; the customer goes in the path.
        String url = baseAddress+"customers/"+customerUuid+"/loyalty/validadeRedeem"+"?redeemOptionId="+redeemOptionId; 
        String result = doGet(url, getHeaders());
        return GsonFactory.createGson(UTC_TIMESTAMP_FORMAT, UTC_DATE_FORMAT, UTC_TIME_FORMAT).fromJson(result, LoyaltyPointRedeemValidadeResult.class);
    } 
    
    public LoyaltyPromocodeValidadeResult loyaltyPromocodeValidateRedeem(String promocode, String customerUuid, int orderValue) throws CommunicationException {
        log.info("loyaltyPromocodeValidateRedeem promocode:"+promocode+ " customeruuid: "+customerUuid);
        String url = baseAddress+"loyalty/promocode/"+promocode+"/validate"; 
        // The customer is optional. With customerUuid null and orderValue 1500 the URL ends with
        // validate?orderValue=1500; otherwise customeruuid comes before orderValue.
        if (customerUuid!=null) {
            url+="?customeruuid="+customerUuid+"&orderValue="+orderValue;
        }else {
            url+="?orderValue="+orderValue;
        }
       
        
        String result = doGet(url, getHeaders());
        return GsonFactory.createGson(UTC_TIMESTAMP_FORMAT, UTC_DATE_FORMAT, UTC_TIME_FORMAT).fromJson(result, LoyaltyPromocodeValidadeResult.class);
    }    
    
    public AddressDTO getAddressByZip(String zip) throws CommunicationException {
        String url = baseAddress+"deliveryarea/address/"+zip; 
        // Address lookups use a 10000 ms read timeout instead of the default 20000.
        String result = doGet(url, getHeaders(), 10000);        
        System.out.println("PdvWebClient.getAddressByZip() result: "+result );
        return GsonFactory.createGson(UTC_TIMESTAMP_FORMAT, UTC_DATE_FORMAT, UTC_TIME_FORMAT).fromJson(result, AddressDTO.class);
    }    
     
    public List<OrderDTO> listOrderScheduled() throws CommunicationException {
        log.info("listOrderScheduled  ");
        String url = baseAddress+"orders/scheduled"; 
        // Uses a 5000 ms read timeout. Unlike downloadPendingOrders, a 204 reply is not turned
        // into an empty list.
        String result = doGet(url, getHeaders(), 5000);
        return Arrays.asList( GsonFactory.createGson(UTC_TIMESTAMP_FORMAT, UTC_DATE_FORMAT, UTC_TIME_FORMAT).fromJson(result, OrderDTO[].class));
    }
    
    public DeliveryCoverageDTO validadeCoverage(String zip, String number) throws CommunicationException {
        // Only spaces in the house number are escaped, so "12 A" becomes 12%20A. number must not
        // be null, and zip is used as given.
        String url = baseAddress+"deliveryarea/coverage/zip/"+zip+"/number/"+number.replaceAll(" ", "%20"); 
        String result = doGet(url, getHeaders(), 10000);
        System.out.println("PdvWebClient.validadeCoverage()  "+url);
        System.out.println("PdvWebClient.validadeCoverage() result: "+result);
        return GsonFactory.createGson(UTC_TIMESTAMP_FORMAT, UTC_DATE_FORMAT, UTC_TIME_FORMAT).fromJson(result, DeliveryCoverageDTO.class);
    }    
    
    public List<AddressDTO> getAddressByStreetSearch(int cityId, String textSearch) throws CommunicationException {
        // textSearch is encoded with StringsUtil.encodeQuery, while cityId is appended directly.
        String url = baseAddress+"/deliveryarea/search/address?cityId="+cityId+"&textSearch="+StringsUtil.encodeQuery(textSearch); 
        String result = doGet(url, getHeaders(), 10000);
        System.out.println("PdvWebClient.getAddressByZip() result: "+result );
        return Arrays.asList(GsonFactory.createGson(UTC_TIMESTAMP_FORMAT, UTC_DATE_FORMAT, UTC_TIME_FORMAT).fromJson(result, AddressDTO[].class));
    }  
    
    public boolean sendOrderScheduledAdvance(String uuid) throws CommunicationException {
        log.info("sendOrderScheduledManufacture() "+ uuid);
        String url = baseAddress+"orders/"+uuid+"/scheduled/advance";
        // The advance and cancel requests send an empty OrderReveivedDTO as the PUT body. The
        // reply is only printed, and true is returned whenever put does not throw.
        String json =  GsonFactory.createGson(UTC_TIMESTAMP_FORMAT, UTC_DATE_FORMAT, UTC_TIME_FORMAT).toJson(new OrderReveivedDTO());
        String result = put(url,json, getHeaders());
        System.out.println("result: "+result);
        return true;
    }   

    public boolean sendOrderScheduledCancel(String uuid) throws CommunicationException {
        log.info("sendOrderScheduledCancel() "+ uuid);
        String url = baseAddress+"orders/"+uuid+"/scheduled/cancel";
        String json =  GsonFactory.createGson(UTC_TIMESTAMP_FORMAT, UTC_DATE_FORMAT, UTC_TIME_FORMAT).toJson(new OrderReveivedDTO());
        String result = put(url,json, getHeaders());
        System.out.println("result: "+result);
        return true;
    }    
    
    public boolean sendStoreSettings(List<SettingDTO> settings) throws CommunicationException {
        log.info("sendStoreSettings() "+ settings);
        String url = baseAddress+"store/settings";
        // The settings list is sent as one JSON array; true means only that no exception occurred.
        String json =  GsonFactory.createGson(UTC_TIMESTAMP_FORMAT, UTC_DATE_FORMAT, UTC_TIME_FORMAT).toJson(settings);
        String result = post(url,json, getHeaders());
        log.info("result do envio de configs: "+result);
        return true;
    }     

    public List<SettingDTO> getStoreSettings() throws CommunicationException {
        log.info("getStoreSettings() ");
        String url = baseAddress+"store/settings";
        // 10000 ms read timeout for reading settings back.
        String result = doGet(url, getHeaders(), 10000);
        log.info("result do GET de configs: "+result);
        return Arrays.asList(GsonFactory.createGson(UTC_TIMESTAMP_FORMAT, UTC_DATE_FORMAT, UTC_TIME_FORMAT).fromJson(result, SettingDTO[].class));
    }
    
    
    public PixPaymentCreateResponseDTO createPixPayment(String cpfCnpj, int value) throws CommunicationException {
        log.info("createPixPayment() "+ value);
        String url = baseAddress+"payment/pix";
        
        PixPaymentCreateDTO pixPaymentDTO = new PixPaymentCreateDTO();
        pixPaymentDTO.setValue(value);
        pixPaymentDTO.setCpfCnpj(cpfCnpj);
                
        // The payment request carries only the document number and the int value, passed through
        // unchanged.
        String json =  GsonFactory.createGson(UTC_TIMESTAMP_FORMAT, UTC_DATE_FORMAT, UTC_TIME_FORMAT).toJson(pixPaymentDTO);
        String result = post(url,json, getHeaders());
        System.out.println("result: "+result);
        return GsonFactory.createGson(UTC_TIMESTAMP_FORMAT, UTC_DATE_FORMAT, UTC_TIME_FORMAT).fromJson(result, PixPaymentCreateResponseDTO.class);
    }
    
    public PixPaymentStatusResponseDTO getPixPaymentStatus(String paymentId) throws CommunicationException {
        log.info("getPixPaymentStatus() "+ paymentId);
        String url = baseAddress+"payment/pix/"+paymentId+"/status";
        // Read timeout of 1200000 ms (20 minutes), so the calling thread can block that long
        // waiting for the status answer.
        String result = doGet(url, getHeaders(), 1200000);
        System.out.println("result: "+result);
        return GsonFactory.createGson(UTC_TIMESTAMP_FORMAT, UTC_DATE_FORMAT, UTC_TIME_FORMAT).fromJson(result, PixPaymentStatusResponseDTO.class);
    }

    public PixPaymentCancelResponseDTO cancelPixPayment(String paymentId) throws CommunicationException {
        log.info("cancelPixPayment() "+ paymentId);
        String url = baseAddress+"payment/pix/"+paymentId+"/cancel";
        // The cancel is a PUT with an empty string. Unlike null, an empty string still opens the
        // output stream and sends a zero-length body.
        String result = put(url, "", getHeaders());
        System.out.println("result: "+result);
        return GsonFactory.createGson(UTC_TIMESTAMP_FORMAT, UTC_DATE_FORMAT, UTC_TIME_FORMAT).fromJson(result, PixPaymentCancelResponseDTO.class);
    }    

    public WhatsTokenDTO getWhatsToken() throws CommunicationException {
        log.info("getTokenWhats() ");
        String url = baseAddress+"/auth/tokenwhats";
        String result = doGet(url, getHeaders());
        // Prints only whether the token arrived, never the token itself.
        System.out.println("result: "+(result != null ? "recebido" : null));
        return GsonFactory.createGson(UTC_TIMESTAMP_FORMAT, UTC_DATE_FORMAT, UTC_TIME_FORMAT).fromJson(result, WhatsTokenDTO.class);
    }      

    public List<WhatsChat> listWhatsChats(String token) throws CommunicationException {
        log.info("getWhatsChats() ");
        String url = whatsUrl + "/messages";
        
        Map<String, String> headers = new HashMap<>();
        // The given token is the only header, so none of the getHeaders values (device token,
        // version, user id) reach the messaging address.
        headers.put("x-access-token", token);
        
        String result = doGet(url, headers);
        System.out.println("result: "+result);
        return Arrays.asList(GsonFactory.createGson(UTC_TIMESTAMP_FORMAT, UTC_DATE_FORMAT, UTC_TIME_FORMAT).fromJson(result, WhatsChat[].class));
    }  
    
    public WhatsChat listWhatsChatMessages(String token, String phone) throws CommunicationException {
        log.info("getWhatsChats() ");
        // phone is placed in the path as given, and the answer is parsed as a single WhatsChat.
        String url = whatsUrl + "/messages/"+phone;
        
        Map<String, String> headers = new HashMap<>();
        headers.put("x-access-token", token);        
                
        String result = doGet(url, headers);
        System.out.println("result: "+result);
        return GsonFactory.createGson(UTC_TIMESTAMP_FORMAT, UTC_DATE_FORMAT, UTC_TIME_FORMAT).fromJson(result, WhatsChat.class);
    }    
    
    public Boolean sendWhatsMessage(String token, WhatsSendMessageDTO dto) throws CommunicationException {
        log.info("sendWhatsMessage  "+ dto);
        String url = whatsUrl + "/messages";
        
        Map<String, String> headers = new HashMap<>();
        headers.put("x-access-token", token);        
        
        String json = GsonFactory.createGson(UTC_TIMESTAMP_FORMAT, UTC_DATE_FORMAT, UTC_TIME_FORMAT).toJson(dto);                
        // Returns true whenever post does not throw; the reply body is only printed.
        String result = post(url, json, headers);
        System.out.println(">>>>> POST result: "+result);
        return true;
    }   
    
    public Boolean sendWhatsMessageFinish(String token, String phone) throws CommunicationException {
        String url = whatsUrl + "/messages/"+phone+"/finish";
        log.info("sendWhatsMessageFinish url "+ url);
        
        Map<String, String> headers = new HashMap<>();
        headers.put("x-access-token", token);        
        
        // The finish request carries an empty body; only the phone in the path identifies the
        // chat.
        String json = "";                
        String result = post(url, json, headers);
        System.out.println(">>>>> POST result: "+result);
        return true;
    }  
    
    public TomTicketTokenDTO getTomTicketToken() throws CommunicationException {
        log.info("getTomTicketToken() ");
        String url = baseAddress+"/auth/tokentomticket";
        String result = doGet(url, getHeaders());
        // Like getWhatsToken, this logs only whether a body was received.
        System.out.println("result: "+(result != null ? "recebido" : null));
        return GsonFactory.createGson(UTC_TIMESTAMP_FORMAT, UTC_DATE_FORMAT, UTC_TIME_FORMAT).fromJson(result, TomTicketTokenDTO.class);        
    }

    public Boolean sendStoreOpenPing() throws CommunicationException {
        System.out.println("PdvWebClient.sendStoreOpenPing() ");
        String url = baseAddress+"/store/ping";
        // Any status of 200, 201 or 204 counts as success, and the reply is discarded.
        post(url, "", getHeaders());
        return true;        
    }

    public DeliveryBudgetResponseDTO getDeliveryBudget(int storeId, int orderId, LogisticSourceEnum logistic) throws CommunicationException {
        log.info("getDeliveryBudget() ");
        // storeId and orderId are path segments; the URL and the raw reply are printed before
        // parsing.
        String url = baseAddress+"ifood/availabilities/storeId/"+storeId+"/orderId/"+orderId;
        System.out.println("PdvWebClient.getDeliveryBudget() "+url);
        String result = doGet(url, getHeaders());
        System.out.println("result: "+result);
        return GsonFactory.createGson(UTC_TIMESTAMP_FORMAT, UTC_DATE_FORMAT, UTC_TIME_FORMAT).fromJson(result, DeliveryBudgetResponseDTO.class);        
    }

    public DeliveryResponseDTO confirmDeliveryBudget(DeliveryRequestDTO dto, int orderId) throws CommunicationException {
        log.info("getDeliveryBudget() ");
        String url = baseAddress+"ifood/order/"+orderId;
        System.out.println("confirmDeliveryBudget "+ url);
        // Posts the delivery request for orderId and parses the reply; a 201 or 204 leaves post
        // with a null body to parse.
        String json = GsonFactory.createGson(UTC_TIMESTAMP_FORMAT, UTC_DATE_FORMAT, UTC_TIME_FORMAT).toJson(dto);
        String result = post(url, json, getHeaders());
        System.out.println("result: "+result);
        return GsonFactory.createGson(UTC_TIMESTAMP_FORMAT, UTC_DATE_FORMAT, UTC_TIME_FORMAT).fromJson(result, DeliveryResponseDTO.class);

    }

    /*
    Com downloadOnly "ifmodified", retorna false quando o servidor responde 304 (arquivo não modificado)
     */
    public boolean doDownload(String pathGet, File destFile, Map<String, String> headers, String downloadOnly) throws Exception {
        log.info("doDownload "+pathGet+" headers: "+(headers != null ? headers.keySet() : null));
        // Downloads always use a 40000 ms read timeout, whatever the caller.
        HttpURLConnection connection = openConnection(pathGet, "GET", headers, 40000); 
        try {
            int status = connection.getResponseCode();
            
            // For downloads a 204 is treated as an error rather than an empty result, unlike in
            // doGet, because there is nothing to write.
            if (status == 204){
                throw new NoContenException("Return NO content from url: "+pathGet);
            } else if (downloadOnly.equalsIgnoreCase("ifmodified") && status == 304){ 
                return false;
            } else if (status != 200) {                
                // A 401 shows the server's error text in a dialog and ends the process through
                // createAutenticateError, so the exception below is built only for other statuses
                // or if reading the error body fails.
                if (status == 401) {
                    InputStream stream = connection.getErrorStream();
                    createAutenticateError(stream);
                }
                
                throw instantiateException(status, connection);
            }
            
            try (InputStream stream = connection.getInputStream()) {

                // The file is opened only after a 200, so failed and 304 requests leave any
                // existing destFile as it was; from here on the file is truncated and rewritten.
                FileOutputStream fos = new FileOutputStream(destFile);
                byte[] buffer = new byte[4096]; 
                int n = 0;
                // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
                while ( -1 != (n = stream.read(buffer)) ) {
                    fos.write(buffer, 0, n);
                }
                fos.close();
                stream.close();                
            }
            return true;  
        } catch (CommunicationException e) {
            throw e;
        }catch (Exception e) {
            throw new CommunicationException("Falha na comunicação com o servidor remoto", e);
        } finally {
            // Runs on every path, including the early 304 return.
            connection.disconnect();
        }       
    }     
    
    private String doGet(String path, Map<String, String> headers) throws CommunicationException {
        // Default read timeout of 20000 ms for GETs.
        return doGet(path, headers, 20000);
    }
    
    private String doGet(String path, Map<String, String> headers, int timeout) throws CommunicationException {        
        // Logs only the header names, so token values stay out of the log.
        log.info("doGet "+path+" headers: "+(headers != null ? headers.keySet() : null));
        HttpURLConnection connection = openConnection(path, "GET", headers, timeout); 
        try {
            int status = connection.getResponseCode();
            
            // 204 returns null, so every caller that parses the result must handle a null body.
            if (status == 204)
                return null;
            
            // Any other non-200 status, including 201, becomes an exception here, unlike post and
            // put, which accept 201.
            if (status != 200){ 
                throw instantiateException(status, connection);
            }         

            try (InputStream stream = connection.getInputStream()){
                // InOutUtil.readString reads the whole body into one string; the stream is closed
                // before disconnect runs.
                return InOutUtil.readString(stream);
            }
        } catch (CommunicationException e) {
            throw e;
        } catch (Exception e) {
            throw new CommunicationException("Falha na comunicação com o servidor remoto", e);
        } finally {
            connection.disconnect();
        }
    }


    private void createAutenticateError(InputStream stream) throws IOException {
        // The message is a fixed prefix plus the server's error body, when there is one. It is
        // shown in a dialog, and the process then ends with exit status 0.
        String message = "ERRO ao tentar autenticar no servidor. Entre em contato com nosso suporte enviando o texto do erro \n";
        
        if (stream != null)
            message += InOutUtil.readString(stream);

        AuthenticateException ex = new AuthenticateException(message);
        JOExceptionDialog.show(ex.getMessage(), ex);

        System.exit(0);
    }   
    
    //Cria uma exeption a partir do erro do servidor
    private CommunicationException instantiateException(int status, HttpURLConnection connection) {

        // The error body is read only to log it; the exception message carries just the status.
        InputStream stream =  connection.getErrorStream();
        // With no error stream the exception gets no status set.
        if (stream == null)
            return new CommunicationException("Falha na comunicação com o servidor remoto: "+status);

        try {
            // For example, a 500 with an error body yields the message ending in ": 500", status
            // 500 set on the exception, and the body only in the log.
            String message = InOutUtil.readString(stream);
            log.error(message);            
            CommunicationException communicationException = new CommunicationException("Falha na comunicação com o servidor remoto: "+status);
            communicationException.setStatus(status);
            return communicationException;
        } catch (Exception ex) {
            CommunicationException communicationException = new CommunicationException("Falha na comunicação com o servidor remoto: "+status, ex);
            communicationException.setStatus(status);
            return communicationException;
        }
    }  
    
    /**
     * Prepares the request without sending it. The connect timeout is fixed at 10000 ms, and
     * readTime sets the read timeout in milliseconds.
     */
    private HttpURLConnection openConnection(String path, String method, Map<String, String> headers, int readTime) throws CommunicationException {
        try {
            URL url = new URL(path);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(readTime);
            connection.setRequestMethod(method);
            // Set before the caller's headers, so a header entry with the same key replaces it.
            connection.setRequestProperty("content-type", "application/json");
            if (headers != null){ 
                 for(Map.Entry<String, String> header : headers.entrySet()){
                                        
                    connection.setRequestProperty(header.getKey(), header.getValue()); 
                }
            }
            
            // Only POST and PUT enable output; without this, getOutputStream in post and put would
            // raise a protocol error.
            switch(method) {
                case "POST":
                case "PUT": 
                    connection.setDoOutput(true); 
                    break; 
            }
            
            return connection;
        } catch (Exception ex) {
            throw new CommunicationException("Falha na comunciação com o servidor remoto", ex);
        }
    }    
    
    
    public String post(String path, String json, Map<String, String> headers) throws CommunicationException {
        // Default read timeout of 20000 ms for posts; the NFCe calls pass 5000 instead.
        return post(path, json, headers, 20000);
    }
    
    public String post(String path, String json, Map<String, String> headers, int timeout) throws CommunicationException {
        HttpURLConnection connection = openConnection(path, "POST", headers, timeout); 
        try  {
            // A null json sends no body, while an empty string still writes a zero-length body.
            if (json != null) {
                 try(OutputStream os = connection.getOutputStream()) {
                    os.write(json.getBytes(StandardCharsets.UTF_8));
                    os.flush();
                }               
            }
            
            // getResponseCode sends the request if it has not been sent yet, then waits for the
            // status line within the read timeout.
            int code = connection.getResponseCode();             
            // 201 and 204 both map to null, so callers cannot tell them apart and any body sent
            // with a 201 is not read.
            if (code == 204 || code == 201)
                return null;
            
            else if (code != 200){ 
                throw instantiateException(code, connection);
            }
             
            try (InputStream stream = connection.getInputStream()) {
                return InOutUtil.readString(stream);
            }
        } catch (CommunicationException e) {
            throw e;
        }catch (Exception e) {
            throw new CommunicationException("Falha na comunicação com o servidor remoto", e);
        }finally {
            connection.disconnect();
        }         
    }
    
    public String put(String path, String json, Map<String, String> headers) throws CommunicationException {
        // Unlike post, this logs the URL, the full JSON body and the header names first, and it
        // always uses a 20000 ms read timeout.
        log.info("put() "+path+" "+json+" "+(headers != null ? headers.keySet() : null));
        HttpURLConnection connection = openConnection(path, "PUT", headers, 20000); 
        try  {
            if (json != null){ 
                 try(OutputStream os = connection.getOutputStream()) {
                    os.write(json.getBytes(StandardCharsets.UTF_8));
                    os.flush();
                }               
            }
            
            int code = connection.getResponseCode(); 
            
            // Same status rule as post: 201 or 204 yields null, and any other non-200 status
            // throws.
            if (code == 204 || code == 201)
                return null;
            
            else if (code != 200){
                throw instantiateException(code, connection);
            }             
            
            
             
            try (InputStream stream = connection.getInputStream()) {
                return InOutUtil.readString(stream);
            }
        } catch (CommunicationException e) {
            throw e;
        }catch (Exception e) {
            throw new CommunicationException("Falha na comunicação com o servidor remoto", e);
        }finally {
            connection.disconnect();
        }         
    }    

}
