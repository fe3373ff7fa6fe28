/*
 * Parses JSON text through a json-smart parser that is built lazily from the constructor's option
 * flags and then reused for later calls.
 */
package json;

/**
 * Class to parse a JSON string to an object.
 */
public class JsonParser {

    private int options;
    /**
     * Simple mode if the JSON_SMART_SIMPLE system property exists, otherwise permissive; evaluated
     * once when the class loads.
     */
    public static int parserFlags = System.getProperty("JSON_SMART_SIMPLE") != null ?
            net.minidev.json.parser.JSONParser.MODE_JSON_SIMPLE : net.minidev.json.parser.JSONParser.MODE_PERMISSIVE;

    public JsonParser(int options) {
        this.options = options;
    }

    private net.minidev.json.parser.JSONParser parser;

    private net.minidev.json.parser.JSONParser getParser() {
        if (parser == null) {
            parser = new net.minidev.json.parser.JSONParser(options);
        }
        return parser;
    }

    public Object parse(String data) throws net.minidev.json.parser.ParseException {
        return getParser().parse(data);
    }
}
