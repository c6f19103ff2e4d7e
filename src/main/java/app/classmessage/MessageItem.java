/*
 * Holds one row for either list mode. The class constructor fills class ID, name, last message,
 * date and unread count. The message constructor fills one message's fields, and a third
 * constructor sets only sender and date. Fields a constructor does not set stay null.
 */
package app.classmessage;

public class MessageItem {
    public String senderName;
    public String senderMobile;
    public String date, id;
    public String type; // Message,Assignment,Material

    public String count;
    public String className, classId;
    public String message, fileName, serverUrl, localUrl;

    public MessageItem(String senderName, String senderMobile, String date){
        this.senderName = senderName;
        this.senderMobile = senderMobile;
        this.date = date;
    }

    public MessageItem(String classId, String className, String message, String date, int messageCount){
        this.classId = classId;
        this.className = className;
        this.message = message;
        this.date = date;
        // Kept as a string; MessageAdapter compares it with "0" to decide whether to show the
        // badge.
        this.count = String.valueOf(messageCount);
    }

    public MessageItem(String id, String message, String senderName, String senderMobile, String date, String serverUrl,
                       String fileName,String localUrl,String messageType){
        this.id = id;
        this.message = message;
        this.senderName = senderName;
        this.senderMobile = senderMobile;
        this.date = date;
        this.serverUrl = serverUrl;
        this.fileName = fileName;
        this.localUrl = localUrl;
        this.type = messageType;
    }

}
