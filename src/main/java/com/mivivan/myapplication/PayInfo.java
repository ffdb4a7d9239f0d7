/*
 * A plain holder for one payment's details: the user, amount, product, server and role, plus the
 * game token and login time. Each field has a getter and a setter, with no validation. Fields
 * start as null or 0 until set, and nothing in the class requires any of them to be filled. Note
 * that serverId and roleLevel are ints, while roleId and loginTime are Strings, so callers must
 * convert to match.
 */
package com.mivivan.myapplication;

public class PayInfo {
    private String userId;
    private int amount;
    private int moduleType;
    private String productId;
    private String productName;
    private String productInfo;
    private int serverId;
    private String serverName;
    private String roleName;
    private int roleLevel;
    private String roleId;
    private String gameToken;
    private String loginTime;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public int getModuleType() { return moduleType; }
    public void setModuleType(int moduleType) { this.moduleType = moduleType; }
    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
    public String getProductInfo() { return productInfo; }
    public void setProductInfo(String productInfo) { this.productInfo = productInfo; }
    public int getServerId() { return serverId; }
    public void setServerId(int serverId) { this.serverId = serverId; }
    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public int getRoleLevel() { return roleLevel; }
    public void setRoleLevel(int roleLevel) { this.roleLevel = roleLevel; }
    public String getRoleId() { return roleId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public String getGameToken() { return gameToken; }
    public void setGameToken(String gameToken) { this.gameToken = gameToken; }
    public String getLoginTime() { return loginTime; }
    public void setLoginTime(String loginTime) { this.loginTime = loginTime; }
}
