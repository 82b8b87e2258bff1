/*
 * Keeps the handwriting input method's settings in the static settingsValues map and writes
 * changed entries back to a SQLite table. Settings come from that table or, when it can't be read,
 * from settings.xml. Localized titles and option lists are read from an interface.xml and a
 * recognition.xml, each chosen by the current interface and recognition language. Each table is
 * cached in a static field tagged with the languages it was read for, so it is parsed again only
 * after those settings change. Most getters return null or empty until settingsValues holds the
 * directory and language keys, so loadSettings normally runs first. createResources copies the
 * packaged XML files to local storage, so it must have run for any file to be found. The class
 * also searches the user dictionary for completions and computes an offset that centres a stroke.
 */
package com.android.inputmethod.pinyin.handwriting.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.UserDictionary;
import android.util.Log;
import android.view.View;

import com.gardanex.inputmethod.calla.data.CallaLibrary;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Load resources from XML file to RAM, and update the database. 
 */
public class CallaData {
	private static final String TAG = "CallaData";
	public static final boolean debug_version = false;
	/**
	 * Static view state shared by the input method, plus helpers that derive the input mode and
	 * recognition language from settingsValues.
	 */
	public static class ImeDataInfo {
		public enum ViewMode {MAGIC_GRID, NONE};
		public static short grid_width = 0;
		public static short grid_height = 0;
		public static View popupAnchor = null;
		public static ViewMode currentViewMode;
		
		public static boolean isMagicGridMode() {
			// databaseContents[4] is "input_mode"; a missing key counts as not magic grid.
			if ((settingsValues != null) && (settingsValues.containsKey(databaseContents[4]))) {
				return settingsValues.getAsString(databaseContents[4]).equals("magic_grid");
			}
			return false;
		}

		/**
		 * Maps "recognition_language" to an id: simplified_chinese 0, traditional_chinese 1,
		 * japanese 2, korean 3. A missing key, a null value or any other string gives 0.
		 */
		public static int getRecoLanguageId() {
			if (!settingsValues.containsKey(databaseContents[3])) { return 0; }
			String lang = settingsValues.getAsString(databaseContents[3]);
			if (lang == null) { return 0; } 

			if (lang.equals("simplified_chinese")) {
				return 0; 
			} else if (lang.equals("traditional_chinese")) {
				return 1;
			} else if (lang.equals("japanese")) {
				return 2;
			} else if (lang.equals("korean")) {
				return 3;
			} else {
				return 0;
			}
		} 
         
	};
	
	// Database settings.
	public static final String databaseContents[] = {
        "interface_directory", "ui_language", "recognition_directory", "recognition_language",
        "input_mode", "stroke_style", "stroke_width", "stroke_color", "stroke_rate",
        "sound_prompt", "prediction", "delay_time", "user_name",
		"simplified_chinese_class", "simplified_chinese_range", "simplified_chinese_convert",
		"traditional_chinese_class", "traditional_chinese_range", "traditional_chinese_convert",
		"japanese_class", "japanese_range", "japanese_convert",
		"korean_class", "korean_range", "korean_convert",
    };
	
	/**
	 * Parallel to databaseContents, so entry k is the fallback for the key at index k; for example
	 * "input_mode" (index 4) falls back to "magic_grid" and "delay_time" (index 11) to "5".
	 * loadSettings uses it when a settings.xml attribute has no value.
	 */
	private static final String defaultSettings[] = {
        "interface", "simplified_chinese", "recognition", "simplified_chinese", "magic_grid",
		"0", "2", "13", "30", 	"true", "true", "5",
        "user_name", "1001", "407701", "0", "1003",
        "405711", "0", "1021", "415701", "0",
        "1031", "405704", "0",
    };
	
	// XML tags settings.
	public static final String tagArray[] = {
        "title", "code", "file", "name", "value",                            // 0-4
        "application", "entry", "directory", "class_list", "range_list",     // 5-9
        "output_convert", "stroke", "second", "gesture_shower", "register",  // 10-14
        "about", "messages", "keydata", "libcc", "libmm",                    // 15-19
		"buttons", "dictionary",                                             // 20-21
    };
	
	// Variable for ListPreference entry selected.
	public static ContentValues settingsValues = new ContentValues();
	
	// 0. Values for application title.
	public static ContentValues applicationTitleValues = null;
	
	// 1. Values for setting entry title.
	public static ContentValues entryTitleValues = null;
	
	// 1. Values for setting entry summary.
	public static ContentValues summaryTitleValues = null;
	
	// 2. Values for recognition directory.
	public static ContentValues recoLanguageTitleValues = null;
	/**
	 * Languages under the recognition directory that have their own recognition.xml and an
	 * existing file named by their extras.xml entry. Filtered again on every
	 * getRecognitionLanguageList call.
	 */
	public static List<String> recognitionLanguageList = new ArrayList<String>();
	
	// 3. Values for recognition resource.
	public static List<String> recognitionClassList = new ArrayList<String>();
	/**
	 * Element names from range_list, with the current recognition language appended as the last
	 * entry; getUsefulList compares that last entry to decide whether the list is still current.
	 */
	public static List<String> recognitionRangeList = new ArrayList<String>();
	/**
	 * Tables from the recognition file that map element names to their "code" attributes. They are
	 * stored with only the recognition-language tag, so checkValueUseful rejects them and each
	 * getter reads the file again.
	 */
	public static ContentValues recoClassCodeValues = null;
	public static ContentValues recoRangeCodeValues = null;
	/**
	 * Titles for range options, read from the interface file by a caller-chosen tag and tagged
	 * with both languages.
	 */
	public static ContentValues recoRangeTitleValues = null;
	
