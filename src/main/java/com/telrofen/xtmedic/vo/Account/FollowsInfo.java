package com.telrofen.xtmedic.vo.Account;

import java.io.Serializable;

// Filled by Gson from the server's follow list: field names are the JSON keys.
public class FollowsInfo implements Serializable {

    private String id = "";
    private String name = "";
    private String content = "";
    private String tag = "";
    private String cover = "";

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getTag() {
        return tag;
    }

    public String getCover() {
        return cover;
    }
}
