// Replacement for the app's server and for everything else it reaches (the service, the test
// channel host, the IPTV portals and the channel pages), none of which can be had here. One JDK HTTP
// server answers for every host: the app reaches it through the JVM's http proxy properties set to
// 127.0.0.1 and this server's port. Its state starts from data.json beside it and keeps, in memory,
// what the app writes. The fields the app decrypts are encrypted, and the ids it sends encrypted are
// decrypted, with the app's own AesCipher and keys.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.valnovia.valnovia.Utilidades.AesCipher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppServer implements HttpHandler {
    private static final String USER_KEY = "YOUR_CIPHER_KEY";
    private static final String STREAM_KEY = "STREAM_KEY_PLACEHOLDER";
    private static final String SERIES_KEY = "CIPHER_KEY_PLACEHOLDER";
    private static final String TEST_KEY = "TEST_CIPHER_KEY_PLACEHOLDER";
    /** The app's callers send ids under any of these keys; the one that gives a plain id is taken. */
    private static final String[] KEYS = {USER_KEY, SERIES_KEY, "REQUEST_KEY_PLACEHOLDER", "YOUR_ENCRYPTION_KEY"};

    /** The server's whole state, as data.json gives it and the app changes it. */
    public final JSONObject data;
    private final HttpServer http;
    /** Portal session tokens, each to the portal account it was given for. */
    private final Map<String, JSONObject> tokens = new HashMap<>();

    private AppServer() throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs", "server", "data.json")), StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this);
        http.start();
    }

    public static AppServer start() throws IOException, JSONException {
        return new AppServer();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getRawPath();
        String text = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
        Map<String, String> query = params(exchange.getRequestURI().getRawQuery());
        String type = "application/json";
        Object reply;
        try {
            JSONObject body = text.startsWith("{") ? new JSONObject(text) : new JSONObject();
            JSONObject pages = data.getJSONObject("Paginas");
            JSONObject portals = data.getJSONObject("Portales");
            String service = data.getString("ServiceUrl");
            if (url.equals("http://service-host.example/Usuario/dgasdyqwetahsdha")) {
                reply = service;
                type = "text/plain";
            } else if (url.startsWith(service)) {
                reply = api(url.substring(service.length()), query, body);
            } else if (url.equals(data.getJSONObject("Aplicacion").getString("UrlApk"))) {
                reply = data.getString("Apk");
                type = "application/vnd.android.package-archive";
            } else if (url.equals("http://test-host.example/Canal/ConsultarCanalPrueba")) {
                JSONObject channel = find(data.getJSONArray("Canales"), "ChannelID", query.get("id"));
                reply = new AesCipher(TEST_KEY).encrypt(channel.getString("Cmd").getBytes(StandardCharsets.UTF_8));
                type = "text/plain";
            } else if (portals.has(url)) {
                reply = new JSONObject().put("js", portal(portals.getJSONObject(url), query, exchange.getRequestHeaders().getFirst("Authorization")));
            } else if (pages.has(url)) {
                query.putAll(params(text));
                reply = page(pages.getJSONObject(url), query, exchange.getRequestHeaders().getFirst("Referer"),
                        exchange.getRequestHeaders().getFirst("User-Agent"));
                type = "text/html";
            } else {
                reply = null;
            }
        } catch (JSONException | RuntimeException e) {
            reply = null;
        }
        byte[] out = reply == null ? new byte[0] : reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** The service's calls, by their path under the service address. */
    private Object api(String call, Map<String, String> query, JSONObject body) throws JSONException {
        JSONObject user = query.containsKey("id") ? userByCipher(query.get("id"))
                : body.has("Usuariofacebookid") ? userByCipher(body.getString("Usuariofacebookid"))
                : body.has("UsuarioidS") ? find(data.getJSONArray("Usuarios"), "Usuarioid", plain(body.getString("UsuarioidS"))) : null;
        JSONArray list = new JSONArray();
        switch (call) {
            case "Aplicacion/Version":
            case "Aplicacion/Informacion":
                list.put(data.getJSONObject("Aplicacion"));
                break;
            case "Usuario/Registrar":
                if (user == null) {
                    JSONArray users = data.getJSONArray("Usuarios");
                    user = new JSONObject().put("Usuarioid", users.length() + 1).put("Contrasena", "").put("EsPremium", 0)
                            .put("Usuariofacebookid", plain(body.getString("Usuariofacebookid")));
                    users.put(user);
                }
                user.put("Nombre", body.optString("Nombre")).put("Correo", body.optString("Correo")).put("Token", body.optString("Token"));
                list.put(new JSONObject().put("Usuarioid", user.getInt("Usuarioid")).put("Contrasena", user.getString("Contrasena"))
                        .put("EsPremium", user.getInt("EsPremium")));
                break;
            case "Usuario/CambiarContrasena":
                user.put("Contrasena", body.getString("Contrasena"));
                break;
            case "Usuario/BloquearCategoria":
                set(user, "Bloqueadas", body.getInt("Categorialiveid"), body.getInt("Bloqueada") == 1);
                break;
            case "Usuario/Dispositivos":
                String owner = plain(body.getString("id"));
                JSONArray devices = data.getJSONArray("Dispositivos");
                for (int i = 0; i < devices.length(); i++) {
                    if (devices.getJSONObject(i).getString("Usuariofacebookid").equals(owner)) {
                        list.put(devices.getJSONObject(i));
                    }
                }
                break;
            case "Usuario/EstatusDispositivo":
                find(data.getJSONArray("Dispositivos"), "Usuariomacid", body.getString("macid")).put("Estatus", body.getInt("estatus"));
                break;
            case "Categoria/Consultar":
                JSONArray categories = data.getJSONArray("Categorias");
                for (int i = 0; i < categories.length(); i++) {
                    JSONObject category = new JSONObject(categories.getJSONObject(i).toString());
                    list.put(category.put("Bloqueada", has(user, "Bloqueadas", category.getInt("CategoriaLiveID"))));
                }
                break;
            case "Canal/Guardar":
                JSONArray all = data.getJSONArray("Canales");
                JSONObject added = new JSONObject().put("ChannelID", 1000 + all.length()).put("Name", body.getString("Nombre"))
                        .put("Cmd", body.getString("Cmd")).put("Sinopsis", "").put("Ureproductor", "").put("CategoriaLiveID", 0)
                        .put("Logo", "").put("Tipo", 1).put("Number", 0).put("Refer", "").put("Extencion", "").put("CmdPage", "")
                        .put("Contrasena", "");
                all.put(added);
                set(user, "Favoritos", added.getInt("ChannelID"), true);
                list.put(channel(added, user));
                break;
            case "Canal/Favorito":
                int channelId = Integer.parseInt(plain(body.getString("ChannelidS")));
                set(user, "Favoritos", channelId, !has(user, "Favoritos", channelId));
                list.put(new JSONObject().put("Favorito", has(user, "Favoritos", channelId)));
                break;
            case "Canal/Proveedor":
                JSONObject provider = data.getJSONObject("Proveedores").optJSONObject(query.get("numero"));
                return new JSONObject().put("Data", provider == null ? new JSONObject() : provider);
            case "Reproductor/Consultar":
                JSONArray players = data.getJSONArray("Reproductores");
                for (int i = 0; i < players.length(); i++) {
                    list.put(new JSONObject().put("Nombre", players.getString(i)));
                }
                break;
            case "Serie/Temporadas":
            case "Serie/Episodios":
            case "Serie/Capitulos":
                JSONArray levels = series(call, plain(body.getString("IdS")));
                for (int i = 0; levels != null && i < levels.length(); i++) {
                    JSONObject item = levels.getJSONObject(i);
                    list.put(new JSONObject().put("IdS", encrypt(SERIES_KEY, item.getString("Id"))).put("Name", item.getString("Name"))
                            .put("Nivel", call.equals("Serie/Temporadas") ? 1 : call.equals("Serie/Episodios") ? 2 : 3).put("Cmd", ""));
                }
                break;
            case "Serie/Servidores":
                JSONArray servers = data.getJSONObject("Servidores").optJSONArray(plain(body.getString("IdS")));
                for (int i = 0; servers != null && i < servers.length(); i++) {
                    list.put(new JSONObject().put("IdS", encrypt(SERIES_KEY, String.valueOf(i + 1))).put("Nivel", 4)
                            .put("Name", servers.getJSONObject(i).getString("Name"))
                            .put("Cmd", encrypt(STREAM_KEY, servers.getJSONObject(i).getString("Cmd"))));
                }
                break;
            default:
                channels(call, query, user, list);
        }
        return new JSONObject().put("Data", list);
    }

    /** The channel lists: by category, favourites, searches and one channel by its code. */
    private void channels(String call, Map<String, String> query, JSONObject user, JSONArray list) throws JSONException {
        String search = query.containsKey("buscar") ? query.get("buscar").toLowerCase() : "";
        String code = query.containsKey("codigo") ? plain(query.get("codigo")) : null;
        JSONArray all = data.getJSONArray("Canales");
        for (int i = 0; i < all.length(); i++) {
            JSONObject channel = all.getJSONObject(i);
            String id = channel.getString("ChannelID");
            boolean inCategory = channel.getString("CategoriaLiveID").equals(query.get("categoria"));
            boolean match;
            switch (call) {
                case "Canal/PorCategoria":
                    match = inCategory;
                    break;
                case "Canal/Buscar":
                    match = inCategory && channel.getString("Name").toLowerCase().contains(search);
                    break;
                case "Canal/Favoritos":
                    match = has(user, "Favoritos", channel.getInt("ChannelID"));
                    break;
                case "Canal/BuscarFavoritos":
                    match = has(user, "Favoritos", channel.getInt("ChannelID")) && channel.getString("Name").toLowerCase().contains(search);
                    break;
                case "Canal/PorCodigo":
                    match = id.equals(code);
                    break;
                default:
                    throw new IllegalArgumentException(call);
            }
            if (match) {
                list.put(channel(channel, user));
            }
        }
    }

    /** A channel as the user gets it: its category's lock and its star, its addresses encrypted. */
    private JSONObject channel(JSONObject channel, JSONObject user) throws JSONException {
        return new JSONObject(channel.toString())
                .put("Bloqueada", has(user, "Bloqueadas", channel.getInt("CategoriaLiveID")))
                .put("Favorito", has(user, "Favoritos", channel.getInt("ChannelID")))
                .put("Cmd", encrypt(STREAM_KEY, channel.getString("Cmd")))
                .put("Ureproductor", encrypt(STREAM_KEY, channel.getString("Ureproductor")));
    }

    /** The seasons of a series number, the episodes of a season or the chapters of an episode. */
    private JSONArray series(String call, String id) throws JSONException {
        JSONObject all = data.getJSONObject("Series");
        if (call.equals("Serie/Temporadas")) {
            return all.optJSONArray(id);
        }
        for (Iterator<String> numbers = all.keys(); numbers.hasNext(); ) {
            JSONArray seasons = all.getJSONArray(numbers.next());
            for (int i = 0; i < seasons.length(); i++) {
                JSONObject season = seasons.getJSONObject(i);
                if (call.equals("Serie/Episodios") && season.getString("Id").equals(id)) {
                    return season.getJSONArray("Episodios");
                }
                JSONObject episode = find(season.getJSONArray("Episodios"), "Id", id);
                if (call.equals("Serie/Capitulos") && episode != null) {
                    return episode.getJSONArray("Capitulos");
                }
            }
        }
        return null;
    }

    /** A portal's answer: a session token for a known device, the account's status, a channel's link. */
    private JSONObject portal(JSONObject portal, Map<String, String> query, String authorization) throws JSONException {
        JSONObject reply = new JSONObject();
        JSONObject account = authorization == null ? null : tokens.get(authorization.replace("Bearer ", ""));
        switch (String.valueOf(query.get("action"))) {
            case "handshake":
                JSONObject device = find(portal.getJSONArray("Cuentas"), "Mac", query.get("mac"));
                if (device != null && device.getString("Login").equals(query.get("login"))) {
                    String token = UUID.randomUUID().toString();
                    tokens.put(token, device);
                    reply.put("token", token);
                }
                break;
            case "get_profile":
                reply.put("status", account != null && account.getBoolean("Activa") ? 1 : 0);
                break;
            case "create_link":
                boolean active = account != null && account.getBoolean("Activa");
                reply.put("cmd", active ? portal.getJSONObject("Enlaces").optString(query.get("cmd")) : "");
                break;
            default:
        }
        return reply;
    }

    /** A channel page: its address only for the player's referer and user agent, and its password if it has one. */
    private String page(JSONObject page, Map<String, String> form, String referer, String userAgent) throws JSONException {
        boolean allowed = page.getString("Referer").equals(referer) && page.getString("UserAgent").equals(userAgent)
                && page.getString("Contrasena").equals(form.containsKey("password") ? form.get("password") : "");
        return allowed ? page.getString("Html") : "<html><body><form method=\"post\"><input name=\"password\"></form></body></html>";
    }

    private JSONObject userByCipher(String cipher) throws JSONException {
        return find(data.getJSONArray("Usuarios"), "Usuariofacebookid", plain(cipher));
    }

    /** The id in an encrypted (and maybe URL-encoded) value, or null. */
    private static String plain(String value) {
        try {
            String text = value.contains("%") ? URLDecoder.decode(value, "utf-8") : value;
            for (String key : KEYS) {
                String plain = new AesCipher(key).decrypt(text);
                if (plain.matches("[\\w.:@-]+")) {
                    return plain;
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    private static String encrypt(String key, String text) {
        return new AesCipher(key).encrypt(text.getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).getString(key).equals(value)) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    private static boolean has(JSONObject user, String set, int id) throws JSONException {
        JSONArray ids = user == null ? null : user.optJSONArray(set);
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (ids.getInt(i) == id) {
                return true;
            }
        }
        return false;
    }

    private static void set(JSONObject user, String set, int id, boolean member) throws JSONException {
        JSONArray kept = new JSONArray();
        JSONArray ids = user.optJSONArray(set);
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (ids.getInt(i) != id) {
                kept.put(ids.getInt(i));
            }
        }
        user.put(set, member ? kept.put(id) : kept);
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> params = new HashMap<>();
        for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            try {
                params.put(URLDecoder.decode(kv[0], "utf-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "utf-8") : "");
            } catch (IOException ignored) {
            }
        }
        return params;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
