/*
 * Path and raw bytes of one asset a client sends for saving.
 */
package com.mitavex.tablist.network;

public record TabAssetUpload(String path, byte[] data) {
}
