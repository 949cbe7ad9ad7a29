/*
 * Confirms the NFC-e setup on non-client instances. It fetches the store's NFC-e registers from
 * the web client and saves them. It then checks that a CSC and a certificate password are present,
 * and stores a status message and a validity flag. When the configuration is valid, it downloads
 * the certificate file if the validity string changed or the file is missing, then loads the
 * certificate to warn about an upcoming expiry or to mark it expired. Each stage saves through the
 * shared SettingsController, and any exception is logged and swallowed, keeping whatever was saved
 * before it.
 */
package com.selnolia.nfce4.config;

import com.selnolia.application.Pdv;
import com.selnolia.core.messages.Message;
import com.selnolia.core.messages.MessageType;
import com.selnolia.core.messages.actions.MessageActionOpenBrowser;
import com.selnolia.core.settings.SettingsController;
import com.selnolia.core.store.Store;
import com.selnolia.core.systemproperties.InstanceType;
import com.selnolia.core.utils.Crypt64;
import com.selnolia.core.utils.StringsUtil;
import com.selnolia.core.utils.files.FilesUtil;
import com.selnolia.core.utils.files.PdvFiles;
import com.selnolia.nfce4.certificate.CertificateStore;
import com.selnolia.nfce4.dto.StoreNFCeCertificateDTO;
import com.selnolia.nfce4.dto.StoreNFCeDTO;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;

public class NFCeConfigImp implements NFCeConfig{
	
	private Logger log = Logger.getLogger(this.getClass().getName());
	
	@Override
	public void confirmConfigs() {
		log.info("NFCeConfigImp.confirmConfigs()");
		try {
			// Client instances return here, so nothing is fetched, validated or saved for them.
			if (Pdv.getInstance().getPropertiesController().getInstanceType() == InstanceType.CLIENT) {
				log.info("instancia client...nao baixa infos da nfce da loja");
				return;
			}			
			
			SettingsController settingsController = Pdv.getInstance().getSettingsController();
			Store store = settingsController.getStore();
			
			// Stays false when no registers come back, so in that case a download happens only if
			// the certificate file is missing.
			boolean isNewCertificate = false;
			StoreNFCeDTO storeNFCe = Pdv.getInstance().getWebClient().getStoreRegisters2();
			log.info("storeNFCe "+storeNFCe);
			if( storeNFCe != null ) {
				String currentValidity = store.getNfceValidityCertificate();
				String newValidity = storeNFCe.getCertificateValidity();
				// Any difference in the validity string counts as a new certificate, including a
				// store that had no validity recorded before.
				isNewCertificate =  !newValidity.equalsIgnoreCase(currentValidity);
				settingsController.setStoreNFCe(storeNFCe);
				settingsController.save();
			}else {
				log.info("SEM INFORMACOES DE NFC-e configurado para a loja....");
			}
			
			// Re-read after the save so the checks below see the values just applied from
			// storeNFCe.
			store = settingsController.getStore();
			String messageNFCE = "NFCe ativa com as informações corretas.";
			Boolean isValidConfiguration = true;
			
			// The CSC is checked first, so when both the CSC and the password are missing only the
			// CSC message is recorded.
			if(!StringsUtil.isValid(store.getNfceCSC())) {
				isValidConfiguration = false;
				messageNFCE = "NFCe INATIVA: Faltando CSC";
			}else if(!StringsUtil.isValid(store.getNfcePassword())) {
				isValidConfiguration = false;
				messageNFCE = "NFCe INATIVA: Faltando Senha do certificado";
			}
			
			log.info("APOS A VALIDACAO DAS INFOS DA NFCE:"+messageNFCE+" is Valid: "+isValidConfiguration);
			settingsController.setNFCeConfigurationMessage(messageNFCE);
			settingsController.setNFCeValidConfiguration(isValidConfiguration);
			// The status is saved before the early return, so an invalid configuration is
			// persisted even though no certificate work follows.
			settingsController.save();
			
			if(!isValidConfiguration) {
				return;
			}
			
			
			final boolean exists = new File(PdvFiles.getDatabasedir()+"/DigitalCertificate.pfx").exists();
		    log.info("certificate is exists: "+exists);
		    log.info("isNewCertificate: "+isNewCertificate);
			// A changed validity string forces a fresh download even when a certificate file
			// already exists.
			if(isNewCertificate || !exists) {
				log.info("Novo certificado, vai baixar...");
		        StoreNFCeCertificateDTO storeNFCeCertificate = Pdv.getInstance().getWebClient().getStoreNFCeCertificate();
		        FilesUtil exFile = new FilesUtil(PdvFiles.getDatabasedir()+"/DigitalCertificate.pfx" );
		        // The certificate arrives as a string and is decoded with Crypt64 into the raw
		        // bytes written to the .pfx file.
		        byte[] valueDecoded = Crypt64.decode(storeNFCeCertificate.getCertificate());
		        exFile.writeFully(valueDecoded);
			}
			
			// The certificate is opened with the store password that passed validation above.
			CertificateStore certificateStore = CertificateStore.initialize(PdvFiles.getNFCeDigitalCertificate(),store.getNfcePassword());
			Date data = certificateStore.getValidity();
			log.info("Data de vencimento do certificado: "+data);
			SimpleDateFormat sf = new SimpleDateFormat("dd/MM/yyyy");
			
			// Target of the browser action attached to the near-expiry warning.
			String urlCertificado = "https://portal.example";
			// verifica se o certificado não está vencido
			if(!certificateStore.isExpired() ) {
				Calendar calCert = Calendar.getInstance();
				calCert.setTime(data);
				// The difference in milliseconds is turned into whole days by integer division,
				// which truncates. For example, 95 hours left gives 342,000,000 / 86,400,000 = 3,
				// which warns, while 4 days and 1 hour gives 4, which does not.
				long diff = calCert.getTimeInMillis() - new Date().getTime();
				long diffDays = diff / (24 * 60 * 60 * 1000);
				System.out.println("diff days: "+diff);
				if(diffDays<4) {
					Message m = new Message("Atenção, o certificado para emissão de notas vai vencer em " + sf.format(data), MessageType.WARNING,"Alterar certificado");	
					m.setAction(new MessageActionOpenBrowser(urlCertificado));
					Pdv.getInstance().getMessageController().showMessage(m);
				}
			}else {
				Message m = new Message("Não é possível emitir notas, certificado VENCIDO em " + sf.format(data), MessageType.CRITICAL,null);	
				Pdv.getInstance().getMessageController().showMessage(m);
				settingsController.setNFCeConfigurationMessage("Certificado vencido em "+sf.format(data));
				settingsController.setNFCeValidConfiguration(false);
				settingsController.save();
			}
			
		} catch (Exception e) {
			log.error(e);
			e.printStackTrace();
		}

	}

}
