/*
 * Keeps the local store-registers file in step with the server. It reads the saved JSON copy and
 * sends its published version to the web client. It rewrites the file with the downloaded
 * registers when there is no local copy or the response reports an update. A missing or unreadable
 * local file counts as version 0. A null response leaves the file as is. Errors are only printed,
 * so runTask returns normally.
 */
package com.selnolia.application.startup;

import com.selnolia.application.Pdv;
import com.selnolia.core.sync.dtos.StoreRegistersDTO;
import com.selnolia.core.utils.GsonFactory;
import com.selnolia.core.utils.actions.Action;
import com.selnolia.core.utils.actions.ActionManager;
import com.selnolia.core.utils.files.FilesUtil;
import com.selnolia.core.utils.files.PdvFiles;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;

public class DownloadStoreRegistersAction extends Action {
    private Logger log = Logger.getLogger(getClass().getName());

    public DownloadStoreRegistersAction() {
        super("Verificando cadastros da loja...");
    }

    @Override
    public void runTask(ActionManager taskManager) throws Exception {

        log.info("StoreRegisterCheckAndDowloadTask.runTask()");

        try {

            // A null here, from any read or parse failure, makes the request use version 0, and
            // the reply is always saved.
            StoreRegistersDTO storeRegistersLocal = loadLocalFile();
            int localPublishedVersion = 0;
            if (storeRegistersLocal != null) {
                localPublishedVersion = storeRegistersLocal.getPublishedVersion();
            }

            log.info("storeRegistersLocal " + storeRegistersLocal);

            StoreRegistersDTO storeRegistersNew = Pdv.getInstance().getWebClient().getStoreRegisters(localPublishedVersion);
            log.info("storeRegistersNew " + storeRegistersNew);

            // Null is taken as no connection, so the current file is kept rather than cleared.
            if (storeRegistersNew == null) {
                log.info("SEM CONEXAO com a internet para puxar os cadastros da loja!!!");
                return ;
            }

            //Somente altero o arquivo se versao do local eh diferente do baixado.
            if (storeRegistersLocal == null || storeRegistersNew.isUpdated()) {
                try {
                    log.info("IS UPDATED ou ARQUIVO LOCAL == NULL, vai gravar novo arquivo de cadastro.....");
                    // Serializes the entire downloaded DTO and writes it as UTF-8 bytes, the same
                    // charset loadLocalFile reads with.
                    String json = GsonFactory.createGson().toJson(storeRegistersNew);

                    File file = PdvFiles.getStoreRecordsFile();
                    FilesUtil exFile = new FilesUtil(file);
                    byte[] payload = json.getBytes(StandardCharsets.UTF_8);
                    exFile.writeFully(payload);

                } catch (IOException ex) {
                    // The outer catch below catches this wrapped exception and prints it, so it
                    // never leaves runTask.
                    throw new Exception("Falha ao salvar o os cadastros da loja", ex);
                }
            } else {
                log.info("NAO ALTERADO, nao sobreescreve arquivo existente...");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }    
    }

        /**
         * Reads the store-records file as UTF-8 and parses it as StoreRegistersDTO, returning null
         * instead of throwing when anything fails.
         */
        private StoreRegistersDTO loadLocalFile() {
        try {
            File file = PdvFiles.getStoreRecordsFile();
            FilesUtil exFile = new FilesUtil(file);
            exFile.setCharset(StandardCharsets.UTF_8);
            String json = exFile.readAsText();
            return GsonFactory.createGson().fromJson(json, StoreRegistersDTO.class);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

}
