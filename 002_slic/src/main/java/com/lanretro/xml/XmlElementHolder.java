package com.lanretro.xml;

import org.w3c.dom.Element;

/**
 * Base of the classes that work on one DOM element.
 */
public class XmlElementHolder
{
    /**
     * The element worked on.
     */
    protected Element element;

    public XmlElementHolder(Element element)
    {
        this.element = element;
    }
}
