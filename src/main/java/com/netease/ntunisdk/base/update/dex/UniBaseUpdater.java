/*
 * Checks a remote version service for a base patch, for each configured channel and for an
 * "extras" group, then downloads, verifies and pre-optimizes any matching dex patch, recording
 * each accepted one in preferences. checkAndDownload drives the run: for every response it picks
 * candidates with shouldDownload, calls download to fetch into a temp file, check size and an RSA
 * signature over the file's MD5 string, then rename and record it, and finally calls preLoad to
 * build a DexClassLoader on the result. Accepted patches are stored as indexed KEY_PATCH_DEX_n
 * records plus a KEY_PATCH_DEX_CNT counter. validateDex later rehashes every record against its
 * stored signature and reports each new patch once. shouldDownload reads sPatchNameHashSet, so
 * getPatchNameHashSet must run first in a check run.
 */
package com.netease.ntunisdk.base.update.dex;

import android.text.TextUtils;
import android.util.Base64;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.update.common.CommonUpdater;
import com.netease.ntunisdk.base.update.common.LogReq;
import com.netease.ntunisdk.base.update.common.UniSp;
import com.netease.ntunisdk.base.utils.Crypto;
import com.netease.ntunisdk.base.utils.HashUtil;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the two sets below are shared state for the whole class and are
 * replaced, not cleared, on each rebuild.
 */
class UniBaseUpdater {
    private final static String TAG = "UniBaseUpdater";
    private final static String BASE_DEX_FILE_NAME = "unisdk_base.dex";
    private final static String SP_NAME = "unisdk_dynamic_info";
    /**
     * One set mixes file names and hash_value strings of recorded patches, so a candidate is
     * rejected when either its name or its hash appears.
     */
    private static Set<String> sPatchNameHashSet;// 用于避免patch重复下载（patch文件名、patch文件hash值都加入了set）
    /**
     * Holds the comma-split values of game_id, package_name, app_ver and mobile_ver of the current
     * candidate, merged into one set.
     */
    private static Set<String> sParamSet;// 用于临时存储dex升级信息的参数

    // 检测所有patch的更新情况，如果有更新则下载（base、各个channel和extras）
    static int checkAndDownload(File downloadBasePath) {
        // ret is the largest download result seen: 0 when nothing was downloaded or every attempt
        // failed, 1 once any patch passed verification.
        int ret = 0;
        int dRet;
        // 校验gameId和channel
        String gameId = UniSp.getSpString(SP_NAME, "game_id", "");
        String channel = UniSp.getSpString(SP_NAME, "channel", "");
        // Without a stored game id or channel no request is made at all.
        if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(channel)) {
            UniSdkUtils.w(TAG, "local gameId or channel not found.");
            return 0;
        }
        // Several channels may be stored separated by ';', e.g. "a;b" yields two channel requests.
        String[] channelArr = channel.split(";");
        UniSp.showAll(SP_NAME);

        // Must run before any shouldDownload call, which reads the set built here.
        getPatchNameHashSet();// 为了避免重复下载相同的dex：初始化：将所有dex名和其对应的hash值加入set中

