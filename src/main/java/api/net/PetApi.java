/*
 * Calls the pet endpoints. Three query methods put a JSON parameter object, URL-encoded, into the
 * "json" parameter under the blog base URL, parse the "list" array of the reply and hand an
 * ApiResult to the listener. downloadPetFile saves a file to a path from
 * PetResManager.newZipPath(). The query methods accept a null listener and turn any JSONException
 * into a failed result. Because they read fields with getInt and getString, one missing field
 * fails the whole response. The remaining static methods assemble CDN links from fixed numeric
 * segments plus an id, a type and a token.
 */
package api.net;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.network.http.Http;
import cn.velmeria.lmkit.network.http.callbacks.FileCallback;
import cn.velmeria.lmkit.network.http.callbacks.JsonCallback;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import common.ServerEnvironment;
import common.cache.VersionManager;
import pet.config.PetConfig;
import pet.model.Pet;
import pet.model.PetThanksRequest;
import pet.util.PetResManager;

/**
 * [萌宠]
 */
public class PetApi {

    /**
     * 一键答谢
     */
    public static void sendPetOneKeyThanks(final PetThanksRequest request, final CompletionListener<List<Integer>> callback) {
        // The result starts failed, and success is then taken from the response code. It is reset
        // to false if parsing throws afterwards, and data is set only after the whole list is
        // read, so a partial list is never delivered as a success.
        final ApiResult<List<Integer>> result = new ApiResult<>(false);
        StringBuilder urlBuilder = new StringBuilder(ServerEnvironment.getBlogBaseUrl());
        try {
            JSONObject jsonObject = new JSONObject();
            // task_id carries the master id, as in the other pet requests, and ver comes from
            // getInstalledVersion.
            jsonObject.put("task_id", MasterManager.getMasterId());
            jsonObject.put("ver", VersionManager.getInstalledVersion());
            jsonObject.put("c_type", 1);
            jsonObject.put("pet_id", request.getPetId());
            jsonObject.put("times", request.getTimes());
            jsonObject.put("begin_dt", request.getBeginDt());
            jsonObject.put("end_dt", request.getEndDt());
            urlBuilder.append("/service/get_send_gift_user.php");
            urlBuilder.append("?json=").append(URLEncoder.encode(jsonObject.toString(), "UTF-8"));
            AppLogger.d("petOneKeyThanks urlStr = " + urlBuilder.toString());
        } catch (Exception e) {
            // If building the URL fails, the listener, when present, gets the failed result and
            // nothing is sent.
            if (callback != null) {
                callback.onCompleted(result);
            }
            return;
        }

        Http.getAsync(urlBuilder.toString(), new JsonCallback() {
            @Override
            public void onResponse(JSONObject response, okhttp3.Headers headers) {
                AppLogger.d("petOneKeyThanks response: " + response.toString());
                try {
                    result.setSuccess(response.getInt("code") == 0);
                    if (result.isSuccess()) {
                        List<Integer> resultList = new ArrayList<>();
                        // getJSONArray throws on a missing "list", so a code-0 reply without it
                        // becomes a failure. Each element must convert to an int, or parsing fails
                        // the same way.
                        JSONArray jsonArray = response.getJSONArray("list");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                resultList.add(jsonArray.getInt(i));
                            }
                        }
                        result.setData(resultList);
                    }
                    if (callback != null) {
                        callback.onCompleted(result);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    result.setSuccess(false);
                    if (callback != null) {
                        callback.onCompleted(result);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    result.setSuccess(false);
                    callback.onCompleted(result);
                }
            }
        });
    }

