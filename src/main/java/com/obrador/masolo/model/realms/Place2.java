package com.obrador.masolo.model.realms;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.Exclude;

import io.realm.RealmObject;
import io.realm.s1_2;

import java.util.HashMap;

/**
 * Realm entity and Parcelable for a map point with coordinates, address and name.
 */
public class Place2 extends RealmObject implements Parcelable, s1_2 {

    private double latitude;
    private double longitude;
    private String address;
    private String name;

    public Place2(double latitude, double longitude, String address, String name) {
        c1(latitude);
        M0(longitude);
        l0(address);
        g(name);
    }

    /**
     * Keys lat, lng, address and name form the map shape produced here; renaming one changes what
     * consumers of this map receive.
     */
    public HashMap<String, Object> toMap() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("lat", D0());
        map.put("lng", O0());
        map.put("address", G1());
        map.put("name", i());
        return map;
    }

    public String getAddress() {
        return G1();
    }

    public double getLatitude() {
        return D0();
    }

    /**
     * Marked Exclude so Firebase serialization skips this derived LatLng, which is rebuilt from
     * latitude and longitude on each call.
     */
    @Exclude
    public LatLng toLatLng() {
        return new LatLng(D0(), O0());
    }

    public double getLongitude() {
        return O0();
    }

    public Place2() {
    }

    public String getName() {
        return i();
    }

    @Override
    public double D0() {
        return this.latitude;
    }

    @Override
    public void c1(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public double O0() {
        return this.longitude;
    }

    @Override
    public void M0(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public String G1() {
        return this.address;
    }

    @Override
    public void l0(String address) {
        this.address = address;
    }

    @Override
    public void g(String name) {
        this.name = name;
    }

    @Override
    public String i() {
        return this.name;
    }

    /**
     * Reads two doubles then two strings, matching writeToParcel exactly; reordering either side
     * swaps latitude with longitude or address with name.
     */
    protected Place2(Parcel in) {
        c1(in.readDouble());
        M0(in.readDouble());
        l0(in.readString());
        g(in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order defines the parcel layout read by the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(D0());
        dest.writeDouble(O0());
        dest.writeString(G1());
        dest.writeString(i());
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
