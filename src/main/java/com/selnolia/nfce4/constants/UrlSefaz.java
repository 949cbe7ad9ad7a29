/*
 * Resolves the address the NFC-e code should contact for a given state code (uf), service and
 * environment, from ten static lookup tables filled once when the class is loaded. getUrlQr and
 * getUrlKey read the QR-code and access-key tables, while getUrlService first picks a pair of
 * tables by service type and then the production or homologation half by TpAmb. Each getter first
 * asks the Pdv singleton whether local mode is on, and if so builds an address under urlLocal
 * instead of reading any table. A uf absent from the chosen table falls back to a default for that
 * service, so each getter returns a non-null string or throws.
 */
package com.selnolia.nfce4.constants;

import com.selnolia.application.Pdv;

import java.util.HashMap;
import java.util.Map;

/**
 * Contantes com a Url dos webservices de NFC-e
 *
 */
public class UrlSefaz {

    /**
     * URL da consulta por QR-Code
     */
    private static Map<String, String> mapUrlQr = new HashMap<String, String>();
    /**
     * URL da consulta por Chave de Acesso
     */
    private static Map<String, String> mapUrlKey = new HashMap<String, String>();
    /**
     * URL do Web Service de Autorização
     */
    private static Map<String, String> mapUrlAuthorization = new HashMap<String, String>();
    /**
     * URL do Web Service de Autorização Homologação
     */
    private static Map<String, String> mapUrlAuthorizationHomolog = new HashMap<String, String>();
    /**
     * URL do Web Service de Cancelamento
     */
    private static Map<String, String> mapUrlEvent = new HashMap<String, String>();
    /**
     * URL do Web Service de Inutilização
     */
    private static Map<String, String> mapUrlInut = new HashMap<String, String>();
    /**
     * URL do Web Service de Consulta
     */
    private static Map<String, String> mapUrlConsulta = new HashMap<String, String>();
    /**
     * URL do Web Service de Evento  Homolog
     */
    private static Map<String, String> mapUrlEventHomolog = new HashMap<String, String>();
    /**
     * URL do Web Service de Inutilização  Homolog
     */
    private static Map<String, String> mapUrlInutHomolog = new HashMap<String, String>();
    /**
     * URL do Web Service de Consulta  Homolog
     */
    private static Map<String, String> mapUrlConsultaHomolog = new HashMap<String, String>();

    /**
     * Fallback addresses used when a uf has no entry in the matching map. getUrlService chooses
     * one default per service type, not per environment, so a state missing from a homologation
     * map gets the same address as a state missing from the production map.
     */
    private static String urlDefaultQr = "https://www.sefaz.rs.gov.br/NFCE/NFCE-COM.aspx";
    private static String urlDefaultKey = "https://www.sefaz.rs.gov.br/NFCE/NFCE-COM.aspx";
    private static String urlDefaultAuthorization = "https://nfce.svrs.rs.gov.br/ws/NfeAutorizacao/NFeAutorizacao4.asmx";
    private static String urlDefaultCancel = "https://nfce.svrs.rs.gov.br/ws/recepcaoevento/recepcaoevento4.asmx";
    private static String urlDefaultInut = "https://nfce.svrs.rs.gov.br/ws/nfeinutilizacao/nfeinutilizacao4.asmx";
    private static String urlDefaultConsulta = "https://nfce.svrs.rs.gov.br/ws/NfeConsulta/NfeConsulta4.asmx";
    /** Under --LocalMode every address points at the SEFAZ stand-in on this machine (stubs/sefaz). */
    private static String urlLocal = "https://127.0.0.1:3443/";

