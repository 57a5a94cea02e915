package com.taldalia.avatar.models;

import base.utils.AppUtils;

import java.util.List;

public class PageResult<E> {

	private Integer total=0;
	/**
	 * 页数
	 */
	private Integer pageCount;

	/**
	 * 记录
	 */
	private List<E> list;

	public PageResult() {
	}

	/**
	 * total keeps its default of 0 here, so getPageCount reports the given pageCount.
	 */
	public PageResult(Integer pageCount, List<E> list) {
		this.pageCount = pageCount;
		this.list = list;
	}

	public PageResult(Integer pageCount, List<E> list, Integer total) {
		this.pageCount = pageCount;
		this.list = list;
		this.total = total;
	}

	/**
	 * Derives the count from total with a page size of 10, or reports the stored pageCount when
	 * total is 0. total must be non-null, because unboxing a null throws.
	 */
	public int getPageCount() {
		if (total == 0 && pageCount != null) {
			return pageCount;
		}
		return AppUtils.calcPageCount(total,10);
	}

	public void setList(List<E> list) {
		this.list = list;
	}

	public List<E> getList() {
		return list;
	}

	public static <E> PageResult<E> get(int pageCount, List<E> list) {
		return new PageResult<E>(pageCount, list);
	}

	public static <E> PageResult<E> get(int pageCount, List<E> list,
			Integer total) {
		return new PageResult<E>(pageCount, list, total);
	}

	public Integer getTotal() {
		return total;
	}

	public void setTotal(Integer total) {
		this.total = total;
	}

}
