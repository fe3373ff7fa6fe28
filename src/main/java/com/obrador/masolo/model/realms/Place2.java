/*
 * Holds a named place with coordinates and an address as a Realm object, and converts it to the
 * forms other code needs: a string-keyed map, a Maps LatLng, or a Parcel. Every conversion reads
 * through the realmGet$ accessors. The Parcel constructor must read the four values in the same
 * order writeToParcel writes them: latitude, longitude, address, name.
 */
package com.obrador.masolo.model.realms;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.Exclude;

import io.realm.RealmObject;
import io.realm.com_obrador_masolo_model_realms_Place2RealmProxyInterface;

import java.util.HashMap;

public class Place2 extends RealmObject implements Parcelable, com_obrador_masolo_model_realms_Place2RealmProxyInterface {

    private double latitude;
    private double longitude;
    private String address;
    private String name;

    public Place2(double latitude, double longitude, String address, String name) {
        realmSet$latitude(latitude);
        realmSet$longitude(longitude);
        realmSet$address(address);
        realmSet$name(name);
    }

    /**
     * Keys are short names rather than field names. A place at 41.4, 2.2 yields lat=41.4 and
     * lng=2.2 as boxed Doubles, and address and name pass through unchanged, null included.
     */
    public HashMap<String, Object> toMap() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("lat", realmGet$latitude());
        map.put("lng", realmGet$longitude());
        map.put("address", realmGet$address());
        map.put("name", realmGet$name());
        return map;
    }

    public String getAddress() {
        return realmGet$address();
    }

    public double getLatitude() {
        return realmGet$latitude();
    }

    /**
     * Firebase's Exclude annotation keeps this derived LatLng from being written as a property
     * alongside the getter-based fields.
     */
    @Exclude
    public LatLng toLatLng() {
        return new LatLng(realmGet$latitude(), realmGet$longitude());
    }

    public double getLongitude() {
        return realmGet$longitude();
    }

    public Place2() {
    }

    public String getName() {
        return realmGet$name();
    }

    @Override
    public double realmGet$latitude() {
        return this.latitude;
    }

    @Override
    public void realmSet$latitude(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public double realmGet$longitude() {
        return this.longitude;
    }

    @Override
    public void realmSet$longitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public String realmGet$address() {
        return this.address;
    }

    @Override
    public void realmSet$address(String address) {
        this.address = address;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public String realmGet$name() {
        return this.name;
    }

    /**
     * Reading order must mirror writeToParcel. Swapping two reads of the same type, such as the
     * two doubles, would silently exchange latitude and longitude with no error.
     */
    protected Place2(Parcel in) {
        realmSet$latitude(in.readDouble());
        realmSet$longitude(in.readDouble());
        realmSet$address(in.readString());
        realmSet$name(in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(realmGet$latitude());
        dest.writeDouble(realmGet$longitude());
        dest.writeString(realmGet$address());
        dest.writeString(realmGet$name());
    }

    public static final Creator<Place2> CREATOR = new Creator<Place2>() {
        @Override
        public Place2 createFromParcel(Parcel in) {
            return new Place2(in);
        }

        @Override
        public Place2[] newArray(int size) {
            return new Place2[size];
        }
    };
}
