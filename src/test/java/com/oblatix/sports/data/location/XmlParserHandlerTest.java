/*
 * Parses a small inline XML with the JDK SAX parser into XmlParserHandler and checks the tree it
 * builds. There are two provinces, the first with two cities, and the first city with two
 * districts; a city or province with no children gets an empty list. It also checks that the app
 * name resource resolves under Robolectric.
 */
package com.oblatix.sports.data.location;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.oblatix.sports.R;

/** The location picker's data: provinces, cities and districts read from its XML by position. */
@RunWith(RobolectricTestRunner.class)
public class XmlParserHandlerTest {

    @Test
    public void buildsTheProvinceCityDistrictTree() throws Exception {
        String xml = "<root><province name=\"P1\"><city name=\"C1\"><district name=\"D1\" zipcode=\"100\"/>"
                + "<district name=\"D2\" zipcode=\"200\"/></city><city name=\"C2\"/></province>"
                + "<province name=\"P2\"/></root>";
        XmlParserHandler handler = new XmlParserHandler();
        // The parser sends the document's events to the handler, and getProvinces is read only
        // after parse returns.
        SAXParserFactory.newInstance().newSAXParser()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), handler);

        List<ProvinceModel> provinces = handler.getProvinces();
        assertEquals(2, provinces.size());
        assertEquals("P1", provinces.get(0).getName());
        assertEquals(2, provinces.get(0).getCityList().size());
        CityModel c1 = provinces.get(0).getCityList().get(0);
        assertEquals("C1", c1.getName());
        // DistrictModel's toString holds both name and zipcode, so one assert covers both for the
        // second district.
        assertEquals("DistrictModel [name=D2, zipcode=200]", c1.getDistrictList().get(1).toString());
        // A self-closing province still gets an empty city list, not null.
        assertEquals(0, provinces.get(1).getCityList().size());
        // the app's resources are the ones aapt made from src/main/res
        assertEquals("Oblatix Sports", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
