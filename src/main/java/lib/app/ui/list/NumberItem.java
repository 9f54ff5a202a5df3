package lib.app.ui.list;

public class NumberItem {
    private final String number;

    public NumberItem(String number) {
        this.number = number;
    }

    // What the suggestion row shows and the filter matches
    @Override
    public String toString() {
        return number;
    }
}