        // 更新base包
        JSONObject baseObj;
        JSONArray dataArray;
        try {
            // The request sends only baseVer, but matching compares the remote unisdk_ver to
            // "ver(sub)", e.g. "1.2" and "3" give "1.2(3)".
            String baseVer = UniSp.getSpString(SP_NAME, "unibase_ver", "");
            String baseSubVer = UniSp.getSpString(SP_NAME, "unibase_sub_ver", "");
            baseObj = DexUpdater.reqUniVersion("base", baseVer);
            UniSdkUtils.d(TAG, "base resp: " + baseObj);

            // A response is either an object with a "data" array of patches or a single patch
            // object.
            if (baseObj.has("data")) {
                // 如果有data数组，遍历数组元素，只处理第一个匹配到的
                UniSdkUtils.d(TAG, "remote json has data array");
                dataArray = baseObj.getJSONArray("data");
                if (dataArray != null) {
                    // Only the first entry passing shouldDownload is downloaded; later entries are
                    // not examined, even if that download returns 0.
                    for (int i = 0; i != dataArray.length(); i++) {
                        JSONObject patchObj = dataArray.getJSONObject(i);
                        if (shouldDownload(patchObj, baseVer + "(" + baseSubVer + ")")) {
                            // The match is logged before the download is attempted, so it is
                            // recorded even when the download later fails.
                            LogReq.append(SP_NAME, "match_patch_info", patchObj.getString("name"), patchObj.getString("download_url"));
                            // 下载并标记
                            dRet = download(patchObj, downloadBasePath);
                            // 下载完成后立刻预加载
                            preLoad(patchObj, downloadBasePath);
                            ret = Math.max(ret, dRet);
                            break;// 只处理第一个匹配项
                        }
                    }
                }
            } else {
                // 如果没有data数组，直接判断对象本身是否需要下载
                UniSdkUtils.d(TAG, "remote json has no data array, single obj");
                if (shouldDownload(baseObj, baseVer + "(" + baseSubVer + ")")) {
                    LogReq.append(SP_NAME, "match_patch_info", baseObj.getString("name"), baseObj.getString("download_url"));
                    // 下载并标记
                    dRet = download(baseObj, downloadBasePath);
                    // 下载完成后立刻预加载
                    preLoad(baseObj, downloadBasePath);
                    ret = Math.max(ret, dRet);
                }
            }
        } catch (Exception e) {
            // A failure in the base step is only logged; the channel and extras steps still run.
            UniSdkUtils.w(TAG, "checkAndDownload-1.req base: " + e);
        }

        // 更新渠道包
        JSONObject channelObj;
        // Each channel has its own try block, so one failing request does not stop the remaining
        // channels.
        for (String cn : channelArr) {
            try {
                // The four-argument overload reads unisdk_ver stored under the channel name cn,
                // defaulting to "".
                String unisdkVer = UniSp.getSpString(SP_NAME, cn, "unisdk_ver", "");// 渠道unisdk_ver默认值""
                // The version sent drops any parenthesized suffix while matching below uses the
                // full string, e.g. "2.0(5)" is sent as "2.0" but compared as "2.0(5)".
                channelObj = DexUpdater.reqUniVersion(cn, getPureVersion(unisdkVer));
                UniSdkUtils.d(TAG, cn + " resp: " + channelObj);

                if (channelObj.has("data")) {
                    // 如果有data数组，遍历数组元素，只处理第一个匹配到的
                    UniSdkUtils.d(TAG, "remote json has data array");
                    dataArray = channelObj.getJSONArray("data");
                    if (dataArray != null) {
                        boolean found = false;
                        for (int i = 0; i != dataArray.length(); i++) {
                            JSONObject patchObj = dataArray.getJSONObject(i);
                            if (shouldDownload(patchObj, unisdkVer)) {
                                LogReq.append(SP_NAME, "match_patch_info", patchObj.getString("name"), patchObj.getString("download_url"));
                                // 下载并标记
                                dRet = download(patchObj, downloadBasePath);
                                // 下载完成后立刻预加载
                                preLoad(patchObj,downloadBasePath);
                                ret = Math.max(ret, dRet);
                                found = true;
                                break;// 只处理第一个匹配项
                            }
                        }
                        if (found)
                            continue;// 已匹配，继续处理下一个渠道
                    }
                } else {
                    // 如果没有data数组，直接判断对象本身是否需要下载
                    UniSdkUtils.d(TAG, "remote json has no data array, single obj");
                    if (shouldDownload(channelObj, unisdkVer)) {
                        LogReq.append(SP_NAME, "match_patch_info", channelObj.getString("name"), channelObj.getString("download_url"));
                        // 下载并标记
                        dRet = download(channelObj, downloadBasePath);
                        // 下载完成后立刻预加载
                        preLoad(channelObj, downloadBasePath);
                        ret = Math.max(ret, dRet);
                        continue;
                    }
                }
            } catch (Exception e) {
                UniSdkUtils.w(TAG, "checkAndDownload-2.req " + cn + ": " + e);
            }
        }

