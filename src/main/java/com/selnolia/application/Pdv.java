/*
 * Boots the point-of-sale desktop application and keeps its shared controllers, caches and
 * background tasks in one process-wide instance. A static initializer sets the LOGS system
 * property and then builds that instance, whose constructor fixes the default time zone.
 * initialize installs the look and feel, creates the controllers, loads properties and starts a
 * license thread. Once the license is accepted, init starts a second thread that runs the
 * StartActions steps in order, while a progress listener updates the splash screen. Other code
 * reaches the components through getInstance and the getter and setter pairs, and shutdown runs
 * the ShutdonwActions steps in order.
 */
package com.selnolia.application;

import com.selnolia.application.shutdown.ShutdownPersistenceAction;
import com.selnolia.application.shutdown.ShutdownUdpServerAction;
import com.selnolia.application.shutdown.ShutdownWebSocketAction;
import com.selnolia.application.shutdown.StopAutoFinishOrdesAction;
import com.selnolia.application.shutdown.StopContingencyUploaderAction;
import com.selnolia.application.shutdown.StopNFCeUploadAction;
import com.selnolia.application.shutdown.StopOrderSyncAction;
import com.selnolia.application.shutdown.StopWorkShiftSyncAction;
import com.selnolia.application.startup.CheckCEPsAction;
import com.selnolia.application.startup.CheckDataBaseAction;
import com.selnolia.application.startup.CheckStatusAction;
import com.selnolia.application.startup.DownloadCatalogAction;
import com.selnolia.application.startup.DownloadCatalogImages;
import com.selnolia.application.startup.DownloadStoreAction;
import com.selnolia.application.startup.DownloadStoreNFCeInfosTask;
import com.selnolia.application.startup.DownloadStoreRegistersAction;
import com.selnolia.application.startup.LoadCatalogAction;
import com.selnolia.application.startup.LoadPrintController;
import com.selnolia.application.startup.LoadSettingsAction;
import com.selnolia.application.startup.LoadStoreRegistersAction;
import com.selnolia.application.startup.LoadWorkShiftAction;
import com.selnolia.application.startup.OpenLoginViewAction;
import com.selnolia.application.startup.OpenMainViewAction;
import com.selnolia.application.startup.OptimizeDataBaseAction;
import com.selnolia.application.startup.StartAutoFinishOrdersAction;
import com.selnolia.application.startup.StartContingencyUploader;
import com.selnolia.application.startup.StartHttpServerAction;
import com.selnolia.application.startup.StartIntegrationsAction;
import com.selnolia.application.startup.StartNFceUploaderAction;
import com.selnolia.application.startup.StartOrderSyncAction;
import com.selnolia.application.startup.StartUDPServer;
import com.selnolia.application.startup.StartUniqueInstanceAction;
import com.selnolia.application.startup.StartVersionDownloadAction;
import com.selnolia.application.startup.StartWebSocketAction;
import com.selnolia.application.startup.StartWorkShiftSyncAction;
import com.selnolia.application.startup.ValidateLocalServerConnectionAction;
import com.selnolia.core.cashdesk.CashDeskController;
import com.selnolia.core.cepbr.CepBrController;
import com.selnolia.core.customer.CustomerController;
import com.selnolia.core.deliveryarea.DeliveryAreaCache;
import com.selnolia.core.deliveryman.DeliveryManCache;
import com.selnolia.core.discount.DiscountCache;
import com.selnolia.core.employees.EmployeeCache;
import com.selnolia.core.exception.LicenseException;
import com.selnolia.core.exception.UserException;
import com.selnolia.core.expenses.ExpenseController;
import com.selnolia.core.financialcategory.FinancialCategoryCache;
import com.selnolia.core.loyalty.LoyaltyControler;
import com.selnolia.core.messages.MessageController;
import com.selnolia.core.nfce.NFCeController;
import com.selnolia.core.order.OrderController;
import com.selnolia.core.order.OrderControllerTables;
import com.selnolia.core.orderscheduled.OrderScheduledController;
import com.selnolia.core.payment.PaymentCache;
import com.selnolia.core.printing.PrintingFilterCache;
import com.selnolia.core.product.ProductCache;
import com.selnolia.core.providers.ProviderCache;
import com.selnolia.core.scheduler.AutoFinishOrdersTask;
import com.selnolia.core.settings.SettingsController;
import com.selnolia.core.settings.SettingsLocalController;
import com.selnolia.core.store.StoreCache;
import com.selnolia.core.store.StoreSyncOpenPingTask;
import com.selnolia.core.sync.OrderSyncReceiverTask;
import com.selnolia.core.sync.OrderSyncSenderTask;
import com.selnolia.core.sync.WorkShiftCashDeskSyncTask;
import com.selnolia.core.systemproperties.ApplicationStatus;
import com.selnolia.core.systemproperties.PropertiesController;
import com.selnolia.core.tables.AccountController;
import com.selnolia.core.tables.TableAccountCache;
import com.selnolia.core.taxes.TaxCategoriesCache;
import com.selnolia.core.user.AccessController;
import com.selnolia.core.user.UserCache;
import com.selnolia.core.utils.actions.Action;
import com.selnolia.core.utils.actions.ActionManager;
import com.selnolia.core.utils.actions.ActionStatus;
import com.selnolia.core.utils.actions.ProgressAdapter;
import com.selnolia.core.utils.actions.ProgressEvent;
import com.selnolia.core.utils.files.PdvFiles;
import com.selnolia.core.voucher.VoucherController;
import com.selnolia.core.whats.WhatsController;
import com.selnolia.core.withdrawal.WithdrawalCache;
import com.selnolia.core.workshift.WorkShiftController;
import com.selnolia.integrations.henry.HenryIntegrationSocketClient;
import com.selnolia.nfce4.contigency.ContingencyUploaderTask;
import com.selnolia.nfce4.contigency.NFCeUploaderTask;
import com.selnolia.server.system.LocalServerUDP;
import com.selnolia.view2.MainView;
import com.selnolia.view2.components.JOExceptionDialog;
import com.selnolia.view2.components.JOMessageDialog;
import com.selnolia.view2.splash.SplashView;
import com.selnolia.webclient.PdvWebClient;
import com.selnolia.webclient.WebSocketIO;
import com.selnolia.webclient.WebSocketWhats;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.nimbus.NimbusLookAndFeel;

