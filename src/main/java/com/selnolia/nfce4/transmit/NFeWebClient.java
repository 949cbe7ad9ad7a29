/*
 * Sends signed NF-e documents to the SEFAZ web services over SOAP 1.2 and wraps each raw reply
 * string in a response object. Each public transmit method follows the same steps. It opens a
 * WebServiceSoap connection for one service type, posts an envelope built by its matching private
 * builder, wraps the reply, and closes the connection in a finally block. The URL is looked up in
 * UrlSefaz from the store's state, the service type and the environment fixed at construction. One
 * SSL context per instance is shared by every connection. Most failures after the connection is
 * open are rethrown as CommunicationException.
 */
package com.selnolia.nfce4.transmit;

import com.selnolia.application.Pdv;
import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.store.Store;
import com.selnolia.core.utils.StringsUtil;
import com.selnolia.core.utils.files.PdvFiles;
import com.selnolia.nfce4.constants.TpAmb;
import com.selnolia.nfce4.constants.TpService;
import com.selnolia.nfce4.constants.UF;
import com.selnolia.nfce4.constants.UrlSefaz;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;

import org.apache.log4j.Logger;

public class NFeWebClient {
	
	private Logger log = Logger.getLogger(this.getClass().getName());	
	/**
	 * Built once in the constructor from the PFX certificate, the store password and a bundled CA
	 * store, then reused for every connection this client opens.
	 */
	private SSLContext sslContext;
	private Store store;
	/**
	 * HOMOLOGATION only when the store flag equals 1, PRODUCTION for any other value; it selects
	 * which URL set UrlSefaz returns for every service.
	 */
	private TpAmb tpAmb;
	
	/**
	 * Takes the store from the application settings and the certificate file from PdvFiles, so
	 * both must be configured before the first call; TLSv1.2 is requested for the SSL context.
	 */
	public NFeWebClient() throws Exception {
		InputStream cacert = this.getClass().getResourceAsStream("/com/opdv/nfce4/certificate/Cacert");
		this.store = Pdv.getInstance().getSettingsController().getStore();
		this.sslContext = WebServiceSoap.createSSLContext(
				PdvFiles.getNFCeDigitalCertificate(),store.getNfcePassword(),cacert,"changeit","TLSv1.2");
		 this.tpAmb = store.getNfceHomolog() ==1?TpAmb.HOMOLOGATION:TpAmb.PRODUCTION;
	}
	
	/**
	 * Same setup as the no-argument constructor, but the store and the PFX file come from the
	 * caller instead of the Pdv singleton.
	 */
	public NFeWebClient(Store store,File pfx) throws Exception {
		InputStream cacert = this.getClass().getResourceAsStream("/com/opdv/nfce4/certificate/Cacert");
		this.store = store;
		this.sslContext = WebServiceSoap.createSSLContext(
				pfx,store.getNfcePassword(),cacert,"changeit","TLSv1.2");
		 this.tpAmb = store.getNfceHomolog() ==1?TpAmb.HOMOLOGATION:TpAmb.PRODUCTION;
	}	
	
	/**
	 * The only service that takes a caller timeout; the others use the 6000 ms default.
	 */
	public TransmitResponse transmit( String nfeSignXML, int timeout ) throws  Exception{
		log.info("transmit()");
		long start = System.currentTimeMillis();
		// Opened before the try, so a failure here propagates unwrapped and the finally block
		// never runs, since no connection exists yet.
		WebServiceSoap ws = openConnection(TpService.TRANSMIT, timeout );
		try {
			String response = ws.post(getTransmitMessage(nfeSignXML));
			log.info("response SEFAZ em " + (System.currentTimeMillis() - start) + " ms XML: "+response );
			return new TransmitResponse(response);
		}catch(CertificateErrorException ssle) {
			log.info("Certificado com problemas");			
			log.error(ssle);
			ssle.printStackTrace();
			throw ssle;
		}catch(SSLException ssle) {
			log.info("javax.net.ssl.SSLHandshakeException certificado atual vencido ou invalido de acordo com o SEFAZ");			
			log.error(ssle);
			ssle.printStackTrace();
			throw ssle;
		}catch( Exception e) {
			log.info("Falha na comunicacao com o SEFAZ");	
			log.error(e);
			throw new CommunicationException("Falha na comunicação com o SEFAZ",e);
		}finally {
			ws.close();
		}
	}
	
