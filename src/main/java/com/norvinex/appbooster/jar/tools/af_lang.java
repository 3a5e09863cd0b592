/*
 * Supplies localized UI strings for the device's default language and country. A built-in English
 * or French JSON table is loaded as the fallback. init then tries to load a downloaded dictionary
 * file for the language-country pair; when none is usable, it starts a background download that
 * saves one for a later load. getLocalizedString checks the downloaded dictionary first and falls
 * back to the built-in table. The instance is a lazily created singleton that keeps the first
 * Context passed in.
 */
package com.norvinex.appbooster.jar.tools;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class af_lang {

    static final String     TAG       = "af_lang";
    static final String     DICT_URL  = "https://sdk.vendor.example/ws/generic/dictionary.php?sets=COMMON,SDK";

    final Context           context;
    final String            isoLang;
    final String            isoCountry;
    /**
     * Language and country, lowercased and joined by a hyphen, for example fr-ca; both the cache
     * file name and the download query use it.
     */
    final String            LA_CO;
    /**
     * The downloaded dictionary, null until a cached file parses.
     */
    JSONObject            lang                          = null;
    JSONObject            default_lang       = null;
    
    final String default_lang_string_en     = "{" +
            "\t\"NOTIFICATION\" : \"Notification\"," +
            "\t\"NOTIFICATIONS\" : \"Notifications\"," +
            "\t\"YOUHAVENOTIFICATIONS\" : \"You have new notifications\"," +
            "\t\"YOUHAVEXNOTIFICATIONS\" : \"You have %d new notifications\"," +
            "\t\"YOUDONOTHAVENOTIFICATIONS\" : \"You do not have new notifications\"," +
            "\t\"SENDFEEDBACK\" : \"Send feedback\"," +
            "\t\"POWEREDBY\" : \"powered by\"," +
            "\t\"CLOSE\" : \"Close\"," +
            "\t\"BACK\" : \"Back\"," +
            "\t\"VIEW\" : \"View\"," +
            "\t\"MORE\" : \"More\"," +
            "\t\"ALLREAD\" : \"Mark as Read\"," +
            "\t\"LOADING\" : \"Loading...\"," +
            "\t\"PROMPT_GO_TO_NORVINEX\" : \"Visit vendor.example?\"," +
            "\t\"SPONSORED\" : \"Promoted\"" +
            "}";	
    final String default_lang_string_fr     = "{" +
            "\t\"NOTIFICATION\" : \"Notification\"," +
            "\t\"NOTIFICATIONS\" : \"Notifications\"," +
            "\t\"YOUHAVENOTIFICATIONS\" : \"Vous avez des notifications\"," +
            "\t\"YOUHAVEXNOTIFICATIONS\" : \"Vous avez %d nouvelles notifications\"," +
            "\t\"YOUDONOTHAVENOTIFICATIONS\" : \"Vous n'avez pas de notifications\"," +
            "\t\"SENDFEEDBACK\" : \"Envoyer un Avis\"," +
            "\t\"POWEREDBY\" : \"propulsé par \"," +
            "\t\"CLOSE\" : \"Fermer\"," +
            "\t\"BACK\" : \"Retour\"," +
            "\t\"VIEW\" : \"Voir\"," +
            "\t\"MORE\" : \"Plus\"," +
            "\t\"ALLREAD\" : \"Tout lu\"," +
            "\t\"LOADING\" : \"Chargement...\"," +
            "\t\"PROMPT_GO_TO_NORVINEX\" : \"Ceci vous enverra vers vendor.example. Continuer?\"," +
            "\t\"SPONSORED\" : \"Sponsorisé\"" +
            "}";    

    private static af_lang instance       = null;

    private af_lang(Context ctx) {
        context = ctx;
        isoLang = Locale.getDefault().getLanguage().toLowerCase();
        isoCountry = Locale.getDefault().getCountry().toLowerCase();
        LA_CO = isoLang + "-" + isoCountry;
    }

    /**
     * Unlike init, this never reads the cached file or downloads one, so lookups use only the
     * built-in table unless init has run.
     */
    static public af_lang getInstance(Context ctx) {
        if (instance == null) {
            instance = new af_lang(ctx);
            instance.buildAssetDict();
        }
        return instance;
    }

    /**
     * A download started here only writes the file, so its contents are used only when a later
     * init reads the file again.
     */
    static public void init(Context ctx) {
        if (instance == null) {
            instance = new af_lang(ctx);
            instance.buildAssetDict();
        }

        if (!instance.buildRemoteDict())
            instance.new DictionaryDownloadTask().execute((Void) null);
    }

    private void buildAssetDict (){
        try {
            // Only French has its own built-in table; every other language uses English.
            if (isoLang.equalsIgnoreCase("fr"))
                default_lang = new JSONObject(default_lang_string_fr);
            else 
                default_lang = new JSONObject(default_lang_string_en);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }
    
    /**
     * Reads files/af_lang_<LA_CO>.json. Returns false when the files directory is missing, the
     * file is absent, or it does not yield a dictionary, and init then downloads it.
     */
    private boolean buildRemoteDict() {
        boolean success = false;
        File fDir = context.getFilesDir();
        if (fDir != null) {
            try {
                File f = new File(fDir.getAbsolutePath() + "/af_lang_" + LA_CO + ".json");
                if (f.exists()) {
                    FileInputStream in = new FileInputStream(f);
                    lang = buildDict(in);
                    if (lang != null) {
                        success = true;
                    }
                }
            } catch (FileNotFoundException e) {
                Log.e(TAG, e.getMessage());
            } catch (SecurityException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return success;
    }

    /**
     * Reads the whole stream as UTF-8 in 1024-character chunks and parses it. Returns the object
     * under the first key the iterator gives, so the strings must sit one level inside the
     * top-level object. An empty object, a read error or a parse error gives null.
     */
    private JSONObject buildDict(InputStream in) {
        try {
            InputStreamReader inR = new InputStreamReader(in, "UTF-8");
            BufferedReader buf = new BufferedReader(inR);
            String jsonString = "";
            char[] chunk = new char[1024];
            int size = 0;
            // read returns -1 at end of stream, which ends the loop.
            while ((size = buf.read(chunk)) > 0) {
                jsonString += String.copyValueOf(chunk, 0, size);
            }
            buf.close();
            inR.close();
            JSONObject dict = new JSONObject(jsonString);
            JSONObject langDict = null;
            Iterator<String> keys = dict.keys();
            if (keys.hasNext()) {
                langDict = dict.getJSONObject(keys.next());
            }
            return langDict;
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            return null;
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
    }
    
    /**
     * Writes the raw response over the cache file; a null or empty response leaves any existing
     * file as it is.
     */
    class DictionaryDownloadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            File fDir = context.getFilesDir();
            if (fDir != null) {
                String jsonString = af_Network.getRequest(DICT_URL + "&lang=" + LA_CO);
                if (jsonString != null && !jsonString.equals("")) {
                    File f = new File(fDir.getAbsolutePath() + "/af_lang_" + LA_CO + ".json");
                    try {
                        FileWriter writer = new FileWriter(f);
                        writer.write(jsonString);
                        writer.flush();
                        writer.close();
                    } catch (IOException e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            }
            return null;
        }
    }

    /**
     * Downloads again only when the given code equals this instance's language; the new file is
     * used only after a later init reads it.
     */
    public void forceUpdate(String isoLang) {
        if (this.isoLang.equals(isoLang))
            instance.new DictionaryDownloadTask().execute((Void) null);
    }

    /**
     * Lookup order is the downloaded dictionary, then the built-in table, then the empty string
     * optString returns when neither has the key.
     */
    public String getLocalizedString(String key) {
        if (this.default_lang == null) {
            buildAssetDict();
        }
        if (this.lang == null) {
            return this.default_lang.optString(key);
        }
        return this.lang.optString(key, this.default_lang.optString(key));
    }

}