import org.apache.log4j.Logger;

public class Pdv {


	/**
	 * The single instance, assigned once in the static initializer after the LOGS property is set,
	 * so it is never null once the class has loaded.
	 */
	private static final Pdv application;
	private String launcherVersion;
	private String launcherPath;
	/**
	 * Stays null until initialize runs, so addShutdownTask or shutdown called before initialize
	 * throws a NullPointerException.
	 */
	private ActionManager shutdownActionManager;
	private SettingsController settingsController;
	private SettingsLocalController settingsLocalController;
	private PropertiesController propertiesController;
	private AccessController loginController;
	private OrderController orderController;
	private OrderControllerTables orderControllerTables;
	private AccountController tableAccountController;
	private OrderSyncSenderTask orderSyncSender;
	private OrderSyncReceiverTask orderSyncReceiver;
	private StoreSyncOpenPingTask storeSyncOpenPingTask;
	private WorkShiftController shiftController;
	private CashDeskController cashDeskController;
	private LoyaltyControler loyaltyController;
	private VoucherController voucherController;
	private ExpenseController expenseController;
	private OrderScheduledController orderScheduledController;
	private WhatsController whatsController;
	private WorkShiftCashDeskSyncTask workShiftSyncTask;
	private ContingencyUploaderTask contingencyUploaderTask;
	private CustomerController customerController;
	private CepBrController cepBrController;
	private MessageController messageController;
	private NFCeController nfceController;
	private MainView mainView;
	private PdvWebClient webClient;
	private ProductCache productCache;
	private PaymentCache paymentCache;
	private DeliveryManCache deliveryManCache;
	private UserCache userCache;
	private DeliveryAreaCache deliveryAreaCache;
	private TaxCategoriesCache taxCategoriesCache;
	private WithdrawalCache withdrawalCache;
	private TableAccountCache tablesAccountsCache;
	private DiscountCache discountCache;
	private LocalServerUDP udpServer;
	private PrintingFilterCache printingFilterCache;
	private EmployeeCache employeeCache;
	private ProviderCache providerCache;
	private FinancialCategoryCache financialCategoryCache;

