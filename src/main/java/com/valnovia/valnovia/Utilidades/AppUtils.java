/*
 * Turns server JSON responses into model lists, stores the logged-in user's session values, picks
 * installed apps whose labels match a list of names, and fades views in or out. Every parser reads
 * the array under the "Data" key of the top-level object and builds one model per element. A
 * JSONException is printed, and whatever was parsed before it is returned. isSystemPackage and
 * containsIgnoreCase serve the installed-app filter, and the output of parseNames fits its name
 * list.
 */
package com.valnovia.valnovia.Utilidades;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.valnovia.valnovia.model.AppInfo;
import com.valnovia.valnovia.model.Category;
import com.valnovia.valnovia.model.Channel;
import com.valnovia.valnovia.model.NamedItem;
import com.valnovia.valnovia.model.Server;
import com.valnovia.valnovia.model.UserDevice;

public class AppUtils {
    /**
     * Maps each element's keys onto Channel setters, using the server's key spellings as they
     * arrive (for example "Sinopsis", "Extencion", "Contrasena"). All fifteen keys are required: a
     * missing or mistyped value in element 3 ends the loop, so the list holds elements 0 to 2
     * only.
     */
    public static ArrayList<Channel> parseChannels(String json) {
        ArrayList<Channel> arrayList = new ArrayList<>();
        try {
            // getJSONArray throws instead of returning null when "Data" is absent or not an array,
            // so that case lands in the catch and yields an empty list.
            JSONArray jsonArray = new JSONObject(json).getJSONArray("Data");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Channel channel = new Channel();
                    channel.setName(jsonObject.getString("Name"));
                    channel.setChannelId(jsonObject.getInt("ChannelID"));
                    channel.setSynopsis(jsonObject.getString("Sinopsis"));
                    channel.setCmd(jsonObject.getString("Cmd"));
                    channel.setUrlReproductor(jsonObject.getString("Ureproductor"));
                    channel.setCategoryId(jsonObject.getInt("CategoriaLiveID"));
                    channel.setLogo(jsonObject.getString("Logo"));
                    channel.setBlocked(jsonObject.getBoolean("Bloqueada"));
                    channel.setType(jsonObject.getInt("Tipo"));
                    channel.setFavorite(jsonObject.getBoolean("Favorito"));
                    channel.setNumber(jsonObject.getInt("Number"));
                    channel.setRefer(jsonObject.getString("Refer"));
                    channel.setExtension(jsonObject.getString("Extencion"));
                    channel.setUrlPage(jsonObject.getString("CmdPage"));
                    channel.setPassword(jsonObject.getString("Contrasena"));
                    arrayList.add(channel);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * Builds each Category through its constructor. "CategoriaLiveID" is the same key
     * parseChannels reads into Channel.categoryId, which is how a channel is tied to its category.
     */
    public static ArrayList<Category> parseCategories(String json) {
        ArrayList<Category> arrayList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONObject(json).getJSONArray("Data");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    arrayList.add(new Category(jsonObject.getInt("CategoriaLiveID"), jsonObject.getString("Categoria"), jsonObject.getBoolean("Bloqueada")));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * "Vercion" is read with getInt and boxed to Integer to fit AppInfo's Number field, and
     * "MostrarAnuncios" stays an int rather than a boolean. Every element found is returned, not
     * just the first.
     */
    public static ArrayList<AppInfo> parseAppInfo(String json) {
        ArrayList<AppInfo> arrayList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONObject(json).getJSONArray("Data");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    AppInfo appInfo = new AppInfo();
                    appInfo.setAbout(jsonObject.getString("Acercade"));
                    appInfo.setPrivacyNotice(jsonObject.getString("Avisoprivacidad"));
                    appInfo.setVersion(Integer.valueOf(jsonObject.getInt("Vercion")));
                    appInfo.setUrlApk(jsonObject.getString("UrlApk"));
                    appInfo.setShowAds(jsonObject.getInt("MostrarAnuncios"));
                    arrayList.add(appInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * Keeps only each element's "Nombre" and ignores any other keys; the result has the shape
     * getInstalledApps expects as its name list.
     */
    public static ArrayList<NamedItem> parseNames(String json) {
        ArrayList<NamedItem> arrayList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONObject(json).getJSONArray("Data");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    NamedItem namedItem = new NamedItem();
                    namedItem.setName(jsonObject.getString("Nombre"));
                    arrayList.add(namedItem);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * The server ID comes from "IdS" as a string, while "Nivel" must be an integer or getInt
     * throws and ends the loop.
     */
    public static ArrayList<Server> parseServers(String json) {
        ArrayList<Server> arrayList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONObject(json).getJSONArray("Data");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Server server = new Server();
                    server.setServerId(jsonObject.getString("IdS"));
                    server.setName(jsonObject.getString("Name"));
                    server.setLevel(jsonObject.getInt("Nivel"));
                    server.setCmd(jsonObject.getString("Cmd"));
                    arrayList.add(server);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * Nine keys per element are required; "Usuariomacid", "Estatus" and "UltimaAct" must be
     * numeric, since getInt throws on non-numeric text.
     */
    public static ArrayList<UserDevice> parseDevices(String json) {
        ArrayList<UserDevice> arrayList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONObject(json).getJSONArray("Data");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    UserDevice userDevice = new UserDevice();
                    userDevice.setUserId(jsonObject.getInt("Usuariomacid"));
                    userDevice.setFacebookId(jsonObject.getString("Usuariofacebookid"));
                    userDevice.setMac(jsonObject.getString("Mac"));
                    userDevice.setLogin(jsonObject.getString("Login"));
                    userDevice.setPortal(jsonObject.getString("Portal"));
                    userDevice.setStatus(jsonObject.getInt("Estatus"));
                    userDevice.setLastActivity(jsonObject.getInt("UltimaAct"));
                    userDevice.setImage(jsonObject.getString("Image"));
                    userDevice.setRequest(jsonObject.getString("Request"));
                    arrayList.add(userDevice);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * Returns installed non-system apps whose label contains any given name, ignoring case. When
     * includeWithoutVersion is false, packages with no versionName are skipped. Label and icon are
     * loaded through the PackageManager for every candidate before any name is tested.
     */
    public static ArrayList<ChannelItem> getInstalledApps(boolean includeWithoutVersion, Context context, ArrayList<NamedItem> names) {
        ArrayList<ChannelItem> matches = new ArrayList<>();
        List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < installedPackages.size(); i++) {
            PackageInfo packageInfo = installedPackages.get(i);
            if ((includeWithoutVersion || packageInfo.versionName != null) && !isSystemPackage(packageInfo)) {
                ChannelItem channelItem = new ChannelItem();
                channelItem.title = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
                channelItem.subtitle = packageInfo.packageName;
                channelItem.detail = packageInfo.versionName;
                channelItem.position = packageInfo.versionCode;
                channelItem.icon = packageInfo.applicationInfo.loadIcon(context.getPackageManager());
                for (int j = 0; j < names.size(); j++) {
                    // Example: label "Super Player HD" with names ["player", "hd"] matches at
                    // "player" and is added once. A name that is empty or null matches every
                    // label, because containsIgnoreCase turns null into "" and every string
                    // contains "".
                    if (containsIgnoreCase(channelItem.title, names.get(j).getName())) {
                        matches.add(channelItem);
                        // stop after the first matching name
                        j = names.size();
                    }
                }
            }
        }
        return matches;
    }

    /**
     * Stores the user ID, password and premium flag from the "Data" array in AppPreferences. With
     * several elements, the last one's values win. Preferences are written even when parsing
     * fails: an empty array or a missing "Data" key stores 0, "" and 0. A failure partway through
     * an element stores that element's fields read so far, mixed with the previous element's
     * values or the defaults.
     */
    public static void loadUserSession(String json, Context context) {
        AppPreferences appPreferences = new AppPreferences(context);
        int userId = 0;
        int premium = 0;
        String password = "";
        try {
            JSONArray jsonArray = new JSONObject(json).getJSONArray("Data");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    userId = jsonObject.getInt("Usuarioid");
                    password = jsonObject.getString("Contrasena");
                    premium = jsonObject.getInt("EsPremium");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        appPreferences.setUserId(userId);
        appPreferences.setPassword(password);
        appPreferences.setPremium(premium);
    }

    public static boolean isSystemPackage(PackageInfo packageInfo) {
        // 1 is ApplicationInfo.FLAG_SYSTEM
        return (packageInfo.applicationInfo.flags & 1) != 0;
    }

    /**
     * Null arguments become "", so a null text contains only an empty or null part, and an empty
     * part is found in any text. Lower-casing uses the default locale, so results can differ
     * between device languages.
     */
    public static boolean containsIgnoreCase(String text, String part) {
        if (text == null) {
            text = "";
        }
        if (part == null) {
            part = "";
        }
        return text.toLowerCase().contains(part.toLowerCase());
    }

    /**
     * Fades the view to full opacity and shows it, or fades it to transparent and only then
     * applies the given visibility, which may be INVISIBLE or GONE.
     */
    public static void animateVisibility(final View view, final int visibility) {
        view.animate().cancel();
        // The view's animator keeps its listener across animations, so without clearing it a
        // fade-in would still run a hide listener from an earlier call and hide the view again
        // when it ends.
        view.animate().setListener(null);
        if (visibility == View.VISIBLE) {
            view.animate().alpha(1f).start();
            // Visibility is set straight away so the fade-in can be seen; alpha starts from
            // wherever a cancelled fade-out left it.
            view.setVisibility(visibility);
        } else {
            view.animate().setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    // Runs only once the fade-out finishes, so the view stays on screen while it
                    // fades.
                    view.setVisibility(visibility);
                }
            }).alpha(0f).start();
        }
    }
}
