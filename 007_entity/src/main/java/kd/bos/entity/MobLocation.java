/*
 * Plain holder for a mobile client's position: longitude and latitude kept as strings, with the
 * province, city, district and full address resolved from them.
 */
package kd.bos.entity;

/**
 * Where a mobile client is: its coordinates and the address they were resolved to.
 */
public class MobLocation {

	/**
	 * The coordinates are strings, so no numeric range or format is checked here; each value is
	 * stored as given.
	 */
	private String longitude;

	private String latitude;

	private String province;

	private String city;

	private String district;

	private String address;

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
