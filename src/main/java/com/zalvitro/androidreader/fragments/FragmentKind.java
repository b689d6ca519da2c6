/*
 * Marks which fragment role a ContentWebViewClient is created for: main or side.
 */
package com.zalvitro.androidreader.fragments;

public enum FragmentKind {
    MAIN_FRAGMENT, SIDE_FRAGMENT
}
