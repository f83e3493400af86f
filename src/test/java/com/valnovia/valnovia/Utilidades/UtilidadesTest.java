/*
 * Checks, under Robolectric so that an Application and its preferences exist, the cipher's round
 * trip and failure cases, how AppUtils parses channel and category JSON and stores a user session
 * into AppPreferences, and its case-blind substring test.
 */
package com.valnovia.valnovia.Utilidades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valnovia.valnovia.model.Channel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class UtilidadesTest {

    @Test
    public void theCipherRoundTripsAndGivesNothingForOtherKeysOrText() {
        AesCipher cipher = new AesCipher("STREAM_KEY_PLACEHOLDER");
        String sealed = cipher.encrypt("http://cdn-host.example/a.m3u8".getBytes(StandardCharsets.UTF_8));
        assertEquals("http://cdn-host.example/a.m3u8", cipher.decrypt(sealed));
        // Sealing the same text twice must give two different strings, yet both open to the same
        // text.
        assertNotEquals(sealed, cipher.encrypt("http://cdn-host.example/a.m3u8".getBytes(StandardCharsets.UTF_8)));
        // Text sealed under one key must open to an empty string under another key rather than
        // throw.
        assertEquals("", new AesCipher("YOUR_CIPHER_KEY").decrypt(cipher.encrypt("12".getBytes(StandardCharsets.UTF_8))));
        assertEquals("", cipher.decrypt("http://plain"));
        assertEquals("", cipher.decrypt(null));
    }

    @Test
    public void parsingKeepsTheEntriesBeforeABadOne() {
        String good = "{\"Name\":\"A\",\"ChannelID\":1,\"Sinopsis\":\"\",\"Cmd\":\"\",\"Ureproductor\":\"\",\"CategoriaLiveID\":2,"
                + "\"Logo\":\"\",\"Bloqueada\":false,\"Tipo\":1,\"Favorito\":true,\"Number\":0,\"Refer\":\"\",\"Extencion\":\"\","
                + "\"CmdPage\":\"\",\"Contrasena\":\"\"}";
        // The middle entry has only a Name, so parsing stops there: the first entry is kept and
        // the valid third one is dropped.
        ArrayList<Channel> channels = AppUtils.parseChannels("{\"Data\":[" + good + ",{\"Name\":\"B\"}," + good + "]}");
        assertEquals(1, channels.size());
        assertTrue(channels.get(0).isFavorite());
        // Input that is not JSON, or JSON without a Data array, gives an empty list instead of an
        // exception.
        assertEquals(0, AppUtils.parseChannels("not json").size());
        assertEquals(0, AppUtils.parseCategories("{}").size());
    }

    @Test
    public void aSessionWithoutDataIsStoredAsNobody() {
        Application app = RuntimeEnvironment.getApplication();
        AppUtils.loadUserSession("{\"Data\":[{\"Usuarioid\":4,\"Contrasena\":\"1\",\"EsPremium\":1}]}", app);
        AppPreferences prefs = new AppPreferences(app);
        assertEquals(4, prefs.getUserId());
        assertEquals(1, prefs.getPremium());
        // A reply without Data resets the stored id, password and premium flag to zero or empty.
        AppUtils.loadUserSession("{\"Error\":true}", app);
        assertEquals(0, prefs.getUserId());
        assertEquals("", prefs.getPassword());
        assertEquals(0, prefs.getPremium());
    }

    @Test
    public void containsIgnoresCaseAndTakesNullAsEmpty() {
        assertTrue(AppUtils.containsIgnoreCase("VLC for Android", "vlc"));
        // A null needle counts as empty and so matches any text, while a null haystack matches
        // nothing.
        assertTrue(AppUtils.containsIgnoreCase("anything", null));
        assertTrue(!AppUtils.containsIgnoreCase(null, "vlc"));
    }
}
