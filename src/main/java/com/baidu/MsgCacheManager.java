/*
 * Keeps four lists of message records (pending and shown, each for MsgInfo messages and for
 * BaseInfo global messages) and stores each list in its own key,value text file under the private
 * config path. Load methods fill a list from its file only when the list is null or empty. Save
 * methods write the list, or delete the file when the list is empty, then clear and null the list
 * so the next access reloads it from disk. New messages go into the pending lists in index order
 * and are dropped if their id is already in the shown list. The getNext methods pick the pending
 * entry after the last shown one, and the notify methods pass that entry to every registered
 * listener on a new thread.
 */
package com.baidu;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Used as a shared instance through getInstance. The constructor is also public, and any separate
 * instance keeps its own lists while reading and writing the same four files.
 */
public class MsgCacheManager {
	private static MsgCacheManager instance = null;
	/**
	 * Sorted by ascending index. It is set to null after saveMsgInfos and recreated by
	 * loadMsgInfos or addMsgInfo.
	 */
	private ArrayList<MsgInfo> pendingMsgInfos;
	/**
	 * Oldest first and capped at 50 by addShownMsgInfo. Its last entry marks how far
	 * getNextMsgInfo has moved through the pending list.
	 */
	private ArrayList<MsgInfo> shownMsgInfos;
	
	/**
	 * Holds GlobalInfo and ExtraInfo entries. The save and load methods tell the two apart by each
	 * record's msg_type line.
	 */
	private ArrayList<BaseInfo> pendingGlobalInfos;//全局消息
	/**
	 * Capped at 50 like shownMsgInfos. addGlobalInfo checks new ids against it.
	 */
	private ArrayList<BaseInfo> shownGlobalInfos;//已展示全局消息
	
	/**
	 * A plain ArrayList that the notify threads iterate while addListener and removeListener
	 * change it from the caller's thread.
	 */
	private ArrayList<InfoReceiver> listeners;
	
	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized MsgCacheManager getInstance() {
		if (instance == null) {
			instance = new MsgCacheManager();
		}
		return instance;
	}
	
	public MsgCacheManager() {
		pendingMsgInfos = new ArrayList<MsgInfo>();
		shownMsgInfos = new ArrayList<MsgInfo>();
		pendingGlobalInfos = new ArrayList<BaseInfo>();
		shownGlobalInfos = new ArrayList<BaseInfo>();
		listeners = new ArrayList<InfoReceiver>();
	}
	
	/**
	 * Writes each non-null pending message as a block of key,value lines, one field per line, in
	 * this order: id, title, type, then tab_name or path, index, tab_source, is_clicked,
	 * is_cancel, expired_time, delay. The reader splits each line at its first comma, so a value
	 * may contain commas but not line breaks.
	 */
	public void saveMsgInfos() {
		String cache_file = PathManager.getInstance().getPrivateConfigPath("msg_info.txt");
		File file = new File(cache_file);
		// An empty or null list deletes the file instead of writing an empty one, so loadMsgInfos
		// then has nothing to read.
		if (pendingMsgInfos != null && pendingMsgInfos.size() > 0) 
		{
			BufferedWriter writter = null;
			try {
				if (!file.exists()) {
					file.createNewFile();
				}
				// Opened with append set to false, so each save replaces the whole file.
				writter = new BufferedWriter(new FileWriter(file, false));
				String id_str = "id";
				String title_str= "title";
				String type_str = "type";
				String path_str ="path";
				String index_str = "index";
				for (int i = 0; i < pendingMsgInfos.size(); i++)
				{
					MsgInfo msgInfo = pendingMsgInfos.get(i);
					if (msgInfo != null) 
					{
						writter.write(id_str);
						writter.write(",");
						writter.write(msgInfo.getId());
						writter.newLine();
						
						writter.write(title_str);
						writter.write(",");
						writter.write(msgInfo.getTitle());
						writter.newLine();
						
						writter.write(type_str);
						writter.write(",");
						// The click type decides the next line. "tab" writes the tab key under
						// tab_name, and any other type writes the action URL under path.
						String isShowTabType = msgInfo.getClickType();
						writter.write(msgInfo.getClickType());
						writter.newLine(); 
						
						if("tab".equals(isShowTabType)){
							writter.write("tab_name");
							writter.write(",");
							writter.write(msgInfo.getTabKey());
						}else{
							writter.write(path_str);
							writter.write(",");
							writter.write(msgInfo.getActionUrl());
						}
						writter.newLine();
						writter.write(index_str);
						writter.write(",");
						writter.write(msgInfo.getIndex()+"");
						writter.newLine();

						writter.write("tab_source");
						writter.write(",");
						writter.write(msgInfo.getDesc());
						
						writter.newLine();
						writter.write("is_clicked");
						writter.write(",");
						writter.write(msgInfo.isHandled()+"");
						
						writter.newLine();
						writter.write("is_cancel");
						writter.write(",");
						writter.write(msgInfo.isDone()+"");
						
						writter.newLine();
						// The start time is stored under expired_time and the end time under
						// delay. The loaders map these keys back to the same setters, so the key
						// names must stay paired on both sides.
						writter.write("expired_time");
						writter.write(",");
						writter.write(msgInfo.getStartTime()+"");
						
						writter.newLine();
						writter.write("delay");
						writter.write(",");
						writter.write(msgInfo.getEndTime()+"");
						
						writter.newLine();
					}
				}
				// Closed and nulled here so the finally block does not close it a second time.
				writter.close();
				writter = null;
			}
			catch (IOException e) 
			{

			}
			finally 
			{
				// The writer is still non-null here only when an IOException ended the loop. The
				// file may then hold just the records written before the error.
				if(writter != null) 
				{
					try {
						writter.close();
					} 
					catch(IOException ex) {

					}
				}
				writter = null;
			}
		}
		else
		{
			if(file != null && file.exists())
			{
				file.delete();
			}
		}
		
		// This runs whether or not the write succeeded. The in-memory list is dropped, and the
		// next getNextMsgInfo rereads msg_info.txt.
		if(pendingMsgInfos != null) 
		{
			pendingMsgInfos.clear();
			pendingMsgInfos = null;
		}
	}
	
