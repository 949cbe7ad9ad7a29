/*
 * Keeps the application's SystemProperties in memory and persists them as XStream XML, reading
 * Properties.xml from the files directory and falling back to Properties_back.xml in the
 * application home when that read fails. load or setEntity must run before the other methods,
 * since nearly all the accessors and license actions delegate straight to the loaded object. Every
 * save signs the properties, rewrites the primary file and writes the backup only when it does not
 * yet exist. The license methods get or refresh properties through the web client, adjust status,
 * message and the 48-hour unblock date, and then save.
 */
package com.selnolia.core.systemproperties;

import com.selnolia.application.Pdv;
import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.LicenseException;
import com.selnolia.core.exception.OperationException;
import com.selnolia.core.exception.ServerIpNotFound;
import com.selnolia.core.messages.Message;
import com.selnolia.core.messages.MessageType;
import com.selnolia.core.utils.StringsUtil;
import com.selnolia.core.utils.files.FilesUtil;
import com.selnolia.core.utils.files.PdvFiles;
import com.selnolia.view2.components.JOExceptionDialog;
import com.selnolia.view2.components.JOMessageDialog;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.StaxDriver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import org.apache.log4j.Logger;

public class PropertiesController {

	Logger log = Logger.getLogger(getClass().getName()); 
	private File file;
	private SystemProperties properties;
	private File fileBackup;

	/**
	 * Only builds the two paths and reads nothing, so properties stays null and every delegating
	 * getter or setter throws NullPointerException until load or setEntity succeeds.
	 */
	public PropertiesController() {
		file	= new File(PdvFiles.getFilesdir(), "Properties.xml");
		fileBackup	= new File(PdvFiles.getApplicationHome(), "Properties_back.xml");
	}
	
	public SystemProperties getProperties() {
		return properties;
	}

	public void setEntity(SystemProperties properties) {
		this.properties = properties;
	}
	
	public boolean load() throws OperationException {
		log.info("load properties");
		// A missing primary file returns false without trying the backup, even when a backup
		// exists.
		if (file.exists() == false)
			return false;
		
		// Once properties is in memory, later calls return true without rereading either file.
		if(properties != null) {
			log.info("properties ja carregado....");
			return true;
		}						

		// A read, parse or signature failure on the primary file moves on to the backup; only when
		// both fail is OperationException thrown, carrying the backup's error.
		try {
			loadFile(file);
		} catch (Exception e) {
			log.error(e);
			log.info("vai tentar carregar o arquivo de BACKUP DE PROPERTIES....");
			try {
				loadFile(fileBackup);
			} catch (Exception e2) {
				log.error(e2);
				log.info("NAO CONSEGUIU CARREGAR O ARQUIVO DE BACKUP TAMBEM!!!!!");
				throw new OperationException("Falha ao carregar as propriedades do sistema", e2 );
			}
		}

		return true;
	}
	
	private void loadFile(File file) throws Exception {
		FilesUtil exFile = new FilesUtil(file);
		String xml = exFile.readAsText();
		XStream xstream = new XStream(new StaxDriver());
		xstream.processAnnotations(SystemProperties.class);
		// The field is assigned before the signature check, so if both files throw at this check
		// the field still holds the last parsed object, and a later load returns true through the
		// already-loaded test.
		properties =  (SystemProperties) xstream.fromXML(xml);
		properties.validateSignature();
	}
	
	public String getUUID() {
		return properties.getUUID();
	}

	public String getPort() {
		return properties.getPort();
	}

	public void setPort(String port) {
		properties.setPort(port);
	}
	
	public String getServerId() {
		return properties.getServerUUID();
	}

	public void setServerId(String serverId) {
		properties.setServerUUID(serverId);
	}
	
	public String getServerIp() {
		return properties.getServerIp();
	}

	public void setServerIp(String serverIp) {
		properties.setServerIp(serverIp);
	}
	
	public String getServerPort() {
		return properties.getServerPort();
	}

	public void setServerPort(String serverPort) {
		properties.setServerPort(serverPort);
	}
	
	public ApplicationStatus getStatus() {
		return properties.getStatus();
	}

	public void setStatus(ApplicationStatus status) {
		properties.setStatus(status);
	}
	
	public InstanceType getInstanceType() {
		return properties.getInstanceType();
	}

	public void setInstanceType(InstanceType instanceType) {
		properties.setInstanceType(instanceType);
	}
	
	public String getSignature() {
		return properties.getSignature();
	}
	
	public String getStoreState() {
		return properties.getStoreState();
	}

	public void setStoreState(String storeState) {
		properties.setStoreState(storeState);
	}
	
	public void setSignature(String signature) {
		properties.setSignature(signature);
	}

	public String getToken() {
		return properties.getToken();
	}

	public void setToken(String token) {
		properties.setToken(token);
	}

	public void save() throws IOException {
		log.info("save");
		// Signing comes before writing, so the file carries the signature that loadFile checks
		// with validateSignature on the next load.
		properties.sign();
		// The primary file is truncated and rewritten in place, and any failure, including one
		// from saveBackup, is wrapped as IOException.
		try (FileOutputStream outputStream = new FileOutputStream(this.file)) {
			XStream xstream = new XStream(new StaxDriver());
			xstream.processAnnotations(SystemProperties.class);
			xstream.toXML(properties, outputStream);	
			
			saveBackup();
		}
		catch (Exception e) {
			log.error(e);
			throw new IOException("Falha ao salvar as propriedades do sistema", e );
		}
	}
	
