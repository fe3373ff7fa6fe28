// Stand-in for the Realm annotation processor's generated io.realm.com_obrador_masolo_model_realms_RealmMessageRealmProxyInterface (accessor interface of
// model RealmMessage), declaring the accessors the model overrides.
package io.realm;

import com.obrador.masolo.model.realms.ChatGroup;
import com.obrador.masolo.model.realms.Place2;

public interface com_obrador_masolo_model_realms_RealmMessageRealmProxyInterface {
    String realmGet$uid();
    void realmSet$uid(String value);
    String realmGet$chatId();
    void realmSet$chatId(String value);
    String realmGet$content();
    void realmSet$content(String value);
    String realmGet$summary();
    void realmSet$summary(String value);
    String realmGet$timestamp();
    void realmSet$timestamp(String value);
    ChatGroup realmGet$group();
    void realmSet$group(ChatGroup value);
    String realmGet$senderName();
    void realmSet$senderName(String value);
    int realmGet$type();
    void realmSet$type(int value);
    String realmGet$threadId();
    void realmSet$threadId(String value);
    boolean realmGet$read();
    void realmSet$read(boolean value);
    String realmGet$subject();
    void realmSet$subject(String value);
    String realmGet$quotedText();
    void realmSet$quotedText(String value);
    Place2 realmGet$location();
    void realmSet$location(Place2 value);
}
