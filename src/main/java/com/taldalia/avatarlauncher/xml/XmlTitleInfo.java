/*
 * Reads a strings document of string elements into Title objects, each holding an id and a value
 * taken from attributes. The parser registers the class annotations on XStream before the base
 * set-up runs.
 */
package com.taldalia.avatarlauncher.xml;

import com.renrevik.xml.XmlParser;
import com.renrevik.xml.XmlSerializer;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

@XStreamAlias("strings")
public class XmlTitleInfo extends XmlSerializer<XmlTitleInfo> {

    /**
     * Implicit, so string elements sit directly under strings. No lookup map is built here, so
     * finding a value by id means scanning the array.
     */
    @XStreamImplicit
    public Title[] strings;

    @Override
    protected XmlParser<XmlTitleInfo> getParser() {
        return new TitleInfoParser();
    }

    public class TitleInfoParser extends XmlParser<XmlTitleInfo> {

        @Override
        protected void init(XStream xStream) {
            xStream.processAnnotations(XmlTitleInfo.class);
            super.init(xStream);
        }

        @Override
        public void initParser(XStream xStream) {

        }
    }

    @XStreamAlias("string")
    public static class Title {
        @XStreamAsAttribute
        public String id;
        @XStreamAsAttribute
        public String value;
    }

}
