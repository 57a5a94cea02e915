/*
 * Access-ordered map that drops its least recently used entry once its size passes a fixed
 * capacity. Keys can be loaded from a semicolon-joined string and written back out as one.
 */
package com.taldalia.avatar.cardpool.model;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class LRULinkedHashMap<K, V>  extends LinkedHashMap<K, V>{
	private int capacity;
	public LRULinkedHashMap(int capacity) {
		// The true flag orders entries by access, so get and put move a key to the newest end; 100
		// is only the initial table size, not the limit.
		super(100, 0.75f, true);
		this.capacity = capacity;
	}
	
	@Override
	public boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		 System.out.println(eldest.getKey() + "=" + eldest.getValue()); 
		// Checked after each insertion; with capacity 2, putting a third distinct key evicts the
		// least recently accessed one.
		return this.size() > capacity;
	}
	
	/**
	 * 将本类的key合并成一个字符串
	 * @return 合并后的字符串
	 */
	public String formKeyString() {
		// An empty map yields null, not an empty string.
		if (size() <= 0) {
			return null;
		}
		
		StringBuilder sb = new StringBuilder();
		Set<K> set = keySet();
		for (K k : set) {
			// Keys run from oldest to newest access, each followed by ';', so keys a then b give
			// "a;b;".
			sb.append(k).append(';');
		}
		return sb.toString();
	}
	
	/**
	 * 添加数据到队列, 如果已经存在, 更新到最新位置
	 * @param content 由多段信息组成, 以“;”分割
	 * @param packageN 每段信息对应存入的值
	 */
	public void add(String content, String packageN) {
		if (content == null || content.isEmpty()) {
			return;
		}
		
		// "a;;b" splits into a, "" and b; the empty piece is skipped, and a key that already
		// exists is moved to newest.
		String[] arr = content.split(";");
		for (String i : arr) {
			if (!i.isEmpty()) {
				put((K) i, (V) packageN);
			}
		}
	}
}
