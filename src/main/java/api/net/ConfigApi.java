/*
 * Fetches server-side configuration lists, namely trade events, hot-word groups, the official chat
 * menu and coin discounts, each through a blocking GET. Every fetcher builds a JSON request with
 * op_type, session fields, a fixed c_type and task_id and the installed version, then URL-encodes
 * it after "?json=". Each parses a list from the reply into model objects inside a ValueHolder
 * wrapping a fresh ArrayList. ok is set true once code is 0, before the list is parsed. Any
 * exception sets ok false, but items added before it stay in the list.
 */
package api.net;

import cn.velmeria.common.support.perf.HttpCounter;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.network.http.Http;

import common.ServerEnvironment;
import common.config.model.ChatMenuItem;
import common.config.model.CoinsDiscount;
import common.config.model.HotWordGroup;
import common.config.model.TradeReason;
import common.cache.VersionManager;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigApi {
	
	/**************获取事件列表***************/

	public static ValueHolder<List<TradeReason>> getEventList() {
		List<TradeReason> items = new ArrayList<>();
		ValueHolder<List<TradeReason>> vh = new ValueHolder<>(items);

		try {
			JSONObject reqJson = new JSONObject();
			reqJson.put("op_type", 1054);
			// A master id of 0 is sent as user_id 1.
			int userId = MasterManager.getMasterId() == 0 ? 1 : MasterManager.getMasterId();
			reqJson.put("user_id", userId);
			reqJson.put("session_id", MasterManager.getSessionId());
			reqJson.put("authen_key", MasterManager.getMaster().getAuthKey());
			reqJson.put("c_type", 1);
			reqJson.put("task_id", 1);
			reqJson.put("ver", VersionManager.getInstalledVersion());
			reqJson.put("key", 0);

			String url = ServerEnvironment.getBlogClientUrl() + "?json="
					+ URLEncoder.encode(reqJson.toString(), "utf-8");
			String result = Http.getString(url);
			// The raw response string is counted before it is parsed, so unparsable replies are
			// still counted.
			HttpCounter.increase(1054, result);

			JSONObject resultJson = new JSONObject(result);
			// A nonzero code skips parsing; ok is not set here and keeps whatever ValueHolder
			// holds by default.
			if (resultJson.getInt("code") == 0) {
				// ok is set before the list is read, so a throw partway through turns it back to
				// false in the catch.
				vh.setOk(true);
				JSONArray jsonArray = resultJson.getJSONArray("list");
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						// parseEvent returns null for a bad entry, which is skipped, so one
						// malformed event does not fail the whole list.
						TradeReason event = parseEvent(jsonArray.getJSONObject(i));
						if (event != null) {
							vh.getValue().add(event);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			vh.setOk(false);
		}
		return vh;
	}

	public static ValueHolder<List<HotWordGroup>> getHotWords(){
		List<HotWordGroup> items = new ArrayList<>();
		ValueHolder<List<HotWordGroup>> vh = new ValueHolder<>(items);

		try {
			JSONObject reqJson = new JSONObject();
			reqJson.put("op_type", 1103);
			int userId = MasterManager.getMasterId() == 0 ? 1 : MasterManager.getMasterId();
			reqJson.put("user_id", userId);
			reqJson.put("session_id", MasterManager.getSessionId());
			reqJson.put("authen_key", MasterManager.getMaster().getAuthKey());
			reqJson.put("c_type", 1);
			reqJson.put("ver", VersionManager.getInstalledVersion());
			reqJson.put("task_id", 1);
			String url = ServerEnvironment.getBlogClientUrl() + "?json="
					+ URLEncoder.encode(reqJson.toString(), "UTF-8");
			String result = Http.getString(url);
			JSONObject resultJson = new JSONObject(result);
			HttpCounter.increase(1103, result);
			if (resultJson.getInt("code") == 0) {
				vh.setOk(true);
				JSONArray jsonArray = resultJson.getJSONArray("hot_words");
				if (jsonArray != null){
					for (int i = 0; i < jsonArray.length(); i++) {
						// Example: {"key_word":"a","word_list":[{"word":"x"},{"word":"y"}]}
						// becomes group "a" with words [x, y]. Any missing key throws and ends
						// parsing with ok false.
						HotWordGroup hotWordGroup = new HotWordGroup();
						hotWordGroup.setKeyWord(jsonArray.getJSONObject(i).getString("key_word"));
						JSONArray wordListArray = jsonArray.getJSONObject(i).getJSONArray("word_list");
						List<String> words = new ArrayList<>();
						for (int j = 0; j < wordListArray.length(); j++) {
							words.add(wordListArray.getJSONObject(j).getString("word"));
							// Each group gets its own words list, which is filled in place as the
							// loop runs.
							hotWordGroup.setWords(words);
						}
						vh.getValue().add(hotWordGroup);
					}
				}
			}

		}catch (Exception e){
			e.printStackTrace();
			vh.setOk(false);
		}
		return vh;
	}

	public static ValueHolder<List<ChatMenuItem>> getOfficialChatMenu() {
		List<ChatMenuItem> items = new ArrayList<>();
		ValueHolder<List<ChatMenuItem>> vh = new ValueHolder<>(items);
		try {
			JSONObject reqJson = new JSONObject();
			reqJson.put("op_type", 1148);
			int userId = MasterManager.getMasterId() == 0 ? 1 : MasterManager.getMasterId();
			reqJson.put("user_id", userId);
			reqJson.put("session_id", MasterManager.getSessionId());
			reqJson.put("authen_key", MasterManager.getMaster().getAuthKey());
			reqJson.put("c_type", 1);
			reqJson.put("ver", VersionManager.getInstalledVersion());
			reqJson.put("task_id", 1);
			// menu_type is sent as the string "0", while the reply's menu_type is read as an int.
			reqJson.put("menu_type","0");
			String url = ServerEnvironment.getBlogClientUrl() + "?json="
					+ URLEncoder.encode(reqJson.toString(), "UTF-8");
			String result = Http.getString(url);
			AppLogger.d(" OfficialChatMenu result "+result);
			JSONObject resultJson = new JSONObject(result);
			HttpCounter.increase(1148, result);
			if (resultJson.getInt("code") == 0) {
				vh.setOk(true);
				JSONArray jsonArray = resultJson.getJSONArray("item");
				if (jsonArray != null){
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject data = jsonArray.getJSONObject(i);
						int menuType =  data.getInt("menu_type");
						String menuName = data.getString("menu_name");
						String menuJson = data.getString("menu_json");
						// Entries are kept in server order, and menu_json is passed on as an
						// unparsed string.
						ChatMenuItem menuItem = new ChatMenuItem(menuName,menuType,menuJson);
						vh.getValue().add(menuItem);
					}
				}
			}

		}catch (Exception e){
			e.printStackTrace();
			vh.setOk(false);
		}
		return vh;
	}

	public static ValueHolder<List<CoinsDiscount>> getCoinsDiscountConfig(){
		List<CoinsDiscount> items = new ArrayList<>();
		ValueHolder<List<CoinsDiscount>> vh = new ValueHolder<>(items);
		try {
			JSONObject reqJson = new JSONObject();
			reqJson.put("op_type", 1147);
			int userId = MasterManager.getMasterId() == 0 ? 1 : MasterManager.getMasterId();
			reqJson.put("user_id", userId);
			reqJson.put("session_id", MasterManager.getSessionId());
			reqJson.put("authen_key", MasterManager.getMaster().getAuthKey());
			reqJson.put("c_type", 1);
			reqJson.put("ver", VersionManager.getInstalledVersion());
			reqJson.put("task_id", 1);
			String url = ServerEnvironment.getBlogClientUrl() + "?json="
					+ URLEncoder.encode(reqJson.toString(), "UTF-8");
			String result = Http.getString(url);
			AppLogger.d("getCoinsDiscountConfigTable res = "+result);
			JSONObject resultJson = new JSONObject(result);
			HttpCounter.increase(1147, result);
			if (resultJson.getInt("code") == 0) {
				vh.setOk(true);
				JSONArray jsonArray = resultJson.getJSONArray("list");
				// Without an explicit zone, SimpleDateFormat reads these timestamps in the
				// device's default time zone.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				if (jsonArray != null){
					for (int i = 0; i < jsonArray.length(); i++) {
						// Numeric fields arrive as strings; a non-numeric value throws
						// NumberFormatException, which is caught and gives ok false.
						int goldPrice = Integer.parseInt(jsonArray.getJSONObject(i).getString("gold_price"));
						int goldValue = Integer.parseInt(jsonArray.getJSONObject(i).getString("gold_value"));
						int isFirst = Integer.parseInt(jsonArray.getJSONObject(i).getString("is_first"));
						// Milliseconds are converted to epoch seconds: with a UTC default zone,
						// "1970-01-01 00:01:40" gives 100000 ms, so 100.
						int beginDt = (int) (sdf.parse(jsonArray.getJSONObject(i).getString("begin_dt")).getTime()/1000);
						int endDt = (int) (sdf.parse(jsonArray.getJSONObject(i).getString("end_dt")).getTime()/1000);
						CoinsDiscount coinsDiscount = new CoinsDiscount(goldPrice,goldValue,isFirst,beginDt,endDt);
						vh.getValue().add(coinsDiscount);
					}
				}
			}

		}catch (Exception e){
			e.printStackTrace();
			vh.setOk(false);
		}
		return vh;
	}
	

	/**
	 * Turns one event entry into a TradeReason: a missing reason becomes 0, a missing event_name
	 * becomes "", and a null or wrongly typed entry gives null, which the caller skips.
	 */
	private static TradeReason parseEvent(JSONObject json) {
		if (json == null) {
			return null;
		}
		TradeReason event;
		try {
			int reason =  json
					.has("reason") ? json.getInt("reason") : 0;
			String eventName = json.has("event_name") ? json.getString("event_name")
					: "";
			event = new TradeReason(reason,eventName);
		} catch (Exception e) {
			e.printStackTrace();
			event = null;
		}
		return event;
	}

}
