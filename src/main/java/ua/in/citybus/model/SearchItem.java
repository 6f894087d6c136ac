/*
 * Stores a searched place as an ObjectBox entity with an address, a type byte and raw coordinates,
 * building its LatLng lazily from lat and lng.
 */
package ua.in.citybus.model;

import com.google.android.gms.maps.model.LatLng;

import io.objectbox.annotation.Entity;

@Entity
public class SearchItem {
  public static byte TYPE_A = 1;
  public static byte TYPE_B = 2;

  private long id;
  private String address;
  private byte type;
  private double lat;
  private double lng;
  /**
   * Cached LatLng, set by the LatLng constructor or built on the first getPosition call.
   */
  private LatLng position;

  public SearchItem() {
  }

  public String getAddress() {
    return address;
  }

  public long getId() {
    return id;
  }

  public double getLat() {
    return lat;
  }

  public double getLng() {
    return lng;
  }

  public LatLng getPosition() {
    if (position == null) {
      position = new LatLng(lat, lng);
    }
    return position;
  }

  public byte getType() {
    return type;
  }

  public void setId(long id) {
    this.id = id;
  }

  public SearchItem(LatLng latLng, String address, byte type) {
    this.lat = latLng.latitude;
    this.lng = latLng.longitude;
    this.type = type;
    this.position = latLng;
    this.address = address;
  }
}
