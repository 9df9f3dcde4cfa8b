/*
 * Simple XML root mapping for a service reply: a code, optional single objects and named lists.
 * Each list element holds repeated entries of the matching bean type. A single object or list is
 * null when its element is missing.
 */
package cn.jalmetia.client3.simplebean;

import java.util.ArrayList;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Envelope of every service reply: code 1 is success, and each list is null when its element is absent.
 */
@Root(name = "response")
public class Response extends CommonVo {

	/**
	 * The code is 0 when the element is missing, so a reply without a code does not read as
	 * success.
	 */
	@Element(name = "code" , required = false)
	private int code;

	/**
	 * The page is null when absent, so a list screen must check it before reading total.
	 */
	@Element(name = "page" , required = false)
	private Page page;

	@Element(name = "app" , required = false)
	private App app;

	@Element(name = "appVersion" , required = false)
	private AppVersion appVersion;

	@Element(name = "indexConfig" , required = false)
	private IndexConfig indexConfig;

	/**
	 * Entry names must match the beans' root names: industries/industry parses into Industry
	 * objects.
	 */
	@ElementList(name = "industries", entry = "industry", required = false)
	private ArrayList<Industry> industries;

	/**
	 * These are the same element names as Category's own children list.
	 */
	@ElementList(name = "categories", entry = "category", required = false)
	private ArrayList<Category> categories;

	@ElementList(name = "informations", entry = "information", required = false)
	private ArrayList<Information> informations;

	@ElementList(name = "users", entry = "user", required = false)
	private ArrayList<User> users;

	@ElementList(name = "adverts", entry = "advert", required = false)
	private ArrayList<Advert> adverts;

	/**
	 * The element name buysupplys must match the reply exactly, or the list parses as null.
	 */
	@ElementList(name = "buysupplys", entry = "buysupply", required = false)
	private ArrayList<BuySupply> buysupplys;

	@ElementList(name = "advices", entry = "advice", required = false)
	private ArrayList<Advice> advices;

	@ElementList(name = "msgs", entry = "msg", required = false)
	private ArrayList<Msg> msgs;

	@ElementList(name = "collections", entry = "collection", required = false)
	private ArrayList<Collection> collections;

	public int getCode() {
		return code;
	}

	public Page getPage() {
		return page;
	}

	public App getApp() {
		return app;
	}

	public AppVersion getAppVersion() {
		return appVersion;
	}

	public IndexConfig getIndexConfig() {
		return indexConfig;
	}

	/**
	 * The getter returns the parsed list itself, so a caller's changes are seen by anyone else
	 * holding this Response.
	 */
	public ArrayList<Industry> getIndustries() {
		return industries;
	}

	public ArrayList<Category> getCategories() {
		return categories;
	}

	public ArrayList<Information> getInformations() {
		return informations;
	}

	public ArrayList<User> getUsers() {
		return users;
	}

	public ArrayList<Advert> getAdverts() {
		return adverts;
	}

	public ArrayList<BuySupply> getBuysupplys() {
		return buysupplys;
	}

	public ArrayList<Advice> getAdvices() {
		return advices;
	}

	public ArrayList<Msg> getMsgs() {
		return msgs;
	}

	public ArrayList<Collection> getCollections() {
		return collections;
	}
}
