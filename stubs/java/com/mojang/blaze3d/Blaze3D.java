// Stand-in for Blaze3D's openUri (host, not served): no browser here; the link is printed and kept.
package com.mojang.blaze3d;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public final class Blaze3D {
    public static final List<URI> OPENED = new ArrayList<>();

    private Blaze3D() {
    }

    public static void openUri(URI uri) {
        OPENED.add(uri);
        System.out.println("[host] open in browser: " + uri);
    }
}
