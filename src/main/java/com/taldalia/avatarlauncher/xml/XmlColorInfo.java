/*
 * Reads a colors document in which each color element becomes an XmlColorDesc, with every value
 * taken from an XML attribute. getParser supplies ColorInfoParser, whose init registers the
 * XmlColorInfo annotations before the XmlParser base set-up runs.
 */
package com.taldalia.avatarlauncher.xml;

import com.renrevik.xml.XmlParser;
import com.renrevik.xml.XmlSerializer;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

@XStreamAlias("colors")
public class XmlColorInfo extends XmlSerializer<XmlColorInfo> {

    /**
     * Implicit, so color elements appear directly under colors with no wrapper element.
     */
    @XStreamImplicit
    public XmlColorDesc[] colors;

    @Override
    protected XmlParser<XmlColorInfo> getParser() {
        return new ColorInfoParser();
    }

    public class ColorInfoParser extends XmlParser<XmlColorInfo> {

        @Override
        protected void init(XStream xStream) {
            xStream.processAnnotations(XmlColorInfo.class);
            super.init(xStream);
        }

        @Override
        public void initParser(XStream xStream) {

        }
    }

    @XStreamAlias("color")
    public static class XmlColorDesc {
        /**
         * desc and id are kept as plain strings, so no format is checked when they are read.
         */
        @XStreamAsAttribute
        public String desc;
        @XStreamAsAttribute
        public String id;
        /**
         * None of the int fields from here down carries an alias, so each attribute name is the
         * exact field name, upper case included. Each one must hold a whole number in the XML, and
         * an absent attribute leaves the field at 0.
         */
        @XStreamAsAttribute
        public int BB;
        @XStreamAsAttribute
        public int NB;
        @XStreamAsAttribute
        public int PC;
        @XStreamAsAttribute
        public int SB;
        @XStreamAsAttribute
        public int HT;
        @XStreamAsAttribute
        public int FAB;
        @XStreamAsAttribute
        public int CI;
        @XStreamAsAttribute
        public int CCD;
        @XStreamAsAttribute
        public int CCL;
        @XStreamAsAttribute
        public int NI;
        @XStreamAsAttribute
        public int CB;
        @XStreamAsAttribute
        public int NT;
        @XStreamAsAttribute
        public int SI;
        @XStreamAsAttribute
        public int SH;
    }


}