	/**
	 * Uses the same layout as saveMsgInfos, but each record begins with a msg_type line: pic_art
	 * for GlobalInfo and pic for anything else. loadGlobalInfos uses that line to choose the class
	 * to build. Title and desc are written only for pic_art, and both kinds write img from
	 * getExtra.
	 */
	public void saveGlobalInfos() {
		String cache_file = PathManager.getInstance().getPrivateConfigPath("globel_info.txt");
		File file = new File(cache_file);
		if (pendingGlobalInfos != null && pendingGlobalInfos.size() > 0) 
		{
			BufferedWriter writter = null;
			try 
			{
				if (!file.exists())
				{
					file.createNewFile();
				}
				writter = new BufferedWriter(new FileWriter(file,false));
				String type = "pic";
				String id_str = "id";
				String title_str= "title";
				String type_str = "type";
				String path_str ="path";
				String index_str = "index";
				for (int i = 0; i < pendingGlobalInfos.size(); i++) 
				{
					BaseInfo info = pendingGlobalInfos.get(i);
					if (info != null)
					{
						// Set for each record, because the variable keeps its value from the
						// previous iteration.
						if(info instanceof GlobalInfo)
						{
							type = new String("pic_art");
						}
						else
						{
							type = new String("pic");
						}
						writter.write("msg_type");
						writter.write(",");
						writter.write(type);
						writter.newLine();
						
						writter.write(id_str);
						writter.write(",");
						writter.write(info.getId());
						writter.newLine();

						writter.write(type_str);
						writter.write(",");
						String isShowTabType = info.getClickType();
						writter.write(info.getClickType());
						writter.newLine(); 
						
						if("tab".equals(isShowTabType)){
							writter.write("tab_name");
							writter.write(",");
							writter.write(info.getTabKey());
						}else{
							writter.write(path_str);
							writter.write(",");
							writter.write(info.getActionUrl());
						}
						writter.newLine();
						writter.write(index_str);
						writter.write(",");
						writter.write(info.getIndex()+"");
						writter.newLine();
						
						if("pic_art".equals(type))
						{
							GlobalInfo global = (GlobalInfo)info;
							writter.write(title_str);
							writter.write(",");
							writter.write(global.getTitle());
							writter.newLine();
							
							writter.write("desc");
							writter.write(",");
							writter.write(global.getDes());
							writter.newLine();
							
							writter.write("img");
							writter.write(",");
							writter.write(global.getExtra());
						}
						else
						{
							// Any entry that is not a GlobalInfo is cast to ExtraInfo, so the list
							// must hold only these two kinds. Any other subclass throws
							// ClassCastException, which the IOException handler does not catch.
							ExtraInfo extra = (ExtraInfo)info;
							writter.write("img");
							writter.write(",");
							writter.write(extra.getExtra());
						}
						

						writter.newLine();
						writter.write("is_clicked");
						writter.write(",");
						writter.write(info.isHandled()+"");
						
						writter.newLine();
						writter.write("is_cancel");
						writter.write(",");
						writter.write(info.isDone()+"");
						
						writter.newLine();
						writter.write("expired_time");
						writter.write(",");
						writter.write(info.getStartTime()+"");
						
						writter.newLine();
						writter.write("delay");
						writter.write(",");
						writter.write(info.getEndTime()+"");
						
						writter.newLine();
					}
				}
				writter.close();
				writter = null;
			}
			catch (IOException e) 
			{

			}
			finally 
			{
				if(writter != null) 
				{
					try {
						writter.close();
					} 
					catch (IOException ex) 
					{

					}
				}
				writter = null;
			}
		}
		else
		{
			if(file != null && file.exists())
			{
				file.delete();
			}
		}
		
		// As in saveMsgInfos, the list is dropped after saving, so loadGlobalInfos rereads
		// globel_info.txt on the next use.
		if(pendingGlobalInfos != null) 
		{
			pendingGlobalInfos.clear();
			pendingGlobalInfos = null;
		}
	}
	
