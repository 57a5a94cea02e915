package com.renrevik.xml;

import static org.junit.Assert.assertEquals;

import com.taldalia.avatarlauncher.xml.XmlDeviceProfiles;

import org.junit.Test;

public class XmlParserTest {

    @Test
    public void theLauncherDeviceProfilesParse() throws Exception {
        XmlDeviceProfiles profiles = new XmlDeviceProfiles().fromXML(
                "<deviceprofiles>"
                        + "<deviceprofile name=\"phone\" minWidthDps=\"320\" numRows=\"5\" numColumns=\"4\"/>"
                        + "<deviceprofile name=\"tablet\" minWidthDps=\"600\" numRows=\"6\" numColumns=\"6\"/>"
                        + "</deviceprofiles>");
        assertEquals(2, profiles.deviceprofiles.length);
        assertEquals("tablet", profiles.deviceprofiles[1].name);
        assertEquals(4f, profiles.deviceprofiles[0].numColumns, 0f);
    }
}
