/*
 * Startup step that asks OpImage to update the images for the categories in Pdv's product cache.
 * The cache must already be set before this runs. Exceptions go on to the ActionManager.
 */
package com.selnolia.application.startup;

import com.selnolia.application.Pdv;
import com.selnolia.core.utils.OpImage;
import com.selnolia.core.utils.actions.Action;
import com.selnolia.core.utils.actions.ActionManager;

public class DownloadCatalogImages extends Action {

    
    public DownloadCatalogImages() {
        super("Baixando / otimizando imagens do catalogo. Aguarde...");
    }
    
    @Override
    public void runTask(ActionManager taskManager) throws Exception {
        OpImage.getInstance().updateCatalogImages(
                Pdv.getInstance().getProductCache().getCategories());
    }
}