	/**
	 * Writes the shown list to shown_msg_info.txt with the same record layout as saveMsgInfos.
	 * addShownMsgInfo calls it after each addition, so the file follows each change to the list.
	 */
	public void saveShownMsgInfos() {
		String cache_file = PathManager.getInstance().getPrivateConfigPath("shown_msg_info.txt");
		File file = new File(cache_file);
		if (shownMsgInfos != null && shownMsgInfos.size() > 0) 
		{
			BufferedWriter writter = null;
			try {
				if (!file.exists()) {
					file.createNewFile();
				}
				writter = new BufferedWriter(new FileWriter(file, false));
				String id_str = "id";
				String title_str= "title";
				String type_str = "type";
				String path_str ="path";
				String index_str = "index";
				for (int i = 0; i < shownMsgInfos.size(); i++)
				{
					MsgInfo msgInfo = shownMsgInfos.get(i);
					if (msgInfo != null) 
					{
						writter.write(id_str);
						writter.write(",");
						writter.write(msgInfo.getId());
						writter.newLine();
						
						writter.write(title_str);
						writter.write(",");
						writter.write(msgInfo.getTitle());
						writter.newLine();
						
						writter.write(type_str);
						writter.write(",");
						String isShowTabType = msgInfo.getClickType();
						writter.write(msgInfo.getClickType());
						writter.newLine(); 
						
						if("tab".equals(isShowTabType)){
							writter.write("tab_name");
							writter.write(",");
							writter.write(msgInfo.getTabKey());
						}else{
							writter.write(path_str);
							writter.write(",");
							writter.write(msgInfo.getActionUrl());
						}
						writter.newLine();
						writter.write(index_str);
						writter.write(",");
						writter.write(msgInfo.getIndex()+"");
						writter.newLine();

						writter.write("tab_source");
						writter.write(",");
						writter.write(msgInfo.getDesc());
						writter.newLine();
						writter.write("is_clicked");
						writter.write(",");
						writter.write(msgInfo.isHandled()+"");
						
						writter.newLine();
						writter.write("is_cancel");
						writter.write(",");
						writter.write(msgInfo.isDone()+"");
						
						writter.newLine();
						writter.write("expired_time");
						writter.write(",");
						writter.write(msgInfo.getStartTime()+"");
						
						writter.newLine();
						writter.write("delay");
						writter.write(",");
						writter.write(msgInfo.getEndTime()+"");
						
						writter.newLine();
					}
				}
				writter.close();
				writter = null;
			}
			catch (IOException e) 
			{
			}
			finally 
			{
				if(writter != null) 
				{
					try {
						writter.close();
					} 
					catch (IOException e) 
					{
					}
				}
				writter = null;
			}
		}
		else
		{
			if(file != null && file.exists())
			{
				file.delete();
			}
		}
		
		// With the list nulled, the next addMsgInfo, addShownMsgInfo or getNextMsgInfo reloads it
		// from the file just written.
		if(shownMsgInfos != null) 
		{
			shownMsgInfos.clear();
			shownMsgInfos = null;
		}
	}
	
	
	/**
	 * Shown counterpart of saveGlobalInfos, called after each addShownGlobalInfo.
	 */
	public void saveShownGlobalInfos() {
		String cache_file = PathManager.getInstance().getPrivateConfigPath("shown_global_info.txt");
		File file = new File(cache_file);
		if (shownGlobalInfos != null && shownGlobalInfos.size() > 0) 
		{
			BufferedWriter writter = null;
			try 
			{
				if (!file.exists())
				{
					file.createNewFile();
				}
				writter = new BufferedWriter(new FileWriter(file,false));
				String type = "pic";
				String id_str = "id";
				String title_str= "title";
				String type_str = "type";
				String path_str ="path";
				String index_str = "index";
				for (int i = 0; i < shownGlobalInfos.size(); i++) 
				{
					BaseInfo info = shownGlobalInfos.get(i);
					if (info != null)
					{
						if(info instanceof GlobalInfo)
						{
							type = new String("pic_art");
						}
						else
						{
							type = new String("pic");
						}
						writter.write("msg_type");
						writter.write(",");
						writter.write(type);
						writter.newLine();
						
						writter.write(id_str);
						writter.write(",");
						writter.write(info.getId());
						writter.newLine();

						writter.write(type_str);
						writter.write(",");
						String isShowTabType = info.getClickType();
						writter.write(info.getClickType());
						writter.newLine(); 
						
						if("tab".equals(isShowTabType)){
							writter.write("tab_name");
							writter.write(",");
							writter.write(info.getTabKey());
						}else{
							writter.write(path_str);
							writter.write(",");
							writter.write(info.getActionUrl());
						}
						writter.newLine();
						writter.write(index_str);
						writter.write(",");
						writter.write(info.getIndex()+"");
						writter.newLine();
						
						if("pic_art".equals(type))
						{
							GlobalInfo global = (GlobalInfo)info;
							writter.write(title_str);
							writter.write(",");
							writter.write(global.getTitle());
							writter.newLine();
							
							writter.write("desc");
							writter.write(",");
							writter.write(global.getDes());
							writter.newLine();
							
							writter.write("img");
							writter.write(",");
							writter.write(global.getExtra());
						}
						else
						{
							ExtraInfo extra = (ExtraInfo)info;
							writter.write("img");
							writter.write(",");
							writter.write(extra.getExtra());
						}
						

						writter.newLine();
						writter.write("is_clicked");
						writter.write(",");
						writter.write(info.isHandled()+"");
						
						writter.newLine();
						writter.write("is_cancel");
						writter.write(",");
						writter.write(info.isDone()+"");
						
						writter.newLine();
						writter.write("expired_time");
						writter.write(",");
						writter.write(info.getStartTime()+"");
						
						writter.newLine();
						writter.write("delay");
						writter.write(",");
						writter.write(info.getEndTime()+"");
						
						writter.newLine();
					}
				}
				writter.close();
				writter = null;
			}
			catch (IOException e) 
			{

			}
			finally 
			{
				if(writter != null) 
				{
					try {
						writter.close();
					} 
					catch (IOException ex) 
					{

					}
				}
				writter = null;
			}
		}
		else
		{
			if(file != null && file.exists())
			{
				file.delete();
			}
		}
		
		if(shownGlobalInfos != null) 
		{
			shownGlobalInfos.clear();
			shownGlobalInfos = null;
		}
	}
	
