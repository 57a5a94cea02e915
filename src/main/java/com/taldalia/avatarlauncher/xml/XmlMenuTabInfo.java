/*
 * Reads the menu tab configuration. It holds catalogues of effects, icon themes, wallpapers,
 * colours, menu tabs and static items, plus menutabconfig entries that record current selections.
 * Those selections are id strings, in the same form as the id attributes on the catalogue entries.
 * The parser registers the class annotations on XStream before the XmlParser base set-up runs.
 */
package com.taldalia.avatarlauncher.xml;

import com.renrevik.xml.XmlAnnotation;
import com.renrevik.xml.XmlParser;
import com.renrevik.xml.XmlSerializer;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

@XStreamAlias("menutabconfigs")
public class XmlMenuTabInfo extends XmlSerializer<XmlMenuTabInfo> {

    public XmlEffect[] effects;

    public XmlIcon[] icons;

    public XmlWallpaper[] wallpapers;

    public XmlColor[] colors;

    public XmlMenuTab[] menutabs;

    public XmlStaticItem[] statics;

    /**
     * Implicit, unlike the catalogues, so menutabconfig elements appear directly under the root,
     * beside the wrapper elements.
     */
    @XStreamImplicit
    public XmlMenuTabConfig[] menutabconfigs;

    @Override
    protected XmlParser<XmlMenuTabInfo> getParser() {
        return new XmlMenuTabInfoParser();
    }

    public class XmlMenuTabInfoParser extends XmlParser<XmlMenuTabInfo> {

        @Override
        protected void init(XStream xStream) {
            xStream.processAnnotations(XmlMenuTabInfo.class);
            super.init(xStream);
        }

        @Override
        public void initParser(XStream xStream) {

        }
    }

    @XStreamAlias("effect")
    public static class XmlEffect {

        @XmlAnnotation("特效的唯一标识")
        @XStreamAsAttribute
        public String id;

        @XmlAnnotation("特效的类型")
        @XStreamAsAttribute
        public int style;

        @XmlAnnotation("特效的文件名称")
        @XStreamAsAttribute
        public String filename;

    }

    @XStreamAlias("icon")
    public static class XmlIcon {
        @XmlAnnotation("图标主题的唯一标识")
        @XStreamAsAttribute
        public String id;
        @XmlAnnotation("图标主题的类型")
        @XStreamAsAttribute
        public int style;
        @XmlAnnotation("图标主题的文件名称")
        @XStreamAsAttribute
        public String filename;
    }

    @XStreamAlias("wallpaper")
    public static class XmlWallpaper {
        @XmlAnnotation("壁纸的唯一标识")
        @XStreamAsAttribute
        public String id;
        @XmlAnnotation("壁纸的文件名称")
        @XStreamAsAttribute
        public String filename;
    }

    @XStreamAlias("color")
    public static class XmlColor {
        @XmlAnnotation("颜色的唯一标识")
        @XStreamAsAttribute
        public String id;
        @XmlAnnotation("颜色的对应的锁屏颜色Id")
        @XStreamAsAttribute
        public String refId;
        @XmlAnnotation("颜色的文件名称")
        @XStreamAsAttribute
        public String colorId;
        /**
         * An absent attribute leaves this at 0.
         */
        @XmlAnnotation("属于开机向导颜色, 数值大小作为排序")
        @XStreamAsAttribute
        public int setupwizard;
    }

    @XStreamAlias("static")
    public static class XmlStaticItem {
        @XStreamAsAttribute
        public String id;
        @XStreamAsAttribute
        public String packageName;
        @XStreamAsAttribute
        public String className;
        @XStreamAsAttribute
        public String icon;
        /**
         * There is no alias, so the XML attribute is spelt backgroud exactly as the field is.
         * Renaming the field would stop existing files from filling it.
         */
        @XStreamAsAttribute
        public String backgroud;
        /**
         * An absent attribute leaves this false.
         */
        @XStreamAsAttribute
        public boolean isAsCorner;
    }

    @XStreamAlias("menutab")
    public static class XmlMenuTab {
        @XStreamAsAttribute
        public String id;

        /**
         * Implicit, so item elements sit directly inside their menutab.
         */
        @XStreamImplicit
        public XmlMenuTabItem[] items;
    }

    @XStreamAlias("item")
    public static class XmlMenuTabItem {
        @XStreamAsAttribute
        public String id;
        @XStreamAsAttribute
        public String type;
        /**
         * foreColor and flag are ints, so their attribute text must convert to a whole number.
         */
        @XStreamAsAttribute
        public int foreColor;
        @XStreamAsAttribute
        public int flag;
    }

    @XStreamAlias("menutabconfig")
    public static class XmlMenuTabConfig {
        @XStreamAsAttribute
        public int type;

        @XStreamAsAttribute
        public String curTab;

        @XStreamAsAttribute
        public String curIconId;

        @XStreamAsAttribute
        public String curEffectId;

        @XStreamAsAttribute
        public String curColorWallpaperId; //颜色壁纸Id

        @XStreamAsAttribute
        public String curWallpaperId;

        @XStreamAsAttribute
        public boolean isColorWallpaper; //是否是颜色壁纸

        @XStreamAsAttribute
        public String curLockscreenId;

        /**
         * Implicit tab elements directly under menutabconfig. This field shares the name menutabs
         * with the root's field but holds XmlTabItem entries, which carry only an id.
         */
        @XStreamImplicit
        public XmlTabItem[] menutabs;
    }

    @XStreamAlias("tab")
    public static class XmlTabItem {
        @XStreamAsAttribute
        public String id;
    }

}
