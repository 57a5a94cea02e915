/*
 * Describes a desktop config document: a default screen id, a list of hidden apps and a list of
 * reserved icon ids. The parser registers the class annotations on XStream before the base set-up
 * runs.
 */
package com.taldalia.avatarlauncher.xml;

import com.renrevik.xml.XmlParser;
import com.renrevik.xml.XmlSerializer;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@XStreamAlias("config")
public class XmlDesktopInfo extends XmlSerializer<XmlDesktopInfo> {

    public DefaultScreen defaultScreen;

    public HiddenApp[] appHiddens;

    public IconReserved[] iconReserved;

    @Override
    protected XmlParser<XmlDesktopInfo> getParser() {
        return new ApkInfoParser();
    }

    /**
     * Same simple name as the parser in XmlApkInfo, but as an inner class it is a separate type
     * bound to XmlDesktopInfo.
     */
    public class ApkInfoParser extends XmlParser<XmlDesktopInfo> {
        @Override
        protected void init(XStream xStream) {
            xStream.processAnnotations(XmlDesktopInfo.class);
            super.init(xStream);
        }

        @Override
        public void initParser(XStream xStream) {

        }
    }

    @XStreamAlias("defaultScreen")
    public static class DefaultScreen {
        @XStreamAsAttribute
        public int id;
    }

    @XStreamAlias("appInfo")
    public static class HiddenApp {
        @XStreamAsAttribute
        public String packageName;
        @XStreamAsAttribute
        public String className;
        @XStreamAsAttribute
        public int iconType;
    }

    /**
     * Reserved icons are written as apkInfo elements inside iconReserved, just as hidden apps are
     * appInfo elements inside appHiddens.
     */
    @XStreamAlias("apkInfo")
    public static class IconReserved {
        @XStreamAsAttribute
        public String id;
    }
}
