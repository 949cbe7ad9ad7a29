package com.selnolia.core.utils.files;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Diretórios do appliation POS Digital Version.
 */
public class PdvFiles {

    /**
     * Resolved once, at class initialization, from FilesUtil.getRootDirectory, so it sits in the
     * filesystem root or, on Mac, in the user's home directory.
     */
    public static final File APPLICATION_HOME = new File(FilesUtil.getRootDirectory(), "opdv");

    static {
	// Creating the base directory up front lets the getters below build their subdirectories under
	// it.
	APPLICATION_HOME.mkdirs();
    }

    /**
     * Diretório de Exceptions.
     * 
     * @return Diretório com arquivos de logs e informações das exceptions lançadas pelo sistema.
     */
    public static File getExceptionsDir() {
	// Every call runs mkdirs on the whole chain, so the directory exists on return even if it was
	// removed earlier.
	File exceptionsDir = new File(getFilesdir(), "exceptions");
	exceptionsDir.mkdirs();

	return exceptionsDir;
    }

    /**
     * Diretório com os logs de atividades do POS.
     * 
     * @return Diretório com os logs de atividades do POS.
     */
    public static File getLogsDir() {
	File exceptionsDir = new File(getFilesdir(), "logs");
	exceptionsDir.mkdirs();

	return exceptionsDir;
    }

    /**
     * Arquivo de versão do application.
     * 
     * @return Arquivo de versão do application.
     */
    public static File getVersionFile() {
	// Only the path is built; no directory is created and the file may not exist.
	return new File(APPLICATION_HOME, "Application.zip");
    }

    /**
     * Diretório de cache da aplicação.
     * 
     * @return Diretório de cache da aplicação.
     */
    public static File getFilesdir() {
	File filesDir = new File(APPLICATION_HOME, "cache");
	filesDir.mkdirs();

	return filesDir;
    }

    /**
     * Diretório para o banco de dados local, que é um plain JSON file.
     * 
     * @return Diretório para o banco de dados local, que é um plain JSON file.
     */
    public static File getDatabasedir() {
	// The database directory sits inside the cache directory, so deleting the cache also removes
	// the stored JSON files.
	File databaseDir = new File(getFilesdir(), "database");
	databaseDir.mkdirs();

	return databaseDir;
    }

    /**
     * Diretório que a aplicação está sendo executada.
     * 
     * @return Diretório com a aplicação que está sendo executada.
     */
    public static File getApplicationHome() {
	// Unlike the other directory getters, this one does not create the directory.
	return new File(APPLICATION_HOME, "application");
    }

    /**
     * Arquivo com os registros de armazenamento POJO to JSON.
     * 
     * @return Arquivo com os registros de armazenamento POJO.
     */
    public static File getStoreRecordsFile() {
	return new File(getDatabasedir(), "StoreRecords.json");
    }


    /**
     * Retorna o caminho do arquivo com as configurações salvas localmente.
     * 
     * @return Retorna o caminho do arquivo com as configurações salvas localmente.
     */
    public static File getLocalSettingsFile() {
	return new File(getDatabasedir(), "LocalSettings.json");
    }
    
    public static File getCustomerCSVFile() {
	return new File(getDatabasedir(), "Customers.csv");
    }
    
    public static File getNFCeDigitalCertificate() {
	return new File(getDatabasedir(), "DigitalCertificate.pfx");
    }

    /**
     * Retorna o caminho do diretório com imagens...
     * 
     * @return Retorna o caminho do diretório com imagens...
     */
    public static File getImagesDirectory() {
	File imagesDirectory = new File(getFilesdir(), "images");
	imagesDirectory.mkdirs();

	return imagesDirectory;
    }