	public void saveBackup() throws IOException {		
		log.info("saveBackup");
		
		// The backup is written only once: if it already exists it is left as is, so later saves
		// never update it and a fallback load returns the first saved state.
		if(fileBackup.exists()) {
			log.info("arquivo de backup ja existe não vai salvar backup....");
			return;
		}
		
		try (FileOutputStream outputStream = new FileOutputStream(this.fileBackup)) {
			XStream xstream = new XStream(new StaxDriver());
			xstream.processAnnotations(SystemProperties.class);	
			xstream.toXML(properties, outputStream);
		} catch (Exception e) {
			log.error(e);
			throw new IOException("Falha ao salvar as propriedades BACKUP do sistema", e );
		}
	}

	public void verifyServerIp() throws ServerIpNotFound {
		if (getProperties().getInstanceType().equals(InstanceType.SERVER)) {
			getProperties().setServerIp("127.0.0.1");
			try {
				save();
			} catch (Exception e) {
				JOExceptionDialog
						.show("Não foi salvar o arquivo de configurações. Por favor, verifique o espaço disponivel para gravação de arquivos.",
								e);
				e.printStackTrace();
			}
			return;
		}
		
		throw new ServerIpNotFound("Não achou o IP do servidor, verifique se o sistema no computador servidor está aberto. Caso contrário, abra o sistema no servidor e tente novamente.");
	}
	
	public void validateLicense(String token, boolean isReactivated) throws LicenseException {
		try {
			if(StringsUtil.isValid(token) == false)
				throw new LicenseException("Código de ativação inválido");
						
			LocalServerData desktopData;
			SystemProperties systemProperties = null;
			
			// Reactivation sends the token alone; a first activation also sends this machine's IP
			// and MAC from LocalServerData.
			if(isReactivated)
				systemProperties = Pdv.getInstance().getWebClient().reAuthenticate(token);
			else {
				desktopData = new LocalServerData();
				systemProperties = Pdv.getInstance().getWebClient().authenticate(desktopData.getIpAddress(), desktopData.getMacAddress(), token);
			}
			System.out.println("systemProperties "+systemProperties);
			// Only ENABLED_OK and NOTIFY_BEFORE_BLOCK are accepted; any other status turns the
			// server's message into the LicenseException text, and nothing is stored.
			if(systemProperties.getStatus() != ApplicationStatus.ENABLED_OK && systemProperties.getStatus() != ApplicationStatus.NOTIFY_BEFORE_BLOCK)
				throw new LicenseException(systemProperties.getMessage());
			
			// The token is copied onto the returned properties, which then replace the in-memory
			// ones and are signed and saved.
			systemProperties.setToken(token);
			setEntity(systemProperties);
			save();
		} catch (CommunicationException e) {
			JOMessageDialog.showMessage("Não foi possível conectar a Internet para validar. Por favor, verifique se sua internet está funcionando e tente novamente.");
			System.exit(0);
		} catch (IOException e) {
			JOExceptionDialog.show("Não foi salvar o arquivo de configurações. Por favor, verifique o espaço disponivel para gravação de arquivos.", e);
		}
		
	}

	public void reValidadeLicense() {
		System.out.println("reValidadeLicense() ");
		try {
			//Faz a autenticacao da licenca no servidor.
			SystemProperties systemProperties = Pdv.getInstance().getWebClient().reAuthenticate();
			System.out.println("systemProperties: "+systemProperties);
			
			// Only status, message and store state are copied from the server reply, so the token
			// and other loaded fields stay as they are; any exception, including a failed save, is
			// printed and swallowed.
			getProperties().setStatus(systemProperties.getStatus());
			getProperties().setMessage(systemProperties.getMessage());
			getProperties().setStoreState(systemProperties.getStoreState());			
			
			// A usable status clears the 48-hour unblock date, so unblock48hLicence can grant
			// another unblock after a later block.
			if((systemProperties.getStatus() == ApplicationStatus.ENABLED_OK) || (systemProperties.getStatus() == ApplicationStatus.NOTIFY_BEFORE_BLOCK))
				getProperties().setUnBlock48hDate(null);
		
			save();
			
			// The warning is shown only after the refreshed state has been saved.
			if(systemProperties.getStatus() == ApplicationStatus.NOTIFY_BEFORE_BLOCK) {
				Message m = new Message(systemProperties.getMessage(), MessageType.BEFORE_BLOQUED, "OK");
				Pdv.getInstance().getMessageController().showMessage(m);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void blockLicence() {
		try {
			// Blocks locally and persists without contacting the server; errors are printed and
			// swallowed.
			getProperties().setStatus(ApplicationStatus.DISABLED_BLOCKED);
			getProperties().setMessage("Licença bloqueada para maiores detalhes entre no gerencial.");
			save();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean unblock48hLicence() {
		try {
			// Allows one unblock per cleared date: a recorded date returns false. Otherwise it
			// stamps the current time and saves, without changing the status.
			if (getProperties().getUnBlock48hDate() != null)
				return false;

			getProperties().setUnBlock48hDate(new Date());
			save();
			return true;

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when save fails, so the result is false although the date is already set in
		// memory.
		return false;
	}
	
}
