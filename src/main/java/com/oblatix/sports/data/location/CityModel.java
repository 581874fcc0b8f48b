/*
 * Plain mutable bean for one city: a name and the list of districts within it.
 */
package com.oblatix.sports.data.location;

import java.util.List;

public class CityModel 
{
	private String name;
	
	/**
	 * Stays null until setDistrictList runs; XmlParserHandler sets an empty list when a city
	 * element opens.
	 */
	private List<DistrictModel> districtList;

	public CityModel() 
	{
		
	}

	public String getName() 
	{
		return name;
	}

	public void setName(String name) 
	{
		this.name = name;
	}

	public void setDistrictList(List<DistrictModel> districtList)
	{
		this.districtList = districtList;
	}
	
	public List<DistrictModel> getDistrictList()
	{
		return districtList;
	}
	
	@Override
	public String toString() 
	{
		return "CityModel [name=" + name + ", districtList=" + districtList
				+ "]";
	}
}
