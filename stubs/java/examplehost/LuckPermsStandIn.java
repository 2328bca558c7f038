// Stand-in for LuckPerms (another mod, not served): implements the API members LuckPermsBridge
// calls, with java.lang.reflect.Proxy, answering from per-player data the example host sets.
// Like LuckPerms it registers itself with LuckPermsProvider and is loaded in the ModList.
package examplehost;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.cacheddata.CachedDataManager;
import net.luckperms.api.cacheddata.CachedMetaData;
import net.luckperms.api.cacheddata.CachedPermissionData;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.util.Tristate;
import net.neoforged.fml.ModList;

public final class LuckPermsStandIn {
    private static final Map<UUID, UserData> USERS = new ConcurrentHashMap<>();

    private LuckPermsStandIn() {
    }

    public static UserData data(UUID playerId) {
        return USERS.computeIfAbsent(playerId, id -> new UserData());
    }

    public static void install() {
        // getUser answers for any UUID by creating empty data on first use, where LuckPerms
        // returns null for a user that is not loaded.
        LuckPerms api = proxy(LuckPerms.class, (name, args) -> "getUserManager".equals(name)
            ? proxy(UserManager.class, (method, userArgs) -> "getUser".equals(method) ? user(data((UUID) userArgs[0])) : null)
            : null);
        providerCall("register", api);
        ModList.get().add("luckperms", "5.4");
    }

    public static void uninstall() {
        ModList.get().remove("luckperms");
        providerCall("unregister");
    }

    private static void providerCall(String name, Object... args) {
        try {
            Method method = args.length == 0
                ? LuckPermsProvider.class.getDeclaredMethod(name)
                : LuckPermsProvider.class.getDeclaredMethod(name, LuckPerms.class);
            method.setAccessible(true);
            method.invoke(null, args);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Could not " + name + " the LuckPerms stand-in", exception);
        }
    }

    private static User user(UserData data) {
        return proxy(User.class, (name, args) -> switch (name) {
            case "getPrimaryGroup" -> data.primaryGroup;
            // getQueryOptions, like every method not handled here, answers null, though LuckPerms
            // gives a QueryOptions object.
            case "getQueryOptions" -> null;
            // Only the direct groups and the primary group come back, without the groups those
            // inherit from, which LuckPerms would add.
            case "getInheritedGroups" -> data.groups().stream()
                .map(group -> proxy(Group.class, (groupMethod, groupArgs) -> "getName".equals(groupMethod) ? group : null))
                .toList();
            case "getCachedData" -> proxy(CachedDataManager.class, (cacheMethod, cacheArgs) -> switch (cacheMethod) {
                case "getMetaData" -> proxy(CachedMetaData.class, (metaMethod, metaArgs) -> switch (metaMethod) {
                    case "getPrefix" -> data.prefix;
                    case "getSuffix" -> data.suffix;
                    default -> null;
                });
                // checkPermission gives only TRUE or FALSE here, from UserData.has, where
                // LuckPerms gives UNDEFINED for a node that is not set.
                case "getPermissionData" -> proxy(CachedPermissionData.class, (permissionMethod, permissionArgs) ->
                    "checkPermission".equals(permissionMethod) ? Tristate.of(data.has((String) permissionArgs[0])) : null);
                default -> null;
            });
            default -> null;
        });
    }

    private static <T> T proxy(Class<T> type, BiFunction<String, Object[], Object> answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> switch (method.getName()) {
            case "hashCode" -> System.identityHashCode(self);
            case "equals" -> self == args[0];
            case "toString" -> type.getSimpleName() + " stand-in";
            default -> answer.apply(method.getName(), args);
        }));
    }

    /**
     * One player's LuckPerms data: membership of group x also grants the node group.x, and a
     * node set to false (denied) wins over both.
     */
    public static final class UserData {
        public final Set<String> nodes = new HashSet<>();
        public final Set<String> denied = new HashSet<>();
        public final Set<String> memberOf = new HashSet<>();
        public String primaryGroup = "default";
        public String prefix;
        public String suffix;

        Set<String> groups() {
            Set<String> groups = new HashSet<>(this.memberOf);
            groups.add(this.primaryGroup);
            return groups;
        }

        boolean has(String node) {
            return !this.denied.contains(node)
                && (this.nodes.contains(node) || groups().stream().anyMatch(group -> node.equals("group." + group)));
        }
    }
}
