package com.telvinex.OSMPPlayerImpl.OSMPLicenseManager;

import android.util.Base64;

import com.telvinex.OSMPUtils.voLog;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Parses a PlayReady WRMHEADER and keeps its raw and Base64 forms. Fields stay at -1 or null when
 * absent or when parsing fails; isRead() tells whether parsing completed.
 */
public class DrmProtectionHeader {
    private static final String TAG = "@@@ProtectionHeader";

    private byte[] mProtectionHeader = null;
    private byte[] mBase64Header = null;
    private boolean mIsRead = false;

    private int    mKEYLEN = -1;
    private String mALGID = null;
    private String mKID = null;
    private String mCHECKSUM = null;
    private String mLA_URL = null;
    private String mLUI_URL = null;
    private String mDS_ID = null;


    /**
     * The copy keeps later changes to the caller's array out of this object. A null argument
     * throws.
     */
    public DrmProtectionHeader(byte[] protectionHeader) {
        // Copy the header and build its Base64 form
        mProtectionHeader = new byte[protectionHeader.length];
        System.arraycopy(protectionHeader, 0, mProtectionHeader, 0, protectionHeader.length);
        mBase64Header = Base64.encode(mProtectionHeader, Base64.NO_WRAP);

        // Read
        readProtectionHeader(mProtectionHeader);
    }

    /*
     * Constructor with the PlayReady header
     * @param PlayReady header
     */
    public DrmProtectionHeader(String drmProtectionHeader) {
        // Bytes 8 and 9 of the decoded buffer hold a little-endian record length, and the header
        // kept is those 10 bytes plus the record. For example, bytes 0x00, 0x02 give 512, so 522
        // bytes are kept and anything after them is dropped. Fewer than 10 decoded bytes throws.
        final int k_RecHdrSize = 8;

        byte buf[] = Base64.decode(drmProtectionHeader.getBytes(), Base64.DEFAULT);

        int i = k_RecHdrSize;
        int lenLo = buf[i++] & 0xFF;
        int lenHi = buf[i++] & 0xFF;
        int record_size = (lenLo) | (lenHi << 8);
        int header_size = k_RecHdrSize + 2 + record_size;
        // On a short buffer both arrays stay null and isRead() stays false.
        if (header_size > buf.length) {
            return;
        }
        mProtectionHeader = new byte[header_size];
        for (i=0; i < header_size; i++) {
            mProtectionHeader[i] = buf[i];
        }
        mBase64Header = Base64.encode(mProtectionHeader, Base64.NO_WRAP);

        readProtectionHeader(mProtectionHeader);
    }

    /*
     * Retrieves the PlayReady protection header as a string.
     * @return the PlayReady protection header.
     */
    public String getProtectionHeader() {
        // Decodes with the platform default charset. This throws if the String constructor
        // returned early and left the array null.
        return new String(mProtectionHeader);
    }

    public byte[] getBase64ByteHeader() {
        // Returns the internal array, not a copy, as getByteHeader also does.
        return mBase64Header;
    }

    public byte[] getByteHeader() {
        return mProtectionHeader;
    }

    /*
     * Returns whether the protection header was read successfully.
     * @return read status.
     */
    public boolean isRead() { return mIsRead; }

    /*
     * Retrieves the KEYLEN header.
     */
    public int getKEYLEN() { return mKEYLEN; }

    /**
     * Retrieves the AlGID header.
     * @return the PlayReady protection header ALGID
     */
    public String getALGID() {  return mALGID; }

    /**
     * Retrieves the key ID header.
     * @return the PlayReady protection header KID
     */
    public String getKID() { return mKID; }

    /**
     * Retrieves the CHECKSUM header.
     */
    public String getCHECKSUM() { return mCHECKSUM; }

    /**
     * Retrieves the LA_URL header.
     */
    public String getLA_URL() { return mLA_URL; }

    /**
     * Retrieves the LUI_URL header.
     */
    public String getLUI_URL() { return mLUI_URL; }

    /**
     * Retrieves the DS_ID header.
     */
    public String getDS_ID() { return mDS_ID; }

    /**
     * Returns the decoded key ID bytes rearranged to
     * accommodate multi-byte integer ordering on Windows.
     * @return the KID bytes, or null if no KID was read
     */
    public byte[] getSwapKid() {
        // Reverses bytes 0-3 end to end and swaps the pairs 4-5 and 6-7; bytes from 8 on are
        // untouched. For example, 00 01 02 03 04 05 06 07 becomes 03 02 01 00 05 04 07 06. The
        // decoded KID needs at least 8 bytes, and each call decodes afresh, so mKID never changes.
        if (mKID == null) {
            return null;
        }
        byte[] kidBytes = Base64.decode(mKID, Base64.DEFAULT);
        swap(kidBytes, 0, 3);
        swap(kidBytes, 1, 2);

        swap(kidBytes, 4, 5);
        swap(kidBytes, 6, 7);

        return kidBytes;
    }