    static {

        //url consulta QRCode
        mapUrlQr.put("RS", "https://www.sefaz.rs.gov.br/NFCE/NFCE-COM.aspx");
        // Lookups use the uf exactly as given, so only the upper-case two-letter keys written here
        // match; "rs" or "RS " falls through to urlDefaultQr.
        mapUrlQr.put("BA", "http://nfe.sefaz.ba.gov.br/servicos/nfce/modulos/geral/NFCEC_consulta_chave_acesso.aspx");
        mapUrlQr.put("RJ", "http://www4.fazenda.rj.gov.br/consultaNFCe/QRCode");
        mapUrlQr.put("MG", "https://portalsped.fazenda.mg.gov.br/portalnfce/sistema/qrcode.xhtml");
        mapUrlQr.put("PE", "http://nfce.sefaz.pe.gov.br/nfce/consulta");
        mapUrlQr.put("DF", "http://www.fazenda.df.gov.br/nfce/qrcode");
        mapUrlQr.put("PR", "http://www.fazenda.pr.gov.br/nfce/qrcode");
        mapUrlQr.put("MT", "http://www.sefaz.mt.gov.br/nfce/consultanfce");
        mapUrlQr.put("SE", "http://www.nfce.se.gov.br/nfce/qrcode");
        mapUrlQr.put("GO", "http://nfe.sefaz.go.gov.br/nfeweb/sites/nfce/danfeNFCe");
        mapUrlQr.put("SC", "https://sat.sef.sc.gov.br/nfce/consulta");
        mapUrlQr.put("RN", "http://nfce.set.rn.gov.br/consultarNFCe.aspx");
        mapUrlQr.put("MS", "http://www.dfe.ms.gov.br/nfce/qrcode");
        mapUrlQr.put("SP", "https://www.nfce.fazenda.sp.gov.br/qrcode");
        mapUrlQr.put("PB", "http://www.receita.pb.gov.br/nfce");
        mapUrlQr.put("AM", "https://sistemas.sefaz.am.gov.br/nfceweb/consultarNFCe.jsp");
        mapUrlQr.put("TO", "http://www.sefaz.to.gov.br/nfce/qrcode");
        mapUrlQr.put("RO", "http://www.nfce.sefin.ro.gov.br/consultanfce/consulta.jsp");
        mapUrlQr.put("AC", "http://www.sefaznet.ac.gov.br/nfce/qrcode");


        //url das chaves para consulta
        mapUrlKey.put("BA", "http://www.sefaz.ba.gov.br/nfce/consulta");
        mapUrlKey.put("RS", "https://www.sefaz.rs.gov.br/NFCE/NFCE-COM.aspx");
        mapUrlKey.put("RJ", "http://www.fazenda.rj.gov.br/nfce/consulta");
        mapUrlKey.put("MG", "http://nfce.fazenda.mg.gov.br/portalnfce");
        mapUrlKey.put("PE", "nfce.sefaz.pe.gov.br/nfce/consulta");
        mapUrlKey.put("DF", "http://www.fazenda.df.gov.br/nfce/consulta");
        mapUrlKey.put("PR", "http://www.fazenda.pr.gov.br/nfce/consulta");
        mapUrlKey.put("MT", "http://www.sefaz.mt.gov.br/nfce/consultanfce");
        mapUrlKey.put("SE", "http://www.nfce.se.gov.br/nfce/consulta");
        mapUrlKey.put("MG", "http://nfce.fazenda.mg.gov.br/portalnfce");
        mapUrlKey.put("GO", "http://www.sefaz.go.gov.br/nfce/consulta");
        mapUrlKey.put("SC", "https://sat.sef.sc.gov.br/nfce/consulta");
        mapUrlKey.put("RN", "www.set.rn.gov.br/nfce/consulta");
        mapUrlKey.put("MS", "www.dfe.ms.gov.br/nfce/consulta");
        mapUrlKey.put("SP", "https://www.nfce.fazenda.sp.gov.br/NFCeConsultaPublica");
        mapUrlKey.put("PB", "http://www.receita.pb.gov.br/nfce/consulta");
        mapUrlKey.put("AM", "http://www.sefaz.am.gov.br/nfce/consulta");
        mapUrlKey.put("TO", "www.sefaz.to.gov.br/nfce/consulta");
        mapUrlKey.put("RO", "http://www.sefin.ro.gov.br/nfce/consulta");
        mapUrlKey.put("AC", "http://www.sefaznet.ac.gov.br/nfce/consulta");


        //url do serviço de emissão da nfc-e
        mapUrlAuthorization.put("RS", "https://nfce.sefazrs.rs.gov.br/ws/NfeAutorizacao/NFeAutorizacao4.asmx");
        // Several states share the same address here, but each still needs its own entry because
        // lookup is by key alone; a state left out gets urlDefaultAuthorization instead.
        mapUrlAuthorization.put("DF", "https://nfce.svrs.rs.gov.br/ws/NfeAutorizacao/NFeAutorizacao4.asmx");
        mapUrlAuthorization.put("PR", "https://nfce.sefa.pr.gov.br/nfce/NFeAutorizacao4");
        mapUrlAuthorization.put("MT", "https://nfce.sefaz.mt.gov.br/nfcews/services/NfeAutorizacao4");
        mapUrlAuthorization.put("MG", "https://nfce.fazenda.mg.gov.br/nfce/services/NFeAutorizacao4");
        mapUrlAuthorization.put("GO", "https://nfe.sefaz.go.gov.br/nfe/services/NFeAutorizacao4");
        mapUrlAuthorization.put("SC", "https://nfce.svrs.rs.gov.br/ws/NfeAutorizacao/NFeAutorizacao4.asmx");
        mapUrlAuthorization.put("MS", "https://nfce.sefaz.ms.gov.br/ws/NFeAutorizacao4");
        mapUrlAuthorization.put("SP", "https://nfce.fazenda.sp.gov.br/ws/NFeAutorizacao4.asmx");
        mapUrlAuthorization.put("AM", "https://nfce.sefaz.am.gov.br/nfce-services/services/NfeAutorizacao4");

        //url do serviço de homologação da nfc-e
        mapUrlAuthorizationHomolog.put("RS", "https://nfce-homologacao.sefazrs.rs.gov.br/ws/NfeAutorizacao/NFeAutorizacao4.asmx");
        // This table holds fewer states than mapUrlAuthorization. For example, getUrlService("SP",
        // TRANSMIT, a non-PRODUCTION value) finds SP in the production table but not here, so it
        // returns urlDefaultAuthorization.
        mapUrlAuthorizationHomolog.put("DF", "https://nfce-homologacao.svrs.rs.gov.br/ws/NfeAutorizacao/NFeAutorizacao4.asmx");
        mapUrlAuthorizationHomolog.put("PR", "https://homologacao.nfce.sefa.pr.gov.br/nfce/NFeAutorizacao4");
        mapUrlAuthorizationHomolog.put("SC", "https://nfce-homologacao.sefazrs.rs.gov.br/ws/NfeAutorizacao/NFeAutorizacao4.asmx");
        mapUrlAuthorizationHomolog.put("MS", "https://hom.nfce.sefaz.ms.gov.br/ws/NFeAutorizacao4");
        mapUrlAuthorizationHomolog.put("PE", "https://nfce-homologacao.svrs.rs.gov.br/ws/NfeAutorizacao/NFeAutorizacao4.asmx");

        //url do serviço de cancelamento da nfc-e
        mapUrlEvent.put("RS", "https://nfce.sefazrs.rs.gov.br/ws/recepcaoevento/recepcaoevento4.asmx");
        mapUrlEvent.put("DF", "https://nfce.svrs.rs.gov.br/ws/recepcaoevento/recepcaoevento4.asmx");
        mapUrlEvent.put("PR", "https://nfce.sefa.pr.gov.br/nfce/NFeRecepcaoEvento4");
        mapUrlEvent.put("MT", "https://nfce.sefaz.mt.gov.br/nfcews/services/RecepcaoEvento4");
        mapUrlEvent.put("MG", "https://nfce.fazenda.mg.gov.br/nfce/services/NFeRecepcaoEvento4");
        mapUrlEvent.put("GO", "https://nfe.sefaz.go.gov.br/nfe/services/NFeRecepcaoEvento4");
        mapUrlEvent.put("SC", "https://nfce.svrs.rs.gov.br/ws/recepcaoevento/recepcaoevento4.asmx");
        mapUrlEvent.put("MS", "https://nfce.sefaz.ms.gov.br/ws/NFeRecepcaoEvento4");
        mapUrlEvent.put("SP", "https://nfce.fazenda.sp.gov.br/ws/NFeRecepcaoEvento4.asmx");
        mapUrlEvent.put("AM", "https://nfce.sefaz.am.gov.br/nfce-services/services/RecepcaoEvento4");

        //url do serviço de cancelamento da nfc-e - Homologação
        mapUrlEventHomolog.put("RS", "https://nfce-homologacao.sefazrs.rs.gov.br/ws/recepcaoevento/recepcaoevento4.asmx");
        mapUrlEventHomolog.put("DF", "https://nfce-homologacao.svrs.rs.gov.br/ws/recepcaoevento/recepcaoevento4.asmx");
        mapUrlEventHomolog.put("PR", "https://homologacao.nfce.sefa.pr.gov.br/nfce/NFeRecepcaoEvento4");
        mapUrlEventHomolog.put("SC", "https://nfce-homologacao.sefazrs.rs.gov.br/ws/recepcaoevento/recepcaoevento4.asmx");
        mapUrlEventHomolog.put("MS", "https://hom.nfce.sefaz.ms.gov.br/ws/NFeRecepcaoEvento4");
        mapUrlEventHomolog.put("PE", "https://nfce-homologacao.svrs.rs.gov.br/ws/recepcaoevento/recepcaoevento4.asmx");


        //url do web service de inutilização
        mapUrlInut.put("RS", "https://nfce.sefazrs.rs.gov.br/ws/nfeinutilizacao/nfeinutilizacao4.asmx");
        mapUrlInut.put("DF", "https://nfce.svrs.rs.gov.br/ws/nfeinutilizacao/nfeinutilizacao4.asmx");
        mapUrlInut.put("PR", "https://nfce.sefa.pr.gov.br/nfce/NFeInutilizacao4");
        mapUrlInut.put("MT", "https://nfce.sefaz.mt.gov.br/nfcews/services/NfeInutilizacao4");
        mapUrlInut.put("MG", "https://nfce.fazenda.mg.gov.br/nfce/services/NFeInutilizacao4");
        mapUrlInut.put("GO", "https://nfe.sefaz.go.gov.br/nfe/services/NFeInutilizacao4");
        mapUrlInut.put("SC", "https://nfce.svrs.rs.gov.br/ws/nfeinutilizacao/nfeinutilizacao4.asmx");
        mapUrlInut.put("MS", "https://nfce.sefaz.ms.gov.br/ws/NFeInutilizacao4");
        mapUrlInut.put("SP", "https://nfce.fazenda.sp.gov.br/ws/NFeInutilizacao4.asmx");
        mapUrlInut.put("AM", "https://nfce.sefaz.am.gov.br/nfce-services/services/NfeInutilizacao4");

        //url do serviço de inutilização de homologação Homologação
        mapUrlInutHomolog.put("MS", "https://hom.nfce.sefaz.ms.gov.br/ws/NFeInutilizacao4");
        mapUrlInutHomolog.put("RS", "https://nfce-homologacao.sefazrs.rs.gov.br/ws/nfeinutilizacao/nfeinutilizacao4.asmx");
        mapUrlInutHomolog.put("PE", "https://nfce-homologacao.svrs.rs.gov.br/ws/nfeinutilizacao/nfeinutilizacao4.asmx");

        //url do web service de consulta
        mapUrlConsulta.put("RS", "https://nfce.sefazrs.rs.gov.br/ws/NfeConsulta/NfeConsulta4.asmx");
        // There is no DF, SC or SP entry in this table, so a production CONSULTA lookup for those
        // states returns urlDefaultConsulta.
        mapUrlConsulta.put("PR", "https://nfce.sefa.pr.gov.br/nfce/NFeConsultaProtocolo4");
        mapUrlConsulta.put("GO", "https://nfe.sefaz.go.gov.br/nfe/services/NFeConsultaProtocolo4");
        mapUrlConsulta.put("MS", "https://nfce.sefaz.ms.gov.br/ws/NFeConsultaProtocolo4");
        mapUrlConsulta.put("MT", "https://nfce.sefaz.mt.gov.br/nfcews/services/NfeConsulta4");
        mapUrlConsulta.put("AM", "https://nfce.sefaz.am.gov.br/nfce-services/services/NfeConsulta4");
        mapUrlConsulta.put("MG", "https://nfce.fazenda.mg.gov.br/nfce/services/NFeConsultaProtocolo4");

        //url do serviço de consulta de homologação Homologação
        mapUrlConsultaHomolog.put("RS", "https://nfce-homologacao.sefazrs.rs.gov.br/ws/NfeConsulta/NfeConsulta4.asmx");
        mapUrlConsultaHomolog.put("PE", "https://nfce-homologacao.svrs.rs.gov.br/ws/NfeConsulta/NfeConsulta4.asmx");

    }

