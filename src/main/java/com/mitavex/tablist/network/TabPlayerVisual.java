/*
 * Pairs a UUID string with a rank id for client-side visuals.
 */
package com.mitavex.tablist.network;

public record TabPlayerVisual(String uuid, String rankId) {
}
