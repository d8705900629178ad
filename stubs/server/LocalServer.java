/*
 * Each request runs on one of four pool threads through handle. Request first merges the query,
 * then a JSON, DESede-encrypted JSON or form body, into one string map. Next, route picks a
 * handler by exact path, and the handler answers through sendJson, sendBytes or sendHtml. Any
 * exception becomes a 500 JSON answer with retCode 0, and the exchange is closed in every case.
 * start must run before getPort or stop, since both use the server it creates.
 */
package server;

import app.security.crypto.des.KeyEncoder;
import app.security.crypto.des.ThreeDes;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import server.Materials.Entry;
import server.Materials.Kind;

/**
 * A local replacement for the app's server, on the JDK's HTTP server. It answers every address
 * the app calls, in the shapes the app parses, computed from a folder of sample materials
 * (stubs/server/materials, see {@link Materials}): lists come from the folder, downloads send the
 * material's files, paging follows the request.
 *
 * <p>Requests of the community protocol (VSAsyncRequestEntity) carry their JSON parameters
 * DESede-encrypted with the key of KeyEncoder.encode("YOUR_KEY_SEED", 3, "UTF-8"); the server
 * decodes them the same way. Plain JSON bodies, form bodies and query strings are read too.
 *
 * <p>Run: {@code java -Dvideoshow.server=http://127.0.0.1:8080 -cp target/classes server.LocalServer [materials folder]}
 * (the address is the app's setting; the server listens on its host and port).
 */
public final class LocalServer {

    public static final String SERVER_PROPERTY = "videoshow.server";

    public static final String DEFAULT_SERVER = "http://127.0.0.1:8080";

    public static final String DEFAULT_MATERIALS = "stubs/server/materials";

    /** The page size of lists whose request names none (the app loads 50 a page). */
    static final int PAGE_SIZE = 50;

    private static final String KEY_SEED = "YOUR_KEY_SEED";

    private final Materials materials;

    private HttpServer http;

    private ExecutorService executor;

    public LocalServer(Path materialsFolder) {
        this.materials = new Materials(materialsFolder);
    }