	/**
	 * Reads msg_info.txt only when the list is null or empty. A non-empty list is taken as current
	 * and the file is not read, so entries already in memory are never merged with the file.
	 */
	private void loadMsgInfos() {
		if (pendingMsgInfos != null && pendingMsgInfos.size() > 0)
		{
			return;
		}
		String cache_file = PathManager.getInstance().getPrivateConfigPath("msg_info.txt");
		File file = new File(cache_file);
		// A missing or unreadable file leaves the list as it was, possibly null, and callers check
		// for that.
		if (file.exists() && file.canRead())
		{
			MsgInfo msgInfo = null;
			BufferedReader reader = null;
			try 
			{
				reader = new BufferedReader(new FileReader(file));
				String line = null;
				if (pendingMsgInfos == null) 
				{
					pendingMsgInfos = new ArrayList<MsgInfo>();
				}
				// 每行格式为 key,value；"id" 行开始一条新消息
				while ((line = reader.readLine()) != null) 
				{
					// The key is the text before the first comma and the value is everything after
					// it. A line with no comma makes indexOf return -1, and substring then throws
					// StringIndexOutOfBoundsException, which the IOException handler does not
					// catch.
					String name = line.substring(0,line.indexOf(","));
					String value = line.substring(line.indexOf(",")+1);
					if("id".equals(name))
					{
						if(msgInfo != null)
						{
							pendingMsgInfos.add(msgInfo);
						}
						msgInfo = new MsgInfo();
						msgInfo.setId(value);	
					}
					else if("title".equals(name))
					{
						// Keys other than id fill the record opened by the last id line, so the
						// file must begin with an id line.
						msgInfo.setTitle(value);
					}
					else if("type".equals(name))
					{
						msgInfo.setClickType(value);
					}
					else if("tab_name".equals(name)){
						msgInfo.setTabKey(value);
					}
					else if("path".equals(name))
					{
						msgInfo.setActionUrl(value);
					}
					else if("index".equals(name))
					{
						// A non-numeric index, or a non-numeric time below, throws
						// NumberFormatException. This is not caught here and leaves only the
						// records added so far in the list.
						msgInfo.setIndex(Integer.parseInt(value));
					}
					else if("tab_source".equals(name))
					{
						msgInfo.setDesc(value);
					}
					else if("is_clicked".equals(name))
					{
						msgInfo.setHandled(Boolean.parseBoolean(value));
					}
					else if("is_cancel".equals(name))
					{
						msgInfo.setDone(Boolean.parseBoolean(value));
					}
					else if("expired_time".equals(name))
					{
						msgInfo.setStartTime(Long.parseLong(value));
					}
					else if("delay".equals(name))
					{
						msgInfo.setEndTime(Long.parseLong(value));
					}
				}
				
				// The last record has no following id line to flush it, so it is added here after
				// the loop. An IOException during reading skips this step and loses that record.
				if(msgInfo != null)
				{
					pendingMsgInfos.add(msgInfo);
				}
			}
			catch(IOException e)
			{
			}
			finally 
			{
				if(reader != null) 
				{
					try {
						reader.close();
					} 
					catch (IOException e) 
					{
					}
				}
			}
		}
	}
	
	
	/**
	 * Same parser as loadMsgInfos, reading shown_msg_info.txt into shownMsgInfos. It runs before
	 * every duplicate check and shown-list update, so those work on the saved history.
	 */
	private void loadShownMsgInfos() 
	{
		if (shownMsgInfos != null && shownMsgInfos.size() > 0)
		{
			return;
		}
		String cache_file = PathManager.getInstance().getPrivateConfigPath("shown_msg_info.txt");
		File file = new File(cache_file);
		if (file.exists() && file.canRead()) 
		{
			MsgInfo msgInfo = null;
			BufferedReader reader = null;
			try 
			{
				reader = new BufferedReader(new FileReader(file));
				String line = null;
				if (shownMsgInfos == null) 
				{
					shownMsgInfos = new ArrayList<MsgInfo>();
				}
				while ((line = reader.readLine()) != null) 
				{
					String name = line.substring(0,line.indexOf(","));
					String value = line.substring(line.indexOf(",")+1);
					if("id".equals(name))
					{
						if(msgInfo != null)
						{
							shownMsgInfos.add(msgInfo);
						}
						msgInfo = new MsgInfo();
						msgInfo.setId(value);	
					}
					else if("title".equals(name))
					{
						msgInfo.setTitle(value);
					}
					else if("type".equals(name))
					{
						msgInfo.setClickType(value);
					}
					else if("tab_name".equals(name)){
						msgInfo.setTabKey(value);
					}
					else if("path".equals(name))
					{
						msgInfo.setActionUrl(value);
					}
					else if("index".equals(name))
					{
						msgInfo.setIndex(Integer.parseInt(value));
					}
					else if("tab_source".equals(name))
					{
						msgInfo.setDesc(value);
					}
					else if("is_clicked".equals(name))
					{
						msgInfo.setHandled(Boolean.parseBoolean(value));
					}
					else if("is_cancel".equals(name))
					{
						msgInfo.setDone(Boolean.parseBoolean(value));
					}
					else if("expired_time".equals(name))
					{
						msgInfo.setStartTime(Long.parseLong(value));
					}
					else if("delay".equals(name))
					{
						msgInfo.setEndTime(Long.parseLong(value));
					}
				}
				
				if(msgInfo != null)
				{
					shownMsgInfos.add(msgInfo);
				}
			}
			catch(IOException e)
			{
			}
			finally 
			{
				if(reader != null) 
				{
					try 
					{
						reader.close();
					} 
					catch (IOException e) 
					{
					}
				}
			}
		}
	}
	
