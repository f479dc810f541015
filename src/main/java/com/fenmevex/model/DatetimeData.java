package com.fenmevex.model;

import java.util.Date;

/**
 * 时间实体类
 *
 */
public class DatetimeData {

    private int id;//标签点ID
    private java.util.Date dateTime;//返回时间的标签速率将被忽略，starttime变为reftime
    private short ms;//时间戳毫秒
    private java.util.Date value;//数据
    private short quality;//质量位
    private int error;//错误码(非零为错)

    /**
     * Leaves ms at 0; the six-argument form keeps a millisecond part.
     */
    public DatetimeData(int id, Date dateTime, Date value, short quality, int error) {
        this.id = id;
        this.dateTime = dateTime;
        this.value = value;
        this.quality = quality;
        this.error = error;
    }

    public DatetimeData(int id, Date dateTime, Date value, short quality, int error, short ms) {
        this.id = id;
        this.dateTime = dateTime;
        this.value = value;
        this.quality = quality;
        this.error = error;
        this.ms = ms;
    }

    /**
     * All references stay null and all numbers 0 until set, but getDateTime still never returns
     * null.
     */
    public DatetimeData() {
    }

    /**
     * @return id 标签点ID
     */
    public int getId() {
        return id;
    }

    /**
     * @param id 标签点ID
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @return dateTime 返回时间的标签速率将被忽略，starttime变为reftime
     */
    public Date getDateTime() {
        // A null time is replaced by the current time on first read and kept. The getter therefore
        // changes state, and repeated reads return the same instant until it is set again.
        if (dateTime == null) dateTime = new Date();
        return dateTime;
    }

    /**
     * @param dateTime 返回时间的标签速率将被忽略，starttime变为reftime
     */
    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    /**
     * @return ms 时间戳毫秒
     */
    public short getMs() {
        return ms;
    }

    /**
     * @param ms 时间戳毫秒
     */
    public void setMs(short ms) {
        this.ms = ms;
    }

    /**
     * @return value 数据
     */
    public Date getValue() {
        return value;
    }

    /**
     * @param value 数据
     */
    public void setValue(Date value) {
        this.value = value;
    }

    /**
     * @return quality 质量位
     */
    public short getQuality() {
        return quality;
    }

    /**
     * @param quality 质量位
     */
    public void setQuality(short quality) {
        this.quality = quality;
    }

    /**
     * @return error 错误码(非零为错)
     */
    public int getError() {
        return error;
    }

    /**
     * @param error 错误码(非零为错)
     */
    public void setError(int error) {
        this.error = error;
    }

}
