/*
 * Holds the page's per-edition access list, the SKUs that are purchased and the SKUs whose
 * purchase was verified, plus per-edition details such as URLs and keys. toJson merges all of
 * these into one object keyed by edition id, in which a verified purchase grants access even when
 * the list says no. Only ids in the access list are written out, and details for other ids are
 * kept but not written.
 */
package com.zalvitro.androidreader.billing;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.*;

public class EditionPurchaseStore {
    /**
     * accesses keeps its input order, which toJson and the id and SKU lists follow. details is
     * filled separately and survives update.
     */
    private final Map<Long, JsonObject> accesses = new LinkedHashMap<>(), details = new HashMap<>();
    private final Set<String> purchased = new HashSet<>(), verified = new HashSet<>();

    public static EditionPurchaseStore fromJson(String accesses) {
        EditionPurchaseStore store = new EditionPurchaseStore();
        store.update(accesses);
        return store;
    }

    // [{"editionId": 12, "hasAccess": false, "purchasable": true}, ...]
    public void update(String accessesJson) {
        // Each update replaces the whole list. If an entry has no editionId, it throws and the map
        // keeps only the entries before it. A repeated id keeps the last object at the first
        // object's position.
        accesses.clear();
        for (JsonElement e : JsonParser.parseString(accessesJson).getAsJsonArray()) {
            accesses.put(e.getAsJsonObject().get("editionId").getAsLong(), e.getAsJsonObject());
        }
    }

    public String toJson() {
        JsonObject json = new JsonObject();
        for (long id : accesses.keySet()) {
            // The details are copied so that the flags added below never end up in the stored
            // details. For example, id 12 with hasAccess false but a verified "edition_12" comes
            // out as "12": {"hasAccess": true, ...}.
            JsonObject o = details.containsKey(id) ? details.get(id).deepCopy() : new JsonObject();
            o.addProperty("hasAccess", hasAccess(id));
            o.addProperty("purchasable", isPurchasable(id));
            o.addProperty("purchased", purchased.contains(EditionIds.toSku(id)));
            o.addProperty("verified", verified.contains(EditionIds.toSku(id)));
            json.add(String.valueOf(id), o);
        }
        return json.toString();
    }

    public List<Long> getEditionIds() {
        return new ArrayList<>(accesses.keySet());
    }

    public List<String> getSkus() {
        List<String> skus = new ArrayList<>();
        for (long id : accesses.keySet()) skus.add(EditionIds.toSku(id));
        return skus;
    }

    public boolean hasAccess(long id) {
        return flag(id, "hasAccess") || verified.contains(EditionIds.toSku(id));
    }

    public boolean isPurchasable(long id) {
        return flag(id, "purchasable");
    }

    private boolean flag(long id, String key) {
        JsonObject access = accesses.get(id);
        // A missing edition or a missing key counts as false.
        return access != null && access.has(key) && access.get(key).getAsBoolean();
    }

    public void setPurchases(List<Purchase> list) {
        setSkus(purchased, list);
    }

    public void setVerifiedPurchases(List<Purchase> list) {
        setSkus(verified, list);
    }

    private static void setSkus(Set<String> skus, List<Purchase> list) {
        // The set is replaced, not added to, so it reflects only the latest list.
        skus.clear();
        for (Purchase p : list) skus.add(p.getSku());
    }

    public void setAccessKey(long id, String v) { set(id, "accessKey", v); }
    public void setUrl(long id, String v) { set(id, "url", v); }
    public void setWrapperZipUrl(long id, String v) { set(id, "wrapperZipUrl", v); }
    public void setArticleViewUrl(long id, String v) { set(id, "articleViewUrl", v); }
    public void setContentDecryptionKey(long id, String v) { set(id, "contentDecryptionKey", v); }

    private void set(long id, String key, String value) {
        if (!details.containsKey(id)) details.put(id, new JsonObject());
        // A null value removes the key from the output, but the edition's details object stays,
        // even if it is now empty.
        if (value == null) details.get(id).remove(key);
        else details.get(id).addProperty(key, value);
    }
}
