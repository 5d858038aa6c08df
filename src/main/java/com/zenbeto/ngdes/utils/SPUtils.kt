/*
 * Wraps one private SharedPreferences file, named by the name field, behind typed save and get
 * helpers plus a remove. Each method first opens the file if sp is still null, through the ctx
 * passed in or through NgdesApplication.instance, and caches it in sp, so every later call shares
 * that one handle whichever overload it uses. Saves and removes go through edit() and commit(), so
 * they block until the value is written, and the commit result is dropped. Reads fall back to a
 * default when the key is absent: -1 for int, long and float, false for boolean, and an empty
 * string for string unless a default is passed.
 */
package com.zenbeto.ngdes.utils

import android.content.Context
import android.content.SharedPreferences
import com.zenbeto.ngdes.NgdesApplication

object SPUtils{
    // 国家
    const val LOCALE_COUNTRY="LOCALE_COUNTRY"
    // 语种
    const val LOCALE_LANGUAGE="LOCALE_LANGUAGE"
    /**
     * File name handed to getSharedPreferences; MODE_PRIVATE keeps the file readable only by this
     * app.
     */
    private var name = "com.zenbeto.ngdes.cfg"
    /**
     * Null until the first call of any method; once set, the ctx argument of later calls is never
     * used to reopen it.
     */
    private var sp:SharedPreferences?=null
    fun saveInt(key:String?,value: Int){
        // getSharedPreferences returns one shared object per file name within a process, so the
        // handle stored here does not depend on which context opened it.
        if(sp==null){
            sp = NgdesApplication.instance.getSharedPreferences(name, Context.MODE_PRIVATE)
        }
        // commit() writes synchronously on the calling thread, unlike apply(), so the value is
        // persisted when this returns.
        sp!!.edit().putInt(key,value).commit()
    }
    /**
     * Same as saveInt(key, value), except that ctx opens the file when sp is still null.
     */
    fun saveInt(ctx : Context,key:String?,value: Int){
        if(sp==null){
            sp = ctx.getSharedPreferences(name, Context.MODE_PRIVATE)
        }
        sp!!.edit().putInt(key,value).commit()
    }
    fun getInt(key: String?): Int {
        if(sp==null){
            sp = NgdesApplication.instance.getSharedPreferences(name, Context.MODE_PRIVATE)
        }
       // -1 comes back both for a missing key and for a stored -1, so this overload cannot tell
       // the two apart.
       return sp!!.getInt(key,-1)
    }
    fun getInt(ctx : Context,key: String?): Int {
        if(sp==null){
            sp = ctx.getSharedPreferences(name, Context.MODE_PRIVATE)
        }
        return sp!!.getInt(key,-1)
    }
    /**
     * Use this overload when -1 is a valid stored value; for example, getInt(ctx, k, 0) returns 0
     * until k is saved.
     */
    fun getInt(ctx : Context,key: String?,defValue: Int): Int {
        if(sp==null){
            sp = ctx.getSharedPreferences(name, Context.MODE_PRIVATE)
        }
        return sp!!.getInt(key,defValue)
    }
    fun saveBoolean(key:String?,value: Boolean){
        if(sp==null){
            sp = NgdesApplication.instance.getSharedPreferences(name, Context.MODE_PRIVATE)
        }
        sp!!.edit().putBoolean(key,value).commit()
    }
    fun saveBoolean(ctx : Context,key:String?,value: Boolean){
        if(sp==null){
            sp = ctx.getSharedPreferences(name, Context.MODE_PRIVATE)
        }
        sp!!.edit().putBoolean(key,value).commit()
    }
    fun getBoolean(key: String?): Boolean {
        if(sp==null){
            sp = NgdesApplication.instance.getSharedPreferences(name, Context.MODE_PRIVATE)
        }
        return sp!!.getBoolean(key,false)
    }

    /**
     * isTrue is the fallback for an absent key, so getBoolean(k, true) yields true until false is
     * saved under k.
     */
    fun getBoolean(key: String?,isTrue: Boolean): Boolean {
        if(sp==null){
            sp = NgdesApplication.instance.getSharedPreferences(name, Context.MODE_PRIVATE)
        }
        return sp!!.getBoolean(key,isTrue)
    }