	/**
	 * Parses globel_info.txt the way loadMsgInfos parses its file, except that records are
	 * separated by msg_type lines and the subclass comes from that line's value.
	 */
	private void loadGlobalInfos() {
		if(pendingGlobalInfos != null && pendingGlobalInfos.size() > 0)
		{
			return;
		}
		String cache_file = PathManager.getInstance().getPrivateConfigPath("globel_info.txt");
		File file = new File(cache_file);
		if(file.exists() && file.canRead())
		{
			BaseInfo info = null;
			BufferedReader reader = null;
			try 
			{
				reader = new BufferedReader(new FileReader(file));
				String line = null;
				if (pendingGlobalInfos == null) 
				{
					pendingGlobalInfos = new ArrayList<BaseInfo>();
				}
				// "msg_type" 行开始一条新消息，并决定消息的具体类型
				while ((line = reader.readLine()) != null) 
				{
					String name = line.substring(0,line.indexOf(","));
					String value = line.substring(line.indexOf(",")+1);
					if("msg_type".equals(name))
					{
						if(info != null)
						{
							pendingGlobalInfos.add(info);
						}
						// Only pic_art builds a GlobalInfo; pic and any other value build an
						// ExtraInfo. For example, a title line after msg_type,pic_art sets the
						// title, while the same line after msg_type,pic is ignored.
						if ("pic_art".equals(value)) 
						{
							info = new GlobalInfo();
						}
						else
						{
							info = new ExtraInfo();
						}
					}
					else if("id".equals(name))
					{
						// Shared keys assume a msg_type line has already opened a record, so the
						// file must begin with one.
						info.setId(value);	
					}
					else if("type".equals(name))
					{
						info.setClickType(value);
					}
					else if("tab_name".equals(name)){
						info.setTabKey(value);
					}
					else if("path".equals(name))
					{
						info.setActionUrl(value);
					}
					else if("index".equals(name))
					{
						info.setIndex(Integer.parseInt(value));
					}

					else if("is_clicked".equals(name))
					{
						info.setHandled(Boolean.parseBoolean(value));
					}
					else if("is_cancel".equals(name))
					{
						info.setDone(Boolean.parseBoolean(value));
					}
					else if("expired_time".equals(name))
					{
						info.setStartTime(Long.parseLong(value));
					}
					else if("delay".equals(name))
					{
						info.setEndTime(Long.parseLong(value));
					}
					else
					{
						// Keys shared by both kinds are handled above. The rest depend on the
						// subclass, and unknown keys have no effect.
						if(info instanceof GlobalInfo)
						{
							if("title".equals(name))
							{
								GlobalInfo global = (GlobalInfo)info;
								global.setTitle(value);
							}
							else if("desc".equals(name))
							{
								GlobalInfo global = (GlobalInfo)info;
								global.setDes(value);
							}
							else if("img".equals(name))
							{
								GlobalInfo global = (GlobalInfo)info;
								global.setExtra(value);
							}
						}
						else if(info instanceof ExtraInfo)
						{
							if("img".equals(name))
							{
								ExtraInfo global = (ExtraInfo)info;
								global.setExtra(value);
							}
						}
					}
				}
				
				if(info != null)
				{
					pendingGlobalInfos.add(info);
				}
			}
			catch(IOException e)
			{
			}
			finally 
			{
				if(reader != null) 
				{
					try {
						reader.close();
					} 
					catch (IOException e) 
					{
						
					}
				}
			}
		}
	}
	
	
	/**
	 * Shown counterpart of loadGlobalInfos for shown_global_info.txt, called before each duplicate
	 * check in addGlobalInfo and in each addShownGlobalInfo.
	 */
	private void loadShownGlobalInfos() 
	{
		if (shownGlobalInfos != null && shownGlobalInfos.size() > 0) 
		{
			return;
		}
		String cache_file = PathManager.getInstance().getPrivateConfigPath("shown_global_info.txt");
		File file = new File(cache_file);
		if (file.exists() && file.canRead()) 
		{
			BaseInfo info = null;
			BufferedReader reader = null;
			try 
			{
				reader = new BufferedReader(new FileReader(file));
				String line = null;
				if (shownGlobalInfos == null) 
				{
					shownGlobalInfos = new ArrayList<BaseInfo>();
				}
				while ((line = reader.readLine()) != null) 
				{
					String name = line.substring(0,line.indexOf(","));
					String value = line.substring(line.indexOf(",")+1);
					if("msg_type".equals(name))
					{
						if(info != null)
						{
							shownGlobalInfos.add(info);
						}
						if ("pic_art".equals(value)) 
						{
							info = new GlobalInfo();
						}
						else
						{
							info = new ExtraInfo();
						}
					}
					else if("id".equals(name))
					{
						info.setId(value);	
					}
					else if("type".equals(name))
					{
						info.setClickType(value);
					}
					else if("tab_name".equals(name)){
						info.setTabKey(value);
					}
					else if("path".equals(name))
					{
						info.setActionUrl(value);
					}
					else if("index".equals(name))
					{
						info.setIndex(Integer.parseInt(value));
					}

					else if("is_clicked".equals(name))
					{
						info.setHandled(Boolean.parseBoolean(value));
					}
					else if("is_cancel".equals(name))
					{
						info.setDone(Boolean.parseBoolean(value));
					}
					else if("expired_time".equals(name))
					{
						info.setStartTime(Long.parseLong(value));
					}
					else if("delay".equals(name))
					{
						info.setEndTime(Long.parseLong(value));
					}
					else
					{
						if(info instanceof GlobalInfo)
						{
							if("title".equals(name))
							{
								GlobalInfo global = (GlobalInfo)info;
								global.setTitle(value);
							}
							else if("desc".equals(name))
							{
								GlobalInfo global = (GlobalInfo)info;
								global.setDes(value);
							}
							else if("img".equals(name))
							{
								GlobalInfo global = (GlobalInfo)info;
								global.setExtra(value);
							}
						}
						else if(info instanceof ExtraInfo)
						{
							if("img".equals(name))
							{
								ExtraInfo global = (ExtraInfo)info;
								global.setExtra(value);
							}
						}
					}
				}
				
				if(info != null)
				{
					shownGlobalInfos.add(info);
				}
			}
			catch(IOException e)
			{
			}
			finally 
			{
				if(reader != null) 
				{
					try {
						reader.close();
					} 
					catch (IOException e) 
					{
						
					}
				}
			}
		}
	}
	
