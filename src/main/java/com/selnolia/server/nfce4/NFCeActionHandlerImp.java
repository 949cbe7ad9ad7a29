/*
 * Issues, cancels, voids number ranges of and reloads electronic consumer invoices (NFCe) for
 * sales orders. Each remote operation follows one order: build an NFCe from the store settings
 * (which loads the certificate), generate and sign the XML, transmit it to SEFAZ, then save the
 * returned XML. Both invoice-creating entry points for orders go through the private createNFCe,
 * which switches to a contingency invoice under a new number when the network or SEFAZ fails.
 * After an authorized or contingency result they write the number, status, key and protocol onto
 * the orders through an OrderService. findInvoice reads an already saved XML from disk for
 * reprinting.
 */
package com.selnolia.server.nfce4;

import com.selnolia.application.Pdv;
import com.selnolia.core.exception.CommunicationException;
import com.selnolia.core.exception.ParsingException;
import com.selnolia.core.order.Order;
import com.selnolia.core.order.OrderService;
import com.selnolia.core.order.OrderStatusInvoiceEnum;
import com.selnolia.core.store.Store;
import com.selnolia.core.tables.AccountOrderNfce;
import com.selnolia.core.utils.files.FilesUtil;
import com.selnolia.core.utils.files.PdvFiles;
import com.selnolia.nfce4.NFCe;
import com.selnolia.nfce4.NFCeResponse;
import com.selnolia.nfce4.dto.CancelNFCeDTO;
import com.selnolia.nfce4.dto.InutNFCe;
import com.selnolia.nfce4.ordernfce.OrderNFCe;
import com.selnolia.nfce4.ordernfce.OrderNFCeBuilder;
import com.selnolia.persistence.ServicePersistenceFactory;

import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Optional;

import org.apache.log4j.Logger;

/**
 * Holds no state besides the logger. The store and connection settings are read from the Pdv
 * singleton by each operation that needs them, so a settings change takes effect on the next call.
 */
