/*
 * Fetches economic statistics from the ecos.bok.or.kr open API and reads bundled XML assets,
 * turning them into value objects, DOM documents or chart rows for the app's screens. Every
 * request URL is built from a template whose $$...$$ tokens are replaced with the shared LANG
 * setting and call arguments. Responses are parsed in two ways: line by line with substring cuts
 * that rely on one tag per line, or with a DOM parser plus XPath. The key-statistic list and the
 * statistic-table document are cached in static fields, each tagged with the language it was
 * fetched in, so changing LANG forces a refetch on the next call. The date helpers at the end
 * produce the period strings that getValueService puts into its URL.
 */
package com.rallevio.korea100.helper;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.rallevio.korea100.bean.EconomicWordVo;
import com.rallevio.korea100.bean.Korea100TypeVo;
import com.rallevio.korea100.bean.Korea100UrlVo;
import com.rallevio.korea100.bean.Korea100Vo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class EcosHelper {

	/**
	 * Shared by every method: it fills the $$LANG$$ token, picks Korean or English names and
	 * units, and serves as the cache key for the cached calls.
	 */
	public static String LANG = "kr";	// kr, en
	
	/**
	 * Each template keeps its $$...$$ tokens until String.replace fills them just before the
	 * request, so these fields themselves are never changed.
	 */
	static String korea100Url = "http://ecos.bok.or.kr/api/KeyStatisticList/YOUR_API_KEY/xml/$$LANG$$/1/1000/";
	static String korea100FileName = "korea100.xml";
	static String economicWordUrl = "http://ecos.bok.or.kr/api/StatisticWord/YOUR_API_KEY/xml/$$LANG$$/1/1000/%25";
	static String economicWordFileName = "economic_word.xml";
	
	static String statisticsServiceUrl = "http://ecos.bok.or.kr/api/StatisticTableList/YOUR_API_KEY/xml/$$LANG$$/1/1000/";
	static String detailServiceUrl = "http://ecos.bok.or.kr/api/StatisticItemList/YOUR_API_KEY/xml/$$LANG$$/1/1000/$$CODE$$/";

	public static String valueServiceUrl = "http://ecos.bok.or.kr/api/StatisticSearch/YOUR_API_KEY/xml/$$LANG$$/1/1000/$$CODE1$$/$$CYCLE$$/$$STIME$$/$$ETIME$$/$$CODE2$$/";
	
	/**
	 * Cache for getKorea100; it is valid only while korea100Lang equals LANG.
	 */
	static ArrayList<Korea100Vo> korea100List = null;
	static String korea100Lang = null;
	/**
	 * Cache for getStatisticsService, checked the same way against statisticsServiceLang.
	 */
	private static Document statisticsServiceDoc = null;
	private static String statisticsServiceLang = null;
	
	/**
	 * Returns the cached list when it was built in the current language; otherwise it downloads
	 * the list and rebuilds it.
	 */
	public static ArrayList<Korea100Vo> getKorea100() throws Exception {
		// An exception thrown during a download leaves both cache fields as they were, because
		// they are assigned only after the loop finishes.
		if ( korea100List != null && LANG.equals(korea100Lang) ) return korea100List;
		
		ArrayList<Korea100Vo> retVoList = new ArrayList<Korea100Vo>();
		Korea100Vo nowVo = null;
		NumberFormat formatter = NumberFormat.getNumberInstance();	// 숫자 형식화

        HttpURLConnection urlConn = null;
        InputStreamReader isReader = null;
        BufferedReader bufReader = null;
        try {
            urlConn = (HttpURLConnection) new URL(korea100Url.replace("$$LANG$$", LANG)).openConnection();
            urlConn.setConnectTimeout(30000);
            isReader = new InputStreamReader(urlConn.getInputStream());
            bufReader = new BufferedReader(isReader);
            String line = null;
            String className = "";
            String statName = "";
            String dataValue = "";
            String cycle = "";
            String unitName = "";
            // Each record is recognised by its CLASS_NAME line, and the next four lines are read
            // in a fixed order: name, value, cycle and unit. Any change to that line layout shifts
            // all of the fields.
            while ((line = bufReader.readLine()) != null) {
            	if ( line.indexOf("<CLASS_NAME>") >= 0 ) {
            		// A line containing "/>" is a self-closing, empty element and yields "";
            		// otherwise the text between the first ">" and the first "</" is taken.
            		if ( line.indexOf("/>") == -1 )
            			className = line.substring( line.indexOf(">")+1, line.indexOf("</"));
            		else className = "";
            		statName = bufReader.readLine();
            		if ( statName.indexOf("/>") == -1 )
            			statName = statName.substring( statName.indexOf(">")+1, statName.indexOf("</")).replace("&amp;", "&");
            		else statName = "";

            		dataValue = bufReader.readLine();
            		if ( dataValue.indexOf("/>") == -1 ) {
            			dataValue = dataValue.substring( dataValue.indexOf(">")+1, dataValue.indexOf("</") );
            			// Numeric values are reformatted in the device locale, so "1234.5" becomes
            			// "1,234.5" where commas group digits. Text that does not parse is kept as
            			// it was.
            			try {dataValue = formatter.format(Double.parseDouble(dataValue));} catch (Exception e) {;}
            		} else dataValue = "";
            		
            		cycle = bufReader.readLine();
            		if ( cycle.indexOf("/>") == -1 )
            			cycle = cycle.substring( cycle.indexOf(">")+1, cycle.indexOf("</") );
            		else cycle = "";
            		
            		unitName = bufReader.readLine();
            		if ( unitName.indexOf("/>") == -1 ) {
            			unitName = unitName.substring( unitName.indexOf(">")+1, unitName.indexOf("</") );
            			// A unit containing "=" is put in parentheses, and a leading space is
            			// always added so it can follow the value directly: "x=100" becomes "
            			// (x=100)".
            			if ( unitName.indexOf("=") != -1 ) unitName = "(" + unitName + ")";
            			unitName = " " + unitName;
            		} else unitName = "";
            		
            		// A header entry made from the class name alone is inserted whenever the class
            		// name changes. For classes A, A, B the list becomes header A, A1, A2, header
            		// B, B1.
            		if ( nowVo == null || !nowVo.className.equals(className) ) {
            			nowVo = new Korea100Vo(className);
            			retVoList.add(nowVo);
            		}
            		
            		retVoList.add(new Korea100Vo(className, statName, dataValue, cycle, unitName));
            	}
            }
        } catch (Exception e) {
        	Log.i("[Exception] getKorea100", e.getMessage() );
        	throw e;
        } finally {
        	if ( urlConn != null ) try { urlConn.disconnect(); } catch (Exception e) {;}
        	if ( isReader != null ) try { isReader.close(); } catch (Exception e) {;}
        	if ( bufReader != null ) try { bufReader.close(); } catch (Exception e) {;}
        }
        korea100List = retVoList;
        korea100Lang = LANG;
        
        return korea100List;
    }
	
	/**
	 * Expects a JSON array whose elements are arrays of objects, and flattens them into {TIME
	 * string, DATA_VALUE double} pairs in document order.
	 */
	public static ArrayList<Object[]> getKorea100ChartData(String DATA_URL) throws Exception {
        ArrayList<Object[]> retList = new ArrayList<Object[]>();
        InputStreamReader isReader = null;
        try {
            URL url = new URL(DATA_URL);
            isReader = new InputStreamReader(url.openStream());
            BufferedReader bufReader = new BufferedReader(isReader);
            String line = null;
            String data = "";
            while ((line = bufReader.readLine()) !=null){
                data += line + "\n";
            }
            JSONArray rootJ = new JSONArray(data);
            for ( int i=0, len=rootJ.length(); i<len; i++ ) {
            	Object oD = rootJ.get(i);
            	// Top-level elements that are not arrays are skipped, so stray scalars or objects
            	// do not abort the parse.
            	if ( !(oD instanceof JSONArray) ) continue;
            	JSONArray rowJ = rootJ.getJSONArray(i);
            	if ( rowJ == null ) continue;
            	
            	for ( int ii=0, len2=rowJ.length(); ii<len2; ii++ ) {
            		try {
						JSONObject sObj = rowJ.getJSONObject(ii);
						retList.add( new Object[]{sObj.getString("TIME"), sObj.getDouble("DATA_VALUE")} );
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
            }
        } catch (Exception e) {
        	throw e;
        } finally {
        	if ( isReader != null ) try { isReader.close(); } catch (Exception e) {;}
        }
        
        return retList;
	}
	
	/**
	 * Parses the StatisticSearch XML into {time, value, unit} rows.
	 */
	public static ArrayList<Object[]> getValueServiceChartData(String DATA_URL) throws Exception {
		ArrayList<Object[]> dataList = new ArrayList<Object[]>();
        InputStreamReader isReader = null;
        try {
            URL url = new URL(DATA_URL);
            isReader = new InputStreamReader(url.openStream());
	        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
	        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
	        Document doc = dBuilder.parse(new InputSource(isReader));
	        XPath xPath =  XPathFactory.newInstance().newXPath();
	        final NodeList nodeList = (NodeList) xPath.compile("//row").evaluate(doc, XPathConstants.NODESET);
	        String timeS = null;
	        String unitS = null;
	        double dataF = 0.0f;
	        // The row nodes are walked from last to first, so the returned list is in reverse
	        // document order.
	        for ( int i=nodeList.getLength()-1; i>=0; i-- ) {
	        	Node rowNode = nodeList.item(i);
	        	NodeList rowList = rowNode.getChildNodes();
	        	// The per-row values are reset for every row, so a row missing TIME or UNIT_NAME
	        	// gets null and a row without a parsable DATA_VALUE gets 0.0, not the previous
	        	// row's value.
	        	timeS = null;
        		dataF = 0.0f;
        		unitS = null;
	        	for ( int ii=0, len=rowList.getLength(); ii<len; ii++ ) {
	        		Node tmpNode = rowList.item(ii);
	        		if ( "TIME".equals(tmpNode.getNodeName()) ) {
	        			timeS = tmpNode.getTextContent().trim();
	        		} else if ( "DATA_VALUE".equals(tmpNode.getNodeName()) ) {
	        			try {
	        				dataF = Double.parseDouble(tmpNode.getTextContent());
	        			} catch (Exception e) {;}
	        		} else if ( "UNIT_NAME".equals(tmpNode.getNodeName()) ) {
	        			unitS = tmpNode.getTextContent();
	        		}
	        	}
	        	dataList.add(new Object[]{timeS, dataF, unitS});
	        }
        } catch (Exception e) {
        	throw e;
        } finally {
        	if ( isReader != null ) try { isReader.close(); } catch (Exception e) {;}
        }
        
        return dataList;
	}
	
	/**
	 * Caches the statistic-table document by language, like getKorea100.
	 */
	public static Document getStatisticsService() throws Exception {
		if ( statisticsServiceDoc != null && LANG.equals(statisticsServiceLang) ) return statisticsServiceDoc;
		
		Document retDoc = null;
		InputStreamReader isReader = null;
		try {
            URL url = new URL(statisticsServiceUrl.replace("$$LANG$$", LANG));
            isReader = new InputStreamReader(url.openStream());
            retDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(isReader));
		} catch (Exception e) {
			// The cache is cleared on failure, so the next call fetches again even when LANG has
			// not changed.
			statisticsServiceDoc = null;
			throw e;
		} finally {
			if ( isReader != null ) try { isReader.close(); } catch (Exception e) {;}
		}
		
		statisticsServiceDoc = retDoc;
		statisticsServiceLang = LANG;
		return statisticsServiceDoc;
	}
	
	/**
	 * Not cached: every call downloads the item list for the given table code.
	 */
	public static Document getDetailService(String code) throws Exception {
		Document retDoc = null;
		InputStreamReader isReader = null;
		try {
			String targetUrl = detailServiceUrl.replace("$$LANG$$", LANG);
			targetUrl = targetUrl.replace("$$CODE$$", code);
            URL url = new URL(targetUrl);
            isReader = new InputStreamReader(url.openStream());
            retDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(isReader));
		} catch (Exception e) {
			throw e;
		} finally {
			if ( isReader != null ) try { isReader.close(); } catch (Exception e) {;}
		}
		return retDoc;
	}
	
	/**
	 * Unlike the other fetchers, this method returns null instead of throwing on any failure. The
	 * end period is derived from the cycle, so the ctime argument does not reach the URL.
	 */
	public static Document getValueService(String code1, String cycle, String stime, String ctime, String code2) {
		Document retDoc = null;
		InputStreamReader isReader = null;
		try {
			// An unrecognised cycle makes this null, and the $$ETIME$$ replacement below then
			// throws a NullPointerException, which the catch block turns into a null result.
			String endTime = getEndTimeByCycle(cycle);
			String targetUrl = valueServiceUrl.replace("$$LANG$$", LANG);
			targetUrl = targetUrl.replace("$$CODE1$$", code1);
			targetUrl = targetUrl.replace("$$CYCLE$$", cycle);
			targetUrl = targetUrl.replace("$$STIME$$", stime);
			targetUrl = targetUrl.replace("$$ETIME$$", endTime);
			targetUrl = targetUrl.replace("$$CODE2$$", code2);
			URL url = new URL(targetUrl);
            isReader = new InputStreamReader(url.openStream());
            retDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(isReader));
		} catch (Exception e) {
			// The reader is closed here and then set to null, so the finally block does not close
			// it a second time.
			if ( isReader != null ) try { isReader.close(); } catch (Exception ee) {;}
			isReader = null;
			return null;
		} finally {
			if ( isReader != null ) try { isReader.close(); } catch (Exception e) {;}
		}
		return retDoc;
	}
	
	/**
	 * English terms are downloaded, while every other language reads the bundled economic_word.xml
	 * asset. Returns null if reading fails.
	 */
	public static ArrayList<EconomicWordVo> getEconomicWord(Context ctx) {
		ArrayList<EconomicWordVo> retVoList = new ArrayList<EconomicWordVo>();
		InputStreamReader isReader = null;
		BufferedReader bufReader = null;
        try {
        	if ( "en".equals(LANG) ) {
	            HttpURLConnection urlConn = (HttpURLConnection) new URL(economicWordUrl.replace("$$LANG$$", LANG)).openConnection();
	            urlConn.setConnectTimeout(30000);
	            isReader = new InputStreamReader(urlConn.getInputStream());
        	} else {
        		AssetManager mgr = ctx.getResources().getAssets();
        		isReader = new InputStreamReader( mgr.open(economicWordFileName) );
        	}
            bufReader = new BufferedReader(isReader);
            String line = null;
            String word = "";
            String tmpS = "";
            String content = "";
            
            while ((line = bufReader.readLine()) != null) {
            	// A WORD line starts a record. The following lines are appended to the content
            	// until a </CONTENT> line or a row boundary is reached, whichever comes first.
            	if ( line.indexOf("<WORD>") > -1 ) {
            		Log.i("getEconomicWord", line);
            		word = "";
            		content = "";
            		if ( line.indexOf("/>") == -1 ) {
            			// 한줄에 모두 있는 경우
            			word = line.substring(line.indexOf(">")+1, line.indexOf("</"));
            		}
            		// CONTENT는 다음 줄부터 </CONTENT> 까지 이어짐
            		while ((tmpS = bufReader.readLine()) != null) {
            			Log.i("getEconomicWord", tmpS);
            			// Stopping at <row> or </row> keeps a record without content from
            			// consuming the next record's lines.
            			if ( tmpS.indexOf("</row>") > -1 || tmpS.indexOf("<row>") > -1 ) break;
            			content += tmpS;
            			if ( tmpS.indexOf("</CONTENT>") > -1 ) break;
            		}
            		// 다음 줄은 건너뜀
            		tmpS = bufReader.readLine();
            		// Only the text between the first ">" and the first "</" of the joined lines
            		// is kept, so the CONTENT tags are removed.
            		if ( content.indexOf("</") > -1 )
            			content = content.substring(content.indexOf(">")+1, content.indexOf("</"));
            		else content = "";
            		// Line breaks from the source are removed, and a blank line is inserted after
            		// every period for display.
            		content = content.replace("\r", "").replace("\n", "").replace(".", ".\n\n");
            		retVoList.add( new EconomicWordVo(word, content) );
            	}
            }
        } catch (Exception e) {
        	return null;
        } finally {
        	if ( isReader != null ) try { isReader.close(); } catch (Exception e) {;}
        	if ( bufReader != null ) try { bufReader.close(); } catch (Exception e) {;}
        }
        return retVoList;
	}
	
	/**
	 * Builds a lookup from the bundled korea100.xml asset, with one entry per item element, using
	 * only that element's attributes.
	 */
	public static Hashtable<String, Korea100UrlVo> getKorea100Url(Context ctx) {
		Hashtable<String, Korea100UrlVo> retHash = new Hashtable<String, Korea100UrlVo>();
		
		InputStream is = null;
		try {
			AssetManager mgr = ctx.getResources().getAssets();
    		is = mgr.open(korea100FileName);
            
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = dbf.newDocumentBuilder();
            Document doc = builder.parse(new InputSource(is));

            XPath xPath =  XPathFactory.newInstance().newXPath();
            final NodeList nodeList = (NodeList) xPath.compile("//item").evaluate(doc, XPathConstants.NODESET);
            for (int i=0, len=nodeList.getLength(); i<len; i++) {
            	Node item = nodeList.item(i);
            	String type = null;
            	String typeEn = null;
            	String nameKr = null;
            	String nameEn = null;
            	String unitKr = null;
            	String unitEn = null;
            	String url = null;
            	for ( int j=0, len2=item.getAttributes().getLength(); j<len2; j++ ) {
            		Node cnode = item.getAttributes().item(j);
            		if ( "type".equals(cnode.getNodeName()) )
            			type = cnode.getTextContent();
            		else if ( "typeEn".equals(cnode.getNodeName()) )
            			typeEn = cnode.getTextContent();
            		else if ( "nameKr".equals(cnode.getNodeName()) )
            			nameKr = cnode.getTextContent();
            		else if ( "nameEn".equals(cnode.getNodeName()) )
            			nameEn = cnode.getTextContent();
            		else if ( "unitKr".equals(cnode.getNodeName()) )
            			unitKr = cnode.getTextContent();
            		else if ( "unitEn".equals(cnode.getNodeName()) )
            			unitEn = cnode.getTextContent();
            		else if ( "url".equals(cnode.getNodeName()) )
            			url = cnode.getTextContent().replace("&nbsp;", "&");
            	}
            	// Keys are the Korean or English name, depending on LANG when this is called.
            	// Items that share a name overwrite each other, so the last one wins.
            	retHash.put("kr".equals(LANG) ? nameKr : nameEn, new Korea100UrlVo(type, typeEn, nameKr, nameEn, unitKr, unitEn, url));
            }
        } catch (Exception ex) {
        	return null;
        } finally {
        	if ( is != null ) try { is.close(); } catch (Exception ex) {;}
        }
        
        return retHash;
	}
	
	/**
	 * Lists the item categories in the order they first appear, each with the number of items it
	 * contains. Returns null if the asset cannot be read or parsed.
	 */
	public static ArrayList<Korea100TypeVo> getKorea100Class(Context ctx) {
		ArrayList<Korea100TypeVo> retList = new ArrayList<Korea100TypeVo>();
		HashMap<String, Integer> typeHash = new HashMap<String, Integer>();
		
		InputStream is = null;
		try {
			AssetManager mgr = ctx.getResources().getAssets();
    		is = mgr.open(korea100FileName);
            
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = dbf.newDocumentBuilder();
            Document doc = builder.parse(new InputSource(is));

            XPath xPath =  XPathFactory.newInstance().newXPath();
            final NodeList nodeList = (NodeList) xPath.compile("//item").evaluate(doc, XPathConstants.NODESET);
            for (int i=0, len=nodeList.getLength(); i<len; i++) {
            	Node item = nodeList.item(i);
            	String type = null;
            	String typeEn = null;
            	for ( int j=0, len2=item.getAttributes().getLength(); j<len2; j++ ) {
            		Node cnode = item.getAttributes().item(j);
            		if ( "type".equals(cnode.getNodeName()) )
            			type = cnode.getTextContent();
            		else if ( "typeEn".equals(cnode.getNodeName()) )
            			typeEn = cnode.getTextContent();
            	}
            	// In Korean mode the Korean type is used as both the grouping key and the display
            	// name, so typeEn then holds the Korean value.
            	if ( "kr".equals(LANG) ) typeEn = type;
            	// A first occurrence adds a list entry with count 0 and starts its tally at 1;
            	// later occurrences only raise the tally. Types A, B, A give the tallies A=2 and
            	// B=1.
            	if ( typeHash.containsKey(typeEn) ) {
            		int temp = typeHash.get(typeEn);
            		typeHash.remove(typeEn);
            		typeHash.put(typeEn, ++temp);
            	} else {
            		typeHash.put(typeEn, 1);
            		Korea100TypeVo tempVo = new Korea100TypeVo(typeEn, 0);
            		retList.add(tempVo);
            	}
            }
            
            // Counts are copied into the list only after every item has been tallied, so each
            // entry carries its final total.
            for ( Korea100TypeVo vo : retList ) {
            	if ( typeHash.containsKey(vo.className) )
            		vo.subItemCount = typeHash.get(vo.className);
            }
        } catch (Exception ex) {
        	return null;
        } finally {
        	if ( is != null ) try { is.close(); } catch (Exception ex) {;}
        }
        
        return retList;
	}
	
	/** 주기별 마지막 날짜 */
	public static String getEndTimeByCycle(String cycle) {
		// The end period matches the format the API uses for each cycle: yyyy for yearly, yyyy
		// followed by "4" for the last quarter, yyyyMM for monthly and yyyyMMdd for daily, all
		// based on the device clock.
		if ( "YY".equals(cycle) ) {
			return new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime());
		} else if ( "QQ".equals(cycle) ) {
			return new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime()) + "4";
		} else if ( "MM".equals(cycle) ) {
			return new SimpleDateFormat("yyyyMM").format(Calendar.getInstance().getTime());
		} else if ( "DD".equals(cycle) ) {
			return new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
		} else return null;
	}
	
	/** 주기별 시작 날짜 */
	public static String getStartTimeByCycleDD( String endTime ) {
		// Expects an end date in yyyyMMdd form and returns the same month and day four years
		// earlier. Because Calendar.add keeps the day valid, 29 February becomes 28 February.
		try {
			SimpleDateFormat new_format = new SimpleDateFormat("yyyyMMdd");
			Calendar cal = Calendar.getInstance();
			cal.setTime(new_format.parse(endTime));
			cal.add(Calendar.YEAR, -4);
			return new_format.format(cal.getTime());
		} catch (Exception ex) {
			// Input that is unparsable or null gives a null result instead of an exception.
			return null;
		}
	}
}
