// Stand-in for the Applozic chat library's User (com.applozic.mobicomkit): the chat account the app logs in with.
package com.applozic.mobicomkit.api.account.user;

/**
 * Keeps only four fields; the library's User carries more, such as e-mail and contact number.
 */
public class User {
    private String userId;
    private String password;
    private String displayName;
    private String imageLink;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getImageLink() {
        return imageLink;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }
}
