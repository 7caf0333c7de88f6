/*
 * Holds one scanned device's name, address, last signal reading and whether the current scan
 * reported it.
 */
package com.quadalio.sakaigawa;

public class sakaigawaListItem
{
	String name;
	String adress;
	Short rssi;
	Boolean found;
	public sakaigawaListItem(String name, String adress, Short rssi) {
        this.name = name;
        this.adress = adress;
        this.rssi = rssi;
        found = true;
    }
}
