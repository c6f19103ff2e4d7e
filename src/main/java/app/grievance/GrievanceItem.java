/*
 * Holds one grievance row for display. The constructor stores its seven arguments, in order, into
 * the public fields of the same names, which callers then read or change directly.
 */
package app.grievance;

/**
 * One inbox1 row as the adapter shows it. Counts and the "supported by me" flag stay text.
 */
public class GrievanceItem {
    public String id, message, date, status, supportCount, supportedByMe, commentCount;

    public GrievanceItem(String id, String message, String date, String status, String supportCount,
                         String supportedByMe, String commentCount) {
        this.id = id;
        this.message = message;
        this.date = date;
        this.status = status;
        this.supportCount = supportCount;
        this.supportedByMe = supportedByMe;
        this.commentCount = commentCount;
    }
}
