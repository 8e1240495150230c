package com.android.splus.sdk.apiinterface;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * Reads assets/linkconfig.xml into Properties. Each element directly under the root element is one
 * entry, its name the key and its text the value:
 * <pre>
 * &lt;config&gt;
 *     &lt;partner&gt;1&lt;/partner&gt;
 *     &lt;base_url&gt;https://…&lt;/base_url&gt;
 * &lt;/config&gt;
 * </pre>
 * Values are kept as written; callers trim them.
 */
public class SAXParserUtil extends DefaultHandler {

    private Properties properties;
    private int depth;
    private StringBuilder value;

    /**
     * 解析xml配置，解析失败时抛出 IOException
     */
    public Properties pareSAXXml(InputStream inputStream) throws IOException {
        properties = new Properties();
        depth = 0;
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(inputStream, this);
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException(e);
        }
        return properties;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        depth++;
        if (depth == 2) {
            value = new StringBuilder();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (depth == 2) {
            value.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (depth == 2) {
            properties.setProperty(qName, value.toString());
        }
        depth--;
    }

}
