package core.net.util;

import org.json.JSONObject;

public class ResponseParser {
    private final String response;

    public ResponseParser(String response) {
        this.response = response;
    }

    // An empty object when the text is not a JSON object
    public JSONObject toJsonObject() {
        try {
            return new JSONObject(response);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
