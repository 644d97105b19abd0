/*
 * Holds the brightness and shadow-pack settings and works out the client's gamma from them. It
 * keeps two sets of values: the fields that commands set and the synced copies that
 * receiveFromServer fills, with hasSync choosing which set is read. currentGamma returns -6.0
 * whenever isShadowPunished is true, and otherwise base gamma times a moon factor taken from the
 * client level. The punishment result is cached for 500 ms. In server-list mode, the active pack
 * name read from a properties file is compared with the list using a SHA-256 of the zip and a
 * normalized hash of its .txt, both recomputed only when file times change.
 */
package com.dralarix;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Properties;

import net.minecraft.world.level.Level;
import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;

public final class DralarixConfig {

    /**
     * shadowMode holds one of these three values.
     */
    public static final int MODE_ALLOW = 0;
    public static final int MODE_BAN = 1;
    public static final int MODE_SERVER = 2;

    public static double baseGamma = 1.0;
    public static boolean moonInfluence = true;
    public static int shadowMode = MODE_ALLOW;
    public static List<ShadowEntry> serverShadowList = new ArrayList<>();

    /**
     * While false, every read uses the local command fields instead of the synced copies.
     */
    private static boolean hasSync = false;
    private static double syncedGamma = 1.0;
    private static boolean syncedMoon = true;
    private static int syncedMode = MODE_ALLOW;
    private static List<ShadowEntry> syncedList = new ArrayList<>();

    /**
     * The handles are kept after the first lookup that succeeds. If the class is missing, irisApi
     * stays null and the lookup is tried again on every call.
     */
    private static Class<?> irisApi;
    private static Object irisInstance;
    private static Method irisInUse;

    /**
     * The pack name, hashes and file times belong to the most recently checked pack, which
     * refreshCache keeps.
     */
    private static String cachedPackName = "";
    private static String cachedZipHash;
    private static String cachedTxtHash = "";
    private static long cachedZipMtime = -1;
    private static long cachedTxtMtime = -1;

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Holds the last logged name-and-reason pair so repeated checks do not flood the log.
     */
    private static String lastCheckKey = "";
    private static String cachedActiveName;
    private static long cachedActiveMtime = -1;

    private DralarixConfig() {}

    public static void receiveFromServer(double gamma, boolean moon, int mode, List<String> encoded) {
        hasSync = true;
        syncedGamma = gamma;
        syncedMoon = moon;
        syncedMode = mode;
        // Decoding drops any string with fewer than three '|' separated parts.
        syncedList = decodeList(encoded);
    }

    public static void clearSync() { hasSync = false; }

    /**
     * Any reflection or runtime failure counts as no shader pack in use, which means no
     * punishment.
     */
    public static boolean shadersActive() {
        try {
            if (irisApi == null) {
                irisApi = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
                irisInstance = irisApi.getMethod("getInstance").invoke(null);
                irisInUse = irisApi.getMethod("isShaderPackInUse");
            }
            return (Boolean) irisInUse.invoke(irisInstance);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return false;
        }
    }

    private static long lastPunishCheck = 0;
    private static boolean cachedPunished = false;

    /**
     * With the last check at 1000 ms, a call at 1400 returns the cached result and a call at 1500
     * recomputes it. forcePunishCheck sets the time to 0 so the next call always recomputes.
     */
    public static boolean isShadowPunished() {
        long now = System.currentTimeMillis();
        if (now - lastPunishCheck < 500) return cachedPunished;
        lastPunishCheck = now;

        if (!shadersActive()) { cachedPunished = false; return false; }
        // Synced values take precedence once the server has sent a packet.
        int mode = hasSync ? syncedMode : shadowMode;
        if (mode == MODE_ALLOW) { cachedPunished = false; return false; }
        if (mode == MODE_BAN) { cachedPunished = true; return true; }
        // The synced list is checked when present, otherwise the local server list.
        cachedPunished = !matchesServerList(hasSync ? syncedList : serverShadowList);
        return cachedPunished;
    }