    /**
     * Retorna o caminho do diretório com as imagens dos produtos.
     * 
     * @return Retorna o caminho do diretório com as imagens dos produtos.
     */
    public static File getCatalogImagesDirectory() {
	File productImagesDirectory = new File(getImagesDirectory(), "catalog");
	productImagesDirectory.mkdirs();

	return productImagesDirectory;
    }
    
    
    /**
     * Retorna o diretório com as notas fiscais
     * 
     * @return Retorna o diretório com as notas fiscais.
     */
    public static File getNFCeDirectory() {
	File nfceDir = new File(APPLICATION_HOME, "nfce");
	nfceDir.mkdirs();

	return nfceDir;
    }
    
    
    /**
     * Retorna o diretório com as notas fiscais do mês corrente.
     * 
     * @return Retorna o diretório com as notas fiscais do mês corrente.
     */
    public static File getNFCeDirectoryCurrentMonth() {
	// The folder is named with a four-digit year, a dash and a two-digit month, from the current
	// date in the default time zone. Invoices in progress when the month changes land in the new
	// folder.
	File nfceMonth = new File(getNFCeDirectory(), new SimpleDateFormat("yyyy-MM").format(new Date()));
	nfceMonth.mkdirs();
	return nfceMonth;
    }
    
    
    /**
     * Retorna o diretório com as notas fiscais canceladas do mês vigente.
     * 
     * @return Retorna o diretório com as notas fiscais canceladas do mês vigente.
     */
    public static File getNFCeDirectoryCurrentMonthCancel() {
	// The cancelled folder sits inside the current month folder, so it changes each month.
	File nfceMonthCancel = new File(getNFCeDirectoryCurrentMonth(), "canceladas");
	nfceMonthCancel.mkdirs();
	return nfceMonthCancel;
    }
    
   
    
    /**
     * Retorna o diretório com as notas fiscais inutilizadas do mês vigente.
     * 
     * @return Retorna o diretório com as notas fiscais inutilizadas do mês vigente.
     */
    public static File getNFCeDirectoryCurrentMonthInut() {
	File nfceMonthCancel = new File(getNFCeDirectoryCurrentMonth(), "inutilizadas");
	nfceMonthCancel.mkdirs();
	return nfceMonthCancel;
    }
    
    
    /**
     * Retorna o diretório onde ficarão salvas as notas de contingência.
     * 
     * @return Retorna o diretório onde ficarão salvas as notas de contingência.
     */
    public static File getNFCeDirectoryContingency() {
	// Contingency notes are not split by month, unlike the current-month folders.
	File nfceMonth = new File(getNFCeDirectory(), "contingency");
	nfceMonth.mkdirs();
	return nfceMonth;
    }

    /**
     * Retorna a imagem do catálogo com o nome informado.
     * 
     * @param imageName Nome do arquivo de imagem no diretório do catálogo.
     * @return Retorna a imagem do catálogo com o nome informado.
     */
    public static File getCatalogImageFile(final String imageName) {
	// The catalog directory is created, but the image file is not checked for existence.
	return new File(getCatalogImagesDirectory(), imageName);
    }

    /**
     * Retorna o caminho do diretório com as imagens para os grupos de pagamento.
     * 
     * @return Retorna o caminho do diretório com as imagens para os grupos de pagamento.
     */
    public static File getPaymentGroupImagesDirectory() {
	File paymentGroupImagesDirectory = new File(getImagesDirectory(), "paymentgroups");
	paymentGroupImagesDirectory.mkdirs();

	return paymentGroupImagesDirectory;
    }

    /**
     * Retorna o obejto File que contém o caminho para a imagem do grupo de pagamento informado.
     * 
     * @param idPaymentGroup Id do grupo de pagamento para o qual queremos o arquivo da imagem.
     * @return Retorna o obejto File que contém o caminho para a imagem do grupo de pagamento informado.
     */
    public static File getPaymentGroupImageFile(final int idPaymentGroup) {
	// The name is the numeric id plus .png, for example id 7 gives 7.png.
	return new File(getPaymentGroupImagesDirectory(), idPaymentGroup + ".png");
    }

    /**
     * Retorna o caminho para o arquivo de lock do application.
     * 
     * @return Retorna o caminho para o arquivo de lock do application.
     */
    public static File getLockFile() {
	// The locking directory is not created here, so callers must create it before using the file.
	File dir = new File(APPLICATION_HOME, "locking");
	return new File(dir, ".lock");
    }

    /**
     * Retorna o caminho para o arquivo de notificação do application.
     * 
     * @return Retorna o caminho para o arquivo de notificação do application.
     */
    public static File getNotifyFile() {
	// Shares the locking directory with the lock file, which is also not created here.
	File dir = new File(APPLICATION_HOME, "locking");
	return new File(dir, ".notify");
    }
    
    
    /**
     * Retorna o arquivo para o catálogo de itens.
     * 
     * @return Retorna o arquivo para o catálogo de itens.
     */
    public static File getCatalogFile() {
	return new File(getDatabasedir(), "Catalog.json");
    }
}