	/**
	 * Empties the in-memory pending list without touching msg_info.txt. The loaders treat an empty
	 * list as not loaded, so the next getNextMsgInfo reads the file back in.
	 */
	public void clearMsgInfos() {
		if (pendingMsgInfos != null) {
			pendingMsgInfos.clear();
		}
	}
	
	/**
	 * As with clearMsgInfos, the file is kept and is reloaded on the next getNextGlobalInfo.
	 */
	public void clearGlobalInfos() {
		if (pendingGlobalInfos != null) {
			pendingGlobalInfos.clear();
		}
	}
	
	public void addMsgInfo(MsgInfo info) {
		if (info == null) {
			return;
		}
		// The stat event is recorded before the duplicate check, so ids that are then dropped are
		// counted too.
		StatManager.getInstance().recordEvent(50066, info.getId());
		// The pending list is created empty here rather than loaded from disk. A later
		// loadMsgInfos then sees a non-empty list and skips reading msg_info.txt.
		if (pendingMsgInfos == null) {
			pendingMsgInfos = new ArrayList<MsgInfo>();
		}
		int i = 0;
		// Duplicates are checked against the shown list, reloaded from disk when it is null or
		// empty; the pending list itself is not checked for the same id.
		loadShownMsgInfos();
		for (i = 0; shownMsgInfos != null && i < shownMsgInfos.size(); i++) {
			if (info.getId().equals(shownMsgInfos.get(i).getId())) {
				return;
			}
		}
		// 按 index 升序插入
		for (i = 0; pendingMsgInfos != null && i < pendingMsgInfos.size(); i++) {
			// The strict greater-than places a new entry after existing entries with an equal
			// index. For example, with indexes 1,3,3,5 a new 3 goes in at position 3, before the
			// 5.
			if (pendingMsgInfos.get(i).getIndex() > info.getIndex()) 
			{				
				pendingMsgInfos.add(i, info);
				break;
			}
		}
		// If no larger index was found, including on an empty list, the loop ends with i equal to
		// the size and the entry is appended. After an insert, i is below the new size and this
		// step is skipped.
		if (i >= pendingMsgInfos.size()) 
		{
			pendingMsgInfos.add(info);
		}
	}
	
