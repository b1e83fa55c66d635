/*
 * Holds the game id, channel id and joint-operation id, set only through the three-argument
 * constructor; the no-argument constructor leaves all three null because there are no setters.
 */
package com.jc.msdk.api;

/**
 * 应用配置
 */
public class JCAppConfig {
    //游戏id
    private String gameid;
    //游戏渠道id
    private String partner;
    //联运id
    private String refer;

    public JCAppConfig() {
    }

    public JCAppConfig(String gameid, String partner, String refer) {
        this.gameid = gameid;
        this.partner = partner;
        this.refer = refer;
    }

    public String getGameid() {
        return gameid;
    }

    public String getPartner() {
        return partner;
    }

    public String getRefer() {
        return refer;
    }
}
