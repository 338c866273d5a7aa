/*
 * Turns XML responses from the shop's web API into tokens, flags, user, order, category, book,
 * logo and byte results, with one static method for each response shape. Each method pulls events
 * from an Android XmlPullParser reading the given stream as UTF-8 and handles START_TAG and
 * END_TAG events until END_DOCUMENT. A Message element's first attribute is read as a status code,
 * and any non-zero code is mapped by creatException to a DownloadApiExeption subclass and thrown,
 * which ends the parse. Methods that build lists open the list on Records, start a new object on
 * each record start tag, fill it from child elements matched by case-insensitive name, and add it
 * to the list on the record end tag. The methods share only the constant SUCCESS_CODE and keep no
 * state between calls.
 */
package com.galvovex.apabi.onlineshop.managed.utils;

import android.util.Xml;

import com.galvovex.apabi.onlineshop.managed.api.DateFormatConverter;
import com.galvovex.apabi.onlineshop.managed.api.FanshuBookRecord;
import com.galvovex.apabi.onlineshop.managed.api.FanshuCategoryItem;
import com.galvovex.apabi.onlineshop.managed.api.FanshuOrder;
import com.galvovex.apabi.onlineshop.managed.api.Logo;
import com.galvovex.apabi.onlineshop.managed.api.PageBooksInfo;
import com.galvovex.apabi.onlineshop.managed.api.UserInfo;
import com.galvovex.apabi.onlineshop.managed.defs.BalanceLessException;
import com.galvovex.apabi.onlineshop.managed.defs.DownloadApiExeption;
import com.galvovex.apabi.onlineshop.managed.defs.EmailExistedException;
import com.galvovex.apabi.onlineshop.managed.defs.IllegalAPIException;
import com.galvovex.apabi.onlineshop.managed.defs.IllegalParamsException;
import com.galvovex.apabi.onlineshop.managed.defs.IllegalTokenException;
import com.galvovex.apabi.onlineshop.managed.defs.IllegalUserNameOrPassException;
import com.galvovex.apabi.onlineshop.managed.defs.NoRightsException;
import com.galvovex.apabi.onlineshop.managed.defs.ResultReturnException;
import com.galvovex.apabi.onlineshop.managed.defs.UnKnownException;
import com.galvovex.apabi.onlineshop.managed.defs.UserNameExistedException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * xml解析
 * 
 */
public class XMLParse {

	/**
	 * Status value that the first attribute of Message, or of Return in signoutMess, must equal
	 * for success; every other value goes to creatException.
	 */
	private static int SUCCESS_CODE = 0;

