/*
 * Abstract source of a storage directory path; subclasses decide the location.
 */
package com.fenberix.im.sdk.lib.storage;

public abstract class PathProvider {
    /*
     * 获取存储目录
     */
    public abstract  String  getPath();
}