	/**
	 * Inserts the signed XML verbatim, without escaping, inside nfeDadosMsg under the
	 * NFeAutorizacao4 namespace.
	 */
	private String getTransmitMessage(String nfeSignXML) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" ");
		xml.append("xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
		xml.append("<soap12:Body>");
		xml.append("<nfeDadosMsg xmlns=\"http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4\">");
		xml.append( nfeSignXML );
		xml.append("</nfeDadosMsg></soap12:Body></soap12:Envelope>");
		return xml.toString();
	}
	
	/**
	 * Same flow as transmit, against the CANCEL service. It has no SSLException branch, so
	 * handshake failures here arrive wrapped in CommunicationException.
	 */
	public TransmitResponseCancel transmitCancel( String nfeSignXML ) throws  Exception{
		log.info("transmitCancel()");
		long start = System.currentTimeMillis();
		WebServiceSoap ws = openConnection(TpService.CANCEL);
		try {
			String response = ws.post(getTransmitMessageCancel(nfeSignXML));
			log.info("response SEFAZ em " + (System.currentTimeMillis() - start) + " ms XML: "+response );
			return new TransmitResponseCancel(response);
		}catch(CertificateErrorException ssle) {
			log.info("Certificado com problemas");			
			log.error(ssle);
			ssle.printStackTrace();
			throw ssle;			
		}catch( Exception e) {
			log.info("Falha na comunicacao com o SEFAZ");	
			log.error(e);
			throw new CommunicationException("Falha na comunicação com o SEFAZ",e);
		}finally {
			ws.close();
		}
	}
	
	/**
	 * Uses the NFeRecepcaoEvento4 namespace and logs the whole envelope before returning it.
	 */
	private String getTransmitMessageCancel(String eventSignXML) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" ");
		xml.append("xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
		xml.append("<soap12:Body>");
		xml.append("<nfeDadosMsg xmlns=\"http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4\">");
		xml.append( eventSignXML );
		xml.append("</nfeDadosMsg></soap12:Body></soap12:Envelope>");		
		log.info("getTransmitMessageCancel"+xml.toString());
		return xml.toString();
	}
	
	/**
	 * Same flow as transmitCancel, against the INUT service.
	 */
	public TransmitResponseInut transmitInut( String eventSignXML ) throws  Exception{
		log.info("transmitInut()");
		long start = System.currentTimeMillis();
		WebServiceSoap ws = openConnection(TpService.INUT);
		try {
			String response = ws.post(getTransmitMessageInut(eventSignXML));
			log.info("response SEFAZ em " + (System.currentTimeMillis() - start) + " ms XML: "+response );
			return new TransmitResponseInut(response);
		}catch(CertificateErrorException ssle) {
			log.info("Certificado com problemas");			
			log.error(ssle);
			ssle.printStackTrace();
			throw ssle;			
		}catch( Exception e) {
			log.info("Falha na comunicacao com o SEFAZ");	
			log.error(e);
			throw new CommunicationException("Falha na comunicação com o SEFAZ",e);
		}finally {
			ws.close();
		}
	}
	
	private String getTransmitMessageInut(String eventSignXML) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" ");
		xml.append("xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
		xml.append("<soap12:Body>");
		xml.append("<nfeDadosMsg xmlns=\"http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4\">");
		// Removes every literal envInut open and close tag, so for example
		// "<envInut><inutNFe/></envInut>" is sent as "<inutNFe/>". replaceAll treats its argument
		// as a regex, but these tags contain no special characters.
		xml.append( eventSignXML.replaceAll("<envInut>", "").replaceAll("</envInut>", ""));
		xml.append("</nfeDadosMsg></soap12:Body></soap12:Envelope>");		
		log.info("getTransmitMessageInut"+xml.toString());
		return xml.toString();
	}
	

	/**
	 * Same flow as transmitCancel, against the CONSULTA service; the argument is inserted as-is.
	 */
	public TransmitResponseConsulta transmitConsulta( String xml ) throws  Exception{
		log.info("transmitConsulta()");
		long start = System.currentTimeMillis();
		WebServiceSoap ws = openConnection(TpService.CONSULTA);
		try {
			String response = ws.post(getTransmitMessageConsulta(xml));
			log.info("response SEFAZ em " + (System.currentTimeMillis() - start) + " ms XML: "+response );
			return new TransmitResponseConsulta(response);
		}catch(CertificateErrorException ssle) {
			log.info("Certificado com problemas");			
			log.error(ssle);
			ssle.printStackTrace();
			throw ssle;			
		}catch( Exception e) {
			log.info("Falha na comunicacao com o SEFAZ");	
			log.error(e);
			throw new CommunicationException("Falha na comunicação com o SEFAZ",e);
		}finally {
			ws.close();
		}
	}
	
	/**
	 * Uses the NFeConsultaProtocolo4 namespace and, unlike the cancel and inut builders, does not
	 * log the envelope.
	 */
	private String getTransmitMessageConsulta(String xml) {
		StringBuilder response = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		response.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" ");
		response.append("xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
		response.append("<soap12:Body>");
		response.append("<nfeDadosMsg xmlns=\"http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4\">");
		response.append( xml );
		response.append("</nfeDadosMsg></soap12:Body></soap12:Envelope>");		
		return response.toString();
	}	
	
	private WebServiceSoap openConnection(TpService tpService) throws Exception {
		// 6000 ms default used by cancel, inut and consulta.
		return openConnection(tpService, 6000);
	}
	
	private WebServiceSoap openConnection(TpService tpService, int timeoutMillis) throws Exception {
		// The UF comes from the store address state.
		UF uf = UF.forValue(store.getAddress().getState());
		String url = UrlSefaz.getUrlService(uf.name(), tpService, this.tpAmb);
		log.info("NFeWebServiceClient.openConnection() URL " + url );
		// An empty or invalid URL stops here with an error naming the UF, environment and service,
		// before any socket is opened.
		if (!StringsUtil.isValid(url)) {
			throw new Exception("Endereço web não encontrado para UF: "+uf+", TpAmb: "+this.tpAmb+" , Serviço: "+tpService);
		}
		try {
			WebServiceSoap ws = new WebServiceSoap(new URL(url), sslContext);
			ws.openConnection(timeoutMillis);
			return ws;
		} catch (MalformedURLException ex) {
			throw new Exception("URL incorreta: "+url, ex);
		}
	}
	
	private static NFeWebClient instance = null;
	
	/**
	 * Lazily builds the shared client with the no-argument constructor; if that constructor
	 * throws, instance stays null and the next call tries again.
	 */
	public static NFeWebClient getInstance() throws Exception{
		if(instance==null){
			instance = new NFeWebClient();
		}
		return instance;
	}
}