	/**
	 * pull解析token
	 * 
	 * @param content
	 * @return token
	 * @throws DownloadApiExeption 
	 */
	public static String getToken(InputStream content) throws DownloadApiExeption, Exception {
		// Stays "" when no token element appears, so a successful response without a token yields
		// an empty string, not null.
		String token = "";

		XmlPullParser parser = Xml.newPullParser();
		// The encoding is given explicitly, so any encoding declared in the XML prolog is not what
		// decides how the bytes are read.
		parser.setInput(content, "UTF-8");

		int event = parser.getEventType();

		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {

			case XmlPullParser.START_TAG:

				if ("Message".equalsIgnoreCase(parser.getName())) {
					// The status is taken by position, not by attribute name, so it must be
					// Message's first attribute; a non-numeric value makes Integer.parseInt throw
					// NumberFormatException, which passes out through the throws Exception clause.
					int code = Integer.parseInt(parser.getAttributeValue(0));
					if (SUCCESS_CODE != code) {
                        // Throwing stops the loop part-way, and this method never closes the
                        // stream, whether it succeeds or throws.
                        throw creatException(code);
                    }
				} else if ("token".equalsIgnoreCase(parser.getName())) {
					// nextText reads the element's text and leaves the parser on its END_TAG, so
					// the next() call below moves past it; if several token elements appear, the
					// last one wins.
					token = parser.nextText();
				}

				break;

			default:
				break;
			}
			// Advancing at the bottom of the loop means every case, including skipped events,
			// moves the parser forward exactly one event.
			event = parser.next();
		}
		return token;
	}

	/**
	 * 登出、注销pull解析
	 * 
	 * @param content
	 * @return 登出、注销消息
	 * @throws DownloadApiExeption 
	 */
	public static boolean signoutMess(InputStream content) throws DownloadApiExeption, Exception {

		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(content, "UTF-8");

		int event = parser.getEventType();

		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {

			case XmlPullParser.START_TAG:

				if ("Return".equalsIgnoreCase(parser.getName())) {
					// A Return element whose first attribute is 0 ends parsing at once with true.
					// Any other Return code is raised as the matching exception.
					int code = Integer.parseInt(parser.getAttributeValue(0));
					if (SUCCESS_CODE == code) {
						return true;
					}
					throw creatException(code);
				} else if ("Message".equalsIgnoreCase(parser.getName())) {
					// A failing Message raises its exception even if a successful Return follows
					// later, because elements are handled in document order.
					int code = Integer.parseInt(parser.getAttributeValue(0));
					if (SUCCESS_CODE != code) {
                        throw creatException(code);
                    }
				}
				break;

			default:
				break;
			}
			event = parser.next();
		}
		// Reached only when no Return element appears, so a response with no Return and no failing
		// Message still counts as success.
		return true;
	}

	/**
	 * 获取用户信息
	 * 
	 * @param content
	 * @return 用户信息
	 * @throws DownloadApiExeption 
	 */
	public static UserInfo getUserInfo(InputStream content) throws DownloadApiExeption, Exception {
		// Stays null when the response has no UserInfo element.
		UserInfo userInfo = null;

		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(content, "UTF-8");

		int event = parser.getEventType();

		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {

			case XmlPullParser.START_TAG:

				if ("Message".equalsIgnoreCase(parser.getName())) {
					int code = Integer.parseInt(parser.getAttributeValue(0));
					if (SUCCESS_CODE != code) {
                        throw creatException(code);
                    }
				} else if ("UserInfo".equalsIgnoreCase(parser.getName())) {
					// UserInfo must open before userName and email, because those branches write
					// into this object; a second UserInfo element replaces the first.
					userInfo = new UserInfo();
				} else if ("userName".equalsIgnoreCase(parser.getName())) {
					userInfo.setName(parser.nextText());
				} else if ("email".equalsIgnoreCase(parser.getName())) {
					userInfo.setEmail(parser.nextText());
				}

				break;

			default:
				break;
			}
			event = parser.next();
		}
		return userInfo;
	}

	/**
	 * 获取单本书的借期链接--或者文件链接
	 * 
	 * @param content
	 * @return allUrl
	 * @throws DownloadApiExeption 
	 */
	public static String getAllUrl(InputStream content) throws DownloadApiExeption, Exception {
		// Stays "" when no borrowurl element appears; only borrowurl is read, even though the
		// return value is named allUrl.
		String allUrl = "";

		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(content, "UTF-8");

		int event = parser.getEventType();

		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {

			case XmlPullParser.START_TAG:

				if ("Message".equalsIgnoreCase(parser.getName())) {
					int code = Integer.parseInt(parser.getAttributeValue(0));
					if (SUCCESS_CODE != code) {
                        throw creatException(code);
                    }
				} else if ("borrowurl".equalsIgnoreCase(parser.getName())) {
					// With several borrowurl elements, the last one's text is returned.
					allUrl = parser.nextText();
				}

				break;

			default:
				break;
			}
			event = parser.next();
		}
		return allUrl;
	}

	/**
	 * 获取单本书的预定信息
	 * 
	 * @param content
	 * @return 订单信息
	 * @throws DownloadApiExeption 
	 */
	public static FanshuOrder orderBook(InputStream content) throws DownloadApiExeption, Exception {
		// The order is created only when Message reports success, so Message must come before
		// every order field, and a response with no Message returns null.
		FanshuOrder book = null;
		// Holds the record being built between its start and end tags; it is null outside a
		// record.
		FanshuBookRecord record = null;

		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(content, "UTF-8");

		int event = parser.getEventType();

		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {

			case XmlPullParser.START_TAG:

				if ("Message".equalsIgnoreCase(parser.getName())) {
					int code = Integer.parseInt(parser.getAttributeValue(0));
					if (SUCCESS_CODE != code) {
                        throw creatException(code);
                    } else {
						book = new FanshuOrder();
					}
				} else if ("orderNo".equalsIgnoreCase(parser.getName())) {
					book.setOrderNo(parser.nextText());
				} else if ("userName".equalsIgnoreCase(parser.getName())) {
					book.setUserName(parser.nextText());
				} else if ("payState".equalsIgnoreCase(parser.getName())) {
					// payState text must be a plain integer, for example "1" gives 1; anything
					// else throws NumberFormatException.
					book.setPayState(Integer.parseInt(parser.nextText()));
				} else if ("createdTime".equalsIgnoreCase(parser.getName())) {
					// Both date fields pass their raw text through DateFormatConverter.convert
					// before being stored.
					book.setCreatedTime(DateFormatConverter.convert(parser.nextText()));
				} else if ("payTime".equalsIgnoreCase(parser.getName())) {
					book.setPayTime(DateFormatConverter.convert(parser.nextText()));
				} else if ("payType".equalsIgnoreCase(parser.getName())) {
					book.setPayType(parser.nextText());
				} else if ("toalPrice".equalsIgnoreCase(parser.getName())) {
					book.setTotalPrice(parser.nextText());
				} else if ("payUrl".equalsIgnoreCase(parser.getName())) {
					book.setPayUrl(parser.nextText());
				} else if ("Records".equalsIgnoreCase(parser.getName())) {
					// The Records list must exist before the first record end tag, because that
					// tag appends to book.getRecords().
					book.setRecords(new ArrayList<FanshuBookRecord>());
				} else if ("record".equalsIgnoreCase(parser.getName())) {
					// Child fields such as identifier and price write into this record, so they
					// are expected only inside a record element.
					record = new FanshuBookRecord();
				} else if ("identifier".equalsIgnoreCase(parser.getName())) {
					record.setIdentifier(parser.nextText());
				} else if ("price".equalsIgnoreCase(parser.getName())) {
					// Price is parsed as a float, for example "12.50" gives 12.5f.
					record.setPrice(Float.parseFloat(parser.nextText()));
				} else if ("userBookId".equalsIgnoreCase(parser.getName())) {
					record.setUserBookId(parser.nextText());
				} else if ("title".equalsIgnoreCase(parser.getName())) {
					record.setTitle(parser.nextText());
				} else if ("author".equalsIgnoreCase(parser.getName())) {
					record.setAuthor(parser.nextText());
				} else if ("publisher".equalsIgnoreCase(parser.getName())) {
					record.setPublisher(parser.nextText());
				} else if ("coverUrl".equalsIgnoreCase(parser.getName())) {
					record.setCoverUrl(parser.nextText());
				}
				break;

			case XmlPullParser.END_TAG:
				if ("record".equalsIgnoreCase(parser.getName())) {
					// The record joins the order only when its end tag arrives; clearing the
					// reference afterwards keeps a field outside a record from changing the record
					// just added.
					book.getRecords().add(record);
					record = null;
				}
				break;
			default:
				break;
			}
			event = parser.next();
		}
		return book;
	}

	/**
	 * 获取用户的订单集合
	 * 
	 * @param content
	 * @return 订单集合，没有Records节点时为null
	 * @throws DownloadApiExeption 
	 */
	public static List<FanshuOrder> getOrders(InputStream content) throws DownloadApiExeption, Exception {
		// Stays null when the response has no Records element, so callers must allow for null as
		// well as an empty list.
		List<FanshuOrder> orders = null;
		FanshuOrder order = null;

		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(content, "UTF-8");

		int event = parser.getEventType();

		while (event != XmlPullParser.END_DOCUMENT) {

			switch (event) {

			case XmlPullParser.START_TAG:

				if ("Message".equalsIgnoreCase(parser.getName())) {
					int code = Integer.parseInt(parser.getAttributeValue(0));
					if (SUCCESS_CODE != code) {
                        throw creatException(code);
                    }
				} else if ("Records".equalsIgnoreCase(parser.getName())) {
					// A second Records element starts a fresh list, and orders collected before it
					// are dropped.
					orders = new ArrayList<FanshuOrder>();
				} else if ("record".equalsIgnoreCase(parser.getName())) {
					// Each record start tag begins a new order, and the order-level tags that
					// follow fill it until the matching end tag.
					order = new FanshuOrder();
				} else if ("orderNo".equalsIgnoreCase(parser.getName())) {
					order.setOrderNo(parser.nextText());
				} else if ("userName".equalsIgnoreCase(parser.getName())) {
					order.setUserName(parser.nextText());
				} else if ("payState".equalsIgnoreCase(parser.getName())) {
					order.setPayState(Integer.parseInt(parser.nextText()));
				} else if ("orderState".equalsIgnoreCase(parser.getName())) {
					// orderState is read only by this method; orderBook leaves it unset.
					order.setOrderState(Integer.parseInt(parser.nextText()));
				} else if ("createdTime".equalsIgnoreCase(parser.getName())) {
					order.setCreatedTime(DateFormatConverter.convert(parser.nextText()));
				} else if ("payTime".equalsIgnoreCase(parser.getName())) {
					order.setPayTime(DateFormatConverter.convert(parser.nextText()));
				} else if ("payType".equalsIgnoreCase(parser.getName())) {
					order.setPayType(parser.nextText());
				} else if ("toalPrice".equalsIgnoreCase(parser.getName())) {
					order.setTotalPrice(parser.nextText());
				} else if ("payUrl".equalsIgnoreCase(parser.getName())) {
					order.setPayUrl(parser.nextText());
				}
				break;

			case XmlPullParser.END_TAG:
				if ("record".equalsIgnoreCase(parser.getName())) {
					// Adds the finished order on its end tag, so an order is included only if its
					// record element is closed.
					orders.add(order);
					order = null;
				}
				break;
			default:
				break;
			}
			event = parser.next();
		}
		return orders;
	}

	/**
	 * 获取分类信息集合
	 * 
	 * @param content
	 * @return 分类集合，没有Records节点时为null
	 * @throws DownloadApiExeption 
	 */
	public static List<FanshuCategoryItem> getCategory(InputStream content) throws DownloadApiExeption, Exception {
		// Stays null when no Records element is present.
		List<FanshuCategoryItem> categorys = null;
		FanshuCategoryItem category = null;

		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(content, "UTF-8");

		int event = parser.getEventType();

		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {

			// The braces only scope this case's statements and do not change the control flow.
			case XmlPullParser.START_TAG: {
				if ("Message".equalsIgnoreCase(parser.getName())) {
					int code = Integer.parseInt(parser.getAttributeValue(0));
					if (SUCCESS_CODE != code) {
                        throw creatException(code);
                    }
				} else if ("Records".equalsIgnoreCase(parser.getName())) {
					categorys = new ArrayList<FanshuCategoryItem>();
				} else if ("record".equalsIgnoreCase(parser.getName())) {
					category = new FanshuCategoryItem();
				} else if ("identifier".equalsIgnoreCase(parser.getName())) {
					category.setIdentifier(parser.nextText());
				} else if ("name".equalsIgnoreCase(parser.getName())) {
					category.setName(parser.nextText());
				} else if ("docNumber".equalsIgnoreCase(parser.getName())) {
					// Commas are stripped before parsing, so a grouped count such as "1,234"
					// becomes "1234" and then 1234.
					category.setDocNumber(Integer.parseInt(parser.nextText().replace(",", "")));
				} else if ("notes".equalsIgnoreCase(parser.getName())) {
					category.setNotes(parser.nextText());
				}
				break;
			}

			case XmlPullParser.END_TAG:
				if ("record".equalsIgnoreCase(parser.getName())) {
					// Each category is appended when its record closes, in document order.
					categorys.add(category);
					category = null;
				}
				break;
			default:
				break;
			}
			event = parser.next();
		}
		return categorys;
	}

	/**
	 * 获取分页的书籍集合和书籍总数
	 * 
	 * @param content
	 * @return 分页书籍信息
	 * @throws DownloadApiExeption 
	 */
	public static PageBooksInfo getColBooks(InputStream content) throws DownloadApiExeption, Exception {
		// Stays null without a Records element, and the PageBooksInfo returned below then carries
		// null book items.
		List<FanshuBookRecord> colBooks = null;
		FanshuBookRecord book = null;
		// Stays 0 when TotalCount is absent; it is the count the response reports, not the size of
		// colBooks.
		int totalCount = 0;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(content, "UTF-8");

		int event = parser.getEventType();

		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {

			case XmlPullParser.START_TAG:

				if ("Message".equalsIgnoreCase(parser.getName())) {
					int code = Integer.parseInt(parser.getAttributeValue(0));
					if (SUCCESS_CODE != code) {
                        throw creatException(code);
                    }
				} else if ("TotalCount".equalsIgnoreCase(parser.getName())) {
					// TotalCount must be a plain integer; unlike docNumber, commas are not
					// stripped here.
					totalCount = Integer.parseInt(parser.nextText());
				} else if ("Records".equalsIgnoreCase(parser.getName())) {
					colBooks = new ArrayList<FanshuBookRecord>();
				} else if ("record".equalsIgnoreCase(parser.getName())) {
					book = new FanshuBookRecord();
				} else if ("identifier".equalsIgnoreCase(parser.getName())) {
					book.setIdentifier(parser.nextText());
				} else if ("price".equalsIgnoreCase(parser.getName())) {
					book.setPrice(Float.parseFloat(parser.nextText()));
				} else if ("userBookId".equalsIgnoreCase(parser.getName())) {
					book.setUserBookId(parser.nextText());
				} else if ("title".equalsIgnoreCase(parser.getName())) {
					book.setTitle(parser.nextText());
				} else if ("author".equalsIgnoreCase(parser.getName())) {
					book.setAuthor(parser.nextText());
				} else if ("publisher".equalsIgnoreCase(parser.getName())) {
					book.setPublisher(parser.nextText());
				} else if ("coverUrl".equalsIgnoreCase(parser.getName())) {
					book.setCoverUrl(parser.nextText());
				} else if ("isbn".equalsIgnoreCase(parser.getName())) {
					book.setIsbn(parser.nextText());
				} else if ("creator".equalsIgnoreCase(parser.getName())) {
					book.setCreator(parser.nextText());
				} else if ("abstract".equalsIgnoreCase(parser.getName())) {
					book.setAbstract(parser.nextText());
				} else if ("hasPurchase".equalsIgnoreCase(parser.getName())) {
					// An empty or null hasPurchase text skips the setter, so the record keeps
					// whatever value it was built with.
					String hasPurcharse = parser.nextText();
					if (hasPurcharse != null && !"".equals(hasPurcharse)) {
						book.setHasPurchase(Integer.parseInt(hasPurcharse));
					}
				} else if ("publishDate".equalsIgnoreCase(parser.getName())) {
					// publishDate text passes through DateFormatConverter.convert, as the order
					// dates do.
					book.setPublishDate(DateFormatConverter.convert(parser.nextText()));
				}
				break;

			case XmlPullParser.END_TAG:
				if ("record".equalsIgnoreCase(parser.getName())) {
					// Books are appended in document order, which keeps the order of the page the
					// server returned.
					colBooks.add(book);
					book = null;
				}
				break;
			default:
				break;
			}
			event = parser.next();
		}
		// The result is built even when Records was missing, pairing a null item list with the
		// parsed total.
		PageBooksInfo pageBooksInfo = new PageBooksInfo();
		pageBooksInfo.setBookItems(colBooks);
		pageBooksInfo.setTotalCount(totalCount);
		return pageBooksInfo;
	}

	/**
	 * 书籍详细信息解析
	 * 
	 * @param content
	 * @return 书籍详细信息
	 * @throws DownloadApiExeption
	 */
	public static FanshuBookRecord getBookDetailInfo(InputStream content) throws DownloadApiExeption, Exception {
		// Each record start tag replaces this object, so when several records appear, only the
		// fields of the last one are returned; it is null if no record appears.
		FanshuBookRecord book = null;

		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(content, "UTF-8");

		int event = parser.getEventType();

		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {

			case XmlPullParser.START_TAG:

				if ("Message".equalsIgnoreCase(parser.getName())) {
					int code = Integer.parseInt(parser.getAttributeValue(0));
					if (SUCCESS_CODE != code) {
                        throw creatException(code);
                    }
				} else if ("record".equalsIgnoreCase(parser.getName())) {
					book = new FanshuBookRecord();
				} else if ("identifier".equalsIgnoreCase(parser.getName())) {
					book.setIdentifier(parser.nextText());
				} else if ("price".equalsIgnoreCase(parser.getName())) {
					book.setPrice(Float.parseFloat(parser.nextText()));
				} else if ("userBookId".equalsIgnoreCase(parser.getName())) {
					book.setUserBookId(parser.nextText());
				} else if ("title".equalsIgnoreCase(parser.getName())) {
					book.setTitle(parser.nextText());
				} else if ("author".equalsIgnoreCase(parser.getName())) {
					book.setAuthor(parser.nextText());
				} else if ("publisher".equalsIgnoreCase(parser.getName())) {
					book.setPublisher(parser.nextText());
				} else if ("coverUrl".equalsIgnoreCase(parser.getName())) {
					book.setCoverUrl(parser.nextText());
				} else if ("isbn".equalsIgnoreCase(parser.getName())) {
					book.setIsbn(parser.nextText());
				} else if ("creator".equalsIgnoreCase(parser.getName())) {
					book.setCreator(parser.nextText());
				} else if ("abstract".equalsIgnoreCase(parser.getName())) {
					book.setAbstract(parser.nextText());
				} else if ("hasPurchase".equalsIgnoreCase(parser.getName())) {
					String hasPurchase = parser.nextText();
					// Empty hasPurchase text is read as "0" and stored as 0, while getColBooks
					// skips the setter for empty text.
					hasPurchase = "".equals(hasPurchase) ? "0" : hasPurchase;
					book.setHasPurchase(Integer.parseInt(hasPurchase));
				} else if ("publishDate".equalsIgnoreCase(parser.getName())) {
					book.setPublishDate(DateFormatConverter.convert(parser.nextText()));
				}
				break;

			case XmlPullParser.END_TAG:
				if ("record".equalsIgnoreCase(parser.getName())) {
				}
				break;
			default:
				break;
			}
			event = parser.next();
		}
		return book;
	}

	/**
	 * logo图解析
	 * 
	 * @param content
	 * @return logo图对象
	 * @throws DownloadApiExeption
	 */
	public static Logo getLogo(InputStream content) throws DownloadApiExeption, Exception {
		// Holds the language entry under construction between its start and end tags.
		Logo.Language language = null;
		Logo logo = null;

		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(content, "UTF-8");

		int event = parser.getEventType();

		while (event != XmlPullParser.END_DOCUMENT) {

			switch (event) {

			case XmlPullParser.START_TAG:

				if ("Message".equalsIgnoreCase(parser.getName())) {
					int code = Integer.parseInt(parser.getAttributeValue(0));
					if (SUCCESS_CODE != code) {
                        throw creatException(code);
                    } else {
						// The Logo exists only after a successful Message, so Message must come
						// before shopId, type, version and logo.
						logo = new Logo();
					}
				} else if ("shopId".equalsIgnoreCase(parser.getName())) {
					logo.setShopId(parser.nextText());
				} else if ("type".equalsIgnoreCase(parser.getName())) {
					logo.setType(parser.nextText());
				} else if ("version".equalsIgnoreCase(parser.getName())) {
					logo.setVersion(parser.nextText());
				} else if ("logo".equalsIgnoreCase(parser.getName())) {
					// A logo element starts a new language map, and any entries gathered under an
					// earlier logo element are discarded.
					logo.setLanguages(new HashMap<String, Logo.Language>());
				} else if ("language".equalsIgnoreCase(parser.getName())) {
					language = new Logo.Language();
					// The language key is taken from the element's first attribute, by position.
					language.setLanguage(parser.getAttributeValue(0));
				} else if ("imgUrl".equalsIgnoreCase(parser.getName())) {
					// imgUrl, title and note are expected only inside a language element, because
					// they write into the current entry.
					language.setImgUrl(parser.nextText());
				} else if ("title".equalsIgnoreCase(parser.getName())) {
					language.setTitle(parser.nextText());
				} else if ("note".equalsIgnoreCase(parser.getName())) {
					language.setNote(parser.nextText());
				}
				break;

			case XmlPullParser.END_TAG:
				if ("language".equalsIgnoreCase(parser.getName())) {
					// Entries are keyed by the language attribute, so a repeated key replaces the
					// earlier entry.
					logo.getLanguages().put(language.getLanguage(), language);
					language = null;
				}
				break;
			default:
				break;
			}
			event = parser.next();
		}
		return logo;
	}

	/**
	 * 获取CFX数据
	 * 
	 * @param content
	 * @return CFXContent内容的UTF-16LE字节
	 * @throws UnsupportedEncodingException 
	 */
	public static byte[] getCfxData(InputStream content) throws DownloadApiExeption, Exception {
		// Stays "" without a CFXContent element, which makes the returned array zero-length.
		String cfx = "";

		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(content, "UTF-8");

		int event = parser.getEventType();

		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {

			case XmlPullParser.START_TAG:

				if ("Message".equalsIgnoreCase(parser.getName())) {
					int code = Integer.parseInt(parser.getAttributeValue(0));
					if (SUCCESS_CODE != code) {
                        throw creatException(code);
                    }
				} else if ("CFXContent".equalsIgnoreCase(parser.getName())) {
					cfx = parser.nextText();
				}

				break;

			default:
				break;
			}
			event = parser.next();
		}
		// The text is encoded as UTF-16LE, two bytes for each character in the basic plane; for
		// example, "AB" becomes the four bytes 0x41 0x00 0x42 0x00.
		return cfx.getBytes("UTF-16LE");
	}
	
	/**
	 * Returns the exception instead of throwing it, so every caller writes throw
	 * creatException(code); for example, -1006 yields IllegalUserNameOrPassException, and codes
	 * -1001 through -1009 each map to their own type.
	 */
	private static DownloadApiExeption creatException(int code) {
		switch (code) {
		case -1001:
			return new IllegalAPIException();

		case -1002:
			return new IllegalTokenException();

		case -1003:
			return new IllegalParamsException();

		case -1004:
			return new NoRightsException();

		case -1005:
			return new ResultReturnException();

		case -1006:
			return new IllegalUserNameOrPassException();

		case -1007:
			return new UserNameExistedException();

		case -1008:
			return new EmailExistedException();

		case -1009:
			return new BalanceLessException();

		// -1 is listed on its own, but it gives the same UnKnownException as the default branch,
		// which covers every unlisted code, including positive ones.
		case -1:
			return new UnKnownException();

		default:
			return new UnKnownException();
		}
	}

}