	// 4. Values for recognition output convert.
	public static List<String> recognitionConvertList = new ArrayList<String>();
	/**
	 * Titles for output-convert options, tagged with both the interface and the recognition
	 * language.
	 */
	public static ContentValues recoConvertTitleValues = null;
	public static ContentValues recoConvertCodeValues = null;
	
	// 5. Values for input mode.
	public static List<String> inputModeList = new ArrayList<String>();
	public static ContentValues inputModeTitleValues = null;
	
	// 6. Values for delay time.
	public static ContentValues recoDelayTitleValues = null;
	
	// A. Values for ui directory.
	public static List<String> uiLanguageList = new ArrayList<String>();
	/**
	 * Display titles for interface languages, keyed by language name.
	 */
	public static ContentValues uiLanguageTitleValues = null;

	// B. Values for stroke setting entry. 
	public static ContentValues strokeTitleValues = null;
	/**
	 * Rebuilt from scratch on each getStrokeSummaryTitleValue call.
	 */
	public static ContentValues strokeSummaryTitleValues = null;
	
	// 0. Values for stroke style.
	public static List<String> strokeStyleList = new ArrayList<String>();
	public static ContentValues strokeStyleTitleValues = null;

	// 1. Values for stroke width.
	public static List<String> strokeWidthList = new ArrayList<String>();
	public static ContentValues strokeWidthTitleValues = null;
	
	// 2. Values for stroke color.
	public static List<String> strokeColorList = new ArrayList<String>();
	public static ContentValues strokeColorTitleValues = null;

	// C. Values for gesture shower enter.
	public static ContentValues gestureTitleValues = null;
	
	// D. Values for third level menu in stroke display.
	public static ContentValues aboutTitleValues = null;
	/**
	 * Message titles for the stroke display's third-level menu.
	 */
	public static ContentValues messageTitleValues = null;
	
	// E. Values for button title.
	public static ContentValues buttonTitleValues = null;
	
	// F. Values for dictionary title.
	public static ContentValues dictionaryTitleValues = null;

	// Variable for value changed.
	public static boolean loadResourcesOk = false;
	
	// File path.
	private static final String mMainDirectory = "/data/data/com.android.inputmethod.pinyin/";
	/**
	 * Used by buildPath to join parts and by isFileExist to find the parent directory.
	 */
	private static final String mPathSeparator = "/";
	
	// File name.
    private static final String mFileSettingXml = "settings.xml";
    private static final String mFileInterfaceXml = "interface.xml";
    private static final String mFileRecognitionXml = "recognition.xml";
    private static final String mFileExtrasXml = "extras.xml";
    /**
     * Extra key placed in a cached title table; it holds the interface language the table was read
     * for.
     */
    private static final String mValueCheckTag = "_ui_tag_";
    /**
     * Extra key holding the recognition language a cached table was read for.
     */
    private static final String mValueExternTag = "_reco_tag_";
	/**
	 * Last values known to be in the database. updateDatabase writes only keys whose current value
	 * differs from the value stored here.
	 */
	private static ContentValues mBackupValues = new ContentValues();
	
	/**
	 * Set by loadSettings or createResources. loadSaveData and updateDatabase do nothing while it
	 * is null, and searchInDictionary takes its content resolver from it.
	 */
	private static Context mContext = null;
	private static DBAdapter dbAdapter;
	
	/**
	 * Puts "/" before a part only when that part neither starts nor ends with "/"; any other part
	 * is appended unchanged. Example: buildPath("/d", "x") appends "/d" as is, then "/x", giving
	 * "/d/x".
	 */
	private static final String buildPath(String... args) {
		final StringBuilder sb = new StringBuilder();
    	for (String s : args) {
    		if (!s.substring(0, 1).equals(mPathSeparator) && !s.substring(s.length() - 1).equals(mPathSeparator)) {
    			sb.append(mPathSeparator);
    			sb.append(s);
        	} else {
        		sb.append(s);
        	}				
    	}
    	return sb.toString();		
	}
	
	/**
	 * Path of the form main directory / interface_directory / ui_language / interface.xml, or null
	 * if either setting is missing.
	 */
	private static final String getInterfaceFile() {
		if ((settingsValues.containsKey(databaseContents[0]))
		 && (settingsValues.containsKey(databaseContents[1]))) {
			return buildPath(mMainDirectory,
					settingsValues.getAsString(databaseContents[0]),
					settingsValues.getAsString(databaseContents[1]),
					mFileInterfaceXml);			
		}
		return null;
	}
	
	/**
	 * Same pattern, using recognition_directory and recognition_language, ending in
	 * recognition.xml.
	 */
	private static final String getRecognitionFile() {       
		if ((settingsValues.containsKey(databaseContents[2]))
		 && (settingsValues.containsKey(databaseContents[3]))) {
			return buildPath(mMainDirectory,
					settingsValues.getAsString(databaseContents[2]),
					settingsValues.getAsString(databaseContents[3]),
					mFileRecognitionXml);
		}
		return null;
	}	
	
	/**
	 * Copies every (name, value) row of callaSettings into both settingsValues and mBackupValues,
	 * so a later updateDatabase sees no change for them. Returns false with no context or adapter,
	 * or a null cursor. A first row with a null name or value also returns false. A false result
	 * makes loadSettings fall back to settings.xml.
	 */
	private static final boolean loadSaveData() {
		String key;
		String value;
		if (mContext == null) { return false; }
		if (dbAdapter == null) { return false; }
		SQLiteDatabase db = dbAdapter.getDBHelper().getReadableDatabase();
		Cursor cursor = db.query("callaSettings", 
				new String[]{tagArray[3], tagArray[4]}, 
				null, null, null, null, null);
		if (cursor == null) {
			Log.e(TAG, "loadSaveData: dbAdapter.query() got NULL cursor");
			db.close();
			return false;
		}
		cursor.moveToFirst();
		
		// Only the first row is checked; later rows are copied whatever they hold.
		if (cursor.getString(0) == null || cursor.getString(1) == null) {
			cursor.close();
			db.close();
			return false;
		}
		
		while (!cursor.isAfterLast()) {				
			key = cursor.getString(0);
			value = cursor.getString(1);
			settingsValues.put(key, value);
			mBackupValues.put(key, value);
			cursor.moveToNext();
		}
		
		cursor.close();
		db.close();
		return true;
	}
	
