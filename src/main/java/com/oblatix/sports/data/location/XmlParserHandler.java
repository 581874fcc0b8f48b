/*
 * SAX callbacks that build a province, city and district tree from nested XML elements and collect
 * finished provinces in provinces. startElement replaces the current model at each opening tag,
 * taking names and zip codes from attributes by position rather than by name. endElement adds that
 * model to its current parent. The three current fields carry this state between callbacks, so a
 * parent must open before its children close.
 */
package com.oblatix.sports.data.location;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class XmlParserHandler extends DefaultHandler 
{
	private List<ProvinceModel> provinces = new ArrayList<ProvinceModel>();
	
	public XmlParserHandler() 
	{
		
	}

	public List<ProvinceModel> getProvinces()
	{
		return provinces;
	}

	@Override
	public void characters(char[] ch, int start, int length) 
	{
		 
	}

	ProvinceModel province = new ProvinceModel();
	CityModel city = new CityModel();
	DistrictModel district = new DistrictModel();
	
	@Override
	public void endElement(String uri, String localName, String qName) 
	{
		if(qName.equals("district"))
		{
			// Requires an enclosing city element, because the district list exists only after
			// startElement has seen that city.
			city.getDistrictList().add(district);
		}
		else if(qName.equals("city"))
		{
			province.getCityList().add(city);
		}
		else if(qName.equals("province"))
		{
			provinces.add(province);
		}
	}

	@Override
	public void startDocument() 
	{
		
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) 
	{
		if(qName.equals("province"))
		{
			province = new ProvinceModel();
			province.setName(attributes.getValue(0));
			province.setCityList(new ArrayList<CityModel>());
		}
		else if(qName.equals("city"))
		{
			city = new CityModel();
			city.setName(attributes.getValue(0));
			city.setDistrictList(new ArrayList<DistrictModel>());
		}
		else if(qName.equals("district"))
		{
			district = new DistrictModel();
			district.setName(attributes.getValue(0));
			district.setZipcode(attributes.getValue(1));
		}
	}
}
