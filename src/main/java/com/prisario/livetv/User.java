/*
 * Holds one account's profile and subscription data in public fields. UserProfileActivity reads it
 * from the Realtime Database with getValue(User.class), which fills these fields by name.
 */
package com.prisario.livetv;

import java.util.ArrayList;
import java.util.List;

public class User {

    public String uid;
    public String name;
    public String email;

    public String subscriptionType;
    public String status;
    public String expiryDate;          // Subscription end date
    public String licenseKey;          // License key
    public String profileImageUrl;        // Profile Image download URL

    public long createdAt;

    public List<String> deviceIds;

    public boolean isOnline; // Online status

    // Firebase ke liye Empty Constructor
    public User() {
        // Only deviceIds is set here, so the string fields stay null. UserProfileActivity shows
        // "Not Active" and "Pending" for a null expiryDate or status.
        this.deviceIds = new ArrayList<>();
    }

    /**
     * Sets a new account's defaults. createdAt is the current time in milliseconds since the
     * epoch, and profileImageUrl stays null.
     */
    public User(String uid, String name, String email) {
        this.uid = uid;
        this.name = name;
        this.email = email;
        this.subscriptionType = "Free";
        this.status = "Pending";
        this.expiryDate = "Not Active";
        this.licenseKey = "";
        this.createdAt = System.currentTimeMillis();
        this.deviceIds = new ArrayList<>(); // Initialize empty list
    }
}
