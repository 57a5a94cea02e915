/*
 * Reads a deviceprofiles document whose deviceprofile children each become an XmlDeviceProfile.
 * Every value in a profile is taken from an attribute. The parser registers the class annotations
 * on XStream before the XmlParser base set-up runs.
 */
package com.taldalia.avatarlauncher.xml;

import com.renrevik.xml.XmlParser;
import com.renrevik.xml.XmlSerializer;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

@XStreamAlias("deviceprofiles")
public class XmlDeviceProfiles extends XmlSerializer<XmlDeviceProfiles> {

    /**
     * Implicit, so deviceprofile elements sit directly under the root with no wrapper.
     */
    @XStreamImplicit
    public XmlDeviceProfile[] deviceprofiles;

    @Override
    protected XmlParser<XmlDeviceProfiles> getParser() {
        return new XmlDeviceProfilesParser();
    }

    public class XmlDeviceProfilesParser extends XmlParser<XmlDeviceProfiles> {

        @Override
        protected void init(XStream xStream) {
            xStream.processAnnotations(XmlDeviceProfiles.class);
            super.init(xStream);
        }

        @Override
        public void initParser(XStream xStream) {

        }
    }

    @XStreamAlias("deviceprofile")
    public static class XmlDeviceProfile {
        @XStreamAsAttribute
        public String name;
        /**
         * Every size and count is a float, so attribute text such as 4 or 4.5 both parse. Code
         * that needs whole row, column or hotseat counts must convert the values itself.
         */
        @XStreamAsAttribute
        public float minWidthDps;
        @XStreamAsAttribute
        public float minHeightDps;
        @XStreamAsAttribute
        public float numRows;
        @XStreamAsAttribute
        public float numColumns;
        @XStreamAsAttribute
        public float iconSize;
        @XStreamAsAttribute
        public float iconTextSize;
        @XStreamAsAttribute
        public float numHotseatIcons;
        @XStreamAsAttribute
        public float hotseatIconSize;
        /**
         * Layout ids are kept as strings, so they are not resolved or checked at parse time.
         */
        @XStreamAsAttribute
        public String defaultLayoutId;
        @XStreamAsAttribute
        public String defaultNoAllAppsLayoutId;
    }

}
