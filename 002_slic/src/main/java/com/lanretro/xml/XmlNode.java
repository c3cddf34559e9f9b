package com.lanretro.xml;

import org.w3c.dom.Element;

/**
 * Reads and replaces the name and text of one DOM element.
 */
public class XmlNode extends XmlElementHolder
{
    public XmlNode(Element element)
    {
        super(element);
    }

    public String getTagName()
    {
        return element.getTagName();
    }

    /**
     * @return The text content of the element and its descendants.
     */
    public String getText()
    {
        return element.getTextContent();
    }

    /**
     * Replaces the content of the element by the given text.
     * @param text The new text.
     */
    public void setText(String text)
    {
        element.setTextContent(text);
    }
}
