/*
 * Holds one process's long-running archive job as plain fields, each with a getter and a setter.
 */
package com.fenmevex.api.model;

import com.fenmevex.api.enums.BigJobName;
import com.fenmevex.api.enums.ProcessName;
import java.util.Date;

/**
 * A process's big (long-running) archive job as the server reports it.
 */
public class BigJob {

	private ProcessName process;	// 进程
	private String path;	// 路径
	private String file;	// 文件名
	/**
	 * If this is set from BigJobName.parse, an unlisted number leaves it null.
	 */
	private BigJobName job;	// 作业
	/**
	 * The state is kept as a raw int, and no enum is applied to it here.
	 */
	private int state;	// 状态
	private Date end_time;	// 完成时间
	/**
	 * The progress is a percentage, so 50.0 means half done, not 0.5.
	 */
	private float progress;	// 进度(百分比)

	public ProcessName getProcess() {
		return process;
	}

	public void setProcess(ProcessName process) {
		this.process = process;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public BigJobName getJob() {
		return job;
	}

	public void setJob(BigJobName job) {
		this.job = job;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public Date getEnd_time() {
		return end_time;
	}

	public void setEnd_time(Date end_time) {
		this.end_time = end_time;
	}

	public float getProgress() {
		return progress;
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}
}
