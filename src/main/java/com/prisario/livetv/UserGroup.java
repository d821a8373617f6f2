/*
 * Groups users under a date label, with a count and an expansion flag for a collapsible list.
 */
package com.prisario.livetv;

import java.util.List;

public class UserGroup {
    public String dateLabel;
    public int count;
    public List<User> users;
    public boolean isExpanded = true; // ড্রপডাউন করার জন্য এই ভ্যারিয়েবলটা দরকার

    public UserGroup(String dateLabel, List<User> users) {
        this.dateLabel = dateLabel;
        this.users = users;
        // count is fixed here and does not follow later changes to users; a null list throws
        // NullPointerException.
        this.count = users.size();
    }
}
