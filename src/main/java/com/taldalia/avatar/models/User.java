/*
 * Serializable model of one user profile: identity, contact details, counters, VIP fields and two
 * cached avatar bitmaps. Most getters return fields as stored, but a few derive values:
 * getNickname falls back to name, getShortBirthday drops the year, and the number getters for
 * recoNum, fsNum and vipReco parse strings. The counter helpers change points, coupons,
 * subscribings and shares in place. getClone builds a field-by-field copy through clone, and
 * getDummy returns a fixed sample user filled in through the setters.
 */
package com.taldalia.avatar.models;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.Serializable;

public class User implements Serializable {
    /**
     * A fixed value, so Java serialization does not derive a version from the class shape;
     * changing it makes User data serialized earlier fail to load.
     */
    private static final long serialVersionUID = -1L;

    /**
     * Each call builds a new User; its birthday "1980-1-1" is eight characters long, so
     * getShortBirthday returns it unchanged.
     */
    public static User getDummy() {
        User dummy = new User();
        dummy.setId("1");
        dummy.setNickname("我的昵称");
        dummy.setName("test");
        dummy.setDeviceId("test account");
        dummy.setPoints(10000);
        dummy.setCity("上海");
        dummy.setEmail("test@mail.example");
        dummy.setGender(2);
        dummy.setMobile("13000000000");
        dummy.setBirthday("1980-1-1");
        dummy.setTemporary(true);
        dummy.setPasswordIsSet(true);
        dummy.setSubscribings(92200);
        dummy.setSubscribers(102300);
        dummy.setAuthType("normal");
        dummy.setIsFollowed(false);

        return dummy;
    }

    private String id;
    private String deviceId;
    private String name;
    private String mobile;
    private String email;
    // 1为男，2为女
    private int gender;
    private String city;
    private String birthday;
    private String createTime;
    private String nickname;
    private String headImg;
    private boolean isTemporary;
    private boolean passwordIsSet;
    private int points; // 总粒子数

    private int coupons = 0; // 总点劵数

    //订阅的人数
    private int subscribings;
    //订阅我的人数
    private int subscribers;
    //创建的消息数量
    private int shares;
    //邀请好友数量
    private String recoNum;
    //用于修改用户头像的地址
    private String headImgVirtualPath;
    //是否关注
    private boolean isSubscribed;

    //此处用作缓存头像的bitmap
    private transient Bitmap   cacheImg;
    //此处用作缓存头像的bitmap
    private transient Bitmap   squareCacheImg;

    //我的颜币数
    private String fsNum;
    //指我的vip会员数
    private String vipReco;
    //我的vip名称 （yearVip),monthVip等
    private String vipType;
    //vip 折扣编码
    private String g_sn;
    //vip 年费价格
    private String price;
    //vip 是否为年费vip
    public boolean isVip() {
        // Any value other than "1" counts as VIP; a user without a vipType is not VIP.
        return vipType != null && !vipType.equals("1");
    }

