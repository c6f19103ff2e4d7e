/*
 * Holds one notice row as read from the table; the seen flag stays a string such as "true", and
 * localPath is null until a local path is recorded.
 */
package app.notice;

public class NoticeItem {
    public int noticeId;
    public String date;
    public String subject;
    public String localPath;
    public String serverPath;
    public String seen;

    public NoticeItem(int noticeId, String date, String subject, String localPath,
                      String serverPath, String seen) {
        this.noticeId = noticeId;
        this.date = date;
        this.subject = subject;
        this.localPath = localPath;
        this.serverPath = serverPath;
        this.seen = seen;
    }
}