    /*
    * Internal functions
    */

    private static void swap(byte[] kidBytes, int ai, int bi) {
        byte temp = kidBytes[ai];
        kidBytes[ai] = kidBytes[bi];
        kidBytes[bi] = temp;
    }

    private void readProtectionHeader(byte[] header) {
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder dBuilder;

        // Do not resolve entities from the untrusted header
        dbFactory.setExpandEntityReferences(false);
        // Features only affect builders created after they are set, so this must come before
        // newDocumentBuilder. A parser without this feature throws, and parsing goes on without
        // it.
        try {
            dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (Exception ignored) {
        }

        try {
            header = buildValidXML(header);

            if (header == null) {
                voLog.i(TAG,"Invalid PlayReady header");
                return;
            }

            voLog.i(TAG,"PlayReady Header : " + new String(header));

            dBuilder = dbFactory.newDocumentBuilder();
            InputSource is = new InputSource(new ByteArrayInputStream(header));
            Document doc = dBuilder.parse(is);

            Element e = doc.getDocumentElement();
            // Any other root element leaves isRead() false.
            if (!e.getNodeName().equals("WRMHEADER")) {
                voLog.i(TAG,"WRMHEADER not found");
                return;
            }

            // The document's children include the WRMHEADER element itself, and
            // extractHeaderElement descends through it.
            if (doc.hasChildNodes()) {
                if (!extractHeaderElement(doc.getChildNodes()))
                      return;
            }

            if (mKEYLEN != -1)
                voLog.i(TAG,"KEYLEN     : " + mKEYLEN);
            if (mALGID != null)
                voLog.i(TAG,"ALGID      : " + mALGID);
            if (mKID != null)
                voLog.i(TAG,"KID        : " + mKID);
            if (mCHECKSUM != null)
                voLog.i(TAG,"CHECKSUM   : " + mCHECKSUM);
            if (mLA_URL != null)
                voLog.i(TAG,"LA_URL     : " + mLA_URL);
            if (mLUI_URL != null)
                voLog.i(TAG,"LUI_URL    : " + mLUI_URL);
            if (mDS_ID != null)
                voLog.i(TAG,"DS_ID      : " + mDS_ID);
        } catch (Exception e) {
            // Fields set before the failure keep their values even though isRead() stays false.
            voLog.i(TAG,"Failed to process PlayReady ProtectionHeader");
            voLog.i(TAG,e.getMessage());
            return;
        }

        // Set "ready" status
        mIsRead = true;
    }

    /**
     * Drops the 10-byte prefix read by the String constructor and prepends an XML declaration in
     * little-endian UTF-16 like the record, without a byte-order mark. The declaration is 39
     * chars, or 78 bytes, so a 522-byte header yields 512 + 78 = 590 bytes.
     */
    private byte[] buildValidXML(byte[] header) {
        byte[] retval = null;

        String root = "<?xml version=\"1.0\" encoding=\"utf-16\"?>";

        // skip 10 bytes
        int i = 10;

        int idx = 0;
        try {
            byte[] rootb = root.getBytes("UTF-16LE");

            int len = header.length - 10 + rootb.length;
            retval = new byte[len];

            for (int j = 0; j < rootb.length; j++) {
                retval[idx++] = rootb[j];
            }

            for (; i < header.length; i++) {
                retval[idx++] = header[i];
            }
        } catch (Exception ex) {}

        return retval;
    }

    /**
     * Walks only element nodes. A known name stores its text, with a later duplicate overwriting
     * an earlier one, and is not searched further; any other element is searched recursively. Only
     * a non-numeric KEYLEN stops the walk with false.
     */
    private boolean extractHeaderElement(NodeList nl) {
        for (int i = 0; i < nl.getLength(); i++) {
            Node n = nl.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                String name = n.getNodeName();

                if (name.equals("KEYLEN")) {
                    try {
                        mKEYLEN = Integer.parseInt(n.getTextContent());
                    } catch (Exception ex) {
                        voLog.i(TAG,"Invalid KEYLEN " + name);
                        return false;
                    }
                } else if (name.equals("ALGID")) {
                    mALGID = n.getTextContent();
                } else if (name.equals("KID")) {
                    mKID = n.getTextContent();
                } else if (name.equals("CHECKSUM")) {
                    mCHECKSUM = n.getTextContent();
                } else if (name.equals("LA_URL")) {
                    mLA_URL = n.getTextContent();
                } else if (name.equals("LUI_URL")) {
                    mLUI_URL = n.getTextContent();
                } else if (name.equals("DS_ID")) {
                    mDS_ID = n.getTextContent();
                } else {
                    if (n.hasChildNodes())
                        if (!extractHeaderElement(n.getChildNodes()))
                            return false;
                }
            }
        }
        return true;
    }
}