    /**
     * Retornar a Url de Consulta de QR-Code por UF
     *
     * @param uf
     * @return Url de Consulta por UF
     */
    public static String getUrlQr(String uf) {
        // Local mode is read from the Pdv singleton on every call rather than cached, so a change
        // of mode takes effect on the next lookup. In local mode the result is urlLocal plus a
        // fixed path, and uf is ignored.
        if (Pdv.getInstance().isLocalMode()) return urlLocal + "nfce/qrcode";
        // HashMap.get returns null both for a uf with no entry and for a null uf, and both cases
        // drop to urlDefaultQr below.
        String url = mapUrlQr.get(uf);
        if (url != null) {
            return url;
        }
        return urlDefaultQr;
    }
    /**
     * Follows the same steps as getUrlQr over the access-key table: local path first, then
     * mapUrlKey, then urlDefaultKey. For example, "BA" gives its table entry and "XX" gives
     * urlDefaultKey.
     */
    public static String getUrlKey(String uf) {
        if (Pdv.getInstance().isLocalMode()) return urlLocal + "nfce/consulta";
        String url = mapUrlKey.get(uf);
        if (url != null) {
            return url;
        }
        return urlDefaultKey;
    }

    /**
     * Chooses one of four production/homologation map pairs, plus a default, from typeService,
     * then resolves uf within the chosen map. Any tpAmb other than PRODUCTION selects the
     * homologation map. Throws when typeService matches none of the four handled cases.
     */
    public static String getUrlService(String uf, TpService typeService, TpAmb tpAmb) throws Exception {
        Map<String, String> map = null;
        String urlDefault = null;
        // A null typeService makes the switch throw NullPointerException. A null tpAmb throws in
        // equals inside whichever case runs, before any lookup.
        switch (typeService) {
            case TRANSMIT:
                map = tpAmb.equals(TpAmb.PRODUCTION) ? mapUrlAuthorization : mapUrlAuthorizationHomolog;
                urlDefault = urlDefaultAuthorization;
                break;
            case CANCEL:
                map = tpAmb.equals(TpAmb.PRODUCTION) ? mapUrlEvent : mapUrlEventHomolog;
                urlDefault = urlDefaultCancel;
                break;
            case INUT:
                map = tpAmb.equals(TpAmb.PRODUCTION) ? mapUrlInut : mapUrlInutHomolog;
                urlDefault = urlDefaultInut;
                break;
            case CONSULTA:
                map = tpAmb.equals(TpAmb.PRODUCTION) ? mapUrlConsulta: mapUrlConsultaHomolog;
                urlDefault = urlDefaultConsulta;
                break;
            // Any other TpService value leaves map null, which the check below turns into a
            // checked Exception.
            default:
                break;

        }
        // This check runs before the local-mode test, so an unhandled service type throws even in
        // local mode. For each of the four handled cases both maps are initialised, so map is
        // non-null there. The message names the environment as "prod" or "homolog" using the same
        // PRODUCTION test as the switch.
        if (map == null) {
            throw new Exception("Serviço no ambiente selecionado não localizado. Servico: " + typeService + " ambiente: " + (tpAmb.equals(TpAmb.PRODUCTION) ? "prod" : "homolog"));
        }

        // The local address appends the string form of typeService under "ws/", so each service
        // type gets its own path. Unlike the table lookups, it ignores both uf and tpAmb.
        if (Pdv.getInstance().isLocalMode()) return urlLocal + "ws/" + typeService;
        String url = map.get(uf);
        if (url != null) {
            return url;
        }
        // For example, getUrlService("BA", TRANSMIT, PRODUCTION): BA is not in
        // mapUrlAuthorization, so map.get returns null and urlDefaultAuthorization is returned.
        return urlDefault;
    }

}
