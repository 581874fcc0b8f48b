/*
 * Plain bean for one district's name and zip code; it has setters only, so its values show just
 * through toString.
 */
package com.oblatix.sports.data.location;

public class DistrictModel 
{
	private String name;
	
	private String zipcode;

	public DistrictModel() 
	{
		
	}

	public void setName(String name) 
	{
		this.name = name;
	}

	public void setZipcode(String zipcode) 
	{
		this.zipcode = zipcode;
	}

	@Override
	public String toString() 
	{
		return "DistrictModel [name=" + name + ", zipcode=" + zipcode + "]";
	}
}
