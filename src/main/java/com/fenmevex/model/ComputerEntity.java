/*
 * Holds one tag's error code from computeHistory, where zero means success.
 */
package com.fenmevex.model;

/**
 * 批量计算对象实体
 *
 */
public class ComputerEntity {

    private short error;

    public short getError() {
        return error;
    }

    public void setError(short error) {
        this.error = error;
    }
}
