package json;

/**
 * Class to parse a JSON string to an object.
 */
public class JsonParser {

    private int options;
    /**
     * Read once when the class loads, so later changes to the property have no effect.
     */
    public static int parserFlags = System.getProperty("JSON_SMART_SIMPLE") != null ?
            4032 : -1;

    public JsonParser(int options) {
        this.options = options;
    }

    private fg.d_2 parser;

    private fg.d_2 getParser() {
        // Created on the first parse and reused for every later call with the same options.
        if (parser == null) {
            parser = new fg.d_2(options);
        }
        return parser;
    }

    public Object parse(String data) throws fg.e_2 {
        return getParser().x(data);
    }
}
