/*
 * Raw Comparator that casts both elements to User and orders them with
 * AdminDashboardActivity$1.compareByCreatedAt.
 */
package com.prisario.livetv;

import java.util.Comparator;

/**
 * Comparator for user list sorting
 */
public final class UserComparator implements Comparator {
    @Override
    public final int compare(Object u1, Object u2) {
        return AdminDashboardActivity$1.compareByCreatedAt((User) u1, (User) u2);
    }
}
