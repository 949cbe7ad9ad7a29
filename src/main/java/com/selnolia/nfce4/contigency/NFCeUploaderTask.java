/*
 * Uploads the current month's pending NFCe XML files through the web client, and renames each file
 * once the server accepts it. execute lists three directories in turn (sales, cancellations,
 * inutilizations) and hands every file whose name contains "new" to verifyFile or verifyFileInut,
 * pausing five seconds after each. Both helpers split the file name on underscores, read the XML
 * and fill an NFCeXmlDTO with the store's CNPJ, the homolog flag and the current month. The rename
 * keeps only the key, the protocol and a suffix, so the "new" part of the name is dropped.
 */
package com.selnolia.nfce4.contigency;

import com.selnolia.application.Pdv;
import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.store.Store;
import com.selnolia.core.utils.actions.ActionQueue;
import com.selnolia.core.utils.actions.ActionTimer;
import com.selnolia.core.utils.files.FilesUtil;
import com.selnolia.core.utils.files.PdvFiles;
import com.selnolia.nfce4.dto.NFCeXmlDTO;
import com.selnolia.nfce4.dto.ResponseNFCeDTO;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

public class NFCeUploaderTask extends ActionTimer {
	
	private Logger log = Logger.getLogger(getClass().getName());
	
	/**
	 * Started by the constructor and stopped in stop().
	 */
	private ActionQueue queue;
	/**
	 * Resolved once, when the task is built, and then read for every DTO this task sends.
	 */
	private Store store = Pdv.getInstance().getSettingsController().getStore();
	
	public NFCeUploaderTask() {
		delay = 70000;
		queue = new ActionQueue();
		queue.start();
	}

	public void execute() {
		log.info("NFCeUploaderTask.run()");
		
		try {
			/*
			 * Upload das NFCe
			 */
			File[] fileList = PdvFiles.getNFCeDirectoryCurrentMonth().listFiles(new FilenameFilter() {
				@Override public boolean accept(File dir, String name) {
					return (name.contains("new"));
				}
			});
			for (File file : fileList) {
				verifyFile(
						PdvFiles.getNFCeDirectoryCurrentMonth(),
						file.getName());
				try {
					// An interrupt only prints its trace, and the loop moves on to the next file.
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			/*
			 * Upload das NFCe Cancel
			 */
			fileList = PdvFiles.getNFCeDirectoryCurrentMonthCancel().listFiles(new FilenameFilter() {
				@Override public boolean accept(File dir, String name) {
					return (name.contains("new"));
				}
			});
			for (File file : fileList) {
				verifyFile(
						PdvFiles.getNFCeDirectoryCurrentMonthCancel(),
						file.getName());
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			/*
			 * Upload das Inut
			 */
			fileList = PdvFiles.getNFCeDirectoryCurrentMonthInut().listFiles(new FilenameFilter() {
				@Override public boolean accept(File dir, String name) {
					return (name.contains("new"));
				}
			});
			for (File file : fileList) {
				verifyFileInut(
						PdvFiles.getNFCeDirectoryCurrentMonthInut(),
						file.getName());
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void verifyFile(
			File nfeDir,
			String fileName) throws FileNotFoundException, IOException {
		log.info("NFCeUploaderTask.verifyFile() " + fileName);
		
		// The check passes when ".xml" appears anywhere in the name.
		if (fileName.contains(".xml") == false) {
			System.out.println("extensao invalida");
			return;
		}

		// For example, "K_12_P_new.xml" gives key K, number 12 and protocol P, and an accepted
		// upload renames it to "K_P.xml". "K_12_P_cancel_new.xml" becomes "K_P_cancel.xml".
		String[] params = fileName.split("_");
		if (params.length < 3) {
			log.info("Nome do arquivo invalido: " + fileName);
			return;
		}
		
		String key = params[0];
		String number = params[1];
		String protocol = params[2];
		
		String cancel = "";
		if (fileName.contains("cancel"))
			cancel = "_cancel";
		
		String filePath = nfeDir + "/" + fileName;
		FilesUtil f = new FilesUtil(filePath);
		// The bytes are decoded as UTF-8, while verifyFileInut uses the platform default charset.
		String xml = new String(f.readFully(), StandardCharsets.UTF_8);

		try {
			NFCeXmlDTO dto = new NFCeXmlDTO(xml);
			dto.setNfceKey(key);
			dto.setNumber(number);
			dto.setProtocolNumber(protocol);
			dto.setCnpj(store.getCnpj());
			dto.setDesenv(store.getNfceHomolog() == 1);
			dto.setCancel(fileName.contains("cancel"));
			dto.setInut(fileName.contains("inut"));
			// The month is taken from the upload time, not from the file.
			dto.setMonth(new SimpleDateFormat("yyyy-MM").format(new Date()));
			
			log.info("vai enviar xml: " + key + ".xml");
			ResponseNFCeDTO sendResponse = Pdv.getInstance().getWebClient().uploadNFCeXML(dto);
			// Any status other than 1 leaves the name unchanged, so the file is picked up again on
			// the next run. A CommunicationException does the same.
			if (sendResponse.getStatus() == 1) {
				f.renameTo(new File(nfeDir+"/"+key+"_"+protocol+cancel+".xml"));
			}
			
		} catch (CommunicationException e) {
			e.printStackTrace();
			log.error(e);
		}
	}
	
	private void verifyFileInut(
			File nfeDir,
			String fileName) throws FileNotFoundException, IOException {
		log.info("NFCeUploaderTask.verifyFileInut() " + fileName);
		
		if (fileName.contains(".xml") == false) {
			System.out.println("extensao invalida");
			return;
		}

		String[] params = fileName.split("_");
		if (params.length < 3) {
			log.info("Nome do arquivo invalido: " + fileName);
			return;
		}
		
		// Inutilization names carry a prefix before the key. For example, "inut_K_P_new.xml" gives
		// key K and protocol P, and becomes "inut_K_P.xml". The key also serves as the number.
		String key = params[1];
		String protocol = params[2];
		
		String filePath = nfeDir + "/" + fileName;
		FilesUtil f = new FilesUtil(filePath);
		String xml = new String(f.readFully());

		try {
			NFCeXmlDTO dto = new NFCeXmlDTO(xml);
			dto.setNfceKey(key);
			dto.setNumber(key);
			dto.setProtocolNumber(protocol);
			dto.setCnpj(store.getCnpj());
			dto.setDesenv(store.getNfceHomolog() == 1);
			dto.setInut(true);
			dto.setMonth(new SimpleDateFormat("yyyy-MM").format(new Date()));
			
			log.info("vai enviar xml: " + key + ".xml");
			ResponseNFCeDTO sendResponse = Pdv.getInstance().getWebClient().uploadNFCeXML(dto);
			if (sendResponse.getStatus() == 1) {
				f.renameTo(new File(nfeDir+"/inut_"+key+"_"+protocol+".xml"));
			}
			
		} catch (CommunicationException e) {
			e.printStackTrace();
			log.error(e);
		}
	}
	
	
	public void stop() {
		log.info("NFCeUploaderTask.stop()");
		// Stops the timer first and then the queue that the constructor started.
		super.stop();
		queue.stop();
	}
	
}
