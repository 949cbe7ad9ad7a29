/*
 * Runs a startup step that makes sure a client terminal has a reachable local server address
 * before startup continues. A server instance stores the loopback address the first time and skips
 * every check. A client first asks LocalServerSearcher whether the current setup is valid. If it
 * is not, the client searches the local network and saves the address it finds. If that search
 * finds nothing, the client shows a dialog and blocks until the user confirms an address that
 * passes validation or cancels.
 */
package com.selnolia.application.startup;

import com.selnolia.application.Pdv;
import com.selnolia.core.exception.ServerIpNotFound;
import com.selnolia.core.systemproperties.InstanceType;
import com.selnolia.core.systemproperties.PropertiesController;
import com.selnolia.core.utils.actions.Action;
import com.selnolia.core.utils.actions.ActionManager;
import com.selnolia.server.system.LocalServerSearcher;
import com.selnolia.view2.splash.RequestLocalServerIpListener;
import com.selnolia.view2.splash.SplashView;

import java.util.concurrent.CountDownLatch;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class ValidateLocalServerConnectionAction extends Action {

	Logger log = Logger.getLogger(this.getClass().getName());
	/**
	 * Shared with the dialog listener, so a retried network search from the dialog uses the same
	 * searcher instance as the first attempt.
	 */
	private LocalServerSearcher searcherLocalServer = new LocalServerSearcher();
	
	public ValidateLocalServerConnectionAction() {
		super("Testando conexão com o servidor local...");
	}

	@Override
	public void runTask(ActionManager actionManager) throws Exception {
		PropertiesController controller = Pdv.getInstance().getPropertiesController();
        // se for server ja salva o IP local
		if(controller.getInstanceType() == InstanceType.SERVER) {
			// The loopback address is written only when no address is stored yet, so an address
			// saved earlier is kept; a failed save is printed and startup still continues.
			if(controller.getServerIp() == null) { //vai setar pela primeira vez o ip como 127.0.0.1
				try {
					controller.setServerIp("127.0.0.1");
					controller.save();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			log.info("instancia do tipo server ... nao valida IP " + controller.getServerIp());
			return;
		}
		//vai substituir o IP local pra caso de mudança em short run.
		boolean validServerIp = this.searcherLocalServer.isValid();
		if(validServerIp) {
			log.info("VALID server IP...");
			return;
		} else {
			try {
				log.info("NAO ACHOU Server Local valido..... vai procurar na rede local.....");
				// Any result from the search replaces the stored address and is saved.
				// ServerIpNotFound leads to the manual prompt, while any other exception is only
				// printed and the step ends without prompting.
				String findServerIp = this.searcherLocalServer.broadCastSearch();
				controller.getProperties().setServerIp(findServerIp);
				controller.save();
			} catch (ServerIpNotFound e1) {
				e1.printStackTrace();
				log.info("INFORMAR MANUALMENTE....");
				requestManualIp();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Blocks the calling thread on a one-count latch while the dialog is queued on the Swing event
	 * thread, so it must be called off that thread or the dialog never appears and the wait never
	 * ends.
	 */
	private void requestManualIp() {
		CountDownLatch latch = new CountDownLatch(1);
		RequestLocalServerIpListener listener = new RequestLocalServerIpListener() {
			
			@Override
			public void confirmIp(String ipLocalServer) {
				PropertiesController controller = Pdv.getInstance().getPropertiesController();
				/**
				 * Se vier null repete a busca na rede local,
				 * senao usa o IP informado; depois valida a conexao.
				 */
				if(ipLocalServer == null) {
					log.info("dispoarou a busca novamente....");
					try {
						log.info("NAO ACHOU Server Local valido..... vai procurar na rede local.....");
						String findServerIp = searcherLocalServer.broadCastSearch();
						log.info("apos procurar findServerIp: " + findServerIp);
						controller.setServerIp(findServerIp);
						controller.save();
					} catch (ServerIpNotFound e1) {
						e1.printStackTrace();
						SplashView.getInstance().showErrorMessage("Servidor não foi encontrado na busca.");
						// Returns without counting down, so the startup thread keeps waiting for
						// another confirm or a cancel.
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						controller.setServerIp(ipLocalServer);
						controller.save();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// A fresh searcher checks the address just saved; on failure the error names that
				// address and port, and the latch stays closed.
				boolean valid = new LocalServerSearcher().isValid();
				if(valid) {
					latch.countDown();
				} else {
					SplashView.getInstance().showErrorMessage("Servidor não foi encontrado com o IP " + controller.getServerIp() + 
							" e porta: " + controller.getPort() + " verifique se o Firewall no computador servidor está desligado e tente novamente");
				}
			}

			@Override
			public void cancel() {
				// Ends the whole JVM, which is the only way out of the wait besides a valid
				// address or an interrupt.
				System.exit(0);
			}
		};
	    SwingUtilities.invokeLater(()->SplashView.getInstance().showRequestLocalServerIp(listener));
	    try {
			latch.await();
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
	}
}
