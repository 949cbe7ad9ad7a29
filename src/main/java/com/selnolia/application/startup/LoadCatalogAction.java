/*
 * Builds the in-memory product cache from the catalog file. It reads the file as UTF-8 text,
 * parses it into a CatalogDTO and gives the Pdv singleton a ProductCache made from the catalog
 * list and published version. Failures do not propagate: the action is marked ERROR with the
 * exception as its result.
 */
package com.selnolia.application.startup;

import com.selnolia.application.Pdv;
import com.selnolia.core.product.ProductCache;
import com.selnolia.core.sync.dtos.CatalogDTO;
import com.selnolia.core.utils.GsonFactory;
import com.selnolia.core.utils.actions.Action;
import com.selnolia.core.utils.actions.ActionManager;
import com.selnolia.core.utils.actions.ActionStatus;
import com.selnolia.core.utils.files.FilesUtil;
import com.selnolia.core.utils.files.PdvFiles;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class LoadCatalogAction extends Action {

    @Override
    public void runTask(ActionManager taskManager) throws Exception {
        
        try {
            System.out.println("LoadCatalogTask.runTask()");
            
            Pdv pdv = Pdv.getInstance();
            String json = loadProductJSON();
            CatalogDTO catalogDto = GsonFactory.createGson().fromJson(json, CatalogDTO.class);
            // If fromJson returned null, this line throws a NullPointerException, which the catch
            // records as ERROR. The catalog is copied into a new ArrayList, so the cache holds its
            // own list.
            ProductCache productCache = new ProductCache(new ArrayList<>(catalogDto.getCatalog()), catalogDto.getPublishedVersion());
            pdv.setProductChace(productCache);
            
        } catch (Exception ex) {
            setStatus(ActionStatus.ERROR);
            setResult(ex);
        }
    }

    /**
     * Only IOException is wrapped with a message. Other exceptions pass through unchanged to
     * runTask's catch.
     */
    public String loadProductJSON() throws Exception {
        try {
            File file = PdvFiles.getCatalogFile();
            FilesUtil exFile = new FilesUtil(file);
            exFile.setCharset(StandardCharsets.UTF_8);
            return exFile.readAsText();
        } catch (IOException ex) {
            throw new Exception("Falha ao carregar o catálogo de produtos", ex);
        }
    }
}
