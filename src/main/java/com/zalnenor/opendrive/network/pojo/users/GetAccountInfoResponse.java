/*
 * Gson fills this object from the account info reply, matching each field to the JSON key in its
 * @SerializedName. Every field is a boxed or String type, so keys missing from the reply read back
 * as null, and callers must check before unboxing or parsing. Many quantities, such as storage,
 * bandwidth and file size limits, are kept as Strings. Only storage used has a parsing helper,
 * getStorageUsedAsDouble, which turns bad input into 0. The setters just replace single values,
 * and nothing links one field to another.
 */
package com.zalnenor.opendrive.network.pojo.users;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetAccountInfoResponse {


    /**
     * This is Integer, not int, so getUserID returns null when the reply has no UserID, and
     * assigning that to an int throws NullPointerException.
     */
    @Expose
    @SerializedName("UserID")
    private Integer userID;
    /**
     * Kept apart from userID; nothing here compares the two or derives one from the other.
     */
    @Expose
    @SerializedName("AccessUserID")
    private Integer accessUserID;
    @Expose
    @SerializedName("UserName")
    private String userName;
    @Expose
    @SerializedName("UserFirstName")
    private String userFirstName;
    @Expose
    @SerializedName("UserLastName")
    private String userLastName;
    /**
     * The only Boolean field. Boolean.TRUE.equals(getSuspended()) treats a missing value as not
     * suspended without unboxing it.
     */
    @Expose
    @SerializedName("Suspended")
    private Boolean suspended;
    @Expose
    @SerializedName("PrivateKey")
    private String privateKey;
    /**
     * Trial, like most fields below, is kept as raw text, and no format is checked on arrival.
     */
    @Expose
    @SerializedName("Trial")
    private String trial;
    @Expose
    @SerializedName("UserSince")
    private String userSince;
    @Expose
    @SerializedName("BwResetLast")
    private String bwResetLast;
    @Expose
    @SerializedName("AccType")
    private String accType;
    /**
     * Storage and bandwidth figures are Strings, so arithmetic needs parsing first. Gson's String
     * adapter also accepts a JSON number here and keeps its text.
     */
    @Expose
    @SerializedName("MaxStorage")
    private String maxStorage;
    @Expose
    @SerializedName("StorageUsed")
    private String storageUsed;
    @Expose
    @SerializedName("BwMax")
    private String bwMax;
    @Expose
    @SerializedName("BwUsed")
    private String bwUsed;
    @Expose
    @SerializedName("FVersioning")
    private String fVersioning;
    @Expose
    @SerializedName("FVersions")
    private String fVersions;
    /**
     * dailyStat and the integer flags further down stay null when absent, unlike a primitive int,
     * which would default to 0.
     */
    @Expose
    @SerializedName("DailyStat")
    private Integer dailyStat;
    @Expose
    @SerializedName("UserLang")
    private String userLang;
    /**
     * maxFileSize is text, so comparing it with a file length means parsing it first; the caller
     * must handle null and non-numeric values.
     */
    @Expose
    @SerializedName("MaxFileSize")
    private String maxFileSize;
    @Expose
    @SerializedName("Level")
    private String level;
    @Expose
    @SerializedName("UserPlan")
    private String userPlan;
    @Expose
    @SerializedName("TimeZone")
    private String timeZone;
    @Expose
    @SerializedName("MaxAccountUsers")
    private String maxAccountUsers;
    /**
     * Flags such as IsAccountUser, AdminMode, PublicProfiles, RootFolderPermission, CanChangePwd
     * and IsPartner arrive as Integers, not Booleans, so callers must compare them against
     * numbers.
     */
    @Expose
    @SerializedName("IsAccountUser")
    private Integer isAccountUser;
    @Expose
    @SerializedName("AdminMode")
    private Integer adminMode;
    @Expose
    @SerializedName("WebLink")
    private String webLink;
    @Expose
    @SerializedName("PublicProfiles")
    private Integer publicProfiles;
    @Expose
    @SerializedName("RootFolderPermission")
    private Integer rootFolderPermission;
    @Expose
    @SerializedName("CanChangePwd")
    private Integer canChangePwd;
    @Expose
    @SerializedName("IsPartner")
    private Integer isPartner;
    @Expose
    @SerializedName("Partner")
    private String partner;
    @Expose
    @SerializedName("SupportUrl")
    private String supportUrl;
    @Expose
    @SerializedName("PartnerUsersDomain")
    private String partnerUsersDomain;

    /**
     * Dates such as dueDate, userSince and bwResetLast are held as unparsed Strings.
     */
    @Expose
    @SerializedName("DueDate")
    private String dueDate;
    @Expose
    @SerializedName("Email")
    private String email;
    @Expose
    @SerializedName("Phone")
    private String phone;
    @Expose
    @SerializedName("Avatar")
    private String avatar;
    @Expose
    @SerializedName("AvatarColor")
    private String avatarColor;
    @Expose
    @SerializedName("CompanyName")
    private String companyName;

    public Integer getUserID() {
        return userID;
    }

    public void setUserID(Integer userID) {
        this.userID = userID;
    }

    public Integer getAccessUserID() {
        return accessUserID;
    }

    public void setAccessUserID(Integer accessUserID) {
        this.accessUserID = accessUserID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserFirstName() {
        return userFirstName;
    }

    public void setUserFirstName(String userFirstName) {
        this.userFirstName = userFirstName;
    }

    public String getUserLastName() {
        return userLastName;
    }

    public void setUserLastName(String userLastName) {
        this.userLastName = userLastName;
    }

    /**
     * Returns the PrivateKey value exactly as received; this class does not transform it.
     */
    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public String getTrial() {
        return trial;
    }

    public void setTrial(String trial) {
        this.trial = trial;
    }

    public String getUserSince() {
        return userSince;
    }

    public void setUserSince(String userSince) {
        this.userSince = userSince;
    }

    public String getBwResetLast() {
        return bwResetLast;
    }

    public void setBwResetLast(String bwResetLast) {
        this.bwResetLast = bwResetLast;
    }

    public String getAccType() {
        return accType;
    }

    public void setAccType(String accType) {
        this.accType = accType;
    }

    public String getMaxStorage() {
        return maxStorage;
    }

    public void setMaxStorage(String maxStorage) {
        this.maxStorage = maxStorage;
    }

    /**
     * Returns the raw text; getStorageUsedAsDouble gives the parsed number.
     */
    public String getStorageUsed() {
        return storageUsed;
    }

    public double getStorageUsedAsDouble() {
        // Parses storageUsed on every call, and nothing is cached. For example, "1536.5" gives
        // 1536.5, and " 20 " gives 20.0 because Double.parseDouble trims spaces. null throws
        // NullPointerException and "n/a" throws NumberFormatException; both are caught and
        // returned as 0.0, so a real zero and a failed parse look the same to callers.
        try {
            return Double.parseDouble(storageUsed);
        } catch (Exception e) {
            return 0.;
        }
    }

    /**
     * A new value takes effect on the next getStorageUsedAsDouble call, since that method reads
     * the field each time.
     */
    public void setStorageUsed(String storageUsed) {
        this.storageUsed = storageUsed;
    }

    /**
     * The bandwidth limit comes back as the raw String; parse it before comparing it with bwUsed.
     */
    public String getBwMax() {
        return bwMax;
    }

    public void setBwMax(String bwMax) {
        this.bwMax = bwMax;
    }

    public String getBwUsed() {
        return bwUsed;
    }

    public void setBwUsed(String bwUsed) {
        this.bwUsed = bwUsed;
    }

    public String getFVersioning() {
        return fVersioning;
    }

    public void setFVersioning(String fVersioning) {
        this.fVersioning = fVersioning;
    }

    public String getFVersions() {
        return fVersions;
    }

    public void setFVersions(String fVersions) {
        this.fVersions = fVersions;
    }

    /**
     * May return null, and unboxing it directly throws NullPointerException.
     */
    public Integer getDailyStat() {
        return dailyStat;
    }

    public void setDailyStat(Integer dailyStat) {
        this.dailyStat = dailyStat;
    }

    public String getUserLang() {
        return userLang;
    }

    public void setUserLang(String userLang) {
        this.userLang = userLang;
    }

    public String getMaxFileSize() {
        return maxFileSize;
    }

    public void setMaxFileSize(String maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getUserPlan() {
        return userPlan;
    }

    public void setUserPlan(String userPlan) {
        this.userPlan = userPlan;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getMaxAccountUsers() {
        return maxAccountUsers;
    }

    public void setMaxAccountUsers(String maxAccountUsers) {
        this.maxAccountUsers = maxAccountUsers;
    }

    /**
     * Returns the Integer flag as sent, or null when the key was absent.
     */
    public Integer getIsAccountUser() {
        return isAccountUser;
    }

    public void setIsAccountUser(Integer isAccountUser) {
        this.isAccountUser = isAccountUser;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatarColor() {
        return avatarColor;
    }

    public void setAvatarColor(String avatarColor) {
        this.avatarColor = avatarColor;
    }

    public Integer getAdminMode() {
        return adminMode;
    }

    public void setAdminMode(Integer adminMode) {
        this.adminMode = adminMode;
    }

    /**
     * Returns the due date text unparsed; any date handling belongs to the caller.
     */
    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    /**
     * webLink and supportUrl are plain Strings and are not validated as URLs.
     */
    public String getWebLink() {
        return webLink;
    }

    public void setWebLink(String webLink) {
        this.webLink = webLink;
    }

    public Integer getPublicProfiles() {
        return publicProfiles;
    }

    public void setPublicProfiles(Integer publicProfiles) {
        this.publicProfiles = publicProfiles;
    }

    public Integer getRootFolderPermission() {
        return rootFolderPermission;
    }

    public void setRootFolderPermission(Integer rootFolderPermission) {
        this.rootFolderPermission = rootFolderPermission;
    }

    public Integer getCanChangePwd() {
        return canChangePwd;
    }

    public void setCanChangePwd(Integer canChangePwd) {
        this.canChangePwd = canChangePwd;
    }

    public Integer getIsPartner() {
        return isPartner;
    }

    public void setIsPartner(Integer isPartner) {
        this.isPartner = isPartner;
    }

    public String getPartner() {
        return partner;
    }

    public void setPartner(String partner) {
        this.partner = partner;
    }

    public String getSupportUrl() {
        return supportUrl;
    }

    public void setSupportUrl(String supportUrl) {
        this.supportUrl = supportUrl;
    }

    public String getPartnerUsersDomain() {
        return partnerUsersDomain;
    }

    public void setPartnerUsersDomain(String partnerUsersDomain) {
        this.partnerUsersDomain = partnerUsersDomain;
    }

    /**
     * May return null, as the field comment explains; setSuspended also accepts null.
     */
    public Boolean getSuspended() {
        return suspended;
    }

    public void setSuspended(Boolean suspended) {
        this.suspended = suspended;
    }
}
