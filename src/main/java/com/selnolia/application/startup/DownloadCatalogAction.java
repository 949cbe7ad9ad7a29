/*
 * Keeps the local catalog file in step with the server. It reads the saved JSON copy and sends its
 * published version to the web client. It rewrites the file with the downloaded catalog when there
 * is no local copy or the response reports an update. A missing or unreadable local file counts as
 * version 0, and a null response leaves the file untouched. Errors are printed instead of
 * propagated, so runTask returns normally.
 */
package com.selnolia.application.startup;

import com.selnolia.application.Pdv;
import com.selnolia.core.sync.dtos.CatalogDTO;
import com.selnolia.core.utils.GsonFactory;
import com.selnolia.core.utils.actions.Action;
import com.selnolia.core.utils.actions.ActionManager;
import com.selnolia.core.utils.files.FilesUtil;
import com.selnolia.core.utils.files.PdvFiles;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;

public class DownloadCatalogAction extends Action {

    private Logger log = Logger.getLogger(getClass().getName());

    public DownloadCatalogAction() {
        super("Verificando cadastros da loja...");
    }

    @Override
    public void runTask(ActionManager taskManager) throws Exception {

        log.info("StoreRegisterCheckAndDowloadTask.runTask()");

        try {

            Pdv.getInstance();
            // loadLocalFile returns null on any exception, so a first run with no readable file
            // asks the server for everything from version 0.
            CatalogDTO catalogLocal = loadLocalFile();
            int localPublishedVersion = 0;
            if (catalogLocal != null){
                localPublishedVersion = catalogLocal.getPublishedVersion();
            }

            log.info("storeRegistersLocal " + catalogLocal);

            CatalogDTO catalogNew = Pdv.getInstance().getWebClient().getCatalog(localPublishedVersion);
            log.info("catalogNew " + catalogNew);

            // A null result is treated as no connection; the existing catalog file stays as it
            // was.
            if (catalogNew == null) {
                log.info("SEM CONEXAO com a internet para puxar os cadastros da loja!!!");
                return ;
            }

            //Somente altero o arquivo se versao do local eh diferente do baixado.
            if (catalogLocal == null || catalogNew.isUpdated()) {
                try {
                    log.info(" CATALOG IS UPDATED ou ARQUIVO LOCAL == NULL, vai gravar novo arquivo de cadastro.....");
                    // The whole downloaded DTO is saved. It is written as UTF-8 to match the
                    // charset loadLocalFile and LoadCatalogAction use when reading it back.
                    String json = GsonFactory.createGson().toJson(catalogNew);

                    File file = PdvFiles.getCatalogFile();
                    FilesUtil exFile = new FilesUtil(file);
                    byte[] payload = json.getBytes(StandardCharsets.UTF_8);
                    exFile.writeFully(payload);
                    
                } catch (IOException ex) {
                    // This wrapped exception is caught by the outer catch below and only printed.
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
     * Reads the catalog file as UTF-8 and parses it into a CatalogDTO. Any exception is printed
     * and turned into null, which runTask treats as having no local copy.
     */
    private CatalogDTO loadLocalFile() {
        try {
            File file = PdvFiles.getCatalogFile();
            FilesUtil exFile = new FilesUtil(file);
            exFile.setCharset(StandardCharsets.UTF_8);
            String json = exFile.readAsText();
            return GsonFactory.createGson().fromJson(json, CatalogDTO.class);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
}
