/*
 * Turns a DOM element and its descendants into XML text by running an identity transform from a
 * DOMSource into a string-backed StreamResult, and rethrows any transformer configuration or
 * transform failure as an IllegalStateException.
 */
package com.lanretro.xml;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

/**
 * Writes a DOM element and its descendants as XML text.
 */
public final class XmlSerializer
{
    public static String serialize(Element element)
    {
        StringWriter out = new StringWriter();
        try
        {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // Without this, the identity transform would put an XML declaration in front of the
            // element's text.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.transform(new DOMSource(element), new StreamResult(out));
        }
        catch (TransformerException ex)
        {
            throw new IllegalStateException(ex);
        }
        return out.toString();
    }

    private XmlSerializer()
    {
    }
}