        // 检查extras（作为一个渠道）
        try {
            // Extras are always requested with the fixed version "1.0", and the same value is used
            // for the equality check in shouldDownload.
            channelObj = DexUpdater.reqUniVersion("extras", "1.0");// 渠道名、渠道版本
            UniSdkUtils.d(TAG, "extras resp: " + channelObj);

            // Unlike the other steps this requires a "data" array; if it is absent, getJSONArray
            // throws and the catch below logs it.
            dataArray = channelObj.getJSONArray("data");
            if (dataArray != null) {
                for (int i = 0; i != dataArray.length(); i++) {
                    JSONObject patchObj = dataArray.getJSONObject(i);
                    // Every matching extras entry is downloaded, not only the first, and isExtras
                    // adds the per-channel last-hash comparison.
                    if (shouldDownload(patchObj, "1.0", true)) {
                        LogReq.append(SP_NAME, "match_patch_info", patchObj.getString("name"), patchObj.getString("download_url"));
                        // 下载并标记
                        dRet = download(patchObj, downloadBasePath);
                        // 下载完成后立刻预加载
                        preLoad(patchObj, downloadBasePath);
                        ret = Math.max(ret, dRet);
                    }
                }
            }
        } catch (Exception e) {
            UniSdkUtils.w(TAG, "checkAndDownload-3.req extras: " + e);
        }