	/**
	 * Returns the tag names of element children in document order, skipping text and comment
	 * nodes. Returns null rather than an empty list when there are none.
	 */
	private static final List<String> getNodeNameList(NodeList nl) {
		List<String> resultList = new ArrayList<String>();
		final int len = nl.getLength();
		for (int i = 0; i < len; i++) {
			final Node node = nl.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				resultList.add(node.getNodeName());
			}
		}
		if (resultList.size() < 1) { return null; }
		return resultList;
	}

	/**
	 * Finds the first element named tag that has more than one child node, then maps each element
	 * child's name to its attr attribute. Example: <entry><a title="A"/><b title="B"/></entry>
	 * with attr "title" gives {a=A, b=B}.
	 */
	private static final ContentValues getDocTagChildren(final Document doc, String tag, String attr) throws Exception {
		ContentValues leafList = null;
		final NodeList nodeFirst = doc.getElementsByTagName(tag);
		NodeList nodeList = nodeFirst;
		NodeList nodeSecond = null;
		int len = nodeList.getLength();
		
		for (int i = 0; i < len; i++) {
			final Node node = nodeList.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				nodeSecond = node.getChildNodes();
				// Whitespace text nodes count here, so an element holding one child element
				// between line breaks has three child nodes and qualifies.
				if ((nodeSecond != null) && (nodeSecond.getLength() > 1)) {
					nodeList = nodeSecond;
					break;					
				}
			}
		}

		// Null only when the document has no element with this tag.
		if (nodeSecond == null) { return null; }
		
		leafList = new ContentValues();		
		// If no tag element had enough children, nodeList is still the tag list itself, so each
		// tag element maps its own name to its attribute. getExtraNode relies on this for
		// childless extras.xml entries.
		len = nodeList.getLength();
		for (int i = 0; i < len; i++) {
			final Node node = nodeList.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				String name = node.getNodeName();
				String value = ((Element) node).getAttribute(attr);
				if ((name != null) && (value != null)) {
					leafList.put(name, value);
				}
			}
		}
		return leafList;
	}

	/**
	 * Parses file and returns getDocTagChildren's table. The stream is closed even when parsing
	 * throws, and the exception reaches the caller.
	 */
	private static final ContentValues getXmlTagChildren(String file, String tag, String attr) throws Exception {  
    	ContentValues leafList = null;   	
    	FileInputStream fis = null;    	
    	try {
	    	fis = new FileInputStream(file);  
	    	leafList = getDocTagChildren(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(fis), tag, attr);
    	} finally {
    		if (fis != null) { fis.close(); }
    	}
    	return leafList;
	}
	
	/**
	 * Returns the element child names of the first tag element with more than one child node, or
	 * of the root element when tag is null. Returns null when no element matches or it has no
	 * element children.
	 */
	private static final List<String> getChildrenName(String file, String tag) throws Exception {
		List<String> leafList = null;
		FileInputStream fis = null;
		try {
			 fis = new FileInputStream(file); 
			 DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			 Document doc = db.parse(fis);
			 Element rootElement = null;
			 if (tag != null) {
				 NodeList nodeFirst = doc.getElementsByTagName(tag);
				 NodeList nodeSecond = null;
				 int len = nodeFirst.getLength();
				 for (int i = 0; i < len; i++) {
					 final Node node = nodeFirst.item(i);
					 if (node.getNodeType() == Node.ELEMENT_NODE) {				
						 nodeSecond = node.getChildNodes();
						 if ((nodeSecond != null) && (nodeSecond.getLength() > 1)) {
							 // Found it.
							 rootElement = (Element) node;
							 break;
						 }
					 }
				 }				 
			 } else {
				 rootElement = doc.getDocumentElement();				 
			 }
			 
			 if (rootElement == null) { return null; }
			 NodeList children = rootElement.getChildNodes(); 
			 leafList = getNodeNameList(children);
		} finally {
			if (fis != null) { fis.close(); }
		}
		return leafList;
	}
	
	/**
	 * Title table from the current interface.xml, using each element's "title" attribute; null
	 * when the file path can't be built.
	 */
	private static final ContentValues getInterfaceTitleTag(String tag) throws Exception {
		String interfaceFile = getInterfaceFile();	
		if (interfaceFile == null) { return null; }
		return getXmlTagChildren(interfaceFile, tag, tagArray[0]);
	}
	
	/**
	 * Code table from the current recognition.xml, using each element's "code" attribute.
	 */
	private static final ContentValues getRecognitionTag(String tag) throws Exception {
		String recognitionFile = getRecognitionFile();
		if (recognitionFile == null) { return null; }
		return getXmlTagChildren(recognitionFile, tag, tagArray[1]);
	}
	
	/**
	 * Copies the stream in 512-byte chunks. An existing file is left as is, so assets already
	 * extracted are not overwritten. isFileExist first creates the parent directories, which lets
	 * FileOutputStream open the new file.
	 */
	private static void saveInputStreamToFile(final InputStream input,  
        String outputFileName) throws Exception {
		if (isFileExist(outputFileName)) { return; }
    	FileOutputStream fos = new FileOutputStream(outputFileName);
		try {
			int writeCount = 0;
			final byte[] data = new byte[512];
			while ((writeCount = input.read(data)) != -1) {
				fos.write(data, 0, writeCount);
			}
		} finally {
			fos.close();
		}
	}
	
	/**
	 * True only for an existing path that is not a directory. Otherwise it creates the parent
	 * directories as a side effect and returns false.
	 */
	private static final boolean isFileExist(String file) {
    	try {
			// A null path, such as a language that extras.xml does not list, counts as missing.
			File f = new File(file);
			if (!f.isDirectory() && f.exists()) {
				return true;
			}
			// A path with no "/" makes lastIndexOf return -1 and substring throw, which ends in
			// false.
			f = new File(file.substring(0, file.lastIndexOf(mPathSeparator)));
			f.mkdirs();
    	} catch(Exception e) {
    		return false;
    	}
    	return false;
    }
	
	/**
	 * A cached table is valid only if its interface tag equals the current ui_language. When both
	 * the table and the settings carry a recognition language, those must match too. A table
	 * without an interface tag always fails, so it is read again each time.
	 */
	private static boolean checkValueUseful(ContentValues values) {
		String tag;
		String externTag;
		boolean usefulValue;
		usefulValue = true;
    	if (values == null) { 
    		usefulValue = false;
    	} else {
        	tag = values.getAsString(mValueCheckTag);
        	externTag = values.getAsString(mValueExternTag);
        	String settingsTag = settingsValues.getAsString(databaseContents[1]);
        	String settingsExternTag = settingsValues.getAsString(databaseContents[3]);
        	if (tag == null || settingsTag == null || !tag.equals(settingsTag) 
        	 || (externTag != null && settingsExternTag != null && !externTag.equals(settingsExternTag))) {
        		usefulValue = false;
        	}    		
    	}
    	return usefulValue;
	} 
	
	private static void addValueTag(ContentValues values, int dataSource) {
		if (values == null) { return; }
		// dataSource: 0 - interface file data, 1 - recognition file data, 2 - both.
		if (dataSource != 1) {
			values.put(mValueCheckTag, settingsValues.getAsString(databaseContents[1]));
		}
		// Recognition tag for sources 1 and 2.
		if (dataSource != 0) {
			values.put(mValueExternTag, settingsValues.getAsString(databaseContents[3]));
		}
	}
	
	/**
	 * Returns values unchanged while checkValueUseful accepts it. Otherwise it reads the tag from
	 * the interface file (fileType 0) or the recognition file (any other), then tags the result
	 * per dataSource. Example: after ui_language changes from "english" to "japanese", the stored
	 * tag no longer matches, so the table is read from the japanese interface.xml. Any read
	 * failure gives null.
	 */
	private static ContentValues getUsefulValues(ContentValues values, String tag, int fileType, int dataSource) {
    	if (!checkValueUseful(values)) {
    		try {
        		if (fileType == 0) {
        			values = getInterfaceTitleTag(tag);
        		} else {
        			values = getRecognitionTag(tag);
        		}
        		addValueTag(values, dataSource);
    		} catch (Exception e) {
    			values = null;
    		}
    	} 
    	return values;
	}
	
	/**
	 * Keeps a cached list of element names whose last entry is the current value of the tag
	 * setting. A non-empty list is reused when tag is null or that last entry still equals the
	 * setting, so lists with a null tag are read only once. Example: with recognition_language
	 * "japanese" and class_list children c1 and c2, the result is [c1, c2, japanese].
	 */
	private static final List<String> getUsefulList(List<String> list, String tag, String file, String xmlTag) {
		if (list == null) { list = new ArrayList<String>(); }
		
		// Without a file path the list is emptied.
		if (file == null) { list.clear(); return list; }
		int len = list.size();
		if (len > 0
		 && (tag == null
		  || (settingsValues.containsKey(tag) && list.get(len - 1).equals(settingsValues.getAsString(tag))))
		) { 
			 return list; 
		}

		list.clear();
		
		try {
			// A file without the element, or an element without children, leaves the list empty.
			List<String> names = getChildrenName(file, xmlTag);
			// The list is replaced by a new object here, so callers must store the returned list,
			// as every getter in this class does.
			if (names != null) { list = names; }
			if (tag != null && settingsValues.containsKey(tag)) {
				list.add(settingsValues.getAsString(tag));
			}
		} catch (Exception e) {
			list.clear();
		}
		return list;   
	}
	
	/**
	 * Sets ui_language from the default locale's country: JP, CN, TW and KR map to their
	 * languages, and any other country to "english". The change is only in memory until
	 * updateDatabase runs.
	 */
	public static void setUiLangFromSystem() {
        Locale loc = Locale.getDefault();
        
        if (loc.getCountry().equals("JP")) {
        	settingsValues.put(databaseContents[1], "japanese");
        } else if (loc.getCountry().equals("CN")) {
        	settingsValues.put(databaseContents[1], "simplified_chinese");
        } else  if (loc.getCountry().equals("TW")) {
        	settingsValues.put(databaseContents[1], "traditional_chinese");
        } else if (loc.getCountry().equals("KR")) {
        	settingsValues.put(databaseContents[1], "korean");
        } else {
        	settingsValues.put(databaseContents[1], "english");
        }
	}
	
	/**
	 * Reads extras.xml and returns the subTag attribute of the element named tag, through the
	 * childless-element fallback in getDocTagChildren. Returns null when the file can't be read or
	 * has no such entry.
	 */
	public static String getExtraNode(String tag, String subTag) {
		String file = buildPath(mMainDirectory, mFileExtrasXml);
		ContentValues values = null;
		try {
			values = getXmlTagChildren(file, tag, subTag);
		} catch (Exception e) {
			values = null;
		}
		if (values == null) {
			return null;
		} 
		return values.getAsString(tag);
	}
	
	public static final String getSavedValue(String setting) {
		if (!settingsValues.containsKey(setting)) { return null; }
		return settingsValues.getAsString(setting);  
	}
	
	/**
	 * Creates a new adapter on each call and reports whether its database could be created.
	 */
	public static boolean loadDB(Context context) {
		dbAdapter = new DBAdapter(context);
		if (!dbAdapter.CreateDB()) {
			Log.e(TAG, "Create database failed！");
			return false;
		}
		return true;
	}
	
	/**
	 * Tries the database first and stops if that works. Otherwise it clears both maps and takes
	 * every attribute of each element child of the settings.xml root as a setting. If the database
	 * can't be created, nothing is loaded. Errors from reading settings.xml propagate after the
	 * stream is closed.
	 */
	public static void loadSettings(Context context) throws Exception {
		mContext = context;
		if (!loadDB(mContext)) { Log.e(TAG, "LoadDB failed!"); return; }
		if (loadSaveData()) { return; } // Load settings from database successfully.
		
		// If the program can't load setting from database, load it from xml file.
		settingsValues.clear();
		mBackupValues.clear();
		FileInputStream fis = null;			
		try {
			fis = new FileInputStream(buildPath(mMainDirectory, mFileSettingXml));  
			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = db.parse(fis);
			Element rootElement = doc.getDocumentElement();
			NodeList children = rootElement.getChildNodes(); 
			int len = children.getLength();
			for (int i = 0; i < len; i++) {
				final Node node = children.item(i);
				if (node.getNodeType() != Node.ELEMENT_NODE) { continue; }
				Element child = (Element) node;
				if (child.hasAttributes()) {
					int attributeLength;
					NamedNodeMap attributes = child.getAttributes();
					attributeLength = attributes.getLength();
					for (int j = 0; j < attributeLength; j++) {
						int k = 0;
						// A null attribute value takes the default at the index of the matching
						// databaseContents name.
						if (attributes.item(j).getNodeValue() == null) {
							for (k = 0; k < databaseContents.length; k++) {
								if (attributes.item(j).getNodeName().equals(databaseContents[k])) {
									break;
								}
							}
							settingsValues.put(attributes.item(j).getNodeName(), defaultSettings[k]);
						} else {
							settingsValues.put(attributes.item(j).getNodeName(), attributes.item(j).getNodeValue());
						}
					}
				}						
			}
			// mBackupValues was just cleared, so every key counts as changed and is written,
			// provided interface_directory was among the attributes.
			updateDatabase(); // Save settings to database from xml.
		} finally {
			if (fis != null) { fis.close(); }
		}
	}
	
	/**
	 * Requires ui_language; the title is the "title" attribute of the application element in
	 * interface.xml.
	 */
	public static String getApplicationTitle() {
    	if (!settingsValues.containsKey(databaseContents[1])) { return null; }
		applicationTitleValues = getUsefulValues(applicationTitleValues, tagArray[5], 0, 0);
		// No table when the interface language has no interface.xml.
		if (applicationTitleValues == null) { return null; }
		return applicationTitleValues.getAsString(tagArray[5]);
	}
	
	public static final ContentValues getSettingsTitleValue() {
		entryTitleValues = getUsefulValues(entryTitleValues, tagArray[6], 0, 0);
		return entryTitleValues;
	}
	
	/**
	 * Builds a map from setting key to the display title of its current value, for the settings
	 * screen. As a side effect, a recognition language that is not among the available ones is
	 * replaced in memory by the first available language.
	 */
	public static final ContentValues getEntrySummaries() {
    	if (summaryTitleValues == null) { summaryTitleValues = new ContentValues(); }
		summaryTitleValues.clear();
		// 2. Recognition language.
		if ((getRecoLanguageTitleValue() != null) && (getRecognitionLanguageList().size() > 0)) {
			// Keeps the summary pointing at a language whose files exist.
			if (!recognitionLanguageList.contains(settingsValues.getAsString(databaseContents[3]))) {
				settingsValues.put(databaseContents[3], recognitionLanguageList.get(0));
			}
			summaryTitleValues.put(databaseContents[3], 
					recoLanguageTitleValues.getAsString(settingsValues.getAsString(databaseContents[3])));
		}
		
		// A. Interface language.
		if ((getUiLanguageTitleValue() != null) && (getUiLanguageList().size() > 0)) {			
			summaryTitleValues.put(databaseContents[1], 
					uiLanguageTitleValues.getAsString(settingsValues.getAsString(databaseContents[1])));
		}
		
		// 5. Input mode.
		if (getInputModeTitleValue() != null) {
			summaryTitleValues.put(databaseContents[4], 
					inputModeTitleValues.getAsString(settingsValues.getAsString(databaseContents[4])));
		}

		// 6. Delay time.
		// 6.1, Calculate the delay time postfix.
		String delayTimePostfix = null;
		// The postfix is the "second" entry of the delay_time titles.
		if (getRecoDelayPostfixTitleValue() != null) {
			delayTimePostfix = recoDelayTitleValues.getAsString(tagArray[12]);
		}
		// 6.1 End.
		if (delayTimePostfix == null) { delayTimePostfix = " s"; }
		// delay_time is stored in tenths of a second: "5" becomes 5 / 10. = 0.5, shown as "0.5 s"
		// with the default postfix.
		summaryTitleValues.put(databaseContents[11], 
				Double.toString(settingsValues.getAsDouble(databaseContents[11]) / 10.) + delayTimePostfix);		

		return summaryTitleValues;
	}
	
	/**
	 * Takes the root's element child names from recognition.xml in the recognition directory. It
	 * then drops each language whose own recognition.xml is missing or whose extras.xml "file"
	 * entry names a missing file. The list is read once, but the file check runs on every call.
	 */
	public static final List<String> getRecognitionLanguageList() {
		if (!settingsValues.containsKey(databaseContents[2])) { 
			recognitionLanguageList.clear(); 
			return recognitionLanguageList; 
		}
		String directory = buildPath(mMainDirectory, settingsValues.getAsString(databaseContents[2]));
		
		recognitionLanguageList = getUsefulList(
				recognitionLanguageList, 
				null,
				buildPath(directory, mFileRecognitionXml),
				null);
		
		// Check the recognition languages, make sure not missing 
		// any files which was necessary to the specified languages.
		Iterator<String> it = recognitionLanguageList.iterator();
		while (it.hasNext()) {
			String language = it.next();
			if (!isFileExist(buildPath(directory, language, mFileRecognitionXml)) 
					|| !isFileExist(getExtraNode(language, tagArray[2]))) { it.remove(); }
			
		}			
		return recognitionLanguageList;

	}
	
	/**
	 * The tag is the setting name "recognition_language", looked up as an element in the interface
	 * file.
	 */
	public static final ContentValues getRecoLanguageTitleValue() {
		recoLanguageTitleValues = getUsefulValues(recoLanguageTitleValues, databaseContents[3], 0, 0);
		return recoLanguageTitleValues;
	}
	
	/**
	 * Class names for the current recognition language. The last entry is the language itself,
	 * used as the cache marker.
	 */
	public static final List<String> getRecognitionClassList() {
		recognitionClassList = getUsefulList(recognitionClassList, 
				databaseContents[3], 
				getRecognitionFile(),
				tagArray[8]);
		return recognitionClassList;
	}
	
	/**
	 * Range names, with the recognition language appended as the last entry.
	 */
	public static final List<String> getRecognitonRangeList() {
		recognitionRangeList = getUsefulList(recognitionRangeList, 
				databaseContents[3], 
				getRecognitionFile(),
				tagArray[9]);
		return recognitionRangeList;
	}
	
	public static final ContentValues getRecoClassCodeValue() {
		recoClassCodeValues = getUsefulValues(recoClassCodeValues, tagArray[8], 1, 1);
		return recoClassCodeValues;
	}
	
	public static final ContentValues getRecoRangeCodeValue() {
		recoRangeCodeValues = getUsefulValues(recoRangeCodeValues, tagArray[9], 1, 1);
		return recoRangeCodeValues;
	}
	
	/**
	 * Validity depends only on the two languages, not on settingsDatabase. A table read for one
	 * tag is therefore returned for another tag while the languages are unchanged.
	 */
	public static final ContentValues getRecoRangeTitleValue(String settingsDatabase) {
		recoRangeTitleValues = getUsefulValues(recoRangeTitleValues, settingsDatabase, 0, 2);
        return recoRangeTitleValues;
	}
	
	/**
	 * Output-convert names, with the recognition language appended as the last entry.
	 */
	public static final List<String> getOutputConvertList() {
		recognitionConvertList = getUsefulList(recognitionConvertList, 
				databaseContents[3], 
				getRecognitionFile(), 
				tagArray[10]);
		return recognitionConvertList;
	}
	
	public static final ContentValues getRecoConvertTitleValue() {
		recoConvertTitleValues = getUsefulValues(recoConvertTitleValues, tagArray[10], 0, 2);
		return recoConvertTitleValues;
	}
	
	public static final ContentValues getRecoConvertCodeValue() {
		recoConvertCodeValues = getUsefulValues(recoConvertCodeValues, tagArray[10], 1, 1);
		return recoConvertCodeValues;
	}
	
	/**
	 * The tag is null, so no marker is appended and the list is kept once non-empty, even after
	 * ui_language changes.
	 */
	public static final List<String> getInputModeList() {
		inputModeList = getUsefulList(inputModeList, null, getInterfaceFile(), databaseContents[4]);
		return inputModeList;
	}
	
	public static final ContentValues getInputModeTitleValue() {
		inputModeTitleValues = getUsefulValues(inputModeTitleValues, databaseContents[4], 0, 0);
		return inputModeTitleValues;
	}
	
	public static final ContentValues getRecoDelayPostfixTitleValue() {
		recoDelayTitleValues = getUsefulValues(recoDelayTitleValues, databaseContents[11], 0, 0);
		return recoDelayTitleValues;
	}
	
	/**
	 * Takes the root's element child names from interface.xml in the interface directory, then
	 * drops languages without their own interface.xml. The file check runs on every call.
	 */
	public static final List<String> getUiLanguageList() {
		if (!settingsValues.containsKey(databaseContents[0])) {
			uiLanguageList.clear(); 
			return uiLanguageList; 
		}
		String directory = buildPath(mMainDirectory, settingsValues.getAsString(databaseContents[0]));
		uiLanguageList = getUsefulList(uiLanguageList, null, buildPath(directory, mFileInterfaceXml), null);
		
		// Check the interface languages, make sure not missing 
		// any files which was necessary to per languages.
		Iterator<String> it = uiLanguageList.iterator();
		while (it.hasNext()) {
			String language = it.next();
			if (!isFileExist(buildPath(directory, language, mFileInterfaceXml))) {
				it.remove();
			}
		}
		
		return uiLanguageList;
	}

	public static final ContentValues getUiLanguageTitleValue() {
		uiLanguageTitleValues = getUsefulValues(uiLanguageTitleValues, databaseContents[1], 0, 0);
		return uiLanguageTitleValues;
	}
	
	public static final ContentValues getStrokeTitleValue() {
		strokeTitleValues = getUsefulValues(strokeTitleValues, tagArray[11], 0, 0);
		return strokeTitleValues;
	}	

	/**
	 * stroke_style, stroke_width and stroke_color hold indices into the element-name lists. For
	 * example, stroke_width "2" picks the third width name, then that name's title. A missing or
	 * non-numeric value unboxes a null, lands in the catch as -1, and leaves the entry out.
	 * stroke_rate is copied as stored.
	 */
	public static final ContentValues getStrokeSummaryTitleValue() {
		if (strokeSummaryTitleValues == null) { strokeSummaryTitleValues = new ContentValues(); }
		strokeSummaryTitleValues.clear();
		// .B Stroke display setting.
		int index;
		// 0. Stroke Style.
		try {
			index = settingsValues.getAsInteger(databaseContents[5]);
		} catch (Exception e) {
			index = -1;
		}
		// An index past the list end or without a title is also left out.
		if (index > -1) {
			if ((getStrokeStyleList().size()>index) && (getStrokeStyleTitleValue() != null) 
			 && strokeStyleTitleValues.containsKey(strokeStyleList.get(index))) {
				strokeSummaryTitleValues.put(
						databaseContents[5],
						strokeStyleTitleValues.getAsString(strokeStyleList.get(index)));
			}
		}
		// 1. Stroke Width.
		try {
			index = settingsValues.getAsInteger(databaseContents[6]);
		} catch (Exception e) {
			index = -1;			
		}		
		if (index > -1) {
			if ((getStrokeWidthList().size()>index) && (getStrokeWidthTitleValue() != null) 
			 && strokeWidthTitleValues.containsKey(strokeWidthList.get(index))) {
				strokeSummaryTitleValues.put(
						databaseContents[6],
						strokeWidthTitleValues.getAsString(strokeWidthList.get(index)));		
			}
		}
		// 2. Stroke Color.
		try {
			index = settingsValues.getAsInteger(databaseContents[7]);
		} catch (Exception e) {
			index = -1;			
		}			
		if (index > -1) { 
			if ((getStrokeColorList().size() > index) && (getStrokeColorTitleValue() != null)
			 && strokeColorTitleValues.containsKey(strokeColorList.get(index))) {
				strokeSummaryTitleValues.put(
						databaseContents[7],
						strokeColorTitleValues.getAsString(strokeColorList.get(index)));				
			}
		}
		// 3. Stroke rate.
		if (settingsValues.containsKey(databaseContents[8])) {
			strokeSummaryTitleValues.put(
					databaseContents[8],
					settingsValues.getAsString(databaseContents[8]));
		}
		// .B End
		return strokeSummaryTitleValues;
	}
	
	/**
	 * No marker entry, so list positions match element order and the stored stroke_style index can
	 * address them directly.
	 */
	public static final List<String> getStrokeStyleList() {
		strokeStyleList = getUsefulList(strokeStyleList, null, getInterfaceFile(), databaseContents[5]);
		return strokeStyleList;
	}
	
	public static final ContentValues getStrokeStyleTitleValue() {
		strokeStyleTitleValues = getUsefulValues(strokeStyleTitleValues, databaseContents[5], 0, 0);
		return strokeStyleTitleValues;
	}
	
	public static final List<String> getStrokeWidthList() {
		strokeWidthList = getUsefulList(strokeWidthList, null, getInterfaceFile(), databaseContents[6]);
		return strokeWidthList;
	}
	
	public static final ContentValues getStrokeWidthTitleValue() {
		strokeWidthTitleValues = getUsefulValues(strokeWidthTitleValues, databaseContents[6], 0, 0);
		return strokeWidthTitleValues;
	}
	
	public static final List<String> getStrokeColorList() {
		strokeColorList = getUsefulList(strokeColorList, null, getInterfaceFile(), databaseContents[7]);
		return strokeColorList;
	}
	
	public static final ContentValues getStrokeColorTitleValue() {
		strokeColorTitleValues = getUsefulValues(strokeColorTitleValues, databaseContents[7], 0, 0);
		return strokeColorTitleValues;
	}
	
	public static final ContentValues getGestureTitleValue() {
		gestureTitleValues = getUsefulValues(gestureTitleValues, tagArray[13], 0, 0);
		return gestureTitleValues;
	}
	
	public static final ContentValues getAboutTitleValue() {
		aboutTitleValues = getUsefulValues(aboutTitleValues, tagArray[15], 0, 0);
		return aboutTitleValues;
	}
	
	public static final ContentValues getMessageTitleValue() {
		messageTitleValues = getUsefulValues(messageTitleValues, tagArray[16], 0, 0);
		return messageTitleValues;
	}

	public static final ContentValues getButtonTitleValue() {
		buttonTitleValues = getUsefulValues(buttonTitleValues, tagArray[20], 0, 0);
		return buttonTitleValues;
	}
	
	public static final ContentValues getDictionaryTitleValue() {
		dictionaryTitleValues = getUsefulValues(dictionaryTitleValues, tagArray[21], 0, 0);
		return dictionaryTitleValues;
	}
	
	/**
	 * Writes each setting whose value differs from mBackupValues, matching the row whose name
	 * column equals the key. mBackupValues is updated first so the same value is not written
	 * twice. Does nothing without a context or an interface_directory setting.
	 */
	public static void updateDatabase() {
		String name;
		String value;
		String backup;
		if ((mContext == null) || (!settingsValues.containsKey(databaseContents[0]))) { return; }		
		
		ContentValues cv = new ContentValues();
		for (Map.Entry<String, Object> me : settingsValues.valueSet()) {  
			name = me.getKey();
			// Every value put into settingsValues in this class is a String, which this cast
			// depends on.
			value = (String)me.getValue();
			backup = mBackupValues.getAsString(name);
			if ((backup == null) || (!value.equals(backup))) {
				cv.clear();
				cv.put(tagArray[4], value);
				mBackupValues.put(name, value);
				dbAdapter.update(cv, tagArray[3] + "='" + name + "'", null);	
			}
		}
	}
	
    /**
     * The two values sendEventData passes on.
     */
    public static int[] lastPos = new int[2];
    
    // Offset that centres the stroke bounding box inside a width x height area.
    public static int[] calculateStrokeDiff(short[] data, int width, int height) {
    	// data holds x,y pairs and ends at the first pair whose y is -1. A pair whose x is -1 is
    	// skipped as a separator. Example: width 100 with x from 10 to 30 gives (100 - 20) / 2 -
    	// 10 = 30, moving the strokes to 40–60. A null array, or width or height -1, gives a zero
    	// offset.
    	int[] diff = new int[2];
    	if (data == null || width == -1 || height == -1) { 
    		diff[1] = 0; diff[0] = 0;
    		return diff; 
    	}
    	int minx = width;
    	int miny = height;
    	int maxx = 0;
    	int maxy = 0;
    	for (int i = 0; data[i + 1] != -1; i += 2) {
    		if (data[i]==-1) { continue; }
    		minx = minx > data[i] ? data[i] : minx;
    		miny = miny > data[i + 1] ? data[i + 1] : miny;
    		maxx = maxx < data[i] ? data[i] : maxx;
    		maxy = maxy < data[i + 1] ? data[i + 1] : maxy;
    	}
    	diff[0] = (width - (maxx - minx)) / 2 - minx;
    	diff[1] = (height - (maxy - miny)) / 2 - miny;
    	
    	return diff;
    }    
    
	/**
	 * Copies each package entry under "assets", except .so files, into the main directory with the
	 * prefix removed. For example "assets/interface/english/interface.xml" goes to
	 * "interface/english/interface.xml". Files that already exist are kept, and any failure stops
	 * the copy and returns false.
	 */
	public static boolean createResources(ContextWrapper contextWrapper) {
		if (contextWrapper == null) { return false; }
		if (mContext == null) { mContext = contextWrapper; }
		ZipFile zipFile = null;
		try {
            zipFile = new ZipFile(contextWrapper.getPackageCodePath());  
            Enumeration<?> entries = zipFile.entries();  
  
            while (entries.hasMoreElements()) {  
                ZipEntry entry = (ZipEntry) entries.nextElement();  
                String tmp = entry.getName();  
                if (tmp.substring(0, 6).equals("assets")) {
                	if (tmp.endsWith(".so")) {continue;}
                	InputStream input = zipFile.getInputStream(entry);  
                	// substring(7) removes "assets/".
                	saveInputStreamToFile(input, buildPath(mMainDirectory, tmp.substring(7)));
                	input.close();  
                }  
            }  
            return true;
		} catch (Exception e) {
			Log.e(TAG, "createResources: " + e.getMessage());				
    	} finally {
    		// Closing the zip file also closes any entry stream left open.
    		try { if (zipFile != null) { zipFile.close(); } } catch (Exception e) {}
    	}
		return false;
	}
	
	/**
	 * Escapes %, _ and \ so that they match literally in the LIKE pattern, which uses '\' as its
	 * escape character. Strings with no %, _ or \ are returned unchanged.
	 */
	private static String getValidWord(String s) {
		if  (s == null) {
			return s;			
		}
		if (!s.contains("%") && !s.contains("_") && !s.contains("\\")) {
			return s;
		}
		StringBuilder sb = new StringBuilder();
		String tmp;
		// Example: "50%" becomes "50\%".
		for (int i = 0, j = s.length(); i < j; i++) {
			tmp = s.substring(i, i + 1);
			if (tmp.equals("%") || tmp.equals("_")  || tmp.equals("\\")) {
				sb.append("\\");
			}
			sb.append(tmp);
		}				
		return sb.toString();
	}
	
	private static ContentResolver mDictionaryResolver = null;
	/**
	 * Fills c with the remainder of each user-dictionary word that starts with str, ordered by
	 * UPPER(word), skipping empty and duplicate remainders, and returns how many it found.
	 * Example: str "hel" with words "hel", "hello" and "help" gives ["lo", "p"]. A null c is
	 * replaced by a local list the caller never sees, and mContext must be set.
	 */
	public static int searchInDictionary(List<String> c, String str){
		if (c == null) {
			c = new ArrayList<String>();
		}
		c.clear();
		if (mDictionaryResolver == null) {
			mDictionaryResolver = mContext.getContentResolver();
		}
		String escapedStr = getValidWord(str);
		Cursor cursor = mDictionaryResolver.query(UserDictionary.Words.CONTENT_URI, 
				new String[] {UserDictionary.Words.WORD},"word like ? escape '\\'", new String[] {escapedStr + "%"}, "UPPER(word)");
		if (cursor == null) { return 0; }
		cursor.moveToFirst();
		int beginPos=str.length();
		String result;
		int i=0;
		int count = cursor.getCount();
		while (i<count) {
			try {
				result=cursor.getString(0);
				// Cuts off the typed prefix.
				result=result.substring(beginPos);
				if (result.length() >= 1 && !c.contains(result)) {
					c.add(result);
				}
			} catch(Exception e) {
				// Skip rows that can't be read.
			}
			cursor.moveToNext();
			i++;
		}
		cursor.close();
		return c.size();
    }
	
	/**
	 * Once loading succeeds it is not tried again; after a failure, each sendEventData call tries
	 * again.
	 */
	private static boolean mEventLibraryOk = false;
	/**
	 * Loads the library named by the "file" attribute of the "event" entry in extras.xml, then
	 * passes lastPos to it. Nothing is sent while loading fails.
	 */
	public static void sendEventData() {
		if (!mEventLibraryOk) {
			mEventLibraryOk = CallaLibrary.loadLibrary(CallaData.getExtraNode("event", tagArray[2]));
			if (!mEventLibraryOk) { return; }
		}
		CallaLibrary.sendEvent(lastPos[0], lastPos[1]);
	}
}
