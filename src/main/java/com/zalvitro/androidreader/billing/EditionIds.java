/*
 * Maps edition ids to SKUs and back: 42 gives "edition_42", and "edition_42" gives 42.
 */
package com.zalvitro.androidreader.billing;

public final class EditionIds {
    private static final String PREFIX = "edition_";

    public static String toSku(long editionId) {
        return PREFIX + editionId;
    }

    public static long toEditionId(String sku) {
        return Long.parseLong(sku.substring(PREFIX.length()));
    }
}
