/*
 * Stores chat user profiles in a greenDAO user table and converts them to and from CTChatUserInfo
 * through one lazily created shared instance. insertionRecordForUserInfo flattens a model into a
 * UserInfo entity, lower-casing the user id and unpacking type, home and extend from the model's
 * extend JSON. insertUserInfoWithEntity upserts that entity keyed by the id. userForID and
 * recordForUser look users up by lower-cased id and rebuild the model with userInfoWithEntity,
 * which packs the three fields back into extend JSON. Database exceptions are printed and
 * swallowed.
 */
package ctrip.android.imlib.framework.chatdb.store;

import android.text.TextUtils;

import ctrip.android.imlib.chatenum.GenderType;
import ctrip.android.imlib.framework.chatdb.dao.UserInfoDao;
import ctrip.android.imlib.framework.chatdb.entity.UserInfo;
import ctrip.android.imlib.model.CTChatUserInfo;

import java.util.List;

import org.json.JSONObject;

public class CTChatUserInfoDbStore extends CTChatDbStoreTool {
    private static CTChatUserInfoDbStore userInfoDbStore = null;
    /**
     * Double-checked locking: the second null check under the class lock keeps a racing first call
     * from building two instances.
     */
    public static CTChatUserInfoDbStore instance(){
        if (userInfoDbStore == null){
            synchronized (CTChatUserInfoDbStore.class){
                if (userInfoDbStore == null){
                    userInfoDbStore = new CTChatUserInfoDbStore();
                }
            }
        }

        return userInfoDbStore;
    }
    //创建一条用户实体
    private UserInfo insertionRecordForUserInfo(CTChatUserInfo userInfo){
        UserInfo userInfoEntity = null;
        if(TextUtils.isEmpty(userInfo.getUserID())){

        }else{
            userInfoEntity = new UserInfo();
            // Ids are stored lower-cased and every lookup lower-cases its argument, so "Alice01"
            // and "alice01" resolve to the same row.
            userInfoEntity.setUserID(userInfo.getUserID().toLowerCase());
            userInfoEntity.setAge(userInfo.getAge());
            userInfoEntity.setAvatar(userInfo.getPortraitUrl());
            // BizID is always written as 0, whatever the model holds.
            userInfoEntity.setBizID(0);
            userInfoEntity.setBizType(userInfo.getBizType());
            // A null gender is stored as 0, which userInfoWithEntity reads back as MALE.
            userInfoEntity.setGender(userInfo.getGender() != null ? userInfo.getGender().getValue() : 0);
            userInfoEntity.setLcoation(userInfo.getLocation());
            userInfoEntity.setNickName(userInfo.getNick());

            if (!TextUtils.isEmpty(userInfo.getExtend())){
                try {
                    JSONObject extendObj = new JSONObject(userInfo.getExtend());
                    // extend must be a JSON object string. For example,
                    // {"type":2,"home":"x","extend":"y"} sets user type 2, home "x" and entity
                    // extend "y". Empty home or extend values are skipped. A non-JSON string
                    // leaves all three unset, but the rest of the entity is still stored.
                    if (extendObj.has("type"))  userInfoEntity.setUserType(extendObj.optInt("type",0));
                    if(extendObj.has("home") && !TextUtils.isEmpty(extendObj.optString("home","")))     userInfoEntity.setHome(extendObj.optString("home",""));
                    if(extendObj.has("extend") && !TextUtils.isEmpty(extendObj.optString("extend","")))     userInfoEntity.setExtend(extendObj.optString("extend",""));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return userInfoEntity;
    }
    //将用户实体插入到用户数据库中
    private void insertUserInfoWithEntity(UserInfo userInfo){
        if(userInfo == null){

        }else {
            try {
                UserInfoDao userInfoDao = getOpenReadableDb().getUserInfoDao();

                // Matches an existing row by lower-cased id; when one is found, its primary key is
                // copied so update() overwrites that row instead of inserting a duplicate.
                UserInfo userInfoExist = userInfoDao.queryBuilder()
                        .where(UserInfoDao.Properties.UserID.eq(userInfo.getUserID().toLowerCase())).unique();
                userInfoDao = getOpenWritableDb().getUserInfoDao();
                if (userInfoExist != null){
                    userInfo.setId(userInfoExist.getId());
                    userInfoDao.update(userInfo);
                }else{
                    userInfoDao.insert(userInfo);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    //插入一批用户
    public void insertUserInfos(List<CTChatUserInfo> userInfoArray){
        if(userInfoArray == null || userInfoArray.size() == 0){
        }else{
            int count = userInfoArray.size();
            // Each user is converted and upserted independently, with no surrounding transaction.
            for (int i = 0;i<count;i++){
                CTChatUserInfo userInfo = userInfoArray.get(i);
                UserInfo userInfoEntity = insertionRecordForUserInfo(userInfo);
                insertUserInfoWithEntity(userInfoEntity);
            }

        }
    }
    //插入一条用户数据库实体
    public boolean insertUserInfo(CTChatUserInfo userInfo){
        // isOK only reports that the id was non-empty and a write was attempted. A database error
        // inside insertUserInfoWithEntity is swallowed, so true can come back after a failed
        // write.
        boolean isOK = false;
        if(TextUtils.isEmpty(userInfo.getUserID())){

        }else{
            isOK = true;
            UserInfo userInfoEntity = insertionRecordForUserInfo(userInfo);
            insertUserInfoWithEntity(userInfoEntity);
        }
        return isOK;
    }
    //是否包含该用户
    public boolean containUser(String userName){
        // True when userForID finds a row; the name is matched case-insensitively through
        // lower-casing.
        return userForID(userName) != null ? true : false;
    }
    //根据用户信息查询数据库中的用户
    public CTChatUserInfo recordForUser(CTChatUserInfo userInfo){
        CTChatUserInfo userInfoOut = null;
        // A null model or empty id returns null without querying.
        if(userInfo == null || TextUtils.isEmpty(userInfo.getUserID())){

        }else {
            try {
                UserInfoDao userInfoDao = getOpenReadableDb().getUserInfoDao();
                UserInfo userInfoEntity = userInfoDao.queryBuilder()
                        .where(UserInfoDao.Properties.UserID.eq(userInfo.getUserID().toLowerCase())).unique();
                if (userInfoEntity != null){
                    userInfoOut = userInfoWithEntity(userInfoEntity);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return userInfoOut;
    }
    //利用userid获取用户实体
    public CTChatUserInfo userForID(String userID){
        CTChatUserInfo userInfoOut = null;
        if(TextUtils.isEmpty(userID)){

        }
        else {
            try {
                UserInfoDao userInfoDao = getOpenReadableDb().getUserInfoDao();
                UserInfo userInfoEntity = userInfoDao.queryBuilder()
                        .where(UserInfoDao.Properties.UserID.eq(userID.toLowerCase())).unique();
                if (userInfoEntity != null){
                    userInfoOut = userInfoWithEntity(userInfoEntity);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return userInfoOut;
    }
    //用户实体转化为用户本体
    private CTChatUserInfo userInfoWithEntity(UserInfo userInfoEntity){
        CTChatUserInfo userInfo = null;
        if(userInfoEntity == null ){

        }else {
            userInfo = new CTChatUserInfo();
            userInfo.setUserID(userInfoEntity.getUserID());
            userInfo.setAge(userInfoEntity.getAge());
            userInfo.setPortraitUrl(userInfoEntity.getAvatar());
            userInfo.setBizType(userInfoEntity.getBizType());
            // Any stored gender other than 0 reads back as FEMALE; for example, stored values 1
            // and 2 both give FEMALE.
            userInfo.setGender(userInfoEntity.getGender() == 0 ? GenderType.MALE : GenderType.FEMALE);
            userInfo.setLocation(userInfoEntity.getLcoation());
            userInfo.setNick(userInfoEntity.getNickName());
            try {
                // Rebuilds extend as a JSON object with keys type, home and extend. org.json's put
                // drops a key whose value is null, so a null home or extend is left out. Any JSON
                // error leaves the model's extend unset.
                JSONObject extendObj = new JSONObject();
                extendObj.put("type", userInfoEntity.getUserType());
                extendObj.put("home",userInfoEntity.getHome());
                extendObj.put("extend",userInfoEntity.getExtend());
                userInfo.setExtend(extendObj.toString());
            }catch (Exception e){}
        }

        return userInfo;
    }
}
