/*
 * Loads a PKCS#12 certificate, from a file or from bytes, into a KeyStore and uses its private key
 * to sign XML elements with enveloped XML signatures. initialize builds the shared store and calls
 * loadCertificate, which reads the bytes, picks the first alias and lets load open the key store
 * and fetch the private-key entry. signXml parses the text, builds the transforms and key info
 * once, then calls sign for each matching element, and sign inserts a Signature element into that
 * element. getValidity, isExpired and signXml all read the keyStore, alias and pkEntry state that
 * load sets, so they need a loaded store.
 */
package com.selnolia.nfce4.certificate;

import com.selnolia.core.utils.files.FilesUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class CertificateStore {

    /**
     * Set only by initialize, and only after loading succeeds.
     */
    private static CertificateStore instance;

    /**
     * initialize passes null here; loadCertificate replaces it with the first alias found in the
     * key store.
     */
    private String alias;
    private String password;
    private KeyStore keyStore;
    /**
     * Holds the private key and certificate that signXml uses; it is set by load.
     */
    private KeyStore.PrivateKeyEntry pkEntry;

    private byte[] pfxBytes;
    /**
     * When this is set, loadCertificate reads the file and overwrites pfxBytes, so the file takes
     * precedence over bytes passed in.
     */
    private File pfxFile;

    /**
     * Leaves the file and bytes null, so this store only gets keys through an explicit load call,
     * which uses the alias given here.
     */
    public CertificateStore(String alias, String password) {
        this.alias = alias;
        this.password = password;
    }

    public CertificateStore(String alias, String password, File pfxFile, byte[] pfxBytes) {
        this.alias = alias;
        this.password = password;
        this.pfxFile = pfxFile;
        this.pfxBytes = pfxBytes;
    }

    /**
     * Only the first initialize call loads anything. Later calls return the existing instance and
     * ignore the new file and password. The instance is stored only after loading succeeds, so if
     * loading throws, a later call tries again.
     */
    public static CertificateStore initialize(File pfxFile, String password) throws FileNotFoundException, NoSuchAlgorithmException, CertificateException, KeyStoreException, UnrecoverableEntryException, IOException {
        if(instance == null) {
            CertificateStore store = new CertificateStore(null, password, pfxFile, null);
            store.loadCertificate();
            instance = store;
        }
        return instance;
    }

    /**
     * Same caching as the file variant: once any initialize has succeeded, these bytes and this
     * password are ignored.
     */
    public static CertificateStore initialize(byte[] pfxBytes, String password) throws FileNotFoundException, NoSuchAlgorithmException, CertificateException, KeyStoreException, UnrecoverableEntryException, IOException {
        if(instance == null) {
            CertificateStore store = new CertificateStore(null, password, null, pfxBytes);
            store.loadCertificate();
            instance = store;
        }
        return instance;
    }

    /**
     * Throws a plain Exception rather than returning null when neither initialize variant has
     * succeeded yet.
     */
    public static CertificateStore getInstance() throws Exception {
        if(instance == null) {
            throw new Exception("Certificado não inicializado. Deve ser chamado o método initialize antes de utilizar o certicado.");
        }
        return instance;
    }

    /**
     * The same password opens the store and protects the key entry. If the alias names a
     * certificate-only entry, the cast throws ClassCastException.
     */
    public void load(byte[] pfxFile) throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException, UnrecoverableEntryException {
        this.keyStore = KeyStore.getInstance("PKCS12");
        this.keyStore.load(new ByteArrayInputStream(pfxFile), this.getPassword().toCharArray());
        this.pkEntry = (KeyStore.PrivateKeyEntry) this.keyStore.getEntry(this.alias, new KeyStore.PasswordProtection(this.getPassword().toCharArray()));
    }

    /**
     * Reads the end of the validity period by searching the certificate's toString text: it finds
     * "Validity: [From: ", then the next "To: ", and takes the text up to the following "]".
     * Returns null when no certificate is stored under the alias.
     */
    public Date getValidity() throws KeyStoreException, ParseException {
        Certificate certificate = this.keyStore.getCertificate(this.alias);
        if(certificate == null)
            return null;
        String s = certificate.toString();
        int start = s.indexOf("Validity: [From: ");
        start = s.indexOf("To: ", start) + "To: ".length();
        int end = s.indexOf("]", start);
        String data = s.substring(start, end);

        // The text is expected as weekday name, month name, day, time, zone and year.
        // Locale.ENGLISH lets those names parse whatever the default locale is.
        SimpleDateFormat formater = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);
        return formater.parse(data);
    };

    public boolean isExpired() {
        try {
            Date data = getValidity();
            // Expired means the end date is strictly before the current moment.
            boolean expired = data.before(new Date());
            return expired;
        } catch (KeyStoreException | ParseException e) {
            // Caso ocorra algum problema ao ler a data de validade do certificado, deve prosseguir com a assinatura.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * For each index i, the i-th rootTag element gets a signature over the i-th signTag element,
     * found anywhere in the document. For example, with two rootTag elements, the first is signed
     * over the first signTag's id and the second over the second signTag's id.
     * getElementsByTagName on the document element counts only descendants, so a rootTag that is
     * the document element itself is never signed.
     */
    public String signXml(String xml, String rootTag, String signTag, String idAttribute) throws SAXException, IOException, ParserConfigurationException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, Exception {

        Document document = createDocument(xml);
        XMLSignatureFactory signatureFactory = XMLSignatureFactory.getInstance("DOM");
        List<Transform> transformList = getTransforms(signatureFactory);
        // The key and KeyInfo are built once and reused for every signature in the loop.
        Object[] array = getKeies(signatureFactory);
        for (int i = 0; i < document.getDocumentElement().getElementsByTagName(rootTag).getLength(); i++) {
            sign(signatureFactory, transformList, (PrivateKey) array[0], (KeyInfo) array[1], document, i, rootTag, signTag, idAttribute);
        }

        return writeXml(document);
    }

    private Document createDocument(String xml) throws SAXException, IOException, ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed for the DOM-based signing API to handle the XML signature
        // namespace.
        factory.setNamespaceAware(true);
        // Bloqueia DOCTYPE para evitar entidades externas
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        // The string is parsed as characters, so the encoding the XML declares is not applied.
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    private String writeXml(Document doc) throws TransformerException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer trans = tf.newTransformer();
        // The default Transformer writes UTF-8 unless told otherwise, which is why the bytes are
        // decoded as UTF-8 here.
        trans.transform(new DOMSource(doc), new StreamResult(os));
        String xml = new String(os.toByteArray(), StandardCharsets.UTF_8);
        if (xml != null && !"".equals(xml)) {
            // Only carriage-return and line-feed pairs are removed; a line feed on its own stays.
            xml = xml.replaceAll("\\r\\n", "");
            xml = xml.replaceAll(" standalone=\"no\"", "");
        }
        return xml;
    }

    private List<Transform> getTransforms(XMLSignatureFactory signatureFactory) throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        List<Transform> transformList = new ArrayList<Transform>();
        TransformParameterSpec tps = null;
        // The enveloped transform comes first: it drops the Signature element from the referenced
        // content before canonicalization, so the digest does not cover the signature being made.
        Transform envelopedTransform = signatureFactory.newTransform("http://www.w3.org/2000/09/xmldsig#enveloped-signature", tps);
        Transform c14NTransform = signatureFactory.newTransform("http://www.w3.org/TR/2001/REC-xml-c14n-20010315", tps);
        transformList.add(envelopedTransform);
        transformList.add(c14NTransform);
        return transformList;
    }

    /**
     * Returns the private key at index 0 and the KeyInfo at index 1, matching the casts in
     * signXml. The KeyInfo carries only the signing certificate, not a chain.
     */
    private Object[] getKeies(XMLSignatureFactory signatureFactory) {
        X509Certificate cert = (X509Certificate) this.pkEntry.getCertificate();
        KeyInfoFactory keyInfoFactory = signatureFactory.getKeyInfoFactory();
        List<X509Certificate> x509Content = new ArrayList<X509Certificate>();
        x509Content.add(cert);
        X509Data x509Data = keyInfoFactory.newX509Data(x509Content);
        KeyInfo keyInfo = keyInfoFactory.newKeyInfo(Collections.singletonList(x509Data));
        PrivateKey privateKey = this.pkEntry.getPrivateKey();
        return new Object[] { privateKey, keyInfo };
    }

    private void sign(XMLSignatureFactory factory, List<Transform> transforms, PrivateKey privateKey, KeyInfo ki, Document document, int index, String rootTag, String signTag, String id) throws Exception {
        Reference ref;
        SignedInfo si;
        NodeList elements = document.getElementsByTagName(signTag);
        Element el = (Element) elements.item(index);
        String idAttribute = el.getAttribute(id);
        // Marks the attribute as a DOM ID so the reference "#" plus its value can be resolved
        // during signing; for example id="X1" gives URI "#X1". The DOM throws a DOMException if
        // the element has no such attribute.
        el.setIdAttribute(id, true);
        ref = factory.newReference("#" + idAttribute, factory.newDigestMethod("http://www.w3.org/2000/09/xmldsig#sha1", null), transforms, null, null);
        si = factory.newSignedInfo(factory.newCanonicalizationMethod("http://www.w3.org/TR/2001/REC-xml-c14n-20010315", (C14NMethodParameterSpec) null), factory.newSignatureMethod("http://www.w3.org/2000/09/xmldsig#rsa-sha1", null), Collections.singletonList(ref));
        XMLSignature signature = factory.newXMLSignature(si, ki);
        // With only a parent node given, the Signature element is appended as the last child of
        // the rootTag element at the same index.
        DOMSignContext dsc = new DOMSignContext(privateKey, document.getDocumentElement().getElementsByTagName(rootTag).item(index));
        signature.sign(dsc);
    }

    /**
     * Opens a separate key store only to list its aliases; the loaded state of any store is left
     * unchanged.
     */
    public static List<String> getAliases(byte[] pfxBytes, String password) throws IOException, NoSuchAlgorithmException, CertificateException, KeyStoreException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(new ByteArrayInputStream(pfxBytes), password.toCharArray());
        return readAliases(keyStore);
    }

    private static List<String> readAliases(KeyStore keyStore) throws KeyStoreException {
        Enumeration<String> aliases = keyStore.aliases();
        List<String> list = new ArrayList<>();
        while (aliases.hasMoreElements())
            list.add(aliases.nextElement());
        return list;
    }

    public void loadCertificate()
            throws FileNotFoundException, IOException, NoSuchAlgorithmException, CertificateException, KeyStoreException, UnrecoverableEntryException {
        if(this.pfxFile != null)
            this.pfxBytes  = FilesUtil.readFully(getPfxFile());
        List<String> aliases = getAliases(this.pfxBytes, getPassword());
        // Takes the first alias in the key store's enumeration order; an empty key store makes
        // get(0) throw IndexOutOfBoundsException.
        this.alias = aliases.get(0);
        load(this.pfxBytes);
    }

    public byte[] getCertificateBytes() {
        // Returns the stored array itself, so changes made by a caller affect this store.
        return pfxBytes;
    }

    public String getAlias() {
        return alias;
    }

    public File getPfxFile() {
        return pfxFile;
    }

    public String getPassword() {
        return password;
    }

    public KeyStore getKeyStore() {
        return keyStore;
    }

    /**
     * Replacing the key store changes what getValidity reads, but signing still uses the pkEntry
     * from the last load.
     */
    public void setKeyStore(KeyStore keyStore) {
        this.keyStore = keyStore;
    }
}