        return ret;
    }

    // 两个条件：1）本地已有的dex集合中不存在；2）远程声明的各项条件均命中
    private static boolean shouldDownload(JSONObject remoteObj, String version) throws JSONException {
        // Non-extras candidates skip the last-downloaded-hash check.
        return shouldDownload(remoteObj, version, false);
    }

    /**
     * Checks run in order and the first failing one returns false; JSONException from reading
     * fields propagates to the caller's catch.
     */
    private static boolean shouldDownload(JSONObject remoteObj, String version, boolean isExtras) throws JSONException {
        if (null == remoteObj || version == null) {
            UniSdkUtils.w(TAG, "null remoteObj or null wholeVer");
            return false;
        }
        // 必要字段判空
        if (!(remoteObj.has("unisdk_ver") && remoteObj.has("name") && remoteObj.has("channel") && remoteObj.has("hash_value") && remoteObj.has("size") && remoteObj.has("download_url"))) {
            UniSdkUtils.w(TAG, "miss param in remoteObj");
            return false;
        }
        // 远程版本与当前版本相同时不下载
        if (remoteObj.getString("unisdk_ver").equals(version)) {
            UniSdkUtils.d(TAG, "versions equal");
            return false;
        }
        // The decoded bytes are not used further; decoding only rejects a hash_value that is not
        // valid Base64.
        byte[] hashData = null;
        try {
            // hash_value格式无效则不下载
            hashData = Base64.decode(remoteObj.getString("hash_value"), Base64.DEFAULT);
        } catch (Exception e) {
            UniSdkUtils.w(TAG, "hash value invalid format: " + e);
        }
        if (hashData == null) {
            return false;
        }

        // 补充信息1.概率判断
        if (remoteObj.has("probability")) {
            // "*" or "100" skip this filter; otherwise the patch passes only if the remote value
            // is not below the local one, e.g. remote "30" with local 50 is rejected, with local
            // 20 it passes. With no stored value the local default is 100, and an unparsable
            // remote value is logged and ignored.
            String remoteProbability = remoteObj.getString("probability");
            int localProbability = UniSp.getSpInt(SP_NAME, "probability", 100);// 整数默认值
            if (!"*".equals(remoteProbability) && !"100".equals(remoteProbability)) {
                try {
                    int remoteProbabilityInt = Integer.parseInt(remoteProbability);// 远程概率小于本地概率时不下载
                    if (remoteProbabilityInt < localProbability) {
                        UniSdkUtils.d(TAG, "beat by probability");
                        return false;
                    }
                } catch (Exception e) {
                    UniSdkUtils.d(TAG, "probability: " + e);
                }
            }
        }

        // 检查remoteObj中应该检查哪些参数
        getParamSet(remoteObj);

        // 补充信息2.校验game_id
        if (remoteObj.has("game_id")) {
            // sParamSet was rebuilt from this candidate just above, and these list checks depend
            // on that order; a missing local game_id defaults to "0". Example: game_id "g1,g2"
            // with local "g2" passes.
            String remoteGameId = remoteObj.getString("game_id");
            String localGameId = UniSp.getSpString(SP_NAME, "game_id", "0");
            // 远程不是通配符"*"，且本地值在远程声明的参数中找不到时不下载
            if (!"*".equals(remoteGameId) && !sParamSet.contains(localGameId)) {
                UniSdkUtils.d(TAG, "not in game_id list");
                return false;
            }
        }

        // 补充信息3.校验app_ver
        if (remoteObj.has("app_ver")) {
            String remoteAppVer = remoteObj.getString("app_ver");
            // The local app version is stored as an int and compared as its decimal string, e.g.
            // 105 becomes "105".
            String localAppVer = String.valueOf(UniSp.getSpInt(SP_NAME, "app_ver", 0));// App版本本地用整数
            // 远程不是通配符"*"，且本地值在远程声明的参数中找不到时不下载
            if (!"*".equals(remoteAppVer) && !sParamSet.contains(localAppVer)) {
                UniSdkUtils.d(TAG, "not in app_ver list");
                return false;
            }
        }

        // 补充信息4.校验package_name
        if (remoteObj.has("package_name")) {
            String remotePackageName = remoteObj.getString("package_name");
            String localPackageName = UniSp.getSpString(SP_NAME, "package_name", "0");
            // 远程不是通配符"*"，且本地值在远程声明的参数中找不到时不下载
            if (!"*".equals(remotePackageName) && !sParamSet.contains(localPackageName)) {
                UniSdkUtils.d(TAG, "not in package_name list");
                return false;
            }
        }

        // 补充信息5.校验udid
        if (remoteObj.has("udid")) {
            String remoteUdid = remoteObj.getString("udid");
            String localUdid = UniSp.getSpString(SP_NAME, "udid", "0");
            // 远程不是通配符"*"，且远程字符串中不包含本地值时不下载
            if (!"*".equals(remoteUdid) && !remoteUdid.contains(localUdid)) {
                UniSdkUtils.d(TAG, "not in udid list");
                return false;
            }
        }

        // 补充信息6.校验mac
        if (remoteObj.has("mac")) {
            String remoteMac = remoteObj.getString("mac");
            String localMac = UniSp.getSpString(SP_NAME, "mac", "0");
            // 远程不是通配符"*"，且远程字符串中不包含本地值时不下载
            if (!"*".equals(remoteMac) && !remoteMac.contains(localMac)) {
                UniSdkUtils.d(TAG, "not in mac list");
                return false;
            }
        }

        // 补充信息7.校验mobile_ver
        if (remoteObj.has("mobile_ver")) {
            String remoteMobileVer = remoteObj.getString("mobile_ver");
            String localMobileVer = UniSp.getSpString(SP_NAME, "mobile_ver", "0");// 字符串默认值
            // 远程不是通配符"*"，且本地值在远程声明的参数中找不到时不下载
            if (!"*".equals(remoteMobileVer) && !sParamSet.contains(localMobileVer)) {
                UniSdkUtils.d(TAG, "not in mobile_ver list");
                return false;
            }
        }

        // 补充信息8.防止重复下载同一个dex（patch已经被下载过）
        if (sPatchNameHashSet.contains(remoteObj.getString("name"))) {
            UniSdkUtils.d(TAG, "already has the same patch name");
            return false;
        }
        if (sPatchNameHashSet.contains(remoteObj.getString("hash_value"))) {
            UniSdkUtils.d(TAG, "already has the same patch hash value");
            return false;
        }

        // extras：与该渠道上次下载的hash相同则不下载
        if (isExtras) {
            // Compares with the hash that download saved under this patch's channel, so an
            // unchanged extras patch is fetched only once.
            String channelHashKey = remoteObj.getString("channel");
            String channelHashKeyHashValue = UniSp.getSpString(SP_NAME, channelHashKey, "hash_value", "");
            if (remoteObj.getString("hash_value").equals(channelHashKeyHashValue)) {// hash不变，说明已经下载过这个extras
                UniSdkUtils.d(TAG, "equal last download hash");
                return false;
            }
        }

        // 通过所有检测，需要下载
        return true;
    }

    /**
     * Returns 1 when the temp file downloaded, is non-empty, has the declared size and its
     * signature verifies, otherwise 0; the rename below does not affect the return value.
     * Exceptions propagate to checkAndDownload.
     */
    private static int download(JSONObject patchObj, File downloadBasePath) throws Exception {
        long size = patchObj.getLong("size");
        String hashValue = patchObj.getString("hash_value");
        // The algorithm is fixed; it is uppercased to "MD5" when hashing.
        String hashAlgorithm = "md5";
        String downloadUrl = patchObj.getString("download_url");

        // Relative download paths are expanded against the service base URL before use and before
        // being stored.
        downloadUrl = getRealUrl(downloadUrl);

        String name = patchObj.getString("name");
        String nameTmp = name + "_tmp";
        String channel = patchObj.getString("channel");

        // Both paths must resolve inside downloadBasePath, which rejects names such as "../x"; on
        // rejection nothing is downloaded.
        File patchFile = new File(downloadBasePath, name);
        File patchTmpFile = new File(downloadBasePath, nameTmp);
        if (!isInsideDir(downloadBasePath, patchFile) || !isInsideDir(downloadBasePath, patchTmpFile)) {
            UniSdkUtils.w(TAG, "wrong file name!");
            return 0;
        }

        UniSdkUtils.d(TAG, "download url: " + downloadUrl);
        // Downloading to the "_tmp" name leaves any file under the final name untouched until
        // verification passes.
        boolean downloadResult = CommonUpdater.download(downloadUrl, patchTmpFile.getPath());
        if (downloadResult) {
            LogReq.append(SP_NAME, "download_patch_success", name, downloadUrl);
        }
        UniSdkUtils.d(TAG, "download " + name + ", result=" + downloadResult);

        // 下载文件放入临时区，进行校验
        String hashTmp = HashUtil.calculateHash(hashAlgorithm.toUpperCase(), patchTmpFile.getPath());
        // The && chain stops at the first failed check, so the signature check runs only after
        // success, non-empty content and an exact size match; the signature covers the MD5 string
        // of the file, not the raw bytes.
        downloadResult = downloadResult /*是否下载成功*/
            && (0 < patchTmpFile.length()) /*是否有文件内容*/
            && (patchTmpFile.length() == size) /*校验大小*/
            && Crypto.rsaVerify(hashTmp.getBytes(), hashValue, "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAo3VZKRZAARlr5UiLvjVxO3g4IflqGJycTyqJRXywfcK2+vU4xDBVKbfmpz4h82Yi106xHDrOqlS+t6x2zsC5av/kpVsszcaA4ESsPPAxtz2q7ENtU7ngNtabvJzYPWC8zpfGx/h93TPfmdrJtt2qwpkoqSJ8uG4qTMmhO0DP+bEicjYvCLHHQu1BLu+ZcjjfiU7iMhmQxuPO03rdSGrVJ0d80nG0UCT7/npxliUujYi4zmrKXNspZW4L5mMWmX5hxGpmEUh22q5+iQ7epLCi6NDuQXN3794mmvDDS2Q8U4sRUpj2T/2Dw/uvp74sYQq8j/1VR9KHQxXINz3/CVToQQIDAQAB") /*RSA验签*/;
        if (downloadResult) {
            LogReq.append(SP_NAME, "verify_patch_success", name, downloadUrl);
        }
        UniSdkUtils.d(TAG, "verify " + name + ", result=" + downloadResult);

        // 文件更名
        boolean fileOpr = false;
        if (downloadResult) { // 只有下载文件有效，才进行后方处理。
            // A patch named like the base dex file is never renamed into place and never recorded.
            if (!BASE_DEX_FILE_NAME.equals(name)) {
                fileOpr = patchTmpFile.renameTo(patchFile);
            } else {
                UniSdkUtils.w(TAG, "wrong file name!");
            }

            // 文件管理
            if (fileOpr) {
                LogReq.append(SP_NAME, "move_patch_success", name, downloadUrl);
                if (!BASE_DEX_FILE_NAME.equals(name)) {
                    // 记录新的patch
                    int cnt = UniSp.getSpInt(SP_NAME, "KEY_PATCH_DEX_CNT", 0);// 根据全局累加的文件数量取值
                    // 存储dex文件属性：path、size、hash和下载地址
                    UniSp.setSpString(SP_NAME, "KEY_PATCH_DEX_" + cnt, patchFile.getPath(), false);
                    UniSp.setSpLong(SP_NAME, "KEY_PATCH_DEX_" + cnt + "_" + "size", size, false);
                    UniSp.setSpString(SP_NAME, "KEY_PATCH_DEX_" + cnt + "_" + "hash_value", hashValue, false);
                    UniSp.setSpString(SP_NAME, "KEY_PATCH_DEX_" + cnt + "_" + "download_url", downloadUrl, false);
                    // 标记待上报的应用状态
                    UniSp.setSpInt(SP_NAME, "KEY_PATCH_DEX_" + cnt + "_" + "notify", 1, false);// 在下一次validateDex中上报
                    // This per-channel hash is what shouldDownload compares for extras entries.
                    UniSp.setSpString(SP_NAME, channel, "hash_value", hashValue, false);
                    // 全局累加数量
                    UniSp.setSpInt(SP_NAME, "KEY_PATCH_DEX_CNT", cnt + 1, true);
                } else {
                    UniSdkUtils.w(TAG, "wrong file name!");
                }
            }
        } else {
            // A failed or unverified temp file is deleted, and fileOpr then holds the delete
            // result.
            fileOpr = patchTmpFile.delete(); // 异常下载数据清理，而不会向上层返回已下载。
        }
        UniSdkUtils.d(TAG, "fileOpr " + name + ", result=" + fileOpr);

        return downloadResult ? 1 : 0;
    }

    // 如果返回的url字段开头不是http，就拼上主域名
    private static String getRealUrl(String url) {
        // Null or empty URLs and those starting with "http" (which also covers "https") are
        // returned unchanged.
        String res = url;
        if (!TextUtils.isEmpty(url)) {
            if (!url.startsWith("http")) {
                String serverUrl = DexUpdater.getUrl();
                if (serverUrl.endsWith("/") && url.startsWith("/")) {
                    res = serverUrl + url.substring(1);
                } else {
                    res = serverUrl + url;
                }
            }
        }
        return res;
    }

    /**
     * Builds a throwaway DexClassLoader so the runtime optimizes the dex into the stored cache
     * directory ahead of first use; the loader itself is discarded.
     */
    private static void preLoad(JSONObject patchObj, File downloadBasePath) throws Exception {
        String name = patchObj.getString("name");
        File dexFile = new File(downloadBasePath, name);
        if (!isInsideDir(downloadBasePath, dexFile)) {
            UniSdkUtils.w(TAG, "wrong file name!");
            return;
        }
        // The parent loader is the one that loaded DexHack, and no native library path is given.
        ClassLoader parent = DexHack.class.getClassLoader();
        // 创建类加载器以预先优化dex
        new DexClassLoader(dexFile.getPath(), UniSp.getSpString(SP_NAME, "dex_cache_path", ""), null, parent);
        LogReq.append(SP_NAME, "preload_patch_success", name, patchObj.getString("download_url"));
    }

    // 判断文件是否位于指定目录之下
    private static boolean isInsideDir(File baseDir, File file) throws IOException {
        // Canonical paths resolve ".." segments and symbolic links before the prefix test.
        String basePath = new File(baseDir.getPath()).getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // Appending the separator keeps "/data/dex2/x" from counting as inside "/data/dex".
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.startsWith(prefix);
    }

    /**
     * Returns 10 when every recorded patch verifies, including when none are recorded, and 11 at
     * the first failure; checking stops there, so later records are neither verified nor reported.
     */
    static int validateDex(File downloadBasePath) {
        boolean rsaVerify = true;
        int cnt = UniSp.getSpInt(SP_NAME, "KEY_PATCH_DEX_CNT", 0);
        // Records are read by index 0..KEY_PATCH_DEX_CNT-1 as download wrote them.
        for (int i = 0; i != cnt; i++) {
            File dexFile = new File(UniSp.getSpString(SP_NAME, "KEY_PATCH_DEX_" + i, ""));
            String calculatedHash = HashUtil.calculateHash("MD5", dexFile.getPath());
            UniSdkUtils.d(TAG, "path-" + i + ", cal=" + calculatedHash);
            try {
                String storedHash = UniSp.getSpString(SP_NAME, "KEY_PATCH_DEX_" + i + "_hash_value", "");
                UniSdkUtils.d(TAG, "path-" + i + ", sp=" + storedHash);
                rsaVerify = Crypto.rsaVerify(calculatedHash.getBytes(), storedHash, "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAo3VZKRZAARlr5UiLvjVxO3g4IflqGJycTyqJRXywfcK2+vU4xDBVKbfmpz4h82Yi106xHDrOqlS+t6x2zsC5av/kpVsszcaA4ESsPPAxtz2q7ENtU7ngNtabvJzYPWC8zpfGx/h93TPfmdrJtt2qwpkoqSJ8uG4qTMmhO0DP+bEicjYvCLHHQu1BLu+ZcjjfiU7iMhmQxuPO03rdSGrVJ0d80nG0UCT7/npxliUujYi4zmrKXNspZW4L5mMWmX5hxGpmEUh22q5+iQ7epLCi6NDuQXN3794mmvDDS2Q8U4sRUpj2T/2Dw/uvp74sYQq8j/1VR9KHQxXINz3/CVToQQIDAQAB"); /*RSA验签*/
                UniSdkUtils.d(TAG, "path-" + i + ", rsaVerify=" + rsaVerify);
                // 新下载的patch首次校验时上报应用成功
                if (1 == UniSp.getSpInt(SP_NAME, "KEY_PATCH_DEX_" + i + "_notify", 0)) {
                    // The flag is set to 1 by download, so the apply report is sent on the first
                    // validation after a download.
                    LogReq.append(SP_NAME, "apply_patch_success", dexFile.getName(), UniSp.getSpString(SP_NAME, "KEY_PATCH_DEX_" + i + "_download_url", ""));
                }
                // The flag is cleared whether or not verification passed, so each patch is
                // reported at most once.
                UniSp.setSpInt(SP_NAME, "KEY_PATCH_DEX_" + i + "_notify", 0, true);// 通知已发送，重置为0
            } catch (Exception e) {
                rsaVerify = false;
                UniSdkUtils.w(TAG, "validateDex-2: " + e);
            }
            if (!rsaVerify) {
                break;
            }
        }
        // The result reflects only the last verified record, because the loop breaks on the first
        // false.
        return rsaVerify ? 10 : 11;
    }

    // 获取任何已有dex文件的name和hash值，dex的file name或者hash值只要存在于其中，就不会再下载
    private static void getPatchNameHashSet() {
        // Rebuilt from preferences on every check run, so it covers patches recorded by earlier
        // runs, not ones downloaded later in this run.
        sPatchNameHashSet = new HashSet<>();
        for (int i = 0; i != UniSp.getSpInt(SP_NAME, "KEY_PATCH_DEX_CNT", 0); i++) {
            // Only the file name of the stored path is added, matching the "name" field of remote
            // entries.
            sPatchNameHashSet.add(new File(UniSp.getSpString(SP_NAME, "KEY_PATCH_DEX_" + i, "")).getName());
            sPatchNameHashSet.add(UniSp.getSpString(SP_NAME, "KEY_PATCH_DEX_" + i + "_hash_value", ""));
        }
    }

    // 补充方法：获取参数到set中
    private static void getParamSet(JSONObject remoteObj) {
        // A fresh set per candidate keeps one candidate's allowed values out of the next
        // candidate's checks.
        sParamSet = new HashSet<>();
        try {
            if (remoteObj.has("game_id")) {
                appendParams(remoteObj.getString("game_id"));
            }
            if (remoteObj.has("package_name")) {
                appendParams(remoteObj.getString("package_name"));
            }
            if (remoteObj.has("app_ver")) {
                appendParams(remoteObj.getString("app_ver"));
            }
            if (remoteObj.has("mobile_ver")) {
                appendParams(remoteObj.getString("mobile_ver"));
            }
        } catch (JSONException e) {
            UniSdkUtils.w(TAG, "getParamSet: " + e);
        }
    }

    // 补充方法：添加到set
    private static void appendParams(String values) {
        // Empty and "*" values add nothing, and splitting does not trim, so "a, b" yields "a" and
        // " b".
        if (!TextUtils.isEmpty(values) && !"*".equals(values)) {
            if (!values.contains(",")) {
                sParamSet.add(values);
            } else {
                String[] arr = values.split(",");
                Collections.addAll(sParamSet, arr);
            }
        }
    }

    // 补充方法：获取版本号
    private static String getPureVersion(String version) {
        int pos;
        // Strips everything from the first "(", e.g. "1.2(3)" becomes "1.2"; a version without "("
        // is returned as is.
        if ((pos = version.indexOf("(")) >= 0) {
            return version.substring(0, pos);
        } else {
            return version;
        }
    }
}
