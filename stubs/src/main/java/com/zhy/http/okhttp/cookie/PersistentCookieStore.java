// Stand-in for okhttputils' PersistentCookieStore, which no registry serves: a java.net.CookieStore
// built from a Context that keeps its cookies in SharedPreferences, so a session survives a restart
// of the app. Cookies live in an in-memory store; every change is written back to the preferences.
package com.zhy.http.okhttp.cookie;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stores each unexpired cookie in the preferences as one tab-separated line: URI, name, value,
 * domain, path, max-age and secure flag, with an empty field for a null URI, domain or path. The
 * constructor rebuilds the in-memory store from those lines. Reads come straight from memory.
 */
public class PersistentCookieStore implements CookieStore {
    private static final String PREFS = "CookiePrefsFile";
    private static final String KEY = "cookies";

    private final SharedPreferences prefs;
    private final CookieStore store = new CookieManager().getCookieStore();

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        for (String line : prefs.getStringSet(KEY, new HashSet<String>())) {
            String[] f = line.split("\t", -1);
            HttpCookie cookie = new HttpCookie(f[1], f[2]);
            cookie.setDomain(f[3].isEmpty() ? null : f[3]);
            cookie.setPath(f[4].isEmpty() ? null : f[4]);
            cookie.setMaxAge(Long.parseLong(f[5]));
            cookie.setSecure(Boolean.parseBoolean(f[6]));
            store.add(f[0].isEmpty() ? null : URI.create(f[0]), cookie);
        }
    }

    private void save() {
        Set<String> lines = new HashSet<String>();
        for (URI uri : store.getURIs()) {
            for (HttpCookie c : store.get(uri)) {
                if (c.hasExpired()) continue;
                lines.add(uri + "\t" + c.getName() + "\t" + c.getValue() + "\t"
                        + (c.getDomain() == null ? "" : c.getDomain()) + "\t"
                        + (c.getPath() == null ? "" : c.getPath()) + "\t" + c.getMaxAge() + "\t" + c.getSecure());
            }
        }
        prefs.edit().putStringSet(KEY, lines).apply();
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        store.add(uri, cookie);
        save();
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        return store.get(uri);
    }

    @Override
    public List<HttpCookie> getCookies() {
        return store.getCookies();
    }

    @Override
    public List<URI> getURIs() {
        return store.getURIs();
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        boolean removed = store.remove(uri, cookie);
        save();
        return removed;
    }

    @Override
    public boolean removeAll() {
        boolean removed = store.removeAll();
        save();
        return removed;
    }
}