    private String authType = "normal"; //认证类型，默认normal

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Falls back to name when nickname is null or empty, e.g. nickname "" with name "test" gives
     * "test"; the result is still null when both are unset.
     */
    public String getNickname() {
        return TextUtils.isEmpty(nickname) ? name : nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getPoints() {
        return points;
    }

    /**
     * Decimal text of points, e.g. 10000 gives "10000".
     */
    public String getPointsStr() {
        return points + "";
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getGender() {
        return gender;
    }

    public String getGenderStr(){
        return convertGenderToStr(gender);
    }

    /**
     * Maps 1 to "男", 2 to "女" and every other value, 0 included, to "未知". convertStrToGender maps
     * back and gives 0 for "未知", null or any other text, so 0 round-trips but 3 comes back as 0.
     */
    public static String convertGenderToStr(int gender) {
        return gender == 1 ? "男" : (gender == 2 ? "女" : "未知");
    }

    public static int convertStrToGender(String gender) {
        return "男".equals(gender) ? 1 : ("女".equals(gender) ? 2 : 0);
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getBirthday() {
        return birthday;
    }

    /**
     * Only a ten-character birthday is cut to its last five characters, e.g. "1980-01-01" gives
     * "01-01"; null, empty or other lengths come back as stored.
     */
    public String getShortBirthday() {
        if (!TextUtils.isEmpty(birthday) && birthday.length() == 10) {
            return birthday.substring(5, 10);
        } else {
            return birthday;
        }
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public boolean isTemporary() {
        return isTemporary;
    }

    public void setTemporary(boolean temporary) {
        isTemporary = temporary;
    }

    public boolean isPasswordIsSet() {
        return passwordIsSet;
    }

    public void setPasswordIsSet(boolean passwordIsSet) {
        this.passwordIsSet = passwordIsSet;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public int getSubscribings() {
        return subscribings;
    }

    public void setSubscribings(int subscribings) {
        this.subscribings = subscribings;
    }

    public int getSubscribers() {
        return subscribers;
    }

    public void setSubscribers(int subscribers) {
        this.subscribers = subscribers;
    }

    public int getShares() {
        return shares;
    }

    public void setShares(int shares) {
        this.shares = shares;
    }

    public Bitmap getCacheImg() {
        return cacheImg;
    }

    public void setCacheImg(Bitmap cacheImg) {
        this.cacheImg = cacheImg;
    }

    public String getAuthType() {
        return authType;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public Bitmap getSquareCacheImg() {
        return squareCacheImg;
    }

    public void setSquareCacheImg(Bitmap squareCacheImg) {
        this.squareCacheImg = squareCacheImg;
    }

    public void setIsFollowed(boolean isSubscribed){
        this.isSubscribed = isSubscribed;
    }
    /**
     * Autoboxes the primitive field, so the result is never null.
     */
    public Boolean getIsFollowed(){
        return this.isSubscribed;
    }

    /**
     * Builds the copy by hand instead of through super.clone, so it does not throw. deviceId,
     * createTime, coupons, headImgVirtualPath, vipReco and both cached bitmaps are not copied and
     * keep their defaults: coupons is 0 and the rest are null.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        User clone = new User();
        clone.setId(id);
        clone.setName(name);
        clone.setNickname(nickname);
        clone.setHeadImg(headImg);
        clone.setPoints(points);
        clone.setGender(gender);
        clone.setBirthday(birthday);
        clone.setMobile(mobile);
        clone.setPasswordIsSet(passwordIsSet);
        clone.setTemporary(isTemporary);
        clone.setCity(city);
        clone.setEmail(email);
        clone.setAuthType(authType);

        clone.setShares(shares);
        clone.setSubscribers(subscribers);
        clone.setSubscribings(subscribings);
        clone.setIsFollowed(isSubscribed);

        clone.setRecoNum(recoNum);
        clone.setFsNum(fsNum);
        clone.setVipType(vipType);
        clone.setG_sn(g_sn);
        clone.setPrice(price);
        return clone;
    }

    /**
     * Returns the copy made by clone; the null result from the catch branch is reached only if
     * clone throws, which the clone above does not.
     */
    public User getClone() {
        User clone = null;
        try {
            clone = (User) this.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return clone;
    }

    /**
     * Adding always increments; removing decrements only while the count is above zero, so the
     * count never drops below 0.
     */
    public void opSubscr(boolean add) {
        if(add) subscribings++;
        else if(subscribings > 0) subscribings--;
    }

    /**
     * Same rule for shares, e.g. shares 0 with add false stays 0.
     */
    public void opShare(boolean add) {
        if(add) shares++;
        else if(shares > 0) shares--;
    }

    public int getCoupons() {
        return coupons;
    }

    public void setCoupons(int coupons) {
        this.coupons = coupons;
    }

    /**
     * Subtracts only when enough points remain; with points 5 and decreasePoints 10 nothing
     * changes and no error is reported.
     */
    public void decreasePoints(int decreasePoints) {
        if (points >= decreasePoints) {
            points -= decreasePoints;
        }
    }

    /**
     * Adds value to coupons with no range check, so a negative value lowers the total.
     */
    public void increaseCoupons(int value) {
        setCoupons(getCoupons() + value);
    }

    public String getHeadImgVirtualPath() {
        return headImgVirtualPath;
    }

    public void setHeadImgVirtualPath(String headImgVirtualPath) {
        this.headImgVirtualPath = headImgVirtualPath;
    }

    public void setRecoNum(String recoNum){
        this.recoNum = recoNum;
    }
    /**
     * Null gives 0; otherwise Integer.parseInt is applied, so "12" gives 12 and non-numeric text
     * throws NumberFormatException.
     */
    public int getRecoNum(){
        return recoNum != null ? Integer.parseInt(recoNum) : 0;
    }

    public void setFsNum(String fsNum){
        this.fsNum = fsNum;
    }
    /**
     * Parsed the same way as getRecoNum: null gives 0 and any other text goes through
     * Integer.parseInt.
     */
    public int getFsNum(){
        return fsNum != null ? Integer.parseInt(fsNum) : 0;
    }

    /**
     * Null gives 0; otherwise the parsed integer.
     */
    public int getVipReco(){
        return vipReco != null ? Integer.parseInt(vipReco) : 0;
    }

    public void setVipType(String vipType){
        this.vipType = vipType;
    }
    public String getVipType(){
        return this.vipType;
    }

    public void setG_sn(String g_sn){
        this.g_sn = g_sn;
    }
    public String getG_sn(){
        return g_sn;
    }

    public void setPrice(String price){
        this.price = price;
    }
    public String getPrice(){
        return price;
    }
}