public class NFCeActionHandlerImp
implements NFCeActionHandler {
    private Logger log = Logger.getLogger(this.getClass().getName());

    /**
     * Cancels an invoice in three stages, each wrapping its own failure in a plain Exception with
     * a user-facing message: certificate loading in the constructor, generation and signing of the
     * cancel event, then transmission and saving. Only a CommunicationException or one of the
     * three socket-level exceptions during transmission is swallowed, and then the method returns
     * null. Callers must treat null as "not cancelled".
     */
    @Override
    public NFCeResponse cancelInvoice(Order order) throws CommunicationException, ParsingException, Exception {
        this.log.info((Object)("cancelInvoice() orderId: " + order.getId() + " nfcekey: " + order.getInvoiceObservation()));
        CancelNFCeDTO dto = new CancelNFCeDTO();
        dto.setNfeKey(order.getInvoiceObservation());
        dto.setStoreId(order.getStoreId());
        dto.setObservation(order.getObservationCancel());
        NFCe nfce = null;
        try {
            nfce = new NFCe(Pdv.getInstance().getSettingsController().getStore());
        }
        catch (Exception e) {
            this.log.info((Object)"!!!!! ERRO AO CARREGAR CERTIFICADO XML !!!!!!");
            this.log.error((Object)e);
            e.printStackTrace();
            throw new Exception("Erro ao carregar certificado, pode estar vencido ou com senha incorreta. Motivo: " + e.getMessage());
        }
        try {
            // The cancel event is built from the key, protocol and invoice number stored on the
            // order, plus the cancel observation as justification.
            nfce.generateCancel(order.getNFCeKey(), order.getNFCeProtocol(), order.getInvoiceNumber(), order.getObservationCancel());
        }
        catch (Exception e) {
            this.log.info((Object)"!!!!! ERRO AO GERAR/ASSINAR O XML DE CANCELAMENTO !!!!!!");
            this.log.info((Object)nfce.getXmlNotSigned());
            this.log.error((Object)e);
            e.printStackTrace();
            throw new Exception("N\u00e3o foi possivel gerar o xml de cancelamento da nota. Motivo: " + e.getMessage());
        }
        this.log.info((Object)("NFCe.getSignXml() " + nfce.getSignXml()));
        try {
            this.log.info((Object)"vai enviar para o transmit apos gerar normalmente o cancelamento...");
            Boolean conectDirect = Pdv.getInstance().getSettingsController().isNFCeDirectConnectionSefaz();
            this.log.info((Object)("conectando diretamente no SEFAZ? " + conectDirect));
            NFCeResponse nf = nfce.transmitCancel();
            this.log.info((Object)("AUTHORIZEXML:  " + nfce.getAuthorizedXml()));
            this.log.info((Object)"apos o transmit, vai salvar...");
            // Runs only when transmitCancel returned without throwing, so the cancel XML is
            // written to disk only for a completed exchange with SEFAZ.
            nfce.saveAuthorizedXmlCancel();
            return nf;
        }
        catch (CommunicationException | UnknownHostException | SocketException | SocketTimeoutException e) {
            this.log.info((Object)"N\u00e3o foi possivel fazer o cancelamento da nota por falha de Internet ou SEFAZ fora do ar.");
            this.log.error((Object)e);
            return null;
        }
    }

    /**
     * Returns null for unauthorized orders and when no saved XML can be found. Otherwise it
     * returns a response carrying only the file text as its authorized XML.
     */
    @Override
    public NFCeResponse findInvoice(Order order) throws CommunicationException, ParsingException, Exception {
        this.log.info((Object)"findInvoice()");
        if (order.getInvoiceStatus() == OrderStatusInvoiceEnum.UNAUTHORIZED) {
            return null;
        }
        // Saved invoices are grouped by the order's creation month in a "yyyy-MM" subfolder. The
        // normal file is named key_protocol.xml, while the contingency copy sits in its own folder
        // as key.xml.
        String dir = PdvFiles.getNFCeDirectory() + "/" + new SimpleDateFormat("yyyy-MM").format(order.getCreatedDate());
        File fileContingency = new File(PdvFiles.getNFCeDirectoryContingency() + "/" + order.getNFCeKey() + ".xml");
        File fileNormal = new File(dir + "/" + order.getNFCeKey() + "_" + order.getNFCeProtocol() + ".xml");
        // Both candidate paths are built from the order's key, so canonical paths are checked
        // before any file access. A key containing ".." that resolves outside either folder makes
        // the method return null instead of reading that file.
        if (!this.isInsideDirectory(new File(dir + "/"), fileNormal) || !this.isInsideDirectory(new File(PdvFiles.getNFCeDirectoryContingency() + "/"), fileContingency)) {
            this.log.info((Object)("findInvoice() nfcekey fora do diretorio: " + order.getNFCeKey()));
            return null;
        }
        System.out.println("fileNormal " + fileNormal.getPath());
        System.out.println("order.getNFCeKey() " + order.getNFCeKey());
        // Prefers the normally authorized file and falls back to the contingency copy.
        File file = fileNormal.exists() ? fileNormal : fileContingency;
        System.out.println("file: " + file.getPath());
        if (!file.exists()) {
            // Last resort: any file in the month folder whose name contains the key. The
            // contingency folder is not searched here. If nothing matches, file stays the
            // contingency path, and the exists check below returns null.
            Optional<Path> pathFile = FilesUtil.findFileWithContainsName(dir, order.getNFCeKey());
            System.out.println("pathFile: " + pathFile);
            if (pathFile != null && pathFile.isPresent()) {
                file = pathFile.get().toFile();
            }
            System.out.println("file: " + file);
            if (!file.exists()) {
                System.out.println("file RETURN NULLL: ");
                return null;
            }
        }
        // Other response fields are left as a new NFCeResponse has them, so callers relying on
        // status or number get nothing from this path.
        FilesUtil fileUtil = new FilesUtil(file);
        String xml = fileUtil.readAsText();
        NFCeResponse response = new NFCeResponse();
        response.setAuthorizedXml(xml);
        this.log.info((Object)("xml for print " + response.getAuthorizedXml()));
        return response;
    }

    /**
     * Rejects an order that already has an invoice before building anything, so no number is
     * consumed for a duplicate. Only AUTHORIZED and CONTINGENCY results are persisted. Any other
     * status is returned without touching the order, leaving it free to be retried.
     */
    @Override
    public NFCeResponse createInvoice(Order order) throws CommunicationException, ParsingException, Exception {
        NFCeResponse resp;
        this.log.info((Object)("createInvoice() orderId " + order.getId() + " workshiftCount: " + order.getWorkShiftCount()));
        if (this.isInvoiceCreated(order.getId()).booleanValue()) {
            this.log.info((Object)("ERRO: nota ja emitida para o pedido " + order.getId() + " workshiftCOunt: " + order.getWorkShiftCount()));
            throw new Exception("Nota j\u00e1 emitida para a venda n\u00famero " + order.getWorkShiftCount());
        }
        resp = this.createNFCe(order);
        if (resp.getStatus() == OrderStatusInvoiceEnum.AUTHORIZED || resp.getStatus() == OrderStatusInvoiceEnum.CONTINGENCY) {
            try (OrderService orderService = ServicePersistenceFactory.openOrderService()) {
                order.setInvoiceNumber(resp.getNumber());
                order.setInvoiceStatus(resp.getStatus());
                order.setInvoiceContigencyId(resp.getInvoiceContigencyId());
                // Stores the key and protocol joined by a dash, for example key K and protocol P
                // give "K-P".
                order.setInvoiceObservation(resp.getNfceKey() + "-" + resp.getProtocolNumber());
                order.setInvoiceDate(new Date());
                orderService.updateStatusInvoice(order);
            }
        }
        return resp;
    }

    /**
     * Takes an already built OrderNFCe and skips the duplicate check and the order update. It is
     * not part of the interface, so it is reachable only through this concrete type.
     */
    public NFCeResponse createInvoice(OrderNFCe orderNFCe) throws CommunicationException, ParsingException, Exception {
        Store store = Pdv.getInstance().getSettingsController().getStore();
        return this.createNFCe(orderNFCe, store);
    }

    private NFCeResponse createNFCe(Order order) throws CommunicationException, ParsingException, Exception {
        this.log.info((Object)("createNFCe() orderId: " + order.getId()));
        Store store = Pdv.getInstance().getSettingsController().getStore();
        // The three store flags are integers, and only the value 1 counts as enabled, so 0 or any
        // other value disables them.
        boolean homolog = store.getNfceHomolog() == 1;
        boolean removeDeliveryFee = store.getNfceRemoveDeliveryFee() == 1;
        boolean removeServiceTax = store.getNfceRemoveServiceTax() == 1;
        OrderNFCe orderNFCe = new OrderNFCeBuilder().build(order, homolog, removeDeliveryFee, removeServiceTax);
        return this.createNFCe(orderNFCe, store);
    }

    /**
     * A failure to create or sign the XML is rethrown at once. A network-level failure during
     * transmission switches to contingency. Any other transmission failure is rethrown with a
     * friendlier message when a certificate error is recognized.
     */
    private NFCeResponse createNFCe(OrderNFCe orderNFCe, Store store) throws CommunicationException, ParsingException, Exception {
        NFCe nfce = null;
        try {
            nfce = new NFCe(orderNFCe.getNumber(), orderNFCe.getSerie(), orderNFCe, store);
        }
        catch (Exception e) {
            this.log.info((Object)"!!!!! ERRO AO CARREGAR CERTIFICADO ao criar a NFCe class !!!!!!");
            this.log.error((Object)e);
            e.printStackTrace();
            throw new Exception("Erro ao carregar certificado, motivo: " + e.getMessage());
        }
        try {
            nfce.generateNormal();
        }
        catch (Exception e) {
            this.log.info((Object)"!!!!! ERRO AO GERAR/ASSINAR O XML !!!!!!");
            this.log.info((Object)nfce.getXmlNotSigned());
            this.log.error((Object)e);
            e.printStackTrace();
            throw new Exception("N\u00e3o foi possivel gerar o xml da nota. Motivo: " + e.getMessage());
        }
        this.log.info((Object)("NFCe.getSignXml() " + nfce.getSignXml()));
        try {
            this.log.info((Object)"vai enviar para o transmit apos gerar normalmente...");
            Boolean conectDirect = Pdv.getInstance().getSettingsController().isNFCeDirectConnectionSefaz();
            this.log.info((Object)("conectando diretamente no SEFAZ? " + conectDirect));
            // Direct connection pairs transmitDirect with saveAuthorizedXml2, otherwise transmit
            // pairs with saveAuthorizedXml. The branch below must stay consistent with this
            // choice.
            NFCeResponse nf = conectDirect != false ? nfce.transmitDirect() : nfce.transmit();
            this.log.info((Object)("AUTHORIZEXML:  " + nfce.getAuthorizedXml()));
            this.log.info((Object)"apos o transmit, vai salvar...");
            if (conectDirect.booleanValue()) {
                nfce.saveAuthorizedXml2();
            } else {
                nfce.saveAuthorizedXml();
            }
            return nf;
        }
        catch (CommunicationException | UnknownHostException | SocketException | SocketTimeoutException e) {
            this.log.info((Object)"N\u00e3o foi possivel emitir a nota por falha de Internet ou SEFAZ fora do ar.");
            this.log.error((Object)e);
            // SEFAZ unreachable: re-issue the invoice in contingency mode with a new number
            try {
                this.log.info((Object)"vai gerar a nota em contigencia");
                // The rejected attempt's key, number and series are read before setNumber changes
                // the number. saveContingency receives them to link the contingency invoice to the
                // original.
                String originNfeId = nfce.getNfekey();
                int originNumber = orderNFCe.getNumber();
                int originSerie = orderNFCe.getSerie();
                int newNumber = Pdv.getInstance().getSettingsController().getNFCeNextNumber();
                this.log.info((Object)("new number para contig\u00eancia: " + newNumber));
                nfce.setNumber(newNumber);
                nfce.generateContigency();
                return nfce.saveContingency(originNfeId, originNumber, originSerie);
            }
            catch (Exception e2) {
                e2.printStackTrace();
                this.log.error((Object)e2);
                // The new exception carries only a fixed message, so the cause of the contingency
                // failure is visible only in the log.
                throw new Exception("N\u00e3o foi possivel emitir a nota em contingencia.");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            this.log.info((Object)"N\u00e3o foi possivel emitir a nota por outro erro.");
            this.log.error((Object)e.getCause());
            if (e.getMessage() != null) {
                if (e.getMessage().contains("mac verify failure")) {
                    throw new Exception("Certificado com senha inv\u00e1lida para a emissao de NFCe");
                }
                if (e.getMessage().contains("certificate_unknown")) {
                    throw new Exception("Certificado no computador inv\u00e1lido ou j\u00e1 vencido. Por favor, atualize o certificado digital e tente novamente.");
                }
            }
            throw new Exception(e.getMessage());
        }
    }

    @Override
    public NFCeResponse createInvoiceGroup(AccountOrderNfce group) throws CommunicationException, ParsingException, Exception {
        this.log.info((Object)"createInvoiceGroup() ");
        Order orderGroup = new Order();
        orderGroup.setPayments(group.getPayments());
        for (Order order : group.getOrders()) {
            orderGroup.getItems().addAll(order.getItems());
        }
        orderGroup.setTotalChange(group.getTotalChange());
        orderGroup.setTotalService(group.getTotalService());
        orderGroup.setDiscount(group.getTotalDiscount());
        orderGroup.setNfceCpfCnpj(group.getCpfCnpj());
        NFCeResponse resp = this.createNFCe(orderGroup);
        // The TEF and promotional messages are attached to the response whatever its status,
        // including one returned without persistence.
        resp.setTefMessage(group.getTefMessage());
        resp.setExtraMessage(group.getPromotionalMessage());
        if (resp.getStatus() == OrderStatusInvoiceEnum.AUTHORIZED || resp.getStatus() == OrderStatusInvoiceEnum.CONTINGENCY) {
            try (OrderService orderService = ServicePersistenceFactory.openOrderService()) {
                // Each member order is stamped with the same invoice number, status, contingency
                // id and key, as in createInvoice.
                for (Order order : group.getOrders()) {
                    order.setInvoiceNumber(resp.getNumber());
                    order.setInvoiceStatus(resp.getStatus());
                    order.setInvoiceContigencyId(resp.getInvoiceContigencyId());
                    order.setInvoiceObservation(resp.getNfceKey() + "-" + resp.getProtocolNumber());
                    order.setInvoiceDate(new Date());
                    orderService.updateStatusInvoice(order);
                }
            }
        }
        return resp;
    }

    @Override
    public NFCeResponse createInvoice2(Order order) throws CommunicationException, ParsingException, Exception {
        return null;
    }

    @Override
    public NFCeResponse inutNfce(InutNFCe inutNFCe) throws CommunicationException, ParsingException, Exception {
        this.log.info((Object)("inutNfce() " + inutNFCe));
        NFCe nfce = null;
        try {
            nfce = new NFCe(Pdv.getInstance().getSettingsController().getStore());
        }
        catch (Exception e) {
            this.log.info((Object)"!!!!! ERRO AO CARREGAR CERTIFICADO XML !!!!!!");
            this.log.error((Object)e);
            e.printStackTrace();
            throw new Exception("Erro ao carregar certificado, pode estar vencido ou com senha incorreta. Motivo: " + e.getMessage());
        }
        try {
            nfce.generateInutizacao(inutNFCe.getIniNumber(), inutNFCe.getEndNumber(), inutNFCe.getSerie(), inutNFCe.getJust());
        }
        catch (Exception e) {
            this.log.info((Object)"!!!!! ERRO AO GERAR/ASSINAR O XML DE INUTIZACAO !!!!!!");
            this.log.info((Object)nfce.getXmlNotSigned());
            this.log.error((Object)e);
            e.printStackTrace();
            throw new Exception("N\u00e3o foi possivel gerar o xml de cancelamento da nota. Motivo: " + e.getMessage());
        }
        this.log.info((Object)("NFCe.getSignXml() " + nfce.getSignXml()));
        try {
            this.log.info((Object)"vai enviar para o transmit apos gerar normalmente o cancelamento...");
            NFCeResponse nf = nfce.transmitInut();
            this.log.info((Object)("AUTHORIZEXML:  " + nfce.getAuthorizedXml()));
            this.log.info((Object)"apos o transmit, vai salvar o retorno da inutizacao...");
            // The SEFAZ return is written to disk only when the voiding is authorized. Any other
            // status is returned to the caller without saving.
            if (nf.getStatus() == OrderStatusInvoiceEnum.AUTHORIZED) {
                nfce.saveAuthorizedXmlInut();
            } else {
                this.log.info((Object)"N\u00e3o foi possivel fazer a inutilizacao da nota!");
            }
            return nf;
        }
        catch (CommunicationException | UnknownHostException | SocketException | SocketTimeoutException e) {
            this.log.info((Object)"N\u00e3o foi possivel fazer o cancelamento da nota por falha de Internet ou SEFAZ fora do ar.");
            this.log.error((Object)e);
            // Unlike cancelInvoice, a network failure yields a non-null response. Only its extra
            // message is set, so callers must check the status rather than test for null.
            NFCeResponse nf = new NFCeResponse();
            nf.setExtraMessage("N\u00e3o foi possivel fazer o cancelamento da nota por falha de Internet ou SEFAZ fora do ar.");
            return nf;
        }
    }

    /**
     * Canonical paths resolve ".." and links before comparing. Path.startsWith compares whole name
     * elements, so /x/m/../other/k.xml becomes /x/other/k.xml and fails against base /x/m. A
     * sibling such as /x/m2 also fails. IOException from canonicalization propagates to
     * findInvoice's caller.
     */
    private boolean isInsideDirectory(File baseDir, File file) throws IOException {
        Path base = baseDir.getCanonicalFile().toPath();
        return file.getCanonicalFile().toPath().startsWith(base);
    }

    @Override
    public Boolean isInvoiceCreated(Integer orderId) throws CommunicationException, ParsingException, Exception {
        try (OrderService orderService = ServicePersistenceFactory.openOrderService()) {
            return orderService.isInvoiceCreated(orderId);
        }
    }
}