	/**
	 * Returns the instance built during class initialization, so the first call also triggers the
	 * static block with its logs-directory lookup and time-zone change.
	 */
	public static Pdv getInstance(){
		return application;
	}

	/**
	 * False unless setPdvHardware is called; nothing in this class sets it.
	 */
	private boolean pdvHardware = false;

	/**
	 * Private so that only the static initializer creates the instance. Setting the JVM-wide
	 * default time zone here, before any other component exists, makes every later Date and
	 * default-zone calendar in the process use America/Bahia.
	 */
	private Pdv() {
		TimeZone.setDefault(TimeZone.getTimeZone("America/Bahia"));
		System.out.println("Pdv.Pdv() " + new Date());
	}
	
	public String getLauncherPath() {
		return launcherPath;
	}

	public void setLauncherPath(String launcherPath) {
		this.launcherPath = launcherPath;
	}

	/**
	 * Instance field initializers run before the constructor body, so this logger is obtained when
	 * the static block calls new Pdv(), which is after LOGS has been set.
	 */
	private Logger logger = Logger.getLogger(Pdv.class.getName());
	private WebSocketIO webSocketIO;
	private AutoFinishOrdersTask autoFinishOrderTask;
	private HenryIntegrationSocketClient integrationHenrySocket;
	private StoreCache storeCache;
	private NFCeUploaderTask nfceUploaderTask;
	/**
	 * Both mode flags are one-way switches: homologMode() and localMode() only set them to true,
	 * and no method clears them.
	 */
	private boolean homologMode = false;
	private boolean localMode;
	private WebSocketWhats webSocketWhats;

	static {
		// Order matters here: LOGS must be in the system properties before the instance, and with
		// it the logger, is created. The static block runs after the field declarations above, so
		// application is assigned exactly once here.
		String logsPath = PdvFiles.getLogsDir().getAbsolutePath();
		System.out.println("PDV.logsPath " + logsPath);
		System.setProperty("LOGS", logsPath);
		application = new Pdv();
	}

	public WebSocketIO getWebSocketIO() {
		return webSocketIO;
	}
	
	public WebSocketWhats getWebSocketWhats() {
		return webSocketWhats;
	}

	public void setWebSocketIO(WebSocketIO webSocketIO) {
		this.webSocketIO = webSocketIO;
	}
	
	public void setWebSocketWhats(WebSocketWhats webSocketWhats) {
		this.webSocketWhats = webSocketWhats;
	}

