/*
 * Holds the data for one recharge request: server, role, order, goods, amount, channel payment
 * way, callback parameter, product fields and the channel's init result. Several String getters
 * turn a null field into "" and store it, so reading a field also changes it. The pext callback
 * parameter is tied to productName, and an empty pext is filled from the product name.
 */
package com.android.splus.sdk.apiinterface;

public class RechargeBean {

    /**
     * Defaults to "1", so a bean whose server id is never set still carries one.
     */
    private String serverId = "1";					//服务器id 必传
    private String serverName; 			//服务器名称
    private String roleId;					//角色id 必传
    private String roleName;					//角色名称  必传
    private String orderId;					//第三方订单号
    private String goodsId;					//购买的物品Id
    private String goodsName;					//购买的物品名称
    /**
     * Boxed Float with no default, so getMoney returns null until setMoney is called and callers
     * that unbox it must check first.
     */
    private Float money;					//充值金额数量元为单位
    private String mPayway;					// 渠道支付方式
    /**
     * Starts as "" so that setProductName sees it as empty and copies the product name into it.
     */
    private String pext = "";					//支付回调参数，为空时取商品名称
    private String levelRole; // 角色等级
    private InitBean initBean; //渠道初始化返回的参数实体


    private String productId; // 商品id
    private String productName; // 商品名称
    private String gameName; // 游戏名称
    private String productDetail; // 商品详情

    @Override
    public String toString() {
        return "serverId = " + serverId + " serverName="+ serverName+" roleId="+roleId + " roleName="+roleName
                + " orderId="+orderId +" pext="+pext+ "  productId="+productId +"  levelRole="+levelRole;
    }

    public String getServerId() {
        // Null is replaced by "" and kept in the field, so toString also shows "" after the first
        // read.
        if(serverId == null){
            serverId="";
        }
        return serverId;
    }

    public void setServerId(String serverId) {
        // Null or empty input falls back to "1"; for example, setServerId("") stores "1".
        if (serverId == null || serverId.equals("")) {
            serverId = "1";
        }
        this.serverId = serverId;
    }

    public String getServerName() {
        if(serverName == null){
            serverName = "";
        }
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        if(roleId == null){
            roleId="";
        }
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        if(roleName == null){
            roleName="";
        }
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getOrderId() {
        if(orderId == null){
            orderId="";
        }
        return orderId;
    }

    public String getGoodsId() {
        if(goodsId == null){
            goodsId="";
        }
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        if(goodsName == null){
            goodsName="";
        }
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPext() {
        if(pext == null){
            pext="";
        }
        return pext;
    }

    public void setPext(String pext) {
        // The literal text "null" also counts as empty. The product name replaces it even when
        // that name is still null, and getPext then returns "".
        if(pext == null || pext.equals("") || "null".equals(pext)){
            pext = productName;
        }
        this.pext = pext;
    }

    public Float getMoney() {
        return money;
    }

    public void setMoney(Float money) {
        this.money = money;
    }

    public InitBean getInitBean() {
        return initBean;
    }

    public void setInitBean(InitBean initBean) {
        this.initBean = initBean;
    }

    public String getmPayway() {
        return mPayway;
    }

    public void setmPayway(String mPayway) {
        this.mPayway = mPayway;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
        // Only fills pext while it is still empty. For example, after setPext("abc"),
        // setProductName("Gem") leaves pext as "abc". A second call to setProductName keeps the
        // first name in pext.
        if(pext == null || pext.equals("") || "null".equals(pext)) {
            setPext(productName);
        }
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getProductDetail() {
        return productDetail;
    }

    public void setProductDetail(String productDetail) {
        this.productDetail = productDetail;
    }

    public String getLevelRole() {
        return levelRole;
    }

    public void setLevelRole(String levelRole) {
        this.levelRole = levelRole;
    }
}
