/*
 * Serializable holder of keyboard configuration, kept as final collections: installed and enabled
 * input types, per-language data, and separate landscape and portrait mappings. Every getter
 * returns the live collection or array itself. Callers therefore change the configuration by
 * mutating what they receive, and no field is ever reassigned.
 */
package com.baidu.input.ime.international.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 软键盘语言和键盘类型布局的聚合配置信息
 * 所有的属性均采用对象返回
 */
public class LanguageConfig implements Serializable{
	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 5156574186516468490L;
	/**
	 * 本地已安装的输入法键盘类型
	 */
	private final List<String> installedInputTypes = new ArrayList<String>();
	/** 每种输入语言的版本信息，组合方式为language -> version*/
	private final Map<String, Integer> languageVersion = new HashMap<String, Integer>();
	/** 已启用的键盘类型 */
	private final Set<String> inputTypeEnabled = new HashSet<String>();
	/** 已安装项的数据路径 */
	private final Map<String, String> installedPath = new HashMap<String, String>();
	/** 已安装项的显示名称（别名） */
	private final Map<String, String> installedAlias = new HashMap<String, String>();
	/** 横屏下键盘类型 -> 布局的映射 **/
	private final Map<String, String> landInputTypeLayout = new HashMap<String, String>();
	/** 竖屏下键盘类型 -> 布局的映射 **/
	private final Map<String, String> portInputTypeLayout = new HashMap<String, String>();
	/** 记录横屏下语言的默认键盘类型 **/
	private final Map<String, String> landLanguageInputType = new HashMap<String, String>();
	/** 记录竖屏下语言的默认键盘类型 **/
	private final Map<String, String> portLanguageInputType = new HashMap<String, String>();
	
	/**横屏下候选中显示的键盘类型*/
	private final String[] landInputTypeInCand = new String[2];
	
	/**竖屏下候选中显示的键盘类型*/
	private final String[] portInputTypeInCand = new String[2];
	
	/**
	 * 候选中默认为拼音和英文
	 */
	public LanguageConfig(){
		// Both orientations start with the same two entries. Each array always has exactly two
		// slots, which callers may overwrite through the getters.
		landInputTypeInCand[0] = "拼音";
		landInputTypeInCand[1] = "英文";
		portInputTypeInCand[0] = "拼音";
		portInputTypeInCand[1] = "英文";
	}

	/**
	 * A List, so order is kept and duplicates are allowed, unlike the enabled Set.
	 */
	public List<String> getInstalledInputTypes() {
		return installedInputTypes;
	}
	
	public Set<String> getInputTypeEnabled() {
		return inputTypeEnabled;
	}
	
	public Map<String, String> getLandInputTypeLayout() {
		return landInputTypeLayout;
	}
	
	public Map<String, String> getPortInputTypeLayout() {
		return portInputTypeLayout;
	}
	
	public Map<String, String> getLandLanguageInputType() {
		return landLanguageInputType;
	}
	
	public Map<String, String> getPortLanguageInputType() {
		return portLanguageInputType;
	}
	
	/**
	 * Maps a language to an Integer version; get on a missing language returns null, not zero.
	 */
	public Map<String, Integer> getLanguageVersion() {
		return languageVersion;
	}
	
	public Map<String, String> getInstalledPath() {
		return installedPath;
	}
	
	public Map<String, String> getInstalledAlias() {
		return installedAlias;
	}
	
	/**
	 * Returns the array itself, so writing to it changes this config; its length stays fixed at
	 * two.
	 */
	public String[] getPortInputTypeInCand() {
		return portInputTypeInCand;
	}
	
	public String[] getLandInputTypeInCand() {
		return landInputTypeInCand;
	}
}