	/**
	 * Sets up the UI, the controllers and the startup threads, then returns right after showing
	 * the splash. License checking and the startup steps carry on in the two threads started from
	 * here, not on the caller's thread.
	 */
	public void initialize() throws Exception{
		logger.info(".....initialize().....");
		String javaHome = System.getProperty("java.home");
		String user = System.getProperty("user.home");
		logger.info("javaHome : " + javaHome );
		logger.info("userHome : " + user );

		// Logs every JVM system property, one key = value line each, which records the runtime
		// environment at startup.
		for(Map.Entry<Object, Object> e : System.getProperties().entrySet())
			logger.info(String.format("%s = %s", e.getKey(), e.getValue()));

		// Runs before SplashView.getInstance and before any view is built, so Swing components
		// created later use Nimbus and the font chosen there.
		configureLookAndFeel();
		// The shutdown manager is built here rather than in the constructor, which is why shutdown
		// depends on initialize having run.
		shutdownActionManager = new ShutdonwActions();
		webClient = new PdvWebClient();

		// Only these controllers are created up front. The caches, settings controllers, sync and
		// uploader tasks and the main view stay null here and are filled in later through their
		// setters.
		setLoginController(new AccessController());
		setOrderController(new OrderController());
		setVoucherController(new VoucherController());
		setExpenseController(new ExpenseController());
		setOrderScheduledController(new OrderScheduledController());
		setOrderControllerTables(new OrderControllerTables());
		setTableAccountController(new AccountController());
		setProperties(new PropertiesController());
		setCustomerController(new CustomerController());
		setCepBrController(new CepBrController());
		setMessageController(new MessageController());
		setNfceController(new NFCeController());
		setLoyaltyController(new LoyaltyControler());
		setWhatsController(new WhatsController());
		
		PropertiesController controller = getPropertiesController();
		
		// The boolean result is ignored here; validateLicence calls load() again and branches on
		// that result.
		controller.load();
		final SplashView splash = SplashView.getInstance();


		// StartActions is an inner class, so its task list is fixed at construction. The listener
		// below connects each step to the splash screen.
		final StartActions manager = new StartActions();
		manager.addProgressListener(new ProgressAdapter() {

			// Runs on threadTasks, not on the Swing event thread, so the splash label is changed
			// through invokeLater.
			@Override
			public void beforeTask(ProgressEvent event) {
				final Action action = (Action)event.getEventInfo();
				SwingUtilities.invokeLater(() -> {
					splash.setProgressMessage(action.getName());
				});
			}

			// A step that ends with ERROR stores its exception as its result. Throwing here wraps
			// that exception, so the catch in threadTasks finds it through getCause(). Progress is
			// treated as a fraction: 0.25 becomes 25, and the int cast truncates, so 0.999 shows
			// as 99.
			@Override
			public void afterTask(ProgressEvent event) throws Exception {
				final Action action = (Action)event.getEventInfo();
				if(action.getStatus() == ActionStatus.ERROR){
					// The cast relies on an ERROR step holding an Exception as its result; any
					// other result type would throw ClassCastException instead.
					final Exception exception = (Exception)action.getResult();
					throw new Exception(exception.getMessage(), exception);
				}
				SwingUtilities.invokeLater(() -> {
					splash.setProgress((int)(manager.getPercentDone() * 100));
				});
			}

		});


		// Created but not started here; only init starts it, and only after the license is
		// accepted.
		Thread threadTasks = new Thread(() -> {
			try {
				manager.execute();
			} catch (Exception ex) {
				// A UserException cause gets a plain message dialog, and it opens the support page
				// when isShowSuport() is true. Any other failure gets the exception dialog and an
				// error log entry.
				if(ex.getCause() instanceof UserException) {
					JOMessageDialog.showMessage(ex.getCause().getMessage());
					if(((UserException)ex.getCause()).isShowSuport())
						showSuport();
				}else {
					JOExceptionDialog.show(ex.getMessage(), ex);
					logger.error(ex.getMessage(), ex);
				} 
				// Every startup failure ends the process with exit status 0 after its dialog
				// closes.
				System.exit(0);
			}
		});

		// Runs the license check off the calling thread so the splash can be shown at once.
		// Exceptions from the check are only printed, and in that case threadTasks never starts.
		Thread threadLicense = new Thread(() -> {
			try {
				validateLicence(threadTasks);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		});

		threadLicense.start();
		// Shown while the license thread works; the activation screen or the progress display then
		// appears in it.
		SplashView.getInstance().show();
	}

	/**
	 * Starts the startup steps and switches the splash to its progress display. Thread.start
	 * throws IllegalThreadStateException on a second call, so each branch of validateLicence
	 * reaches this at most once.
	 */
	private void init(Thread threadTasks) {
		threadTasks.start();
		SplashView.getInstance().showSplash();
	}

	@SuppressWarnings("deprecation")
	private void validateLicence(Thread threadTasks) throws Exception {
		System.out.println(">>>>>>>>>>> Pdv.validateLicence()");
		PropertiesController controller = getPropertiesController();
		// When load() fails, the activation screen asks for a key. A key that validates, with the
		// flag false, starts the application. A LicenseException shows its message and startup
		// does not begin.
		if( !controller.load() ) {
			SplashView.getInstance().showActivation(textKey -> {
				try {
					controller.validateLicense(textKey, false);
					init(threadTasks);
				} catch (LicenseException e) {
					SplashView.getInstance().showErrorMessage(e.getMessage());
					e.printStackTrace();
				}
			}, null);
			return;
		}

		ApplicationStatus status = controller.getProperties().getStatus();
		boolean valido = false;
		// Both DISABLED_BLOCKED and INVALID_KEY take the blocked path; every other status goes to
		// the final else.
		if(status.equals(ApplicationStatus.DISABLED_BLOCKED) || status.equals(ApplicationStatus.INVALID_KEY)) {
			logger.info("BLOQUEADO NO SERVER!!!!! ");
			logger.info("vai verificar se tem unblockDate....");
			// a blocked licence still runs within 48 hours of a temporary unblock
			Date unBlockDate = controller.getProperties().getUnBlock48hDate();
			logger.info("unBlockDate: " + unBlockDate);
			if(unBlockDate != null) {
				// Elapsed time since the unblock date, converted to whole hours. For an unblock 30
				// hours ago, dif is 108,000,000 ms, which gives 30, below 48, so startup is
				// allowed. The conversion truncates, so 47 h 59 min still counts as 47. A future
				// date gives a negative value, which also passes.
				long dif = new Date().getTime() - unBlockDate.getTime();
				long horas = TimeUnit.HOURS.convert(dif, TimeUnit.MILLISECONDS);
				logger.info("diferenca em horas da data atual: " + horas);
				if(horas < 48) {
					logger.info("Menor que 48 horas vai liberar novamente....");
					valido = true;
				}
			}

			if(valido) {
				// Startup begins before reValidadeLicense, so the steps run on threadTasks while
				// revalidation continues on the license thread.
				init(threadTasks);
				controller.reValidadeLicense();
			}else {
				// Blocked with no recent unblock: a key entered here is validated with the flag
				// true. The second callback is the 48-hour unblock option.
				SplashView.getInstance().showActivation(textKey -> {
					try {
						controller.validateLicense(textKey, true);
						init(threadTasks);
					} catch (LicenseException e) {
						SplashView.getInstance().showErrorMessage(e.getMessage());
						e.printStackTrace();
					}
				}, ()->{
					// A false result shows the one-time-only message and does not start the
					// application; a true result starts it without a key.
					boolean reset = controller.unblock48hLicence();
					if(!reset) {
						SplashView.getInstance().showErrorMessage("Somente é possivel desbloquear por 48h uma vez!");
						return;
					}

					init(threadTasks);

				});	
			}
		}else {
			// Any status other than the two blocked ones starts at once and then revalidates on
			// this thread, like the temporary-unblock path.
			init(threadTasks);
			controller.reValidadeLicense();
		}

	}

	/**
	 * An unsupported Nimbus is only printed, leaving the current look and feel in place. Font
	 * errors are also only printed, so the UI still opens with whatever defaults are installed.
	 */
	private void configureLookAndFeel() {
		logger.info("configureLookAndFeel()");
		try {
			UIManager.setLookAndFeel(new NimbusLookAndFeel());
		} catch (UnsupportedLookAndFeelException e) {
			e.printStackTrace();
		}


		try {

			Font fontDefault = (Font)UIManager.getLookAndFeelDefaults().get("defaultFont");
			String font = "/fonts/Roboto-Regular.ttf";
			// The bundled font is optional: with no resource, the block below is skipped and
			// Nimbus keeps its own default font.
			InputStream resource = getClass().getResourceAsStream(font);
			
			if (resource != null) {
				// Registering the loaded font is what lets new Font(...) resolve that family name.
				// The new default is plain at size 13.
				GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(Font.createFont(Font.TRUETYPE_FONT, resource));
				UIManager.getLookAndFeelDefaults().put("defaultFont", new Font("Roboto", Font.PLAIN, 13));
			}
			
			// Only prints the installed font family names to stdout; nothing here changes the UI.
			GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
	        String[] fontNames = ge.getAvailableFontFamilyNames();
	        fontDefault = (Font)UIManager.getLookAndFeelDefaults().get("defaultFont");
	        System.out.println("installed fonts ");
	        System.out.println(Arrays.asList(fontNames));
		} catch (FontFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Set after Nimbus is installed so it replaces the look and feel's own base "control"
		// colour for components created later.
		UIManager.put("control", new Color(233, 237, 238));

	}

	/**
	 * Adds an extra step to the shutdown manager so it runs when shutdown is called. This needs
	 * initialize to have run first.
	 */
	public void addShutdownTask(Action action) {
		this.shutdownActionManager.addTask(action);
	}

	public void setSettingsController(SettingsController controller) {
		this.settingsController = controller;
	}

	public SettingsController getSettingsController() {
		return this.settingsController;
	}

	public void setMainView(MainView view) {
		this.mainView = view;
	}

	public MainView getMainView(){
		return mainView;
	}
	public PdvWebClient getWebClient() {
		return webClient;
	}

	/**
	 * Runs the shutdown steps, then closes the WebSocketIO connection if one was set. Both are in
	 * one try block, so an exception from a step skips the close and is only printed.
	 */
	public void shutdown() {
		try {
			shutdownActionManager.execute();
			if(webSocketIO != null)
				webSocketIO.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Opens the support page in the default browser only when Desktop and its BROWSE action are
	 * supported; otherwise it does nothing. Failures are printed.
	 */
	private void showSuport() {
		Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
		if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
			URI uri;
			try {
				uri = new URI("https://support.example");
				desktop.browse(uri);
			} catch (IOException | URISyntaxException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Each step relies on the ones before it. The single-instance check runs first, local server
	 * and database checks come before any download, and each download runs before its matching
	 * load. Login and main views open once data and background tasks are ready, and the websocket
	 * and integrations start last.
	 */
	class StartActions extends ActionManager {

		public StartActions() {
			addTask(new StartUniqueInstanceAction());
			addTask(new StartVersionDownloadAction());
			addTask(new ValidateLocalServerConnectionAction());
			addTask(new StartHttpServerAction());
			addTask(new StartUDPServer());
			addTask(new CheckDataBaseAction());
			addTask(new CheckStatusAction());
			addTask(new CheckCEPsAction());
			addTask(new OptimizeDataBaseAction());
			addTask(new DownloadStoreAction());
			addTask(new LoadSettingsAction());
			addTask(new DownloadStoreRegistersAction());
			addTask(new DownloadStoreNFCeInfosTask());
			addTask(new LoadStoreRegistersAction());
			addTask(new DownloadCatalogAction());
			addTask(new LoadCatalogAction());
			addTask(new DownloadCatalogImages());
			addTask(new LoadPrintController());
			addTask(new LoadWorkShiftAction());
			addTask(new StartWorkShiftSyncAction());
			addTask(new StartOrderSyncAction());
			addTask(new StartAutoFinishOrdersAction());
			addTask(new StartContingencyUploader());
			addTask(new StartNFceUploaderAction());
			addTask(new OpenLoginViewAction());
			addTask(new OpenMainViewAction());
			addTask(new StartWebSocketAction());
			addTask(new StartIntegrationsAction());
		}
	}

	/**
	 * Stops the websocket, uploaders, auto-finish and sync tasks before persistence is shut down,
	 * so none of them is still running when persistence stops. The UDP server is shut down last.
	 */
	class ShutdonwActions extends ActionManager {

		public ShutdonwActions() {
			addTask(new ShutdownWebSocketAction());
			addTask(new StopNFCeUploadAction());
			addTask(new StopContingencyUploaderAction());
			addTask(new StopAutoFinishOrdesAction());
			addTask(new StopOrderSyncAction());
			addTask(new StopWorkShiftSyncAction());
			addTask(new ShutdownPersistenceAction());
			addTask(new ShutdownUdpServerAction());
		}
	}

	/**
	 * Paired with getPropertiesController; initialize sets it before calling load() on it.
	 */
	public void setProperties(PropertiesController controller) {
		propertiesController = controller;
	}

	public PropertiesController getPropertiesController() {
		return propertiesController;
	}

	public void setProductChace(ProductCache cache) {
		this.productCache = cache;
	}

	public ProductCache getProductCache() {
		return productCache;
	}

	public PaymentCache getPaymentCache() {
		return paymentCache;
	}

	public void setPaymentCache(PaymentCache paymentCache) {
		this.paymentCache = paymentCache;
	}

	public UserCache getUserCache() {
		return userCache;
	}

	public void setUserCache(UserCache userCache) {
		this.userCache = userCache;
	}

	public DeliveryAreaCache getDeliveryAreaCache() {
		return deliveryAreaCache;
	}

	public void setDeliveryAreaCache(DeliveryAreaCache deliveryAreaCache) {
		this.deliveryAreaCache = deliveryAreaCache;
	}

	public AccessController getLoginController() {
		return loginController;
	}

	public void setLoginController(AccessController loginController) {
		this.loginController = loginController;
	}

	public OrderController getOrderController() {
		return orderController;
	}

	public void setOrderController(OrderController orderController) {
		this.orderController = orderController;
	}

	public DeliveryManCache getDeliveryManCache() {
		return deliveryManCache;
	}

	public void setDeliveryManCache(DeliveryManCache deliveryManCache) {
		this.deliveryManCache = deliveryManCache;
	}

	public CustomerController getCustomerController() {
		return customerController;
	}

	public void setCustomerController(CustomerController customerController) {
		this.customerController = customerController;
	}

	public CepBrController getCepBrController() {
		return cepBrController;
	}

	public void setCepBrController(CepBrController cepBrController) {
		this.cepBrController = cepBrController;
	}

	public OrderSyncSenderTask getOrderSyncSender() {
		return orderSyncSender;
	}

	public void setOrderSyncSender(OrderSyncSenderTask orderSyncSender) {
		this.orderSyncSender = orderSyncSender;
	}

	public OrderSyncReceiverTask getOrderSyncReceiver() {
		return orderSyncReceiver;
	}
	
	/**
	 * Read by the shutdown steps through getAutoFinishOrdersTask; the field stays null until a
	 * startup step sets it.
	 */
	public void setAutoFinishOrdersTask(AutoFinishOrdersTask autoFinishOrderTask) {
		this.autoFinishOrderTask = autoFinishOrderTask;
	}
	
	public AutoFinishOrdersTask getAutoFinishOrdersTask() {
		return autoFinishOrderTask;
	}

	public void setOrderSyncReceiver(OrderSyncReceiverTask orderSyncReceiver) {
		this.orderSyncReceiver = orderSyncReceiver;
	}

	/**
	 * Pairs with getWorkShiftSyncTask below despite the different name.
	 */
	public void setWorkShiftTask(WorkShiftCashDeskSyncTask action) {
		this.workShiftSyncTask = action;
	}
	public WorkShiftCashDeskSyncTask getWorkShiftSyncTask() {
		return this.workShiftSyncTask;
	}

	public WorkShiftController getWorkShiftController() {
		return shiftController;
	}

	public void setWorkShiftController(WorkShiftController shiftController) {
		this.shiftController = shiftController;
	}

	public CashDeskController getCashDeskController() {
		return cashDeskController;
	}

	public void setCashDeskController(CashDeskController cashDeskController) {
		this.cashDeskController = cashDeskController;
	}

	public TaxCategoriesCache getTaxCategoriesCache() {
		return taxCategoriesCache;
	}

	public DiscountCache getDiscountCache() {
		return discountCache;
	}

	public void setTaxCategoriesCache(TaxCategoriesCache taxCategoriesCache) {
		this.taxCategoriesCache = taxCategoriesCache;
	}

	public void setDiscountCache(DiscountCache cache) {
		this.discountCache = cache;
	}
	
	public LocalServerUDP getUdpServer() {
		return udpServer;
	}

	public void setUdpServer(LocalServerUDP udpServer) {
		this.udpServer = udpServer;
	}

	public WithdrawalCache getWithdrawalCache() {
		return withdrawalCache;
	}

	public void setWithdrawalCache(WithdrawalCache withdrawalCache) {
		this.withdrawalCache = withdrawalCache;
	}

	public TableAccountCache getTablesAccountsCache() {
		return tablesAccountsCache;
	}

	public void setTablesAccountsCache(TableAccountCache tablesAccountsCache) {
		this.tablesAccountsCache = tablesAccountsCache;
	}

	public OrderControllerTables getOrderControllerTables() {
		return orderControllerTables;
	}

	public void setOrderControllerTables(OrderControllerTables orderControllerTables) {
		this.orderControllerTables = orderControllerTables;
	}

	public AccountController getTableAccountController() {
		return tableAccountController;
	}

	public void setTableAccountController(AccountController tableAccountController) {
		this.tableAccountController = tableAccountController;
	}

	/**
	 * setPrintingFiltersCache and setPrintingFilterCache both assign the same field, so either
	 * name works.
	 */
	public void setPrintingFiltersCache(PrintingFilterCache printingFilterCache) {
		this.printingFilterCache = printingFilterCache;
	}

	public PrintingFilterCache getPrintingFilterCache() {
		return printingFilterCache;
	}

	public void setPrintingFilterCache(PrintingFilterCache printingFilterCache) {
		this.printingFilterCache = printingFilterCache;
	}

	public SettingsLocalController getSettingsLocalController() {
		return settingsLocalController;
	}

	public void setSettingsLocalController(SettingsLocalController settingsLocalController) {
		this.settingsLocalController = settingsLocalController;
	}

	public LoyaltyControler getLoyaltyController() {
		return loyaltyController;
	}

	public void setLoyaltyController(LoyaltyControler loyaltyController) {
		this.loyaltyController = loyaltyController;
	}

	public void setIntegrationHenrySocket(HenryIntegrationSocketClient socket) {
		this.integrationHenrySocket = socket;
	}

	public HenryIntegrationSocketClient getIntegrationHenrySocket() {
		return integrationHenrySocket;
	}

	public ContingencyUploaderTask getContingencyUploaderTask() {
		return contingencyUploaderTask;
	}

	public void setContingencyUploaderTask(ContingencyUploaderTask contingencyUploaderTask) {
		this.contingencyUploaderTask = contingencyUploaderTask;
	}

	public NFCeUploaderTask getNFCeUploaderTask() {
		return nfceUploaderTask;
	}

	public void setNFCeUploaderTask(NFCeUploaderTask nfceUploaderTask) {
		this.nfceUploaderTask = nfceUploaderTask;
	}

	/**
	 * Reflects only the last value passed to setPdvHardware; it defaults to false.
	 */
	public boolean isPdvHardware() {
		return pdvHardware ;
	}

	public void setPdvHardware(boolean pdvHardware) {
		this.pdvHardware = pdvHardware;
	}

	public VoucherController getVoucherController() {
		return voucherController;
	}

	public void setVoucherController(VoucherController voucherController) {
		this.voucherController = voucherController;
	}

	public EmployeeCache getEmployeeCache() {
		return employeeCache;
	}

	public void setEmployeeCache(EmployeeCache employeeCache) {
		this.employeeCache = employeeCache;
	}

	public ProviderCache getProviderCache() {
		return providerCache;
	}

	public void setProviderCache(ProviderCache providerCache) {
		this.providerCache = providerCache;
	}

	public FinancialCategoryCache getFinancialCategoryCache() {
		return financialCategoryCache;
	}

	public void setFinancialCategoryCache(FinancialCategoryCache financialCategoryCache) {
		this.financialCategoryCache = financialCategoryCache;
	}

	public ExpenseController getExpenseController() {
		return expenseController;
	}

	public void setExpenseController(ExpenseController expenseController) {
		this.expenseController = expenseController;
	}

	public void setStoreCache(StoreCache storeCache) {
		this.storeCache = storeCache;
	}
	
	public StoreCache getStoreCache() {
		return storeCache;
	}

	public MessageController getMessageController() {
		return messageController;
	}

	public void setMessageController(MessageController messageController) {
		this.messageController = messageController;
	}

	public NFCeController getNfceController() {
		return nfceController;
	}

	public void setNfceController(NFCeController nfceController) {
		this.nfceController = nfceController;
	}

	public OrderScheduledController getOrderScheduledController() {
		return orderScheduledController;
	}

	public void setOrderScheduledController(OrderScheduledController orderScheduledController) {
		this.orderScheduledController = orderScheduledController;
	}
	/**
	 * Switches the instance into homolog mode for the rest of the process; isHomoloMode reports
	 * it.
	 */
	public void homologMode() {
		this.homologMode = true;
	}

	public boolean isHomoloMode() {
		return homologMode;
	}
	
	/**
	 * One-way switch read back through isLocalMode; nothing in this class turns it off.
	 */
	public void localMode() {
		this.localMode = true;
	}
	
	public boolean isLocalMode() {
		return localMode;
	}
	
	
	public WhatsController getWhatsController() {
		return whatsController;
	}

	public void setWhatsController(WhatsController whatsController) {
		this.whatsController = whatsController;
	}

	/**
	 * Stays null until setStoreSyncOpenPingTask is called; nothing in this class calls it.
	 */
	public StoreSyncOpenPingTask getStoreSyncOpenPingTask() {
		return storeSyncOpenPingTask;
	}
	
	public void setStoreSyncOpenPingTask(StoreSyncOpenPingTask storeSyncOpenPingTask) {
		this.storeSyncOpenPingTask = storeSyncOpenPingTask;
	}

}
