/*
 * Carries one tile's game id, title, market and open and close times together with its type id,
 * type title and image resource id. The constructor sets all eight fields and there are no
 * setters, so an item keeps the values it was built with.
 */
package com.evmevik.type;

/**
 * One bid-type tile of a game: the game's details, the type id and title, and the tile image.
 */
public class GameTypeItem {
    private String gameId, gameTitle, gameMarket, gameOpen, gameClose, typeId, typeTitle;
    private int imageResource;

    /**
     * No checks are made: null or empty strings are stored and returned exactly as given.
     */
    public GameTypeItem(String gameId, String gameTitle, String gameMarket, String gameOpen, String gameClose,
                        String typeId, String typeTitle, int imageResource) {
        this.gameId = gameId;
        this.gameTitle = gameTitle;
        this.gameMarket = gameMarket;
        this.gameOpen = gameOpen;
        this.gameClose = gameClose;
        this.typeId = typeId;
        this.typeTitle = typeTitle;
        this.imageResource = imageResource;
    }

    public String getGameId() {
        return gameId;
    }

    public String getGameTitle() {
        return gameTitle;
    }

    public String getGameMarket() {
        return gameMarket;
    }

    public String getGameOpen() {
        return gameOpen;
    }

    public String getGameClose() {
        return gameClose;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getTypeTitle() {
        return typeTitle;
    }

    public int getImageResource() {
        return imageResource;
    }
}
