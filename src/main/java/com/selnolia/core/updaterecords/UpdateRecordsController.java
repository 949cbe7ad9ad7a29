package com.selnolia.core.updaterecords;

import com.selnolia.application.startup.DownloadCatalogAction;
import com.selnolia.application.startup.DownloadCatalogImages;
import com.selnolia.application.startup.DownloadStoreRegistersAction;
import com.selnolia.application.startup.LoadCatalogAction;
import com.selnolia.application.startup.LoadStoreRegistersAction;
import com.selnolia.core.utils.actions.Action;
import com.selnolia.core.utils.actions.ActionManager;
import com.selnolia.core.utils.actions.ActionStatus;
import com.selnolia.core.utils.actions.ProgressAdapter;
import com.selnolia.core.utils.actions.ProgressEvent;
import com.selnolia.server.actions.ActionClientListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

/**
 * Reloads the store records and the catalog while the program runs (server "publish" message), by
 * running again the start-up actions that download and load them.
 */
public class UpdateRecordsController {

	private Logger log = Logger.getLogger(getClass().getName());

	/**
	 * Runs in the background and answers through the listener from that thread: success once every
	 * action has run, or the error of the first action that failed.
	 */
	public void updateAll(final ActionClientListener<Void> listener) {
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(() -> {
			try {
				ActionManager manager = new ActionManager();
				manager.addTask(new DownloadStoreRegistersAction());
				manager.addTask(new LoadStoreRegistersAction());
				manager.addTask(new DownloadCatalogAction());
				manager.addTask(new LoadCatalogAction());
				manager.addTask(new DownloadCatalogImages());
				manager.addProgressListener(new ProgressAdapter() {
					@Override
					public void afterTask(ProgressEvent event) throws Exception {
						Action action = (Action) event.getEventInfo();
						if (action.getStatus() == ActionStatus.ERROR) {
							Object result = action.getResult();
							if (result instanceof Exception)
								throw (Exception) result;
							throw new Exception("Falha ao atualizar os cadastros: " + action.getName());
						}
					}
				});
				manager.execute();
				log.info("cadastros atualizados com sucesso");
				listener.onSucessHandler("Cadastros atualizados com sucesso.", null);
			} catch (Exception e) {
				log.error(e);
				listener.onExceptionHandler(e);
			}
		});
		// The running task still completes; the thread ends after it.
		executor.shutdown();
	}
}
