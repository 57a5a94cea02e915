/*
 * Maps an XML list of app entries onto Java objects through XStream annotations. The root element
 * apkInfos holds apkInfo children directly, and each child becomes an Apk whose fields are read
 * from its attributes. XmlSerializer obtains its parser from getParser, and the parser's init
 * registers these annotations on the XStream instance before the XmlParser base set-up runs.
 */
package com.taldalia.avatarlauncher.xml;

import com.renrevik.xml.XmlAnnotation;
import com.renrevik.xml.XmlParser;
import com.renrevik.xml.XmlSerializer;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

@XStreamAlias("apkInfos")
public class XmlApkInfo extends XmlSerializer<XmlApkInfo> {

    @XStreamImplicit
    public Apk[] apkInfos;

    @Override
    protected XmlParser<XmlApkInfo> getParser() {
        return new ApkInfoParser();
    }

    public class ApkInfoParser extends XmlParser<XmlApkInfo> {

        /**
         * initParser below is left empty, so all of the mapping comes from the annotations
         * processed here.
         */
        @Override
        protected void init(XStream xStream) {
            xStream.processAnnotations(XmlApkInfo.class);
            super.init(xStream);
        }

        @Override
        public void initParser(XStream xStream) {

        }
    }

    @XStreamAlias("apkInfo")
    static public class Apk {

        @XmlAnnotation("Apk应用的包名")
        @XStreamAlias("package")
        @XStreamAsAttribute
        public String packageName;

        @XmlAnnotation("Apk应用的版本名称")
        @XStreamAsAttribute
        public String versionName;

        @XmlAnnotation("Apk应用的版本号")
        @XStreamAsAttribute
        public String versionCode;

        @XmlAnnotation("Apk应用的在launcher上显示的名称")
        @XStreamAsAttribute
        public String label;

        @XmlAnnotation("Apk应用的在launcher上显示的中文名称")
        @XStreamAsAttribute
        public String labelCn;

        @XmlAnnotation("Apk应用的launcher入口Activity的类名")
        @XStreamAsAttribute
        public String name;

        @XmlAnnotation("Apk图标的路径名称")
        @XStreamAsAttribute
        public String icon;

        @XmlAnnotation("Apk图标的唯一标识")
        @XStreamAsAttribute
        public String id;

        @XmlAnnotation("Apk图标的路径名称")
        @XStreamAsAttribute
        public String filename;

        @XmlAnnotation("APK同名Id")
        @XStreamAsAttribute
        public String aliasId;

        /**
         * Held as an int flag rather than a boolean. An absent attribute leaves it at 0, and text
         * that is not a whole number fails conversion.
         */
        @XmlAnnotation("是否是多入口应用")
        @XStreamAsAttribute
        public int isMultiLauncher;

    }

}
