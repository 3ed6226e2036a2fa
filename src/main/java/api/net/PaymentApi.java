/*
 * Builds JSON requests for a product, order, prepay and trade-history backend, sends them as
 * asynchronous GETs and reports each outcome to a CompletionListener as an ApiResult. Every public
 * method follows the same path. It fills a payload with an op_type plus the session id and auth
 * key read from MasterManager, then URL-encodes it into a "json" query parameter on the
 * blog-client or pay endpoint from ServerEnvironment. In the callback it treats "code" == 0 as
 * success, counts the hit with HttpCounter and turns fields into models through the private parse
 * helpers. Build exceptions, network failures, non-zero codes and JSON errors are each turned into
 * a result with success false.
 */
package api.net;

import cn.velmeria.common.support.perf.HttpCounter;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.network.http.Http;
import cn.velmeria.lmkit.network.http.callbacks.JsonCallback;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.JsonUtils;
import common.ServerEnvironment;
import common.cache.VersionManager;
import shop.model.CoinInfo;
import shop.model.PrepayInfo;
import shop.model.TradeRecord;

/**
 * Holds no fields; every method is static, so calls do not share state beyond what MasterManager
 * and ServerEnvironment return.
 */
public class PaymentApi {


	/**
	 * Sends op 1031 to the blog-client endpoint. The caller supplies ver here, while the pay calls
	 * read the installed version. A null listener returns before any request is built.
	 */
	public static void queryProducts(int sid, int ver, int taskId, CompletionListener<List<CoinInfo>> listener) {
		if (listener == null) {
			return;
		}
		String url = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("op_type", 1031);
			jsonObject.put("user_id", sid);
			jsonObject.put("session_id", MasterManager.getSessionId());
			jsonObject.put("authen_key", MasterManager.getMaster().getAuthKey());
			jsonObject.put("c_type", 1);
			jsonObject.put("ver", ver);
			jsonObject.put("task_id", taskId);
			jsonObject.put("token", 0);

			// If building or encoding the payload throws, url stays null and the catch below
			// reports failure instead.
			url = ServerEnvironment.getBlogClientUrl() + "?json=" + URLEncoder.encode(jsonObject.toString(), "UTF-8");
			// the full url carries the session id and auth key, so only the endpoint is logged
			AppLogger.d("1031  url=" + ServerEnvironment.getBlogClientUrl());
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onCompleted(new ApiResult<>(false));
			}
		}
		// Stops the request after the catch has already told the listener, so that path gets
		// exactly one callback.
		if (null == url) {
			return;
		}
		// This JsonCallback is constructed with the handler from Dispatcher.getMainHandler(), and
		// the pay calls below pass the same handler.
		Http.getAsync(url, new JsonCallback(Dispatcher.getMainHandler()) {
			@Override
			public void onFailure(Exception e) {
				if (listener != null) {
					listener.onCompleted(new ApiResult<>(false));
				}
			}

			@Override
			public void onResponse(Object o, Headers headers) {
				handleResponse((JSONObject) o, headers);
			}

			// On code 0 each "products_info" entry goes through parseProduct, and entries it
			// rejects are dropped. For example, three entries where one lacks "price" yield a list
			// of two, still reported as success. A missing array or "code" throws JSONException,
			// which reports failure.
			public void handleResponse(JSONObject object, Headers headers) {
				List<CoinInfo> coinInfoList = new ArrayList<>();
				try {
					int res = object.getInt("code");
					if (res == 0) {
						HttpCounter.increase(1031, object);
						JSONArray coinArray = object.getJSONArray("products_info");
						if (coinArray != null) {
							for (int i = 0; i < coinArray.length(); i++) {
								CoinInfo coinInfo = parseProduct(coinArray.getJSONObject(i));
								if (coinInfo != null) {
									coinInfoList.add(coinInfo);
								}
							}
						}
						if (listener != null) {
							ApiResult<List<CoinInfo>> apiResult = new ApiResult<>(true);
							apiResult.setData(coinInfoList);
							listener.onCompleted(apiResult);
						}
					} else {
						if (listener != null) {
							listener.onCompleted(new ApiResult<>(false));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onCompleted(new ApiResult<>(false));
					}
				}
			}
		});
	}

	/**
	 * Sends op 1022 to the pay endpoint with sid, pid and pnum. On success the data is the
	 * server's "out_trade_no" string. The request is sent even when listener is null.
	 */
	public static void createOrder(int uid, int sid, String productId, int productNum, int taskId, CompletionListener<String> listener) {
		String url = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("op_type", 1022);
			jsonObject.put("user_id", uid);
			jsonObject.put("session_id", MasterManager.getSessionId());
			jsonObject.put("authen_key", MasterManager.getMaster().getAuthKey());
			jsonObject.put("c_type", 1);
			jsonObject.put("ver", VersionManager.getInstalledVersion());
			jsonObject.put("task_id", taskId);

			jsonObject.put("sid", sid);
			jsonObject.put("pid", productId);
			jsonObject.put("pnum", productNum);

			url = ServerEnvironment.getPayUrl() + "?json=" + URLEncoder.encode(jsonObject.toString(), "UTF-8");

		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onCompleted(new ApiResult<>(false));
			}
		}

		if (url == null) {
			return;
		}
		Http.getAsync(url, new JsonCallback(Dispatcher.getMainHandler()) {
			@Override
			public void onFailure(Exception e) {
				if (listener != null) {
					listener.onCompleted(new ApiResult<>(false));
				}
			}

			@Override
			public void onResponse(Object o, Headers headers) {
				handleResponse((JSONObject) o, headers);
			}

			public void handleResponse(JSONObject object, Headers headers) {
				try {
					int res = object.getInt("code");
					if (res == 0) {
						HttpCounter.increase(1022, object);
						if (listener != null) {
							ApiResult<String> apiResult = new ApiResult<>(true);
							// If "out_trade_no" is absent, getString throws before onCompleted
							// runs, so the catch sends the only callback, a failure.
							apiResult.setData(object.getString("out_trade_no"));
							listener.onCompleted(apiResult);
						}
					} else {
						if (listener != null) {
							listener.onCompleted(new ApiResult<>(false));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onCompleted(new ApiResult<>(false));
					}
				}
			}
		});
	}

	/**
	 * Sends op 1023 with an out_trade_no, for example one returned by createOrder. Each failure
	 * result here carries the integer 2 as its data, so callers reading data see one value on
	 * every failure path.
	 */
	public static void checkOrderState(int uid, int sid, int taskId, String outTradeNo, CompletionListener<Integer> listener) {
		String url = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("op_type", 1023);
			jsonObject.put("user_id", uid);
			jsonObject.put("session_id", MasterManager.getSessionId());
			jsonObject.put("authen_key", MasterManager.getMaster().getAuthKey());
			jsonObject.put("c_type", 1);
			jsonObject.put("ver", VersionManager.getInstalledVersion());
			jsonObject.put("task_id", taskId);

			jsonObject.put("sid", sid);
			jsonObject.put("out_trade_no", outTradeNo);

			url = ServerEnvironment.getPayUrl() + "?json=" + URLEncoder.encode(jsonObject.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				ApiResult<Integer> apiResult = new ApiResult<>(false);
				apiResult.setData(2);
				listener.onCompleted(apiResult);
			}
		}

		if (url == null && listener != null) {
			ApiResult<Integer> apiResult = new ApiResult<>(false);
			apiResult.setData(2);
			listener.onCompleted(apiResult);
		}
		Http.getAsync(url, new JsonCallback(Dispatcher.getMainHandler()) {
			@Override
			public void onFailure(Exception e) {
				if (listener != null) {
					ApiResult<Integer> apiResult = new ApiResult<>(false);
					apiResult.setData(2);
					listener.onCompleted(apiResult);
				}
			}

			@Override
			public void onResponse(Object o, Headers headers) {
				handleResponse((JSONObject) o, headers);
			}

			// Only code 0 reaches the listener, with the server's "state" as data. A JSONException
			// still reports failure with data 2.
			public void handleResponse(JSONObject object, Headers headers) {
				try {
					int res = object.getInt("code");
					if (res == 0) {
						HttpCounter.increase(1023, object);
						if (listener != null) {
							ApiResult<Integer> apiResult = new ApiResult<>(true);
							apiResult.setData(object.getInt("state"));
							listener.onCompleted(apiResult);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					if (listener != null) {
						ApiResult<Integer> apiResult = new ApiResult<>(false);
						apiResult.setData(2);
						listener.onCompleted(apiResult);
					}
				}
			}
		});
	}

	/**
	 * Sends op 1138 with a fixed task_id of 1 and is_vest of 2, and fills "sid" from the session
	 * id rather than from a parameter. sellerId becomes user_id.
	 */
	public static void requestPrepay(int sellerId, String pid, int pnum, CompletionListener<PrepayInfo> listener) {
		String url = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("op_type", 1138);
			jsonObject.put("user_id", sellerId);
			jsonObject.put("session_id", MasterManager.getSessionId());
			jsonObject.put("authen_key", MasterManager.getMaster().getAuthKey());
			jsonObject.put("c_type", 1);
			jsonObject.put("ver", VersionManager.getInstalledVersion());
			jsonObject.put("task_id", 1);

			jsonObject.put("sid", MasterManager.getSessionId());
			jsonObject.put("pid", pid);
			jsonObject.put("pnum", pnum);
			jsonObject.put("is_vest", 2);

			url = ServerEnvironment.getPayUrl() + "?json=" + URLEncoder.encode(jsonObject.toString(), "UTF-8");

		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onCompleted(new ApiResult<>(false));
			}
		}

		if (url == null) {
			return;
		}
		Http.getAsync(url, new JsonCallback(Dispatcher.getMainHandler()) {
			@Override
			public void onFailure(Exception e) {
				if (listener != null) {
					listener.onCompleted(new ApiResult<>(false));
				}
			}

			@Override
			public void onResponse(Object o, Headers headers) {
				handleResponse((JSONObject) o, headers);
			}

			public void handleResponse(JSONObject object, Headers headers) {
				try {
					int res = object.getInt("code");
					if (res == 0) {
						HttpCounter.increase(1138, object);
						if (listener != null) {
							ApiResult<PrepayInfo> apiResult = new ApiResult<>(true);
							// parsePrepay returns null when any required field is missing, so the
							// listener can get success true with null data.
							PrepayInfo prepayInfo = parsePrepay(object);
							apiResult.setData(prepayInfo);
							listener.onCompleted(apiResult);
						}
					} else {
						if (listener != null) {
							listener.onCompleted(new ApiResult<>(false));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onCompleted(new ApiResult<>(false));
					}
				}
			}
		});
	}

	/**
	 * Sends op 1139. A single ApiResult is created up front with success false. Every failure path
	 * delivers that same instance unchanged, and the success path mutates it before delivering it.
	 */
	public static void queryTradeStatus(int userId, String outTradeNo, final CompletionListener<Integer> listener) {
		final ApiResult<Integer> apiResult = new ApiResult<>(false);
		String url = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("op_type", 1139);
			jsonObject.put("c_type", 1);
			jsonObject.put("ver", VersionManager.getInstalledVersion());
			jsonObject.put("session_id", MasterManager.getSessionId());
			jsonObject.put("authen_key", MasterManager.getMaster().getAuthKey());
			jsonObject.put("task_id", 1);
			jsonObject.put("user_id", userId);
			jsonObject.put("out_trade_no", outTradeNo);

			url = ServerEnvironment.getPayUrl() + "?json=" + URLEncoder.encode(jsonObject.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onCompleted(apiResult);
			}
		}

		if (null == url && listener != null) {
			listener.onCompleted(apiResult);
		}
		// Unlike the methods above, this JsonCallback is constructed without a handler argument.
		Http.getAsync(url, new JsonCallback() {
			@Override
			public void onFailure(Exception e) {
				if (listener != null) {
					listener.onCompleted(apiResult);
				}
			}

			@Override
			public void onResponse(Object o, Headers headers) {
				handleResponse((JSONObject) o, headers);
			}

			public void handleResponse(JSONObject object, Headers headers) {
				try {
					int res = object.getInt("code");
					if (res == 0) {
						HttpCounter.increase(1139, object);
						if (listener != null) {
							apiResult.setSuccess(true);
							apiResult.setData(object.getInt("state"));//这是订单状态
							// The "extra" slot carries the out_trade_no echoed by the server, so
							// callers can match the state to the order they asked about.
							apiResult.setExtra(object.getString("out_trade_no"));
							listener.onCompleted(apiResult);
						}
					} else {
						if (listener != null) {
							listener.onCompleted(apiResult);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onCompleted(apiResult);
					}
				}
			}
		});
	}

	/**
	 * Coin history uses op 1017 and pages by the insertDt string, sending trade_id as 0.
	 */
	public static void getCoinHistory(int userId, int authorId, String insertDt, int ver, int taskId, int selectType, CompletionListener<List<TradeRecord>> listener) {
		fetchHistory(1017, userId, authorId, insertDt, 0, ver, taskId, selectType, listener);
	}

	/**
	 * Bean history uses op 1018 and pages by tradeId, sending insert_dt as an empty string.
	 */
	public static void getBeanHistory(int userId, int authorId, long tradeId, int ver, int taskId, int selectType, CompletionListener<List<TradeRecord>> listener) {
		fetchHistory(1018, userId, authorId, "", tradeId, ver, taskId, selectType, listener);
	}

	/**
	 * The shared history request. The result starts as success true with an empty list already
	 * attached, so the listener always receives a non-null list. Failure paths only flip success
	 * to false, and records added before a JSONException stay in the list.
	 */
	private static void fetchHistory(int opType, int userId, int authorId, String insertDt, long tradeId, int ver, int taskId, int selectType, CompletionListener<List<TradeRecord>> listener) {
		final List<TradeRecord> tradeList = new ArrayList<>();
		final ApiResult<List<TradeRecord>> apiResult = new ApiResult<>(true);
		apiResult.setData(tradeList);
		String url = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("op_type", opType);
			jsonObject.put("select_type", selectType);
			jsonObject.put("user_id", userId);
			jsonObject.put("session_id", MasterManager.getSessionId());
			jsonObject.put("authen_key", MasterManager.getMaster().getAuthKey());
			jsonObject.put("c_type", 1);
			jsonObject.put("ver", ver);
			jsonObject.put("task_id", taskId);

			jsonObject.put("author_id", authorId);
			jsonObject.put("trade_id", tradeId);
			jsonObject.put("insert_dt", insertDt);

			url = ServerEnvironment.getBlogClientUrl() + "?json=" + URLEncoder.encode(jsonObject.toString(), "UTF-8");
			// the session id and auth key are kept out of the log
			JSONObject logObject = new JSONObject(jsonObject.toString());
			logObject.remove("session_id");
			logObject.remove("authen_key");
			AppLogger.d("getHistory", "url=" + logObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				apiResult.setSuccess(false);
				listener.onCompleted(apiResult);
			}
		}

		if (url == null) {
			return;
		}
		Http.getAsync(url, new JsonCallback() {
			@Override
			public void onFailure(Exception e) {
				if (listener != null) {
					apiResult.setSuccess(false);
					listener.onCompleted(apiResult);
				}
			}

			@Override
			public void onResponse(Object o, Headers headers) {
				handleResponse((JSONObject) o, headers);
			}

			public void handleResponse(JSONObject object, Headers headers) {
				AppLogger.d("getHistory", "res:" + object.toString(), false);
				try {

					int res = object.getInt("code");
					if (res == 0) {
						HttpCounter.increase(opType, object);
						// The array key follows the op: 1017 reads "coin_info", and any other
						// value, here 1018, reads "bean_info".
						String key = (opType == 1017) ? "coin_info" : "bean_info";
						JSONArray tradeArray = object.getJSONArray(key);

						if (tradeArray != null) {
							for (int i = 0; i < tradeArray.length(); i++) {
								TradeRecord tradeRecord = parseTrade(tradeArray.getJSONObject(i));
								if (tradeRecord != null) {
									tradeList.add(tradeRecord);
								}
							}
						}
						// finished is true only when the server sends finish == 0. For example,
						// finish 1 gives finished false. A missing "finish" throws after the list
						// is filled, so the catch reports failure with those records still
						// attached.
						apiResult.setFinished(object.getInt("finish") == 0);
						if (listener != null) {
							listener.onCompleted(apiResult);
						}

					} else {
						if (listener != null) {
							apiResult.setSuccess(false);
							listener.onCompleted(apiResult);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (listener != null) {
						apiResult.setSuccess(false);
						listener.onCompleted(apiResult);
					}
				}
			}
		});
	}

	/**
	 * Needs title, price, num, descript and product_id. Any missing or mistyped field is caught
	 * and returns null, which the caller skips. PAYCODE is optional and trimmed when present.
	 */
	private static CoinInfo parseProduct(JSONObject object) {
		if (object == null) {
			return null;
		}
		try {
			CoinInfo coinInfo = new CoinInfo();
			coinInfo.setTitle(object.getString("title"));
			coinInfo.setPrice(object.getDouble("price"));
			coinInfo.setNum(object.getInt("num"));
			coinInfo.setDescript(object.getString("descript"));
			coinInfo.setProductId(object.getString("product_id"));
			if (object.has("PAYCODE")) {
				coinInfo.setPaycode(object.getString("PAYCODE").trim());
			}
			return coinInfo;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads "trade_id" twice: through JsonUtils.getLong into tradeId, and through getLong into
	 * tradeNo. insert_dt uses optString, so a missing value becomes an empty string instead of
	 * rejecting the record. A missing user_id, peer_id, change_value or reason returns null.
	 */
	private static TradeRecord parseTrade(JSONObject object) {
		if (object == null) {
			return null;
		}
		try {
			TradeRecord tradeRecord = new TradeRecord();
			tradeRecord.setTradeId(JsonUtils.getLong(object, "trade_id"));
			tradeRecord.setUserId(object.getInt("user_id"));
			tradeRecord.setPeerId(object.getInt("peer_id"));
			tradeRecord.setChangeValue(object.getDouble("change_value"));
			tradeRecord.setReason(object.getInt("reason"));
			tradeRecord.setInsertDt(object.optString("insert_dt"));
			tradeRecord.setTradeNo(object.getLong("trade_id"));

			return tradeRecord;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Needs out_trade_no, pid, prepay_id and sign from the top-level response object. Any one
	 * missing returns null.
	 */
	private static PrepayInfo parsePrepay(JSONObject object) {
		if (object == null) {
			return null;
		}
		try {
			PrepayInfo prepayInfo = new PrepayInfo();
			prepayInfo.setOutTradeNo(object.getString("out_trade_no"));
			prepayInfo.setPid(object.getString("pid"));

			// The pay type is set to 1 whatever the response contains.
			prepayInfo.setPayType(1);
			prepayInfo.setPrepayId(object.getString("prepay_id"));
			prepayInfo.setSign(object.getString("sign"));
			return prepayInfo;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