    fun getBoolean(ctx : Context,key: String?): Boolean {
        if(sp==null){
            sp = ctx.getSharedPreferences(name, Context.MODE_PRIVATE)
        }
        return sp!!.getBoolean(key,false)
    }
    fun getBoolean(ctx : Context,key: String?,defValue: Boolean): Boolean {
        if(sp==null){
            sp = ctx.getSharedPreferences(name, Context.MODE_PRIVATE)
        }
        return sp!!.getBoolean(key,defValue)
    }
    fun saveLong(ctx : Context,key:String?,value: Long){
        if(sp==null){
            sp = ctx.getSharedPreferences(name, Context.MODE_PRIVATE)
        }
        sp!!.edit().putLong(key,value).commit()
    }
    fun saveLong(key:String?,value: Long){
        if(sp==null){
            sp = NgdesApplication.instance.getSharedPreferences(name, Context.MODE_PRIVATE)
        }
        sp!!.edit().putLong(key,value).commit()
    }

    fun getLong(ctx : Context,key: String?,defValue:Long): Long {
        if(sp==null){
            sp = ctx.getSharedPreferences(name, Context.MODE_PRIVATE)
        }
        return sp!!.getLong(key,defValue)
    }
    fun getLong(key: String?,defValue:Long): Long {
        if(sp==null){
            sp = NgdesApplication.instance.getSharedPreferences(name, Context.MODE_PRIVATE)
        }
        return sp!!.getLong(key,defValue)
    }
    /**
     * Returns -1 for an absent key, the same fallback used by the int and float getters.
     */
    fun getLong(key: String?): Long {
        if(sp==null){
            sp = NgdesApplication.instance.getSharedPreferences(name, Context.MODE_PRIVATE)
        }
        return sp!!.getLong(key,-1)
    }
    fun saveFloat(ctx : Context?,key:String?,value: Float){
        if(sp==null){
            sp = NgdesApplication.instance.getSharedPreferences(name, Context.MODE_PRIVATE)
        }
        sp!!.edit().putFloat(key,value).commit()
    }

    fun getFloat(key: String?): Float {
        if(sp==null){
            sp = NgdesApplication.instance.getSharedPreferences(name, Context.MODE_PRIVATE)
        }
        return sp!!.getFloat(key,-1f)
    }

    fun getFloat(ctx : Context,key: String?): Float {
        if(sp==null){
            sp = ctx.getSharedPreferences(name, Context.MODE_PRIVATE)
        }
        return sp!!.getFloat(key,-1f)
    }
    fun getFloat(ctx : Context, key: String?, defValue: Float): Float {
        if(sp==null){
            sp = ctx.getSharedPreferences(name, Context.MODE_PRIVATE)
        }
        return sp!!.getFloat(key,defValue)
    }
    @Synchronized
    fun saveString(key:String?,value: String?){
        if(sp==null){
            sp = NgdesApplication.instance.getSharedPreferences(name, Context.MODE_PRIVATE)
        }
        sp!!.edit().putString(key,value).commit()
    }
    @Synchronized
    fun saveString(ctx : Context,key:String?,value: String?){
        if(sp==null){
            sp = ctx.getSharedPreferences(name, Context.MODE_PRIVATE)
        }
        sp!!.edit().putString(key,value).commit()
    }
    /**
     * An absent key yields an empty string, though the return type stays nullable.
     */
    fun getString(key: String?): String? {
        if(sp==null){
            sp = NgdesApplication.instance.getSharedPreferences(name, Context.MODE_PRIVATE)
        }
        return sp!!.getString(key,"")
    }
    fun getString(key: String?,defValue:String?): String? {
        if(sp==null){
            sp = NgdesApplication.instance.getSharedPreferences(name, Context.MODE_PRIVATE)
        }
        return sp!!.getString(key,defValue)
    }
    /**
     * This is the only getString overload with a non-null return type: the elvis operator turns a
     * null result into an empty string.
     */
    fun getString(ctx : Context,key: String?): String {
        if(sp==null){
            sp = ctx.getSharedPreferences(name, Context.MODE_PRIVATE)
        }
        return sp!!.getString(key,"")?:""
    }
    /**
     * Returns defValue, which may itself be null, when the key is absent.
     */
    fun getString(ctx : Context,key: String?,defValue:String?): String? {
        if(sp==null){
            sp = ctx.getSharedPreferences(name, Context.MODE_PRIVATE)
        }
        return sp!!.getString(key,defValue)
    }

    /**
     * Deletes the key synchronously, so later reads return their defaults.
     */
    fun remove(ctx : Context,key:String?){
        if(sp==null){
            sp = ctx.getSharedPreferences(name, Context.MODE_PRIVATE)
        }
        sp!!.edit().remove(key).commit()
    }
}
