/*
 * process creates an empty VASTS document and hands it to processDocument. processDocument parses
 * each response and imports its root under VASTS. When a response holds a VASTAdTagURI, it fetches
 * the next response and recurses one level deeper. The first error ends the chain and is returned
 * unchanged. After an inline document ends the chain, the media files collected from all documents
 * go to the picker. model is reset to null at the start of each call and set only on success.
 */
package co.evrato.mercury.videoplayer.vast.processor;

import co.evrato.mercury.MLog;
import co.evrato.mercury.videoplayer.vast.model.VASTModel;
import co.evrato.mercury.videoplayer.vast.util.DefaultMediaPicker;
import co.evrato.mercury.videoplayer.vast.util.HttpTools;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Turns a VAST document into a VASTModel: parses it, follows Wrapper ads through their
 * VASTAdTagURI (at most MAX_WRAPPER_DEPTH deep), collects the chain's documents under one VASTS
 * root and picks the media file to play. process answers 0 or a VAST error code.
 */
public class VASTProcessor {

    private static final String TAG = VASTProcessor.class.getSimpleName();

    public static final int ERROR_NONE = 0;
    public static final int ERROR_XML_PARSE = 100;
    public static final int ERROR_WRAPPER_FETCH = 301;
    public static final int ERROR_WRAPPER_LIMIT = 302;
    public static final int ERROR_NO_ADS = 303;
    public static final int ERROR_NO_MEDIA_FILE = 403;

    /**
     * Depth 0 is the first document, so up to five wrapper fetches follow it; a wrapper found at
     * depth 5, the sixth in a row, returns ERROR_WRAPPER_LIMIT.
     */
    public static final int MAX_WRAPPER_DEPTH = 5;

    private final DefaultMediaPicker mediaPicker;
    private VASTModel model;

    public VASTProcessor(DefaultMediaPicker mediaPicker) {
        this.mediaPicker = mediaPicker;
    }

    public VASTModel getModel() {
        return model;
    }

    /**
     * @param xml the VAST document, null when it could not be fetched
     */
    public int process(String xml) {
        model = null;
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // The resolver answers each external entity or DTD reference with empty input, so
            // parsing never loads anything outside the given string.
            builder.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            Document vasts = builder.newDocument();
            vasts.appendChild(vasts.createElement("VASTS"));

            int error = processDocument(builder, xml, vasts, 0);
            if (error != ERROR_NONE) {
                return error;
            }

            VASTModel vastModel = new VASTModel(vasts);
            Element mediaFile = mediaPicker.pickVideo(vastModel.getMediaFiles());
            if (mediaFile == null) {
                return ERROR_NO_MEDIA_FILE;
            }
            vastModel.setPickedMediaFileURL(mediaFile.getTextContent().trim());
            model = vastModel;
            return ERROR_NONE;
        } catch (Exception e) {
            MLog.e(TAG, "process: " + e);
            return ERROR_XML_PARSE;
        }
    }

    private int processDocument(DocumentBuilder builder, String xml, Document vasts, int depth) {
        if (xml == null) {
            // A null at depth 0 is the caller's own document and counts as a parse error; deeper
            // down it means the wrapper's URI could not be fetched.
            return depth == 0 ? ERROR_XML_PARSE : ERROR_WRAPPER_FETCH;
        }
        Document document;
        try {
            document = builder.parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            MLog.e(TAG, "parse: " + e);
            return ERROR_XML_PARSE;
        }
        // Nodes can't move between DOM documents without importNode, so each root is deep-copied
        // into VASTS. This puts a wrapper's impressions and tracking beside those of the inline
        // ad.
        vasts.getDocumentElement().appendChild(vasts.importNode(document.getDocumentElement(), true));

        if (document.getElementsByTagName("Ad").getLength() == 0) {
            return ERROR_NO_ADS;
        }
        NodeList adTagUris = document.getElementsByTagName("VASTAdTagURI");
        if (adTagUris.getLength() == 0) {
            return ERROR_NONE;
        }
        if (depth + 1 > MAX_WRAPPER_DEPTH) {
            return ERROR_WRAPPER_LIMIT;
        }
        // Only the first VASTAdTagURI in the document is followed.
        String next = HttpTools.httpGetString(adTagUris.item(0).getTextContent().trim());
        return processDocument(builder, next, vasts, depth + 1);
    }
}
