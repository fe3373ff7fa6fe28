/*
 * Parses two kinds of JSON payload from strings: an object whose keys become a list of Token
 * objects, and a location object that becomes a Place2. Both methods catch JSONException, print it
 * and return a fallback instead of throwing.
 */
package app.store;

import java.util.ArrayList;
import java.util.Iterator;

import com.obrador.masolo.model.realms.Place2;
import com.obrador.masolo.model.realms.Token;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

        // Collect the keys of a JSON object as tokens
        public static ArrayList<Token> parseIdList(String json) {
                ArrayList<Token> tokenList = new ArrayList<>();

                try {
                        JSONObject jsonObject = new JSONObject(json);
                        Iterator<String> keys = jsonObject.keys();

                        // Only keys are kept and values are ignored. Order follows the
                        // JSONObject's key iteration.
                        while (keys.hasNext()) {
                                String identifier = keys.next();
                                tokenList.add(new Token(identifier));
                        }

                } catch (JSONException e) {
                        e.printStackTrace();
                }

                // Empty when the input fails to parse before any key is read.
                return tokenList;
        }

        // Extract location details (latitude, longitude, address, name) from JSON
        public static Place2 parseLocation(String json) {
                try {
                        JSONObject jsonObject = new JSONObject(json);
                        // All four fields are required. A missing key, or a value that cannot be
                        // read as the requested type, throws JSONException and the method returns
                        // null, so callers must check for null.
                        double latitude = jsonObject.getDouble("lat");
                        double longitude = jsonObject.getDouble("lng");
                        String address = jsonObject.getString("address");
                        String locationName = jsonObject.getString("name");
                        return new Place2(latitude, longitude, address, locationName);

                } catch (JSONException e) {
                        e.printStackTrace();
                }
                return null;
        }
}