    /**
     * 获取宠物配置表
     */
    public static void getPetConfigList(final CompletionListener<List<PetConfig>> callback) {
        // Follows the same result handling as sendPetOneKeyThanks: the code decides success, and a
        // JSONException turns it back to false.
        final ApiResult<List<PetConfig>> result = new ApiResult<>(false);
        StringBuilder urlBuilder = new StringBuilder(ServerEnvironment.getBlogBaseUrl());
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("task_id", MasterManager.getMasterId());
            jsonObject.put("ver", VersionManager.getInstalledVersion());
            jsonObject.put("c_type", 1);
            jsonObject.put("user_id", MasterManager.getMasterId());
            urlBuilder.append("/service/pet/get_pet_level_cfg_list.php");
            urlBuilder.append("?json=").append(URLEncoder.encode(jsonObject.toString(), "UTF-8"));
            AppLogger.d("getPetConfigList urlStr = " + urlBuilder.toString());
        } catch (Exception e) {
            if (callback != null) {
                callback.onCompleted(result);
            }
            return;
        }

        Http.getAsync(urlBuilder.toString(), new JsonCallback() {
            @Override
            public void onResponse(JSONObject response, okhttp3.Headers headers) {
                AppLogger.d("getPetConfigList response: " + response.toString());
                try {
                    result.setSuccess(response.getInt("code") == 0);
                    // The count value is discarded, but getInt still throws when "count" is
                    // missing, which fails the whole response even after the code was 0.
                    response.getInt("count");
                    if (result.isSuccess()) {
                        List<PetConfig> resultList = new ArrayList<>();
                        JSONArray jsonArray = response.getJSONArray("list");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject petConfigObj = jsonArray.getJSONObject(i);
                                PetConfig petConfig = new PetConfig();
                                // Every field is read strictly, so one entry missing any key fails
                                // the entire config list instead of skipping that entry.
                                petConfig.setPkgId(petConfigObj.getInt("pkg_id"));
                                petConfig.setPkgName(petConfigObj.getString("pkg_name"));
                                petConfig.setPetLevel(petConfigObj.getInt("pet_level"));
                                petConfig.setPetPrice(petConfigObj.getInt("pet_price"));
                                petConfig.setToken(petConfigObj.getInt("token"));
                                petConfig.setMd5(petConfigObj.getString("md5_android"));
                                resultList.add(petConfig);
                            }
                        }
                        result.setData(resultList);
                    }
                    if (callback != null) {
                        callback.onCompleted(result);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    result.setSuccess(false);
                    if (callback != null) {
                        callback.onCompleted(result);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    result.setSuccess(false);
                    callback.onCompleted(result);
                }
            }
        });
    }

    /**
     * 下载宠物动画文件
     */
    public static void downloadPetFile(int petResId, int token, final CompletionListener<File> callback) {
        // Downloads to the path returned by PetResManager.newZipPath() and returns the saved File
        // as data. callback is called without a null check, so it must not be null.
        final ApiResult<File> result = new ApiResult<>(false);
        String url = PetApi.buildPetUrl(petResId, token);
        String file = PetResManager.newZipPath();
        Http.getAsync(url, new FileCallback(file) {
            @Override
            public void onResponse(File file, Headers headers) {
                result.setSuccess(true);
                result.setData(file);
                callback.onCompleted(result);
            }

            @Override
            public void onProgressChanged(long sum, long total) {
            }

            @Override
            public void onFailure(Exception e) {
                result.setSuccess(false);
                callback.onCompleted(result);
            }
        });
    }

    /* 获取宠物商品列表
     *
     * */
    public static void queryPetCommodityList(final CompletionListener<List<Pet>> callback) {
        final ApiResult<List<Pet>> result = new ApiResult<>(false);
        StringBuilder urlBuilder = new StringBuilder(ServerEnvironment.getBlogBaseUrl());
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("task_id", MasterManager.getMasterId());
            jsonObject.put("ver", VersionManager.getInstalledVersion());
            jsonObject.put("c_type", 1);
            jsonObject.put("user_id", MasterManager.getMasterId());
            urlBuilder.append("/service/pet/get_pet_cfg_list.php");
            urlBuilder.append("?json=").append(URLEncoder.encode(jsonObject.toString(), "UTF-8"));
            AppLogger.d("queryPetCommodityList urlStr = " + urlBuilder.toString());
        } catch (Exception e) {
            if (callback != null) {
                callback.onCompleted(result);
            }
            return;
        }

        Http.getAsync(urlBuilder.toString(), new JsonCallback() {
            @Override
            public void onResponse(JSONObject response, okhttp3.Headers headers) {
                AppLogger.d("queryPetCommodityList response: " + response.toString());
                try {
                    result.setSuccess(response.getInt("code") == 0);
                    // As in getPetConfigList, a missing "count" fails the response.
                    response.getInt("count");
                    if (result.isSuccess()) {
                        List<Pet> resultList = new ArrayList<>();
                        JSONArray jsonArray = response.getJSONArray("list");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject petObj = jsonArray.getJSONObject(i);
                                Pet pet = new Pet();
                                pet.setPetType(petObj.getInt("pet_type"));
                                pet.setPetName(petObj.getString("pet_name"));
                                pet.setPetPrice(petObj.getInt("pet_price"));
                                pet.setOrderId(petObj.getInt("order_id"));
                                // The resource link uses the pet type as id, type segment 2 and
                                // token 0. The entry's own token and md5_android are read only so
                                // that a missing key fails the response.
                                pet.setResUrl(buildPetUrlType2(pet.getPetType(), 0));
                                petObj.getInt("token");
                                petObj.getString("md5_android");
                                resultList.add(pet);
                            }
                        }
                        // Ordering follows Pet's natural ordering, so Pet must be comparable for
                        // this call to work.
                        Collections.sort(resultList);
                        result.setData(resultList);
                    }
                    if (callback != null) {
                        callback.onCompleted(result);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    result.setSuccess(false);
                    if (callback != null) {
                        callback.onCompleted(result);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    result.setSuccess(false);
                    callback.onCompleted(result);
                }
            }
        });
    }

    /**
     * 组合宠物链接
     */
    public static String buildPetUrl(int id, int token) {
        // The CDN URL is followed by seven segments, with the token last; id 3 and token 8 give
        // "7041/9/3/1/0/1/8". The fifth segment is 0 here, while buildPetUrlWithType puts 1 there
        // and the type in the sixth.
        return String.format(Locale.US, ServerEnvironment.getCdnUrl() + "%d/%d/%d/%d/%d/%d/%d", 7041, 9, id, 1, 0, 1, token);
    }

    /**
     * 组合宠物链接
     */
    public static String buildPetUrlType1(int id, int token) {
        // Type 1: id 3 and token 8 give "7041/9/3/1/1/1/8".
        return buildPetUrlWithType(id, token, 1);
    }

    /**
     * 组合宠物链接
     */
    public static String buildPetUrlType2(int id, int token) {
        // Type 2, the variant queryPetCommodityList uses for each pet's resource link.
        return buildPetUrlWithType(id, token, 2);
    }

    /**
     * 组合宠物链接
     */
    public static String buildPetUrlType4(int id, int token) {
        // Fixes the sixth segment to 4.
        return buildPetUrlWithType(id, token, 4);
    }

    /**
     * 组合宠物链接
     */
    public static String buildPetUrlType3(int id, int token) {
        // Fixes the sixth segment to 3.
        return buildPetUrlWithType(id, token, 3);
    }

    /**
     * 组合宠物链接
     */
    public static String buildPetUrlType5(int id, int token) {
        // Fixes the sixth segment to 5.
        return buildPetUrlWithType(id, token, 5);
    }

    /**
     * 组合宠物链接
     */
    public static String buildPetUrlWithType(int id, int token, int type) {
        // id 3, token 8 and type 2 give "7041/9/3/1/1/2/8". Locale.US keeps the digits ASCII
        // whatever the device locale.
        return String.format(Locale.US, ServerEnvironment.getCdnUrl() + "%d/%d/%d/%d/%d/%d/%d", 7041, 9, id, 1, 1, type, token);
    }
}
