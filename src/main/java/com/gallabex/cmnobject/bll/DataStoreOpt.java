/*
 * Keeps a process-wide registry of keyed records, each registered as either an Object record or an
 * ArrayList record. createDataStore registers a key under one of the two type constants,
 * updateDataStore stores a value under it, and getDataStore reads it back. The per-type key lists
 * decide which map a key is looked up in. A key must be created before it is updated, because
 * update and get ignore keys found in neither list. All callers of getInstance share one instance,
 * so keys and values are visible across the program.
 */
package com.gallabex.cmnobject.bll;

import java.util.HashMap;
import java.util.UUID;

/**
 * 数据存储操作 <br/>
 * 基于<strong>HashMap</strong>&<strong>ArrayList</strong>优化的数据存储操作
 */
public class DataStoreOpt {
    
    /**
     * 定义存储的数据类别:Object
     */
    public static final String Object = "Object";
    /**
     * 定义存储的数据类别:ArrayList
     */
    public static final String ArrayList = "ArrayList";
    
    /**
     * Created lazily by getInstance and never reset.
     */
    private static DataStoreOpt sInstance = null;
    
    private HashMap<String, Object> mObjectHashMap = null;
    private HashMap<String, java.util.ArrayList<Object>> mArrayListHashMap = null;
    /**
     * The key lists decide a key's type. The object list is checked first, so a key registered
     * under both types resolves as an Object record.
     */
    private java.util.ArrayList<String> mObjectHashKeyArrayList = null;
    private java.util.ArrayList<String> mArrayListHashKeyArrayList = null;
    
    private DataStoreOpt ()
    {
        mObjectHashMap = new HashMap<String, Object>();
        mArrayListHashMap = new HashMap<String, java.util.ArrayList<Object>>();
        mObjectHashKeyArrayList = new java.util.ArrayList<String>();
        mArrayListHashKeyArrayList = new java.util.ArrayList<String>();
    }
    
    /**
     * 获取当前数据存储操作实例(单例模式)
     */
    synchronized static public DataStoreOpt getInstance ()
    {
        if(null == sInstance)
        {
            sInstance = new DataStoreOpt();
        }
        return sInstance;
    }
    
    /**
     * 创建数据记录<br/>
     * 数据记录会保存在<strong>HashMap</strong>中
     * 
     */
    public String createDataStore (String type)
    {
        // A random UUID key, so each call registers a new record. A type matching neither constant
        // still returns the key but registers nothing, and a null type throws on equals.
        String key = UUID.randomUUID().toString();
        if(type.equals(Object))
        {
            mObjectHashMap.put(key, null);
            mObjectHashKeyArrayList.add(key);
        }
        else if(type.equals(ArrayList))
        {
            mObjectHashMap.put(key, null);
            mArrayListHashKeyArrayList.add(key);
        }
        return key;
    }
    
    /**
     * 创建数据记录<br/>
     * 数据记录会保存在<strong>HashMap</strong>中
     * 
     */
    public void createDataStore (String key,String type)
    {
        // Registering an existing key again as Object resets its value to null and appends a
        // second copy of the key to the key list.
        if(type.equals(Object))
        {
            mObjectHashMap.put(key, null);
            mObjectHashKeyArrayList.add(key);
        }
        else if(type.equals(ArrayList))
        {
            mObjectHashMap.put(key, null);
            mArrayListHashKeyArrayList.add(key);
        }
    }
    
    /**
     * 更新数据记录<br/>
     * 数据记录会保存在<strong>HashMap</strong>中
     * 
     */
    public void updateDataStore (String key, Object object)
    {
        if(mObjectHashKeyArrayList.contains(key))
        {
            mObjectHashMap.remove(key);
            mObjectHashMap.put(key, object);
        }
        else if(mArrayListHashKeyArrayList.contains(key))
        {
            // The value must be an ArrayList or this cast throws ClassCastException. A key in
            // neither list is ignored.
            mArrayListHashMap.remove(key);
            mArrayListHashMap.put(key, (java.util.ArrayList<Object>) object);
        }
    }
    
    /**
     * 获取数据记录
     * 
     */
    public Object getDataStore (String key)
    {
        Object object = null;
        if(mObjectHashKeyArrayList.contains(key))
        {
            object = mObjectHashMap.get(key);
        }
        else if(mArrayListHashKeyArrayList.contains(key))
        {
            object = mArrayListHashMap.get(key);
        }
        return object;
    }
    
}
