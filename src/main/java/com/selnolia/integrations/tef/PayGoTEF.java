/*
 * PayGoTEF drives card payments through a PGWeb object and also serves as that object's user
 * interface. The credit, debit, voucher and void calls fill the shared params map with transaction
 * fields, then start PGWeb on a background thread, and PGWeb reads those fields back through
 * getParams. Text from PGWeb comes back through showInfo, alert, showException and onMessage, each
 * wrapped in a TefResponse and handed to the current TefListener. getInstance keeps one shared
 * instance and may swap its listener on each call. The constructor needs Pdv's local settings
 * controller before it builds PGWeb and runs init.
 */
package com.selnolia.integrations.tef;

import com.selnolia.application.Pdv;
import com.selnolia.core.order.OrderPayment;
import com.selnolia.core.settings.SettingsController;
import com.selnolia.core.settings.SettingsLocalController;
import com.selnolia.core.utils.StringsUtil;
import com.selnolia.integrations.tef.paygo.PGWeb;
import com.selnolia.integrations.tef.paygo.enums.PWInfo;
import com.selnolia.integrations.tef.paygo.ui.InputTextPanel;
import com.selnolia.integrations.tef.paygo.ui.PayGoUserInterface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class PayGoTEF implements PayGoUserInterface {

	private Logger log = Logger.getLogger( this.getClass().getName() );
	
	private PGWeb pgWeb;
	/**
	 * Acquirer code, read from local settings once in the constructor; a later change to the
	 * setting is not seen until a new instance is built.
	 */
	private String authSyst; 
	/**
	 * Replaced as a whole by init, install and each payment or void task, and read by PGWeb
	 * through getParams, so a new call drops the fields of any transaction set up before it.
	 */
	private HashMap<PWInfo, String> params;
	private TefListener listenerDefault;
	/**
	 * The constructor's call to buildDefaulListener gives this a logging listener before any
	 * callback can use it.
	 */
	private TefListener listener = listenerDefault;
	private SettingsLocalController controllerSettingsLocal;
	private static PayGoTEF instance;
	/**
	 * Counter handed out by getI, which returns the current value and then increments it.
	 */
	private int i = 0;
	
	private boolean aborting = false;
	
	/**
	 * Emptied at the start of each payment, each cancel and each abort, and filled through
	 * addParamCache.
	 */
	private HashMap<PWInfo, String> paramsCache = new HashMap<PWInfo, String>(); 
	
	
	 public PayGoTEF(){
		
		 // The listener is set before PGWeb exists, so showInfo, alert and showException have a
		 // target even if setListener is never called.
		 this.buildDefaulListener();
		
		 this.controllerSettingsLocal = Pdv.getInstance().getSettingsLocalController();
		
		 // PGWeb receives this object as its user interface, so its prompts, selections and
		 // messages come back to the methods below.
		 this.pgWeb = new PGWeb(this);
		
		 this.authSyst = controllerSettingsLocal.getTefPayGoAdquirente(); 		
		
		 // init must follow the PGWeb construction because it ends by calling pgWeb.init.
		 this.init();
		
		aborting = false;
		
	}
	
	
	 
	@Override
	public void init(){
		log.info("init()");
		params = new HashMap<PWInfo, String>();
		// Automation identity fields; params is rebuilt by the next payment, void or install, so
		// they hold only until then.
		params.put(PWInfo.AUTDEV, "OPDV SERVICOS EM INFORMATICA LTDA");
		params.put(PWInfo.AUTVER, "1");
		params.put(PWInfo.AUTNAME, "OPDV");
		params.put(PWInfo.AUTCAP,"28");		
		pgWeb.init();
	}
	
	/**
	 * Value goes through String.valueOf as TOTAMNT unchanged, so it is an integer amount with no
	 * decimal point. Each call starts a new single-thread executor, shut down once its task ends.
	 */
	public void payCredit(final int value){
		aborting = false;
		paramsCache = new HashMap<PWInfo, String>();
		
		// The caller returns at once while the sale runs on the executor thread; the outcome
		// reaches the caller only through listener callbacks.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new Runnable() {
			public void run() {
				log.info(">>>>> payCredit");
				params = new HashMap<PWInfo, String>();
				
				// When the setting is "0", AUTHSYST is left out of the map entirely.
				if(!authSyst.equalsIgnoreCase("0"))
					params.put(PWInfo.AUTHSYST, authSyst);

				// The three payment methods differ only in CARDTYPE: payCredit sends "1", payDebit
				// "2" and payVoucher "4", all with FINTYPE "1".
				params.put(PWInfo.CARDTYPE, "1");
				params.put(PWInfo.FINTYPE, "1");
				// For example, value 1050 is sent as TOTAMNT "1050".
				params.put(PWInfo.TOTAMNT, String.valueOf(value));
				log.info("params manuais: "+params);
				pgWeb.sale();
			}
		});
		executor.shutdown();
	}

	public void payDebit(final int value){
		log.info(">>>> payDebit");
		aborting = false;
		paramsCache = new HashMap<PWInfo, String>();
		
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new Runnable() {
			public void run() {					
				params = new HashMap<PWInfo, String>();

				if(!authSyst.equalsIgnoreCase("0"))
					params.put(PWInfo.AUTHSYST, authSyst);
				
				params.put(PWInfo.CARDTYPE, "2");
				params.put(PWInfo.FINTYPE, "1");
				params.put(PWInfo.TOTAMNT, String.valueOf(value));
				log.info("params manuais: "+params);
				pgWeb.sale();				
			}
		});
		executor.shutdown();
	}
	
	public void payVoucher(final int value){
		log.info(">>>> payVoucher");
		aborting = false;
		paramsCache = new HashMap<PWInfo, String>();
		
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new Runnable() {
			public void run() {					
				params = new HashMap<PWInfo, String>();

				if(!authSyst.equalsIgnoreCase("0"))
					params.put(PWInfo.AUTHSYST, authSyst);
				
				params.put(PWInfo.CARDTYPE, "4");
				params.put(PWInfo.FINTYPE, "1");
				params.put(PWInfo.TOTAMNT, String.valueOf(value));
				log.info("params manuais: "+params);
				pgWeb.sale();				
			}
		});
		executor.shutdown();
	}
	
	/**
	 * Voids an earlier payment using the original transaction's NSU, authorization number, amount,
	 * date and time as stored in the OrderPayment.
	 */
	public void cancel(final OrderPayment paymentTEF){
		aborting = false;
		paramsCache = new HashMap<PWInfo, String>();
		
		log.info(">>>>> cancel: "+paymentTEF.getTefDate());
		
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new Runnable() {
			public void run() {		
				
				params = new HashMap<PWInfo, String>();
				// TOTAMNT and TRNORIGAMNT both take the stored tefValue string as is.
				params.put(PWInfo.TOTAMNT, paymentTEF.getTefValue());
				
				// Date and time both come from the same tefDate: the date as six digits (day,
				// month, two-digit year) and the time as six 24-hour digits, so 14:05:09 gives
				// "140509".
				params.put(PWInfo.TRNORIGDATE, new SimpleDateFormat("ddMMyy").format(paymentTEF.getTefDate()));//ddmmaa
				
				params.put(PWInfo.TRNORIGNSU, paymentTEF.getTefNSU());
				
				params.put(PWInfo.TRNORIGAMNT, paymentTEF.getTefValue());
				
				params.put(PWInfo.TRNORIGAUTH, paymentTEF.getAuthNumber());
				
				params.put(PWInfo.TRNORIGTIME, new SimpleDateFormat("HHmmss").format(paymentTEF.getTefDate()));
				
				log.info("params manuais: "+params);
				
				pgWeb.saleVoid(); //void				
			}
		});
	}

	@Override
	public void abort(){
		// isAborting reports true only while pgWeb.abort() is running.
		this.aborting = true;
		paramsCache = new HashMap<PWInfo, String>();
		log.info("abort");
		pgWeb.abort();
		aborting = false;
	}

	@Override
	public void adm(){
		pgWeb.admin();
	}
	
	@Override
	public void checkPendingConfirmation(){
		pgWeb.checkPendingConfirmation();
	}

	@Override
	public HashMap<PWInfo, String> getParams() {
		return params;
	}

	@Override
	public void install() {
		params = new HashMap<PWInfo, String>();
		
		params.put(PWInfo.MERCHCNPJCPF, controllerSettingsLocal.getTefCnpj());

		params.put(PWInfo.POSID, String.valueOf(controllerSettingsLocal.getTefPdv()));
		params.put(PWInfo.DESTTCPIP, controllerSettingsLocal.getTefPayGoIp());
		params.put(PWInfo.USINGPINPAD, "1");
		params.put(PWInfo.PPCOMMPORT, controllerSettingsLocal.getTefPayGoPinPadCom());

		log.info("INSTALL PARAMS: "+params);

		this.pgWeb.install();
	}
	
	/**
	 * The CNPJ is read from the shared SettingsController, while the PDV and IP come from the
	 * local settings.
	 */
	public void validateInstallInfosSaved() throws Exception {
		SettingsController controller = Pdv.getInstance().getSettingsController();

		validateInstallInfos(controller.getTefCnpj(), controllerSettingsLocal.getTefPdv(), controllerSettingsLocal.getTefPayGoIp());
	}

	
	/**
	 * Only pdv and ip are checked, in that order, so a missing pdv is reported first; cnpj is
	 * accepted as given.
	 */
	public void validateInstallInfos(String cnpj, String pdv, String ip) throws Exception{
		if(!StringsUtil.isValid(pdv)){
			throw new Exception("PDV deve ser informado.");
		}
		if(!StringsUtil.isValid(ip)){
			throw new Exception("O IP deve ser informado.");
		}
	}
	

	@Override
	public void logInfo(String text) {
		log.info(text);
	}
	
	@Override
	public void reportDetail() {
		
	}

	@Override
	public void reportTrunc() {
		
	}

	@Override
	public void reprint() {
		pgWeb.reprint();
	}
	
	//modal com input com duas opções, default -1 
	@Override
	public String requestParam(String arg0, String arg1, String arg2) {
		log.info("requestParam "+arg0 +" arg 1 "+arg1+" arg2: "+arg2);
		
		// arg1 becomes the panel's prompt; false and 10 are passed to InputTextPanel unchanged.
		InputTextPanel panel = new InputTextPanel(arg1, false, 10);
		int dialogResultado = JOptionPane.showConfirmDialog(null, panel, arg0, JOptionPane.OK_CANCEL_OPTION);
		// 0 is JOptionPane.OK_OPTION; every other result, including closing the dialog, returns
		// "-1".
		if (dialogResultado == 0) {
			return panel.getValue();
		} else {
			return "-1";
		}
	}

	@Override
	public int requestSelection(String title, ArrayList<String> options) {
		System.out.println("PayGoTEF.requestSelection()");
		com.selnolia.integrations.tef.paygo.ui.RadioGroupPanel panel = new com.selnolia.integrations.tef.paygo.ui.RadioGroupPanel(options);
		// DEFAULT_OPTION shows only an OK button, so the result is normally OK or CLOSED; the
		// selected option must be numeric text, or parseInt throws NumberFormatException.
		int dialogResultado = JOptionPane.showConfirmDialog(null, panel, title, JOptionPane.DEFAULT_OPTION);

		if (dialogResultado == JOptionPane.OK_OPTION) {
			return Integer.parseInt(panel.getSelectedOption());
		} else if (dialogResultado == JOptionPane.CANCEL_OPTION || dialogResultado == JOptionPane.CLOSED_OPTION) { // fechar
			return -1;
		} else {
			return 0;
		}
	}
	
	
	@Override
	public void showException(String message, boolean resetPGWeb) {
		log.info("showException:  "+message);
		
		// The ERROR response is delivered on the calling thread, unlike onMessage, which hands
		// delivery to a new executor.
		TefResponse r = new TefResponse();
		r.setType(TefResponse.Type.ERROR);
		r.setMessage(message);
		listener.onMessage(r);
		log.error("ERRO: "+message);
	}
	
	@Override
	public void version() {
		pgWeb.version();
	}
	
	@Override
	public void onMessage(final TefResponse response) {
		// Each response gets its own new executor, so listener calls from separate onMessage calls
		// are not ordered relative to one another.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new Runnable() {
			public void run() {
				
				listener.onMessage(response);
			}
		});
		
	}

	@Override
	public void showInfo(String message) {
		System.out.println("PayGoTEF.showInfo() "+message);
		System.out.println("PayGoTEF.showInfo() listener: "+listener);
		TefResponse r = new TefResponse();
		r.setType(TefResponse.Type.MESSAGE);
		r.setMessage(message);
		listener.onMessage(r);
	}
	
	@Override
	public void alert(String message) {
		TefResponse r = new TefResponse();
		r.setType(TefResponse.Type.ALERT);
		r.setMessage(message);
		listener.onMessage(r);
	}
	
	/**
	 * The new listener receives every later callback, including those of a transaction already in
	 * progress.
	 */
	public void setListener(TefListener list){
		System.out.println(" listener atual: "+this.listener);

		System.out.println("PayGoTEF.setListener() novo"+list);
		this.listener = list;
	}
    
    
    
  public void buildDefaulListener() {
  	listener = new TefListener() {
			public void onMessage(TefResponse response) {
				log.info("default listener:  "+response);
			}
		};    	
	}
  
  /**
   * Creates the shared instance on first use; construction needs Pdv's settings to be available at
   * that point.
   */
  public static PayGoTEF getInstance(){
  	if(instance == null)
  		instance = new PayGoTEF();  	
  	return instance;
  }
  
  /**
   * A null listener resets the shared instance to the logging default; otherwise the given
   * listener replaces the current one for every holder of the instance.
   */
  public static PayGoTEF getInstance(TefListener oList){
  	if(instance == null)
  		instance = new PayGoTEF();
  	
  	if(oList == null)
		instance.buildDefaulListener();
  	else
	//seta listener atualizado
  	  	instance.setListener(oList);

  	return instance;
  }

  
  /**
   * Returns the value before incrementing it: after setI(5), getI gives 5 and then 6.
   */
  public int getI() {
  	return i++;
  }
  
  
  public void setI(int i) {
  	this.i = i;
  }

  public boolean isAborting() {
  	return aborting;
  }

	public PGWeb getPgWeb() {
		return pgWeb;
	}

	/**
	 * Later calls use the new engine, but init is not rerun and the constructor's PGWeb was built
	 * with this object as its interface.
	 */
	public void setPgWeb(PGWeb pgWeb) {
		this.pgWeb = pgWeb;
	}

	@Override
	public HashMap<PWInfo, String> getParamsCache() {
		return paramsCache;
	}
	
	@Override
	public void addParamCache(PWInfo key, String value) {
		paramsCache.put(key, value);
	}
  
  
}
