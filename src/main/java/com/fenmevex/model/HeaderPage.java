/*
 * Holds an archive file's header page as plain properties. ArchiveImpl.getArchiveInfo creates one
 * with the no-argument constructor and fills it by BeanUtils.copyProperties from a
 * GoldenHeaderPage. That call matches properties by name, so renaming a getter or setter pair here
 * leaves that property unfilled. Adding a constructor with arguments and no empty one would break
 * that `new HeaderPage()` call.
 */
package com.fenmevex.model;

/**
 * The header page of an archive file; the same property names as GoldenHeaderPage, which is copied into it.
 */
public class HeaderPage {

	/**
	 * The file name lives here, but unlike ArchiveEntity there is no path property.
	 */
	private String file_name;	// 文件名
	private int db_ver;	// 版本
	/**
	 * The start and end times are each split into a main int and a separate millisecond int, so
	 * both fields must be read to get the full time.
	 */
	private int begin;	// 起始时间
	private int end;	// 结束时间
	private int begin_ms;	// 起始时间毫秒
	private int end_ms;	// 结束时间毫秒
	/**
	 * The create, modify, merge, arrange, reindex and backup times are bare ints. Nothing here
	 * checks their order or that one precedes another.
	 */
	private int create_time;	// 创建时间
	private int modify_time;	// 修改时间
	private int merge_time;	// 合并时间
	private int arrange_time;	// 整理时间
	private int reindex_time;	// 重建索引时间
	private int backup_time;	// 备份时间
	/**
	 * The four capacity and size values are independent ints; no relation between them is enforced
	 * here.
	 */
	private int rated_capacity;	// 额定容量
	private int capacity;	// 容量
	private int size;	// 大小
	private int ex_capacity;	// 扩展容量
	/**
	 * These flags are raw bytes, not booleans, and nothing checks that they hold only 0 or 1.
	 */
	private byte is_main;	// 是否主文件
	private byte page_size;	// 页大小
	/**
	 * One byte carries either an ID or a count. The class does not record which meaning applies.
	 */
	private byte id_or_count;	// 附属文件ID或数量
	private byte auto_merge;	// 自动合并
	private byte auto_arrange;	// 自动整理
	private byte merged;	// 已合并
	private byte arranged;	// 已整理

	public String getFile_name() {
		return file_name;
	}

	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}

	public int getDb_ver() {
		return db_ver;
	}

	public void setDb_ver(int db_ver) {
		this.db_ver = db_ver;
	}

	public int getBegin() {
		return begin;
	}

	public void setBegin(int begin) {
		this.begin = begin;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public int getBegin_ms() {
		return begin_ms;
	}

	public void setBegin_ms(int begin_ms) {
		this.begin_ms = begin_ms;
	}

	public int getEnd_ms() {
		return end_ms;
	}

	public void setEnd_ms(int end_ms) {
		this.end_ms = end_ms;
	}

	public int getCreate_time() {
		return create_time;
	}

	public void setCreate_time(int create_time) {
		this.create_time = create_time;
	}

	public int getModify_time() {
		return modify_time;
	}

	public void setModify_time(int modify_time) {
		this.modify_time = modify_time;
	}

	public int getMerge_time() {
		return merge_time;
	}

	public void setMerge_time(int merge_time) {
		this.merge_time = merge_time;
	}

	public int getArrange_time() {
		return arrange_time;
	}

	public void setArrange_time(int arrange_time) {
		this.arrange_time = arrange_time;
	}

	public int getReindex_time() {
		return reindex_time;
	}

	public void setReindex_time(int reindex_time) {
		this.reindex_time = reindex_time;
	}

	public int getBackup_time() {
		return backup_time;
	}

	public void setBackup_time(int backup_time) {
		this.backup_time = backup_time;
	}

	public int getRated_capacity() {
		return rated_capacity;
	}

	public void setRated_capacity(int rated_capacity) {
		this.rated_capacity = rated_capacity;
	}

	public int getCapacity() {
		return capacity;
	}

	public void setCapacity(int capacity) {
		this.capacity = capacity;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getEx_capacity() {
		return ex_capacity;
	}

	public void setEx_capacity(int ex_capacity) {
		this.ex_capacity = ex_capacity;
	}

	public byte getIs_main() {
		return is_main;
	}

	public void setIs_main(byte is_main) {
		this.is_main = is_main;
	}

	public byte getPage_size() {
		return page_size;
	}

	public void setPage_size(byte page_size) {
		this.page_size = page_size;
	}

	public byte getId_or_count() {
		return id_or_count;
	}

	public void setId_or_count(byte id_or_count) {
		this.id_or_count = id_or_count;
	}

	public byte getAuto_merge() {
		return auto_merge;
	}

	public void setAuto_merge(byte auto_merge) {
		this.auto_merge = auto_merge;
	}

	public byte getAuto_arrange() {
		return auto_arrange;
	}

	public void setAuto_arrange(byte auto_arrange) {
		this.auto_arrange = auto_arrange;
	}

	public byte getMerged() {
		return merged;
	}

	public void setMerged(byte merged) {
		this.merged = merged;
	}

	public byte getArranged() {
		return arranged;
	}

	public void setArranged(byte arranged) {
		this.arranged = arranged;
	}
}