	/**
	 * Global counterpart of addMsgInfo, with the same order of steps: stat event first, then the
	 * id check against the shown list, then the index-ordered insert.
	 */
	public void addGlobalInfo(BaseInfo info) {
		if (info == null) {
			return;
		}
		StatManager.getInstance().recordEvent(50069, info.getId());
		if (pendingGlobalInfos == null) {
			pendingGlobalInfos = new ArrayList<BaseInfo>();
		}
		int i = 0;
		loadShownGlobalInfos();
		for (i = 0; shownGlobalInfos != null && i < shownGlobalInfos.size(); i++) {
			if (info.getId().equals(shownGlobalInfos.get(i).getId())) {
				return;
			}
		}
		for (i = 0; pendingGlobalInfos != null && i < pendingGlobalInfos.size(); i++) {
			if (pendingGlobalInfos.get(i).getIndex() > info.getIndex()) 
			{				
				pendingGlobalInfos.add(i, info);
				break;
			}
		}
		if (i >= pendingGlobalInfos.size()) 
		{
			pendingGlobalInfos.add(info);
		}
	}
	
	/**
	 * Loads the shown history, appends the entry and drops the oldest one once 50 are held, so a
	 * list of 50 loses its first entry and stays at 50. The save at the end writes the file and
	 * nulls the list, so it is reread on the next use.
	 */
	public void addShownMsgInfo(MsgInfo info) {
		loadShownMsgInfos();
		if (shownMsgInfos == null) {
			shownMsgInfos = new ArrayList<MsgInfo>();
		}
		if (shownMsgInfos != null) {
			if (shownMsgInfos.size() >= 50) {
				shownMsgInfos.remove(0);
			}
			shownMsgInfos.add(info);
		}
		saveShownMsgInfos();
	}
	
