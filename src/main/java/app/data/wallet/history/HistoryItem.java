/*
 * Mutable holder for one history entry, filled field by field through setters after the
 * no-argument constructor. Getters expose the six values the history adapter shows: title,
 * description, type flag, amount, date and status.
 */
package app.data.wallet.history;

/**
 * One wallet_history.php row.
 */
public class HistoryItem {
    private String id, transId, type, title, subject, description, tType, amount, date, status;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getTType() {
        // The adapter compares this case-insensitively with "cr" to choose credit or debit
        // styling.
        return tType;
    }

    public String getAmount() {
        return amount;
    }

    public String getDate() {
        return date;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Every field stays null until its setter runs; BidHistory2 sets only title, description, type
     * flag, amount, date and status.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTType(String tType) {
        this.tType = tType;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
