/*
 * One sync asset: its key, sha256 string and bytes.
 */
package com.mitavex.tablist.network;

public record TabSyncAsset(String key, String sha256, byte[] data) {
    /**
     * Shared by withoutData copies, so their hasData is false.
     */
    private static final byte[] NO_DATA = new byte[0];

    public TabSyncAsset withoutData() {
        return new TabSyncAsset(this.key, this.sha256, NO_DATA);
    }

    public boolean hasData() {
        return this.data != null && this.data.length > 0;
    }
}
