/*
 * Keeps the current tenant's custom emoji packages and icons in memory, refreshes them from the
 * help desk server, downloads their image files and saves the JSON to the local database. A
 * refresh runs reflesh, getAllEmojiiconPackages, getAllEmojiiconFiles, getEmojiconsFromJson,
 * prepareDownloadAllIcons and downloadNextIcons, each step started from the previous step's
 * network callback. When a request fails, it falls back to the JSON last saved in the database.
 * The refleshing flag, the saved and new JSON strings, iconList, packageList and downloadQueue are
 * shared across these callbacks. Registered delegates are told when icons or packages change, and
 * callers read results through getEmojiPackagesList, getEmojiconList and getEmojicon.
 */
package com.hyphenate.kefusdk.chat;

import android.text.TextUtils;
import android.util.Log;

import com.hyphenate.kefusdk.HDDataCallBack;
import com.hyphenate.kefusdk.db.HDDBManager;
import com.hyphenate.kefusdk.entity.CustomEmojIconEntity;
import com.hyphenate.kefusdk.utils.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmojiconManager {

    /**
     * Callback that notifyDelegateEmojiconChanged invokes on every registered delegate when the
     * icon set or the package list changes.
     */
    public interface EmojiconManagerDelegate {
        void onEmojiconChanged();
    }

    /**
     * One package as parsed from an entry of the packages JSON; fileNum bounds the orderSQ
     * positions getEmojiconList looks for, and orderSQ sets the package order in
     * reSortPackageList.
     */
    public static class EmojiconPackage {
        public int id = -1;
        public String packageName = "";
        public int fileNum = 0;
        public int orderSQ = -1;
        public String creatorId = "";
    }
    /**
     * Remote address and local file path of one image; both start empty, and getEmojiconList
     * copies only the non-empty ones.
     */
    public static class Url {
        public String remoteUrl = "";
        public String localUrl = "";
    }
    /**
     * One icon parsed from the icons JSON; packageId links it to an EmojiconPackage id, and
     * orderSQ gives its position within that package, counted from 1.
     */
    public static class EmojiconEntity {
        public int id = -1;
        public int packageId = -1;
        public String fileName = "";
        public int orderSQ = -1;
        public Url origin = new Url();
        public Url thumbnail = new Url();
    }

    public static final String TAG = "EmojiconManager";
    private static EmojiconManager instance = null;
    private List<EmojiconEntity> iconList = new ArrayList<EmojiconEntity>();
    private List<EmojiconPackage> packageList = new ArrayList<EmojiconPackage>();
    /**
     * JSON read from the database at the start of a refresh; it is the fallback when a request
     * fails and the baseline that prepareDownloadAllIcons compares the new JSON against.
     */
    private String packagesJson;
    private String iconsJson;

    /**
     * Set only when a value parses completely; this is what gets written to the database when a
     * refresh ends.
     */
    private String packagesJsonNew;
    private String iconsJsonNew;

    /**
     * Origin and thumbnail Url pairs waiting to be downloaded, taken one at a time by
     * downloadNextIcons.
     */
    private Queue<Url> downloadQueue = new LinkedList<Url>();
    /**
     * Volatile, so a clear made on a callback thread is seen by the next reflesh call on another
     * thread.
     */
    private volatile boolean refleshing = false;
    /**
     * Synchronized wrapper; iterating it still needs the manual lock that
     * notifyDelegateEmojiconChanged takes.
     */
    private final List<EmojiconManagerDelegate> delegates = Collections.synchronizedList(new ArrayList<>());

    /**
     * Creates the single instance on first use; the second null check inside the class lock stops
     * two threads that both saw null from each creating one.
     */
    public static EmojiconManager getInstance() {
        if(instance == null) {
            synchronized (EmojiconManager.class) {
                if(instance == null) {
                    instance = new EmojiconManager();
                }
            }
        }
        return instance;
    }

    /**
     * Scans iconList once for each position from 1 to fileNum, so the result follows orderSQ. For
     * example, fileNum 3 looks for orderSQ 1, then 2, then 3; an icon with orderSQ 0 or above
     * fileNum is left out, and two icons sharing a position both appear.
     */
    public ArrayList<CustomEmojIconEntity> getEmojiconList(EmojiconPackage aPackage) {
        ArrayList<CustomEmojIconEntity> emojiconArrayList = new ArrayList<CustomEmojIconEntity>();
        for(int i = 1; i<= aPackage.fileNum; i++) {
            for(EmojiconEntity iconEntity : iconList) {
                if(iconEntity.packageId == aPackage.id && iconEntity.orderSQ == i) {
                    CustomEmojIconEntity entity = new CustomEmojIconEntity();
                    if(!TextUtils.isEmpty(iconEntity.origin.localUrl)) {
                        entity.setBigIconPath(iconEntity.origin.localUrl);
                    }
                    if(!TextUtils.isEmpty(iconEntity.thumbnail.localUrl)) {
                        entity.setIconPath(iconEntity.thumbnail.localUrl);
                    }
                    if(!TextUtils.isEmpty(iconEntity.origin.remoteUrl)) {
                        entity.setBigIconRemotePath(iconEntity.origin.remoteUrl);
                    }
                    if(!TextUtils.isEmpty(iconEntity.thumbnail.remoteUrl)) {
                        entity.setIconRemotePath(iconEntity.thumbnail.remoteUrl);
                    }
                    emojiconArrayList.add(entity);
                }
            }
        }
        return emojiconArrayList;
    }
    /**
     * Sorts by orderSQ before returning, and returns the field itself rather than a copy.
     */
    public List<EmojiconPackage> getEmojiPackagesList() {
        reSortPackageList();
        return packageList;
    }
    /**
     * Only one refresh runs at a time. The flag is set here and cleared when saving to the
     * database finishes, or when neither the server nor the saved JSON gives packages or icons.
     */
    public void reflesh() {
        synchronized (this) {
            if(refleshing) {
                return;
            }
            // With no logged-in user the previously loaded JSON stays and still serves as the
            // fallback.
            if(HDClient.getInstance().getCurrentUser() != null) {
                Long tenantId = HDClient.getInstance().getCurrentUser().getTenantId();
                iconsJson = HDDBManager.getInstance().getEmojiconInfoIconsJson(tenantId);
                packagesJson = HDDBManager.getInstance().getEmojiconInfoPackagesJson(tenantId);
            }
            refleshing = true;
        }
        // Runs outside the lock so the network call does not hold the monitor; the flag already
        // turns away a second caller.
        getAllEmojiiconPackages();
    }
    /**
     * The saved JSON strings and the refleshing flag are left unchanged.
     */
    public void clear() {
        iconList.clear();
        packageList.clear();
        notifyDelegateEmojiconChanged();
    }


    //get list from server
    private void getAllEmojiiconPackages() {

        // -1 is sent as the tenant id when no user is logged in.
        long tenantId = -1;
        if(HDClient.getInstance().getCurrentUser() != null) {
            tenantId = HDClient.getInstance().getCurrentUser().getTenantId();
        }
        HelpDeskManager.getInstance().getEmojPackages(tenantId, new HDDataCallBack<String>() {

            @Override
            public void onSuccess(String value) {
                // An empty success body leaves the package list as it was and ends the refresh.
                if(!TextUtils.isEmpty(value)) {
                    getPackagesFromJson(value);
                    getAllEmojiiconFiles();
                } else {
                    refleshing = false;
                }

            }

            @Override
            public void onError(int error, String errorMsg) {
                // With no saved packages JSON the refresh ends here as well.
                if(!TextUtils.isEmpty(packagesJson)) {
                    getPackagesFromJson(packagesJson);
                    getAllEmojiiconFiles();
                } else {
                    refleshing = false;
                }

            }
        });

    }
    /**
     * Clears packageList first, so an empty or malformed value leaves it empty. If parsing fails
     * partway, the packages read before the error stay in the list and packagesJsonNew keeps its
     * earlier value.
     */
    private void getPackagesFromJson(String value) {
        packageList.clear();
        EmojiconPackage aPackage = null;
        if(TextUtils.isEmpty(value)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(value);
            JSONArray packagesEntities = object.getJSONArray("entities");
            if (packagesEntities != null) {
                for (int i = 0; i < packagesEntities.length(); i++) {
                    aPackage = new EmojiconPackage();
                    JSONObject packageEntity = packagesEntities.getJSONObject(i);
                    aPackage.id = packageEntity.getInt("id");
                    aPackage.packageName = packageEntity.getString("packageName");
                    aPackage.fileNum = packageEntity.getInt("fileNum");
                    aPackage.orderSQ = packageEntity.getInt("orderSQ");
                    aPackage.creatorId = packageEntity.getString("creatorId");
                    packageList.add(aPackage);
                }
                packagesJsonNew = value;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Same tenant id rule as the packages request: -1 when no user is logged in.
     */
    private void getAllEmojiiconFiles() {
        long tenantId;
        if(HDClient.getInstance().getCurrentUser() != null) {
            tenantId = HDClient.getInstance().getCurrentUser().getTenantId();
        } else {
            tenantId = -1;
        }
        HelpDeskManager.getInstance().getEmojFiles(tenantId, new HDDataCallBack<String>() {

            @Override
            public void onSuccess(String value) {
                // False means the icons JSON did not parse. The retry then asks the files
                // endpoint again, and the saved icons JSON is parsed if that request fails or its
                // reply does not parse either; when the saved JSON does not parse, the refresh ends.
                if(!getEmojiconsFromJson(value)) {
                    HelpDeskManager.getInstance().getEmojFiles(tenantId, new HDDataCallBack<String>() {

                        @Override
                        public void onSuccess(String value) {
                            if(!getEmojiconsFromJson(value) && !getEmojiconsFromJson(iconsJson)) {
                                refleshing = false;
                            }
                        }

                        @Override
                        public void onError(int error, String errorMsg) {
                            if(!getEmojiconsFromJson(iconsJson)) {
                                refleshing = false;
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(int error, String errorMsg) {
                // After a failed first request, iconList is emptied and the endpoint is asked once
                // more; the saved icons JSON is tried next, and the refresh ends if that does not
                // parse either.
                iconList.clear();
                HelpDeskManager.getInstance().getEmojFiles(tenantId, new HDDataCallBack<String>() {

                    @Override
                    public void onSuccess(String value) {
                        if(!getEmojiconsFromJson(value) && !getEmojiconsFromJson(iconsJson)) {
                            refleshing = false;
                        }
                    }

                    @Override
                    public void onError(int error, String errorMsg) {
                        if(!getEmojiconsFromJson(iconsJson)) {
                            refleshing = false;
                        }
                    }
                });
            }

        });
    }
    /**
     * Returns false for a null value or a JSONException, and true otherwise. A successful parse
     * goes on to start the download step.
     */
    private boolean getEmojiconsFromJson(String value) {
        // Cleared before parsing, so a failed parse leaves iconList empty or holding only the
        // entries read before the error.
        iconList.clear();
        if(value == null) {
            return false;
        }
        try {
            JSONObject object = new JSONObject(value);
            JSONArray packagesEntities = object.getJSONArray("entities");
            if(packagesEntities != null) {
                for(int i = 0; i<packagesEntities.length(); i++) {
                    EmojiconEntity emojiconEntity = new EmojiconEntity();
                    JSONObject packageEntity = packagesEntities.getJSONObject(i);
                    emojiconEntity.id = packageEntity.getInt("id");
                    emojiconEntity.packageId = packageEntity.getInt("packageId");
                    emojiconEntity.fileName = packageEntity.getString("fileName");
                    emojiconEntity.orderSQ = packageEntity.getInt("orderSQ");
                    emojiconEntity.origin.remoteUrl = packageEntity.getString("originUrl");
                    // A server-relative path beginning with /v1/Tenant/ gets the server address
                    // put in front, giving a full URL.
                    if(emojiconEntity.origin.remoteUrl.startsWith("/v1/Tenant/")) {
                        emojiconEntity.origin.remoteUrl = HDClient.getInstance().getKefuServerAddress()+emojiconEntity.origin.remoteUrl;
                    }
                    // The local name joins packageId and fileName in the image directory, so icons
                    // with the same file name in different packages get different files.
                    emojiconEntity.origin.localUrl = new File(PathUtil.getInstance().getImagePath(),
                            "origin_"+emojiconEntity.packageId + "_" + emojiconEntity.fileName).getPath();
                    emojiconEntity.thumbnail.remoteUrl = packageEntity.getString("thumbnailUrl");
                    if(emojiconEntity.thumbnail.remoteUrl.startsWith("/v1/Tenant/")) {
                        emojiconEntity.thumbnail.remoteUrl = HDClient.getInstance().getKefuServerAddress()+emojiconEntity.thumbnail.remoteUrl;
                    }
                    // The thumbnail is named from packageId and the icon id with a .jpg suffix,
                    // not from fileName.
                    emojiconEntity.thumbnail.localUrl = new File(PathUtil.getInstance().getImagePath(),
                            "thumbnail_"+"_"+emojiconEntity.packageId + "_" + emojiconEntity.id +".jpg").getPath();

                    iconList.add(emojiconEntity);
                }
                // Recorded only after every entry has parsed; the download step then compares it
                // with the saved iconsJson.
                iconsJsonNew = value;
                prepareDownloadAllIcons();
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Packages are ordered by orderSQ starting at 1; packages with the same orderSQ keep their
     * order, and an orderSQ below 1 counts as 1. The loop ends once every package has been placed.
     */
    private void reSortPackageList() {
        // Example: orderSQ values 2, 1, 2 give a pass for i = 1 that adds the second package, then
        // a pass for i = 2 that adds the first and third, so the order becomes second, first,
        // third.
        int i = 1;

        List<EmojiconPackage> tempList = new ArrayList<EmojiconPackage>();
        while (tempList.size() < packageList.size()) {
            for(EmojiconPackage temp : packageList) {
                if(Math.max(temp.orderSQ, 1) == i) {
                    tempList.add(temp);
                }
            }
            i++;
        }
        packageList = tempList;
    }
    /**
     * Expands the path with the same prefix rule used while parsing, then returns the first icon
     * whose origin URL contains it. With no match it returns a new entity that carries only that
     * URL, so the result is null only for empty input.
     */
    public EmojiconEntity getEmojicon(String splitUrl) {
        if(TextUtils.isEmpty(splitUrl)) {
            return null;
        }
        if(splitUrl.startsWith("/v1/Tenant/")) {
            splitUrl = HDClient.getInstance().getKefuServerAddress()+splitUrl;
        }

        for(EmojiconEntity item : iconList) {
            if(item.origin.remoteUrl.contains(splitUrl)) {
                return item;
            }
        }
        EmojiconEntity emojiconEntity = new EmojiconEntity();
        emojiconEntity.origin.remoteUrl = splitUrl;
        return emojiconEntity;
    }

    //download icons after get list from server
    private void prepareDownloadAllIcons() {
        // If the icons JSON is unchanged or nothing parsed, there is no download. Delegates hear
        // only about a changed package list, the JSON is saved and the refresh ends.
        if(iconsJsonNew == null || iconsJsonNew.equals(iconsJson)) {

            if (packagesJsonNew != null && !packagesJsonNew.equals(packagesJson)) {
                // Emoji Changed.
                notifyDelegateEmojiconChanged();
            }

            synchronized (this) {
                if(HDClient.getInstance().getCurrentUser() != null) {
                    Long tenantId = HDClient.getInstance().getCurrentUser().getTenantId();
                    // Delete and then add replaces whatever emoji info was saved for the tenant.
                    HDDBManager.getInstance().deleteEmojiconInfo(tenantId);
                    HDDBManager.getInstance().addEmojiconInfo(tenantId, iconsJsonNew, packagesJsonNew);
                }
                refleshing = false;
            }


            return;
        }

        // Each icon queues its origin and then its thumbnail, so n icons give 2n downloads, run
        // one after another.
        downloadQueue.clear();
        if(iconList.size() != 0) {
            for(EmojiconEntity entity : iconList) {
                downloadQueue.add(entity.origin);
                downloadQueue.add(entity.thumbnail);
            }
            // Emoji Changed.
            notifyDelegateEmojiconChanged();
        }
        // With an empty iconList the queue is empty, and this call goes straight to saving and
        // ending the refresh.
        downloadNextIcons();
    }
    private void downloadNextIcons() {
        // An empty queue ends the refresh: the new JSON is saved for the current tenant and the
        // flag is cleared under the same lock that reflesh uses.
        if(downloadQueue.size() == 0) {
            synchronized (this) {
                if(HDClient.getInstance().getCurrentUser() != null) {
                    Long tenantId = HDClient.getInstance().getCurrentUser().getTenantId();
                    HDDBManager.getInstance().deleteEmojiconInfo(tenantId);
                    HDDBManager.getInstance().addEmojiconInfo(tenantId, iconsJsonNew, packagesJsonNew);
                }
                refleshing = false;
            }
            return;
        }
        // Each download starts from the previous one's callback, so only one runs at a time, and a
        // file that fails twice is logged and skipped.
        final Url requestUrl = downloadQueue.poll();
        HelpDeskManager.getInstance().downloadFile(requestUrl.localUrl, requestUrl.remoteUrl, new HDDataCallBack<String>() {

            @Override
            public void onSuccess(String value) {
                downloadNextIcons();
            }

            @Override
            public void onError(int error, String errorMsg) {
                // retry once before moving on to the next icon
                HelpDeskManager.getInstance().downloadFile(requestUrl.localUrl, requestUrl.remoteUrl, new HDDataCallBack<String>() {

                    @Override
                    public void onSuccess(String value) {
                        downloadNextIcons();
                    }

                    @Override
                    public void onError(int error, String errorMsg) {
                        Log.e(TAG, "onError: downloadIcons Failed requestUrl = " + requestUrl.remoteUrl +" errpr = " + error+" errorMsg = "+errorMsg);
                        downloadNextIcons();
                    }
                });
            }
        });
    }

    /**
     * Delegates run on the calling thread while the list is locked, so addDelegate and
     * removeDelegate wait until every delegate has been called.
     */
    private void notifyDelegateEmojiconChanged() {

        synchronized (delegates) {
            for(EmojiconManagerDelegate item : delegates) {
                if(item != null) {
                    item.onEmojiconChanged();
                }
            }
        }

    }

    /**
     * A listener already in the list is not added again, so each delegate gets one call per
     * change.
     */
    public void addDelegate(EmojiconManagerDelegate listener) {
        if(!delegates.contains(listener)) {
            delegates.add(listener);
        }
    }

    public void removeDelegate(EmojiconManagerDelegate listener) {
        if(delegates.contains(listener)) {
            delegates.remove(listener);
        }
    }

}
