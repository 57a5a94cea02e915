/*
 * Reads a folders document in which each folder element carries an id attribute and lists its apps
 * as app child elements. Each app names a package and a launcher activity class. The parser
 * registers the class annotations on XStream before the base set-up runs.
 */
package com.taldalia.avatarlauncher.xml;

import com.renrevik.xml.XmlAnnotation;
import com.renrevik.xml.XmlParser;
import com.renrevik.xml.XmlSerializer;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

@XStreamAlias("folders")
public class XmlFolderInfo extends XmlSerializer<XmlFolderInfo> {

    /**
     * Implicit, so folder elements appear straight under folders.
     */
    @XStreamImplicit
    public Folder[] folders;

    @Override
    protected XmlParser<XmlFolderInfo> getParser() {
        return new FolderInfoParser();
    }

    public class FolderInfoParser extends XmlParser<XmlFolderInfo> {

        @Override
        protected void init(XStream xStream) {
            xStream.processAnnotations(XmlFolderInfo.class);
            super.init(xStream);
        }

        @Override
        public void initParser(XStream xStream) {

        }
    }

    @XStreamAlias("folder")
    public static class Folder {

        @XmlAnnotation("文件夹唯一标识")
        @XStreamAsAttribute
        public String id;

        /**
         * Also implicit, so app elements sit directly inside their folder. This gives two levels
         * of nesting with no wrapper elements at either level.
         */
        @XStreamImplicit
        public App[] apps;

    }

    @XStreamAlias("app")
    public static class App {

        @XmlAnnotation("Apk应用的包名")
        @XStreamAsAttribute
        public String packageName;

        @XmlAnnotation("Apk应用的launcher入口Activity的类名")
        @XStreamAsAttribute
        public String className;

    }

}
