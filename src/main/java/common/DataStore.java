/*
 * Fetches the settings JSON from Global.baseUrl plus "settings", copies its ad_units array into a
 * list of name and unit id pairs, and hands the whole object to AdConfig. getAdUnit finds nothing
 * until loadSettings has succeeded, and returns null for any name not listed.
 */
package common;

import com.zenriria.tigerphotodp.Global;
import com.zenriria.tigerphotodp.util.AdConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Loads the app's settings from the server and keeps their ad units.
 */
public class DataStore {

    ArrayList<AdUnitConfig> adUnits = new ArrayList<AdUnitConfig>();

    // Blocks on the network: call it off the main thread.
    public AdConfig loadSettings() throws IOException, JSONException {
        InputStream input = new URL(Global.baseUrl + "settings").openStream();
        JSONObject json;
        try {
            // The \A delimiter makes next() return the whole stream as one token.
            json = new JSONObject(new Scanner(input, "UTF-8").useDelimiter("\\A").next());
        } finally {
            input.close();
        }
        ArrayList<AdUnitConfig> units = new ArrayList<AdUnitConfig>();
        JSONArray list = json.optJSONArray("ad_units");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject unit = list.getJSONObject(i);
            // getString throws JSONException when an entry lacks name or unit_id; the old list
            // then stays, because adUnits is only replaced after every entry is read.
            units.add(new AdUnitConfig(unit.getString("name"), unit.getString("unit_id")));
        }
        adUnits = units;
        return new AdConfig(json);
    }

    public AdUnitConfig getAdUnit(String name) {
        for (AdUnitConfig unit : adUnits) {
            if (unit.getName().equals(name))
                return unit;
        }
        return null;
    }
}