	/**
	 * Same 50-entry history and save-after-each-add behaviour as addShownMsgInfo, for global
	 * messages.
	 */
	public void addShownGlobalInfo(BaseInfo info) {
		loadShownGlobalInfos();
		if (shownGlobalInfos == null) {
			shownGlobalInfos = new ArrayList<BaseInfo>();
		}
		if (shownGlobalInfos != null) {
			if (shownGlobalInfos.size() >= 50) {
				shownGlobalInfos.remove(0);
			}
			shownGlobalInfos.add(info);
		}
		saveShownGlobalInfos();
	}
	
	/**
	 * Duplicates are not filtered, so a receiver added twice is notified twice; removeListener
	 * removes one occurrence per call.
	 */
	public void addListener(InfoReceiver receiver) {
		listeners.add(receiver);
	}
	
	public void removeListener(InfoReceiver receiver) {
		listeners.remove(receiver);
	}
	
	/**
	 * Returns at once, and the worker thread picks the next message and passes the same object to
	 * each listener. Nothing here adds it to the shown list, so repeated calls deliver the same
	 * message until addShownMsgInfo records it.
	 */
	public void notifyMsgInfo() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				
				MsgInfo info = getNextMsgInfo();
				if (info == null) {
					return;
				}
				for (InfoReceiver listener : listeners) {
					listener.receiveMsgInfo(info);
				}
			}
		}).start();
	}
	
	/**
	 * Counterpart of notifyMsgInfo that uses getNextGlobalInfo and receiveGlobalInfo on its own
	 * thread.
	 */
	public void notifyGlobalInfo() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				
				BaseInfo info = getNextGlobalInfo();
				if (info == null) {
					return;
				}
				for (InfoReceiver listener : listeners) {
					listener.receiveGlobalInfo(info);
				}
			}
		}).start();
	}
	
	// 返回最后一条已展示消息之后的下一条待展示消息
	public MsgInfo getNextMsgInfo() {
		// Both lists are loaded first because an earlier save may have nulled them.
		loadMsgInfos();
		loadShownMsgInfos();
		if (pendingMsgInfos != null && pendingMsgInfos.size() > 0) {
			if (shownMsgInfos != null && shownMsgInfos.size() > 0) {
				MsgInfo shownMsgInfo = shownMsgInfos.get(shownMsgInfos.size() - 1);
				int i;
				for (i = 0; shownMsgInfo != null && i < pendingMsgInfos.size(); i++) {
					// A pending entry matches the last shown one only when both id and desc agree;
					// desc is the value saved as tab_source.
					if (shownMsgInfo.getId().equals(pendingMsgInfos.get(i).getId()) && shownMsgInfo.getDesc().equals(pendingMsgInfos.get(i).getDesc())) {
						break;
					}
				}
				// A match at position k makes i equal k+1. With no match the loop leaves i at the
				// size, so i becomes size+1. For example, with pending ids A,B,C, a last shown B
				// returns C, while a last shown C or an id not in the list returns null.
				i++;
				if (i < pendingMsgInfos.size()) {
					return pendingMsgInfos.get(i);
				}
			} else {
				// With no shown history, the first pending entry, the one with the lowest index,
				// is returned.
				return pendingMsgInfos.get(0);
			}
		}
		return null;
	}
	
	
	/**
	 * Same selection as getNextMsgInfo, except that the last shown entry is matched by id alone.
	 */
	public BaseInfo getNextGlobalInfo() {
		loadGlobalInfos();
		loadShownGlobalInfos();
		if (pendingGlobalInfos != null && pendingGlobalInfos.size() > 0) {
			if (shownGlobalInfos != null && shownGlobalInfos.size() > 0) {
				BaseInfo shownGlobalInfo = shownGlobalInfos.get(shownGlobalInfos.size() - 1);
				int i;
				for (i = 0; shownGlobalInfo != null && i < pendingGlobalInfos.size(); i++) {
					if (shownGlobalInfo.getId().equals(pendingGlobalInfos.get(i).getId())) {
						break;
					}
				}
				i++;
				if (i < pendingGlobalInfos.size()) {
					return pendingGlobalInfos.get(i);
				}
			} else {
				return pendingGlobalInfos.get(0);
			}
		}
		return null;
	}
}
