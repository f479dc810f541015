/*
 * Batch result holding per-item results, a success count and failure messages. The list starts as
 * an empty ArrayList and sucCount at 0, while retInfo stays null until setRetInfo is called.
 */
package com.fenmevex.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用结果返回对象
 *
 */
public class Entity<T> {

    private List<T> list = new ArrayList<T>();
    private int sucCount = 0;//成功条数
    private StringBuffer retInfo;

    public Entity() {

    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public int getSucCount() {
        return sucCount;
    }

    public void setSucCount(int sucCount) {
        this.sucCount = sucCount;
    }

    public StringBuffer getRetInfo() {
        return retInfo;
    }

    public void setRetInfo(StringBuffer retInfo) {
        this.retInfo = retInfo;
    }

}
