/*
 * Flattens the phrase tree from a reply's "entities" into one depth-first list, each parent before
 * its children, setting hasChildren on the way; a malformed reply gives an empty list.
 */
package com.hyphenate.kefusdk.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.hyphenate.kefusdk.entity.HDPhrase;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the phrase tree, {"entities":[HDPhrase with its children]}, into one row per phrase.
 */
public class PhraseUtils {
    private static final PhraseUtils instance = new PhraseUtils();

    public static PhraseUtils getInstance() {
        return instance;
    }

    public List<HDPhrase> getAllEntities(String json) {
        List<HDPhrase> list = new ArrayList<>();
        try {
            // Gson reads the whole array at once, so one bad phrase leaves the list empty rather
            // than partial.
            String entities = new JSONObject(json).getJSONArray("entities").toString();
            addAll(Arrays.asList(new Gson().fromJson(entities, HDPhrase[].class)), list);
        } catch (JSONException | JsonParseException e) {
            HDLog.e("PhraseUtils", "getAllEntities:" + e.getMessage());
        }
        return list;
    }

    /**
     * E.g. A with children B and C, followed by D, gives A, B, C, D.
     */
    private void addAll(List<HDPhrase> phrases, List<HDPhrase> list) {
        for (HDPhrase phrase : phrases) {
            phrase.hasChildren = phrase.children != null && !phrase.children.isEmpty();
            list.add(phrase);
            if (phrase.hasChildren) {
                addAll(phrase.children, list);
            }
        }
    }
}
