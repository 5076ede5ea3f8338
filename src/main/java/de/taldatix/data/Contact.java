/*
 * Plain address record whose identity is its name alone: equals and hashCode use only name, so two
 * contacts with equal names count as the same whatever their address or id.
 */
package de.taldatix.data;

public class Contact {
	public String name;
	public String street;
	public String plz;
	public String city;
	public String country;
	public String id;
	public boolean hasBeenChecked = false;

	public Contact() {
		name = "";
		street = "";
		plz = "";
		city = "";
		country = "";
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Contact && name.equals(o.toString());
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

}
