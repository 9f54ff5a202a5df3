/*
 * Immutable value for one starline draw. All six strings are final and set once in the
 * constructor, and the same type backs both the draw list and the results list.
 */
package base.common.game;

// A starline market row: its id, type name, market, time, result and force-close flag
public class GameItem {
    private final String id, typeName, market, time, result, forceClose;

    public GameItem(String id, String typeName, String market, String time, String result, String forceClose) {
        this.id = id;
        this.typeName = typeName;
        this.market = market;
        this.time = time;
        this.result = result;
        // The adapters treat only "1" as force-closed.
        this.forceClose = forceClose;
    }

    public String getId() {
        return id;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getMarket() {
        return market;
    }

    public String getTime() {
        return time;
    }

    public String getResult() {
        return result;
    }

    public String getForceClose() {
        return forceClose;
    }
}
