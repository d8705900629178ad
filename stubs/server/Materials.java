package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The folder of sample materials, read afresh on every request, so what the folder holds is what
 * the server lists. One folder per kind; in it either the materials themselves (themes, text
 * styles, stickers, GIFs, fonts) or categories holding the materials (music, sounds, FX):
 * <pre>
 *   KIND/ID/material.properties   name, name.LANG, paper, tags, keywords, ver_code, pub_time,
 *                                 is_new, is_pro, price, sort, music_id
 *   KIND/ID/icon.png, pic.png     list icon and preview (pic.png falls back to icon.png)
 *   KIND/ID/files/...             what a download sends, as a zip
 *   KIND/CAT/category.properties  name, name.LANG, ver_code, sort; KIND/CAT/icon.png
 *   KIND/CAT/ID/...               a material of that category, as above
 *   app/ID/app.properties         a promoted app: name, name.LANG, package_name, click_url,
 *                                 is_preload, is_ad, list (home, share), sort; app/ID/icon.png
 * </pre>
 * Every id is a number, unique over the whole folder (the app keeps all downloads in one table).
 */
final class Materials {

    /** A folder of the sample set and the material type the app gives its materials. */
    enum Kind {
        THEME("theme", 5, false),
        TEXT_STYLE("textstyle", 8, false),
        STICKER("sticker", 1, false),
        MUSIC("music", 7, true),
        SOUND("sound", 4, true),
        FX("fx", 10, true),
        GIF("gif", 12, false),
        FONT("font", 0, false);

        final String folder;
        final int materialType;
        final boolean categorized;

        Kind(String folder, int materialType, boolean categorized) {
            this.folder = folder;
            this.materialType = materialType;
            this.categorized = categorized;
        }

        static Kind ofMaterialType(int type) {
            for (Kind kind : values()) {
                if (kind.materialType == type && kind != FONT) {
                    return kind;
                }
            }
            return null;
        }
    }

    /** A material, a category or a promoted app (whose kind is null): a folder with its properties. */
    static final class Entry {
        final Kind kind;
        final int id;
        final Path dir;
        final Properties props;
        /** The category id of a material in a categorized kind, else 0. */
        final int categoryId;

        Entry(Kind kind, int id, Path dir, Properties props, int categoryId) {
            this.kind = kind;
            this.id = id;
            this.dir = dir;
            this.props = props;
            this.categoryId = categoryId;
        }

        String get(String key, String fallback) {
            return props.getProperty(key, fallback);
        }

        int getInt(String key, int fallback) {
            String value = props.getProperty(key);
            return value == null ? fallback : Integer.parseInt(value.trim());
        }

        /** The name in the request's language ("zh-CN" tries name.zh-CN, then name.zh), else name. */
        String name(String lang) {
            if (lang != null && !lang.isEmpty()) {
                String exact = props.getProperty("name." + lang);
                if (exact != null) {
                    return exact;
                }
                int dash = lang.indexOf('-') >= 0 ? lang.indexOf('-') : lang.indexOf('_');
                if (dash > 0) {
                    String base = props.getProperty("name." + lang.substring(0, dash));
                    if (base != null) {
                        return base;
                    }
                }
            }
            return props.getProperty("name", String.valueOf(id));
        }

        List<String> list(String key) {
            List<String> values = new ArrayList<>();
            for (String value : props.getProperty(key, "").split(",")) {
                if (!value.trim().isEmpty()) {
                    values.add(value.trim());
                }
            }
            return values;
        }

        /** The path of a file of this entry relative to the materials folder, with '/'. */
        String relative(Path root, String file) {
            return root.relativize(dir.resolve(file)).toString().replace('\\', '/');
        }

        Path filesDir() {
            return dir.resolve("files");
        }
    }

    private final Path root;

    Materials(Path root) {
        this.root = root;
    }

    Path root() {
        return root;
    }

    /** The materials of a kind (all categories, or the one given when categoryId > 0), by sort, then id. */
    List<Entry> materials(Kind kind, int categoryId) throws IOException {
        List<Entry> result = new ArrayList<>();
        if (kind.categorized) {
            for (Entry category : categories(kind)) {
                if (categoryId <= 0 || category.id == categoryId) {
                    result.addAll(entries(kind, category.dir, "material.properties", category.id));
                }
            }
        } else {
            result.addAll(entries(kind, root.resolve(kind.folder), "material.properties", 0));
        }
        result.sort(ORDER);
        return result;
    }

    List<Entry> categories(Kind kind) throws IOException {
        List<Entry> result = entries(kind, root.resolve(kind.folder), "category.properties", 0);
        result.sort(ORDER);
        return result;
    }

    /** The promoted apps (app/ID/app.properties and icon.png), by sort, then id. */
    List<Entry> apps() throws IOException {
        List<Entry> result = entries(null, root.resolve("app"), "app.properties", 0);
        result.sort(ORDER);
        return result;
    }

    /** The material with this id in one of the kinds, or null. */
    Entry find(int id, Kind... kinds) throws IOException {
        for (Kind kind : kinds) {
            for (Entry entry : materials(kind, 0)) {
                if (entry.id == id) {
                    return entry;
                }
            }
        }
        return null;
    }

    /** Reads the server settings (server.properties in the folder). */
    Properties settings() throws IOException {
        return read(root.resolve("server.properties"));
    }

    /** The files a download of this material sends: its files folder as a zip. */
    byte[] zip(Entry material) throws IOException {
        Path files = material.filesDir();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Path file : files(material)) {
                ZipEntry entry = new ZipEntry(files.relativize(file).toString().replace('\\', '/'));
                entry.setTime(Files.getLastModifiedTime(file).toMillis());
                zip.putNextEntry(entry);
                Files.copy(file, zip);
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** The files under a material's files folder, sorted by path. */
    List<Path> files(Entry material) throws IOException {
        Path files = material.filesDir();
        if (!Files.isDirectory(files)) {
            return new ArrayList<>();
        }
        try (Stream<Path> walk = Files.walk(files)) {
            return walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
    }

    private static final Comparator<Entry> ORDER =
            Comparator.comparingInt((Entry e) -> e.getInt("sort", Integer.MAX_VALUE)).thenComparingInt(e -> e.id);

    private static List<Entry> entries(Kind kind, Path folder, String propsName, int categoryId) throws IOException {
        List<Entry> result = new ArrayList<>();
        if (!Files.isDirectory(folder)) {
            return result;
        }
        try (Stream<Path> list = Files.list(folder)) {
            for (Path dir : list.collect(Collectors.toList())) {
                Path props = dir.resolve(propsName);
                if (Files.isRegularFile(props)) {
                    result.add(new Entry(kind, Integer.parseInt(dir.getFileName().toString()), dir, read(props), categoryId));
                }
            }
        }
        return result;
    }

    private static Properties read(Path file) throws IOException {
        Properties props = new Properties();
        if (Files.isRegularFile(file)) {
            try (InputStream in = Files.newInputStream(file);
                 Reader reader = new java.io.InputStreamReader(in, StandardCharsets.UTF_8)) {
                props.load(reader);
            }
        }
        return props;
    }
}
