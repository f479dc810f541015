/*
 * Holds one big archive job's report: its process, file location, job kind, archive state, finish
 * time and progress. The enum fields can be null, since the parse methods of ArchiveState,
 * RtdbBigJobName and RtdbProcessName return null for unlisted codes.
 */
package com.fenmevex.model;

import com.fenmevex.enums.ArchiveState;
import com.fenmevex.enums.RtdbBigJobName;
import com.fenmevex.enums.RtdbProcessName;
import java.util.Date;

/**
 * A process's big (long-running) archive job, converted from BigJob by RTDBConvert.
 */
public class RtdbBigJob {

	/**
	 * RtdbProcessName.parse maps 1 to PROCESS_FIRST, never to PROCESS_HISTORIAN, so a parsed
	 * process never equals PROCESS_HISTORIAN by reference.
	 */
	private RtdbProcessName process;	// 进程
	private String path;	// 路径
	private String file;	// 文件名
	private RtdbBigJobName job;	// 作业
	private ArchiveState state;	// 状态
	/**
	 * The setter keeps the caller's Date reference.
	 */
	private Date end_time;	// 完成时间
	private float progress;	// 进度(百分比)

	public RtdbProcessName getProcess() {
		return process;
	}

	public void setProcess(RtdbProcessName process) {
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

	public RtdbBigJobName getJob() {
		return job;
	}

	public void setJob(RtdbBigJobName job) {
		this.job = job;
	}

	public ArchiveState getState() {
		return state;
	}

	public void setState(ArchiveState state) {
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
