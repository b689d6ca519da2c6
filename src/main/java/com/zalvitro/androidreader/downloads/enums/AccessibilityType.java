/*
 * Access kinds of an edition; setAccess maps lower-case names such as "free" onto them.
 */
package com.zalvitro.androidreader.downloads.enums;

public enum AccessibilityType {
    PURCHASABLE, PURCHASED, FREE
}
