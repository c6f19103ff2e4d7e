/*
 * Holds one row for any of the three lists. Each constructor fills only the fields its screen
 * reads, and the rest stay null, with id left at 0.
 */
package app.messaging;

public class MessageItem {
    public String message;
    public String sender;
    public String date;
    public String sent;
    // Will be used for server url in case of announcement
    public String serverUrl;
    public String localUrl;
    public int id;
    public String count;
    public String mobile;

    // Announcement constructor
    public MessageItem(int id, String message, String sender, String date, String serverUrl, String localUrl, String mobile) {
        this.id = id;
        this.message = message;
        this.sender = sender;
        this.date = date;
        this.serverUrl = serverUrl;
        this.localUrl = localUrl;
        this.mobile = mobile;
    }


    // Individual Message constructor
    public MessageItem(String message, String date, String sent) {
        this.message = message;
        this.date = date;
        this.sent = sent;

    }

    // Inbox constructor
    public MessageItem(String name, String mobile, String date, String count) {
        // The contact name goes into sender, which the Inbox row displays, and the number goes
        // into mobile.
        this.sender = name;
        this.mobile = mobile;
        this.date = date;
        this.count = count;

    }


}
