/*
 * Entity resolver that answers every external entity lookup with empty input, so parsing never
 * reads the DTD or any other file an entity names.
 */
package com.garsavio.maven.plugin.jainslee.packaging;

import java.io.IOException;
import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

class DummyEntityResolver implements EntityResolver 
{
    public InputSource resolveEntity(String publicId, String systemId)
        throws SAXException, IOException {
        return new InputSource(new StringReader(""));
    }
}
