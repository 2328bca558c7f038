/*
 * Forwards decoded payloads to static methods of a client-side handler class that it finds by name
 * through reflection, so this class holds no compile-time reference to it. Each method returns at
 * once unless the running distribution is the client. Otherwise it looks up the class and method,
 * invokes the method statically, and wraps any reflective failure in a RuntimeException.
 */
package com.mitavex.tablist.network;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import net.neoforged.fml.loading.FMLEnvironment;

final class ClientPacketBridge {
    /**
     * Looked up with Class.forName on each call. Renaming or moving that class, or changing a
     * target method's name or parameter type, only fails at run time.
     */
    private static final String HANDLER_CLASS = "com.mitavex.tablist.client.ClientPacketHandlers";

    private ClientPacketBridge() {
    }

    /**
     * Lookup and invoke happen on every call, and invoke passes null as the receiver, so the
     * target must be static. An exception thrown inside the handler arrives wrapped in
     * InvocationTargetException and is rethrown as a RuntimeException.
     */
    static void applyBundle(TabSyncBundle bundle) {
        if (!FMLEnvironment.getDist().isClient()) {
            return;
        }

        try {
            Class<?> handlerClass = Class.forName(HANDLER_CLASS);
            Method method = handlerClass.getMethod("applyBundle", TabSyncBundle.class);
            method.invoke(null, bundle);
        } catch (ReflectiveOperationException exception) {
            throw new RuntimeException("Failed to dispatch tablist client payload.", exception);
        }
    }

    static void applyDynamicSnapshot(Map<String, String> values) {
        if (!FMLEnvironment.getDist().isClient()) {
            return;
        }

        try {
            Class<?> handlerClass = Class.forName(HANDLER_CLASS);
            // The lookup uses the raw Map interface as the parameter type, so the handler must
            // declare Map rather than a concrete map type.
            Method method = handlerClass.getMethod("applyDynamicSnapshot", Map.class);
            method.invoke(null, values);
        } catch (ReflectiveOperationException exception) {
            throw new RuntimeException("Failed to dispatch dynamic tablist payload.", exception);
        }
    }

    static void applyPlayerVisuals(List<TabPlayerVisual> visuals) {
        if (!FMLEnvironment.getDist().isClient()) {
            return;
        }

        try {
            Class<?> handlerClass = Class.forName(HANDLER_CLASS);
            Method method = handlerClass.getMethod("applyPlayerVisuals", List.class);
            method.invoke(null, visuals);
        } catch (ReflectiveOperationException exception) {
            throw new RuntimeException("Failed to dispatch tablist player visuals.", exception);
        }
    }

    static void applyAssetData(TabSyncAsset asset) {
        if (!FMLEnvironment.getDist().isClient()) {
            return;
        }

        try {
            Class<?> handlerClass = Class.forName(HANDLER_CLASS);
            Method method = handlerClass.getMethod("applyAssetData", TabSyncAsset.class);
            method.invoke(null, asset);
        } catch (ReflectiveOperationException exception) {
            throw new RuntimeException("Failed to apply tablist asset.", exception);
        }
    }

    static void openEditor() {
        if (!FMLEnvironment.getDist().isClient()) {
            return;
        }

        try {
            Class<?> handlerClass = Class.forName(HANDLER_CLASS);
            Method method = handlerClass.getMethod("openEditor");
            method.invoke(null);
        } catch (ReflectiveOperationException exception) {
            throw new RuntimeException("Failed to open tablist client editor.", exception);
        }
    }

    /**
     * The target method is named openClientScreen, unlike this bridge method. The id is passed on
     * unchanged, without checking it against the known ids.
     */
    static void openScreen(String screenId) {
        if (!FMLEnvironment.getDist().isClient()) {
            return;
        }

        try {
            Class<?> handlerClass = Class.forName(HANDLER_CLASS);
            Method method = handlerClass.getMethod("openClientScreen", String.class);
            method.invoke(null, screenId);
        } catch (ReflectiveOperationException exception) {
            throw new RuntimeException("Failed to open Mitavex TabList client screen.", exception);
        }
    }
}
