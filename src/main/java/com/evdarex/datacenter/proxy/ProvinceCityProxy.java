/*
 * Loads the province and city list once from a bundled JSON asset into memory and returns that
 * same list to every caller.
 */
package com.evdarex.datacenter.proxy;

import com.blankj.utilcode.util.ResourceUtils;
import com.google.gson.Gson;
import com.evdarex.datacenter.proxy.beans.ProvinceCityBean;

import java.util.Arrays;
import java.util.List;

public class ProvinceCityProxy extends BaseProxy {
    private static volatile ProvinceCityProxy sInstance;
    private List<ProvinceCityBean> mData;

    public static ProvinceCityProxy getInstance() {
        if (sInstance == null) {
            synchronized (ProvinceCityProxy.class) {
                if (sInstance == null) {
                    sInstance = new ProvinceCityProxy();
                }
            }
        }
        return sInstance;
    }

    /**
     * Parsing runs inside getInstance's synchronized block on first use, so the first caller waits
     * for the asset to be read and the JSON decoded.
     */
    private ProvinceCityProxy() {
        restore();
    }

    public List<ProvinceCityBean> getData() {
        return mData;
    }

    private void restore() {
        Gson gson = new Gson();
        //获取assets目录下的json文件数据
        String str = ResourceUtils.readAssets2String("datacenter/provinceCity.json", "UTF-8");
        //对json数据转bean类进行解析（对象或者数组都可以用这个方法）
        ProvinceCityBean[] arr = gson.fromJson(str, ProvinceCityBean[].class);
        // Arrays.asList returns a fixed-size list backed by the array, so callers of getData can
        // replace items, but add or remove throws UnsupportedOperationException.
        mData = Arrays.asList(arr);
    }
}
