package me.welretor.model;

/** The signed-in account, as the server's sign-in calls return it. */
public class GlobalUser {
    private String userId;
    private String userName;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