    public static void main(String[] args) throws Exception {
        Path folder = Paths.get(args.length > 0 ? args[0] : DEFAULT_MATERIALS);
        if (!Files.isDirectory(folder)) {
            System.err.println("No materials folder at " + folder.toAbsolutePath());
            System.exit(2);
        }
        URI address = URI.create(System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER));
        LocalServer server = new LocalServer(folder);
        server.start(new InetSocketAddress(address.getHost(), address.getPort() < 0 ? 80 : address.getPort()));
        System.out.println("Local server on http://" + address.getHost() + ":" + server.getPort()
                + " serving " + folder.toAbsolutePath());
    }

    public void start(InetSocketAddress address) throws IOException {
        http = HttpServer.create(address, 0);
        executor = Executors.newFixedThreadPool(4);
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    // ------------------------------------------------------------------ routing

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Request request = new Request(exchange);
            route(request);
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(exchange, 500, map("retCode", 0, "msg", String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    private void route(Request r) throws Exception {
        String path = r.path;
        switch (path) {
            case "/themeClient/getThemes.htm":
                materialList(r, Kind.THEME, 0);
                return;
            case "/subtitleClient/getSubtitles.htm":
                materialList(r, Kind.TEXT_STYLE, 0);
                return;
            case "/musicClient/getMusics.htm":
                materialList(r, Kind.MUSIC, r.intParam("typeId", 0));
                return;
            case "/musicClient/getMusicsByTag.htm":
                musicByTag(r);
                return;
            case "/soundClient/getSounds.htm":
                materialList(r, Kind.SOUND, r.intParam("typeId", 0));
                return;
            case "/fxClient/getFxs.htm":
                materialList(r, Kind.FX, r.intParam("typeId", 0));
                return;
            case "/fontClient/getFonts.htm":
                materialList(r, Kind.FONT, 0);
                return;
            case "/musicClient/getMusicTypeList.htm":
                categoryList(r, Kind.MUSIC, "musicTypelist");
                return;
            case "/soundClient/getSoundTypeList.htm":
                categoryList(r, Kind.SOUND, "soundTypelist");
                return;
            case "/fxClient/getFxTypeList.htm":
                categoryList(r, Kind.FX, "fxTypelist");
                return;
            case "/musicClient/getMusicTagList.htm":
                sendJson(r.exchange, 200, map("retCode", 1, "musicTaglist", musicAllTags(r)));
                return;
            case "/themeClient/downloadMaterial.htm":
                download(r, Kind.THEME);
                return;
            case "/subtitleClient/downloadMaterial.htm":
                download(r, Kind.TEXT_STYLE);
                return;
            case "/musicClient/downloadMaterial.htm":
                download(r, Kind.MUSIC);
                return;
            case "/soundClient/downloadMaterial.htm":
                download(r, Kind.SOUND);
                return;
            case "/fxClient/downloadMaterial.htm":
                download(r, Kind.FX);
                return;
            case "/fontClient/downloadMaterial.htm":
                download(r, Kind.FONT);
                return;
            case "/zone/action.htm":
                zoneAction(r);
                return;
            case "/shuffleClient/getShuffleInfo.htm":
                shuffleInfo(r);
                return;
            case "/shuffleClient/getAppInfo.htm":
                sendJson(r.exchange, 200, map("retCode", 1, "homeAppList", appList(r, "home"), "shareAppList", appList(r, "share")));
                return;
            case "/content/locker/video.htm":
                lockerVideo(r);
                return;
            case "/advertClient/getAdvertList.htm":
                advertList(r);
                return;
            case "/appClient/getUpdateInfo.htm":
                updateInfo(r);
                return;
            case "/deviceClient/reportDevice.htm":
                System.out.println("device report: " + Json.write(r.params));
                sendJson(r.exchange, 200, map("retCode", 1));
                return;
            case "/soClient/downloadSo.htm":
                nativeLibrary(r);
                return;
            case "/content/discover.html":
                discoverHome(r);
                return;
            case "/content/discover/video.html":
            case "/content/discover/article.html":
                discoverPage(r, path.endsWith("video.html"));
                return;
            case "/v1/stickers/trending":
                giphy(r, null);
                return;
            case "/v1/stickers/search":
                giphy(r, r.param("q", ""));
                return;
            case "/api/trans/vip/translate":
                translate(r);
                return;
            default:
                if (path.endsWith("Client/downloadSuccess.htm")) {
                    sendJson(r.exchange, 200, map("retCode", 1));
                } else if (path.startsWith("/files/")) {
                    sendFile(r, materials.root(), path.substring("/files/".length()), contentType(path));
                } else if (path.startsWith("/download/")) {
                    sendFile(r, materials.root().resolve("download"), path.substring("/download/".length()),
                            "application/octet-stream");
                } else {
                    sendJson(r.exchange, 404, map("retCode", 0, "msg", "no such address: " + path));
                }
        }
    }

    // ------------------------------------------------------------------ material store

    /** A page of materials: startId is the number already sent, nextStartId the number sent after this page. */
    private void materialList(Request r, Kind kind, int categoryId) throws IOException {
        List<Entry> all = materials.materials(kind, categoryId);
        int startId = Math.max(0, r.intParam("startId", 0));
        int size = r.intParam("pageSize", PAGE_SIZE);
        List<Entry> page = page(all, startId, size);
        sendJson(r.exchange, 200, listAnswer("retCode", startId + page.size(), r, page));
    }

    private void musicByTag(Request r) throws IOException {
        List<String> tags = musicTagNames();
        int tagId = r.intParam("tagId", 0);
        String tag = r.param("tagName", tagId > 0 && tagId <= tags.size() ? tags.get(tagId - 1) : "");
        List<Entry> tagged = new ArrayList<>();
        for (Entry music : materials.materials(Kind.MUSIC, 0)) {
            if (music.list("tags").contains(tag)) {
                tagged.add(music);
            }
        }
        int startId = Math.max(0, r.intParam("startId", 0));
        List<Entry> page = page(tagged, startId, r.intParam("pageSize", PAGE_SIZE));
        sendJson(r.exchange, 200, listAnswer("retCode", startId + page.size(), r, page));
    }

    private Map<String, Object> listAnswer(String codeKey, int nextStartId, Request r, List<Entry> page) throws IOException {
        List<Object> list = new ArrayList<>();
        for (Entry material : page) {
            list.add(materialJson(material, r));
        }
        return map(codeKey, 1, "nextStartId", nextStartId, "resource_url", r.base + "/files/", "materiallist", list);
    }

    /** A material in the app's Material shape; icon and pic are relative to resource_url. */
    private Map<String, Object> materialJson(Entry m, Request r) throws IOException {
        Path root = materials.root();
        List<Object> items = new ArrayList<>();
        for (Path file : materials.files(m)) {
            String name = m.filesDir().relativize(file).toString().replace('\\', '/');
            if (!name.equals("config.json")) {
                items.add(map("id", items.size() + 1, "item_name", name,
                        "item_url", root.relativize(file).toString().replace('\\', '/')));
            }
        }
        String pic = Files.isRegularFile(m.dir.resolve("pic.png")) ? "pic.png" : "icon.png";
        if (m.kind == Kind.MUSIC || m.kind == Kind.SOUND) {
            pic = m.dir.relativize(materials.files(m).get(0)).toString(); // a track's preview is its audio file
        }
        Map<String, Object> json = map(
                "id", m.id,
                "material_name", m.name(r.param("lang", "")),
                "material_type", m.kind.materialType,
                "material_icon", m.relative(root, "icon.png"),
                "material_pic", m.relative(root, pic),
                "material_paper", m.get("paper", ""),
                "material_detail", r.base + "/content/discover/article.html?id=" + m.id,
                "pub_time", m.get("pub_time", ""),
                "is_new", m.getInt("is_new", 0),
                "is_pro", m.getInt("is_pro", 0),
                "ver_code", m.getInt("ver_code", 1),
                "file_size", materials.zip(m).length,
                "price", Double.parseDouble(m.get("price", "0")),
                "material_sort", m.getInt("sort", 0),
                "itemlist", items,
                "music_id", m.kind == Kind.MUSIC ? m.id : m.getInt("music_id", 0),
                "tag_name_merge", String.join(",", m.list("tags")),
                "is_ver_update", 0);
        if (m.categoryId > 0) {
            json.put("category_id", m.categoryId);
        }
        return json;
    }

    private void categoryList(Request r, Kind kind, String listKey) throws IOException {
        List<Entry> all = materials.categories(kind);
        int startId = Math.max(0, r.intParam("startId", 0));
        List<Entry> page = page(all, startId, r.intParam("pageSize", PAGE_SIZE));
        List<Object> list = new ArrayList<>();
        for (Entry category : page) {
            list.add(categoryJson(category, r));
        }
        Map<String, Object> answer = map("retCode", 1, "nextStartId", startId + page.size(), listKey, list);
        if (kind == Kind.MUSIC) {
            List<Object> tags = new ArrayList<>();
            List<String> names = musicTagNames();
            for (int i = 0; i < names.size(); i++) {
                tags.add(map("id", i + 1, "name", names.get(i)));
            }
            answer.put("musicTaglist", tags);
        }
        sendJson(r.exchange, 200, answer);
    }

    private Map<String, Object> categoryJson(Entry category, Request r) {
        return map("id", category.id, "name", category.name(r.param("lang", "")), "ver_code", category.getInt("ver_code", 1),
                "icon_url", r.base + "/files/" + category.relative(materials.root(), "icon.png"));
    }

    /** The tags of the music, one entry per category with the tags of its music. */
    private List<Object> musicAllTags(Request r) throws IOException {
        List<String> names = musicTagNames();
        List<Object> result = new ArrayList<>();
        for (Entry category : materials.categories(Kind.MUSIC)) {
            TreeSet<String> own = new TreeSet<>();
            for (Entry music : materials.materials(Kind.MUSIC, category.id)) {
                own.addAll(music.list("tags"));
            }
            List<Object> tags = new ArrayList<>();
            for (String tag : own) {
                tags.add(map("id", names.indexOf(tag) + 1, "name", tag));
            }
            Map<String, Object> json = categoryJson(category, r);
            json.put("taglist", tags);
            result.add(json);
        }
        return result;
    }

    /** All music tags, sorted; a tag's id is its place in this list, from 1. */
    private List<String> musicTagNames() throws IOException {
        TreeSet<String> names = new TreeSet<>();
        for (Entry music : materials.materials(Kind.MUSIC, 0)) {
            names.addAll(music.list("tags"));
        }
        return new ArrayList<>(names);
    }

    private void download(Request r, Kind... kinds) throws IOException {
        int id = r.intParam("materialId", 0);
        Entry material = materials.find(id, kinds);
        if (material == null) {
            sendJson(r.exchange, 404, map("retCode", 0, "msg", "no material " + id));
            return;
        }
        sendBytes(r, 200, "application/zip", materials.zip(material));
    }

    /** The actions of the material and badge address: getMaterialList, downMaterialItem, downMaterialSuccess, getAppVerRedDot. */
    private void zoneAction(Request r) throws IOException {
        // The action comes from actionID or from the bare query key. For example,
        // "?getMaterialList&page=3&item=20" gives start 40 and sends entries 40 to 59.
        String action = r.param("actionID", r.bareKey);
        switch (action) {
            case "getMaterialList": {
                Kind kind = Kind.ofMaterialType(r.intParam("materialType", 1));
                List<Entry> all = kind == null ? new ArrayList<>() : materials.materials(kind, 0);
                int item = Math.max(1, r.intParam("item", PAGE_SIZE));
                int pageNumber = Math.max(1, r.intParam("page", 1));
                int start = (pageNumber - 1) * item;
                List<Entry> page = page(all, start, item);
                sendJson(r.exchange, 200, listAnswer("ret", start + page.size(), r, page));
                return;
            }
            case "downMaterialItem":
                download(r, Kind.values());
                return;
            case "downMaterialSuccess":
                sendJson(r.exchange, 200, map("ret", 1));
                return;
            case "getAppVerRedDot": {
                int latest = Integer.parseInt(materials.settings().getProperty("version_code", "0").trim());
                sendJson(r.exchange, 200, map("ret", 1, "status", latest > r.intParam("versionCode", 0) ? 1 : 0));
                return;
            }
            default:
                sendJson(r.exchange, 404, map("ret", 0, "msg", "no such action: " + action));
        }
    }

    // ------------------------------------------------------------------ ads, app, discover

    /**
     * The ad configuration: each ad place gets the channels that the request says this build
     * supports for it, in the request's order; the switches come from server.properties.
     */
    private void shuffleInfo(Request r) throws IOException {
        Properties settings = materials.settings();
        Map<String, Object> answer = map("retCode", 1);
        String[][] places = {
                {"incentiveAdList", "incentiveSupportedChannels"},
                {"materialIncentiveStoreAdList", "materialincentiveSupportedChannels"},
                {"incentive1080pSuportAdChannels", "incentive1080pSuportAdChannels"},
                {"exitAdList", "exitappSuportedChannels"},
                {"materialStoreAdList", "materialSuportedChannels"},
                {"materialListStoreAdList", "materiallistSupportedChannels"},
                {"stickerAdList", "stickerSelectSupportedChannels"},
                {"studioAdList", "mystudioSupportedChannels"},
                {"shareAdList", "shareSuportedChannels"},
                {"appFeaturedSuportAdChannelsList", "appFeaturedSuportAdChannels"},
                {"chargLockAppFeaturedSuportAdChannelsList", "chargLockAppFeaturedSuportAdChannels"},
                {"lockAdList", "chargLockSuportAdChannels"},
                {"lockIncentiveAdList", "chargLockSuportAdChannels"},
        };
        for (String[] place : places) {
            List<Object> items = new ArrayList<>();
            for (String channel : r.param(place[1], "").split(",")) {
                if (!channel.trim().isEmpty()) {
                    items.add(map("name", channel.trim(), "ad_id", ""));
                }
            }
            answer.put(place[0], items);
        }
        for (String key : new String[]{"materialpro_status", "app_featured_status", "charglock_app_featured_status",
                "exitappChooseStatus"}) {
            answer.put(key, settings.getProperty(key, "1").trim());
        }
        sendJson(r.exchange, 200, answer);
    }

    /** The promoted apps of a page (home or share): the folder's apps whose "list" names it. */
    private List<Object> appList(Request r, String list) throws IOException {
        List<Object> apps = new ArrayList<>();
        for (Entry app : materials.apps()) {
            if (app.list("list").contains(list)) {
                apps.add(map("package_name", app.get("package_name", ""), "app_name", app.name(r.param("lang", "")),
                        "icon_url", r.base + "/files/" + app.relative(materials.root(), "icon.png"),
                        "click_url", app.get("click_url", ""), "is_preload", app.getInt("is_preload", 0),
                        "is_ad", app.getInt("is_ad", 0)));
            }
        }
        return apps;
    }

    /** The locker's videos: the themes, each with its preview and its discover page. */
    private void lockerVideo(Request r) throws IOException {
        List<Object> videos = new ArrayList<>();
        for (Entry theme : materials.materials(Kind.THEME, 0)) {
            videos.add(map("title", theme.name(r.param("lang", "")),
                    "thumbnail_url", r.base + "/files/" + theme.relative(materials.root(), "pic.png"),
                    "source_url", r.base + "/content/discover/video.html?id=" + theme.id));
        }
        int days = Integer.parseInt(materials.settings().getProperty("unlock_interval_day", "0").trim());
        sendJson(r.exchange, 200, map("retCode", 1, "unlock_interval_day", days, "videolist", videos));
    }

    /** The store's banners: one per theme, showing its preview and opening the theme page (type 1). */
    private void advertList(Request r) throws IOException {
        List<Object> banners = new ArrayList<>();
        for (Entry theme : materials.materials(Kind.THEME, 0)) {
            banners.add(map("type", 1, "name", theme.name(""), "advert_activity", "MaterialCategoryActivity@theme",
                    "pic_url", r.base + "/files/" + theme.relative(materials.root(), "pic.png")));
        }
        sendJson(r.exchange, 200, map("retCode", 1, "advertlist", banners));
    }

    private void updateInfo(Request r) throws IOException {
        Properties settings = materials.settings();
        sendJson(r.exchange, 200, map("retCode", 1,
                "version_code", Integer.parseInt(settings.getProperty("version_code", "0").trim()),
                "version_name", settings.getProperty("version_name", ""),
                "version_info", settings.getProperty("version_info", ""),
                "app_down_url", r.base + "/download/" + settings.getProperty("app_file", "")));
    }

    /** The native library of a type: the file in so/TYPE/ of the folder; the sample set ships none. */
    private void nativeLibrary(Request r) throws IOException {
        String type = String.valueOf(r.intParam("type", 0));
        Path dir = materials.root().resolve("so").resolve(type);
        if (Files.isDirectory(dir)) {
            try (java.util.stream.Stream<Path> list = Files.list(dir)) {
                Path library = list.filter(p -> p.getFileName().toString().endsWith(".so")).sorted().findFirst().orElse(null);
                if (library != null) {
                    sendBytes(r, 200, "application/octet-stream", Files.readAllBytes(library));
                    return;
                }
            }
        }
        sendJson(r.exchange, 404, map("retCode", 0, "msg", "no native library of type " + type + " in the materials folder"));
    }

    /** The discover page: one card per theme, linking to its page. */
    private void discoverHome(Request r) throws IOException {
        String lang = r.param("langs", "");
        StringBuilder html = page("Discover");
        for (Entry theme : materials.materials(Kind.THEME, 0)) {
            html.append("<a class=\"card\" href=\"").append(r.base).append("/content/discover/video.html?id=").append(theme.id)
                    .append("\"><img src=\"").append(r.base).append("/files/").append(theme.relative(materials.root(), "pic.png"))
                    .append("\"><p>").append(escape(theme.name(lang))).append("</p></a>\n");
        }
        sendHtml(r, 200, html.append("</body></html>\n").toString());
    }

    /** A material's page: its preview, its description and, when it has one, its sound. */
    private void discoverPage(Request r, boolean video) throws IOException {
        int id = r.intParam("id", 0);
        Entry m = materials.find(id, Kind.values());
        if (m == null) {
            sendHtml(r, 404, page("Not found").append("<p>No material ").append(id).append("</p></body></html>\n").toString());
            return;
        }
        String pic = Files.isRegularFile(m.dir.resolve("pic.png")) ? "pic.png" : "icon.png";
        StringBuilder html = page(m.name(r.param("langs", "")));
        html.append("<img src=\"").append(r.base).append("/files/").append(m.relative(materials.root(), pic)).append("\">\n");
        html.append("<p>").append(escape(m.get("paper", ""))).append("</p>\n");
        if (video) {
            for (Path file : materials.files(m)) {
                if (file.toString().endsWith(".wav")) {
                    html.append("<audio controls src=\"").append(r.base).append("/files/")
                            .append(materials.root().relativize(file).toString().replace('\\', '/')).append("\"></audio>\n");
                }
            }
        }
        sendHtml(r, 200, html.append("</body></html>\n").toString());
    }

    private static StringBuilder page(String title) {
        return new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>").append(escape(title))
                .append("</title><style>body{font-family:sans-serif}.card{display:inline-block;margin:8px;text-align:center}"
                        + "img{max-width:100%}</style></head><body><h1>").append(escape(title)).append("</h1>\n");
    }

    // ------------------------------------------------------------------ GIFs and translation

    /** Trending (query null) or search: the GIF materials whose name or keywords contain a word of q. */
    private void giphy(Request r, String query) throws IOException {
        // This differs from the GIPHY API in three ways. No api_key parameter is read. Trending is
        // every GIF material in the order Materials gives. Each result carries only the downsized
        // and fixed_height_still images, where GIPHY sends many renditions.
        List<Entry> found = new ArrayList<>();
        for (Entry gif : materials.materials(Kind.GIF, 0)) {
            if (query == null || matches(gif, query)) {
                found.add(gif);
            }
        }
        int offset = Math.max(0, r.intParam("offset", 0));
        List<Entry> page = page(found, offset, Math.max(1, r.intParam("limit", 25)));
        List<Object> data = new ArrayList<>();
        for (Entry gif : page) {
            Path file = gif.filesDir().resolve("sticker.gif");
            String files = r.base + "/files/";
            data.add(map("type", "sticker", "id", String.valueOf(gif.id), "title", gif.get("name", ""),
                    "images", map(
                            "downsized", map("url", files + materials.root().relativize(file).toString().replace('\\', '/'),
                                    "size", String.valueOf(Files.size(file))),
                            "fixed_height_still", map("url", files + gif.relative(materials.root(), "still.png")))));
        }
        sendJson(r.exchange, 200, map("data", data,
                "pagination", map("total_count", found.size(), "count", page.size(), "offset", offset),
                "meta", map("status", 200, "msg", "OK")));
    }

    private static boolean matches(Entry gif, String query) {
        List<String> words = new ArrayList<>(gif.list("keywords"));
        for (String key : gif.props.stringPropertyNames()) {
            if (key.equals("name") || key.startsWith("name.")) {
                words.add(gif.props.getProperty(key));
            }
        }
        for (String part : query.toLowerCase(Locale.ROOT).split("[\\s+,]+")) {
            for (String word : words) {
                if (!part.isEmpty() && word.toLowerCase(Locale.ROOT).contains(part)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Translation into English by the folder's own names: a material whose name in the source
     * language (name.FROM; any language for "auto") is q gives its English name, GIFs first (the
     * translation serves the GIF search); else q is kept.
     */
    private void translate(Request r) throws IOException {
        // A translation service translates any text and checks its caller's credentials, but this
        // reads only q, from and to. q changes only when it equals, ignoring case and outer
        // spaces, a material or category name in the source language. For example, from=de and
        // q=Herbst finds an entry with name.de or name.de-AT set to Herbst, and the answer is its
        // plain name property.
        String q = r.param("q", "");
        String from = r.param("from", "auto");
        String dst = q;
        List<Kind> kinds = new ArrayList<>(List.of(Kind.values()));
        kinds.remove(Kind.GIF);
        kinds.add(0, Kind.GIF);
        search:
        for (Kind kind : kinds) {
            List<Entry> entries = new ArrayList<>(materials.materials(kind, 0));
            if (kind.categorized) {
                entries.addAll(materials.categories(kind));
            }
            for (Entry entry : entries) {
                for (String key : entry.props.stringPropertyNames()) {
                    boolean language = from.equals("auto") ? key.startsWith("name.") : key.equals("name." + from)
                            || key.startsWith("name." + from + "-") || key.startsWith("name." + from + "_");
                    if (language && entry.props.getProperty(key).trim().equalsIgnoreCase(q.trim())) {
                        dst = entry.get("name", q);
                        break search;
                    }
                }
            }
        }
        sendJson(r.exchange, 200, map("from", from, "to", r.param("to", "en"),
                "trans_result", List.of(map("src", q, "dst", dst))));
    }

    // ------------------------------------------------------------------ helpers

    private static <T> List<T> page(List<T> all, int start, int size) {
        // For example, 120 entries with start 100 and size 50 give entries 100 to 119, so callers
        // send nextStartId 120. A start of 120, or a size of 0 or below, gives an empty page.
        if (start >= all.size() || size <= 0) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(start, Math.min(all.size(), start + size)));
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String contentType(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        if (p.endsWith(".png")) {
            return "image/png";
        } else if (p.endsWith(".gif")) {
            return "image/gif";
        } else if (p.endsWith(".wav")) {
            return "audio/wav";
        } else if (p.endsWith(".json")) {
            return "application/json";
        } else if (p.endsWith(".ttf")) {
            return "font/ttf";
        }
        return "application/octet-stream";
    }

    /** A file under dir; nothing outside it, and no settings file. */
    private static void sendFile(Request r, Path dir, String relative, String type) throws IOException {
        Path base = dir.toAbsolutePath().normalize();
        Path file = base.resolve(URLDecoder.decode(relative, StandardCharsets.UTF_8)).normalize();
        if (!file.startsWith(base) || !Files.isRegularFile(file) || file.getFileName().toString().endsWith(".properties")) {
            sendJson(r.exchange, 404, map("retCode", 0, "msg", "no file " + relative));
            return;
        }
        sendBytes(r, 200, type, Files.readAllBytes(file));
    }

    /** Sends bytes; a "Range: bytes=N-" request (a resumed download) gets the rest from N. */
    private static void sendBytes(Request r, int status, String type, byte[] bytes) throws IOException {
        HttpExchange exchange = r.exchange;
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = 0;
        // Only the open-ended form bytes=N- is honoured. The other forms the HTTP standard allows
        // (bytes=N-M, bytes=-N, several ranges) get the whole body with 200. For example, 1000
        // bytes with bytes=400- give 206, Content-Range bytes 400-999/1000 and 600 bytes, while
        // bytes=1000- gives 416 with no body.
        if (status == 200 && range != null && range.matches("bytes=\\d+-")) {
            from = Integer.parseInt(range.substring(6, range.length() - 1));
            if (from >= bytes.length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
            status = 206;
        }
        exchange.sendResponseHeaders(status, bytes.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes, from, bytes.length - from);
        }
    }

    private static void sendJson(HttpExchange exchange, int status, Object json) throws IOException {
        byte[] bytes = Json.write(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void sendHtml(Request r, int status, String html) throws IOException {
        byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
        r.exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        r.exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = r.exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A request: its path, the address the client used, and its parameters from query and body. */
    private static final class Request {
        final HttpExchange exchange;
        final String path;
        final String base;
        final Map<String, String> params = new LinkedHashMap<>();
        /** The first query part without '=' ("?getMaterialList&page=1"), else "". */
        String bareKey = "";

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            URI uri = exchange.getRequestURI();
            this.path = uri.getRawPath();
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = exchange.getLocalAddress().getHostString() + ":" + exchange.getLocalAddress().getPort();
            }
            this.base = "http://" + host;
            readForm(uri.getRawQuery());
            readBody(readAll(exchange.getRequestBody()));
        }

        String param(String key, String fallback) {
            String value = params.get(key);
            return value == null ? fallback : value;
        }

        int intParam(String key, int fallback) {
            try {
                return Integer.parseInt(param(key, "").trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        /** A JSON body, plain or DESede-encrypted (the community protocol), or a form body. */
        private void readBody(byte[] body) {
            if (body.length == 0) {
                return;
            }
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{") && readJson(text)) {
                return;
            }
            try {
                byte[] key = KeyEncoder.encode(KEY_SEED, 3, "UTF-8").getBytes("UTF-8");
                String plain = new String(ThreeDes.decrypt(key, body), StandardCharsets.UTF_8).trim();
                if (readJson(plain)) {
                    return;
                }
            } catch (Exception e) {
                // not the protocol's encoding: read as a form below
            }
            readForm(text);
        }

        @SuppressWarnings("unchecked")
        private boolean readJson(String text) {
            try {
                Object json = Json.parse(text);
                if (!(json instanceof Map)) {
                    return false;
                }
                for (Map.Entry<String, Object> e : ((Map<String, Object>) json).entrySet()) {
                    Object value = e.getValue();
                    // A non-string value is kept as its JSON text, so {"typeId":3} stores "3" and
                    // intParam reads 3. {"typeId":3.0} stores "3.0", which Integer.parseInt
                    // rejects, so the fallback is used.
                    params.put(e.getKey(), value instanceof String || value == null ? (String) value : Json.write(value));
                }
                return true;
            } catch (IllegalArgumentException e) {
                return false;
            }
        }

        /** Pairs "k=v" joined by '&'; the first part without '=' is kept as bareKey. */
        private void readForm(String query) {
            if (query == null) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq < 0 && bareKey.isEmpty()) {
                    bareKey = URLDecoder.decode(pair, StandardCharsets.UTF_8);
                } else if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
