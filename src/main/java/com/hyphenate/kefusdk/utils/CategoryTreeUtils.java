/*
 * Turns the category-tree JSON into one flat list, filling in each node's parent id, root name and
 * child flag along the way, and stores such a list together with the user's up-to-date flag.
 * getAllEntities parses and flattens; saveCategoryTree is the step that writes.
 */
package com.hyphenate.kefusdk.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.hyphenate.kefusdk.db.HDDBManager;
import com.hyphenate.kefusdk.entity.HDCategorySummary;
import com.hyphenate.kefusdk.manager.main.UserCustomInfoManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the session category tree, {"entities":[HDCategorySummary with its subCategorys]}, into
 * one row per category, each knowing its parent and the name of its root.
 */
public class CategoryTreeUtils {
    private static final CategoryTreeUtils instance = new CategoryTreeUtils();

    public static CategoryTreeUtils getInstance() {
        return instance;
    }

    public List<HDCategorySummary> getAllEntities(String json) {
        List<HDCategorySummary> list = new ArrayList<>();
        try {
            String entities = new JSONObject(json).getJSONArray("entities").toString();
            // A root keeps the parentId it came with and takes its own name as rootName.
            for (HDCategorySummary root : new Gson().fromJson(entities, HDCategorySummary[].class)) {
                addAll(Arrays.asList(root), root.parentId, root.name, list);
            }
        } catch (JSONException | JsonParseException e) {
            HDLog.e("CategoryTreeUtils", "getAllEntities:" + e.getMessage());
        }
        return list;
    }

    /**
     * Depth-first, parent before children: root A (id 1) with child B (id 2) holding C gives A, B,
     * C, with B.parentId 1, C.parentId 2 and rootName A for all three.
     */
    private void addAll(List<HDCategorySummary> categories, long parentId, String rootName, List<HDCategorySummary> list) {
        for (HDCategorySummary category : categories) {
            category.parentId = parentId;
            category.rootName = rootName;
            category.hasChildren = category.subCategorys != null && !category.subCategorys.isEmpty();
            list.add(category);
            if (category.hasChildren) {
                addAll(category.subCategorys, category.id, rootName, list);
            }
        }
    }

    /**
     * Stores the tree and marks it as up to date for the current user.
     */
    public void saveCategoryTree(List<HDCategorySummary> list) {
        HDDBManager.getInstance().saveCategoryTree(list);
        UserCustomInfoManager.getInstance().updateCategoryIsUpdate(true);
    }
}
