/*
 * Keeps key-value pairs in a chosen order: an ArrayList holds the key order and a HashMap holds
 * the values. Every method touching both structures locks on this instance, so the two stay in
 * step. Keys are unique, and lookups go either by key or by position.
 */
package com.baidu;

import java.util.ArrayList;
import java.util.HashMap;

public class ThemeMap<K, V> {

	private ArrayList<K> keys;
	private HashMap<K, V> valueMap;
	
	public ThemeMap(){
		keys = new ArrayList<K>();
		valueMap = new HashMap<K, V>();
	}
	
	public synchronized K getKey(int index) {
		return keys.get(index);
	}
	
	public synchronized V getValueAt(int index){
		return valueMap.get(getKey(index));
	}
	
	public synchronized V getValue(K key){
		return valueMap.get(key);
	}
	
	/**
	 * A key already present is ignored, so put never replaces the first value.
	 */
	public synchronized void put(K key, V value){
		if(keys.contains(key) || valueMap.containsKey(key))
			return;
		keys.add(key);
		valueMap.put(key, value);
	}
	
	/**
	 * ArrayList.add shifts later keys right; an index beyond size throws
	 * IndexOutOfBoundsException.
	 */
	public synchronized void insertAt(int index, K key, V value) {
		if(keys.contains(key) || valueMap.containsKey(key)) {
			return;
		}
		keys.add(index, key);
		valueMap.put(key, value);
	}
	
	public synchronized void remove(int index){
		valueMap.remove(keys.remove(index));
	}
	
	/**
	 * With Integer keys, an int argument selects remove(int) and removes by position.
	 */
	public synchronized void remove(K key){
		keys.remove(key);
		valueMap.remove(key);
	}
	
	public synchronized boolean containsKey(K key){
		return valueMap.containsKey(key);
	}
	
	public synchronized int size(){
		if(keys.size() != valueMap.size())
			throw new IllegalStateException("List does not match with Map");
		return keys.size();
	}
	
	public synchronized void clear(){
		valueMap.clear();
		keys.clear();
	}
	
	@SuppressWarnings("unchecked")
	public synchronized ArrayList<K> copyKeys() {
		return (ArrayList<K>) keys.clone();
	}
	
	public ArrayList<V> getValues(){
		ArrayList<V> values;
		synchronized (this) {
			values = new ArrayList<V>();
			for(int i = 0; i < keys.size(); i++){
				values.add(valueMap.get(keys.get(i)));
			}
		}
		return values;
	}
	
}
