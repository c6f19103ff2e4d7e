/*
 * Plain holder for one faculty contact, read back from the list item when a faculty row is tapped.
 */
package app.faculty;

public class FacultyEntry {
    public String name;
    public String mobile;
    public String email;
    public String picUrlServer;
    public String picAddress;

    public FacultyEntry(String name, String mobile, String email, String picUrlServer, String picAddress, String clientReplyTime) {
        this.name = name;
        this.mobile = mobile;
        this.email = email;
        this.picUrlServer = picUrlServer;
        this.picAddress = picAddress;
    }
}
