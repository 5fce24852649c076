/*
 * Holds the user profile as plain strings, each read and written through its getter and setter
 * with no checks, so numbers such as age and price stay text until a caller parses them.
 */
package com.aldara.bean;

/**
 * The profile kept on the server; gender "0" is man, "1" woman.
 */
public class UserInfo {

	private String name;
	/**
	 * Kept as a string code rather than a boolean, so whatever value a caller sets passes through
	 * unchanged.
	 */
	private String gender;
	private String age;
	private String flavor;
	private String nicotine;
	private String brand;
	private String price;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getFlavor() {
		return flavor;
	}

	public void setFlavor(String flavor) {
		this.flavor = flavor;
	}

	public String getNicotine() {
		return nicotine;
	}

	public void setNicotine(String nicotine) {
		this.nicotine = nicotine;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
