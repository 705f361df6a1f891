package com.gallabex.cmnobject.vo;

import java.io.Serializable;

/***
 * 简单的信息描述对象，包括id,name,describe三个变量
 */
public class SimpleInfo implements Serializable {
    /**
     * There are no defaults: fields not passed to a constructor stay null. For example, the
     * two-argument form leaves describe and object null.
     */
    private String mName;
    private String mId;
    private String mDescribe;

    /**
     * Serialized with the item, so the attached object must be Serializable or serialization
     * fails.
     */
    private Object mObject;

    /**
     * 构造函数一
     *
     * @param id   信息Id
     * @param name 信息名
     */
    public SimpleInfo(String id, String name) {
        setId(id);
        setName(name);
    }

    /**
     * 构造函数二
     * @param id  信息Id
     * @param name 信息名
     * @param describe 信息描述
     */
    public SimpleInfo(String id, String name, String describe) {
        setId(id);
        setName(name);
        setDescribe(describe);
    }

    /**
     * 构建函数三
     * @param id  信息Id
     * @param name 信息名
     * @param describe 信息描述
     * @param object 信息对象
     */
    public SimpleInfo(String id, String name, String describe, Object object) {
        setId(id);
        setName(name);
        setDescribe(describe);
        setObject(object);
    }


    /***************************************************************
     * 对上面的get/set方法进行封装
     **************************************************************/

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getDescribe() {
        return mDescribe;
    }

    public void setDescribe(String describe) {
        mDescribe = describe;
    }

    public Object getObject() {
        return mObject;
    }

    public void setObject(Object object) {
        mObject = object;
    }

}
