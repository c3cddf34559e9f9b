package com.lanretro.xml;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Makes the XML document builders: namespace aware, so that elements can be
 * found by their local names.
 */
public final class XmlParsers
{
    public static DocumentBuilder newDocumentBuilder()
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        try
        {
            return factory.newDocumentBuilder();
        }
        catch (ParserConfigurationException ex)
        {
            throw new IllegalStateException(ex);
        }
    }

    private XmlParsers()
    {
    }
}
