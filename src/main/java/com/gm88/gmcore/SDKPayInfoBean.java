/*
 * Holds what a game supplies for one payment: the product, the in-game currency, the paying role,
 * its zone, a free extra string and the game's receipt, all as strings. A caller builds it in one
 * expression, for example new
 * SDKPayInfoBean().setProductId(...).setProductPrice(...).setRoleId(...), and passes the result to
 * ISDKPay.pay. No value is checked or converted on the way in, and a field that is never set stays
 * null.
 */
package com.gm88.gmcore;

/**
 * One purchase as the game describes it; each setter returns the bean so the fields can be chained.
 */
public class SDKPayInfoBean {
    private String productId;
    private String productName;
    /**
     * Price, count and rate are plain text with no unit or number format fixed here, so the game
     * and the channel must agree on them.
     */
    private String productPrice;
    private String productCount;
    private String productDes;
    private String coinName;
    private String coinRate;
    private String roleId;
    private String roleName;
    private String roleGrade;
    private String roleBalance;
    private String vipLevel;
    private String partyName;
    private String zoneId;
    private String zoneName;
    /**
     * Read and written through getEXT and setEXT; nothing here parses it.
     */
    private String ext;
    /**
     * Stored and returned as given; its format is whatever the game supplies.
     */
    private String gameReceipts;

    public String getProductId() {
        return productId;
    }

    /**
     * Returning this instead of void is what makes the chained calls work; every setter in the
     * class follows the same pattern.
     */
    public SDKPayInfoBean setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public String getProductName() {
        return productName;
    }

    public SDKPayInfoBean setProductName(String productName) {
        this.productName = productName;
        return this;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public SDKPayInfoBean setProductPrice(String productPrice) {
        this.productPrice = productPrice;
        return this;
    }

    public SDKPayInfoBean setProductCount(String productCount) {
        this.productCount = productCount;
        return this;
    }

    public SDKPayInfoBean setProductDes(String productDes) {
        this.productDes = productDes;
        return this;
    }

    public SDKPayInfoBean setCoinName(String coinName) {
        this.coinName = coinName;
        return this;
    }

    public SDKPayInfoBean setCoinRate(String coinRate) {
        this.coinRate = coinRate;
        return this;
    }

    public String getRoleId() {
        return roleId;
    }

    public SDKPayInfoBean setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public SDKPayInfoBean setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public SDKPayInfoBean setRoleGrade(String roleGrade) {
        this.roleGrade = roleGrade;
        return this;
    }

    public SDKPayInfoBean setRoleBalance(String roleBalance) {
        this.roleBalance = roleBalance;
        return this;
    }

    public SDKPayInfoBean setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
        return this;
    }

    public SDKPayInfoBean setPartyName(String partyName) {
        this.partyName = partyName;
        return this;
    }

    public String getZoneId() {
        return zoneId;
    }

    public SDKPayInfoBean setZoneId(String zoneId) {
        this.zoneId = zoneId;
        return this;
    }

    public SDKPayInfoBean setZoneName(String zoneName) {
        this.zoneName = zoneName;
        return this;
    }

    public String getEXT() {
        return ext;
    }

    public SDKPayInfoBean setEXT(String ext) {
        this.ext = ext;
        return this;
    }

    public String getGameReceipts() {
        return gameReceipts;
    }

    public SDKPayInfoBean setGameReceipts(String gameReceipts) {
        this.gameReceipts = gameReceipts;
        return this;
    }
}
