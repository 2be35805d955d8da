/*
 * Reads a package's rights and encryption XML and decrypts the resources they list. setRights must
 * run first: a recognised rights namespace and version lead to a Base64 JSON certificate whose
 * user and validity window are checked and from which the AES key is derived, and only then is the
 * encryption XML parsed into a map from resource URI to cipher. decryptStream and decryptBytes
 * look a name up in that map and, for AES-128-CBC, take the first 16 bytes as the IV.
 */
package org.velvalio.drm;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Crypto {
    public static String ENCODING = "utf-8";
    /**
     * Result codes returned by setRights and the parsing methods; ERROR_NONE means success, and
     * each other code names the first check that failed.
     */
    public static final int ERROR_NONE = 0, ERROR_INVALID_RIGHTS_XML = 1, ERROR_INVALID_ENCRYPTION_XML = 2, ERROR_UNKNOWN_DRM = 3, ERROR_INVALID_DRM = 4,
            ERROR_USER_MISMATCH = 5, ERROR_ITEM_EXPIRED = 6, ERROR_INVALID_CERTIFICATE = 7, ERROR_UNKNOWN = -1;

    /**
     * Cipher named by an EncryptionMethod Algorithm URI; only AES128_CBC is registered in the
     * constructor, so any other URI maps to nothing.
     */
    enum EEncryptionMethod {
        None,
        Invalid,
        AES128_CBC
    }
    /**
     * Provider stage of the rights file: None before parsing, Invalid when the namespace is not
     * recognised, and Vibe refined to Vibe_v1 once the version attribute is 1.
     */
    enum EDRMProvider {
        None,
        Invalid,
        Adobe,
        Vibe,
        Vibe_v1
    }


    /**
     * Lookups of unregistered algorithm URIs return null, which makes parseEncryptedData skip the
     * entry.
     */
    private final HashMap<String, EEncryptionMethod> mEncryptionMethod = new HashMap<String, EEncryptionMethod>();
    private final HashMap<String, EDRMProvider> mRightsXmlNS = new HashMap<String, EDRMProvider>();
    private EDRMProvider mDRMProvider;
    /**
     * Resource URI from CipherReference to its cipher; filled by parseEncryptedData and read by
     * both decrypt methods, with a later entry for the same URI replacing the earlier one.
     */
    private HashMap<String, EEncryptionMethod> mEncryptedData = new HashMap<String, EEncryptionMethod>();
    /**
     * AES key derived in parseDRM_Vibe_v1 and used by both decrypt methods, so setRights must
     * succeed before decrypting.
     */
    private SecretKey mSecretKey;
    private long mRevisionDate;

    private String mUser;
    private String mUUID;

    private String verifierKey =
        "-----BEGIN PUBLIC KEY-----\n" +
        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCwopJ/7MyyufU/A4Crjh+Dkw3k\n" +
        "PJ/1YVdUywDTMbD8VGTxZC8cMMbkIzyOCLpDnGYtJdvT3KM/7wCxudYM7lSM5YPG\n" +
        "fFwq/plPL1Eeu6DUH1XKby3xICPe4ao8BoWMQDm2IgCCR7hq3dXfZc0N+xSRTyOP\n" +
        "i72Ou/62IE+fWETpJwIDAQAB\n" +
        "-----END PUBLIC KEY-----\n";

    /**
     * Registers the one known algorithm URI and rights namespace; user and UUID are compared with
     * the certificate and feed the key derivation.
     */
    public Crypto(String user, String uuid) {
        this.mUser = user;
        this.mUUID = uuid;
        this.mDRMProvider = EDRMProvider.None;

        mEncryptionMethod.put("http://www.w3.org/2001/04/xmlenc#aes128-cbc", EEncryptionMethod.AES128_CBC);

        mRightsXmlNS.put("http://www.vibebookstore.com/xmlrights-epub", EDRMProvider.Vibe);
    }

    public Crypto() {
       this(null, null);
    }

    /**
     * Rights come first because they set the provider and the key; the encryption XML is read only
     * when they succeed, and the first non-zero code is returned.
     */
    public int setRights(InputStream rightsXmlStream, InputStream encryptionXmlStream) {
        int result = parseRightsXml(rightsXmlStream);
        if (result == ERROR_NONE) {
            result = parseEncryptionXml(encryptionXmlStream);
        }

        return result;
    }

    /**
     * Parsing is not namespace-aware, so xmlns is fetched as an ordinary attribute; the first
     * rights element decides the result, and a document without one, or a parse or I/O failure,
     * gives ERROR_INVALID_RIGHTS_XML.
     */
    private int parseRightsXml(InputStream inputStream) {
        int result = ERROR_INVALID_RIGHTS_XML;

        try {
            XmlPullParserFactory xppf = XmlPullParserFactory.newInstance();
            xppf.setNamespaceAware(false);
            xppf.setValidating(false);
            XmlPullParser xpp = xppf.newPullParser();
            xpp.setInput(inputStream, ENCODING);
            for (int eventType = xpp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp.next()) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tag = xpp.getName();
                    String ns;
                    if (tag.compareTo("rights") == 0) {
                            ns = xpp.getAttributeValue(null, "xmlns");
                            return getRightsProvider(ns, xpp);
                    }
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Example: the Vibe namespace with version "1" becomes Vibe_v1 and returns the certificate
     * check's code; version "2" gives ERROR_UNKNOWN_DRM with the provider left at Vibe.
     */
    public int getRightsProvider(String ns, XmlPullParser xpp) throws XmlPullParserException, IOException {

        // Set before the lookup so an unrecognised namespace leaves the provider marked Invalid.
        mDRMProvider = EDRMProvider.Invalid;
        int result;
        if (mRightsXmlNS.containsKey(ns)) {
            mDRMProvider = mRightsXmlNS.get(ns);

            switch (mDRMProvider) {
                case Vibe: {
                    // The version attribute has to be read while the parser still sits on the
                    // rights start tag, before next() moves it.
                    String str = xpp.getAttributeValue(null, "version");
                    int version = Integer.parseInt(str);
                    xpp.next(); // Move to next item
                    switch (version) {
                        case 1:
                            mDRMProvider = EDRMProvider.Vibe_v1;
                            return parseDRM_Vibe_v1(xpp);
                    }
                }
            }
        }

        result = ERROR_UNKNOWN_DRM;
        return result;
    }

    /**
     * Scans forward for a certificate element and stops at the signature element; the certificate
     * is URL-safe Base64 of a JSON object with user, not_valid_before, not_valid_after and
     * revision_date, and the key is set only after every check passes.
     */
    private int parseDRM_Vibe_v1(XmlPullParser xpp) throws XmlPullParserException, IOException {
        int result = ERROR_NONE;
        String certificate = null;
        // the certificate is only used once the signature tag has been reached
        boolean signatureFound = false;
        try {
            for (int eventType = xpp.getEventType();
                    eventType != XmlPullParser.END_DOCUMENT;
                    eventType = xpp.next()) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tag = xpp.getName();

                    if (tag.compareTo("certificate") == 0) {
                        // nextText returns the element's text and leaves the parser on its end
                        // tag; a later certificate element replaces an earlier one.
                        certificate = xpp.nextText();
                    }

                    if (tag.compareTo("signature") == 0) {
                        signatureFound = true;
                        break;
                    }
                }
            }
            if (signatureFound) {
                byte[] rawjson = Base64.decode(certificate, Base64.URL_SAFE);
                String json = new String(rawjson);

                JSONObject jsonObject = new JSONObject(json);
                String jsonUser = jsonObject.getString("user");
                long jsonNotValidBefore = jsonObject.getLong("not_valid_before");
                long jsonNotValidAfter = jsonObject.getLong("not_valid_after");
                mRevisionDate = jsonObject.getLong("revision_date");

                if (mUser.compareTo(jsonUser) != 0)
                    return ERROR_USER_MISMATCH;

                // Milliseconds divided by 1000 give Unix seconds; with not_valid_before 100 and
                // not_valid_after 200, times 100 through 200 pass and 201 gives
                // ERROR_ITEM_EXPIRED.
                long time = new Date().getTime() / 1000;
                if (time < jsonNotValidBefore || time > jsonNotValidAfter)
                    return ERROR_ITEM_EXPIRED;

                // The key material joins user, a fixed infix and UUID; its MD5 digest is 16 bytes,
                // exactly an AES-128 key.
                String sk = mUser + "_symevia2012_drm_v1_" + mUUID;
                byte[] rawkey = getHash(sk.getBytes(), "MD5");
                mSecretKey = new SecretKeySpec(rawkey, "AES");
            } else {
                return ERROR_INVALID_CERTIFICATE;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = ERROR_INVALID_DRM;
        }

        return result;
    }

    /**
     * Ignores everything until an encryption element, then hands each EncryptedData element to
     * parseEncryptedData; reaching the document's end without a parse or I/O error gives
     * ERROR_NONE even when no entry was recorded.
     */
    private int parseEncryptionXml(InputStream inputStream) {
        boolean encryptionTagFound;
        int result = ERROR_INVALID_ENCRYPTION_XML;
        try {
            XmlPullParserFactory xppf = XmlPullParserFactory.newInstance();
            xppf.setNamespaceAware(false);
            xppf.setValidating(false);
            XmlPullParser xpp = xppf.newPullParser();
            xpp.setInput(inputStream, ENCODING);
            encryptionTagFound = false;

            for (int eventType = xpp.getEventType();
                    eventType != XmlPullParser.END_DOCUMENT;
                    eventType = xpp.next()) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tag = xpp.getName();

                    if (encryptionTagFound && tag.compareTo("EncryptedData") == 0) {
                        // parseEncryptedData reads from the current event and consumes events up
                        // to its own stopping point, after which this loop resumes with next().
                        xpp.next(); // move to next tag which should be EncryptionMethod
                        parseEncryptedData(xpp);
                    } else if(!encryptionTagFound && tag.compareTo("encryption") == 0) {
                        encryptionTagFound = true;
                    }
                }
            }

            result = ERROR_NONE;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Collects the EncryptionMethod Algorithm and the URI of a CipherReference directly inside
     * CipherData, in either order; whichever comes second ends the scan, and the pair is stored
     * only when both are known.
     */
    private void parseEncryptedData(XmlPullParser xpp) throws XmlPullParserException, IOException {
        String encDataUri = null;
        EEncryptionMethod encMeth = null;
        boolean encMethodTagFound = false;
        boolean encDataTagFound = false;

        for (int eventType = xpp.getEventType();
                 eventType != XmlPullParser.END_DOCUMENT;
                 eventType = xpp.next()) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = xpp.getName();

                if (tag.compareTo("EncryptionMethod") == 0) {
                    String algo = xpp.getAttributeValue(null, "Algorithm");
                    encMeth = mEncryptionMethod.get(algo);
                    if(encDataTagFound)
                        break;
                    else
                        encMethodTagFound = true;

                } else if (tag.compareTo("CipherData") == 0) {
                    // nextTag moves to the first child start tag of CipherData, skipping
                    // whitespace, and throws if other content comes first.
                    xpp.nextTag();

                    String tag2 = xpp.getName();
                    if (tag2.compareTo("CipherReference") == 0) {
                        encDataUri = xpp.getAttributeValue(null, "URI");
                    }

                    if(encMethodTagFound )
                        break;
                    else
                        encDataTagFound = true;
                }
            }
        }

        if (encDataUri != null && encMeth != null) {
            mEncryptedData.put(encDataUri, encMeth);
        }
    }

    /**
     * For AES-128-CBC, consumes the first 16 bytes as the IV and returns a stream that decrypts
     * the rest as it is read; returns null for an unknown name or when cipher setup fails.
     */
    public InputStream decryptStream(InputStream inputStream, String name) {
        InputStream result = null;
        if (mDRMProvider != EDRMProvider.None
                || mDRMProvider != EDRMProvider.Invalid) {
            EEncryptionMethod encryptionMethod= mEncryptedData.get(name);
            if (encryptionMethod != null) {
                try {
                    IvParameterSpec ivspec;
                    Cipher cipher;
                    switch (encryptionMethod) {
                        case AES128_CBC: {
                            int blockSize = 16;
                            byte[] iv = new byte[blockSize];
                            // This read advances the caller's stream, so the returned stream
                            // begins at the ciphertext.
                            inputStream.read(iv, 0, blockSize);
                            ivspec = new IvParameterSpec(iv);
                            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                            cipher.init(Cipher.DECRYPT_MODE, mSecretKey, ivspec);
                            result = new CipherInputStream(inputStream, cipher);
                            break;
                        }
                    }
                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                } catch (InvalidAlgorithmParameterException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (NoSuchPaddingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }


    /**
     * Works like decryptStream on a whole buffer and returns null on any cipher failure, including
     * bad padding.
     */
    public byte[] decryptBytes(byte[] data, String name) {
        byte[] result = null;
        if (mDRMProvider != EDRMProvider.None
                || mDRMProvider != EDRMProvider.Invalid) {
            EEncryptionMethod encryptionMethod= mEncryptedData.get(name);
            if (encryptionMethod != null) {
                try {
                    IvParameterSpec ivspec;
                    Cipher cipher;
                    switch (encryptionMethod) {
                        case AES128_CBC: {
                            int blockSize = 16;
                            byte[] iv = new byte[blockSize];
                            // Example: 48 bytes of data give a 16-byte IV and 32 bytes of
                            // ciphertext, which decrypt to between 16 and 31 bytes once PKCS5
                            // padding is removed.
                            System.arraycopy(data, 0, iv, 0, blockSize);
                            ivspec = new IvParameterSpec(iv);
                            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                            cipher.init(Cipher.DECRYPT_MODE, mSecretKey, ivspec);
                            result = cipher.doFinal(data, blockSize, data.length - 16);
                            break;
                        }
                    }
                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                } catch (InvalidAlgorithmParameterException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (NoSuchPaddingException e) {
                    e.printStackTrace();
                }catch (IllegalBlockSizeException e) {
                    e.printStackTrace();
                } catch (BadPaddingException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }


    public byte[] getHash(byte[] input, String algorithm) {
        MessageDigest digest;
        byte[] result = null;
        try {
            digest = MessageDigest.getInstance(algorithm);
            result = digest.digest(input);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static byte[] getBytesFromFile(File file) throws IOException {
        InputStream is = new FileInputStream(file);
        try {
            return getBytesFromFile(is, file.length());
        } finally {
            is.close();
        }
    }

    /**
     * Loops because a single read may return fewer bytes than asked; it stops when the buffer is
     * full or read returns -1, an early end throws IOException, and the caller's stream is closed
     * on success.
     */
    public static byte[] getBytesFromFile(InputStream is, long length) throws IOException {
        byte[] bytes = new byte[(int)length];
        int offset = 0;
        int numRead = 0;
        while ((offset < bytes.length) && ((numRead=is.read(bytes, offset, bytes.length - offset)) >= 0))
            offset += numRead;

        // Ensure all of the file was read in
        if (offset < bytes.length)
            throw new IOException("Could not completely read file " );

        is.close();

        return bytes;
    }
}