    public static void forcePunishCheck() { lastPunishCheck = 0; }

    /**
     * The punishment check runs before the level lookup and overrides both inputs. Otherwise base
     * gamma 1.0 with a level factor of 0.5 gives 0.5, and with moon off or no level the factor is
     * 1.0.
     */
    public static double currentGamma() {
        double bg = hasSync ? syncedGamma : baseGamma;
        boolean moon = hasSync ? syncedMoon : moonInfluence;
        if (isShadowPunished()) return -6.0;
        double moonFactor;
        if (moon) {
            Level level = getClientLevel();
            moonFactor = (level == null) ? 1.0 : level.m_46940_();
        } else {
            moonFactor = 1.0;
        }
        return moonFactor * bg;
    }

    private static Level getClientLevel() {
        try {
            // Only ReflectiveOperationException is caught, so other runtime errors from these
            // calls reach the caller.
            Class<?> mc = Class.forName("net.minecraft.client.Minecraft");
            Object inst = mc.getMethod("m_91087_").invoke(null);
            Object lv = mc.getField("f_91073_").get(inst);
            return lv instanceof Level l ? l : null;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /**
     * zipHash is null when hashing failed. configHash is null when the pack has no .txt file.
     */
    public static class ShadowEntry {
        public final String name;
        public final String zipHash;
        public final String configHash;

        public ShadowEntry(String name, String zipHash, String configHash) {
            this.name = name;
            this.zipHash = zipHash;
            this.configHash = configHash;
        }
    }

    /**
     * Reads the file in 8192-byte chunks. Any exception, including a missing file, returns null,
     * and matchesServerList treats null as a zip mismatch.
     */
    public static String sha256(Path file) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            try (InputStream in = Files.newInputStream(file)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) md.update(buf, 0, n);
            }
            return HexFormat.of().formatHex(md.digest());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Lines are trimmed, blanks and '#' lines are skipped, and each kept line is followed by '\n'.
     * Editing indentation or comments therefore leaves the hash unchanged. A read failure returns
     * "", which matchesServerList treats the same as having no config.
     */
    public static String txtHash(Path file) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            for (String line : Files.readAllLines(file)) {
                String t = line.trim();
                if (t.isEmpty() || t.startsWith("#")) continue;
                md.update(t.getBytes(StandardCharsets.UTF_8));
                md.update((byte) '\n');
            }
            return HexFormat.of().formatHex(md.digest());
        } catch (Exception e) {
            return "";
        }
    }

    public static List<String> encodeList(List<ShadowEntry> list) {
        List<String> out = new ArrayList<>();
        // Null hashes are written as empty fields, so ("a.zip", h, null) becomes "a.zip|h|".
        for (ShadowEntry e : list)
            out.add(e.name + "|" + (e.zipHash == null ? "" : e.zipHash) + "|"
                    + (e.configHash == null ? "" : e.configHash));
        return out;
    }

    public static List<ShadowEntry> decodeList(List<String> encoded) {
        List<ShadowEntry> out = new ArrayList<>();
        for (String s : encoded) {
            // The limit of 3 keeps any further '|' inside the third field. Empty fields are turned
            // back into null, which mirrors encodeList.
            String[] parts = s.split("\\|", 3);
            if (parts.length < 3) continue;
            out.add(new ShadowEntry(parts[0],
                    parts[1].isEmpty() ? null : parts[1],
                    parts[2].isEmpty() ? null : parts[2]));
        }
        return out;
    }

    private static Path shaderpacksDir() {
        return FMLPaths.GAMEDIR.get().resolve("shaderpacks");
    }

    /**
     * The first of the two properties files that exists is used. The parsed name is reused while
     * that file's time is unchanged, and an empty name or "(internal)" means no pack.
     */
    private static String getActivePackName() {
        try {
            Path props = FMLPaths.CONFIGDIR.get().resolve("oculus.properties");
            if (!Files.exists(props)) props = FMLPaths.CONFIGDIR.get().resolve("iris.properties");
            if (!Files.exists(props)) return null;
            long mtime = Files.getLastModifiedTime(props).toMillis();
            if (cachedActiveMtime != -1 && mtime == cachedActiveMtime) return cachedActiveName;
            Properties p = new Properties();
            try (InputStream in = Files.newInputStream(props)) { p.load(in); }
            String name = p.getProperty("shaderPack", "");
            cachedActiveName = (name.isEmpty() || "(internal)".equals(name)) ? null : name;
            cachedActiveMtime = mtime;
            return cachedActiveName;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Both getters refresh the shared cache first, so they always describe the same pack name.
     */
    private static String getLocalZipHash(String name) { refreshCache(name); return cachedZipHash; }
    private static String getLocalTxtHash(String name) { refreshCache(name); return cachedTxtHash; }

    private static long mtimeOf(Path p) {
        try { return Files.exists(p) ? Files.getLastModifiedTime(p).toMillis() : -1; }
        catch (IOException e) { return -1; }
    }

    /**
     * Changing the pack name resets both cached times to a value no file gives, so its hashes are
     * recomputed. After that, a hash is refreshed only when a file's time differs, with -1 standing
     * for a missing file.
     */
    private static void refreshCache(String name) {
        if (!name.equals(cachedPackName)) {
            cachedPackName = name;
            cachedZipMtime = Long.MIN_VALUE;
            cachedTxtMtime = Long.MIN_VALUE;
        }
        // The client looks for "<name>.txt" next to the zip in its shaderpacks folder, the same
        // naming the server scan uses in canuseshadow.
        Path zip = shaderpacksDir().resolve(name);
        Path txt = shaderpacksDir().resolve(name + ".txt");
        long zipM = mtimeOf(zip);
        if (cachedZipMtime != zipM) { cachedZipMtime = zipM; cachedZipHash = sha256(zip); }
        long txtM = mtimeOf(txt);
        // A missing .txt gives "" without hashing, which is the value matchesServerList takes to
        // mean no override file.
        if (cachedTxtMtime != txtM) { cachedTxtMtime = txtM; cachedTxtHash = (txtM == -1) ? "" : txtHash(txt); }
    }

    private static void logServerCheck(String name, String reason) {
        String key = name + " -> " + reason;
        if (key.equals(lastCheckKey)) return;
        lastCheckKey = key;
        LOGGER.info("DralaRix 光影白名单校验: {}", key);
    }

    /**
     * The first entry whose name equals the active pack decides the result. Zip hashes are
     * compared ignoring case. An entry with a null config hash requires that the pack has no local
     * .txt. Otherwise the local .txt hash must be present and equal. No match by name, or no
     * active pack, gives false.
     */
    private static boolean matchesServerList(List<ShadowEntry> list) {
        String name = getActivePackName();
        if (name == null) { logServerCheck("(无激活光影)", "无法读取 Oculus/Iris 配置或未激活光影"); return false; }
        for (ShadowEntry e : list) {
            if (!e.name.equals(name)) continue;
            String zipHash = getLocalZipHash(name);
            if (zipHash == null || !zipHash.equalsIgnoreCase(e.zipHash)) {
                logServerCheck(name, "zip 不一致，惩罚");
                return false;
            }
            String localTxt = getLocalTxtHash(name);
            if (e.configHash == null) {
                if (!localTxt.isEmpty()) {
                    logServerCheck(name, "存在配置覆盖文件（服务器要求原配置），惩罚");
                    return false;
                }
            } else if (localTxt.isEmpty() || !localTxt.equalsIgnoreCase(e.configHash)) {
                logServerCheck(name, "配置不一致，惩罚");
                return false;
            }
            logServerCheck(name, "校验通过");
            return true;
        }
        logServerCheck(name, "不在白名单，惩罚");
        return false;
    }
}
