/*
 * Records whether the user may access one edition and how. Only create fills the fields, which are
 * package-private and have no getters.
 */
package com.zalvitro.androidreader.downloads;

import com.zalvitro.androidreader.downloads.enums.AccessibilityType;

// Stored as JSON by DownloadAccessManager
public class Access {
    long editionId;
    boolean hasAccess;
    AccessibilityType accessibility;

    public static Access create(long editionId, boolean hasAccess, AccessibilityType accessibility) {
        Access access = new Access();
        access.editionId = editionId;
        access.hasAccess = hasAccess;
        access.accessibility = accessibility;
        return access;
    }
}
