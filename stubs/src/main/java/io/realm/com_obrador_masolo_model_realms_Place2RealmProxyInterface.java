// Stand-in for the Realm annotation processor's generated io.realm.com_obrador_masolo_model_realms_Place2RealmProxyInterface (accessor interface of
// model Place2), declaring the accessors the model overrides.
package io.realm;

public interface com_obrador_masolo_model_realms_Place2RealmProxyInterface {
    double realmGet$latitude();
    void realmSet$latitude(double value);
    double realmGet$longitude();
    void realmSet$longitude(double value);
    String realmGet$address();
    void realmSet$address(String value);
    String realmGet$name();
    void realmSet$name(String value);
}
