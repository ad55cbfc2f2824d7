/*
 * Tracks, for the logged-in user, whether category data has been updated, caching the stored
 * entity in one shared instance. Reads load it lazily from the database by user id, while updates
 * create it if it is absent, set the flag and save it. Clearing resets the flag, drops the cache
 * and empties the stored category tree.
 */
package com.hyphenate.kefusdk.manager.main;

import com.hyphenate.kefusdk.entity.UserCustomInfoEntity;
import com.hyphenate.kefusdk.chat.HDClient;
import com.hyphenate.kefusdk.db.HDDBManager;
import com.hyphenate.kefusdk.entity.user.HDUser;
import com.hyphenate.kefusdk.utils.HDLog;

@SuppressWarnings("ALL")
public class UserCustomInfoManager {
    private static UserCustomInfoManager instance = new UserCustomInfoManager();

    public static UserCustomInfoManager getInstance(){
        return instance;
    }

    private UserCustomInfoEntity userInfo;

    /**
     * Returns null and leaves the cache empty when no user is logged in, the id is null or the
     * lookup throws, so the next call tries the database again.
     */
    private UserCustomInfoEntity getUserInfo(){
        if(userInfo == null){
            HDUser loginUser = HDClient.getInstance().getCurrentUser();
            if(loginUser == null){
                return null;
            }
            String userId = loginUser.getUserId();
            if(userId == null){
                return null;
            }

            try{
                userInfo = HDDBManager.getInstance().getUserInfo(userId);
            }catch (Exception e){
                return null;
            }
        }

        return userInfo;
    }

    private void saveUserInfo(UserCustomInfoEntity entty) {
        HDDBManager.getInstance().saveUserInfo(userInfo);
    }

    public void updateCategoryIsUpdate(boolean isUpdate){
        if(getUserInfo() == null){
            HDUser loginUser = HDClient.getInstance().getCurrentUser();
            if(loginUser == null){
                return;
            }
            // Without a stored entity the flag would have nowhere to live, so one is built keyed
            // by the current user's id.
            userInfo = new UserCustomInfoEntity();
            userInfo.id = loginUser.getUserId();
        }

        userInfo.categoryIsUpdated = isUpdate;
        saveUserInfo(userInfo);
    }

    public boolean getCategoryIsUpdated(){
        UserCustomInfoEntity entty = getUserInfo();
        if(entty != null){
            return entty.categoryIsUpdated;
        }
        return false;
    }

    public void clear() {
        updateCategoryIsUpdate(false);
        // The flag is saved before the cache is dropped, so a later read reloads the entity from
        // the database.
        userInfo = null;

        try{
            HDDBManager.getInstance().clearCategoryTree();
        }catch (Exception e){
            HDLog.e("clear", "clearSessionCategory");
        }
    }
}
