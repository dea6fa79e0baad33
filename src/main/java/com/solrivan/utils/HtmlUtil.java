/*
 * Scrapes HTML pages from the admissions service with Jsoup and turns them into School, Specialty,
 * Detail and SchoolPass models. The private and public URL builders read the current user from the
 * AppClient singleton and put its card id and password, the batch and a code into the query
 * string. The load methods fetch those URLs and read one of two page shapes: radio inputs, or
 * paragraphs that carry links after a fixed number of leading paragraphs. Every fetch blocks the
 * calling thread, and any network or HTTP failure surfaces as IOException.
 */
package com.solrivan.utils;

import com.solrivan.client.AppClient;
import com.solrivan.model.Detail;
import com.solrivan.model.DetailItem;
import com.solrivan.model.School;
import com.solrivan.model.SchoolPass;
import com.solrivan.model.SchoolPassItem;
import com.solrivan.model.Specialty;
import com.solrivan.model.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlUtil {

	/**
	 * Jsoup connect and read timeout in milliseconds, shared by every fetch in this class.
	 */
	private static final int timeout = 20000;
	/**
	 * Both base URLs are read from system properties once, when the class initializes, so the
	 * properties must be set before HtmlUtil is first used.
	 */
	public static final String BASE_URL = System.getProperty("sxt.admissions", "http://api.admissions.example/sxtapp/");
	public static final String SCHOOL_SEARCH_URL = System.getProperty("sxt.schoolsearch", "http://api.school-search.example/sxtapp/");

	/**
	 * Each radio input becomes a School: its value attribute is the id and the text of its parent
	 * element is the name. A page with no radio inputs gives an empty list.
	 */
	public static List<School> loadSchool(String layer,int pici,int addressid) throws IOException
	{
		List<School> list = new ArrayList<School>();
		String url = LoadSchoolURL(layer,String.valueOf(pici),String.valueOf(addressid));
		Elements elements = Jsoup.connect(url).timeout(timeout).get().getElementsByTag("input");
		int size = elements.size();
		for(int i = 0 ; i < size ; i++)
		{
			String type = elements.get(i).attr("type");
			// The comparison ignores case, so inputs typed "RADIO" or "Radio" are also picked up.
			if(type!=null&&type.equalsIgnoreCase("radio"))
			{
				School school = new School();
				school.setId(elements.get(i).attr("value"));
				school.setName(elements.get(i).parent().text());
				list.add(school);
			}
		}
		return list;
	}
	
	/**
	 * The first four paragraphs are skipped. Each later paragraph that holds at least one link
	 * becomes a Specialty, with the raw href of its first link and the paragraph's whole text. For
	 * example, a page with 7 paragraphs checks only indices 4, 5 and 6, and a page with 4 or fewer
	 * gives an empty list.
	 */
	public static List<Specialty> loadSpecialty(String layer,int pici,String yxdm) throws IOException
	{
		List<Specialty> list = new ArrayList<Specialty>();
		String url = LoadSpecialtyURL(layer,String.valueOf(pici),yxdm);
		Elements elements = Jsoup.connect(url).timeout(timeout).get().getElementsByTag("p");
		int size = elements.size();
		if(size>=4)
		{
			for(int i = 4;i<size;i++)
			{
				Elements linkElements = elements.get(i).getElementsByTag("a");
				if(linkElements.size()>0)
				{
					String hrefUrl  = linkElements.get(0).attr("href");
					Specialty specialty = new Specialty();
					specialty.setUrl(hrefUrl);
					specialty.setName(elements.get(i).text());
					list.add(specialty);
				}
			}
		}
		return list;
	}
	
	/**
	 * Same radio-input reading as loadSchool, applied to the specialty-class selection page, with
	 * the results stored as Specialty objects.
	 */
	public static List<Specialty> loadSpecialtyClass(String layer,int pici,String zylb) throws IOException
	{
		List<Specialty> list = new ArrayList<Specialty>();
		String url = LoadSpecialtyClassURL(layer,String.valueOf(pici),zylb);
		Elements elements = Jsoup.connect(url).timeout(timeout).get().getElementsByTag("input");
		int size = elements.size();
		for(int i = 0 ; i < size ; i++)
		{
			String type = elements.get(i).attr("type");
			if(type!=null&&type.equalsIgnoreCase("radio"))
			{
				Specialty specialty = new Specialty();
				specialty.setId(elements.get(i).attr("value"));
				specialty.setName(elements.get(i).parent().text());
				list.add(specialty);
			}
		}
		return list;
	}
	
	/**
	 * Same paragraph-and-link reading as loadSpecialty, starting at index 4, but the results are
	 * stored as School objects.
	 */
	public static List<School> loadSpecialtySchool(String layer,int pici,String zydm) throws IOException
	{
		List<School> list = new ArrayList<School>();
		String url = LoadSpecialtySchoolURL(layer,String.valueOf(pici),zydm);
		Elements elements = Jsoup.connect(url).timeout(timeout).get().getElementsByTag("p");
		int size = elements.size();
		if(size>=4)
		{
			for(int i = 4;i<size;i++)
			{
				Elements linkElements = elements.get(i).getElementsByTag("a");
				if(linkElements.size()>0)
				{
					String hrefUrl  = linkElements.get(0).attr("href");
					School school = new School();
					school.setUrl(hrefUrl);
					school.setName(elements.get(i).text());
					list.add(school);
				}
			}
		}
		return list;
	}
	
	/**
	 * The caller supplies the full URL and the first paragraph index to read. begin must not be
	 * negative, because a negative value passes the size check and then fails in elements.get.
	 */
	public static List<School> loadSpecialtySchoolUrl(String url,int begin) throws IOException
	{
		List<School> list = new ArrayList<School>();
		Elements elements = Jsoup.connect(url).timeout(timeout).get().getElementsByTag("p");
		int size = elements.size();
		if(size>=begin)
		{
			for(int i = begin;i<size;i++)
			{
				Elements linkElements = elements.get(i).getElementsByTag("a");
				if(linkElements.size()>0)
				{
					String hrefUrl  = linkElements.get(0).attr("href");
					School school = new School();
					school.setUrl(hrefUrl);
					school.setName(elements.get(i).text());
					list.add(school);
				}
			}
		}
		return list;
	}
	/**
	 * Fetches url1 and then url2 in sequence. From the first page, the text of paragraph index 3
	 * goes under "info" and the linked paragraphs from index 5 go under "list1". From the second
	 * page only the linked paragraphs from index 5 are read, into "list2". Both lists are always
	 * present, though they may be empty. "info" is absent when the first page has fewer than 4
	 * paragraphs. If the second request fails, the whole call throws and the first page's data is
	 * lost.
	 */
	public static Map<String,Object> loadScoreSchool(String url1,String url2) throws IOException
	{
		Map<String,Object> result = new HashMap<String, Object>();
		Elements elements = Jsoup.connect(url1).timeout(timeout).get().getElementsByTag("p");
		if(elements.size()>=4)
		{
			Element element = elements.get(3);
			String text = element.text();
			result.put("info", text);
		}
		int size = elements.size();
		List<School> list = new ArrayList<School>();
		if(size>=5)
		{
			for(int i = 5;i<size;i++)
			{
				Elements linkElements = elements.get(i).getElementsByTag("a");
				if(linkElements.size()>0)
				{
					String hrefUrl  = linkElements.get(0).attr("href");
					School school = new School();
					school.setUrl(hrefUrl);
					school.setName(elements.get(i).text());
					list.add(school);
				}
			}
		}
		result.put("list1",list);
		
		// The variables are reused for the second page, so a fresh list is needed here; otherwise
		// list1 would also collect the second page's schools.
		elements = Jsoup.connect(url2).timeout(timeout).get().getElementsByTag("p");
		size = elements.size();
		list = new ArrayList<School>();
		if(size>=5)
		{
			for(int i = 5;i<size;i++)
			{
				Elements linkElements = elements.get(i).getElementsByTag("a");
				if(linkElements.size()>0)
				{
					String hrefUrl  = linkElements.get(0).attr("href");
					School school = new School();
					school.setUrl(hrefUrl);
					school.setName(elements.get(i).text());
					list.add(school);
				}
			}
		}
		result.put("list2",list);
		return result;
	}
	
	/**
	 * Returns null when the page has fewer than 3 paragraphs. Otherwise paragraph index 2 supplies
	 * the bracketed header fields, and later paragraphs become score rows.
	 */
	public static Detail loadDetail(String url) throws IOException
	{
		Detail detail = null;
		Elements elements = Jsoup.connect(url).timeout(timeout).get().getElementsByTag("p");
		int size = elements.size();
		if(size>=3)
		{
			detail = new Detail();
			// 00 学校名称 01 专业名称 02 所在地区 03 办学性质 04 办学层次
			String info = elements.get(2).text();
			// Only the first five bracketed segments are used. Extra segments are ignored, and
			// missing ones leave those fields unset.
			List<String> infos = split(info);
			for(int i = 0 ; i <infos.size() ; i++ )
			{
				String info1 = infos.get(i);
				if(i==0)
				{
					detail.setName(info1);
				}
				else if(i==1)
				{
					detail.setSpecialty(info1);
				}
				else if(i==2)
				{
					detail.setAddress(info1);
				}
				else if(i==3)
				{
					detail.setType(info1);
				}
				else if(i==4)
				{
					detail.setLayer(info1);
				}
			}
			
			if(size>4)
			{
				// Score rows are six consecutive paragraphs starting at index 3, and a trailing
				// partial group is dropped. For example, with size 15, len is 2 and the rows cover
				// indices 3–8 and 9–14. With size 10, len is 1 and index 9 is ignored. Because of
				// this len, every bounds check below holds, so each item gets all six fields.
				int len = (size-3)/6;
				for(int i = 0 ; i < len; i++)
				{
					DetailItem detailItem = new DetailItem();
					int position = i*6+3;
					if(position<size)
					{
						detailItem.setYear(elements.get(position).text());
					}
					if(position+1<size)
					{
						detailItem.setpScore(elements.get(position+1).text());
					}
					if(position+2<size)
					{
						detailItem.setMaxScore(elements.get(position+2).text());
					}
					if(position+3<size)
					{
						detailItem.setsScore(elements.get(position+3).text());
					}
					if(position+4<size)
					{
						detailItem.setMinScore(elements.get(position+4).text());
					}
					if(position+5<size)
					{
						detailItem.setCount(elements.get(position+5).text());
					}
					detail.getList().add(detailItem);
				}
			}
		}
		return detail;
	}
	
	/**
	 * Returns an empty map with no keys when the page has no h1. Otherwise "info" holds the first
	 * h1 text, and "list" holds one SchoolPass per element of class STYLE4, in document order.
	 */
	public static Map<String,Object> loadSchoolPass(String url) throws IOException
	{
		Map<String,Object> map = new HashMap<String, Object>();
		List<SchoolPass> list = new ArrayList<SchoolPass>();
		Document document = Jsoup.connect(url).timeout(timeout).get();
		Elements h1s = document.getElementsByTag("h1");
		if(h1s.size()==0)return map;
		String text = h1s.get(0).text();
		map.put("info", text);
		Elements types = document.getElementsByClass("STYLE4");
		for(int i = 0 ; i < types.size(); i ++)
		{
			SchoolPass schoolPass = new SchoolPass();
			schoolPass.setType(types.get(i).text());
			list.add(schoolPass);
		}
		
		// Each element of class "school" is paired by position with the SchoolPass of the same
		// index. Its table rows after the first become items.
		Elements schools = document.getElementsByClass("school");
		for(int i = 0 ; i < schools.size(); i++)
		{
			Element school = schools.get(i);
			Elements items = school.getElementsByTag("tr");
			SchoolPass schoolPass = null;
			if(i<list.size())
			{
				schoolPass = list.get(i);
			}
			if(items.size()>1)
			{
				for(int j = 1 ; j < items.size(); j ++)
				{
					Elements tds = items.get(j).getElementsByTag("td");
					SchoolPassItem schoolPassItem = new SchoolPassItem();
					// When there are more school blocks than STYLE4 types, the items of the extra
					// blocks are built but never stored.
					if(schoolPass!=null)
					{
						schoolPass.getList().add(schoolPassItem);
					}
					// Only the first four cells are read. A row with fewer cells leaves the
					// remaining fields unset.
					for(int k = 0 ; k < tds.size(); k ++)
					{
						String td = tds.get(k).text();
						if(k==0)
						{
							schoolPassItem.setName(td);
						}
						else if(k==1)
						{
							schoolPassItem.setSpecialty(td);
						}
						else if(k==2)
						{
							schoolPassItem.setCount1(td);
						}
						else if(k==3)
						{
							schoolPassItem.setCount2(td);
						}
					}
				}
			}
		}
		map.put("list",list);
		return map;
	}
	
	/**
	 * Each 】 emits the substring from the most recent 【 up to and including that 】, keeping both
	 * brackets. For example, "【A】x【B】" gives ["【A】", "【B】"]. Because start begins at 0 and is not
	 * reset, "ab】" gives ["ab】"] and "【A】B】" gives ["【A】", "【A】B】"]. A string with no 】 gives an
	 * empty list.
	 */
	private static List<String> split(String string)
	{
		int start = 0;
		List<String> list = new ArrayList<String>();
		for(int i = 0; i < string.length() ; i++)
		{
			if(string.charAt(i)=='【')
			{
				start = i;
			}
			else if(string.charAt(i)=='】')
			{
				int end = i;
				String str = string.substring(start, end+1);
				list.add(str);
			}
		}
		return list;
	}

	/**
	 * Requires AppClient to hold a user. All values are concatenated into the query as they are,
	 * with no URL encoding, so callers must pass text that is already URL-safe.
	 */
	private static String LoadSchoolURL(String layer,String pc,String yxssdm)
	{
		User user = AppClient.getInstance().getUser();
		String url = BASE_URL + "SelectSchool.aspx?username="+user.getCard_id()+"&password="+user.getCard_password()+"&pc="+pc+"&yxssdm="+yxssdm;
		// The type parameter is sent only for "zk", and any other layer leaves it out. A null
		// layer throws here.
		if(layer.equals("zk"))
		{
			url += "&type="+layer;
		}
		return url;
	}
	
	private static String LoadSpecialtyURL(String layer,String pc,String yxdm)
	{
		User user = AppClient.getInstance().getUser();
		String url = BASE_URL + "SpecialtyList.aspx?username="+user.getCard_id()+"&password="+user.getCard_password()+"&pc="+pc+"&yxdm="+yxdm;
		if(layer.equals("zk"))
		{
			url += "&type="+layer;
		}
		return url;
	}
	
	private static String LoadSpecialtyClassURL(String layer,String pc,String zylb)
	{
		User user = AppClient.getInstance().getUser();
		String url = BASE_URL + "SelectSpecialty.aspx?username="+user.getCard_id()+"&password="+user.getCard_password()+"&pc="+pc+"&zylb="+zylb;
		if(layer.equals("zk"))
		{
			url += "&type="+layer;
		}
		return url;
	}
	
	/**
	 * Unlike the builders above, this one always appends type and fixes searchtype to zy.
	 */
	public static String LoadSpecialtySchoolURL(String layer,String pc,String zydm)
	{
		User user = AppClient.getInstance().getUser();
		String url = BASE_URL + "schoollist.aspx?searchtype=zy&username="+user.getCard_id()+"&password="+user.getCard_password()+"&pc="+pc+"&zydm="+zydm+"&type="+layer;
		return url;
	}

	/**
	 * Concatenates the user's credentials and all six arguments into a schoollist.aspx query,
	 * always sending type.
	 */
	public static String LoadScoreSchoolURL(String layer,String pc,String searchtype,String inputvalue,String yx_ssdm,String year)
	{
		User user = AppClient.getInstance().getUser();
		String url = BASE_URL + "schoollist.aspx?username="+user.getCard_id()+"&password="+user.getCard_password()+"&type="+layer+"&pc="+pc+"&searchtype="+searchtype+"&inputvalue="+inputvalue+"&yx_ssdm="+yx_ssdm+"&year="+year;
		return url;
	}
	/**
	 * Only "bk" selects tfks.aspx, and every other layer value selects tfks_zk.aspx. searchtype is
	 * sent as queryType.
	 */
	public static String LoadScoreStudentURL(String layer,String searchtype,String inputvalue,String year)
	{
		String url;
		User user = AppClient.getInstance().getUser();
		if(layer.equals("bk")){
			url = BASE_URL + "tfks.aspx?username="+user.getCard_id()+"&password="+user.getCard_password()+"&queryType="+searchtype+"&inputvalue="+inputvalue+"&year="+year;
		}else{
			url = BASE_URL + "tfks_zk.aspx?username="+user.getCard_id()+"&password="+user.getCard_password()+"&queryType="+searchtype+"&inputvalue="+inputvalue+"&year="+year;
		}
		return url;
	}
	
}
