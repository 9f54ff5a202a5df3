/*
 * Holds one Home market as seven strings: id, name, market, open and close times, result and
 * force-close flag. The fields are set only through the constructor and read through getters.
 */
package app.core.adapter;

/**
 * One market of the Home list.
 */
public class GameItem {
    private String id, name, market, openTime, closeTime, result, forceClose;

    public GameItem(String id, String name, String market, String openTime, String closeTime, String result, String forceClose) {
        this.id = id;
        this.name = name;
        this.market = market;
        this.openTime = openTime;
        this.closeTime = closeTime;
        this.result = result;
        // The adapter compares forceClose with "1" to decide whether the row can be tapped.
        this.forceClose = forceClose;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMarket() {
        return market;
    }

    public String getOpenTime() {
        return openTime;
    }

    public String getCloseTime() {
        return closeTime;
    }

    public String getResult() {
        return result;
    }

    public String getForceClose() {
        return forceClose;
    }
}
