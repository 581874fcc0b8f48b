/*
 * Plain mutable bean for one province: a name and its cities, the top of the province, city and
 * district tree.
 */
package com.oblatix.sports.data.location;

import java.util.List;

public class ProvinceModel 
{	
	private String name;
	
	/**
	 * Stays null until setCityList is called.
	 */
	private List<CityModel> cityList;
	
	public ProvinceModel() 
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

	public void setCityList(List<CityModel> cityList)
	{
		this.cityList = cityList;
	}
	
	public List<CityModel> getCityList()
	{
		return cityList;
	}

	@Override
	public String toString() 
	{
		return "ProvinceModel [name=" + name + ", cityList=" + cityList + "]";
	}
}
